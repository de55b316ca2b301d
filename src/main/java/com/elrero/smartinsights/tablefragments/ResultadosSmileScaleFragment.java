/*
 * Builds a table of answer counts for one survey question from the summary records under
 * resumen_resultados in Firebase Realtime Database. onCreate reads the fragment arguments: the
 * ids, a scope value ("region", "distrito", "sucursal" or "general") with its uid, and an optional
 * date range. onCreateView resets the shared counters to zero for the three answer keys, starts a
 * one-time query and returns the view straight away. The listener later sums each matching
 * record's counts into mRespuestasContadores and calls procesarResultados, which turns them into
 * one row per key plus a TOTAL row for ResultadosTablaAdapter. A load id stored in the fragment
 * makes callbacks from an earlier onCreateView discard their data.
 */
package com.elrero.smartinsights.tablefragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.adapters.ResultadosTablaAdapter;
import com.elrero.smartinsights.models.Resultado;
import com.elrero.smartinsights.models.ResultadoTabulado;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Expects its arguments Bundle to be set before onCreate; without one, the String fields keep
 * their placeholder values and the query runs with those as path segments.
 */
public class ResultadosSmileScaleFragment extends Fragment {

    RecyclerView tableRV;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;

    /**
     * Rows handed to the adapter. procesarResultados only appends to this list, so onCreateView
     * clears it first, or a recreated view would show every row twice.
     */
    private ArrayList<ResultadoTabulado> mResultadosTabulados = new ArrayList<>();

    /**
     * Database
     */
    FirebaseDatabase mDatabase;

    /**
     * Placeholders used only when no arguments Bundle exists; onCreate overwrites every String
     * field here from the Bundle when one is present.
     */
    String preguntaid = "uid";
    String encuestauid = "uid";
    String tipoPregunta = "tipo";
    String tipo = "tipo";
    /**
     * A value of 0 means no bound. The date-range query runs only when both inDate and finDate are
     * above 0.
     */
    Long inDate = 0L;
    Long finDate = 0L;
    String regionuid = "uid";
    String distritouid = "uid";
    String sucursaluid = "uid";
    String empresauid = "uid";
    String preguntaText = "texto";
    /**
     * Answer keys looked up in each summary node, in display order. procesarResultados pairs index
     * i with the same index in its label list, so the two orders must match.
     */
    ArrayList<String> respuestas = new ArrayList<>();
    /**
     * Sum of the three counters. procesarResultados sets it, and the TOTAL row shows it.
     */
    Long totalResultados = 0L;

    TextView tituloPreguntaTV;
    TextView mEmptyTv;

    List<Resultado> resultados;
    /**
     * Running count per answer key, summed over every record the query returns. onCreateView seeds
     * each key with 0, so procesarResultados can unbox all three without null checks.
     */
    HashMap<String, Long> mRespuestasContadores = new HashMap<>();
    /**
     * Incremented on every load, so that results of an earlier load are ignored.
     */
    private int mCargaId = 0;


    /**
     * Takes the database instance when the object is built, before onCreate, so both query
     * branches share it.
     */
    public ResultadosSmileScaleFragment() {
        // Required empty public constructor
        mDatabase = FirebaseDatabase.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getString returns null for a missing key. A Bundle without preguntatexto or tipo
        // therefore makes preguntaText.length() or tipo.equals() throw later.
        Bundle args = getArguments();
        if (args != null){
            preguntaid = args.getString("preguntauid");
            encuestauid = args.getString("encuestauid");
            tipoPregunta = args.getString("preguntatipo");
            tipo = args.getString("tipo");
            preguntaText = args.getString("preguntatexto");
            regionuid = args.getString("regionuid");
            distritouid = args.getString("distritouid");
            sucursaluid = args.getString("sucursaluid");
            empresauid = args.getString("empresauid");

            // get() detects a missing key, since getLong would return 0 for it. Non-positive
            // values leave the field at 0. Example: in_date=1000 with fin_date absent leaves
            // finDate at 0, so the unfiltered query reads all records.
            if (args.get("in_date") != null && args.getLong("in_date") > 0) {
                inDate = args.getLong("in_date");
            }
            if (args.get("fin_date") != null && args.getLong("fin_date") > 0) {
                finDate = args.getLong("fin_date");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_table_resultados, container, false);
        tableRV = view.findViewById(R.id.tableRV);
        tituloPreguntaTV = view.findViewById(R.id.tituloPreguntaTV);
        mEmptyTv = view.findViewById(R.id.emptyDataTV);
        tituloPreguntaTV.setText(preguntaText);

        // Longer question text gets a smaller font size in scaled pixels. Example: 180 characters
        // fails the >200 test but passes >150, giving 16; text of 100 characters or fewer gets 20.
        if (preguntaText.length() > 300) {
            tituloPreguntaTV.setTextSize(14);
        }else if (preguntaText.length() > 250){
            tituloPreguntaTV.setTextSize(14);
        }else if (preguntaText.length() > 250){
            tituloPreguntaTV.setTextSize(14);
        }else if (preguntaText.length() > 200){
            tituloPreguntaTV.setTextSize(15);
        }else if (preguntaText.length() > 150){
            tituloPreguntaTV.setTextSize(16);
        }else if (preguntaText.length() > 100){
            tituloPreguntaTV.setTextSize(18);
        }else {
            tituloPreguntaTV.setTextSize(20);
        }
        // A single vertical span makes the staggered grid a one-column list, one table row per
        // line.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        tableRV.setLayoutManager(mStaggeredLayoutManager);

        // Captures this load's id. Each callback compares it with the field, so if the view is
        // recreated before an older query answers, that older result can't add into counters that
        // were just reset.
        mCargaId++;
        final int cargaId = mCargaId;
        // Clears state left by an earlier view, so counts and rows start from zero.
        mResultadosTabulados.clear();
        respuestas.clear();
        if (resultados != null && resultados.size() > 0) {
            resultados.clear();
        }
        // totalResultados is reset only here, when counters already exist; procesarResultados sets
        // it again from the counters in any case.
        if (mRespuestasContadores != null && mRespuestasContadores.size() > 0) {
            mRespuestasContadores.clear();
            totalResultados = 0L;
        }


        // This order sets the row order. Seeding all three keys with 0 means a key missing from
        // every record still produces a row with 0.
        respuestas.add("satisfecho");
        respuestas.add("neutro");
        respuestas.add("insatisfecho");
        mRespuestasContadores.put("satisfecho",0L);
        mRespuestasContadores.put("insatisfecho",0L);
        mRespuestasContadores.put("neutro",0L);

        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        tableRV.setLayoutManager(mStaggeredLayoutManager);

        // The data sits under resumen_resultados/<empresauid>/<encuestauid>, with one child per
        // summary record.
        DatabaseReference mDatabaseReference = mDatabase.getReference();

        // Both bounds are needed. With only one of them set, the whole survey node is read
        // unfiltered.
        if (inDate > 0 && finDate > 0){

            // Inclusive range on each record's fecha child, read once. Later database changes
            // don't refresh the table.
            mDatabaseReference.child("resumen_resultados").child(empresauid).child(encuestauid).orderByChild("fecha").startAt(inDate).endAt(finDate).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Returns before touching any counter or view when a newer load has started.
                    if (cargaId != mCargaId) return;
                    // A missing or empty node skips procesarResultados entirely, so no adapter is
                    // set and mEmptyTv keeps the visibility the layout gives it.
                    if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                        for (DataSnapshot item : dataSnapshot.getChildren()){
                            // Each record must be an object node, read as a map keyed by scope
                            // name.
                            HashMap<String, Object> map = (HashMap<String, Object>) item.getValue();

                            // Path inside a record is <tipo>/<uid for that
                            // scope>/<preguntaid>/<answer key> with a count value. Example: tipo
                            // "region", regionuid R and preguntaid P read
                            // map.region.R.P.satisfecho and its two siblings.
                            if (tipo.equals("region")){
                                if (map.get("region") != null && map.get("region") instanceof HashMap){
                                    HashMap<String, Object> mapR = (HashMap<String, Object>) map.get("region");

                                    if (mapR.get(regionuid) != null){
                                        HashMap<String, Object> mapRegion = (HashMap<String, Object>) mapR.get(regionuid);
                                        if (mapRegion.get(preguntaid) != null){
                                            HashMap<String, Long> mapPregunta = (HashMap<String, Long>) mapRegion.get(preguntaid);

                                            // Adds this record's counts and skips keys the record
                                            // lacks. Example: records {satisfecho:2} and
                                            // {satisfecho:1, neutro:4} leave the counters at
                                            // satisfecho 3, neutro 4, insatisfecho 0.
                                            for (String respuesta : respuestas) {
                                                if (mapPregunta.get(respuesta) != null) {
                                                    Long newValor = 0L;
                                                    if (mRespuestasContadores.get(respuesta) != null) {
                                                        // Counts must be whole numbers, which the database
                                                        // SDK returns as Long; the unchecked cast to
                                                        // HashMap<String, Long> relies on that when unboxing
                                                        // here.
                                                        newValor = mRespuestasContadores.get(respuesta) + mapPregunta.get(respuesta);
                                                    } else {
                                                        newValor = mapPregunta.get(respuesta);
                                                    }
                                                    mRespuestasContadores.put(respuesta, newValor);
                                                }
                                            }
                                        }
                                    }
                                }
                            }else if (tipo.equals("distrito")){
                                if (map.get("distrito") != null && map.get("distrito") instanceof HashMap){
                                    HashMap<String, Object> mapR = (HashMap<String, Object>) map.get("distrito");

                                    if (mapR.get(distritouid) != null){
                                        HashMap<String, Object> mapDistrito = (HashMap<String, Object>) mapR.get(distritouid);
                                        if (mapDistrito.get(preguntaid) != null){
                                            HashMap<String, Long> mapPregunta = (HashMap<String, Long>) mapDistrito.get(preguntaid);

                                            for (String respuesta : respuestas) {
                                                if (mapPregunta.get(respuesta) != null) {
                                                    Long newValor = 0L;
                                                    if (mRespuestasContadores.get(respuesta) != null) {
                                                        newValor = mRespuestasContadores.get(respuesta) + mapPregunta.get(respuesta);
                                                    } else {
                                                        newValor = mapPregunta.get(respuesta);
                                                    }
                                                    mRespuestasContadores.put(respuesta, newValor);
                                                }
                                            }
                                        }
                                    }
                                }
                            }else if (tipo.equals("sucursal")){
                                if (map.get("sucursal") != null && map.get("sucursal") instanceof HashMap){
                                    HashMap<String, Object> mapR = (HashMap<String, Object>) map.get("sucursal");

                                    if (mapR.get(sucursaluid) != null){
                                        HashMap<String, Object> mapSucursal = (HashMap<String, Object>) mapR.get(sucursaluid);
                                        if (mapSucursal.get(preguntaid) != null){
                                            HashMap<String, Long> mapPregunta = (HashMap<String, Long>) mapSucursal.get(preguntaid);

                                            for (String respuesta : respuestas) {
                                                if (mapPregunta.get(respuesta) != null) {
                                                    Long newValor = 0L;
                                                    if (mRespuestasContadores.get(respuesta) != null) {
                                                        newValor = mRespuestasContadores.get(respuesta) + mapPregunta.get(respuesta);
                                                    } else {
                                                        newValor = mapPregunta.get(respuesta);
                                                    }
                                                    mRespuestasContadores.put(respuesta, newValor);
                                                }
                                            }
                                        }
                                    }
                                }
                            }else{
                                if (tipo.equals("general")){
                                    // The general scope nests a fixed level, h1, before the
                                    // question id, and only a null check guards it, so general
                                    // must hold an object node.
                                    if (map.get("general") != null ){
                                        HashMap<String, Object> mapGeneral = (HashMap<String, Object>) map.get("general");

                                        if (mapGeneral.get("h1") != null){
                                            HashMap<String, Object> mapH1 = (HashMap<String, Object>) mapGeneral.get("h1");
                                            if (mapH1.get(preguntaid) != null){
                                                HashMap<String, Long> mapPregunta = (HashMap<String, Long>) mapH1.get(preguntaid);

                                                for (String respuesta : respuestas) {
                                                    if (mapPregunta.get(respuesta) != null) {
                                                        Long newValor = 0L;
                                                        if (mRespuestasContadores.get(respuesta) != null) {
                                                            newValor = mRespuestasContadores.get(respuesta) + mapPregunta.get(respuesta);
                                                        } else {
                                                            newValor = mapPregunta.get(respuesta);
                                                        }
                                                        mRespuestasContadores.put(respuesta, newValor);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Runs once after every record has been summed, so the rows reflect the
                        // whole result set.
                        procesarResultados();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed read is only logged. The table and the empty-data view stay as they
                    // are.
                    Log.w("ResultadosSmileScaleFragment", "onCancelled: " + databaseError.getMessage(), databaseError.toException());
                }
            });

        }else {

            // Same aggregation as the range branch, but over every record of the survey.
            mDatabaseReference.child("resumen_resultados").child(empresauid).child(encuestauid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (cargaId != mCargaId) return;
                    if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                        for (DataSnapshot item : dataSnapshot.getChildren()){
                            HashMap<String, Object> map = (HashMap<String, Object>) item.getValue();

                            if (tipo.equals("region")){
                                if (map.get("region") != null && map.get("region") instanceof HashMap){
                                    HashMap<String, Object> mapR = (HashMap<String, Object>) map.get("region");

                                    if (mapR.get(regionuid) != null){
                                        HashMap<String, Object> mapRegion = (HashMap<String, Object>) mapR.get(regionuid);
                                        if (mapRegion.get(preguntaid) != null){
                                            HashMap<String, Long> mapPregunta = (HashMap<String, Long>) mapRegion.get(preguntaid);

                                            for (String respuesta : respuestas) {
                                                if (mapPregunta.get(respuesta) != null) {
                                                    Long newValor = 0L;
                                                    if (mRespuestasContadores.get(respuesta) != null) {
                                                        newValor = mRespuestasContadores.get(respuesta) + mapPregunta.get(respuesta);
                                                    } else {
                                                        newValor = mapPregunta.get(respuesta);
                                                    }
                                                    mRespuestasContadores.put(respuesta, newValor);
                                                }
                                            }
                                        }
                                    }
                                }
                            }else if (tipo.equals("distrito")){
                                // Same walk as the region case, keyed by distritouid.
                                if (map.get("distrito") != null && map.get("distrito") instanceof HashMap){
                                    HashMap<String, Object> mapR = (HashMap<String, Object>) map.get("distrito");

                                    if (mapR.get(distritouid) != null){
                                        HashMap<String, Object> mapDistrito = (HashMap<String, Object>) mapR.get(distritouid);
                                        if (mapDistrito.get(preguntaid) != null){
                                            HashMap<String, Long> mapPregunta = (HashMap<String, Long>) mapDistrito.get(preguntaid);

                                            for (String respuesta : respuestas) {
                                                if (mapPregunta.get(respuesta) != null) {
                                                    Long newValor = 0L;
                                                    if (mRespuestasContadores.get(respuesta) != null) {
                                                        newValor = mRespuestasContadores.get(respuesta) + mapPregunta.get(respuesta);
                                                    } else {
                                                        newValor = mapPregunta.get(respuesta);
                                                    }
                                                    mRespuestasContadores.put(respuesta, newValor);
                                                }
                                            }
                                        }
                                    }
                                }
                            }else if (tipo.equals("sucursal")){
                                if (map.get("sucursal") != null && map.get("sucursal") instanceof HashMap){
                                    HashMap<String, Object> mapR = (HashMap<String, Object>) map.get("sucursal");

                                    if (mapR.get(sucursaluid) != null){
                                        HashMap<String, Object> mapSucursal = (HashMap<String, Object>) mapR.get(sucursaluid);
                                        if (mapSucursal.get(preguntaid) != null){
                                            HashMap<String, Long> mapPregunta = (HashMap<String, Long>) mapSucursal.get(preguntaid);

                                            for (String respuesta : respuestas) {
                                                if (mapPregunta.get(respuesta) != null) {
                                                    Long newValor = 0L;
                                                    if (mRespuestasContadores.get(respuesta) != null) {
                                                        newValor = mRespuestasContadores.get(respuesta) + mapPregunta.get(respuesta);
                                                    } else {
                                                        newValor = mapPregunta.get(respuesta);
                                                    }
                                                    mRespuestasContadores.put(respuesta, newValor);
                                                }
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Any tipo other than the four handled values adds nothing, so the
                                // rows show 0 counts.
                                if (tipo.equals("general")){
                                    if (map.get("general") != null ){
                                        HashMap<String, Object> mapGeneral = (HashMap<String, Object>) map.get("general");

                                        if (mapGeneral.get("h1") != null){
                                            HashMap<String, Object> mapH1 = (HashMap<String, Object>) mapGeneral.get("h1");
                                            if (mapH1.get(preguntaid) != null){
                                                HashMap<String, Long> mapPregunta = (HashMap<String, Long>) mapH1.get(preguntaid);

                                                for (String respuesta : respuestas) {
                                                    if (mapPregunta.get(respuesta) != null) {
                                                        Long newValor = 0L;
                                                        if (mRespuestasContadores.get(respuesta) != null) {
                                                            newValor = mRespuestasContadores.get(respuesta) + mapPregunta.get(respuesta);
                                                        } else {
                                                            newValor = mapPregunta.get(respuesta);
                                                        }
                                                        mRespuestasContadores.put(respuesta, newValor);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Runs after the loop over all records, as in the range branch.
                        procesarResultados();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // As in the range branch, a failure leaves the table untouched.
                    Log.w("ResultadosSmileScaleFragment", "onCancelled: " + databaseError.getMessage(), databaseError.toException());
                }
            });
        }


        return view;
    }

    /**
     * Turns mRespuestasContadores into table rows and installs a new adapter. Called only from the
     * listeners, after every record of the snapshot has been summed.
     */
    private void procesarResultados() {
        if (mRespuestasContadores.size() > 0){

            // Display labels, indexed in step with respuestas.
            ArrayList<String> labels = new ArrayList<>();
            labels.add("Satisfecho");
            labels.add("Neutro");
            labels.add("Insatisfecho");

            Long totales = 0L;
            // Relies on all three keys being present, which the seeding in onCreateView provides;
            // a missing key would fail on unboxing.
            totales = (mRespuestasContadores.get("satisfecho") + mRespuestasContadores.get("insatisfecho") + mRespuestasContadores.get("neutro"));
            totalResultados = totales;
            // respuestas has three keys, so this adds exactly three rows before the TOTAL row.
            for (int i = 0; i < respuestas.size(); i++) {
                ResultadoTabulado resultado = new ResultadoTabulado();
                resultado.setRespuestaTexto(labels.get(i));
                Long numero = 0L;
                if (mRespuestasContadores.get(respuestas.get(i)) != null){
                    numero = mRespuestasContadores.get(respuestas.get(i));
                }

                // The count passes through its String form into an int. A count beyond the int
                // range makes Integer.valueOf throw NumberFormatException.
                resultado.setNumero((Integer.valueOf(numero.toString())));
                // numero*100 is long arithmetic and the division is done in double, so fractions
                // survive. Example: counts 3, 1 and 0 over a total of 4 give 75.0, 25.0 and 0.0. A
                // total of 0 yields 0.0 instead of dividing by zero.
                final Double porcentajeGG = totales > 0 ? (numero*100L/totales.doubleValue()) : 0.0;
                resultado.setPorcentaje(porcentajeGG);

                mResultadosTabulados.add(resultado);
            }
        }

        // The TOTAL row comes after the answer rows with a fixed 100.0 percentage, even when the
        // total is 0.
        ResultadoTabulado resultado = new ResultadoTabulado("TOTAL", Integer.valueOf(totalResultados.toString()),
                Double.valueOf(100.0));

        mResultadosTabulados.add(resultado);


        // The TOTAL row makes this list non-empty whenever procesarResultados runs. So the empty
        // message is hidden, keeping its layout space, and a new adapter replaces any earlier one.
        if (mResultadosTabulados.size() > 0){
            mEmptyTv.setVisibility(View.INVISIBLE);
            ResultadosTablaAdapter adapter = new ResultadosTablaAdapter(getContext(), mResultadosTabulados);
            tableRV.setAdapter(adapter);
        }
    }

}
