/*
 * Loads the free-text answers to one survey question from the Firebase Realtime Database node
 * resumen_comentarios/empresauid/encuestauid and lists them in a one-column RecyclerView. Before
 * the list appears, each answer passes through a scope filter (region, district, branch or the
 * general bucket) and a filter that drops empty answers. onCreate copies the fragment arguments
 * into fields. onCreateView builds the view, sizes the question title, clears both result lists
 * and starts one read, limited by fecha when both dates are set. Either listener callback fills
 * resultados and then calls procesarResultados, which binds the non-empty answers or shows the
 * empty-state text.
 */
package com.elrero.smartinsights.resultados;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.elrero.smartinsights.adapters.RespuestaTextoAdapter;
import com.elrero.smartinsights.models.Resultado;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the query parameters taken from the arguments and the two answer lists that the listener
 * callbacks and procesarResultados share.
 */
public class ResultadoTextoFragment extends Fragment {
    RecyclerView listadoRespuestas;
    TextView mEmptyTv;
    private ProgressDialog mProgressDialog;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    TextView tituloPreguntaTV;
    String preguntaid = "uid";
    String encuestauid = "uid";
    String tipoPregunta = "tipo";
    /**
     * Chooses the branch taken in onDataChange: "region", "distrito", "sucursal" and "general"
     * each read a different sub-map, and any other value adds no answers, so the empty-state text
     * appears.
     */
    String tipo = "tipo";
    String regionuid = "uid";
    String distritouid = "uid";
    String sucursaluid = "uid";
    String preguntaText = "texto";
    /**
     * resultados gets every answer string found, empty ones included; resultadosFiltrados gets
     * only the non-empty ones and is the list handed to the adapter.
     */
    ArrayList<Resultado> resultados = new ArrayList<>();
    ArrayList<Resultado> resultadosFiltrados = new ArrayList<>();
    /**
     * Zero means the bound was not supplied; only when both inDate and finDate are positive does
     * the query filter on fecha.
     */
    Long inDate = 0L;
    Long finDate = 0L;
    /**
     * Taken once when the fragment instance is built and reused for the read in onCreateView.
     */
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
    Integer totalResultados = 0;
    String empresauid = "uid";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments every field keeps its initializer value and both dates stay 0, so the
        // read is not filtered by date.
        if(bundle != null){
            preguntaid = bundle.getString("preguntauid");
            encuestauid = bundle.getString("encuestauid");
            tipoPregunta = bundle.getString("preguntatipo");
            tipo = bundle.getString("tipo");
            preguntaText = bundle.getString("preguntatexto");
            regionuid = bundle.getString("regionuid");
            distritouid = bundle.getString("distritouid");
            sucursaluid = bundle.getString("sucursaluid");
            empresauid = bundle.getString("empresauid");
            // getLong returns 0 for a missing key, and the > 0 test also rejects stored zero or
            // negative values, so inDate only changes for a positive timestamp.
            if(bundle.get("in_date") != null && bundle.getLong("in_date") > 0){
                inDate = bundle.getLong("in_date");
            }
            if(bundle.get("fin_date") != null && bundle.getLong("fin_date") > 0){
                finDate = bundle.getLong("fin_date");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root =  inflater.inflate(R.layout.fragment_table_resultados, container, false);
        listadoRespuestas = (RecyclerView) root.findViewById(R.id.tableRV);
        tituloPreguntaTV = (TextView) root.findViewById(R.id.tituloPreguntaTV);
        tituloPreguntaTV.setText(preguntaText);
        mEmptyTv = (TextView) root.findViewById(R.id.emptyDataTV);

        // Longer question text gets a smaller size, in scaled pixels. For example, 220 characters
        // fails the > 300 and > 250 tests and passes > 200, giving 15; 120 characters gives 18; 80
        // characters falls to the final else and gives 20.
        if(preguntaText.length() > 300){
            tituloPreguntaTV.setTextSize(14);
        } else if(preguntaText.length() > 250){
            tituloPreguntaTV.setTextSize(14);
        } else if(preguntaText.length() > 250){
            tituloPreguntaTV.setTextSize(14);
        } else  if(preguntaText.length() > 200){
            tituloPreguntaTV.setTextSize(15);
        } else  if(preguntaText.length() > 150){
            tituloPreguntaTV.setTextSize(16);
        } else  if(preguntaText.length() > 100){
            tituloPreguntaTV.setTextSize(18);
        } else {
            tituloPreguntaTV.setTextSize(20);
        }
        // Stays hidden while the read is pending; procesarResultados decides whether to show it
        // once the data or an error arrives.
        mEmptyTv.setVisibility(View.INVISIBLE);

        // A staggered grid with a single span behaves as a plain vertical list of answers.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        listadoRespuestas.setLayoutManager(mStaggeredLayoutManager);

        // The lists are fields of the fragment and survive a new call of onCreateView on the same
        // instance, so without clearing, a second read would append a second copy of every answer.
        resultados.clear();
        resultadosFiltrados.clear();
        DatabaseReference ref = mDatabase.getReference();
        // Both bounds must be positive to use the range; for example, inDate set with finDate 0
        // falls to the else branch and reads every record. startAt and endAt are inclusive, and
        // the single-value listener reads once and does not refresh when data later changes.
        if(inDate > 0 && finDate > 0){
            ref.child("resumen_comentarios").child(empresauid).child(encuestauid).orderByChild("fecha").startAt(inDate).endAt(finDate).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing or childless node adds no results, so procesarResultados shows the
                    // empty-state text.
                    if(dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0){
                        // Each child is one record whose value is expected to be a map; the
                        // answers sit at mainObj, then the tipo key, then the scope uid, then
                        // preguntaid, and finally a map whose values are the answer strings.
                        for (DataSnapshot inSnapshot: dataSnapshot.getChildren()){
                            HashMap<Object, Object> mainObj = (HashMap<Object, Object>) inSnapshot.getValue();
                            // region, distrito and sucursal are also checked with instanceof
                            // before the cast, while general is only checked for null.
                            if(tipo.equals("region")){
                                if(mainObj.get("region") != null  && mainObj.get("region") instanceof HashMap){
                                    HashMap<Object, Object> regionObj = (HashMap<Object, Object>) mainObj.get("region");
                                    // regionuid selects the single region whose answers are
                                    // wanted; a record without that key contributes nothing.
                                    if(regionObj.get(regionuid) != null ){
                                        HashMap<Object, Object> regionSingleObj = (HashMap<Object, Object>) regionObj.get(regionuid);
                                        if(regionSingleObj.get(preguntaid) != null ){
                                            HashMap<Object, Object> resulMainObj = (HashMap<Object, Object>) regionSingleObj.get(preguntaid);
                                            if(resulMainObj.keySet().size() > 0){
                                                // Each map entry becomes one Resultado holding only
                                                // the value; the keys are discarded, and the order
                                                // follows HashMap iteration rather than the database
                                                // order.
                                                for(Object key : resulMainObj.keySet()){
                                                    Resultado eleResul = new Resultado();
                                                    eleResul.setRespuesta((String) resulMainObj.get(key));
                                                    // Answers from every matching record in the date
                                                    // range accumulate in the same list before anything
                                                    // is shown.
                                                    resultados.add(eleResul);
                                                }
                                            }
                                        }


                                    }
                                }
                            } else if(tipo.equals("distrito")){
                                if(mainObj.get("distrito") != null && mainObj.get("distrito") instanceof HashMap){
                                    HashMap<Object, Object> distritoObj = (HashMap<Object, Object>) mainObj.get("distrito");
                                    // Same walk as the region case, keyed by distritouid under the
                                    // "distrito" sub-map.
                                    if(distritoObj.get(distritouid) != null ){
                                        HashMap<Object, Object> distritoSingleObj = (HashMap<Object, Object>) distritoObj.get(distritouid);
                                        if(distritoSingleObj.get(preguntaid) != null ){
                                            HashMap<Object, Object> resulMainObj = (HashMap<Object, Object>) distritoSingleObj.get(preguntaid);
                                            if(resulMainObj.keySet().size() > 0){
                                                for(Object key : resulMainObj.keySet()){
                                                    Resultado eleResul = new Resultado();
                                                    eleResul.setRespuesta((String) resulMainObj.get(key));
                                                    resultados.add(eleResul);
                                                }
                                            }
                                        }


                                    }
                                }
                            } else if(tipo.equals("sucursal")){
                                if(mainObj.get("sucursal") != null && mainObj.get("sucursal") instanceof HashMap){
                                    HashMap<Object, Object> sucursalObj = (HashMap<Object, Object>) mainObj.get("sucursal");
                                    // Same walk again, keyed by sucursaluid under the "sucursal"
                                    // sub-map.
                                    if(sucursalObj.get(sucursaluid) != null ){
                                        HashMap<Object, Object> sucursalSingleObj = (HashMap<Object, Object>) sucursalObj.get(sucursaluid);
                                        if(sucursalSingleObj.get(preguntaid) != null ){
                                            HashMap<Object, Object> resulMainObj = (HashMap<Object, Object>) sucursalSingleObj.get(preguntaid);
                                            if(resulMainObj.keySet().size() > 0){
                                                for(Object key : resulMainObj.keySet()){
                                                    Resultado eleResul = new Resultado();
                                                    eleResul.setRespuesta((String) resulMainObj.get(key));
                                                    resultados.add(eleResul);
                                                }
                                            }
                                        }


                                    }
                                }
                            } else if(tipo.equals("general")){
                                if(mainObj.get("general") != null){
                                    HashMap<Object, Object> generalObj = (HashMap<Object, Object>) mainObj.get("general");
                                    // The general case uses the fixed key "h1" in place of a scope
                                    // uid before looking up preguntaid.
                                    if(generalObj.get("h1") != null ){
                                        HashMap<Object, Object> h1SingleObj = (HashMap<Object, Object>) generalObj.get("h1");
                                        if(h1SingleObj.get(preguntaid) != null ){
                                            HashMap<Object, Object> resulMainObj = (HashMap<Object, Object>) h1SingleObj.get(preguntaid);
                                            if(resulMainObj.keySet().size() > 0){
                                                for(Object key : resulMainObj.keySet()){
                                                    Resultado eleResul = new Resultado();
                                                    eleResul.setRespuesta((String) resulMainObj.get(key));
                                                    resultados.add(eleResul);
                                                }
                                            }
                                        }


                                    }
                                }
                            }
                        } //.end for

                    }
                    // Called after the loop whether or not anything was added, so the screen
                    // always leaves its initial state of an empty list with hidden empty-state
                    // text.
                    procesarResultados();
                }

                // A failed read adds no results, so the empty-state text is shown.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    procesarResultados();
                }
            });
        } else {
            // Same traversal as the range branch but without orderByChild, so every record stored
            // under the survey is scanned.
            ref.child("resumen_comentarios").child(empresauid).child(encuestauid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing node or one without children skips the loop, and
                    // procesarResultados then shows the empty-state text.
                    if(dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0){
                        for (DataSnapshot inSnapshot: dataSnapshot.getChildren()){
                            HashMap<Object, Object> mainObj = (HashMap<Object, Object>) inSnapshot.getValue();
                            // The four tipo branches below repeat the region, distrito, sucursal
                            // and general walks of the range query exactly, so a change to the
                            // data shape must be made in both listeners.
                            if(tipo.equals("region")){
                                if(mainObj.get("region") != null  && mainObj.get("region") instanceof HashMap){
                                    HashMap<Object, Object> regionObj = (HashMap<Object, Object>) mainObj.get("region");
                                    if(regionObj.get(regionuid) != null ){
                                        HashMap<Object, Object> regionSingleObj = (HashMap<Object, Object>) regionObj.get(regionuid);
                                        if(regionSingleObj.get(preguntaid) != null ){
                                            HashMap<Object, Object> resulMainObj = (HashMap<Object, Object>) regionSingleObj.get(preguntaid);
                                            if(resulMainObj.keySet().size() > 0){
                                                for(Object key : resulMainObj.keySet()){
                                                    Resultado eleResul = new Resultado();
                                                    eleResul.setRespuesta((String) resulMainObj.get(key));
                                                    resultados.add(eleResul);
                                                }
                                            }
                                        }


                                    }
                                }
                            } else if(tipo.equals("distrito")){
                                if(mainObj.get("distrito") != null && mainObj.get("distrito") instanceof HashMap){
                                    HashMap<Object, Object> distritoObj = (HashMap<Object, Object>) mainObj.get("distrito");
                                    if(distritoObj.get(distritouid) != null ){
                                        HashMap<Object, Object> distritoSingleObj = (HashMap<Object, Object>) distritoObj.get(distritouid);
                                        if(distritoSingleObj.get(preguntaid) != null ){
                                            HashMap<Object, Object> resulMainObj = (HashMap<Object, Object>) distritoSingleObj.get(preguntaid);
                                            if(resulMainObj.keySet().size() > 0){
                                                for(Object key : resulMainObj.keySet()){
                                                    Resultado eleResul = new Resultado();
                                                    eleResul.setRespuesta((String) resulMainObj.get(key));
                                                    resultados.add(eleResul);
                                                }
                                            }
                                        }


                                    }
                                }
                            } else if(tipo.equals("sucursal")){
                                if(mainObj.get("sucursal") != null && mainObj.get("sucursal") instanceof HashMap){
                                    HashMap<Object, Object> sucursalObj = (HashMap<Object, Object>) mainObj.get("sucursal");
                                    if(sucursalObj.get(sucursaluid) != null ){
                                        HashMap<Object, Object> sucursalSingleObj = (HashMap<Object, Object>) sucursalObj.get(sucursaluid);
                                        if(sucursalSingleObj.get(preguntaid) != null ){
                                            HashMap<Object, Object> resulMainObj = (HashMap<Object, Object>) sucursalSingleObj.get(preguntaid);
                                            if(resulMainObj.keySet().size() > 0){
                                                for(Object key : resulMainObj.keySet()){
                                                    Resultado eleResul = new Resultado();
                                                    eleResul.setRespuesta((String) resulMainObj.get(key));
                                                    resultados.add(eleResul);
                                                }
                                            }
                                        }


                                    }
                                }
                            } else if(tipo.equals("general")){
                                // As in the range branch, general is found through the fixed "h1"
                                // key and has no instanceof check.
                                if(mainObj.get("general") != null){
                                    HashMap<Object, Object> generalObj = (HashMap<Object, Object>) mainObj.get("general");
                                    if(generalObj.get("h1") != null ){
                                        HashMap<Object, Object> h1SingleObj = (HashMap<Object, Object>) generalObj.get("h1");
                                        if(h1SingleObj.get(preguntaid) != null ){
                                            HashMap<Object, Object> resulMainObj = (HashMap<Object, Object>) h1SingleObj.get(preguntaid);
                                            if(resulMainObj.keySet().size() > 0){
                                                for(Object key : resulMainObj.keySet()){
                                                    Resultado eleResul = new Resultado();
                                                    eleResul.setRespuesta((String) resulMainObj.get(key));
                                                    resultados.add(eleResul);
                                                }
                                            }
                                        }


                                    }
                                }
                            }
                        } //.end for

                    }
                    // Runs once per read, after all records have been scanned.
                    procesarResultados();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On a cancelled read resultados stays empty after the clear in onCreateView,
                    // so only the empty-state text is shown.
                    procesarResultados();
                }
            });
        }
        return root;
    }

    /**
     * Copies the non-empty answers into resultadosFiltrados and either binds them to the list or
     * shows the empty-state text. Both lists are cleared when the view is created, so they hold
     * only what the current query gathered.
     */
    private void procesarResultados() {

        //Filtrado de resultados vacios

        int totalR = resultados.size();
        // For example, answers "Bien", "" and "Lento" give totalR 3 and leave two entries in
        // resultadosFiltrados, in their original order.
        for (int i = 0; i < totalR; i++){
            if(!(resultados.get(i).getRespuesta().equals(""))){
                resultadosFiltrados.add(resultados.get(i));
            }
        }

        // Any surviving answer puts the list in view; the empty-state text is set invisible again
        // explicitly rather than relying on its earlier state.
        if(resultadosFiltrados.size() > 0){
            mEmptyTv.setVisibility(View.INVISIBLE);
            // A new adapter is built over resultadosFiltrados on every call, using the fragment's
            // current context.
            RespuestaTextoAdapter mAdapter = new RespuestaTextoAdapter(getContext(), resultadosFiltrados);
            listadoRespuestas.setAdapter(mAdapter);
        } else {
            // Reached when the node was empty, the read failed, no record matched tipo and the
            // uids, or every answer was an empty string.
            mEmptyTv.setVisibility(View.VISIBLE);
        }

    }
}
