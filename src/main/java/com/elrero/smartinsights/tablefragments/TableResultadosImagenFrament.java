/*
 * Shows, for one survey question, how many results chose each answer option and what share of the
 * total each one got. onCreate copies identifiers, scope and an optional date range from the
 * arguments bundle into fields. onCreateView then loads the question's answer options from the
 * local ORM store and starts one single-value Firebase read of the results summary for the company
 * and survey. For each summary entry, the read descends by the chosen scope to the question's node
 * and adds the per-answer counts into mRespuestasContadores. procesarResultados then turns those
 * counts into ResultadoTabulado rows and hands them to the RecyclerView adapter.
 */
package com.elrero.smartinsights.tablefragments;

import android.os.Bundle;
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
import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.adapters.ResultadosImagenTablaAdapter;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.Resultado;
import com.elrero.smartinsights.models.ResultadoTabulado;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every field it uses is declared at the bottom of the class and shared between the lifecycle
 * methods, the Firebase callbacks and procesarResultados, so onCreate must run before onCreateView
 * fills them in.
 */
public class TableResultadosImagenFrament extends Fragment {


    /**
     * The framework recreates fragments through this no-argument constructor, so every input has
     * to arrive through the arguments bundle that onCreate reads.
     */
    public TableResultadosImagenFrament() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when no bundle was set, and then every field keeps its
        // placeholder default declared at the bottom of the class.
        Bundle extras = getArguments();
        if (extras != null) {
            preguntaid=extras.getString("preguntauid");
            encuestauid=extras.getString("encuestauid");
            tipoPregunta=extras.getString("preguntatipo");
            tipo=extras.getString("tipo");
            preguntaText=extras.getString("preguntatexto");
            empresauid=extras.getString("empresauid");
            regionuid=extras.getString("regionuid");
            distritouid=extras.getString("distritouid");
            sucursaluid=extras.getString("sucursaluid");
            // getLong returns 0 for an absent key, so only a present, positive value replaces the
            // default 0. If either date stays 0, onCreateView runs the unfiltered query instead of
            // the date-ranged one.
            if(extras.get("in_date")!=null &&  extras.getLong("in_date")>0) inDate =extras.getLong("in_date");
            if(extras.get("fin_date")!=null &&  extras.getLong("fin_date")>0) finDate =extras.getLong("fin_date");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView= inflater.inflate(R.layout.fragment_table_resultados_imagenes, container, false);
        // These lookups must run before procesarResultados can fire from the Firebase callback,
        // because that method writes to numeroTV, mEmptyTv and tableRV.
        tableRV = (RecyclerView) rootView.findViewById(R.id.tableRV);
        tituloPreguntaTV = (TextView) rootView.findViewById(R.id.tituloPreguntaTV);
        mEmptyTv =(TextView) rootView.findViewById(R.id.emptyDataTV);
        numeroTV =(TextView) rootView.findViewById(R.id.numeroTV);
        porcentajeTV =(TextView) rootView.findViewById(R.id.porcentajeTV);
        // preguntaText must be non-null here, because its length is read right below to choose a
        // font size.
        tituloPreguntaTV.setText(preguntaText);
        // Longer question text gets a smaller size, in sp, the unit setTextSize(float) uses. For
        // example, 220 characters takes the >200 branch and gets 15, 120 characters gets 18, and
        // 80 characters falls through to 20.
        if (preguntaText.length()>300){
            tituloPreguntaTV.setTextSize(14);
        }else if (preguntaText.length()>250){
            tituloPreguntaTV.setTextSize(14);
        }else if (preguntaText.length()>250){
            tituloPreguntaTV.setTextSize(14);
        }else if (preguntaText.length()>200){
            tituloPreguntaTV.setTextSize(15);
        }else if (preguntaText.length()>150){
            tituloPreguntaTV.setTextSize(16);
        }else if (preguntaText.length()>100){
            tituloPreguntaTV.setTextSize(18);
        }else{
            tituloPreguntaTV.setTextSize(20);
        }
        // A staggered grid with a single vertical span lays the rows out as a plain vertical list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        tableRV.setLayoutManager(mStaggeredLayoutManager);

        // Answer options are matched on the survey id and on a composite question id made of the
        // survey id, a hyphen and the question id. For survey "e1" and question "p3" that is
        // "e1-p3", and the rows are sorted by orden.
        respuestas = Select.from(Respuesta.class).where(Condition.prop("idcuestionario").eq(encuestauid),Condition.prop("idpregunta").eq(encuestauid+"-"+preguntaid)).orderBy("orden").list();
        // If any option has orden 2048, the list is loaded again sorted by fbid instead. The flag
        // keeps the second query from repeating while the loop goes on over the newly assigned
        // list.
        boolean isExecuted=false;
        for(int i=0;i<respuestas.size();i++){
            if(respuestas.get(i).getOrden()== 2048 && !isExecuted){
                respuestas.clear();
                respuestas = Select.from(Respuesta.class).where(Condition.prop("idcuestionario").eq(encuestauid),Condition.prop("idpregunta").eq(encuestauid+"-"+preguntaid)).orderBy("fbid").list();
                isExecuted=true;
            }
        }

        // The row list and the counters are fields that outlive a destroyed view. They are reset
        // here so that a rebuilt view starts its tally from zero and does not add rows to the
        // previous table.
        mResultadosTabulados.clear();
        if(mRespuestasContadores!=null && mRespuestasContadores.size()>0){
            mRespuestasContadores.clear();
            totalResultados=0;
        }

        // mDatabase is set once when the fragment is constructed, through
        // FirebaseDatabase.getInstance().
        DatabaseReference reference=mDatabase.getReference();
                // Both dates must be positive to filter. The summary children are then ordered by
                // their "fecha" child and limited to the inclusive range, for example fecha 1000
                // to 2000 with inDate 1000 and finDate 2000.
                if(inDate>0 && finDate>0) {
                    // The summary lives at resumen_resultados/empresauid/encuestauid. Each child
                    // below it is one summary entry whose counts are added together.
                    reference.child("resumen_resultados").
                            child(empresauid).
                            child(encuestauid).
                            orderByChild("fecha").
                            startAt(inDate).
                            endAt(finDate).
                            addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // When the snapshot is empty, procesarResultados is never called, so
                            // the table gets no adapter and the empty-state text stays visible.
                            if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                                    // Each entry is expected to nest as scope key, then scope id,
                                    // then question id, then answer fbid, and finally a numeric
                                    // count, which Firebase delivers as a Long.
                                    HashMap<String, Object> hashMap = (HashMap<String, Object>) ds.getValue();
                                    // tipo chooses which scope branch is read. A value other than
                                    // the four handled ones adds nothing, so the table ends up
                                    // empty.
                                    if (tipo.equals("region")) {
                                        // The instanceof check skips an entry whose region node is
                                        // not a map, so the cast below does not throw.
                                        if (hashMap.get("region") != null && hashMap.get("region") instanceof HashMap) {
                                            HashMap<String, Object> regionesHash = (HashMap<String, Object>) hashMap.get("region");
                                            if (regionesHash.get(regionuid) != null) {
                                                HashMap<String, Object> regionHash = (HashMap<String, Object>) regionesHash.get(regionuid);
                                                if (regionHash.get(preguntaid) != null) {
                                                    HashMap<String, Object> preguntaHash = (HashMap<String, Object>) regionHash.get(preguntaid);
                                                    // Only fbids that belong to the locally loaded
                                                    // options are counted. Keys in the question node
                                                    // with no matching option are ignored.
                                                    for (Respuesta respuesta : respuestas) {
                                                        if (preguntaHash.get(respuesta.getFbid()) != null) {
                                                            // Counts add up across entries, keyed by fbid. If
                                                            // one entry gives r1 = 3 and a later one gives r1 =
                                                            // 5, the map ends at r1 = 8.
                                                            Long contador = 0l;
                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null) {
                                                                contador = mRespuestasContadores.get(respuesta.getFbid()) + (Long) preguntaHash.get(respuesta.getFbid());
                                                            } else {
                                                                contador = (Long) preguntaHash.get(respuesta.getFbid());
                                                            }
                                                            mRespuestasContadores.put(respuesta.getFbid(), contador);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("distrito")) {
                                        // Same accumulation as the region branch, but it descends
                                        // through the district map using distritouid.
                                        if (hashMap.get("distrito") != null && hashMap.get("distrito") instanceof HashMap) {
                                            HashMap<String, Object> distritosHash = (HashMap<String, Object>) hashMap.get("distrito");
                                            if (distritosHash.get(distritouid) != null) {
                                                HashMap<String, Object> distritoHash = (HashMap<String, Object>) distritosHash.get(distritouid);
                                                if (distritoHash.get(preguntaid) != null) {
                                                    HashMap<String, Object> preguntaHash = (HashMap<String, Object>) distritoHash.get(preguntaid);
                                                    for (Respuesta respuesta : respuestas) {
                                                        if (preguntaHash.get(respuesta.getFbid()) != null) {
                                                            Long contador = 0l;
                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null) {
                                                                contador = mRespuestasContadores.get(respuesta.getFbid()) + (Long) preguntaHash.get(respuesta.getFbid());
                                                            } else {
                                                                contador = (Long) preguntaHash.get(respuesta.getFbid());
                                                            }
                                                            mRespuestasContadores.put(respuesta.getFbid(), contador);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("sucursal")) {
                                        // Same accumulation, but it descends through the branch
                                        // map using sucursaluid.
                                        if (hashMap.get("sucursal") != null && hashMap.get("sucursal") instanceof HashMap) {
                                            HashMap<String, Object> sucursalesHash = (HashMap<String, Object>) hashMap.get("sucursal");
                                            if (sucursalesHash.get(sucursaluid) != null) {
                                                HashMap<String, Object> sucursalHash = (HashMap<String, Object>) sucursalesHash.get(sucursaluid);
                                                if (sucursalHash.get(preguntaid) != null) {
                                                    HashMap<String, Object> preguntaHash = (HashMap<String, Object>) sucursalHash.get(preguntaid);
                                                    for (Respuesta respuesta : respuestas) {
                                                        if (preguntaHash.get(respuesta.getFbid()) != null) {
                                                            Long contador = 0l;
                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null) {
                                                                contador = mRespuestasContadores.get(respuesta.getFbid()) + (Long) preguntaHash.get(respuesta.getFbid());
                                                            } else {
                                                                contador = (Long) preguntaHash.get(respuesta.getFbid());
                                                            }
                                                            mRespuestasContadores.put(respuesta.getFbid(), contador);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("general")) {
                                        // The general scope does not use a scope id from the
                                        // arguments. It always reads the fixed child key "h1"
                                        // under "general".
                                        if (hashMap.get("general") != null) {
                                            HashMap<String, Object> generaleshash = (HashMap<String, Object>) hashMap.get("general");
                                            if (generaleshash.get("h1") != null) {
                                                HashMap<String, Object> generalHash = (HashMap<String, Object>) generaleshash.get("h1");
                                                if (generalHash.get(preguntaid) != null) {
                                                    HashMap<String, Object> preguntaHash = (HashMap<String, Object>) generalHash.get(preguntaid);
                                                    for (Respuesta respuesta : respuestas) {
                                                        if (preguntaHash.get(respuesta.getFbid()) != null) {
                                                            Long contador = 0l;
                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null) {
                                                                contador = mRespuestasContadores.get(respuesta.getFbid()) + (Long) preguntaHash.get(respuesta.getFbid());
                                                            } else {
                                                                contador = (Long) preguntaHash.get(respuesta.getFbid());
                                                            }
                                                            mRespuestasContadores.put(respuesta.getFbid(), contador);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                                // Runs once, after every entry in the snapshot has been added in,
                                // so totals and percentages are computed over the complete sums.
                                procesarResultados();
                            }
                        }

                        // A failed or denied read does nothing here, so the screen keeps its empty
                        // state.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }else {
                    // With no complete date range, every summary entry under the survey is read,
                    // with no ordering or range limits.
                    reference.child("resumen_resultados").
                            child(empresauid).
                            child(encuestauid).
                            addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The same empty-snapshot rule as the ranged callback applies: without
                            // children, no table is built.
                            if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                                    // From here on, the traversal and the per-fbid accumulation
                                    // match the date-ranged callback exactly, scope by scope.
                                    HashMap<String, Object> hashMap = (HashMap<String, Object>) ds.getValue();
                                    if (tipo.equals("region")) {
                                        // Region scope: the counts come from region, then
                                        // regionuid, then the question id.
                                        if (hashMap.get("region") != null && hashMap.get("region") instanceof HashMap) {
                                            HashMap<String, Object> regionesHash = (HashMap<String, Object>) hashMap.get("region");
                                            if (regionesHash.get(regionuid) != null) {
                                                HashMap<String, Object> regionHash = (HashMap<String, Object>) regionesHash.get(regionuid);
                                                if (regionHash.get(preguntaid) != null) {
                                                    HashMap<String, Object> preguntaHash = (HashMap<String, Object>) regionHash.get(preguntaid);
                                                    for (Respuesta respuesta : respuestas) {
                                                        if (preguntaHash.get(respuesta.getFbid()) != null) {
                                                            Long contador = 0l;
                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null) {
                                                                contador = mRespuestasContadores.get(respuesta.getFbid()) + (Long) preguntaHash.get(respuesta.getFbid());
                                                            } else {
                                                                contador = (Long) preguntaHash.get(respuesta.getFbid());
                                                            }
                                                            mRespuestasContadores.put(respuesta.getFbid(), contador);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("distrito")) {
                                        // District scope: the counts come from distrito, then
                                        // distritouid, then the question id.
                                        if (hashMap.get("distrito") != null && hashMap.get("distrito") instanceof HashMap) {
                                            HashMap<String, Object> distritosHash = (HashMap<String, Object>) hashMap.get("distrito");
                                            if (distritosHash.get(distritouid) != null) {
                                                HashMap<String, Object> distritoHash = (HashMap<String, Object>) distritosHash.get(distritouid);
                                                if (distritoHash.get(preguntaid) != null) {
                                                    HashMap<String, Object> preguntaHash = (HashMap<String, Object>) distritoHash.get(preguntaid);
                                                    for (Respuesta respuesta : respuestas) {
                                                        if (preguntaHash.get(respuesta.getFbid()) != null) {
                                                            Long contador = 0l;
                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null) {
                                                                contador = mRespuestasContadores.get(respuesta.getFbid()) + (Long) preguntaHash.get(respuesta.getFbid());
                                                            } else {
                                                                contador = (Long) preguntaHash.get(respuesta.getFbid());
                                                            }
                                                            mRespuestasContadores.put(respuesta.getFbid(), contador);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("sucursal")) {
                                        // Branch scope: the counts come from sucursal, then
                                        // sucursaluid, then the question id.
                                        if (hashMap.get("sucursal") != null && hashMap.get("sucursal") instanceof HashMap) {
                                            HashMap<String, Object> sucursalesHash = (HashMap<String, Object>) hashMap.get("sucursal");
                                            if (sucursalesHash.get(sucursaluid) != null) {
                                                HashMap<String, Object> sucursalHash = (HashMap<String, Object>) sucursalesHash.get(sucursaluid);
                                                if (sucursalHash.get(preguntaid) != null) {
                                                    HashMap<String, Object> preguntaHash = (HashMap<String, Object>) sucursalHash.get(preguntaid);
                                                    for (Respuesta respuesta : respuestas) {
                                                        if (preguntaHash.get(respuesta.getFbid()) != null) {
                                                            Long contador = 0l;
                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null) {
                                                                contador = mRespuestasContadores.get(respuesta.getFbid()) + (Long) preguntaHash.get(respuesta.getFbid());
                                                            } else {
                                                                contador = (Long) preguntaHash.get(respuesta.getFbid());
                                                            }
                                                            mRespuestasContadores.put(respuesta.getFbid(), contador);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("general")) {
                                        // General scope: the counts come from general, then "h1",
                                        // then the question id.
                                        if (hashMap.get("general") != null) {
                                            HashMap<String, Object> generaleshash = (HashMap<String, Object>) hashMap.get("general");
                                            if (generaleshash.get("h1") != null) {
                                                HashMap<String, Object> generalHash = (HashMap<String, Object>) generaleshash.get("h1");
                                                if (generalHash.get(preguntaid) != null) {
                                                    HashMap<String, Object> preguntaHash = (HashMap<String, Object>) generalHash.get(preguntaid);
                                                    for (Respuesta respuesta : respuestas) {
                                                        if (preguntaHash.get(respuesta.getFbid()) != null) {
                                                            Long contador = 0l;
                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null) {
                                                                contador = mRespuestasContadores.get(respuesta.getFbid()) + (Long) preguntaHash.get(respuesta.getFbid());
                                                            } else {
                                                                contador = (Long) preguntaHash.get(respuesta.getFbid());
                                                            }
                                                            mRespuestasContadores.put(respuesta.getFbid(), contador);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                                // Builds the table once the whole unfiltered snapshot has been
                                // summed.
                                procesarResultados();
                            }
                        }
                        // Failures are silent here as well, and the empty-state view stays
                        // visible.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }

        return rootView;
    }

    /**
     * Works in two passes: the first sums every option's count into totalResultados, and the
     * second builds one row per option with its count and its share of that total. It writes to
     * views, so it relies on onCreateView having bound them.
     */
    private void procesarResultados(){
        // When no counts were collected, no rows are built, and only the total label is updated
        // below.
        if(mRespuestasContadores!=null && mRespuestasContadores.size()>0){
            for(int i=0;i<respuestas.size();i++){
                if(mRespuestasContadores.get(respuestas.get(i).getFbid())!=null) {
                    // Each Long count goes through its decimal string into an Integer, so it must
                    // fit in int range or Integer.valueOf throws NumberFormatException.
                    totalResultados=totalResultados+Integer.valueOf(mRespuestasContadores.get(respuestas.get(i).getFbid()).toString());
                }
            }
            // Rows follow the order of the respuestas list, sorted by orden or by fbid. An option
            // with no count still gets a row with 0 and 0%.
            for(int i=0;i<respuestas.size();i++){
                ResultadoTabulado rt = new ResultadoTabulado();
                rt.setRespuestaTexto(respuestas.get(i).getTexto());
                Long numero=0l;
                if(mRespuestasContadores.get(respuestas.get(i).getFbid())!=null) {
                    numero=mRespuestasContadores.get(respuestas.get(i).getFbid());
                }
                // The same conversion through a string applies, so the count stored in the row
                // must also fit in an int.
                rt.setNumero(Integer.valueOf(numero.toString()));
                Double porcentaje=0d;
                // The percentage is count times 100 over the total, with the product taken as a
                // long and the division as a double. With r1 = 8 and r2 = 2, the total is 10, r1
                // gets 80.0 and r2 gets 20.0.
                double total=Double.valueOf(totalResultados.intValue());
                porcentaje=(numero*100)/total;
                rt.setPorcentaje(porcentaje);
                mResultadosTabulados.add(rt);
            }
        }
        // The sum is shown even when no counts arrived, in which case it reads "0".
        numeroTV.setText(""+totalResultados);
        // INVISIBLE hides the empty-state text but keeps its layout space. Without rows, no
        // adapter is set.
        if(mResultadosTabulados.size()>0) {
            mEmptyTv.setVisibility(View.INVISIBLE);
            // The adapter receives the rows together with the full option list and the question
            // id, in matching order, one row per option.
            ResultadosImagenTablaAdapter adapter = new ResultadosImagenTablaAdapter(getContext(), mResultadosTabulados, respuestas,preguntaid);
            tableRV.setAdapter(adapter);
        }

    }
    List<Resultado> resultados;
    /**
     * Loaded in onCreateView and read later by the Firebase callbacks and by procesarResultados,
     * so it must not be replaced while a read is still pending.
     */
    List<Respuesta> respuestas;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    /**
     * These placeholder values remain only when onCreate finds no arguments bundle. Otherwise each
     * field is overwritten, and with null when its key is absent.
     */
    String empresauid="uid";
    String preguntaid="uid";
    String encuestauid="uid";
    String tipoPregunta="tipo";
    /**
     * The scope selector. "region", "distrito", "sucursal" and "general" each choose a different
     * path through a summary entry.
     */
    String tipo="tipo";
    String regionuid="uid";
    String distritouid="uid";
    String sucursaluid="uid";
    String preguntaText="texto";
    RecyclerView tableRV;
    TextView mEmptyTv, tituloPreguntaTV, numeroTV, porcentajeTV;
    /**
     * The rows given to the adapter. The list is a field, so it is cleared at the start of every
     * onCreateView.
     */
    private ArrayList<ResultadoTabulado> mResultadosTabulados=new ArrayList<>();
    /**
     * 0 means no bound. Both values must be positive before the query is limited by fecha.
     */
    Long inDate=0l,finDate=0l;
    /**
     * Counts summed across summary entries, keyed by answer fbid.
     */
    HashMap<String, Long> mRespuestasContadores=new HashMap<>();
    FirebaseDatabase mDatabase=FirebaseDatabase.getInstance();
    /**
     * The sum of all counts, kept in an Integer. onCreateView resets it only when counters were
     * present, and procesarResultados adds to it.
     */
    Integer totalResultados=0;
}
