/*
 * Shows the questions of one survey in a scrollable list and lets the user narrow the results by
 * region, district, branch and date range before asking the host activity for a detail,
 * consolidated or comparative view. Filter choices live in fields shared by every listener: the
 * filter dialog writes them, and the consolidado button and the question click read them to build
 * a Bundle. The string "uid" marks an unset identifier throughout, and a date of 0 marks an unset
 * bound. The host activity is cast to OnConsolidadoBtnPressed, OnComparativoSelected and
 * OnQuestionSelected, so it must implement each of them and must be an AppCompatActivity.
 */
package com.elrero.smartinsights.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.adapters.PreguntasAdapter;
import com.elrero.smartinsights.interfaces.OnComparativoSelected;
import com.elrero.smartinsights.interfaces.OnConsolidadoBtnPressed;
import com.elrero.smartinsights.interfaces.OnQuestionSelected;
import com.elrero.smartinsights.models.Distrito;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Region;
import com.elrero.smartinsights.models.Sucursal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListadoPreguntasFragment extends Fragment {

    /**
     * Filled in onCreateView and read by position in onItemClickListener, so a clicked position
     * maps straight to an element of this list.
     */
    List<Question> preguntas;
    RecyclerView listadoPreguntas;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    /**
     * "uid" is the sentinel for an identifier not chosen; every check below compares against it
     * with equals, so a real identifier must never be the literal "uid".
     */
    String empresauid = "uid", encuestauid = "uid", tipo = "tipo", regionuid = "uid", distritouid = "uid", sucursaluid = "uid", cRegionuid = "uid", cDistritouid = "uid";
    List<Region> regiones, mRegiones;
    List<Distrito> distritos, mDistritos;
    List<Sucursal> sucursales, mSucursales;
    Spinner regionSPN, distritoSPN, sucursalSPN;
    Integer tipoSucursal = 0;
    String preguntaUid = "uid";
    ArrayList sucur = new ArrayList();
    /**
     * Start and end of the date filter in epoch milliseconds; 0 means not picked. They are only
     * forwarded when both are positive and the start is strictly before the end.
     */
    Long inDate = 0l, finDate = 0l;
    /**
     * "consolidado" is the sentinel meaning no chart kind picked yet; the dialog radios replace
     * it. It is never reset, so a later dialog keeps the earlier choice.
     */
    String tipoConsolidado = "consolidado";

    /**
     * Replaced with "stackchart" on every comparativo click before it is sent.
     */
    String tipoComparativo = "comparativo";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them every filter stays at its sentinel.
        Bundle args = getArguments();
        if(args != null){
            empresauid = args.getString("empresauid", "uid");
            encuestauid = args.getString("encuestauid", "uid");
            // Unlike the others this has no default, so tipo is null when the key is absent.
            tipo = args.getString("tipo");
            regionuid = args.getString("regionuid", "uid");
            // The explicit null check gives the same result as a "uid" default: a missing key
            // leaves the district unset.
            if(args.getString("distritouid")!= null){ distritouid = args.getString("distritouid"); } else { distritouid = "uid";}
            if(args.getString("sucursaluid")!= null){ sucursaluid = args.getString("sucursaluid");} else { sucursaluid = "uid";}
            
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_listado_preguntas, container, false);

        listadoPreguntas = (RecyclerView) v.findViewById(R.id.listadoPreguntas);
        // One span in a vertical staggered grid lays the items out as a plain single-column list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        listadoPreguntas.setLayoutManager(mStaggeredLayoutManager);

        // Loads this survey's questions through the ORM, matching the idcuestionario column to
        // encuestauid and sorted by the orden column; an unknown encuestauid yields an empty list
        // and an empty screen.
        preguntas = Select.from(Question.class).where(Condition.prop("idcuestionario").eq(encuestauid)).orderBy("orden").list();


        PreguntasAdapter pAdapter = new PreguntasAdapter(getContext(), preguntas);
        listadoPreguntas.setAdapter(pAdapter);
        // onItemClickListener is a field initializer, so it already exists when this runs during
        // onCreateView.
        pAdapter.setOnItemClickListener(onItemClickListener);

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Inflate the custom view
        View mCustomView = mInflater.inflate(R.layout.main_bar, null);
        // The consolidado, comparativo and filtrar buttons live in a custom action bar view built
        // here, not in the fragment layout.
        final Button consolidado = (Button)mCustomView.findViewById(R.id.consolidadoBTN);
        consolidado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Bundle is filled at click time from the current filter fields and captured
                // by the dialog's Add listener below.
                final Bundle data = new Bundle();

                // Scope is chosen by the most specific filter set: region gives "region", district
                // overrides to "distrito", branch overrides to "sucursal". For example regionuid
                // "uid", distritouid "uid" and a real sucursaluid yield tipo "sucursal".
                if(!regionuid.equals("uid")) {
                    data.putString("regionuid", regionuid);
                    data.putString("tipo", "region");

                } else {
                    data.putString("regionuid", "uid");
                    data.putString("tipo", "general");
                }
                if(!distritouid.equals("uid")) {
                    data.putString("distritouid", distritouid);
                    data.remove("tipo");
                    data.putString("tipo", "distrito");
                }
                if(!sucursaluid.equals("uid")) {
                    data.putString("sucursaluid", sucursaluid);
                    data.remove("tipo");
                    data.putString("tipo", "sucursal");
                }
                // A half-picked or inverted range is dropped, so the receiver gets no dates and no
                // filtering by date.
                if(inDate>0 && finDate >0 && inDate<finDate){
                    data.putLong("in_date", inDate);
                    data.putLong("fin_date", finDate);
                }
                data.putString("encuestauid", encuestauid);

                // These puts run unconditionally, so the receiver always finds all three uid keys,
                // holding either a real id or "uid"; the earlier puts only matter for tipo.
                data.putString("empresauid", empresauid);
                data.putString("regionuid", regionuid);
                data.putString("distritouid", distritouid);
                data.putString("sucursaluid", sucursaluid);
                final Dialog dialog = new Dialog(getContext());

                dialog.setContentView(R.layout.dialog_consolidado);

                Button dialogAdd = (Button)dialog.findViewById(R.id.btnAdd);
                final RadioButton dTable = (RadioButton) dialog.findViewById(R.id.tableRB);
                final RadioButton dBarChart = (RadioButton) dialog.findViewById(R.id.barChartRB);
                final RadioButton dPieChart = (RadioButton) dialog.findViewById(R.id.pieChartRB);
                final ImageButton dpie = (ImageButton)dialog.findViewById(R.id.pieBTN);
                final ImageButton dbar = (ImageButton)dialog.findViewById(R.id.barBTN);
                final ImageButton dtable = (ImageButton)dialog.findViewById(R.id.tableBTN);

                dbar.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.SRC_IN);
                dbar.setColorFilter(Color.parseColor("#c21f5c"), PorterDuff.Mode.SRC_IN);

                dpie.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.SRC_IN);
                dpie.setColorFilter(Color.parseColor("#c21f5c"), PorterDuff.Mode.SRC_IN);

                dtable.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.SRC_IN);
                dtable.setColorFilter(Color.parseColor("#c21f5c"), PorterDuff.Mode.SRC_IN);

                // Each radio records its chart kind and unchecks the other two, so only one
                // appears selected and tipoConsolidado matches it.
                dTable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipoConsolidado = "tabla";
                        dBarChart.setChecked(false);
                        dPieChart.setChecked(false);
                    }
                });
                dBarChart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipoConsolidado = "barras";
                        dPieChart.setChecked(false);
                        dTable.setChecked(false);
                    }
                });
                dPieChart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipoConsolidado = "pie";
                        dTable.setChecked(false);
                        dBarChart.setChecked(false);
                    }
                });

                dialogAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While no kind has been picked the dialog stays open and only a toast is
                        // shown; nothing reaches the activity.
                        if(tipoConsolidado.equals("consolidado")){
                            Toast.makeText(getContext(), "SELECCIONA UN TIPO DE CONSOLIDADO", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            data.putString("tipo_consolidado", tipoConsolidado);
                            ((OnConsolidadoBtnPressed)getActivity()).OnConsolidadoBtnPressed(data);
                        }
                    }
                });
                dialog.show();
            }
        });

        Button comparativo = (Button)mCustomView.findViewById(R.id.comparativoBTN);
        comparativo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tipoComparativo = "stackchart";

                // Unlike consolidado, this request carries none of the region, district, branch or
                // date filters.
                Bundle info = new Bundle();
                info.putInt("tipo_sucural", 2);
                info.putString("tipo", tipoComparativo);
                info.putString("encuestauid", encuestauid);
                info.putString("empresauid", empresauid);
                // "uid" here means no single question is selected.
                info.putString("preguntauid", "uid");

                ((OnComparativoSelected)getActivity()).OnComparativoSelected(info);
            }
        });

        Button filter = (Button)mCustomView.findViewById(R.id.filtrarBTN);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(getContext());

                dialog.setContentView(R.layout.dialog_filters);
                // The spinners are stored in fields because the region and district listeners
                // refill the next spinner in the chain.
                distritoSPN = (Spinner) dialog.findViewById(R.id.distritoSPN);
                sucursalSPN = (Spinner) dialog.findViewById(R.id.sucursalSPN);
                regionSPN = (Spinner) dialog.findViewById(R.id.regionSPN);

                final ImageButton initialDateBTN = (ImageButton)dialog.findViewById(R.id.initialDateBTN);
                final ImageButton finalDateBTN = (ImageButton)dialog.findViewById(R.id.finalDateBTN);
                final EditText initialDateET = (EditText)dialog.findViewById(R.id.initialDateET);
                final EditText finalDateET = (EditText)dialog.findViewById(R.id.finalDateET);
                initialDateBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Dialog mDialog = new Dialog(getContext());

                        mDialog.setContentView(R.layout.dialog_pickdate);

                        mDialog.setTitle("ESCOGER FECHA");

                        Button dialogAdd = (Button)mDialog.findViewById(R.id.btnAdd);
                        final DatePicker datePick = (DatePicker)mDialog.findViewById(R.id.datePick);

                        dialogAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // DatePicker months are zero-based, hence +1 for display only; the
                                // Calendar below takes the raw month.
                                initialDateET.setText(String.valueOf(datePick.getDayOfMonth()) + "/" + String.valueOf(datePick.getMonth()+1) + "/" + String.valueOf(datePick.getYear()));
                                Calendar calendar = Calendar.getInstance();

                                // The start bound is midnight at the beginning of the picked day.
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                calendar.set(Calendar.DAY_OF_MONTH, datePick.getDayOfMonth());
                                calendar.set(Calendar.MONTH, datePick.getMonth());
                                calendar.set(Calendar.YEAR, datePick.getYear());
                                inDate = calendar.getTimeInMillis();
                                mDialog.dismiss();

                            }
                        });

                        mDialog.show();
                    }
                });
                finalDateBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog mDialog = new Dialog(getContext());

                        mDialog.setContentView(R.layout.dialog_pickdate);

                        mDialog.setTitle("ESCOGER FECHA");

                        Button dialogAdd = (Button)mDialog.findViewById(R.id.btnAdd);
                        final DatePicker datePick = (DatePicker)mDialog.findViewById(R.id.datePick);

                        dialogAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finalDateET.setText(String.valueOf(datePick.getDayOfMonth()) + "/" + String.valueOf(datePick.getMonth()+1) + "/" + String.valueOf(datePick.getYear()));

                                Calendar calendar = Calendar.getInstance();

                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MINUTE, 0);
                                // Hour 24 is normalized by the lenient Calendar to midnight of the
                                // next day once the fields are resolved, so picking day D gives
                                // 00:00 of day D+1 and the range covers all of day D.
                                calendar.set(Calendar.HOUR_OF_DAY, 24);
                                calendar.set(Calendar.DAY_OF_MONTH, datePick.getDayOfMonth());
                                calendar.set(Calendar.MONTH, datePick.getMonth());
                                calendar.set(Calendar.YEAR, datePick.getYear());
                                finDate = calendar.getTimeInMillis();
                                mDialog.dismiss();

                            }
                        });

                        mDialog.show();

                    }
                });
                Button dialogAdd = (Button)dialog.findViewById(R.id.btnAdd);
                dialogAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A start with no end also triggers the toast, because finDate is still 0
                        // and therefore smaller than any picked start.
                        if(inDate>0){
                            if(inDate > finDate){
                                Toast.makeText(getContext(), "ERROR:\nFECHA FINAL MENOR A FECHA INICIAL", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            dialog.dismiss();
                        }
                        SharedPreferences prefs;
                        prefs = getContext().getSharedPreferences(
                                getResources().getString(R.string.pref_name),
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Records the "isMaxD" flag in the app preferences named by
                        // R.string.pref_name, then closes the dialog whether or not the toast
                        // appeared.
                        editor.putBoolean("isMaxD", true);
                        editor.apply();
                        dialog.dismiss();

                    }
                });

                // Regions are looked up by empresa only; with none found the region spinner gets
                // no adapter and the chain below never starts.
                regiones = Region.find(Region.class, " empresa = ?", empresauid);
                if(regiones.size()>0) {

                    List<String> spinnerArray =  new ArrayList<String>();
                    // Index 0 is a placeholder, so spinner position p corresponds to list index
                    // p-1 in every listener here.
                    spinnerArray.add("Seleccionar Región");
                    for(int i=0;i<regiones.size();i++){
                        spinnerArray.add(regiones.get(i).getNombre());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.white_spinner_item, spinnerArray);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    regionSPN.setAdapter(adapter);
                }

                regionSPN.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                // Position 0 is ignored, which also skips the call a Spinner makes
                                // when it first lays out; picking the placeholder again leaves the
                                // earlier uids as they were.
                                if(pos>0) {
                                    String uid = regiones.get(pos - 1).getUid();
                                    regionuid = uid;
                                    // A new region invalidates any district and branch picked
                                    // under the old one, so both return to the sentinel.
                                    distritouid = "uid";
                                    sucursaluid = "uid";
                                    // Districts are limited to both the company and the chosen
                                    // region, which keeps distritos aligned with the entries added
                                    // next.
                                    distritos = Distrito.find(Distrito.class, "empresa = ? and region = ?", empresauid, uid);
                                    List<String> spinnerArray = new ArrayList<String>();
                                    spinnerArray.add("Seleccionar Distrito");
                                    for (int i = 0; i < distritos.size(); i++) {
                                        spinnerArray.add(distritos.get(i).getNombre());
                                    }
                                    ArrayAdapter<String> distritoAdapter = new ArrayAdapter<String>(getContext(), R.layout.white_spinner_item, spinnerArray);
                                    distritoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    distritoSPN.setAdapter(distritoAdapter);

                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                distritoSPN.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                if(pos>0) {
                                    String uid = distritos.get(pos - 1).getUid();
                                    distritouid = uid;
                                    // A new district clears the branch, which must then be picked
                                    // again from this district's list.
                                    sucursaluid = "uid";
                                    sucursales = Sucursal.find(Sucursal.class, "empresa = ? and distrito = ?", empresauid, uid);
                                    List<String> spinnerArray = new ArrayList<String>();
                                    spinnerArray.add("Seleccionar Sucursal");
                                    // With no branches the spinner still gets an adapter holding
                                    // only the placeholder, replacing any list from a previous
                                    // district.
                                    if(sucursales.size()>0) {
                                        for (int i = 0; i < sucursales.size(); i++) {
                                            spinnerArray.add(sucursales.get(i).getNombre());
                                        }
                                    }
                                    ArrayAdapter<String> distritoAdapter = new ArrayAdapter<String>(getContext(), R.layout.white_spinner_item, spinnerArray);
                                    distritoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    sucursalSPN.setAdapter(distritoAdapter);

                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                sucursalSPN.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                // The null check covers a branch selection arriving before any
                                // district has loaded sucursales.
                                if(pos>0 && sucursales!=null && sucursales.size()>0) {
                                    sucursaluid = sucursales.get(pos-1).getUid();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });


                dialog.show();

            }
        });


        // The custom bar spans the full width and replaces the normal title area once custom
        // display is enabled.
        actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        actionBar.setDisplayShowCustomEnabled(true);

        return v;
    }
    /**
     * Builds the same scoped filter Bundle as the consolidado button, then adds the clicked
     * question's id, type and text and hands it to the host activity.
     */
    PreguntasAdapter.OnItemClickListener onItemClickListener = new PreguntasAdapter.OnItemClickListener(){
        @Override
        public void onItemClick(View view, int position) {
            Bundle data = new Bundle();
            // Same precedence as the consolidado button: branch over district over region, else
            // "general".
            if(!regionuid.equals("uid")){ data.putString("regionuid", regionuid); data.putString("tipo", "region"); } else { data.putString("regionuid", "uid"); data.putString("tipo", "general"); }
            if(!distritouid.equals("uid")){ data.putString("distritouid", distritouid); data.remove("tipo"); data.putString("tipo", "distrito");}
            if(!sucursaluid.equals("uid")) { data.putString("sucursaluid", sucursaluid); data.remove("tipo"); data.putString("tipo", "sucursal"); }
            if(inDate>0 && finDate > 0 && inDate < finDate){
                data.putLong("in_date", inDate);
                data.putLong("fin_date", finDate);
            }
            data.putString("encuestauid", encuestauid);
            // The question is identified by getFbid, not by any local database id.
            data.putString("preguntauid", preguntas.get(position).getFbid());
            data.putString("empresauid", empresauid);
            data.putString("preguntatipo", preguntas.get(position).getTipo());
            data.putString("preguntatexto", preguntas.get(position).getTexto());
            data.putString("regionuid", regionuid);
            data.putString("distritouid", distritouid);
            data.putString("sucursaluid", sucursaluid);
            ((OnQuestionSelected)getActivity()).OnQuestionSelected(data);
        }
    };
}
