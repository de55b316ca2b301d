/*
 * Robolectric tests for the pages of ConsolidadoActivity. setUp resets the server and loads
 * survey, summary and comment data through DatosEncuestas. Each test picks a chart kind in the
 * dialog of the question list's consolidado button and follows the Intent it starts. It then reads
 * pages with leer and compares them with DatosEncuestas.GENERAL, indexed by page and kind.
 */
package com.elrero.smartinsights.consolidado;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Screens;
import com.elrero.smartinsights.activities.DatosEncuestas;
import com.elrero.smartinsights.activities.ListadoPreguntasActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsolidadoActivityTest {

    @Before
    public void setUp() {
        Screens.resetServer();
        DatosEncuestas.encuestas();
        DatosEncuestas.resumen();
        DatosEncuestas.comentarios();
    }

    @Test
    public void tablesBarsAndPiesGetAPagePerQuestion() {
        ListadoPreguntasActivity preguntas = DatosEncuestas.abrirPreguntas();
        // tipos, botones and the second index of GENERAL line up: 0 table, 1 bars, 2 pie.
        String[] tipos = {"tabla", "barras", "pie"};
        int[] botones = {R.id.tableRB, R.id.barChartRB, R.id.pieChartRB};
        for (int t = 0; t < tipos.length; t++) {
            // Each kind starts again from the question list's action bar button and the dialog it
            // opens.
            preguntas.getSupportActionBar().getCustomView().findViewById(R.id.consolidadoBTN).performClick();
            Dialog dialogo = ShadowDialog.getLatestDialog();
            dialogo.findViewById(botones[t]).performClick();
            dialogo.findViewById(R.id.btnAdd).performClick();
            Intent next = Screens.nextStarted();
            assertEquals(tipos[t], next.getStringExtra("tipo_consolidado"));
            ConsolidadoActivity consolidado = (ConsolidadoActivity) Screens.follow(next);

            ViewPager paginas = consolidado.findViewById(R.id.view_pager);
            // Nine pages; only page 8 is read with its comments.
            assertEquals(9, paginas.getAdapter().getCount());
            for (int i = 0; i < 9; i++) {
                paginas.setCurrentItem(i);
                // Idling lets the pager create the page's fragment before it is looked up.
                Screens.idle();
                // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>,
                // so this finds page i.
                View pagina = consolidado.getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i).getView();
                // Pages without a chart of their kind: texto shows its comments, multiple_acuerdo no pie.
                String esperado = t == 0 || i == 8 ? DatosEncuestas.GENERAL[i][0] : DatosEncuestas.GENERAL[i][t];
                assertEquals(tipos[t] + " " + i, esperado, leer(pagina, i == 8));
            }
            consolidado.finish();
        }
    }

    @Test
    public void commentsShowOnceWhenTheirPageComesBack() {
        ListadoPreguntasActivity preguntas = DatosEncuestas.abrirPreguntas();
        preguntas.getSupportActionBar().getCustomView().findViewById(R.id.consolidadoBTN).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        dialogo.findViewById(R.id.tableRB).performClick();
        dialogo.findViewById(R.id.btnAdd).performClick();
        ConsolidadoActivity consolidado = (ConsolidadoActivity) Screens.follow(Screens.nextStarted());
        ViewPager paginas = consolidado.findViewById(R.id.view_pager);
        // Leaving the comments page far enough drops its view; coming back builds it again.
        for (int i : new int[]{8, 0, 8}) {
            paginas.setCurrentItem(i);
            Screens.idle();
        }
        View pagina = consolidado.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":8").getView();
        // The text must equal the table run's page 8, so comments added twice on rebuild would
        // fail here.
        assertEquals(DatosEncuestas.GENERAL[8][0], leer(pagina, true));
    }

    /** What a page shows: its table rows, bar values or pie slices, or null for an empty page. */
    private static String leer(View pagina, boolean comentarios) {
        // Bar and pie pages share the resultadosPieChart id, so the view's class picks the reader.
        // A page with tableRV is read as a table first.
        View chart = pagina.findViewById(R.id.resultadosPieChart);
        if (pagina.findViewById(R.id.tableRV) != null) {
            return DatosEncuestas.filas(pagina.findViewById(R.id.tableRV), comentarios);
        } else if (chart instanceof BarChart) {
            return DatosEncuestas.barras(chart);
        } else if (chart instanceof PieChart) {
            return DatosEncuestas.pastel(chart);
        }
        return null;
    }
}
