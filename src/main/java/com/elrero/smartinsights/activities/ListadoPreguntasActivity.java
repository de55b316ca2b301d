/*
 * Shows the question list for one survey and routes the list's callbacks to other screens.
 * onCreate copies the survey, tipo, region, district and branch ids from the extras and hands the
 * same bundle to ListadoPreguntasFragment. Question and consolidated callbacks open
 * ResultadosMainActivity or ConsolidadoActivity, both with a max_children flag. Comparison
 * callbacks open a chart activity chosen by the bundle's tipo.
 */
package com.elrero.smartinsights.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.database.FirebaseDatabase;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.consolidado.ConsolidadoActivity;
import com.elrero.smartinsights.fragments.ListadoPreguntasFragment;
import com.elrero.smartinsights.interfaces.OnComparativoSelected;
import com.elrero.smartinsights.interfaces.OnConsolidadoBtnPressed;
import com.elrero.smartinsights.interfaces.OnQuestionSelected;

public class ListadoPreguntasActivity extends AppCompatActivity implements OnQuestionSelected, OnConsolidadoBtnPressed, OnComparativoSelected {

    private ProgressDialog mProgressDialog;
    FirebaseDatabase mDatabase= FirebaseDatabase.getInstance();
    /**
     * These defaults are replaced in onCreate; getString yields null for any key the extras lack.
     */
    String encuestuid = "uid";
    String tipo = "tipo";
    String regionuid = "uid";
    String distritouid = "uid";
    String sucursaluid = "uid";
    String child = "child";
    String uid = "uid";

    /**
     * Added as the max_children extra by both OnQuestionSelected and OnConsolidadoBtnPressed.
     */
    boolean isMaxChildren = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_preguntas);

        // The activity needs to be started with extras; the bundle is read without a null check.
        Bundle args = getIntent().getExtras();
        encuestuid = args.getString("encuestauid");
        tipo = args.getString("tipo");
        regionuid = args.getString("regionuid");
        distritouid = args.getString("distritouid");
        sucursaluid = args.getString("sucursaluid");

        Fragment fragment = new ListadoPreguntasFragment();
        fragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();


    }


    @Override
    public void OnQuestionSelected(Bundle bundle) {

        Intent intent = new Intent(this, ResultadosMainActivity.class);
        // The flag is written into the caller's bundle itself before that bundle is copied into
        // the intent.
        bundle.putBoolean("max_children", isMaxChildren);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public void OnConsolidadoBtnPressed(Bundle bundle) {
        Intent intent = new Intent(this, ConsolidadoActivity.class);
        bundle.putBoolean("max_children", isMaxChildren);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void OnComparativoSelected(Bundle chartdata) {
        // chartdata must carry a tipo string. Only the exact value "stackchart" selects
        // StackChartActivity; any other value goes to ComparativoActivity.
        if(chartdata.getString("tipo").equals("stackchart")) {
            Intent intent = new Intent(this, StackChartActivity.class);
            intent.putExtras(chartdata);
            startActivity(intent);
        }else {
            Intent intent = new Intent(this, ComparativoActivity.class);
            intent.putExtras(chartdata);
            startActivity(intent);
        }
    }
}
