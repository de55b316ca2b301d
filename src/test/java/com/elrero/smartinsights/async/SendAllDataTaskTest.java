/*
 * Checks that SendAllDataTask copies the surveys on the device to monitoreo_encuestas under the
 * user's id. The agent home screen first downloads one survey with three questions, then the task
 * runs and the test waits for enviar_datos to turn false. The assertions then compare the copied
 * questions, their order and their answers with what was downloaded.
 */
package com.elrero.smartinsights.async;

import static org.junit.Assert.assertEquals;

import com.elrero.smartinsights.ResultadosDePrueba;
import com.elrero.smartinsights.Screens;
import com.elrero.smartinsights.activities.AgenteEncuestasActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SendAllDataTaskTest {

    @Before
    public void setUp() {
        Screens.resetServer();
        ResultadosDePrueba.entrar();
    }

    @Test
    public void mirrorsTheDownloadedSurveys() {
        // The survey has a caratula cover, a multiple_acuerdo question with two option labels and
        // a unica question whose answer has an animation and a next value.
        Screens.put("encuestas/enc3", "{'empresa_uid':'emp1','estado':'ACTIVO','nombre':'Servicio','region':'1',"
                + "'distrito':'1','sucursal':'1','mensaje_felicitaciones':'Gracias','preguntas':{"
                + "'p_portada':{'tipo':'caratula','orden':0,'texto':'Bienvenida'},"
                + "'p_acuerdo':{'tipo':'multiple_acuerdo','orden':1,'texto':'De acuerdo?','opcion_1':'Nada','opcion_2':'Mucho',"
                + "'respuestas':{'r_trato':{'texto':'Buen trato','orden':0,'siguiente':''}}},"
                + "'p_animo':{'tipo':'unica','orden':2,'texto':'Animo','respuestas':{"
                + "'r_fiesta':{'texto':'Excelente','orden':0,'siguiente':'f','animacion':'party'}}}}}");
        // enviar_datos starts as true; the wait below treats its change to false as the end of the
        // task's upload.
        Screens.put("usuarios/uid_usuario", "{'correo':'usuario@demo.test','enviar_datos':true}");
        // The agent home downloads the surveys into Realm and Sugar.
        AgenteEncuestasActivity agente = Screens.start(AgenteEncuestasActivity.class);
        // The encuestas preference turns true once the download has finished, and the task needs
        // the downloaded surveys to run.
        Screens.waitFor(() -> Screens.prefs().getBoolean("encuestas", false));

        new SendAllDataTask(agente).execute();
        Screens.waitFor(() -> Boolean.FALSE.equals(Screens.value("usuarios/uid_usuario/enviar_datos")));

        Map<?, ?> encuesta = (Map<?, ?>) Screens.value("monitoreo_encuestas/uid_usuario/enc3");
        assertEquals("Servicio", encuesta.get("nombre"));
        Map<?, ?> preguntas = (Map<?, ?>) encuesta.get("preguntas");
        // The copy keeps p_acuerdo and p_animo, leaves out the caratula question p_portada and
        // adds a llavef entry.
        assertEquals(new HashSet<>(Arrays.asList("p_acuerdo", "p_animo", "llavef")), preguntas.keySet());
        Map<?, ?> animo = (Map<?, ?>) preguntas.get("p_animo");
        assertEquals("unica", animo.get("tipo"));
        // The backend returns numbers as Long, so the order 2 is compared as 2L.
        assertEquals(2L, animo.get("orden"));
        Map<?, ?> fiesta = (Map<?, ?>) ((Map<?, ?>) animo.get("respuestas")).get("r_fiesta");
        assertEquals("party", fiesta.get("animacion"));
        assertEquals("f", fiesta.get("siguiente"));
        Map<?, ?> acuerdo = (Map<?, ?>) preguntas.get("p_acuerdo");
        assertEquals("Nada", acuerdo.get("opcion_1"));
        assertEquals("Buen trato", ((Map<?, ?>) ((Map<?, ?>) acuerdo.get("respuestas")).get("r_trato")).get("texto"));
    }
}
