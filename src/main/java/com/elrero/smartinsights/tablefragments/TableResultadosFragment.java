/*
 * Shows, for one survey question, how many times each answer was chosen and what share of the
 * total each answer got, as rows in a single-column list. onCreate reads the question, survey,
 * scope and optional date range from the fragment arguments. onCreateView sets the title, loads
 * the question's answers from the local Sugar ORM store, and then makes one Firebase Realtime
 * Database read of the survey's summary nodes. That read's callback adds each node's counts for
 * the chosen scope into a map keyed by answer fbid, and procesarResultados turns the map into
 * table rows plus a TOTAL row. The answer list, the counter map and the running total are fields
 * shared by the view setup and the callbacks, so each load resets them before it starts.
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
import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.adapters.ResultadosTablaAdapter;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.Resultado;
import com.elrero.smartinsights.models.ResultadoTabulado;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableResultadosFragment extends Fragment{
    /**
     * These defaults last only when the fragment has no arguments. When arguments exist, each
     * field is overwritten by getString, which yields null for a key the bundle lacks.
     */
    String preguntaid =  "uid";
    String encuestauid =  "uid";
    String tipoPregunta = "tipo";
    /**
     * Picks which branch of each summary node is summed: "region", "distrito", "sucursal" or
     * "general". Any other value sums nothing, so the table then shows only the TOTAL row with 0.
     */
    String tipo =  "tipo";
    String regionuid = "uid";
    String distritouid = "uid";
    String sucursaluid = "uid";
    String preguntaText = "texto";
    /**
     * Built with one span in onCreateView, so the table is a single vertical column.
     */
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private ArrayList<ResultadoTabulado> mResultadosTabulados = new ArrayList<>();
    /**
     * Bounds of the date filter, compared against each summary node's fecha child. 0 means unset,
     * and the filter is applied only when both bounds are above 0.
     */
    Long inDate = 0L;
    Long finDate = 0L;
    /**
     * Holds each answer's fbid mapped to its count summed over every summary node the read
     * returned. Filled by the Firebase callbacks and read by procesarResultados.
     */
    HashMap<String,Long> mRespuestasContadores = new HashMap<>();
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
    /**
     * Sum of the counts of the answers in respuestas. It grows in procesarResultados and is reset
     * only together with a non-empty counter map.
     */
    Integer totalResultados = 0;
    List<Resultado> resultados;
    List<Respuesta> respuestas;
    String empresauid = "uid";
    TextView tituloPreguntaTV;
    RecyclerView tableRV;
    TextView mEmptyTv;
    /**
     * Incremented on every load, so that results of an earlier load are ignored.
     */
    private int mCargaId = 0;
    /**
     * Runs once per fragment instance, before onCreateView, so the view setup and the listeners
     * see the argument values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            preguntaid = args.getString("preguntauid");
            encuestauid = args.getString("encuestauid");
            tipoPregunta = args.getString("preguntatipo");
            tipo = args.getString("tipo");
            preguntaText = args.getString("preguntatexto");
            regionuid = args.getString("regionuid");
            distritouid = args.getString("distritouid");
            sucursaluid = args.getString("sucursaluid");
            empresauid = args.getString("empresauid");
            // The key is checked with get first because getLong returns 0 for a missing key. A
            // stored value of 0 or below leaves the bound at 0, which means unset.
            if (args.get("in_date") != null){
                if (args.getLong("in_date") > 0){
                    inDate = args.getLong("in_date");
                }
            }
            if (args.get("fin_date")!= null){
                if (args.getLong("fin_date")>0){
                    finDate = args.getLong("fin_date");
                }
            }
        }

    }

    /**
     * Rebuilds the whole table on each call. It resets the shared state, loads the answers
     * locally, then starts an asynchronous read whose callback fills the table later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_table_resultados, container,false);
        Log.d("Resultados","onCreateView: ");

        tableRV = (RecyclerView) view.findViewById(R.id.tableRV);
        tituloPreguntaTV = (TextView) view.findViewById(R.id.tituloPreguntaTV);
        mEmptyTv = (TextView) view.findViewById(R.id.emptyDataTV);
        tituloPreguntaTV.setText(preguntaText);

        // The title font shrinks as the question text grows. For example, 80 characters gives size
        // 20, 120 gives 18 and 260 gives 14.
        if (preguntaText.length() > 300){
            tituloPreguntaTV.setTextSize(14);
        }else if(preguntaText.length() > 250){
            tituloPreguntaTV.setTextSize(14);
        }else if(preguntaText.length() > 250){
            tituloPreguntaTV.setTextSize(14);
        }else if(preguntaText.length() > 200){
            tituloPreguntaTV.setTextSize(15);
        }else if(preguntaText.length() > 150){
            tituloPreguntaTV.setTextSize(16);
        }else if(preguntaText.length() > 100){
            tituloPreguntaTV.setTextSize(18);
        }else{
            tituloPreguntaTV.setTextSize(20);
        }

        // The fragment's fields outlive its view, so rows from an earlier view would otherwise be
        // appended to again.
        mResultadosTabulados.clear();
        if (resultados != null){
            if (resultados.size() > 0){
                resultados.clear();
            }
        }

        // The token is bumped before any read starts. Each listener keeps its own copy in cargaId
        // and compares it with the field when it fires.
        mCargaId++;
        final int cargaId = mCargaId;
        // Counts are summed into this map, so it must start empty. Otherwise a second load would
        // add onto the first load's totals.
        if (mRespuestasContadores != null){
            if (mRespuestasContadores.size() > 0){
                mRespuestasContadores.clear();
                totalResultados = 0;
            }
        }
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        tableRV.setLayoutManager(mStaggeredLayoutManager);
        // Answers are stored with idpregunta made of the survey id, a hyphen and the question id.
        // For example, survey "S1" and question "P3" give "S1-P3". The list order becomes the row
        // order of the table.
        respuestas = Select.from(Respuesta.class)
                .where(Condition.prop("idcuestionario").eq(encuestauid),
                        Condition.prop("idpregunta").eq(encuestauid + "-" + preguntaid))
                .orderBy("orden")
                .list();
        // An answer with orden 2048 means the order is unset; fall back to ordering by fbid
        boolean mbreakByOrden = false;
        // The first answer with orden 2048 triggers a single re-query ordered by fbid. The flag
        // stops later matches from querying again, and the loop goes on over the new list without
        // effect.
        for (int i = 0; i< respuestas.size();i++){
            if (respuestas.get(i).getOrden() == 2048){
              if (!mbreakByOrden){
                  respuestas.clear();
                  respuestas = Select.from(Respuesta.class)
                          .where(Condition.prop("idcuestionario").eq(encuestauid),
                                  Condition.prop("idpregunta").eq(encuestauid + "-" + preguntaid))
                          .orderBy("fbid")
                          .list();
                  mbreakByOrden = true;
              }
            }

        }
        mResultadosTabulados.clear();

        // Summary nodes are read from resumen_resultados, then the company id, then the survey id.
        DatabaseReference m_rootRef = mDatabase.getReference();
        // Both bounds must be set for the ranged query. Firebase's startAt and endAt are
        // inclusive, so with bounds 100 and 200, nodes with fecha 100 and 150 are read and a node
        // with 250 is not.
        if (inDate > 0 && finDate > 0){
            m_rootRef.child("resumen_resultados").child(empresauid).child(encuestauid)
                    .orderByChild("fecha").startAt(inDate).endAt(finDate).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A newer load has started since this read began. Dropping its data keeps two
                    // reads from adding into the same counter map.
                    if (cargaId != mCargaId) return;


                    // An empty result skips procesarResultados, so no adapter is set and mEmptyTv
                    // is left as it is.
                    if (dataSnapshot.getValue() != null){
                        if (dataSnapshot.getChildrenCount() > 0){

                            // Each child is one summary node. Its value nests scope, then scope
                            // id, then question id, then answer fbid, then count.
                            for(DataSnapshot contador:dataSnapshot.getChildren()){

                                // Firebase returns nested objects as maps and whole numbers as
                                // Long, which is what this unchecked cast relies on.
                                HashMap<String,HashMap<String,HashMap<String,HashMap<String,Long>>>> res = (HashMap<String,HashMap<String,HashMap<String,HashMap<String,Long>>>>) contador.getValue();
                                if (tipo.equals("region")){

                                    if (res.get("region") != null){
                                        // This check keeps a value that is not a map, such as a
                                        // list, from reaching the typed assignment below, which
                                        // would fail the cast at runtime.
                                        if (res.get("region") instanceof HashMap){
                                            HashMap<String,HashMap<String,HashMap<String,Long>>> regiones = res.get("region");
                                            if (regiones.get(regionuid) != null){
                                                HashMap<String,HashMap<String,Long>> regionPregunta = regiones.get(regionuid);
                                                if (regionPregunta.get(preguntaid) != null){
                                                    HashMap<String,Long> regionPreguntaRespuestas = regionPregunta.get(preguntaid);
                                                    // Only answers known locally are looked up, so
                                                    // counts stored under other fbids never reach the
                                                    // table.
                                                    for (Respuesta respuesta:respuestas){
                                                        if (regionPreguntaRespuestas.get(respuesta.getFbid()) != null){
                                                            // Counts from several nodes add up. If one node
                                                            // gives an answer 3 and another gives it 4, the map
                                                            // holds 7.
                                                            Long contadorRegion = 0L;
                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null){
                                                                contadorRegion = mRespuestasContadores.get(respuesta.getFbid()) + regionPreguntaRespuestas.get(respuesta.getFbid());
                                                            }else{
                                                                contadorRegion = regionPreguntaRespuestas.get(respuesta.getFbid());
                                                            }
                                                            mRespuestasContadores.put(respuesta.getFbid(),contadorRegion);
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }

                                }else if(tipo.equals("distrito")) {

                                    // Same summing as the region branch, keyed by distritouid.
                                    if (res.get("distrito") != null){
                                        if (res.get("distrito") instanceof HashMap){
                                            HashMap<String,HashMap<String,HashMap<String,Long>>> distritos = res.get("distrito");
                                            if (distritos.get(distritouid) != null){
                                                HashMap<String,HashMap<String,Long>> distritoPregunta = distritos.get(distritouid);
                                                if (distritoPregunta.get(preguntaid) != null){
                                                    HashMap<String,Long> distritoPreguntaRespuestas = distritoPregunta.get(preguntaid);
                                                    for (Respuesta respuesta:respuestas){
                                                        if (distritoPreguntaRespuestas.get(respuesta.getFbid()) != null){
                                                            Long contadorDistrito = 0L;
                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null){
                                                                contadorDistrito = mRespuestasContadores.get(respuesta.getFbid()) + distritoPreguntaRespuestas.get(respuesta.getFbid());
                                                            }else{
                                                                contadorDistrito = distritoPreguntaRespuestas.get(respuesta.getFbid());
                                                            }
                                                            mRespuestasContadores.put(respuesta.getFbid(),contadorDistrito);
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }else if(tipo.equals("sucursal")) {

                                    // Same summing as the region branch, keyed by sucursaluid.
                                    if (res.get("sucursal") != null){
                                        if (res.get("sucursal") instanceof HashMap){
                                            HashMap<String,HashMap<String,HashMap<String,Long>>> sucursal = res.get("sucursal");
                                            if (sucursal.get(sucursaluid) != null){
                                                HashMap<String,HashMap<String,Long>> sucursalPregunta = sucursal.get(sucursaluid);
                                                if (sucursalPregunta.get(preguntaid) != null){
                                                    HashMap<String,Long> sucursalPreguntaRespuestas = sucursalPregunta.get(preguntaid);
                                                    for (Respuesta respuesta:respuestas){
                                                        if (sucursalPreguntaRespuestas.get(respuesta.getFbid()) != null){
                                                            Long contadorsucursal = 0L;
                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null){
                                                                contadorsucursal = mRespuestasContadores.get(respuesta.getFbid()) + sucursalPreguntaRespuestas.get(respuesta.getFbid());
                                                            }else{
                                                                contadorsucursal = sucursalPreguntaRespuestas.get(respuesta.getFbid());
                                                            }
                                                            mRespuestasContadores.put(respuesta.getFbid(),contadorsucursal);
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }else if(tipo.equals("general")) {
                                    // This branch reads the fixed key "h1" instead of an id from
                                    // the arguments, and it has no map-type check before the
                                    // assignment.
                                    if (res.get("general") != null){
                                        HashMap<String,HashMap<String,HashMap<String,Long>>> general = res.get("general");
                                        if (general.get("h1") != null){
                                            HashMap<String,HashMap<String,Long>> generalPregunta = general.get("h1");
                                            if (generalPregunta.get(preguntaid) != null){
                                                HashMap<String,Long> generalPreguntaRespuestas = generalPregunta.get(preguntaid);
                                                for (Respuesta respuesta:respuestas){
                                                    if (generalPreguntaRespuestas.get(respuesta.getFbid()) != null){
                                                        Long contadorgeneral = 0L;
                                                        if (mRespuestasContadores.get(respuesta.getFbid()) != null){
                                                            contadorgeneral = mRespuestasContadores.get(respuesta.getFbid()) + generalPreguntaRespuestas.get(respuesta.getFbid());
                                                        }else{
                                                            contadorgeneral = generalPreguntaRespuestas.get(respuesta.getFbid());
                                                        }
                                                        mRespuestasContadores.put(respuesta.getFbid(),contadorgeneral);
                                                    }
                                                }
                                            }

                                        }
                                    }

                                }

                            }
                            // Called once, after every node has been added in, so the percentages
                            // use the final totals.
                            procesarResultados();
                        }
                    }
                }

                // A failed or denied read is only logged, so the table stays without rows.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.w("Resultados", "onCancelled: " + databaseError.getMessage());
                }
            });
        }else{
            // With no complete date range, every summary node of the survey is read. The callback
            // below sums them exactly as the ranged callback does.
            m_rootRef.child("resumen_resultados").child(empresauid).child(encuestauid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Same staleness check as the ranged read, using this load's cargaId.
                    if (cargaId != mCargaId) return;


                    if (dataSnapshot.getValue() != null){
                        if (dataSnapshot.getChildrenCount() > 0){

                            for(DataSnapshot contador:dataSnapshot.getChildren()){

                                // Each node is cast to the same nested map shape as in the ranged
                                // read.
                                HashMap<String,HashMap<String,HashMap<String,HashMap<String,Long>>>> res = (HashMap<String,HashMap<String,HashMap<String,HashMap<String,Long>>>>) contador.getValue();
                                if (tipo.equals("region")){

                                    if (res.get("region") != null){
                                        if (res.get("region") instanceof HashMap){
                                            HashMap<String,HashMap<String,HashMap<String,Long>>> regiones = res.get("region");
                                            if (regiones.get(regionuid) != null){
                                                HashMap<String,HashMap<String,Long>> regionPregunta = regiones.get(regionuid);
                                                if (regionPregunta.get(preguntaid) != null){
                                                    HashMap<String,Long> regionPreguntaRespuestas = regionPregunta.get(preguntaid);
                                                    for (Respuesta respuesta:respuestas){
                                                        if (regionPreguntaRespuestas.get(respuesta.getFbid()) != null){
                                                            Long contadorRegion = 0L;
                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null){
                                                                contadorRegion = mRespuestasContadores.get(respuesta.getFbid()) + regionPreguntaRespuestas.get(respuesta.getFbid());
                                                            }else{
                                                                contadorRegion = regionPreguntaRespuestas.get(respuesta.getFbid());
                                                            }
                                                            mRespuestasContadores.put(respuesta.getFbid(),contadorRegion);
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }

                                }else if(tipo.equals("distrito")) {

                                    if (res.get("distrito") != null){
                                        if (res.get("distrito") instanceof HashMap){
                                            HashMap<String,HashMap<String,HashMap<String,Long>>> distritos = res.get("distrito");
                                            if (distritos.get(distritouid) != null){
                                                HashMap<String,HashMap<String,Long>> distritoPregunta = distritos.get(distritouid);
                                                if (distritoPregunta.get(preguntaid) != null){
                                                    HashMap<String,Long> distritoPreguntaRespuestas = distritoPregunta.get(preguntaid);
                                                    for (Respuesta respuesta:respuestas){
                                                        if (distritoPreguntaRespuestas.get(respuesta.getFbid()) != null){
                                                            Long contadorDistrito = 0L;
                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null){
                                                                contadorDistrito = mRespuestasContadores.get(respuesta.getFbid()) + distritoPreguntaRespuestas.get(respuesta.getFbid());
                                                            }else{
                                                                contadorDistrito = distritoPreguntaRespuestas.get(respuesta.getFbid());
                                                            }
                                                            mRespuestasContadores.put(respuesta.getFbid(),contadorDistrito);
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }else if(tipo.equals("sucursal")) {

                                    if (res.get("sucursal") != null){
                                        if (res.get("sucursal") instanceof HashMap){
                                            HashMap<String,HashMap<String,HashMap<String,Long>>> sucursal = res.get("sucursal");
                                            if (sucursal.get(sucursaluid) != null){
                                                HashMap<String,HashMap<String,Long>> sucursalPregunta = sucursal.get(sucursaluid);
                                                if (sucursalPregunta.get(preguntaid) != null){
                                                    HashMap<String,Long> sucursalPreguntaRespuestas = sucursalPregunta.get(preguntaid);
                                                    for (Respuesta respuesta:respuestas){
                                                        if (sucursalPreguntaRespuestas.get(respuesta.getFbid()) != null){
                                                            Long contadorsucursal = 0L;
                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null){
                                                                contadorsucursal = mRespuestasContadores.get(respuesta.getFbid()) + sucursalPreguntaRespuestas.get(respuesta.getFbid());
                                                            }else{
                                                                contadorsucursal = sucursalPreguntaRespuestas.get(respuesta.getFbid());
                                                            }
                                                            mRespuestasContadores.put(respuesta.getFbid(),contadorsucursal);
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }else if(tipo.equals("general")) {
                                    if (res.get("general") != null){
                                        HashMap<String,HashMap<String,HashMap<String,Long>>> general = res.get("general");
                                        if (general.get("h1") != null){
                                            HashMap<String,HashMap<String,Long>> generalPregunta = general.get("h1");
                                            if (generalPregunta.get(preguntaid) != null){
                                                HashMap<String,Long> generalPreguntaRespuestas = generalPregunta.get(preguntaid);
                                                for (Respuesta respuesta:respuestas){
                                                    if (generalPreguntaRespuestas.get(respuesta.getFbid()) != null){
                                                        Long contadorgeneral = 0L;
                                                        if (mRespuestasContadores.get(respuesta.getFbid()) != null){
                                                            contadorgeneral = mRespuestasContadores.get(respuesta.getFbid()) + generalPreguntaRespuestas.get(respuesta.getFbid());
                                                        }else{
                                                            contadorgeneral = generalPreguntaRespuestas.get(respuesta.getFbid());
                                                        }
                                                        mRespuestasContadores.put(respuesta.getFbid(),contadorgeneral);
                                                    }
                                                }
                                            }

                                        }
                                    }

                                }

                            }
                            // As in the ranged read, the rows are built once after all nodes are
                            // summed.
                            procesarResultados();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.w("Resultados", "onCancelled: " + databaseError.getMessage());
                }
            });
        }


        if (tipo.equals("region")){
            if (inDate > 0){
                if (finDate >= 0){
                }
            }
        }else if(tipo.equals("distrito")) {
            if (inDate > 0){
                if (finDate >= 0){
                }
            }
        }else if(tipo.equals("sucursal")) {
            if (inDate > 0){
                if (finDate >= 0){
                }
            }
        }else if(tipo.equals("general")) {
            if (inDate > 0){
                if (finDate >= 0){
                }
            }
        }
    return view;
    }

    /**
     * Builds the table in two passes over respuestas. The first pass sums the known counts into
     * totalResultados, and the second makes one row per answer in list order. With counts A=3 and
     * B=1 and no count for C, the total is 4, and the rows are A 3 75%, B 1 25% and C 0 0%,
     * followed by TOTAL 4 100.
     */
    private void procesarResultados() {
        // With no counts at all, no per-answer rows are made and only the TOTAL row is added.
        if (mRespuestasContadores.size() > 0){
            for(int i = 0;i<respuestas.size();i++){
                if (mRespuestasContadores.get(respuestas.get(i).getFbid()) != null){
                    // The Long count is turned into an int through its text form.
                    totalResultados = totalResultados + Integer.valueOf(mRespuestasContadores.get(respuestas.get(i).getFbid()).toString());
                }
            }

            for (int i=0;i< respuestas.size();i++){
                ResultadoTabulado resultado = new ResultadoTabulado();
                resultado.setRespuestaTexto(respuestas.get(i).getTexto());
                // Answers without a count still get a row, with 0 and 0 percent.
                Long contador = 0L;
                if (mRespuestasContadores.get(respuestas.get(i).getFbid()) != null){
                    contador = mRespuestasContadores.get(respuestas.get(i).getFbid());
                }

                resultado.setNumero(Integer.valueOf(contador.toString()));
                // Dividing by a Double makes the share fractional. For example, 1 * 100 / 3.0
                // gives about 33.33 instead of 33.
                resultado.setPorcentaje(contador * 100 /  Double.valueOf(totalResultados.toString()));
                mResultadosTabulados.add(resultado);
            }

        }
        // The TOTAL row always reports 100 percent, whatever the rows above add up to.
        ResultadoTabulado totalRespuesta = new ResultadoTabulado("TOTAL",totalResultados,100d);
        mResultadosTabulados.add(totalRespuesta);

        // The TOTAL row was just added, so the list is never empty here. The empty-data text is
        // hidden and a new adapter over the shared list is set on each call.
        if (mResultadosTabulados.size() > 0){
            mEmptyTv.setVisibility(View.INVISIBLE);
            ResultadosTablaAdapter resultadosAdapter = new ResultadosTablaAdapter(getContext(),mResultadosTabulados);
            tableRV.setAdapter(resultadosAdapter);
        }
    }



}
