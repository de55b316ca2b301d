package com.elrero.smartinsights;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.elrero.smartinsights.activities.ResultadosPendientesActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Before
    public void setUp() {
        Screens.resetServer();
    }

    @Test
    public void restartAlarmOfThePendingResultsScreenRelaunchesTheApp() throws Exception {
        // An active survey without questions: the upload stops with the restart dialog.
        Screens.put("encuestas/enc1", "{'empresa_uid':'emp1','estado':'ACTIVO','nombre':'Tienda'}");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("usuario@demo.test", "usuario123");
        Screens.prefs().edit().putString("empresa_uid", "emp1").commit();
        Activity pendientes = Screens.start(ResultadosPendientesActivity.class);
        pendientes.findViewById(R.id.subirBtn).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Screens.idle();
        Intent next = Screens.nextStarted();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
