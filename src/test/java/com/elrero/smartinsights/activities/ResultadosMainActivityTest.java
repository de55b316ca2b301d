package com.elrero.smartinsights.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Screens;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ResultadosMainActivityTest {

    @Before
    public void setUp() {
        Screens.resetServer();
        DatosEncuestas.encuestas();
        DatosEncuestas.resumen();
        DatosEncuestas.comentarios();
    }

    /** Per question of enc1, in list order: table rows, bar values, pie slices, NPS or comments. */
    @Test
    public void everyFamilyShowsTheCompanyTallies() {
        // General level, all dates: three times tally A.
        recorrer(DatosEncuestas.abrirPreguntas(), new String[][]{
                {"Sí 6 66.67%; No 3 33.33%; TOTAL 9 100.00%", "66.67 33.33", "Sí=66.67 No=33.33", null},
                {"Caja 9 50.00%; Web 3 16.67%; App 6 33.33%; TOTAL 18 100.00%", "50.00 16.67 33.33", "Caja=50.00 Web=16.67 App=33.33", null},
                {"Tienda 3 25.00%; En línea 9 75.00%", "25.00 75.00", "Tienda=25.00 En línea=75.00", null},
                {"Rápido 3 6 3 50; Amable 0 3 9 12", "50.00 12.00", null, null},
                {"1 0 0.00%; 2 0 0.00%; 3 3 25.00%; 4 0 0.00%; 5 0 0.00%; 6 0 0.00%; 7 0 0.00%; 8 3 25.00%; 9 0 0.00%; 10 6 50.00%; TOTAL 12 100.00%",
                        "0.00 0.00 25.00 0.00 0.00 0.00 0.00 25.00 0.00 50.00", "3=25.00 8=25.00 10=50.00", null},
                {"1 0 0.00%; 2 3 20.00%; 3 0 0.00%; 4 0 0.00%; 5 0 0.00%; 6 0 0.00%; 7 3 20.00%; 8 0 0.00%; 9 3 20.00%; 10 6 40.00%; TOTAL 15 100.00%",
                        "0.00 20.00 0.00 0.00 0.00 0.00 20.00 0.00 20.00 40.00", "2=20.00 7=20.00 9=20.00 10=40.00", "NPS = 60.00% - 20.00% = 40.00%"},
                {"Satisfecho 9 50.00%; Neutro 3 16.67%; Insatisfecho 6 33.33%; TOTAL 18 100.00%", "50.00 16.67 33.33", "Satisfecho=50.00 Neutro=16.67 Insatisfecho=33.33", null},
                {"Satisfecho 3 25.00%; Neutro 6 50.00%; Insatisfecho 3 25.00%; TOTAL 12 100.00%", "25.00 50.00 25.00", "Satisfecho=25.00 Neutro=50.00 Insatisfecho=25.00", "Limpio; Sucio"},
                {"Caro; Lento; Muy bien", null, null, null}});
    }

    @Test
    public void aRegionAndMonthShowOnlyTheirTallies() {
        DatosEncuestas.niveles();
        ListadoPreguntasActivity preguntas = DatosEncuestas.abrirPreguntas();
        // Region Norte (reg1), March 2024: tally B alone.
        DatosEncuestas.filtrar(preguntas, 1, 0, 0, new int[]{2024, 2, 1}, new int[]{2024, 2, 31});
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

    /** Opens each question in turn and checks its table, bar and pie tabs and its NPS line or comments. */
    static void recorrer(ListadoPreguntasActivity preguntas, String[][] esperado) {
        for (int i = 0; i < esperado.length; i++) {
            Activity resultados = DatosEncuestas.abrirPregunta(preguntas, i);
            String tipo = resultados.getIntent().getStringExtra("preguntatipo");
            assertEquals(tipo, esperado[i][0], tabla(resultados));
            if (esperado[i][1] != null) {
                resultados.findViewById(R.id.chartBtn).performClick();
                assertEquals(tipo, esperado[i][1], barras(resultados.findViewById(R.id.resultadosPieChart)));
            }
            if (esperado[i][2] != null) {
                resultados.findViewById(R.id.piechartBtn).performClick();
                assertEquals(tipo, esperado[i][2], pastel(resultados.findViewById(R.id.resultadosPieChart)));
            }
            if (tipo.equals("nps")) {
                String nps = ((TextView) resultados.findViewById(R.id.npsTV)).getText().toString();
                assertEquals(esperado[i][3], nps.split("\n")[1]);
            } else if (esperado[i][3] != null) {
                resultados.findViewById(R.id.commentsBtn).performClick();
                assertEquals(esperado[i][3], filas(resultados.findViewById(R.id.listadoComentarios), true));
            }
            resultados.finish();
        }
    }

    /** The rows of the table shown (the header row left out), comments sorted. */
    static String tabla(Activity resultados) {
        RecyclerView tabla = resultados.findViewById(R.id.tableRV);
        Screens.waitFor(() -> tabla.getAdapter() != null);
        return filas(tabla, resultados.getIntent().getStringExtra("preguntatipo").equals("texto"));
    }

    static String filas(RecyclerView lista, boolean ordenar) {
        Screens.waitFor(() -> lista.getAdapter() != null);
        List<String> filas = new ArrayList<>();
        for (List<String> fila : Screens.rows(lista)) {
            if (!fila.get(0).equals("Respuesta")) {
                filas.add(String.join(" ", fila));
            }
        }
        if (ordenar) {
            Collections.sort(filas);
        }
        return String.join("; ", filas);
    }

    /** The value of each bar, in percent. */
    static String barras(View chart) {
        Screens.waitFor(() -> ((BarChart) chart).getData() != null);
        List<String> valores = new ArrayList<>();
        for (BarDataSet set : ((BarChart) chart).getData().getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                valores.add(String.format(Locale.US, "%.2f", set.getEntryForIndex(i).getY()));
            }
        }
        return String.join(" ", valores);
    }

    /** Each slice as label=percent. */
    static String pastel(View chart) {
        Screens.waitFor(() -> ((PieChart) chart).getData() != null);
        PieDataSet set = ((PieChart) chart).getData().getDataSet();
        List<String> slices = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            slices.add(set.getEntryForIndex(i).getLabel() + "=" + String.format(Locale.US, "%.2f", set.getEntryForIndex(i).getY()));
        }
        return String.join(" ", slices);
    }
}
