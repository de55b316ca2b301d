/*
 * Picks the consolidated view from the "tipo_consolidado" argument: "tabla" shows
 * ConsolidadoTableFragment, "barras" shows ConsolidadoBarChartFragment and "pie" shows
 * ConsolidadoPieChartFragment. Each is placed in R.id.resultadosContainer with this fragment's own
 * arguments. Any other value adds nothing.
 */
package com.elrero.smartinsights.consolidado;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.elrero.smartinsights.R;

public class ConsolidadoFragment extends Fragment {

    private ImageButton piechartBtn;
    private ImageButton chartBtn;
    private ImageButton tableBtn;

    /**
     * Overwritten in onCreateView from the arguments; the key must be present there, as equals is
     * called on the value read.
     */
    String tipoConsolidado="consolidado";
    boolean isTableClicked=true;
    boolean isChartClicked=false;
    boolean isPieChartClicked=false;
    /**
     * Stays empty until onCreate replaces it with the arguments, if any were set.
     */
    Bundle mBundle=new Bundle();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            mBundle=b;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_consolidado, container, false);
        tipoConsolidado = mBundle.getString("tipo_consolidado");

        // Runs on every view creation, so each time this view is rebuilt a fresh child instance
        // replaces whatever the results container held.
        if (tipoConsolidado.equals("tabla")){
            changeTableFragment();
        }else if (tipoConsolidado.equals("barras")){
            changeBarChartFragment();
        }else if (tipoConsolidado.equals("pie")){
            changePieChartFragment();
        }
        return view;
    }


    
    private void changeBarChartFragment(){
        Fragment barChartFragment = new ConsolidadoBarChartFragment();
        barChartFragment.setArguments(mBundle);
        // Uses the activity's fragment manager rather than this fragment's child manager, and
        // replace drops whatever R.id.resultadosContainer held before; the same holds for the
        // other two helpers.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.resultadosContainer, barChartFragment)
                .commit();
    }

    private void changePieChartFragment(){
        Fragment pieChartFragment = new ConsolidadoPieChartFragment();
        pieChartFragment.setArguments(mBundle);

        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.resultadosContainer, pieChartFragment)
                .commit();
    }

    private void changeTableFragment(){
        Fragment tableFragment = new ConsolidadoTableFragment();
        tableFragment.setArguments(mBundle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.resultadosContainer, tableFragment)
                .commit();
    }
}
