/*
 * Robolectric tests for the results screen opened from the question list. Each test seeds the fake
 * server with surveys, a summary and comments, opens questions by their position in the list, and
 * compares the rendered table rows, bar and pie values, NPS line or comment rows against expected
 * strings. `recorrer` walks an expected array whose rows hold four columns: table, bar chart, pie
 * chart, and the NPS line or comments. A null column skips that tab. Every results screen is
 * finished before the next question is opened.
 */
package com.elrero.smartinsights.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Screens;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultadosMainActivityTest {

    /**
     * Resetting first keeps data written by an earlier test out of this one; the survey, summary
     * and comment data are then seeded on top.
     */
    @Before
    public void setUp() {
        Screens.resetServer();
        DatosEncuestas.encuestas();
        DatosEncuestas.resumen();
        DatosEncuestas.comentarios();
    }

    @Test
    public void everyFamilyShowsTheCompanyTallies() {
        // GENERAL holds the company-wide expected row for every question, in list order from index
        // 0.
        recorrer(DatosEncuestas.abrirPreguntas(), DatosEncuestas.GENERAL);
    }

    @Test
    public void aRegionAndMonthShowOnlyTheirTallies() {
        // Region, district and branch data are seeded only in this test, before the list opens and
        // the region filter is applied.
        DatosEncuestas.niveles();
        ListadoPreguntasActivity preguntas = DatosEncuestas.abrirPreguntas();
        // Region Norte (reg1), March 2024: tally B alone.
        DatosEncuestas.filtrar(preguntas, 1, 0, 0, new int[]{2024, 2, 1}, new int[]{2024, 2, 31});
        // Rows follow question order. In the NPS row, promoters are 9 and 10 at 25% + 25% = 50%,
        // and detractors are the 1s at 50%, so NPS = 50 - 50 = 0.00%. The text question at the end
        // checks only its table.
        recorrer(preguntas, new String[][]{
                {"Sí 1 25.00%; No 3 75.00%; TOTAL 4 100.00%", "25.00 75.00", "Sí=25.00 No=75.00", null},
                {"Caja 1 25.00%; Web 1 25.00%; App 2 50.00%; TOTAL 4 100.00%", "25.00 25.00 50.00", "Caja=25.00 Web=25.00 App=50.00", null},
                {"Tienda 1 50.00%; En línea 1 50.00%", "50.00 50.00", "Tienda=50.00 En línea=50.00", null},
                // Amable has no count at all there.
                {"Rápido 2 0 0 100; Amable 0 0 0 0", "100.00 0.00", null, null},
                {"1 1 25.00%; 2 0 0.00%; 3 0 0.00%; 4 0 0.00%; 5 1 25.00%; 6 0 0.00%; 7 0 0.00%; 8 0 0.00%; 9 0 0.00%; 10 2 50.00%; TOTAL 4 100.00%",
                        "25.00 0.00 0.00 0.00 25.00 0.00 0.00 0.00 0.00 50.00", "1=25.00 5=25.00 10=50.00", null},
                {"1 2 50.00%; 2 0 0.00%; 3 0 0.00%; 4 0 0.00%; 5 0 0.00%; 6 0 0.00%; 7 0 0.00%; 8 0 0.00%; 9 1 25.00%; 10 1 25.00%; TOTAL 4 100.00%",
                        "50.00 0.00 0.00 0.00 0.00 0.00 0.00 0.00 25.00 25.00", "1=50.00 9=25.00 10=25.00", "NPS = 50.00% - 50.00% = 0.00%"},
                {"Satisfecho 1 25.00%; Neutro 1 25.00%; Insatisfecho 2 50.00%; TOTAL 4 100.00%", "25.00 25.00 50.00", "Satisfecho=25.00 Neutro=25.00 Insatisfecho=50.00", null},
                {"Satisfecho 2 50.00%; Neutro 1 25.00%; Insatisfecho 1 25.00%; TOTAL 4 100.00%", "50.00 25.00 25.00", "Satisfecho=50.00 Neutro=25.00 Insatisfecho=25.00", "Limpio"},
                {"Muy bien", null, null, null}});
    }

    @Test
    public void aTextQuestionWithoutCommentsSaysThereIsNoData() {
        // Deleting the comment summary and letting the server settle means the text question opens
        // with nothing to list.
        FirebaseDatabase.getInstance().getReference("resumen_comentarios").removeValue();
        Screens.idle();
        // Index 8 is the text question, as the next assertion on preguntatipo confirms.
        Activity resultados = DatosEncuestas.abrirPregunta(DatosEncuestas.abrirPreguntas(), 8);
        assertEquals("texto", resultados.getIntent().getStringExtra("preguntatipo"));
        assertEquals(View.VISIBLE, resultados.findViewById(R.id.emptyDataTV).getVisibility());
    }

    @Test
    public void aBarChartLeftBeforeItsTalliesArriveLeavesTheTableWorking() {
        ListadoPreguntasActivity preguntas = DatosEncuestas.abrirPreguntas();
        // unica, multiple_acuerdo, escala and smile: each family's bar chart, left for the table at once.
        for (int i : new int[]{0, 3, 4, 6}) {
            Activity resultados = DatosEncuestas.abrirPregunta(preguntas, i);
            // The chart tab is tapped directly and the table tab is chosen right away, so the
            // table is shown again before the chart's data has settled.
            resultados.findViewById(R.id.chartBtn).performClick();
            DatosEncuestas.pulsar(resultados, R.id.tableBtn);
            // The table must still match the company-wide row for that question.
            assertEquals(DatosEncuestas.GENERAL[i][0], tabla(resultados));
            resultados.finish();
        }
    }

    /** Opens each question in turn and checks its table, bar and pie tabs and its NPS line or comments. */
    static void recorrer(ListadoPreguntasActivity preguntas, String[][] esperado) {
        // Position i in the expected array is also the question's position in the list.
        for (int i = 0; i < esperado.length; i++) {
            Activity resultados = DatosEncuestas.abrirPregunta(preguntas, i);
            String tipo = resultados.getIntent().getStringExtra("preguntatipo");
            // The question type is the assertion message, so a failure names the family that
            // broke.
            assertEquals(tipo, esperado[i][0], tabla(resultados));
            if (esperado[i][1] != null) {
                DatosEncuestas.pulsar(resultados, R.id.chartBtn);
                assertEquals(tipo, esperado[i][1], DatosEncuestas.barras(resultados.findViewById(R.id.resultadosPieChart)));
            }
            if (esperado[i][2] != null) {
                DatosEncuestas.pulsar(resultados, R.id.piechartBtn);
                assertEquals(tipo, esperado[i][2], DatosEncuestas.pastel(resultados.findViewById(R.id.resultadosPieChart)));
            }
            // For NPS questions the fourth column is compared with the second line of npsTV. For
            // other types it is the comment list, checked only when given.
            if (tipo.equals("nps")) {
                String nps = ((TextView) resultados.findViewById(R.id.npsTV)).getText().toString();
                assertEquals(esperado[i][3], nps.split("\n")[1]);
            } else if (esperado[i][3] != null) {
                DatosEncuestas.pulsar(resultados, R.id.commentsBtn);
                assertEquals(esperado[i][3], DatosEncuestas.filas(resultados.findViewById(R.id.listadoComentarios), true));
            }
            // The screen is finished before the next question is opened from the same list.
            resultados.finish();
        }
    }

    /** The rows of the table shown, comments sorted. */
    static String tabla(Activity resultados) {
        return DatosEncuestas.filas(resultados.findViewById(R.id.tableRV), resultados.getIntent().getStringExtra("preguntatipo").equals("texto"));
    }
}
