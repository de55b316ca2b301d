/*
 * Builds a table of answer counts for one scale question of a survey, read once from the Firebase
 * node resumen_resultados/{empresauid}/{encuestauid}. onCreate copies the question, the survey,
 * the scope and the date range from the fragment arguments into fields. onCreateView resets the
 * counters, starts an asynchronous query and returns the view right away. The query callback walks
 * each stored summary down the branch that tipo selects and adds its p1..p10 counts into
 * mRespuestasContadores. procesarResultados then turns those sums into rows with percentages, a
 * TOTAL row and, when the nps flag is set, an NPS line. The counters, the row list and the load id
 * are fields shared by these steps.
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
 * Each instance shows one question. Its state is kept in fields so that the anonymous database
 * listeners and procesarResultados can share it after onCreateView has returned.
 */
public class ResultadosEscalaFragment extends Fragment {

    RecyclerView tableRV;
    TextView tituloPreguntaTV, npsTV, mEmptyTv;
    /**
     * These defaults hold only until onCreate reads the arguments. Bundle.getString returns null
     * for a key that is absent, so an argument bundle without "tipo" or "preguntatexto" leaves a
     * null that the later equals and length calls dereference.
     */
    String preguntaid = "uid", encuestauid = "uid", tipoPregunta = "tipo", tipo = "tipo", regionuid = "uid", distritouid = "uid",
            sucursaluid = "uid",preguntaText = "texto";
    Integer promoter=0, neutral=0, detractor=0;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    List<Resultado> resultados;
    /**
     * Both values are epoch-style longs that are compared against each summary's "fecha" child. A
     * value of 0 means no bound was given.
     */
    Long inDate = 0l, finDate = 0l;
    /**
     * Holds the rows handed to ResultadosTablaAdapter: ten rows for the answers 1 to 10, then one
     * TOTAL row. It is cleared at the start of each onCreateView so that rows from an earlier view
     * are not shown twice.
     */
    private ArrayList<ResultadoTabulado> mResultadosTabulados=new ArrayList<>();
    /**
     * When true, procesarResultados also writes the promoter, detractor and NPS breakdown into
     * npsTV.
     */
    boolean mNps =false;
    /**
     * Maps the keys "p1".."p10" to the running sum of answers with that score across every summary
     * the query returns. onCreateView seeds all ten keys with 0, so procesarResultados can unbox
     * every entry without a null check.
     */
    HashMap<String,Long> mRespuestasContadores = new HashMap<>();
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
    /**
     * Sum of the ten counters, computed in procesarResultados and used as the divisor for every
     * percentage.
     */
    Long totalResultados = 0l;
    String empresauid = "uid";
    /**
     * Incremented on every load, so that results of an earlier load are ignored.
     */
    private int mCargaId = 0;

    public ResultadosEscalaFragment() {
    }


    /**
     * Runs before onCreateView, so the fields that the query and the title depend on are already
     * set when the view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            preguntaid = bundle.getString("preguntauid");
            encuestauid = bundle.getString("encuestauid");
            tipoPregunta = bundle.getString("preguntatipo");
            tipo = bundle.getString("tipo");
            preguntaText = bundle.getString("preguntatexto");
            regionuid = bundle.getString("regionuid");
            distritouid = bundle.getString("distritouid");
            sucursaluid = bundle.getString("sucursaluid");
            mNps = bundle.getBoolean("nps");
            empresauid = bundle.getString("empresauid");
            // The date bounds are taken only when the key is present and positive. A missing key
            // or a value of 0 or less keeps the field at 0, which later selects the unfiltered
            // query.
            if(bundle.get("in_date")!=null)
                if(bundle.getLong("in_date")> 0 )
                    inDate = bundle.getLong("in_date");
            if(bundle.get("fin_date")!=null)
                if(bundle.getLong("fin_date")> 0 )
                    finDate = bundle.getLong("fin_date");
        }
    }

    /**
     * Returns the inflated view immediately. The table is filled later, when the single-value
     * listener fires on the main thread and calls procesarResultados.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_table_resultados, container, false);
        Log.d("Resultados", "onCreateView: ");
        tableRV = (RecyclerView) v.findViewById(R.id.tableRV);
        tituloPreguntaTV = (TextView) v.findViewById(R.id.tituloPreguntaTV);
        npsTV = (TextView) v.findViewById(R.id.npsTV);

        tituloPreguntaTV.setText(preguntaText);
        mEmptyTv = (TextView) v.findViewById(R.id.emptyDataTV);

        // Shrinks the title font as the question text gets longer, in scaled pixels. For example,
        // a text of 180 characters fails the >200 test and passes >150, so it gets size 16.
        // Anything of 100 characters or fewer gets 20.
        if(preguntaText.length()>300){
            tituloPreguntaTV.setTextSize(14);
        }else if(preguntaText.length()>250){
            tituloPreguntaTV.setTextSize(14);
        }else if(preguntaText.length()>250){
            tituloPreguntaTV.setTextSize(14);
        }else if(preguntaText.length()>200) {
            tituloPreguntaTV.setTextSize(15);
        }else if(preguntaText.length()>150) {
            tituloPreguntaTV.setTextSize(16);
        }else if(preguntaText.length()>100) {
            tituloPreguntaTV.setTextSize(18);
        }else {
            tituloPreguntaTV.setTextSize(20);
        }

        // The fragment instance, and so this list, can outlive its view. Clearing it here keeps a
        // recreated view from appending ten more rows to the old ones.
        if(mResultadosTabulados!=null)
            if(mResultadosTabulados.size()>0){
                mResultadosTabulados.clear();
            }

        if(mResultadosTabulados!=null)
            if(mResultadosTabulados.size()>0){
                mResultadosTabulados.clear();
            }

        // Every view creation gets a new id. The listeners capture it as cargaId, so a callback
        // from a query started for an earlier view sees a mismatch and returns without touching
        // the counters or the views.
        mCargaId++;
        final int cargaId = mCargaId;
        // The old sums are dropped so that a new load does not add onto counts from a previous
        // one. The ten puts below then restore every key at 0.
        if(mRespuestasContadores!=null)
            if(mRespuestasContadores.size()>0){
                mRespuestasContadores.clear();
                totalResultados = 0l;
            }

        mRespuestasContadores.put("p1", 0l);
        mRespuestasContadores.put("p2", 0l);
        mRespuestasContadores.put("p3", 0l);
        mRespuestasContadores.put("p4", 0l);
        mRespuestasContadores.put("p5", 0l);
        mRespuestasContadores.put("p6", 0l);
        mRespuestasContadores.put("p7", 0l);
        mRespuestasContadores.put("p8", 0l);
        mRespuestasContadores.put("p9", 0l);
        mRespuestasContadores.put("p10", 0l);


        // A single-column vertical staggered grid lays out the rows as a plain list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        tableRV.setLayoutManager(mStaggeredLayoutManager);

        DatabaseReference resultadosRef = mDatabase.getReference();

        // The date range is applied only when both bounds are set. If either bound is 0, the else
        // branch reads every summary under the survey.
        if (inDate > 0 && finDate > 0) {
            // orderByChild("fecha") with startAt and endAt keeps only the summaries whose fecha
            // lies between inDate and finDate, both ends included. A single-value listener reads
            // the data once and does not follow later changes.
            resultadosRef.child("resumen_resultados").child(empresauid).child(encuestauid).orderByChild("fecha").startAt(inDate).endAt(finDate).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Drops the results of a query that a newer view creation has superseded.
                    if (cargaId != mCargaId) return;
                    // With no data, or no children, under the survey node, procesarResultados is
                    // never called. The table then stays without an adapter, and the empty-data
                    // text view keeps whatever visibility the layout gave it.
                    if (dataSnapshot.getValue() != null) {
                        if(dataSnapshot.getChildrenCount()> 0) {
                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                // Each child is one stored summary, read as a map. It is nested by
                                // scope, then by the uid of that scope, then by question id, and
                                // ends in counts keyed "p1".."p10".
                                HashMap<String, Object> resultadoObj = (HashMap<String, Object>) dataSnapshot1.getValue();
                                // tipo selects which branch of the summary to read. region,
                                // distrito and sucursal are keyed by the matching uid from the
                                // arguments. Any other tipo value matches no branch, and the
                                // counters stay at 0.
                                if (tipo.equals("region")) {
                                    if (resultadoObj.get("region") != null) {
                                        if (resultadoObj.get("region") instanceof HashMap) {
                                            HashMap<String, Object> resxregionH = (HashMap<String, Object>) resultadoObj.get("region");
                                            if (resxregionH.get(regionuid) != null) {
                                                HashMap<String, Object> resxpreguntaH = (HashMap<String, Object>) resxregionH.get(regionuid);
                                                if (resxpreguntaH.get(preguntaid) != null) {
                                                    HashMap<String, Object> resPxpreguntaH = (HashMap<String, Object>) resxpreguntaH.get(preguntaid);
                                                    // Only keys that are present are added. A summary
                                                    // that lacks, say, "p7" leaves that counter
                                                    // unchanged rather than failing.
                                                    for (int l = 1; l <= 10; l++) {
                                                        if (resPxpreguntaH.get("p" + l) != null) {
                                                            // Adds this summary's count to the running sum. For
                                                            // example, a stored p3 of 4 on top of a current sum
                                                            // of 6 puts 10. The cast expects a whole number,
                                                            // which the database returns as a Long; a value of
                                                            // any other type throws ClassCastException inside
                                                            // the callback.
                                                            Long numeroReultado = 0l;
                                                            if (mRespuestasContadores.get("p" + l) != null) {
                                                                numeroReultado = mRespuestasContadores.get("p" + l);
                                                                numeroReultado = numeroReultado + (Long) resPxpreguntaH.get("p" + l);
                                                            } else {
                                                                numeroReultado = (Long) resPxpreguntaH.get("p" + l);
                                                            }
                                                            mRespuestasContadores.put("p" + l, numeroReultado);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (tipo.equals("distrito")) {
                                    // Same walk as the region case, but through the "distrito"
                                    // branch keyed by distritouid.
                                    if (resultadoObj.get("distrito") != null) {
                                        if (resultadoObj.get("distrito") instanceof HashMap) {
                                            HashMap<String, Object> resxregionH = (HashMap<String, Object>) resultadoObj.get("distrito");
                                            if (resxregionH.get(distritouid) != null) {
                                                HashMap<String, Object> resxpreguntaH = (HashMap<String, Object>) resxregionH.get(distritouid);
                                                if (resxpreguntaH.get(preguntaid) != null) {
                                                    HashMap<String, Object> resPxpreguntaH = (HashMap<String, Object>) resxpreguntaH.get(preguntaid);
                                                    for (int l = 1; l <= 10; l++) {
                                                        if (resPxpreguntaH.get("p" + l) != null) {
                                                            Long numeroReultado = 0l;
                                                            if (mRespuestasContadores.get("p" + l) != null) {
                                                                numeroReultado = mRespuestasContadores.get("p" + l);
                                                                numeroReultado = numeroReultado + (Long) resPxpreguntaH.get("p" + l);
                                                            } else {
                                                                numeroReultado = (Long) resPxpreguntaH.get("p" + l);
                                                            }
                                                            mRespuestasContadores.put("p" + l, numeroReultado);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (tipo.equals("sucursal")) {
                                    // Same walk again, through the "sucursal" branch keyed by
                                    // sucursaluid.
                                    if (resultadoObj.get("sucursal") != null) {
                                        if (resultadoObj.get("sucursal") instanceof HashMap) {
                                            HashMap<String, Object> resxregionH = (HashMap<String, Object>) resultadoObj.get("sucursal");
                                            if (resxregionH.get(sucursaluid) != null) {
                                                HashMap<String, Object> resxpreguntaH = (HashMap<String, Object>) resxregionH.get(sucursaluid);
                                                if (resxpreguntaH.get(preguntaid) != null) {
                                                    HashMap<String, Object> resPxpreguntaH = (HashMap<String, Object>) resxpreguntaH.get(preguntaid);
                                                    for (int l = 1; l <= 10; l++) {
                                                        if (resPxpreguntaH.get("p" + l) != null) {
                                                            Long numeroReultado = 0l;
                                                            if (mRespuestasContadores.get("p" + l) != null) {
                                                                numeroReultado = mRespuestasContadores.get("p" + l);
                                                                numeroReultado = numeroReultado + (Long) resPxpreguntaH.get("p" + l);
                                                            } else {
                                                                numeroReultado = (Long) resPxpreguntaH.get("p" + l);
                                                            }
                                                            mRespuestasContadores.put("p" + l, numeroReultado);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (tipo.equals("general")) {
                                    // Unlike the other scopes, this branch has no instanceof
                                    // check, and it always reads the fixed key "h1" instead of a
                                    // uid taken from the arguments.
                                    if (resultadoObj.get("general") != null) {
                                        HashMap<String, Object> resxregionH = (HashMap<String, Object>) resultadoObj.get("general");
                                        if (resxregionH.get("h1") != null) {
                                            HashMap<String, Object> resxpreguntaH = (HashMap<String, Object>) resxregionH.get("h1");
                                            if (resxpreguntaH.get(preguntaid) != null) {
                                                HashMap<String, Object> resPxpreguntaH = (HashMap<String, Object>) resxpreguntaH.get(preguntaid);
                                                for (int l = 1; l <= 10; l++) {
                                                    if (resPxpreguntaH.get("p" + l) != null) {
                                                        Long numeroReultado = 0l;
                                                        if (mRespuestasContadores.get("p" + l) != null) {
                                                            numeroReultado = mRespuestasContadores.get("p" + l);
                                                            numeroReultado = numeroReultado + (Long) resPxpreguntaH.get("p" + l);
                                                        } else {
                                                            numeroReultado = (Long) resPxpreguntaH.get("p" + l);
                                                        }
                                                        mRespuestasContadores.put("p" + l, numeroReultado);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs once, after every summary has been added in, so the percentages
                            // are computed from the final sums.
                            procesarResultados();
                        }
                    }
                }

                // A denied or failed read is only logged. The table stays empty and no retry is
                // made.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e("Resultados", "onCancelled: " + databaseError.getMessage(), databaseError.toException());
                }
            });

        } else {
            // Unfiltered variant: it reads every summary under the survey. Apart from the missing
            // date filter, its callback body matches the filtered one above.
            resultadosRef.child("resumen_resultados").child(empresauid).child(encuestauid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Ignores the callback if a newer view creation has started its own load.
                    if (cargaId != mCargaId) return;
                    if (dataSnapshot.getValue() != null) {
                        if(dataSnapshot.getChildrenCount()> 0) {
                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                // The scope walk below mirrors the filtered branch, so a change to
                                // the data layout has to be made in both listeners.
                                HashMap<String, Object> resultadoObj = (HashMap<String, Object>) dataSnapshot1.getValue();
                                if (tipo.equals("region")) {
                                    if (resultadoObj.get("region") != null) {
                                        if (resultadoObj.get("region") instanceof HashMap) {
                                            HashMap<String, Object> resxregionH = (HashMap<String, Object>) resultadoObj.get("region");
                                            if (resxregionH.get(regionuid) != null) {
                                                HashMap<String, Object> resxpreguntaH = (HashMap<String, Object>) resxregionH.get(regionuid);
                                                if (resxpreguntaH.get(preguntaid) != null) {
                                                    HashMap<String, Object> resPxpreguntaH = (HashMap<String, Object>) resxpreguntaH.get(preguntaid);
                                                    for (int l = 1; l <= 10; l++) {
                                                        if (resPxpreguntaH.get("p" + l) != null) {
                                                            Long numeroReultado = 0l;
                                                            if (mRespuestasContadores.get("p" + l) != null) {
                                                                numeroReultado = mRespuestasContadores.get("p" + l);
                                                                numeroReultado = numeroReultado + (Long) resPxpreguntaH.get("p" + l);
                                                            } else {
                                                                numeroReultado = (Long) resPxpreguntaH.get("p" + l);
                                                            }
                                                            mRespuestasContadores.put("p" + l, numeroReultado);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (tipo.equals("distrito")) {
                                    if (resultadoObj.get("distrito") != null) {
                                        if (resultadoObj.get("distrito") instanceof HashMap) {
                                            HashMap<String, Object> resxregionH = (HashMap<String, Object>) resultadoObj.get("distrito");
                                            if (resxregionH.get(distritouid) != null) {
                                                HashMap<String, Object> resxpreguntaH = (HashMap<String, Object>) resxregionH.get(distritouid);
                                                if (resxpreguntaH.get(preguntaid) != null) {
                                                    HashMap<String, Object> resPxpreguntaH = (HashMap<String, Object>) resxpreguntaH.get(preguntaid);
                                                    for (int l = 1; l <= 10; l++) {
                                                        if (resPxpreguntaH.get("p" + l) != null) {
                                                            Long numeroReultado = 0l;
                                                            if (mRespuestasContadores.get("p" + l) != null) {
                                                                numeroReultado = mRespuestasContadores.get("p" + l);
                                                                numeroReultado = numeroReultado + (Long) resPxpreguntaH.get("p" + l);
                                                            } else {
                                                                numeroReultado = (Long) resPxpreguntaH.get("p" + l);
                                                            }
                                                            mRespuestasContadores.put("p" + l, numeroReultado);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (tipo.equals("sucursal")) {
                                    if (resultadoObj.get("sucursal") != null) {
                                        if (resultadoObj.get("sucursal") instanceof HashMap) {
                                            HashMap<String, Object> resxregionH = (HashMap<String, Object>) resultadoObj.get("sucursal");
                                            if (resxregionH.get(sucursaluid) != null) {
                                                HashMap<String, Object> resxpreguntaH = (HashMap<String, Object>) resxregionH.get(sucursaluid);
                                                if (resxpreguntaH.get(preguntaid) != null) {
                                                    HashMap<String, Object> resPxpreguntaH = (HashMap<String, Object>) resxpreguntaH.get(preguntaid);
                                                    for (int l = 1; l <= 10; l++) {
                                                        if (resPxpreguntaH.get("p" + l) != null) {
                                                            Long numeroReultado = 0l;
                                                            if (mRespuestasContadores.get("p" + l) != null) {
                                                                numeroReultado = mRespuestasContadores.get("p" + l);
                                                                numeroReultado = numeroReultado + (Long) resPxpreguntaH.get("p" + l);
                                                            } else {
                                                                numeroReultado = (Long) resPxpreguntaH.get("p" + l);
                                                            }
                                                            mRespuestasContadores.put("p" + l, numeroReultado);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (tipo.equals("general")) {
                                    if (resultadoObj.get("general") != null) {
                                        HashMap<String, Object> resxregionH = (HashMap<String, Object>) resultadoObj.get("general");
                                        if (resxregionH.get("h1") != null) {
                                            HashMap<String, Object> resxpreguntaH = (HashMap<String, Object>) resxregionH.get("h1");
                                            if (resxpreguntaH.get(preguntaid) != null) {
                                                HashMap<String, Object> resPxpreguntaH = (HashMap<String, Object>) resxpreguntaH.get(preguntaid);
                                                for (int l = 1; l <= 10; l++) {
                                                    if (resPxpreguntaH.get("p" + l) != null) {
                                                        Long numeroReultado = 0l;
                                                        if (mRespuestasContadores.get("p" + l) != null) {
                                                            numeroReultado = mRespuestasContadores.get("p" + l);
                                                            numeroReultado = numeroReultado + (Long) resPxpreguntaH.get("p" + l);
                                                        } else {
                                                            numeroReultado = (Long) resPxpreguntaH.get("p" + l);
                                                        }
                                                        mRespuestasContadores.put("p" + l, numeroReultado);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Called only when the survey node returned at least one child.
                            procesarResultados();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e("Resultados", "onCancelled: " + databaseError.getMessage(), databaseError.toException());
                }
            });
        }

        return v;
    }

    /**
     * Converts the ten counters into table rows and an optional NPS text, then attaches the
     * adapter. It expects all ten keys to hold non-null Longs, which onCreateView guarantees by
     * seeding them with 0.
     */
    public void procesarResultados(){
        // This test is always true after onCreateView has seeded the ten keys.
        if (mRespuestasContadores.size()>0){

            // Total number of answers across all ten scores. It is the denominator for every
            // percentage below.
            totalResultados =
                    mRespuestasContadores.get("p1")+
                            mRespuestasContadores.get("p2")+
                            mRespuestasContadores.get("p3")+
                            mRespuestasContadores.get("p4")+
                            mRespuestasContadores.get("p5")+
                            mRespuestasContadores.get("p6")+
                            mRespuestasContadores.get("p7")+
                            mRespuestasContadores.get("p8")+
                            mRespuestasContadores.get("p9")+
                            mRespuestasContadores.get("p10");

            // Returning here avoids a division by zero when the matching summaries hold no counts
            // for this question. No adapter is set, so the table stays empty.
            if (totalResultados == 0l) {
                return;
            }

            // Builds one row per score, in order from 1 to 10. Each row's label is the score
            // itself as text.
            for(int n=1; n<=10; n++){
                ResultadoTabulado resp = new ResultadoTabulado();
                resp.setRespuestaTexto(n+"");
                Long nResultadoRes = 0l;
                if (mRespuestasContadores.get("p"+n)!=null){
                    nResultadoRes = mRespuestasContadores.get("p"+n);
                }
                // Converts through a String into an Integer, so a count outside the int range
                // throws NumberFormatException.
                resp.setNumero(Integer.valueOf(nResultadoRes.toString()));
                // The share of this score is computed in double arithmetic. For example, 3 answers
                // out of a total of 12 give 300 / 12.0 = 25.0.
                Double valPorc = ((nResultadoRes*100L)/totalResultados.doubleValue());
                resp.setPorcentaje(valPorc);
                mResultadosTabulados.add(resp);
            }

            // p1..p6 are detractors, p9..p10 are promoters
            String detractores = String.format("%.2f", (((Long.valueOf(mRespuestasContadores.get("p1")+
                    mRespuestasContadores.get("p2")+
                    mRespuestasContadores.get("p3")+
                    mRespuestasContadores.get("p4")+
                    mRespuestasContadores.get("p5")+
                    mRespuestasContadores.get("p6"))*100)/totalResultados.doubleValue())));

            // Promoters are scores 9 and 10. Scores 7 and 8 count toward the total but toward
            // neither group. For example, with 2 answers at p1, 3 at p8 and 5 at p10 out of 10,
            // promotores is "50.00", detractores is "20.00" and nps is "30.00".
            String promotores = String.format("%.2f", (((Long.valueOf(mRespuestasContadores.get("p9")+
                    mRespuestasContadores.get("p10"))*100)/totalResultados.doubleValue())));

            // the formatted values may use a comma as decimal separator depending on the locale
            String nps = String.format("%.2f", (Double.valueOf(promotores.replace(',', '.'))-Double.valueOf(detractores.replace(',', '.')))/1);

            // The NPS line is shown only when the "nps" argument was true. Otherwise npsTV keeps
            // its layout text.
            if (mNps) {
                npsTV.setText("NPS = Promotores - Detractores \nNPS = " + promotores + "% - " + detractores + "% = " + nps+"%\n");
            }

            // The TOTAL row goes last. It carries the total count and a fixed 100 percent.
            ResultadoTabulado resp = new ResultadoTabulado("TOTAL", Integer.valueOf(totalResultados.toString()), Double.valueOf(100));
            mResultadosTabulados.add(resp);

            // The list always holds eleven rows at this point, so the empty-data text is hidden
            // and a new adapter replaces any earlier one.
            if(mResultadosTabulados.size()>0){
                mEmptyTv.setVisibility(View.INVISIBLE);
                ResultadosTablaAdapter adapter = new ResultadosTablaAdapter(getContext(), mResultadosTabulados);
                tableRV.setAdapter(adapter);
            }
        }
    }

}
