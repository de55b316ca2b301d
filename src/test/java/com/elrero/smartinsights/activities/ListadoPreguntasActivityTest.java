/*
 * Robolectric tests of the filter on the question list, which limits a question's results to a
 * region, district or branch and a date range. setUp seeds surveys, result tallies and levels.
 * DatosEncuestas.filtrar sets the levels and dates, and abrirPregunta opens a question's results
 * screen. The tests then read the extras that screen received and its tally from
 * ResultadosMainActivityTest.tabla.
 */
package com.elrero.smartinsights.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ListadoPreguntasActivityTest {

    @Before
    public void setUp() {
        Screens.resetServer();
        DatosEncuestas.encuestas();
        DatosEncuestas.resumen();
        DatosEncuestas.niveles();
    }

    @Test
    public void filterNarrowsToADistrictAndDays() {
        ListadoPreguntasActivity preguntas = DatosEncuestas.abrirPreguntas();
        RecyclerView lista = preguntas.findViewById(R.id.listadoPreguntas);
        assertEquals(9, lista.getAdapter().getItemCount());
        // Each row's texts are the question text, then its type label.
        assertEquals(Arrays.asList("¿Volvería?", "OPCION ÚNICA"), Screens.rows(lista).get(0));

        // Norte, Norte Centro, from 1 to 2 April 2024.
        DatosEncuestas.filtrar(preguntas, 1, 1, 0, new int[]{2024, 3, 1}, new int[]{2024, 3, 2});
        Activity resultados = DatosEncuestas.abrirPregunta(preguntas, 0);

        Bundle extras = resultados.getIntent().getExtras();
        assertEquals("distrito", extras.getString("tipo"));
        assertEquals("reg1", extras.getString("regionuid"));
        assertEquals("dis1", extras.getString("distritouid"));
        assertEquals("uid", extras.getString("sucursaluid"));
        assertEquals("p_unica", extras.getString("preguntauid"));
        // From the first day's local midnight to the one after the last day (the clock's
        // milliseconds stay in both).
        Calendar dia = Calendar.getInstance();
        // clear() zeroes every field, so after set the instant is local midnight of that day.
        dia.clear();
        dia.set(2024, 3, 1);
        // Integer division then multiplication drops the milliseconds, e.g. 5123 / 1000 * 1000 =
        // 5000.
        assertEquals(dia.getTimeInMillis(), extras.getLong("in_date") / 1000 * 1000);
        // fin_date is the midnight after the last day chosen, the 3rd for a range ending on the
        // 2nd.
        dia.set(2024, 3, 3);
        assertEquals(dia.getTimeInMillis(), extras.getLong("fin_date") / 1000 * 1000);
        // The district's April tally (A).
        assertEquals("Sí 2 66.67%; No 1 33.33%; TOTAL 3 100.00%", ResultadosMainActivityTest.tabla(resultados));
    }

    @Test
    public void aReversedRangeIsRefusedAndDropped() {
        ListadoPreguntasActivity preguntas = DatosEncuestas.abrirPreguntas();
        // Branch Centro, from 1 April back to 1 March.
        DatosEncuestas.filtrar(preguntas, 1, 1, 1, new int[]{2024, 3, 1}, new int[]{2024, 2, 1});
        assertEquals("ERROR:\nFECHA FINAL MENOR A FECHA INICIAL", ShadowToast.getTextOfLatestToast());

        Activity resultados = DatosEncuestas.abrirPregunta(preguntas, 0);
        Bundle extras = resultados.getIntent().getExtras();
        assertEquals("sucursal", extras.getString("tipo"));
        assertEquals("suc1", extras.getString("sucursaluid"));
        // The refused range sets no date extras, so every date counts.
        assertFalse(extras.containsKey("in_date"));
        // Every date of the branch: A + B.
        assertEquals("Sí 3 42.86%; No 4 57.14%; TOTAL 7 100.00%", ResultadosMainActivityTest.tabla(resultados));
    }
}
