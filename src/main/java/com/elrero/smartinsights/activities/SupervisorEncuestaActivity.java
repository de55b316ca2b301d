/*
 * Lists the locally stored surveys that apply to the user's region, district and branch, and opens
 * the chosen one in MostrarEncuestaActivity. onCreate reads those three ids and the company uid
 * from shared preferences, then queries every Encuesta from the default Realm. It keeps the
 * matching surveys in mEncuestas and hands them to EncuestasAdapter through configureAdapter. The
 * click listener indexes the same list, so adapter rows and surveys line up. The Realm opened in
 * onCreate is closed in onDestroy.
 */
package com.elrero.smartinsights.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.adapters.EncuestasAdapter;
import com.elrero.smartinsights.models.Encuesta;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class SupervisorEncuestaActivity extends AppCompatActivity {
    RecyclerView listadoEncuestas;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    View tabletIndicator;
    ArrayList<Encuesta> mEncuestas = new ArrayList<>();
    String empresa_uid = "";
    String tipo = "";
    String regionuid = "uid";
    String distritouid = "uid";
    String sucursaluid = "uid";
    Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        empresa_uid = pref.getString("empresa_uid", "uid");
        // Each chained assignment fills both a local used by the filter below and the field later
        // put in the bundle. A missing key defaults to "1", so only surveys marked "1" at that
        // level pass.
        String region = regionuid = pref.getString("region", "1");
        String distrito = distritouid = pref.getString("distrito", "1");
        String sucursal = sucursaluid = pref.getString("sucursal", "1");

        setContentView(R.layout.activity_listado_encuestas);
        listadoEncuestas = (RecyclerView) findViewById(R.id.listadoEncuestas);
        tabletIndicator = findViewById(R.id.tabletIndicator);
        realm = Realm.getDefaultInstance();
        RealmResults<Encuesta> encuestas = realm.where(Encuesta.class).findAll();
        // "1" means the survey applies to every region, district or branch
        for (Encuesta encuesta : encuestas) {
            // A survey is kept only when all three levels pass. For example, with user region "3",
            // surveys with region "3" or "1" pass and region "2" is skipped.
            if (encuesta.getRegion().equals(region) || encuesta.getRegion().equals("1")) {
                if (encuesta.getDistrito().equals(distrito) || encuesta.getDistrito().equals("1")) {
                    if (encuesta.getSucursal().equals(sucursal) || encuesta.getSucursal().equals("1")) {
                        mEncuestas.add(encuesta);
                    }
                }
            }
        }
        configureAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with Realm.getDefaultInstance() in onCreate, so each activity instance releases
        // the Realm it opened.
        realm.close();
    }

    private void configureAdapter() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Card width in pixels. It is the full screen width unless the layout contains the
        // tabletIndicator view, in which case it is halved (1080 becomes 540). EncuestasAdapter
        // derives card height from it.
        int w = displaymetrics.widthPixels;
        if (tabletIndicator == null) {

        } else {
            w = w / 2;
        }
        if (this != null) {
            EncuestasAdapter adapterOne = new EncuestasAdapter(this, mEncuestas, w);
            listadoEncuestas.setAdapter(adapterOne);
            adapterOne.setOnItemClickListener(onItemClickListener);
        }
    }
    /**
     * On a tap, clears the isMaxD preference flag and then starts MostrarEncuestaActivity with the
     * survey uid and the location ids read in onCreate. In this class tipo is only ever the empty
     * string.
     */
    EncuestasAdapter.OnItemClickListener onItemClickListener = new EncuestasAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = pref.edit();
            mEditor.putBoolean("isMaxD", false);
            mEditor.apply();
            String encuestauid = mEncuestas.get(position).getUid();
            Bundle mBundle = new Bundle();
            mBundle.putString("encuestauid", encuestauid);
            mBundle.putString("empresauid", empresa_uid);
            mBundle.putString("tipo", tipo);
            mBundle.putString("regionuid", regionuid);
            mBundle.putString("distritouid", distritouid);
            mBundle.putString("sucursaluid", sucursaluid);
            Intent nextAct = new Intent(SupervisorEncuestaActivity.this, MostrarEncuestaActivity.class);
            nextAct.putExtras(mBundle);
            SupervisorEncuestaActivity.this.startActivity(nextAct);
        }
    };

}
