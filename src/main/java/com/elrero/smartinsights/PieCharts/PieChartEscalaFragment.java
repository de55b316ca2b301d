/*
 * Shows how the answers to one 1–10 scale survey question are spread out, as a pie chart, with an
 * optional NPS line. onCreate copies the fragment arguments into fields. onCreateView inflates the
 * layout, sizes the title, sets every counter from p1 to p10 to zero, and starts one asynchronous
 * Firebase read of the survey's summary nodes, filtered by the fecha child when both dates are
 * set. The read callback adds each node's per-score counts for the chosen level (region, distrito,
 * sucursal or general) into the shared mRespuestasContadores map. It then calls
 * procesarResultados, which turns the counts into percentage slices and NPS text and sets up the
 * chart. The tap listener later reads totalResultados, which procesarResultados sets, to turn a
 * slice's percentage back into a count.
 */
package com.elrero.smartinsights.PieCharts;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.Resultado;
import com.elrero.smartinsights.models.ResultadoTabulado;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Fragment whose chart is filled only after the Firebase callback runs, so the view it returns
 * starts out empty.
 */
public class PieChartEscalaFragment extends Fragment {

    /**
     * Question key, used under each location map in a summary node and also joined with the survey
     * key as encuestauid + "-" + preguntaid for the local query.
     */
    String preguntaid = "uid";
    /**
     * Survey key, used as a Firebase path segment below the company key and as the idcuestionario
     * value in the local query.
     */
    String encuestauid = "uid";
    String tipoPregunta = "tipo";
    /**
     * Picks the branch in the read callback: "region", "distrito", "sucursal" or "general". Any
     * other value adds nothing, so the total stays 0 and procesarResultados returns early.
     */
    String tipo = "tipo";
    TextView tituloPreguntaTV;
    TextView npsTV;
    /**
     * When true, procesarResultados writes the NPS text into npsTV. When false, the text is still
     * built but never shown.
     */
    boolean mNps = false;
    Integer promoter = 0, neutral = 0, detractor = 0;
    /**
     * Only the key that matches tipo is used: regionuid for "region", distritouid for "distrito",
     * sucursaluid for "sucursal". preguntaText becomes the title and sets its font size.
     */
    String regionuid = "uid", distritouid = "uid", sucursaluid = "uid", preguntaText = "texto";
    private PieChart resultadosPieChart;
    private ArrayList<ResultadoTabulado> mResultadosTabulados = new ArrayList<>();

    /**
     * Datasets and Adapters
     */
    ArrayList ColorPalletes = new ArrayList();
    /**
     * Local rows for this survey and question, loaded in onCreateView and ordered by fbid.
     */
    List<Respuesta> respuestas;
    List<Resultado> resultados;
    /**
     * Zero means no date filter. The Firebase query is range-limited only when both inDate and
     * finDate are above zero.
     */
    Long inDate = (long) 0;
    Long finDate = (long) 0;

    /**
     * Running count for each score, keyed "p1" to "p10". The read callback writes it and
     * procesarResultados reads it, and both run on the main thread.
     */
    HashMap<String, Long> mRespuestasContadores = new HashMap<>();

    /**
     * Firebase
     */

    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();

    /**
     * Sum of the ten counters, set in procesarResultados. It is the denominator for every
     * percentage and the factor the tap listener uses to turn a percentage back into a count.
     */
    Long totalResultados = 0L;
    String empresauid = "uid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so the fields are set before the query and title use them.
        // Without arguments the placeholder defaults stay in place.
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            preguntaid = bundle.getString("preguntauid");
            encuestauid = bundle.getString("encuestauid");
            tipoPregunta = bundle.getString("preguntatipo");
            tipo = bundle.getString("tipo");
            preguntaText = bundle.getString("preguntatexto");
            mNps = bundle.getBoolean("nps");
            regionuid = bundle.getString("regionuid");
            distritouid = bundle.getString("distritouid");
            sucursaluid = bundle.getString("sucursaluid");
            empresauid = bundle.getString("empresauid");
            // getLong returns 0 for a missing key, so a missing or non-positive date leaves the
            // field at 0, which means the whole unfiltered node is read.
            if (bundle.get("in_date") != null && bundle.getLong("in_date") > 0) {
                inDate = bundle.getLong("in_date");
            }
            if (bundle.get("fin_date") != null && bundle.getLong("fin_date") > 0) {
                finDate = bundle.getLong("fin_date");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_piechart, container, false);

        tituloPreguntaTV = (TextView) view.findViewById(R.id.tituloPreguntaTV);
        tituloPreguntaTV.setText(preguntaText);

        resultadosPieChart = (PieChart) view.findViewById(R.id.resultadosPieChart);

        npsTV = (TextView) view.findViewById(R.id.npsTV);

        String pregunta = preguntaText;

        // Longer questions get smaller text. A 260-character question gets size 14, a
        // 120-character one gets 18, and one of 100 characters or fewer gets 20.
        if (pregunta.length() > 300) {

            tituloPreguntaTV.setTextSize(14);

        } else if (pregunta.length() > 250) {

            tituloPreguntaTV.setTextSize(14);

        } else if (pregunta.length() > 250) {

            tituloPreguntaTV.setTextSize(14);

        } else if (pregunta.length() > 200) {

            tituloPreguntaTV.setTextSize(15);

        } else if (pregunta.length() > 150) {

            tituloPreguntaTV.setTextSize(16);

        } else if (pregunta.length() > 100) {

            tituloPreguntaTV.setTextSize(18);

        } else {

            tituloPreguntaTV.setTextSize(20);

        }

        /**
         * Paleta de colores para el gráfico.
         */
        int[] palette = {

                Color.rgb(207, 248, 246),
                Color.rgb(148, 212, 212),
                Color.rgb(106, 150, 31),
                Color.rgb(179, 100, 53),
                Color.rgb(140, 234, 255),
                Color.rgb(255, 140, 157),
                Color.rgb(118, 174, 175),
                Color.rgb(42, 109, 130),
                Color.rgb(191, 134, 134),
                Color.rgb(179, 48, 80),

        };

        // Legend goes centered under the chart, laid out horizontally and wrapping onto more lines
        // when the score labels don't fit in one row.
        Legend l = resultadosPieChart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setTextSize(11f);
        l.setTextColor(Color.WHITE);

        /**
         * Obtenemos todas las respuestas que coinciden con el ID
         * del cuestionario y la pregunta.
         */
        respuestas = Select.from(Respuesta.class)
                .where(Condition.prop("idcuestionario").eq(encuestauid),
                        Condition.prop("idpregunta").eq(encuestauid + "-" + preguntaid))
                .orderBy("fbid").list();

        /**
         * Limpiamos el array de respuestas tabuladas.
         */
        mResultadosTabulados.clear();

        /**
         * Limpiamos el hashmap de respuestas contadores.
         */
        if (mRespuestasContadores != null && mRespuestasContadores.size() > 0) {
            // The clear also resets the total, so a view created again starts counting from zero
            // and doesn't add onto an earlier read's counts.
            mRespuestasContadores.clear();
            totalResultados = 0L;
        }

        //Todos los puntajes en cero.
        mRespuestasContadores.put("p1", 0L);
        // All ten keys must exist before procesarResultados runs. It unboxes get("p1") through
        // get("p10") in its sums, so a missing key would throw NullPointerException.
        mRespuestasContadores.put("p2", 0L);
        mRespuestasContadores.put("p3", 0L);
        mRespuestasContadores.put("p4", 0L);
        mRespuestasContadores.put("p5", 0L);
        mRespuestasContadores.put("p6", 0L);
        mRespuestasContadores.put("p7", 0L);
        mRespuestasContadores.put("p8", 0L);
        mRespuestasContadores.put("p9", 0L);
        mRespuestasContadores.put("p10", 0L);


        /**
         * Consulta los resultados en firebase
         */

        DatabaseReference mReference = mDatabase.getReference();

        // Both bounds are needed for the ranged query. startAt and endAt include their ends, so
        // with inDate 1000 and finDate 2000 a node with fecha 1000 or 2000 is counted.
        if (inDate > 0 && finDate > 0) {
            // Each child of resumen_resultados/<empresa>/<encuesta> is one summary node. Its value
            // is read as a map holding region, distrito, sucursal and general submaps.
            mReference.child("resumen_resultados").child(empresauid).child(encuestauid)
                    .orderByChild("fecha").startAt(inDate)
                    .endAt(finDate).addListenerForSingleValueEvent(new ValueEventListener() {
                // Fires once, because this is a single-value listener. Counts are added to
                // whatever is already in the map, so the earlier reset is what keeps totals from
                // growing.
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    // With no value or no children, procesarResultados is not called and the chart
                    // stays empty.
                    if (snapshot.getValue() != null) {
                        if (snapshot.getChildrenCount() > 0) {

                            for (DataSnapshot snap : snapshot.getChildren()) {

                                // Each summary node is expected to come back as a map. Its values
                                // are the nested maps walked below.
                                HashMap mData = (HashMap) snap.getValue();

                                // Walks region, then the regionuid entry, then the preguntaid
                                // entry, then p1 to p10. If any level is missing, that node adds
                                // nothing.
                                if (tipo.equals("region")) {

                                    if (mData.get("region") != null) {

                                        // Only a map value under region is walked. Any other shape
                                        // for that entry is skipped.
                                        if (mData.get("region") instanceof HashMap) {

                                            HashMap mMapRegion = (HashMap) mData.get("region");

                                            if (mMapRegion.get(regionuid) != null) {

                                                HashMap mMapRegionUid = (HashMap) mMapRegion.get(regionuid);

                                                if (mMapRegionUid.get(preguntaid) != null) {

                                                    HashMap mMapResultados = (HashMap) mMapRegionUid.get(preguntaid);

                                                    // Adds each score found in this node to the running
                                                    // total. For example, if counter p9 holds 3 and this
                                                    // node has p9 = 2, it becomes 5. A score missing
                                                    // from the node leaves its counter unchanged.
                                                    for (int i = 1; i <= 10; i++) {

                                                        if (mMapResultados.get("p" + i) != null) {

                                                            Long temp = 0L;

                                                            if (mRespuestasContadores.get("p" + i) != null) {
                                                                // Firebase returns whole numbers as Long, which is
                                                                // what this cast depends on. Since all ten keys were
                                                                // set up front, this branch runs rather than the
                                                                // else.
                                                                temp = mRespuestasContadores.get("p" + i) + ((Long) mMapResultados.get("p" + i));
                                                            } else {
                                                                temp = (Long) mMapResultados.get("p" + i);
                                                            }
                                                            mRespuestasContadores.put("p" + i, temp);

                                                        }

                                                    }

                                                }

                                            }

                                        }

                                    }

                                } else if (tipo.equals("distrito")) {

                                    // Same walk as the region branch, but through the distrito map
                                    // and the distritouid entry.
                                    if (mData.get("distrito") != null) {

                                        if (mData.get("distrito") instanceof HashMap) {

                                            HashMap mMapRegion = (HashMap) mData.get("distrito");

                                            if (mMapRegion.get(distritouid) != null) {

                                                HashMap mMapRegionUid = (HashMap) mMapRegion.get(distritouid);

                                                if (mMapRegionUid.get(preguntaid) != null) {

                                                    HashMap mMapResultados = (HashMap) mMapRegionUid.get(preguntaid);

                                                    for (int i = 1; i <= 10; i++) {

                                                        if (mMapResultados.get("p" + i) != null) {

                                                            Long temp = 0L;

                                                            if (mRespuestasContadores.get("p" + i) != null) {
                                                                temp = mRespuestasContadores.get("p" + i) + ((Long) mMapResultados.get("p" + i));
                                                            } else {
                                                                temp = (Long) mMapResultados.get("p" + i);
                                                            }
                                                            mRespuestasContadores.put("p" + i, temp);

                                                        }

                                                    }

                                                }

                                            }

                                        }

                                    }

                                } else if (tipo.equals("sucursal")) {

                                    // Same walk through the sucursal map and the sucursaluid
                                    // entry.
                                    if (mData.get("sucursal") != null) {

                                        if (mData.get("sucursal") instanceof HashMap) {

                                            HashMap mMapRegion = (HashMap) mData.get("sucursal");

                                            if (mMapRegion.get(sucursaluid) != null) {

                                                HashMap mMapRegionUid = (HashMap) mMapRegion.get(sucursaluid);

                                                if (mMapRegionUid.get(preguntaid) != null) {

                                                    HashMap mMapResultados = (HashMap) mMapRegionUid.get(preguntaid);

                                                    for (int i = 1; i <= 10; i++) {

                                                        if (mMapResultados.get("p" + i) != null) {

                                                            Long temp = 0L;

                                                            if (mRespuestasContadores.get("p" + i) != null) {
                                                                temp = mRespuestasContadores.get("p" + i) + ((Long) mMapResultados.get("p" + i));
                                                            } else {
                                                                temp = (Long) mMapResultados.get("p" + i);
                                                            }
                                                            mRespuestasContadores.put("p" + i, temp);

                                                        }

                                                    }

                                                }

                                            }

                                        }

                                    }

                                } else if (tipo.equals("general")) {

                                    // The general level uses the fixed key h1 in place of a
                                    // location key from the arguments, and has no instanceof check
                                    // on the general value.
                                    if (mData.get("general") != null) {

                                        HashMap mMapGeneral = (HashMap) mData.get("general");

                                        if (mMapGeneral.get("h1") != null) {

                                            HashMap mMapGeneralUid = (HashMap) mMapGeneral.get("h1");

                                            if (mMapGeneralUid.get(preguntaid) != null) {

                                                HashMap mMapResultados = (HashMap) mMapGeneralUid.get(preguntaid);

                                                for (int i = 1; i <= 10; i++) {

                                                    if (mMapResultados.get("p" + i) != null) {

                                                        Long temp = 0L;

                                                        if (mRespuestasContadores.get("p" + i) != null) {
                                                            temp = mRespuestasContadores.get("p" + i) + ((Long) mMapResultados.get("p" + i));
                                                        } else {
                                                            temp = (Long) mMapResultados.get("p" + i);
                                                        }
                                                        mRespuestasContadores.put("p" + i, temp);

                                                    }

                                                }

                                            }

                                        }

                                    }

                                }

                            }

                            // Called once, after every child has been added, so the slices and NPS
                            // use the full totals for the date range.
                            procesarResultados();

                        }
                    }

                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // On a cancelled read it only logs. Counters stay at zero and nothing is
                    // drawn.
                    Log.w("PieChartEscalaFragment", "Lectura de resumen_resultados cancelada", error.toException());
                }

            });


        } else {
            // Without a date range, every summary node of the survey is read and summed with the
            // same walk as the ranged callback.
            mReference.child("resumen_resultados").child(empresauid).child(encuestauid)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {

                            // A missing or empty survey node skips procesarResultados, just as in
                            // the ranged callback.
                            if (snapshot.getValue() != null) {
                                if (snapshot.getChildrenCount() > 0) {

                                    for (DataSnapshot snap : snapshot.getChildren()) {

                                        HashMap mData = (HashMap) snap.getValue();

                                        // Walks region, then regionuid, then preguntaid, then p1
                                        // to p10, adding each present count into
                                        // mRespuestasContadores.
                                        if (tipo.equals("region")) {

                                            if (mData.get("region") != null) {

                                                if (mData.get("region") instanceof HashMap) {

                                                    HashMap mMapRegion = (HashMap) mData.get("region");

                                                    if (mMapRegion.get(regionuid) != null) {

                                                        HashMap mMapRegionUid = (HashMap) mMapRegion.get(regionuid);

                                                        if (mMapRegionUid.get(preguntaid) != null) {

                                                            HashMap mMapResultados = (HashMap) mMapRegionUid.get(preguntaid);

                                                            for (int i = 1; i <= 10; i++) {

                                                                if (mMapResultados.get("p" + i) != null) {

                                                                    Long temp = 0L;

                                                                    if (mRespuestasContadores.get("p" + i) != null) {
                                                                        temp = mRespuestasContadores.get("p" + i) + ((Long) mMapResultados.get("p" + i));
                                                                    } else {
                                                                        temp = (Long) mMapResultados.get("p" + i);
                                                                    }
                                                                    mRespuestasContadores.put("p" + i, temp);

                                                                }

                                                            }

                                                        }

                                                    }

                                                }

                                            }

                                        } else if (tipo.equals("distrito")) {

                                            // Distrito walk, keyed by distritouid.
                                            if (mData.get("distrito") != null) {

                                                if (mData.get("distrito") instanceof HashMap) {

                                                    HashMap mMapRegion = (HashMap) mData.get("distrito");

                                                    if (mMapRegion.get(distritouid) != null) {

                                                        HashMap mMapRegionUid = (HashMap) mMapRegion.get(distritouid);

                                                        if (mMapRegionUid.get(preguntaid) != null) {

                                                            HashMap mMapResultados = (HashMap) mMapRegionUid.get(preguntaid);

                                                            for (int i = 1; i <= 10; i++) {

                                                                if (mMapResultados.get("p" + i) != null) {

                                                                    Long temp = 0L;

                                                                    if (mRespuestasContadores.get("p" + i) != null) {
                                                                        temp = mRespuestasContadores.get("p" + i) + ((Long) mMapResultados.get("p" + i));
                                                                    } else {
                                                                        temp = (Long) mMapResultados.get("p" + i);
                                                                    }
                                                                    mRespuestasContadores.put("p" + i, temp);

                                                                }

                                                            }

                                                        }

                                                    }

                                                }

                                            }

                                        } else if (tipo.equals("sucursal")) {

                                            // Sucursal walk, keyed by sucursaluid.
                                            if (mData.get("sucursal") != null) {

                                                if (mData.get("sucursal") instanceof HashMap) {

                                                    HashMap mMapRegion = (HashMap) mData.get("sucursal");

                                                    if (mMapRegion.get(sucursaluid) != null) {

                                                        HashMap mMapRegionUid = (HashMap) mMapRegion.get(sucursaluid);

                                                        if (mMapRegionUid.get(preguntaid) != null) {

                                                            HashMap mMapResultados = (HashMap) mMapRegionUid.get(preguntaid);

                                                            for (int i = 1; i <= 10; i++) {

                                                                if (mMapResultados.get("p" + i) != null) {

                                                                    Long temp = 0L;

                                                                    if (mRespuestasContadores.get("p" + i) != null) {
                                                                        temp = mRespuestasContadores.get("p" + i) + ((Long) mMapResultados.get("p" + i));
                                                                    } else {
                                                                        temp = (Long) mMapResultados.get("p" + i);
                                                                    }
                                                                    mRespuestasContadores.put("p" + i, temp);

                                                                }

                                                            }

                                                        }

                                                    }

                                                }

                                            }

                                        } else if (tipo.equals("general")) {

                                            // General walk under the fixed h1 key.
                                            if (mData.get("general") != null) {

                                                HashMap mMapGeneral = (HashMap) mData.get("general");

                                                if (mMapGeneral.get("h1") != null) {

                                                    HashMap mMapGeneralUid = (HashMap) mMapGeneral.get("h1");

                                                    if (mMapGeneralUid.get(preguntaid) != null) {

                                                        HashMap mMapResultados = (HashMap) mMapGeneralUid.get(preguntaid);

                                                        for (int i = 1; i <= 10; i++) {

                                                            if (mMapResultados.get("p" + i) != null) {

                                                                Long temp = 0L;

                                                                if (mRespuestasContadores.get("p" + i) != null) {
                                                                    temp = mRespuestasContadores.get("p" + i) + ((Long) mMapResultados.get("p" + i));
                                                                } else {
                                                                    temp = (Long) mMapResultados.get("p" + i);
                                                                }
                                                                mRespuestasContadores.put("p" + i, temp);

                                                            }

                                                        }

                                                    }

                                                }

                                            }

                                        }

                                    }

                                    // Runs once after this callback has added every node.
                                    procesarResultados();

                                }
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            Log.w("PieChartEscalaFragment", "Lectura de resumen_resultados cancelada", error.toException());
                        }

                    });

        }

        // Returned before the data arrives. procesarResultados later changes the views found above
        // through the fields.
        return view;
    }

    /**
     * Builds one slice for each score with a positive count, computes the NPS text, then sets up
     * the chart and its tap listener. It needs all ten counter keys to be present.
     */
    private void procesarResultados() {

        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();

        int[] palette = {

                Color.parseColor("#7e0001"),
                Color.parseColor("#940000"),
                Color.parseColor("#ae0001"),
                Color.parseColor("#f01100"),
                Color.parseColor("#f24a01"),
                Color.parseColor("#f36300"),
                Color.parseColor("#f58400"),
                Color.parseColor("#f6b000"),
                Color.parseColor("#f7eb01"),
                Color.parseColor("#b8d000")

        };
        // Sized by the number of counter keys, which is ten. It is filled from index 0 in the same
        // order as yValues, so slice n gets color mSliceColors[n].
        int[] mSliceColors = new int[mRespuestasContadores.size()];
        if (mRespuestasContadores.size() > 0) {
            // Plain sum of the ten counts. With the keys p1 to p10 always set, the size check
            // always passes here.
            totalResultados = mRespuestasContadores.get("p1") + mRespuestasContadores.get("p2") + mRespuestasContadores.get("p3")
                    + mRespuestasContadores.get("p4") + mRespuestasContadores.get("p5") + mRespuestasContadores.get("p6")
                    + mRespuestasContadores.get("p7") + mRespuestasContadores.get("p8") + mRespuestasContadores.get("p9")
                    + mRespuestasContadores.get("p10");
        }

        // Next free index in mSliceColors. It moves forward only when a slice is added, so colors
        // stay lined up with entries even when some scores are skipped.
        Integer indexPalette = 0;

        for (int i = 1; i <= 10; i++) {

            Long temp = 0L;
            if (mRespuestasContadores.get("p" + i) != null) {
                temp = mRespuestasContadores.get("p" + i);
            }
            // Zero-count scores get no slice. For example, counts p7=1, p9=2 and p10=1 give a
            // total of 4 and entries "7"=25.0, "9"=50.0, "10"=25.0, colored palette[6], palette[8]
            // and palette[9].
            if (temp > 0) {
                mSliceColors[indexPalette] = palette[i - 1];
                // The percentage is computed in double and stored in the entry as a float. Labels
                // are the score numbers as strings.
                Double temp_d = Double.valueOf((Double) (temp * 100.00) / (double) totalResultados);
                yValues.add(new PieEntry(Float.parseFloat(String.valueOf(temp_d)), "" + i));
                indexPalette++;
            }
        }

        // With no answers for this location and question there is nothing to show.
        if (totalResultados == 0) {
            return;
        }

        // Label text that the two percentages and the difference are added onto below.
        String definicionNPS = "NPS = Promotores - Detractores \nNPS = ";

        // Promoters are scores 9–10 and detractors are 1–6. Scores 7–8 count only in the total.
        // For example, with p1=1, p7=1 and p9=2 (total 4), promoters are 50.00, detractors 25.00
        // and NPS 25.00.
        Double mPromotores = ((mRespuestasContadores.get("p9") + mRespuestasContadores.get("p10")) * 100.00)
                / (double) totalResultados;
        // Formatted with the default locale for display, so the decimal separator follows the
        // device setting.
        String mPromotoresF = String.format("%.2f", mPromotores);
        Double mDetractores = ((mRespuestasContadores.get("p1") + mRespuestasContadores.get("p2")
                + mRespuestasContadores.get("p3") + mRespuestasContadores.get("p4") + mRespuestasContadores.get("p5")
                + mRespuestasContadores.get("p6")) * 100.00) / (double) totalResultados;
        String mDetractoresF = String.format("%.2f", mDetractores);

        // Resta de los porcentajes ya redondeados a dos decimales
        Double operacionNPS = (double) 1 * (Double.valueOf(String.format(Locale.US, "%.2f", mPromotores))
                - Double.valueOf(String.format(Locale.US, "%.2f", mDetractores)));

        // operacionNPS is parsed from Locale.US strings because Double.valueOf needs a dot as
        // decimal separator. Rounding before subtracting means 33.333 and 16.667 give 33.33 -
        // 16.67 = 16.66, not 16.67.
        String NPS = String.format("%.2f", operacionNPS);

        // Produces text such as "NPS = Promotores - Detractores \nNPS = 50.00% - 25.00% = 25.00%".
        definicionNPS += "" + mPromotoresF + "% - " + mDetractoresF + "% = " + NPS + "%\n";

        // The NPS text is computed whenever there are answers but only shown when the nps argument is true.
        if (mNps) {
            npsTV.setText(definicionNPS);
        }

        // Once the total is above zero, at least one slice was added, so the chart is set up here.
        if (yValues.size() > 0) {

            // Percent mode is off because the entries already hold percentages. Turning it on
            // would take percentages of percentages.
            resultadosPieChart.setUsePercentValues(false);
            resultadosPieChart.setExtraOffsets(5, 10, 5, 5);

            resultadosPieChart.getDescription().setEnabled(false);
            resultadosPieChart.setDragDecelerationFrictionCoef(0.95f);

            // Draws a hole of 40% radius inside a translucent ring of 45%, which leaves room for
            // the center text the tap listener writes.
            resultadosPieChart.setDrawHoleEnabled(true);
            resultadosPieChart.setTransparentCircleColor(Color.WHITE);
            resultadosPieChart.setTransparentCircleAlpha(110);

            resultadosPieChart.setHoleRadius(40f);
            resultadosPieChart.setTransparentCircleRadius(45f);

            resultadosPieChart.setDrawCenterText(true);
            resultadosPieChart.setRotationAngle(0);
            // enable rotation of the chart by touch
            resultadosPieChart.setRotationEnabled(true);
            resultadosPieChart.setHighlightPerTapEnabled(true);

            // Empty label, so the data set adds no extra legend title. The legend shows the score
            // labels.
            PieDataSet dataSet = new PieDataSet(yValues, "");
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);
            // Colors are matched to entries by index. Only the first yValues.size() slots of
            // mSliceColors hold assigned colors.
            dataSet.setColors(mSliceColors);

            PieData data = new PieData(dataSet);
            // Adds a percent sign to each slice value, which is already a percentage.
            data.setValueFormatter(new PercentFormatter());

            data.setValueTextSize(14f);
            data.setValueTextColor(Color.WHITE);
            data.setDrawValues(true);
            resultadosPieChart.setData(data);
            // Clears any highlight left from earlier data, so a stale selection isn't drawn on the
            // new slices.
            resultadosPieChart.highlightValues(null);
            resultadosPieChart.setCenterTextSize(14);
            resultadosPieChart.setDrawEntryLabels(true);
            // Redraws with the new data and settings. The animation set below then replays the
            // slices growing in.
            resultadosPieChart.invalidate();

            // Two-color gradient background. Its orientation is replaced by the diagonal set on
            // the next line.
            int[] colors = new int[]{Color.parseColor("#757575"), Color.parseColor("#BDBDBD")};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
            resultadosPieChart.setBackground(gradientDrawable);
            // The hole uses the gradient's first color, so the center blends with the top-left of
            // the background.
            resultadosPieChart.setHoleColor(Color.parseColor("#757575"));
            resultadosPieChart.setCenterTextColor(Color.WHITE);
            // Animates the slices along Y for 1400 ms with ease-in-out.
            resultadosPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            resultadosPieChart.setEntryLabelColor(Color.WHITE);
            resultadosPieChart.setEntryLabelTextSize(12);

            // Tapping a slice puts its score and answer count into the chart's center text.
            resultadosPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    // The highlighted entry is looked up again as a PieEntry so its label, the
                    // score number, can be read.
                    PieData dataSet = resultadosPieChart.getData();
                    PieEntry mEntry = (PieEntry) dataSet.getEntryForHighlight(h);
                    Float temp = e.getY();
                    // This turns the tapped percentage back into an answer count: 25.0% of 12
                    // gives 3. The float result is rounded to the nearest count, since float error
                    // can leave it just below the whole number.
                    Double tempC = (double) Math.round((temp * totalResultados) / 100);
                    resultadosPieChart.setCenterText("Puntuacion " + mEntry.getLabel() + ":\n" + String.format("%.0f", tempC));
                }

                @Override
                public void onNothingSelected() {

                }
            });
        }

    }

    /**
     * Value formatter that shows one decimal place with grouping separators from the default
     * locale. For example, 25 becomes "25.0" and 1234.56 becomes "1,234.6".
     */
    public class MyPercentageValueFormatter implements IValueFormatter {

        private DecimalFormat mFormat;

        public MyPercentageValueFormatter() {
            // The pattern has no required integer digit, so values under 1 lose their leading
            // zero: 0.5 becomes ".5".
            mFormat = new DecimalFormat("###,###,###.0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Ignores the entry, data set index and viewport. Only the numeric value decides the
            // text.
            return mFormat.format(value) + "";
        }
    }
}
