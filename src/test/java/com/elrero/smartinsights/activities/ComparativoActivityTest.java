/*
 * Tests the comparison screen opened for question p_unica of enc1 at three levels, each with a
 * different chart kind. setUp loads the survey, tally and level data of DatosEncuestas plus two
 * raw results. Each run sends its extras through ListadoPreguntasActivity.OnComparativoSelected
 * and follows the intent that call asks for. It then waits out the delayed read and checks the tab
 * titles and what the first tab shows.
 */
package com.elrero.smartinsights.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComparativoActivityTest {

    @Before
    public void setUp() {
        Screens.resetServer();
        DatosEncuestas.encuestas();
        DatosEncuestas.resumen();
        // Tab titles come from the names of these Sugar rows, such as Norte for reg1.
        DatosEncuestas.niveles();
        // Two raw results dated as MARZO; the second, at suc3, is marked invalido.
        Screens.put("resultados/enc1", """
                {"-r1": {"fecha": 1709294400000, "region": "reg1", "distrito": "dis1", "sucursal": "suc1", "p_unica": "r_si"},
                 "-r2": {"fecha": 1709294400000, "region": "reg2", "distrito": "dis2", "sucursal": "suc3", "p_unica": "r_no", "invalido": true}}
                """);
    }

    @Test
    public void aQuestionGetsATabPerLevel() {
        ListadoPreguntasActivity preguntas = DatosEncuestas.abrirPreguntas();
        // Per run: chart kind, level (0 regions, 1 districts of a region, 2 branches of a district),
        // region, district; then the tab titles and what the first tab shows for p_unica (A + B).
        Object[][] corridas = {
                {"tabla", 0, "uid", "uid", "[REGION: Norte, REGION: Sur]", "Sí 3 42.86%; No 4 57.14%; TOTAL 7 100.00%"},
                {"barchart", 1, "reg1", "uid", "[DISTRITO: Norte Centro]", "42.86 57.14"},
                {"piechart", 2, "reg1", "dis1", "[SUCURSAL: Centro, SUCURSAL: Parque]", "Sí=42.86 No=57.14"}};
        // One comparison screen is opened and finished per run, all from the same question list.
        for (Object[] corrida : corridas) {
            Bundle extras = new Bundle();
            extras.putString("tipo", (String) corrida[0]);
            extras.putInt("tipo_sucural", (Integer) corrida[1]);
            extras.putString("encuestauid", "enc1");
            extras.putString("empresauid", "emp1");
            extras.putString("regionuid", (String) corrida[2]);
            extras.putString("distritouid", (String) corrida[3]);
            extras.putString("preguntauid", "enc1-p_unica");
            // The list's own callback is called with the extras, which makes it ask for
            // ComparativoActivity.
            preguntas.OnComparativoSelected(extras);
            Intent next = Screens.nextStarted();
            assertEquals(ComparativoActivity.class.getName(), next.getComponent().getClassName());
            ComparativoActivity comparativo = (ComparativoActivity) Screens.follow(next);
            // The raw results are read 1.5 s after the screen opens, then the tabs appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            // Then runs what that read left pending, so the tabs and page exist before they are
            // read.
            Screens.idle();

            TabLayout tabs = comparativo.findViewById(R.id.tab_layout);
            List<String> titulos = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titulos.add(tabs.getTabAt(i).getText().toString());
            }
            assertEquals(corrida[4], titulos.toString());
            // Sí 3 = 1 (B, March) + 2 (A, April) and No 4 = 3 + 1, of 7 in all, giving 3/7 =
            // 42.86% and 4/7 = 57.14%; bars and slices show the same two percentages.
            assertEquals(corrida[5], leer(comparativo));
            comparativo.finish();
        }
    }

    /** What the shown tab has: table rows, bar values or pie slices. */
    private static String leer(ComparativoActivity comparativo) {
        ViewPager pager = comparativo.findViewById(R.id.pager);
        // Child 0 of the pager is read as the first tab's page.
        View pagina = pager.getChildAt(0);
        // A table is read in its own order (false), the header row left out.
        if (pagina.findViewById(R.id.tableRV) != null) {
            return DatosEncuestas.filas(pagina.findViewById(R.id.tableRV), false);
        } else if (pagina.findViewById(R.id.resultadosPieChart) instanceof com.github.mikephil.charting.charts.BarChart) {
            return DatosEncuestas.barras(pagina.findViewById(R.id.resultadosPieChart));
        }
        return DatosEncuestas.pastel(pagina.findViewById(R.id.resultadosPieChart));
    }
}
