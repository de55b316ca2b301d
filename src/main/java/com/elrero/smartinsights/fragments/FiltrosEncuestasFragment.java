/*
 * Lets the user narrow surveys for one company through three linked spinners: region, district and
 * branch. Each level is loaded from local models filtered by the company uid read from the
 * fragment arguments. Choosing a region reloads the districts, and choosing a district reloads the
 * branches. The button packs the chosen uids, plus a "tipo" naming the most specific level chosen,
 * into a Bundle and hands it to the host activity.
 */
package com.elrero.smartinsights.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.interfaces.OnFiltersSelected;
import com.elrero.smartinsights.models.Distrito;
import com.elrero.smartinsights.models.Region;
import com.elrero.smartinsights.models.Sucursal;

import java.util.ArrayList;
import java.util.List;

public class FiltrosEncuestasFragment extends Fragment {

    private Button btnAdd;
    String empresUid;
    /**
     * The literal "uid" marks a level as not chosen, and showEncuestasActivity compares against
     * it. The other two levels start the same way.
     */
    String regionuid = "uid";
    String distritouid = "uid";
    String sucursaluid = "uid";
    private Spinner sucursalSPN;
    private Spinner distritoSPN;
    private Spinner regionSPN;
    List<Distrito> distritos;
    List<Region> regiones;
    List<Sucursal> sucursales;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args!=null){
            // A missing key gives "id". If there are no arguments at all, empresUid stays null and
            // is still passed to every query below.
            empresUid = args.getString("empresauid","id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_encuestas_filters,container,false);
        btnAdd = (Button) v.findViewById(R.id.btnAdd);
        sucursalSPN = (Spinner) v.findViewById(R.id.sucursalSPN);
        distritoSPN = (Spinner) v.findViewById(R.id.distritoSPN);
        regionSPN = (Spinner) v.findViewById(R.id.regionSPN);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEncuestasActivity();
            }
        });

        // Regions are read once, each time the view is created. If none match, regionSPN gets no
        // adapter, so its listener never sees a real region.
        regiones = Region.find(Region.class," empresa = ?",empresUid);
        if (regiones.size()>0){

            List<String> regionesNombre = new ArrayList<String>();
            // This placeholder takes position 0 and shifts every real entry down by one. The
            // listeners therefore map spinner position p to list index p-1, so position 2 reads
            // regiones.get(1).
            regionesNombre.add("Seleccionar Región");
            for (int i=0;i<regiones.size();i++){
                regionesNombre.add(regiones.get(i).getNombre());

            }

            ArrayAdapter<String> regionesApadter = new ArrayAdapter<String>(getContext(),R.layout.white_spinner_item,regionesNombre);
            regionesApadter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            regionSPN.setAdapter(regionesApadter);
        }
        regionSPN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and is ignored. Returning to it keeps the uids
                // chosen earlier.
                if (position>0) {
                    String uid = regiones.get(position - 1).getUid();
                    regionuid = uid;
                    // District and branch are reset so that uids from the previous region are
                    // never sent together with the new one.
                    distritouid = "uid";
                    sucursaluid = "uid";
                    distritos = Distrito.find(Distrito.class, "empresa = ? and region = ?", empresUid, uid);
                    changeDistritoSPN();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        distritoSPN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              // A new district drops the branch chosen under the old one before the branch list is
              // reloaded.
              if (position>0){
                  String uid = distritos.get(position-1).getUid();
                  distritouid = uid;
                  sucursaluid = "uid";
                  sucursales = Sucursal.find(Sucursal.class,"empresa = ? and distrito = ?",empresUid,uid);
                  changeSucursal();
              }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sucursalSPN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               if(position>0){
                   sucursaluid = sucursales.get(position-1).getUid();
                   changeEncuesta();
               }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return v;
    }

    /**
     * The host activity is cast to OnFiltersSelected, so it must implement that interface. The
     * empresauid key is always present in the Bundle.
     */
    private void showEncuestasActivity(){
        Bundle args = new Bundle();
        args.putString("empresauid",empresUid);
        // Each later check overwrites "tipo", so the deepest chosen level wins. For example, with
        // region r1 and district d1 chosen but the branch still "uid", the Bundle holds regionuid
        // r1, distritouid d1 and tipo "distrito".
        if (!regionuid.equals("uid")){
            args.putString("regionuid",regionuid);
            args.putString("tipo","region");
        }else{
            args.putString("regionuid","uid");
            args.putString("tipo","general");
        }
        if (!distritouid.equals("uid")){
            args.putString("distritouid",distritouid);
            args.remove("tipo");
            args.putString("tipo","distrito");
        }
        if (!sucursaluid.equals("uid")){
            args.putString("sucursaluid",sucursaluid);
            args.remove("tipo");
            args.putString("tipo","sucursal");
        }
        ((OnFiltersSelected)getActivity()).OnFiltersSelected(args);
    }

    /**
     * Rebuilds the district adapter from the current distritos, with the same placeholder offset
     * as the region list. An empty query leaves only the placeholder.
     */
    private void changeDistritoSPN(){
        List<String> distritosNombre = new ArrayList<String>();
        distritosNombre.add("Seleccionar Distrito");
        for (int i=0;i<distritos.size();i++){
            distritosNombre.add(distritos.get(i).getNombre());
        }

        ArrayAdapter<String> distritoApadter = new ArrayAdapter<String>(getContext(),R.layout.white_spinner_item,distritosNombre);
        distritoApadter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        distritoSPN.setAdapter(distritoApadter);
    }

    /**
     * Same pattern for branches, built from the sucursales list that was just queried.
     */
    private void changeSucursal(){
        List<String> sucursalNombre = new ArrayList<String>();
        sucursalNombre.add("Seleccionar Sucursal");
        for (int i=0;i<sucursales.size();i++){
            sucursalNombre.add(sucursales.get(i).getNombre());
        }

        ArrayAdapter<String> sucursalApadter = new ArrayAdapter<String>(getContext(),R.layout.white_spinner_item,sucursalNombre);
        sucursalApadter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sucursalSPN.setAdapter(sucursalApadter);
    }
    /**
     * Runs after each branch pick. Its body is empty, so a branch choice only sets sucursaluid.
     */
    private void changeEncuesta(){

    }
}
