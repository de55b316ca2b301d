/*
 * Shows one survey question's answer distribution as a bar chart of percentages, built from
 * Firebase Realtime Database summary records. The answers come from a local ORM query. A single
 * read of `resumen_resultados/<empresauid>/<encuestauid>` follows, optionally limited to a `fecha`
 * range. The counts from each summary record for the chosen region, district, branch or general
 * bucket are added per answer into a shared map. `updateGrafica` then turns those totals into one
 * coloured bar per answer. A marker view converts a tapped bar's percentage back into an absolute
 * count.
 */
package com.elrero.smartinsights.barChartsFragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.util.Log;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.Resultado;
import com.elrero.smartinsights.models.ResultadoTabulado;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Lifecycle: `onCreate` copies the arguments into fields, `onCreateView` builds the chart and
 * starts the asynchronous read, and the read callback calls `updateGrafica` once the counters are
 * filled; the fields below are shared across those steps and the inner classes.
 */
public class BarChartFragment extends Fragment{

    /**
     * Placeholder defaults, replaced in `onCreate` when arguments exist; `tipo` picks which bucket
     * of each summary record is read: "region", "distrito", "sucursal" or "general".
     */
    String preguntaid = "uid";
    String encuestauid = "uid";
    String tipoPregunta = "tipo";
    String tipo = "tipo";
    String regionuid = "uid";
    String distritouid = "uid";
    String sucursaluid = "uid";
    String preguntaText = "texto";

    TextView tituloPreguntaTV;

    private BarChart resultadosBarChart;

    /**
     * The position of each answer in this list is its bar's x value, and `MyMarkerView` indexes
     * back into the list with that x, so its order must stay fixed once the chart is built.
     */
    List<Respuesta> respuestas;
    List<Resultado> resultados;

    private ArrayList<ResultadoTabulado> mResultadosTabulados = new ArrayList<>();
    /**
     * Raw list whose elements are `int[]` colour palettes; `updateGrafica` casts each picked
     * element back to `int[]`.
     */
    ArrayList ColorPalletes = new ArrayList<>();

    /**
     * Zero means "no limit"; the date-filtered query runs only when both `inDate` and `finDate`
     * end up positive.
     */
    Long inDate = Long.parseLong("0") ;
    Long finDate = Long.parseLong("0") ;

    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();

    /**
     * Sum of all answer counts for the question; it is the denominator of every bar percentage and
     * is used again by the marker to turn a percentage back into a count.
     */
    Integer totalResultados = 0;

    String empresauid = "uid";

    /**
     * Maps each answer's fbid to its count summed over every summary record read; answers absent
     * from all records have no key.
     */
    HashMap<String, Long> mRespuestasContadores = new HashMap<String, Long>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // `Bundle.getString` returns null for a missing key, so when arguments exist, any key not
        // supplied replaces the placeholder default with null.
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
            // The presence check comes before `getLong` because `getLong` yields 0 for an absent
            // key; only positive values are accepted, so 0 or a negative value leaves the date
            // unset.
            if (args.get("in_date") != null) {
                if (args.getLong("in_date") > 0) {
                    inDate = args.getLong("in_date");
                }
            }

            if (args.get("fin_date") != null) {
                if (args.getLong("fin_date") > 0) {
                    finDate = args.getLong("fin_date");
                }
            }
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching to `container`; the fragment manager attaches
        // the returned view.
        View rootView = inflater.inflate(R.layout.fragment_barchart, container, false);

        tituloPreguntaTV = (TextView) rootView.findViewById(R.id.tituloPreguntaTV);
        tituloPreguntaTV.setText(preguntaText);

        resultadosBarChart = (BarChart) rootView.findViewById(R.id.resultadosPieChart);

        // Longer question texts get smaller fonts, for example 180 characters falls past the 200
        // test and matches the 150 test, giving size 16, while 90 characters gives 20.
        if ( preguntaText.length() > 300 ) {
            tituloPreguntaTV.setTextSize(14);
        } else if ( preguntaText.length() > 250 ) {
            tituloPreguntaTV.setTextSize(14);
        } else if ( preguntaText.length() > 250 ) {
            tituloPreguntaTV.setTextSize(14);
        } else if ( preguntaText.length() > 200 ) {
            tituloPreguntaTV.setTextSize(15);
        } else if ( preguntaText.length() > 150 ) {
            tituloPreguntaTV.setTextSize(16);
        } else if ( preguntaText.length() > 100 ) {
            tituloPreguntaTV.setTextSize(18);
        } else {
            tituloPreguntaTV.setTextSize(20);
        }

        // Six library palettes are stored; one is picked at random for each bar in
        // `updateGrafica`.
        ColorPalletes.add(ColorTemplate.COLORFUL_COLORS);
        ColorPalletes.add(ColorTemplate.LIBERTY_COLORS);
        ColorPalletes.add(ColorTemplate.JOYFUL_COLORS);
        ColorPalletes.add(ColorTemplate.VORDIPLOM_COLORS);
        ColorPalletes.add(ColorTemplate.PASTEL_COLORS);
        ColorPalletes.add(ColorTemplate.MATERIAL_COLORS);

        // The description label is hidden; each answer is identified through the legend, which
        // wraps below the chart.
        resultadosBarChart.getDescription().setEnabled(false);

        Legend l = resultadosBarChart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setTextSize(11f);

        // The x axis is hidden because each bar is its own data set labelled in the legend, so x
        // positions carry no meaning for the reader.
        resultadosBarChart.getXAxis().setEnabled(false);

        // Both y axes are pinned to 0–100 because every bar value is a percentage of
        // `totalResultados`.
        YAxis yAxis = resultadosBarChart.getAxisLeft();
        yAxis.setAxisMaximum(100f);
        yAxis.setAxisMinimum(0);

        YAxis yAxisRight = resultadosBarChart.getAxisRight();
        yAxisRight.setAxisMaximum(100f);
        yAxisRight.setAxisMinimum(0);

        // The background gradient runs from dark grey to light grey; the orientation set at
        // construction is replaced below by a diagonal from top-left to bottom-right.
        int[] colors = new int[] {
                Color.parseColor("#757575"),
                Color.parseColor("#BDBDBD")};

        GradientDrawable.Orientation topBottom = GradientDrawable.Orientation.TOP_BOTTOM;
        GradientDrawable gradientDrawable = new GradientDrawable(topBottom, colors);

        gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);

        resultadosBarChart.setBackground(gradientDrawable);

        // Axis text, grid lines and legend text are white to stay readable on the grey background.
        yAxis.setTextColor(Color.WHITE);
        yAxis.setGridColor(Color.WHITE);

        yAxisRight.setTextColor(Color.WHITE);
        yAxisRight.setGridColor(Color.WHITE);

        l.setTextColor(Color.WHITE);

        /*

        SELECCIONAR LAS RESPUESTAS

         */

        respuestas = Select.from(Respuesta.class).where(
                Condition.prop("idcuestionario").eq(encuestauid),
                Condition.prop("idpregunta").eq(encuestauid + "-" + preguntaid)
        ).orderBy("orden").list();


        // The flag makes the fbid-ordered re-query happen at most once, even when several answers
        // carry orden 2048.
        Boolean respuestasDefault = false;

        // After a re-query the loop keeps scanning the new list, and the flag stops any further
        // reload; the final order decides which bar position and marker text belong to each
        // answer.
        for (int prl = 0; prl < respuestas.size(); prl++) {
            // Si alguna respuesta tiene ORDEN 2048, se vuelven a seleccionar ordenadas por fbid.
            if (respuestas.get(prl).getOrden() == 2048 && respuestasDefault == false) {
                respuestas.clear();
                respuestas = Select.from(Respuesta.class).where(
                        Condition.prop("idcuestionario").eq(encuestauid),
                        Condition.prop("idpregunta").eq(encuestauid + "-" + preguntaid)
                ).orderBy("fbid").list();

                respuestasDefault = true;
            }
        }

        mResultadosTabulados.clear();

        // The fragment instance, and these fields with it, can outlive its view, so a second
        // `onCreateView` would otherwise add the new read on top of old counts; both the map and
        // the total are reset before reading again.
        if ( mRespuestasContadores != null && mRespuestasContadores.size() > 0 ) {
            mRespuestasContadores.clear();
            totalResultados = 0;
        }

        DatabaseReference mDatabaseRef = mDatabase.getReference();

        // With a full date range the query is limited to records whose `fecha` lies between
        // `inDate` and `finDate`, both ends included; otherwise every record under the survey is
        // read.
        if ( inDate > 0 && finDate > 0 ) {

            mDatabaseRef
                    .child("resumen_resultados")
                    .child(empresauid)
                    .child(encuestauid)
                    .orderByChild("fecha")
                    .startAt(inDate)
                    .endAt(finDate).addListenerForSingleValueEvent(new ValueEventListener() {
                // Runs once, since the listener is registered for a single value event.
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // An empty or missing node skips `updateGrafica`, leaving the chart without
                    // data.
                    if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            // Each child is one summary record read as a map: bucket name
                            // ("region", "distrito", "sucursal", "general") to a map keyed by
                            // bucket uid, then by question id, then by answer fbid to a Long
                            // count.
                            HashMap<String,Object> dp1 = (HashMap<String,Object>) child.getValue();


                            // Only the bucket matching `tipo` is read; an unrecognised `tipo` adds
                            // nothing, so the counter map stays empty.
                            if (tipo.equals("region")) {

                                if ( dp1.get("region") != null && dp1.get("region") instanceof HashMap ) {

                                        HashMap<String,Object> ddd1 = (HashMap<String,Object>) dp1.get("region");
                                        // Records that have no entry for this region, or no entry
                                        // for this question in it, add nothing to the totals.
                                        if ( ddd1.get(regionuid) != null ) {

                                            HashMap<String, HashMap<String,Long>> dddd1 = (HashMap<String, HashMap<String,Long>>) ddd1.get(regionuid);
                                            if (dddd1.get(preguntaid) != null) {
                                                HashMap<String, Long> data1 = dddd1.get(preguntaid);

                                                    // Iterating the local answers, rather than the
                                                    // record's keys, means counts for fbids not in
                                                    // `respuestas` are ignored.
                                                    for (Respuesta respuesta : respuestas) {
                                                        if (data1.get(respuesta.getFbid()) != null) {

                                                            Long counter = 0L;

                                                            // Counts add across records, for example 4 in one
                                                            // record and 6 in another give 10 for that answer.
                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null) {
                                                                counter = mRespuestasContadores.get(respuesta.getFbid()) + data1.get(respuesta.getFbid());
                                                            } else {
                                                                counter = data1.get(respuesta.getFbid());
                                                            }

                                                            mRespuestasContadores.put(respuesta.getFbid(), counter);
                                                        }
                                                    }

                                            }
                                        }
                                    }

                            } else if (tipo.equals("distrito")) {

                                // Same accumulation as the region branch, keyed by `distritouid`.
                                if ( dp1.get("distrito") != null && dp1.get("distrito") instanceof HashMap ) {

                                        HashMap<String,Object> ddd1 = (HashMap<String,Object>) dp1.get("distrito");
                                        if ( ddd1.get(distritouid) != null ) {

                                            HashMap<String, HashMap<String,Long>> dddd1 = (HashMap<String, HashMap<String,Long>>) ddd1.get(distritouid);
                                            if (dddd1.get(preguntaid) != null) {
                                                HashMap<String, Long> data21 = dddd1.get(preguntaid);

                                                for (Respuesta respuesta : respuestas) {
                                                    if (data21.get(respuesta.getFbid()) != null) {

                                                        Long counter = 0L;

                                                        if (mRespuestasContadores.get(respuesta.getFbid()) != null) {
                                                            counter = mRespuestasContadores.get(respuesta.getFbid()) + data21.get(respuesta.getFbid());
                                                        } else {
                                                            counter = data21.get(respuesta.getFbid());
                                                        }

                                                        mRespuestasContadores.put(respuesta.getFbid(), counter);
                                                    }
                                                }

                                            }
                                        }
                                    }

                            } else if (tipo.equals("sucursal")) {

                                // Same accumulation, keyed by `sucursaluid`.
                                if ( dp1.get("sucursal") != null && dp1.get("sucursal") instanceof HashMap ) {

                                    HashMap<String, Object> ddd1 = (HashMap<String, Object>) dp1.get("sucursal");
                                    if ( ddd1.get(sucursaluid) != null ) {

                                        HashMap<String, HashMap<String, Long>> dddd1 = (HashMap<String, HashMap<String, Long>>) ddd1.get(sucursaluid);
                                        if (dddd1.get(preguntaid) != null) {
                                            HashMap<String, Long> data21 = dddd1.get(preguntaid);

                                            for (Respuesta respuesta : respuestas) {
                                                if (data21.get(respuesta.getFbid()) != null) {

                                                    Long counter = 0L;

                                                    if (mRespuestasContadores.get(respuesta.getFbid()) != null) {
                                                        counter = mRespuestasContadores.get(respuesta.getFbid()) + data21.get(respuesta.getFbid());
                                                    } else {
                                                        counter = data21.get(respuesta.getFbid());
                                                    }

                                                    mRespuestasContadores.put(respuesta.getFbid(), counter);
                                                }
                                            }

                                        }
                                    }
                                }
                            } else if ( tipo.equals("general") ) {
                                // The general bucket has no per-entity uid; its question map sits
                                // under the fixed key "h1".
                                if ( dp1.get("general") != null ) {

                                    HashMap<String,Object> ddd1 = (HashMap<String,Object>) dp1.get("general");
                                    if ( ddd1.get("h1") != null ) {

                                        HashMap<String, HashMap<String,Long>> dddd1 = (HashMap<String, HashMap<String,Long>>) ddd1.get("h1");
                                        if ( dddd1.get(preguntaid) != null ) {
                                            HashMap<String, Long> data21 = dddd1.get(preguntaid);

                                            for (Respuesta respuesta : respuestas) {
                                                if (data21.get(respuesta.getFbid()) != null) {

                                                    Long counter = 0L;

                                                    if (mRespuestasContadores.get(respuesta.getFbid()) != null) {
                                                        counter = mRespuestasContadores.get(respuesta.getFbid()) + data21.get(respuesta.getFbid());
                                                    } else {
                                                        counter = data21.get(respuesta.getFbid());
                                                    }

                                                    mRespuestasContadores.put(respuesta.getFbid(), counter);
                                                }
                                            }

                                        }

                                    }
                                }
                            }
                        }

                        // Called after every record has been added, so the chart is drawn once
                        // from the complete totals.
                        updateGrafica();

                    }
                }

                // Errors are logged, and a failed read leaves the chart without data.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e("BarChartFragment", "resumen_resultados read failed: " + databaseError.getMessage(), databaseError.toException());
                }
            });
        } else {

            // Unfiltered read over all summary records of the survey; the accumulation below
            // matches the dated branch.
            mDatabaseRef
                    .child("resumen_resultados")
                    .child(empresauid)
                    .child(encuestauid)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                    HashMap<String,Object> dp1 = (HashMap<String,Object>) child.getValue();


                                    // Here the region bucket's type is also tested in the branch
                                    // condition; when `tipo` is "region" but the value is not a
                                    // map, the later `tipo` tests fail too and the record adds
                                    // nothing.
                                    if (tipo.equals("region") && dp1.get("region") instanceof HashMap) {



                                        if ( dp1.get("region") != null && dp1.get("region") instanceof HashMap ) {

                                            HashMap<String,Object> ddd1 = (HashMap<String,Object>) dp1.get("region");
                                            if ( ddd1.get(regionuid) != null ) {

                                                HashMap<String, HashMap<String,Long>> dddd1 = (HashMap<String, HashMap<String,Long>>) ddd1.get(regionuid);
                                                if (dddd1.get(preguntaid) != null) {
                                                    HashMap<String, Long> data1 = dddd1.get(preguntaid);

                                                    for (Respuesta respuesta : respuestas) {
                                                        if (data1.get(respuesta.getFbid()) != null) {

                                                            Long counter = 0L;

                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null) {
                                                                counter = mRespuestasContadores.get(respuesta.getFbid()) + data1.get(respuesta.getFbid());
                                                            } else {
                                                                counter = data1.get(respuesta.getFbid());
                                                            }

                                                            mRespuestasContadores.put(respuesta.getFbid(), counter);
                                                        }
                                                    }

                                                }
                                            }
                                        }


                                    } else if (tipo.equals("distrito")) {

                                        if ( dp1.get("distrito") != null && dp1.get("distrito") instanceof HashMap ) {

                                            HashMap<String,Object> ddd1 = (HashMap<String,Object>) dp1.get("distrito");
                                            if ( ddd1.get(distritouid) != null ) {

                                                HashMap<String, HashMap<String,Long>> dddd1 = (HashMap<String, HashMap<String,Long>>) ddd1.get(distritouid);
                                                if (dddd1.get(preguntaid) != null) {
                                                    HashMap<String, Long> data21 = dddd1.get(preguntaid);

                                                    for (Respuesta respuesta : respuestas) {
                                                        if (data21.get(respuesta.getFbid()) != null) {

                                                            Long counter = 0L;

                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null) {
                                                                counter = mRespuestasContadores.get(respuesta.getFbid()) + data21.get(respuesta.getFbid());
                                                            } else {
                                                                counter = data21.get(respuesta.getFbid());
                                                            }

                                                            mRespuestasContadores.put(respuesta.getFbid(), counter);
                                                        }
                                                    }

                                                }
                                            }
                                        }


                                    } else if (tipo.equals("sucursal")) {

                                        if ( dp1.get("sucursal") != null && dp1.get("sucursal") instanceof HashMap ) {

                                            HashMap<String, Object> ddd1 = (HashMap<String, Object>) dp1.get("sucursal");
                                            if ( ddd1.get(sucursaluid) != null ) {

                                                HashMap<String, HashMap<String, Long>> dddd1 = (HashMap<String, HashMap<String, Long>>) ddd1.get(sucursaluid);
                                                if (dddd1.get(preguntaid) != null) {
                                                    HashMap<String, Long> data21 = dddd1.get(preguntaid);

                                                    for (Respuesta respuesta : respuestas) {
                                                        if (data21.get(respuesta.getFbid()) != null) {

                                                            Long counter = 0L;

                                                            if (mRespuestasContadores.get(respuesta.getFbid()) != null) {
                                                                counter = mRespuestasContadores.get(respuesta.getFbid()) + data21.get(respuesta.getFbid());
                                                            } else {
                                                                counter = data21.get(respuesta.getFbid());
                                                            }

                                                            mRespuestasContadores.put(respuesta.getFbid(), counter);
                                                        }
                                                    }

                                                }
                                            }
                                        }

                                    } else if ( tipo.equals("general") ) {

                                            // As in the dated branch, the general bucket is read
                                            // through the fixed "h1" key.
                                            if ( dp1.get("general") != null ) {

                                                HashMap<String,Object> ddd1 = (HashMap<String,Object>) dp1.get("general");
                                                if ( ddd1.get("h1") != null ) {

                                                    HashMap<String, HashMap<String,Long>> dddd1 = (HashMap<String, HashMap<String,Long>>) ddd1.get("h1");
                                                    if ( dddd1.get(preguntaid) != null ) {
                                                        HashMap<String, Long> data21 = dddd1.get(preguntaid);

                                                        for (Respuesta respuesta : respuestas) {
                                                            if (data21.get(respuesta.getFbid()) != null) {

                                                                Long counter = 0L;

                                                                if (mRespuestasContadores.get(respuesta.getFbid()) != null) {
                                                                    counter = mRespuestasContadores.get(respuesta.getFbid()) + data21.get(respuesta.getFbid());
                                                                } else {
                                                                    counter = data21.get(respuesta.getFbid());
                                                                }

                                                                mRespuestasContadores.put(respuesta.getFbid(), counter);
                                                            }
                                                        }

                                                    }

                                                }
                                        }
                                    }
                                }

                                // Draws only after the loop has summed every record.
                                updateGrafica();

                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.e("BarChartFragment", "resumen_resultados read failed: " + databaseError.getMessage(), databaseError.toException());
                        }
                    });

        }


        return rootView;
    }

    /**
     * Builds the chart data from `mRespuestasContadores` and `respuestas`: it adds to
     * `totalResultados`, creates one single-bar data set per answer with its percentage, and
     * installs the formatter and the marker.
     */
    private void updateGrafica() {

        // The read callback can arrive after the fragment is detached; without a context the
        // marker view could not be built, so nothing is drawn.
        if (getContext() == null) {
            return;
        }

        ArrayList<BarEntry> valuesBar = new ArrayList<>();

        BarDataSet set1;
        BarData barData = new BarData();

        // With no counts, an empty `BarData` is still set on the chart below.
        if ( mRespuestasContadores.size() > 0 )  {

            // Sumar los totales de las respuestas de la pregunta.
            for (int i = 0; i < respuestas.size(); i++) {
                // The Long count is converted through its string form to an Integer before being
                // added to the running total.
                if ( mRespuestasContadores.get(respuestas.get(i).getFbid()) != null ) {
                    totalResultados = totalResultados + Integer.valueOf(mRespuestasContadores.get(respuestas.get(i).getFbid()).toString());
                }
            }

            // Each answer gets its own data set, so the legend lists every answer text with its
            // colour.
            for (int ri = 0; ri < respuestas.size(); ri++) {

                ArrayList<BarEntry> values = new ArrayList<>();

                Long cuenta = 0L;

                // Answers with no count stay at 0 and are drawn as 0 % bars.
                if (mRespuestasContadores.get(respuestas.get(ri).getFbid()) != null) {
                    cuenta = mRespuestasContadores.get(respuestas.get(ri).getFbid());
                }

                // Dividing by a Double keeps the fraction, for example counts 30 and 10 give a
                // total of 40, so the bars are 75.0 and 25.0.
                Double porciento = (100 * cuenta) / Double.valueOf(totalResultados);

                // The x value is the answer's index in `respuestas`, which the marker uses to find
                // the answer text.
                values.add(new BarEntry(ri, Float.parseFloat(String.valueOf(porciento))));

                // create a dataset and give it a label
                set1 = new BarDataSet(values, respuestas.get(ri).getTexto());

                // A palette and then a colour in it are chosen at random for each bar, so colours
                // can repeat across bars and change on every redraw.
                Random rand = new Random();
                int paletteRandomPosition = rand.nextInt(ColorPalletes.size());
                int[] paletteColors = (int[]) ColorPalletes.get(paletteRandomPosition);

                int colorRandomPosition = rand.nextInt(paletteColors.length);

                int randomColor = paletteColors[colorRandomPosition];

                set1.setColor(randomColor);

                set1.setDrawValues(true);
                set1.setValueTextSize(11f);

                set1.setValueTextColor(Color.WHITE);

                // Data sets are added in `respuestas` order, matching their x positions.
                barData.addDataSet(set1);
            }
        }

        // A width of 0.5 leaves gaps between the bars, which sit at consecutive integer x values.
        barData.setBarWidth(0.5f);

        // Applied to every data set, so each bar's label reads as a one-decimal percentage.
        barData.setValueFormatter(new MyPercentageValueFormatter());

        // set data
        resultadosBarChart.setData(barData);

        // A new marker is created on each update, bound to this chart so it can keep itself within
        // the chart's bounds.
        MyMarkerView mv = new MyMarkerView(getContext(), R.layout.custom_marker_view);
        mv.setChartView(resultadosBarChart); // For bounds control
        resultadosBarChart.setMarker(mv); // Set the marker to the chart

        // Highlighting must be enabled for taps to select a bar and show the marker.
        resultadosBarChart.getData().setHighlightEnabled(true);

        resultadosBarChart.setPinchZoom(false);
        // `setFitBars` pads the x range so the first and last bars are not cut off at the edges.
        resultadosBarChart.setFitBars(true);

        resultadosBarChart.animateXY(700, 700);


        // Forces a redraw with the new data.
        resultadosBarChart.invalidate();

    }



    /**
     * Formats bar values with one decimal place and a percent sign, e.g. 33.333 becomes "33.3 %".
     * One integer digit is required, so 0.5 becomes "0.5 %".
     */
    public class MyPercentageValueFormatter implements IValueFormatter {

        /**
         * The pattern groups thousands and always shows exactly one decimal place.
         */
        private DecimalFormat mFormat;

        public MyPercentageValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

            // The rounded value gets a space and a percent sign appended; the entry, data set
            // index and viewport are not used.
            return mFormat.format(value) + " %";
        }
    }

    /**
     * Shows the answer text and its absolute count, not the percentage, above a tapped bar,
     * reading `respuestas` and `totalResultados` from the fragment.
     */
    public class MyMarkerView extends MarkerView {

        /**
         * Field initialisers run after the superclass constructor has inflated the layout, so this
         * lookup finds the text view.
         */
        private TextView tvContent = (TextView) findViewById(R.id.tvContent);

        public MyMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);

        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {

            // The bar's x is the answer index set in `updateGrafica`; the cast truncates it to an
            // int.
            int xindex = (int)(e.getX()/1);

            // Reverses the percentage, for example 25.0 % of a total of 40 gives round(10.0) = 10.
            int totalrespuestas = Math.round((e.getY() * totalResultados ) / 100);
            tvContent.setText(respuestas.get(xindex).getTexto() + " : \n" + totalrespuestas);

            // this will perform necessary layouting
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Shifts the marker left by half its width and up by its full height, so it sits
            // centred directly above the touched point.
            return new MPPointF(-(getWidth()/2), -getHeight());
        }

    }
}
