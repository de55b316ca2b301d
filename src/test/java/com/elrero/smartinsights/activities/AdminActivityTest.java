/*
 * Checks an administrator's path from the company list to the filters screen. The test seeds the
 * server's /empresas data, signs in and writes the prefs a logged-in administrator has, then
 * starts AdminActivity and asserts both the listed names and the Sugar rows the download stored.
 * Finally it taps the second company and checks the intent for FiltersActivity before following
 * it.
 */
package com.elrero.smartinsights.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Screens;
import com.elrero.smartinsights.models.Distrito;
import com.elrero.smartinsights.models.Empresa;
import com.elrero.smartinsights.models.Region;
import com.elrero.smartinsights.models.Sucursal;
import com.google.firebase.auth.FirebaseAuth;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {

    @Before
    public void setUp() {
        Screens.resetServer();
    }

    @Test
    public void administratorPicksACompanyAndGetsItsFilters() {
        // Only emp1 has a region, district and branch, so each of those tables should hold exactly
        // one row, which the first() asserts below rely on.
        Screens.put("empresas", "{'emp1':{'empresa_uid':'emp1','nombre':'Comercial Demo',"
                + "'regiones':{'reg1':{'nombre':'Norte','distritos':{'dis1':{'nombre':'Norte Centro'}}}},"
                + "'sucursales':{'suc1':{'nombre':'Centro','region':'reg1','distrito':'dis1'}}},"
                + "'emp2':{'empresa_uid':'emp2','nombre':'Otra Empresa'}}");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("admin@demo.test", "admin123");
        // empresa_uid starts as emp1, so reading emp2 later shows that the tap replaced it.
        Screens.prefs().edit().putBoolean("loged", true).putString("tipo", "administrador").putString("empresa_uid", "emp1").commit();

        Activity admin = Screens.start(AdminActivity.class);
        RecyclerView list = admin.findViewById(R.id.companyList);
        assertEquals(Arrays.asList(Collections.singletonList("Comercial Demo"), Collections.singletonList("Otra Empresa")), Screens.rows(list));
        assertEquals(2, SugarRecord.count(Empresa.class));
        assertEquals("reg1", Region.first(Region.class).getUid());
        assertEquals("dis1", Distrito.first(Distrito.class).getUid());
        assertEquals("suc1", Sucursal.first(Sucursal.class).getUid());

        // Row 1 is the second company, emp2; the click goes to the view mainHolder inside that
        // row.
        Screens.clickRow(list, 1, R.id.mainHolder);
        assertEquals("emp2", Screens.prefs().getString("empresa_uid", null));
        Intent next = Screens.nextStarted();
        assertEquals(FiltersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("emp2", next.getStringExtra("empresauid"));
        assertEquals("general", next.getStringExtra("tipo"));
        Screens.follow(next);
    }
}
