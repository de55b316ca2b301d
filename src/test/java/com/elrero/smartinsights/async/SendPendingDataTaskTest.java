/*
 * Robolectric tests for SendPendingDataTask, which uploads results held offline in Sugar tables.
 * setUp calls Screens.resetServer and ResultadosDePrueba.entrar. Each test then puts a survey and
 * a user with one pending result at server paths, stores a local result with
 * ResultadosDePrueba.sugar and runs the task. It then waits on the local tables before checking
 * what reached the server and what stayed behind.
 */
package com.elrero.smartinsights.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrero.smartinsights.ResultadosDePrueba;
import com.elrero.smartinsights.Screens;
import com.elrero.smartinsights.models.Comentariopendiente;
import com.elrero.smartinsights.models.Respuestapendiente;
import com.elrero.smartinsights.models.Resultadopendiente;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SendPendingDataTaskTest {

    @Before
    public void setUp() {
        Screens.resetServer();
        ResultadosDePrueba.entrar();
    }

    @Test
    public void sendsTheOfflineResultsInTheBackground() {
        Screens.put("encuestas/enc1", ResultadosDePrueba.ENCUESTA);
        Screens.put("usuarios/uid_usuario", "{'correo':'usuario@demo.test','pendientes':1}");
        ResultadosDePrueba.sugar("res1", "enc1");
        // The flag starts true so the test can see the task clear it.
        Screens.prefs().edit().putBoolean("is_bool_excecuted", true).commit();

        new SendPendingDataTask(RuntimeEnvironment.getApplication()).execute();
        // The task works in the background, so the test polls until the local pending-result table
        // is empty instead of asserting at once.
        Screens.waitFor(() -> SugarRecord.count(Resultadopendiente.class) == 0);

        Map<?, ?> resultado = (Map<?, ?>) Screens.value("resultados/enc1/res1");
        assertEquals("r_si", resultado.get("p_volveria"));
        assertEquals(Arrays.asList("r_caja", "r_web"), resultado.get("p_canales"));
        // Numbers are read back as Long, hence 8L here and 0L below.
        assertEquals(8L, resultado.get("p_escala"));
        assertEquals("Muy limpia", ((Map<?, ?>) resultado.get("comentarios")).get("p_limpieza"));
        // The user's pending counter goes from the 1 seeded above to 0 after one upload.
        assertEquals(0L, Screens.value("usuarios/uid_usuario/pendientes"));
        // The log path holds the email with its dot written as a comma.
        Map<?, ?> logs = (Map<?, ?>) Screens.value("logs/usuario@demo,test");
        assertEquals("SINCRONIZO DATOS, 1 encuestas subidas exitosamente.", ((Map<?, ?>) logs.values().iterator().next()).get("tipo"));
        assertEquals(0, SugarRecord.count(Respuestapendiente.class) + SugarRecord.count(Comentariopendiente.class));
        // getBoolean defaults to true, so only an explicit false written by the task passes.
        assertFalse(Screens.prefs().getBoolean("is_bool_excecuted", true));
    }

    @Test
    public void aResultSavedWhileUploadingStaysPending() {
        Screens.put("encuestas/enc1", ResultadosDePrueba.ENCUESTA);
        Screens.put("usuarios/uid_usuario", "{'correo':'usuario@demo.test','pendientes':1}");
        ResultadosDePrueba.sugar("res1", "enc1");

        new SendPendingDataTask(RuntimeEnvironment.getApplication()).execute();
        // The survey list arrives and res1 is sent; its write is confirmed later.
        long fin = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds for the background work to queue something on the main looper.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < fin) {
            Thread.yield();
        }
        // Only that one task runs, so res2 is saved before res1's write is confirmed.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // A survey finished offline meanwhile.
        ResultadosDePrueba.sugar("res2", "enc1");
        // Waits on res1 alone, not on an empty table, because res2 must stay.
        Screens.waitFor(() -> Resultadopendiente.find(Resultadopendiente.class, "uid = ?", "res1").isEmpty());

        assertEquals(1, SugarRecord.count(Resultadopendiente.class));
        assertEquals("res2", Resultadopendiente.first(Resultadopendiente.class).getUid());
        // res2's 5 answers and 1 comment must survive the removal of res1's rows.
        assertEquals(5, Respuestapendiente.find(Respuestapendiente.class, "pendientekey = ?", "res2").size());
        assertEquals(1, Comentariopendiente.find(Comentariopendiente.class, "pendientekey = ?", "res2").size());
    }
}
