/*
 * Lists every locally stored company in a two-column grid and reports the chosen one to the host
 * activity. Creating the view resets the stored selected company to "uid". Tapping a company
 * stores its id in the same preference and passes the activity a bundle scoped to that company at
 * the general level. The host activity must implement OnEmpresaSelected, because the click handler
 * casts it to that interface.
 */
package com.elrero.smartinsights.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.adapters.EmpresasAdapter;
import com.elrero.smartinsights.interfaces.OnEmpresaSelected;
import com.elrero.smartinsights.models.Empresa;

import java.util.List;

public class EmpresasListFragment extends Fragment {

    private RecyclerView companyList;

    List<Empresa> mEmpresas;

    private StaggeredGridLayoutManager mStaggeredLayoutManager;

    public EmpresasListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_choose_company, container, false);

        companyList= (RecyclerView) v.findViewById(R.id.companyList);

        // Loads every Empresa row. The same list is given to the adapter, so adapter positions
        // index it directly in the click handler.
        mEmpresas = Empresa.listAll(Empresa.class);

        // Two columns in vertical orientation (1).
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(2, 1);

        companyList.setLayoutManager(mStaggeredLayoutManager);

        EmpresasAdapter adapter = new EmpresasAdapter(getContext(),mEmpresas);
        companyList.setAdapter(adapter);

        adapter.setOnItemClickListener(onItemClick);

        //Resetear la empresa seleccionada
        SharedPreferences pref = getContext().getSharedPreferences(getResources().getString(R.string.pref_name),
                Context.MODE_PRIVATE); // 0 - for private mode;
        // Clears the selection each time the list is shown, so no company counts as chosen until
        // one is tapped. apply() writes the change asynchronously.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("empresa_uid","uid");
        editor.apply();

        return v;
    }


    /**
     * Attached to the adapter in onCreateView. It reads mEmpresas, which is loaded before the
     * adapter exists.
     */
    EmpresasAdapter.OnItemClickListener onItemClick = new EmpresasAdapter.OnItemClickListener(){
        @Override
        public void onItemClick(View item, int postion) {

            Bundle b = new Bundle();
            b.putString("empresauid",mEmpresas.get(postion).getEmpresauid());
            // Region, district and branch ids get the "uid" default and tipo is set to general, so
            // the receiver starts at the company-wide level.
            b.putString("regionuid","uid");
            b.putString("distritouid","uid");
            b.putString("sucursaluid","uid");
            b.putString("tipo","general");


            //Set preference of the selected company
            SharedPreferences pref = getContext().getSharedPreferences(getResources().getString(R.string.pref_name),
                    Context.MODE_PRIVATE); // 0 - for private mode;
            SharedPreferences.Editor editor = pref.edit();
            // The same preference key that onCreateView resets, now holding the chosen company's
            // id.
            editor.putString("empresa_uid",mEmpresas.get(postion).getEmpresauid());
            editor.apply();

            // Throws ClassCastException if the host activity does not implement OnEmpresaSelected.
            OnEmpresaSelected mListener = (OnEmpresaSelected) getActivity();
            mListener.OnEmpresaSelected(b);
        }

    };

}
