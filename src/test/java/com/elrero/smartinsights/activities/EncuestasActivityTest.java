/*
 * Robolectric tests of the survey-list screens for a manager and a supervisor, using the seed data
 * from DatosEncuestas.encuestas(). The manager test opens the question list through a shared
 * helper, then checks the extras handed to it and the Question rows saved through Sugar ORM,
 * ordered by their orden column. The supervisor test sets the preferences and extras the login
 * would, starts ListadoEncuestasActivity and checks the survey names and the extra sent on a row
 * click. nombres is shared with FiltersActivityTest.
 */
package com.elrero.smartinsights.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Screens;
import com.elrero.smartinsights.models.Question;
import com.orm.query.Select;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EncuestasActivityTest {

    @Before
    public void setUp() {
        Screens.resetServer();
        DatosEncuestas.encuestas();
    }

    @Test
    public void managerListsCompanySurveysAndOpensTheQuestions() {
        ListadoPreguntasActivity preguntas = DatosEncuestas.abrirPreguntas();

        Intent intent = preguntas.getIntent();
        assertEquals("enc1", intent.getStringExtra("encuestauid"));
        assertEquals("emp1", intent.getStringExtra("empresauid"));
        assertEquals("general", intent.getStringExtra("tipo"));
        // With no level chosen, the region extra stays the literal "uid", as in the extras the
        // other tests build by hand.
        assertEquals("uid", intent.getStringExtra("regionuid"));
        // Only result types are kept, smile with a comment and answers with pictures renamed.
        List<String> tipos = new ArrayList<>();
        // Ordering by orden gives the order in which the questions are stored for display; each
        // entry reads "fbid:tipo".
        for (Question q : Select.from(Question.class).orderBy("orden").list()) {
            tipos.add(q.getFbid() + ":" + q.getTipo());
        }
        assertEquals(Arrays.asList("p_unica:unica", "p_multiple:multiple", "p_foto:unicaurl", "p_acuerdo:multiple_acuerdo",
                "p_escala:escala", "p_nps:nps", "p_smile:smile", "p_smilec:smile_comentario", "p_texto:texto"), tipos);
        RecyclerView lista = preguntas.findViewById(R.id.listadoPreguntas);
        // The adapter holds one row per question kept, the same nine as the stored rows above.
        assertEquals(9, lista.getAdapter().getItemCount());
    }

    @Test
    public void supervisorListsTheCompanySurveys() {
        // The preferences are written with commit() before the screen starts, so they are in place
        // when it opens.
        Screens.prefs().edit().putString("empresa_uid", "emp1").putString("tipo_usuario", "supervisor").commit();
        // The extras the login sends a supervisor.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListadoEncuestasActivity.class);
        intent.putExtra("empresauid", "emp1");
        intent.putExtra("regionuid", "uid");
        intent.putExtra("distritouid", "uid");
        intent.putExtra("sucursaluid", "uid");
        intent.putExtra("tipo", "general");
        ListadoEncuestasActivity lista = Screens.start(ListadoEncuestasActivity.class, intent);

        RecyclerView encuestas = lista.findViewById(R.id.listadoEncuestas);
        // The adapter is set only after the data arrives, so it is null for a while after start.
        Screens.waitFor(() -> encuestas.getAdapter() != null);
        assertEquals(Arrays.asList("General", "Norte", "Puerto"), nombres(encuestas));
        // Row 2 is "Puerto", whose survey uid is expected to be enc3.
        Screens.clickRow(encuestas, 2, R.id.mainHolder);
        Intent next = Screens.nextStarted();
        assertEquals(ListadoPreguntasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("enc3", next.getStringExtra("encuestauid"));
    }

    /** The survey names of the list (each row's first text). */
    static List<String> nombres(RecyclerView lista) {
        List<String> nombres = new ArrayList<>();
        for (List<String> row : Screens.rows(lista)) {
            nombres.add(row.get(0));
        }
        return nombres;
    }
}
