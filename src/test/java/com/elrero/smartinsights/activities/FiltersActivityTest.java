/*
 * Robolectric tests of the admin filter screen, which narrows the survey list to a region,
 * district or branch. setUp seeds surveys and the company's levels and leaves administrator
 * preferences for company emp1. filtrar opens FiltersActivity with the company-wide extras, fills
 * the spinners in order, presses the button and returns the intent started. listar follows that
 * intent into EncuestasActivity and reads the names through EncuestasActivityTest.nombres.
 */
package com.elrero.smartinsights.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FiltersActivityTest {

    @Before
    public void setUp() {
        Screens.resetServer();
        DatosEncuestas.encuestas();
        DatosEncuestas.niveles();
        // As AdminActivity leaves it after the company was chosen.
        Screens.prefs().edit().putString("tipo", "administrador").putString("tipo_usuario", "administrador")
                .putString("empresa_uid", "emp1").commit();
    }

    @Test
    public void regionChoiceListsTheRegionSurveys() {
        // Region at spinner position 1; district and branch stay at position 0, so tipo becomes
        // "region".
        Intent next = filtrar(1, 0, 0);
        assertEquals(EncuestasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("region", next.getStringExtra("tipo"));
        assertEquals("reg1", next.getStringExtra("regionuid"));

        // At region level the list holds the company-wide survey plus the region's own.
        assertEquals(Arrays.asList("General", "Norte"), listar(next));
    }

    @Test
    public void districtAndBranchNarrowTheList() {
        // Sur Costa (dis2): surveys meant for a branch are left out at district level.
        Intent distrito = filtrar(2, 1, 0);
        assertEquals("distrito", distrito.getStringExtra("tipo"));
        assertEquals("dis2", distrito.getStringExtra("distritouid"));
        assertEquals(Arrays.asList("General"), listar(distrito));

        // Puerto (suc3): the branch's own survey too.
        Intent sucursal = filtrar(2, 1, 1);
        assertEquals("sucursal", sucursal.getStringExtra("tipo"));
        assertEquals("suc3", sucursal.getStringExtra("sucursaluid"));
        assertEquals(Arrays.asList("General", "Puerto"), listar(sucursal));
    }

    /** Opens FiltersActivity as AdminActivity does, picks the spinner positions (0 = none) and presses the button. */
    private static Intent filtrar(int region, int distrito, int sucursal) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class);
        intent.putExtra("empresauid", "emp1");
        intent.putExtra("regionuid", "uid");
        intent.putExtra("distritouid", "uid");
        intent.putExtra("sucursaluid", "uid");
        intent.putExtra("tipo", "general");
        FiltersActivity filtros = Screens.start(FiltersActivity.class, intent);
        int[] posiciones = {region, distrito, sucursal};
        int[] spinners = {R.id.regionSPN, R.id.distritoSPN, R.id.sucursalSPN};
        // Stops at the first zero, so (2, 1, 0) sets region and district only, and a district is
        // never set without a region.
        for (int i = 0; i < 3 && posiciones[i] > 0; i++) {
            ((Spinner) filtros.findViewById(spinners[i])).setSelection(posiciones[i]);
            // Lets the selection handlers run before the next spinner is touched.
            Screens.idle();
        }
        filtros.findViewById(R.id.btnAdd).performClick();
        // The intent the button started; the caller checks its target and extras.
        return Screens.nextStarted();
    }

    /** Follows to the survey list and gives its names. */
    private static List<String> listar(Intent next) {
        // DatosEncuestas.listaDe gives the survey list view of the screen that was followed into.
        RecyclerView lista = DatosEncuestas.listaDe((EncuestasActivity) Screens.follow(next));
        Screens.waitFor(() -> lista.getAdapter() != null);
        return EncuestasActivityTest.nombres(lista);
    }
}
