package com.elrero.smartinsights.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StackChartActivityTest {

    @Before
    public void setUp() {
        Screens.resetServer();
        DatosEncuestas.encuestas();
        DatosEncuestas.resumen();
        DatosEncuestas.niveles();
    }

    @Test
    public void comparativoStacksEveryBranchPerQuestion() {
        ListadoPreguntasActivity preguntas = DatosEncuestas.abrirPreguntas();
        preguntas.getSupportActionBar().getCustomView().findViewById(R.id.comparativoBTN).performClick();
        Intent next = Screens.nextStarted();
        assertEquals("stackchart", next.getStringExtra("tipo"));
        StackChartActivity stack = (StackChartActivity) Screens.follow(next);

        // Result questions but multiple_acuerdo and texto; a bar per branch: Centro (B in March
        // and A in April), Parque (nothing), Puerto (A). Choices: shares in answer-id order;
        // escala and nps: average score.
        String[] esperado = {
                "¿Volvería? [57.14 42.86] [0.00 0.00] [33.33 66.67]",
                "¿Qué canales usó? [40.00 20.00 40.00] [0.00 0.00 0.00] [50.00 16.67 33.33]",
                "¿Dónde compró? [33.33 66.67] [0.00 0.00] [25.00 75.00]",
                "Del 1 al 10 7.00 0.00 7.00",
                "¿Nos recomendaría? 6.00 0.00 7.00",
                "¿Cómo le atendimos? [40.00 20.00 40.00] [0.00 0.00 0.00] [50.00 16.67 33.33]",
                "¿Y la limpieza? [37.50 37.50 25.00] [0.00 0.00 0.00] [25.00 50.00 25.00]"};
        ViewPager paginas = stack.findViewById(R.id.view_pager);
        assertEquals(esperado.length, paginas.getAdapter().getCount());
        for (int i = 0; i < esperado.length; i++) {
            assertEquals(esperado[i], pagina(stack, i));
        }
        assertEquals("S1 = Centro\nS2 = Parque\nS3 = Puerto\n", leyenda(stack, 0));

        // menu_filtro: region Sur leaves its one branch, Puerto.
        filtrar(stack, 2, 0);
        assertEquals("¿Volvería? [33.33 66.67]", pagina(stack, 0));
        assertEquals("Del 1 al 10 7.00", pagina(stack, 3));
        assertEquals("S1 = Puerto\n", leyenda(stack, 3));

        // Region Norte, district Norte Centro: Centro and Parque.
        filtrar(stack, 1, 1);
        assertEquals("¿Volvería? [57.14 42.86] [0.00 0.00]", pagina(stack, 0));
        assertEquals("S1 = Centro\nS2 = Parque\n", leyenda(stack, 0));

        // Back to region Sur, districts left at all: Norte Centro no longer applies.
        filtrar(stack, 2, 0);
        assertEquals("¿Volvería? [33.33 66.67]", pagina(stack, 0));
    }

    /** Chooses menu_filtro's filter with the dialog's spinner positions (0 = all). */
    private static void filtrar(StackChartActivity stack, int region, int distrito) {
        shadowOf(stack).clickMenuItem(R.id.filter_payouts);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((Spinner) dialogo.findViewById(R.id.regionSPN)).setSelection(region);
        Screens.idle();
        if (distrito > 0) {
            ((Spinner) dialogo.findViewById(R.id.distritoSPN)).setSelection(distrito);
            Screens.idle();
        }
        dialogo.findViewById(R.id.btnComparativo).performClick();
        Screens.idle();
    }

    /** The page's question and bars, once the page's delayed download has run. */
    private static String pagina(StackChartActivity stack, int i) {
        View pagina = vista(stack, i);
        return ((TextView) pagina.findViewById(R.id.preguntaTV)).getText() + " " + DatosEncuestas.barras(pagina.findViewById(R.id.stackChart));
    }

    /** The page's branch legend, once its bars are drawn. */
    private static String leyenda(StackChartActivity stack, int i) {
        View pagina = vista(stack, i);
        DatosEncuestas.barras(pagina.findViewById(R.id.stackChart));
        return ((TextView) pagina.findViewById(R.id.leyendaTV)).getText().toString();
    }

    private static View vista(StackChartActivity stack, int i) {
        ((ViewPager) stack.findViewById(R.id.view_pager)).setCurrentItem(i);
        Screens.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return stack.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i).getView();
    }
}
