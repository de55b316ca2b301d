/*
 * Robolectric tests for the screen that re-sends the Realm copies of results, reached from the
 * pendientes_realm menu item. A tap on subirBtn fetches the surveys from the fake server and
 * writes each result with a usuario_t field. It also adds a log entry marked TERCER BACKUP, and
 * the Realm rows are kept afterwards. Other cases retry after a failed fetch, and a survey without
 * questions brings up a dialog. Confirming that dialog schedules an alarm aimed at BootReceiver
 * and closes the screen without writing any results.
 */
package com.elrero.smartinsights.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.elrero.smartinsights.BootReceiver;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.ResultadosDePrueba;
import com.elrero.smartinsights.Screens;
import com.elrero.smartinsights.models.ResultadoRealmPendiente;
import com.google.firebase.database.RestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ResultadosPendientesRealmActivityTest {

    @Before
    public void setUp() {
        Screens.resetServer();
        ResultadosDePrueba.entrar();
    }

    @Test
    public void sendsTheRealmCopiesAgainFromTheAgentMenu() {
        Screens.put("encuestas/enc1", ResultadosDePrueba.ENCUESTA);
        // The timestamp 1700000000000 reappears in usuario_t as email_timestamp.
        ResultadosDePrueba.realm("res1", "enc1", 1700000000000L);

        Activity agente = Screens.start(AgenteEncuestasActivity.class);
        shadowOf(agente).clickMenuItem(R.id.pendientes_realm);
        Intent next = Screens.nextStarted();
        assertEquals(ResultadosPendientesRealmActivity.class.getName(), next.getComponent().getClassName());
        Activity pendientes = Screens.follow(next);
        assertTrue(Screens.texts(pendientes.getWindow().getDecorView()).contains("0/1 resultados subidos"));

        pendientes.findViewById(R.id.subirBtn).performClick();
        // The Realm rows are kept after the upload, so completion is detected by the log entry
        // rather than by an empty table.
        Screens.waitFor(() -> Screens.value("logs") != null);

        Map<?, ?> resultado = (Map<?, ?>) Screens.value("resultados/enc1/res1");
        assertEquals("r_si", resultado.get("p_volveria"));
        assertEquals(Arrays.asList("r_caja"), resultado.get("p_canales"));
        assertEquals(8L, resultado.get("p_escala"));
        assertEquals("Muy limpia", ((Map<?, ?>) resultado.get("comentarios")).get("p_limpieza"));
        assertEquals("usuario@demo.test_1700000000000", resultado.get("usuario_t"));
        assertTrue(Screens.texts(pendientes.getWindow().getDecorView()).contains("1/1 resultados subidos"));

        Map<?, ?> logs = (Map<?, ?>) Screens.value("logs/usuario@demo,test");
        Map<?, ?> log = (Map<?, ?>) logs.values().iterator().next();
        assertEquals("SINCRONIZO DATOS TERCER BACKUP, 1 encuestas subidas exitosamente.", log.get("tipo"));
        // The Realm copies are kept.
        assertEquals(1, Realm.getDefaultInstance().where(ResultadoRealmPendiente.class).findAll().size());
    }

    @Test
    public void aFailedFetchShowsAnErrorAndTheNextTapSends() {
        Screens.put("encuestas/enc1", ResultadosDePrueba.ENCUESTA);
        ResultadosDePrueba.realm("res1", "enc1", 1700000000000L);
        Activity pendientes = Screens.start(ResultadosPendientesRealmActivity.class);
        // The failed fetch shows the same error toast as the SugarRecord screen.
        Screens.tapWhileTheServerIsDown(pendientes.findViewById(R.id.subirBtn));
        Screens.waitFor(() -> "ERROR AL OBTENER LAS ENCUESTAS DEL SERVIDOR.".equals(ShadowToast.getTextOfLatestToast()));

        RestServer.start();
        pendientes.findViewById(R.id.subirBtn).performClick();
        Screens.waitFor(() -> Screens.value("resultados/enc1/res1") != null);
    }

    @Test
    public void surveyWithoutQuestionsRestartsTheApp() {
        // The survey JSON has no questions at all, only company, state and name.
        Screens.put("encuestas/enc1", "{'empresa_uid':'emp1','estado':'ACTIVO','nombre':'Vacia'}");
        ResultadosDePrueba.realm("res1", "enc1", 1700000000000L);
        Activity pendientes = Screens.start(ResultadosPendientesRealmActivity.class);

        pendientes.findViewById(R.id.subirBtn).performClick();
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirming the dialog is what triggers the restart.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();

        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped through its shadow to read the intent it will
        // fire, which must target BootReceiver.
        Intent alarma = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(BootReceiver.class.getName(), alarma.getComponent().getClassName());
        assertTrue(pendientes.isFinishing());
        // The screen closes without writing any results.
        assertNull(Screens.value("resultados"));
    }
}
