package com.elrero.smartinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.elrero.smartinsights.activities.ResultadosPendientesActivity;
import com.elrero.smartinsights.models.Resultadopendiente;
import com.orm.SugarRecord;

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
        ResultadosDePrueba.entrar();
        ResultadosDePrueba.sugar("res1", "enc1");
        Activity pendientes = Screens.start(ResultadosPendientesActivity.class);
        pendientes.findViewById(R.id.subirBtn).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Nothing was sent, so the pending rows stay for the next run.
        assertTrue(pendientes.isFinishing());
        assertNull(Screens.value("resultados"));
        assertEquals(1, SugarRecord.count(Resultadopendiente.class));

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Screens.idle();
        Intent next = Screens.nextStarted();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
