/*
 * Hosts the consolidated results screen. It reads the survey id, type, and region, district and
 * branch ids from the launching intent's extras, then loads that survey's questions from the local
 * Sugar ORM store in "orden" order. On a first creation it places ConsolidadoFragment in
 * R.id.fragmentContainer with the same extras. The intent must carry extras, because they are read
 * with no null check.
 */
package com.elrero.smartinsights.consolidado;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.database.FirebaseDatabase;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.models.Question;

import java.util.List;

public class ConsolidadoActivity extends AppCompatActivity{

    String encuestuid="uid";
    String tipo="tipo";
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();

    private ProgressDialog mProgressDialog;
    List<Question> preguntas;
    String regionuid="uid";
    String distritouid="uid";
    String sucursaluid="uid";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consolidado);

        Bundle extras = getIntent().getExtras();
        encuestuid = extras.getString("encuestauid");
        tipo=extras.getString("tipo");
        boolean ismax_children = extras.getBoolean("max_children");
        regionuid=extras.getString("regionuid");
        distritouid=extras.getString("distritouid");
        sucursaluid=extras.getString("sucursaluid");

        SharedPreferences settings = getSharedPreferences(this.getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        boolean ismaxDistribuidor = settings.getBoolean("isMaxD", false);


        preguntas= Select.from(Question.class)
                .where(Condition.prop("idcuestionario").eq(encuestuid)).orderBy("orden").list();

        // Only on a first creation: after recreation the fragment manager restores the fragment it
        // already holds, and replacing it here would throw away that restored fragment and its
        // state.
        if (savedInstanceState == null) {
            changeFragment(extras);
        }

    }





    /**
     * The whole extras bundle becomes the fragment's arguments, so it must include
     * "tipo_consolidado", which ConsolidadoFragment reads to choose between table, bar and pie
     * views.
     */
    public void changeFragment(Bundle extras){
        Fragment pieChartFragment = new ConsolidadoFragment();
        pieChartFragment.setArguments(extras);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, pieChartFragment)
                .commit();
    }


}
