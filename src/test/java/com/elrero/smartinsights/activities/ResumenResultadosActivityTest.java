/*
 * Robolectric test for the summary screen, which works on one fixed survey ID. It stores the enc1
 * survey from DatosEncuestas.ENCUESTAS under that ID, adds two raw results and starts the
 * activity. It then checks that the screen stays open and that no resumen_resultados node appears
 * on the server.
 */
package com.elrero.smartinsights.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.elrero.smartinsights.Screens;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResumenResultadosActivityTest {

    /** The survey the screen is fixed to. */
    private static final String ENCUESTA = "-L84vEYbqnBJes0gl50g";

    @Before
    public void setUp() {
        Screens.resetServer();
        // Gson parses the survey JSON into a Map, and its enc1 entry is written under the fixed
        // ID.
        FirebaseDatabase.getInstance().getReference("encuestas").child(ENCUESTA)
                .setValue(new Gson().fromJson(DatosEncuestas.ENCUESTAS, Map.class).get("enc1"));
        // Raw results as the survey screen saves them: an answer of every kind, on two days.
        Screens.put("resultados/" + ENCUESTA, """
                {"-r1": {"fecha": 1709294400000, "region": "reg1", "distrito": "dis1", "sucursal": "suc1", "usuario": "a@demo.test",
                         "p_unica": "r_si", "p_multiple": ["r_a", "r_c"], "p_foto": "r_f2", "p_acuerdo": {"r_x": "1", "r_y": "3"},
                         "p_escala": 8, "p_nps": 10, "p_smile": "satisfecho", "p_smilec": "neutro", "p_texto": "Muy bien"},
                 "-r2": {"fecha": 1711972800000, "region": "reg2", "distrito": "dis2", "sucursal": "suc3", "usuario": "b@demo.test",
                         "p_unica": "r_no", "p_multiple": ["r_b"], "p_escala": 3, "p_smile": "insatisfecho"}}
                """);
    }

    @Test
    public void talliesTheRawResultsWithoutWriting() {
        ResumenResultadosActivity resumen = Screens.start(ResumenResultadosActivity.class);
        // Idling lets the screen's reads and tallying finish before the checks.
        Screens.idle();

        // The screen must still be open after tallying these results.
        assertFalse(resumen.isFinishing());
        // The tally stays in memory: the server's summary nodes are not touched.
        assertNull(Screens.value("resumen_resultados"));
    }
}
