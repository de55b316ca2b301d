/*
 * Robolectric tests for the screen that uploads results kept offline in SugarRecord tables. Each
 * test stores a survey on the fake server and one or two pending local results, opens the screen
 * and taps subirBtn. It then checks what reached the server, the progress text, the log entry, the
 * pending counter and which local rows remain. The cases cover a full upload reached from the
 * agent menu, an inactive survey, a fetch that fails and is retried, and no network at all.
 */
package com.elrero.smartinsights.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.ResultadosDePrueba;
import com.elrero.smartinsights.Screens;
import com.elrero.smartinsights.models.Comentariopendiente;
import com.elrero.smartinsights.models.Respuestapendiente;
import com.elrero.smartinsights.models.Resultadopendiente;
import com.google.firebase.database.RestServer;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResultadosPendientesActivityTest {

    @Before
    public void setUp() {
        // The server is reset before entrar runs, so each test starts from an empty server.
        Screens.resetServer();
        ResultadosDePrueba.entrar();
    }

    @Test
    public void sendsTheOfflineResultsFromTheAgentMenu() {
        // The survey must be on the server under the same ID the pending result refers to.
        Screens.put("encuestas/enc1", ResultadosDePrueba.ENCUESTA);
        ResultadosDePrueba.sugar("res1", "enc1");

        Activity agente = Screens.start(AgenteEncuestasActivity.class);
        shadowOf(agente).clickMenuItem(R.id.pendientes);
        // The menu item only starts an intent, so it is followed by hand to open the screen.
        Intent next = Screens.nextStarted();
        assertEquals(ResultadosPendientesActivity.class.getName(), next.getComponent().getClassName());
        Activity pendientes = Screens.follow(next);
        assertTrue(Screens.texts(pendientes.getWindow().getDecorView()).contains("0/1 resultados subidos"));

        pendientes.findViewById(R.id.subirBtn).performClick();
        // The upload is asynchronous, so the test waits until the local table is empty rather than
        // for a fixed time.
        Screens.waitFor(() -> SugarRecord.count(Resultadopendiente.class) == 0);

        Map<?, ?> resultado = (Map<?, ?>) Screens.value("resultados/enc1/res1");
        assertEquals("r_si", resultado.get("p_volveria"));
        assertEquals(Arrays.asList("r_caja", "r_web"), resultado.get("p_canales"));
        // Whole numbers read back from Firebase come as Long, hence 8L.
        assertEquals(8L, resultado.get("p_escala"));
        assertEquals("gran", resultado.get("p_limpieza"));
        assertEquals("Muy limpia", ((Map<?, ?>) resultado.get("comentarios")).get("p_limpieza"));
        // sucursal_t joins the branch ID and the result's timestamp with an underscore.
        assertEquals("suc1_1700000000000", resultado.get("sucursal_t"));
        assertTrue(Screens.texts(pendientes.getWindow().getDecorView()).contains("1/1 resultados subidos"));

        // Firebase keys cannot contain '.', so the log path uses the user's email with '.' turned
        // into ','.
        Map<?, ?> logs = (Map<?, ?>) Screens.value("logs/usuario@demo,test");
        Map<?, ?> log = (Map<?, ?>) logs.values().iterator().next();
        assertEquals("SINCRONIZO DATOS, 1 encuestas subidas exitosamente.", log.get("tipo"));
        assertEquals(0L, Screens.value("usuarios/uid_usuario/pendientes"));
        // Answer and comment rows are removed along with the result row.
        assertEquals(0, SugarRecord.count(Respuestapendiente.class) + SugarRecord.count(Comentariopendiente.class));
    }

    @Test
    public void onlyActiveSurveysAreSentAndRowsStayUntilAllAre() {
        Screens.put("encuestas/enc1", ResultadosDePrueba.ENCUESTA);
        // enc2 is the same survey with its state set to INACTIVO.
        Screens.put("encuestas/enc2", ResultadosDePrueba.ENCUESTA.replace("ACTIVO", "INACTIVO"));
        ResultadosDePrueba.sugar("res1", "enc1");
        ResultadosDePrueba.sugar("res2", "enc2");
        Activity pendientes = Screens.start(ResultadosPendientesActivity.class);

        // A second tap while the first upload runs sends nothing more.
        pendientes.findViewById(R.id.subirBtn).performClick();
        pendientes.findViewById(R.id.subirBtn).performClick();
        // Waiting for enc1's result and then idling lets any further upload finish before the
        // absence checks below.
        Screens.waitFor(() -> Screens.value("resultados/enc1/res1") != null);
        Screens.idle();

        // The inactive survey's result is not sent. No log is written, and both local rows remain,
        // while the progress text reports 1/2.
        assertNull(Screens.value("resultados/enc2"));
        assertTrue(Screens.texts(pendientes.getWindow().getDecorView()).contains("1/2 resultados subidos"));
        assertNull(Screens.value("logs"));
        assertEquals(2, SugarRecord.count(Resultadopendiente.class));
    }

    @Test
    public void aFailedFetchShowsAnErrorAndTheNextTapSends() {
        Screens.put("encuestas/enc1", ResultadosDePrueba.ENCUESTA);
        ResultadosDePrueba.sugar("res1", "enc1");
        Activity pendientes = Screens.start(ResultadosPendientesActivity.class);
        // The first tap happens while the server is unreachable, so fetching the surveys fails and
        // a toast is shown.
        Screens.tapWhileTheServerIsDown(pendientes.findViewById(R.id.subirBtn));
        Screens.waitFor(() -> "ERROR AL OBTENER LAS ENCUESTAS DEL SERVIDOR.".equals(ShadowToast.getTextOfLatestToast()));

        // After the server restarts, a second tap uploads the same pending row.
        RestServer.start();
        pendientes.findViewById(R.id.subirBtn).performClick();
        Screens.waitFor(() -> SugarRecord.count(Resultadopendiente.class) == 0);
        assertEquals("r_si", ((Map<?, ?>) Screens.value("resultados/enc1/res1")).get("p_volveria"));
    }

    @Test
    public void withoutNetworkNothingIsFetched() {
        Screens.put("encuestas/enc1", ResultadosDePrueba.ENCUESTA);
        ResultadosDePrueba.sugar("res1", "enc1");
        Activity pendientes = Screens.start(ResultadosPendientesActivity.class);
        ConnectivityManager cm = (ConnectivityManager) pendientes.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the screen see no connection before the tap.
        shadowOf(cm).setActiveNetworkInfo(null);

        pendientes.findViewById(R.id.subirBtn).performClick();
        Screens.idle();

        assertEquals("SIN CONEXION A INTERNET", ShadowToast.getTextOfLatestToast());
        // Nothing is fetched or written, and the local row stays for a later try.
        assertNull(Screens.value("resultados"));
        assertEquals(1, SugarRecord.count(Resultadopendiente.class));
    }
}
