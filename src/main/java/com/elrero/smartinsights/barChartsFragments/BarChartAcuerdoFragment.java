/*
 * Draws, for one survey question, a bar chart with one bar per stored answer, each bar being a
 * weighted agreement percentage from 0 to 100. Arguments read in onCreate pick the question, the
 * filter level (tipo), the ids for that level and an optional date range. onCreateView styles the
 * chart, loads the question's answers from the local ORM, then makes a single Firebase read of the
 * question's option labels. That read's callback starts fetchResumenResultados, which reads
 * summary rows, optionally limited to the date range, and adds their per-option counts into
 * mRespuestasContadores before calling procesarResultados. procesarResultados needs respuestas and
 * mOpciones already filled, and these chained callbacks guarantee that order.
 */
package com.elrero.smartinsights.barChartsFragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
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
import com.elrero.smartinsights.models.ResultadoAcuerdo;
import com.elrero.smartinsights.models.ResultadoTabulado;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Its fields are set in the constructor, onCreate and onCreateView, and are then read later inside
 * asynchronous Firebase callbacks and by the inner marker class.
 */
public class BarChartAcuerdoFragment extends Fragment{

    TextView tituloPreguntaTV;
    List<Respuesta> respuestas;
    List<Resultado> resultados;
    /**
     * tipo chooses which branch of each summary row is read: "region", "distrito", "sucursal" or
     * "general". Any other value adds nothing to the counters, so procesarResultados draws no
     * chart.
     */
    String preguntaid, encuestauid, tipoPregunta, tipo, preguntaText, regionuid, distritouid, sucursaluid;
    /**
     * Upper-cased option labels, in the order opcion_1 to opcion_5 in which they were found. Its
     * size, 0 to 5, bounds the "o" keys read from each row and picks the agreement formula.
     */
    ArrayList<String> mOpciones;
    private BarChart resultadosBarChart;
    private ArrayList<ResultadoTabulado> mResultadosTabulados;
    /**
     * Raw list whose elements are ColorTemplate int[] palettes, cast back to int[] when a bar
     * colour is chosen.
     */
    ArrayList ColorPalletes;
    /**
     * Both values stay 0 unless a positive argument replaces them. The date filter is used only
     * when both are positive.
     */
    Long inDate, finDate;
    FirebaseDatabase mDatabase;
    /**
     * Keyed by an answer's fbid joined to "o" and the 1-based option index, e.g. fbid "abc" and
     * option 2 give "abco2". The value is that option's count summed over every row read.
     */
    HashMap<String, Long> mRespuestasContadores;
    /**
     * Keyed by answer fbid alone and stored as Integer. It is updated alongside the option
     * counters.
     */
    HashMap<String, Integer> mRespuestasTotales;
    Long totalResultados;
    String empresauid;

    /**
     * Fragments are rebuilt by the framework through this public no-argument constructor, so
     * configuration arrives through arguments and not through constructor parameters. The string
     * defaults stay in place only until onCreate copies the arguments over them.
     */
    public BarChartAcuerdoFragment(){
        //Constructor
        mResultadosTabulados = new ArrayList<>();
        encuestauid = "uid";
        tipoPregunta = "tipo";
        tipo = "tipo";
        preguntaText = "texto";
        preguntaid = "uid";
        regionuid = "uid";
        distritouid = "uid";
        sucursaluid = "uid";
        mOpciones = new ArrayList<>();
        ColorPalletes = new ArrayList();
        // Obtains the shared default database instance. Both database reads in this class go
        // through it.
        mDatabase = FirebaseDatabase.getInstance();
        mRespuestasContadores = new HashMap<String, Long>();
        mRespuestasTotales = new HashMap<String, Integer>();
        // Zero dates mean "no date filter" to fetchResumenResultados.
        totalResultados = 0L;
        inDate = 0L;
        finDate = 0L;
        empresauid = "uid";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist, each string field takes the bundle's value for its key.
        // Bundle.getString returns null for an absent key.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            preguntaid = bundle.getString("preguntauid");
            encuestauid = bundle.getString("encuestauid");
            tipoPregunta = bundle.getString("preguntatipo");
            tipo = bundle.getString("tipo");
            preguntaText = bundle.getString("preguntatexto");
            regionuid = bundle.getString("regionuid");
            distritouid = bundle.getString("distritouid");
            sucursaluid = bundle.getString("sucursaluid");
            empresauid = bundle.getString("empresauid");
            // get() is checked first because getLong returns 0 for a missing key. Only a positive
            // stored value replaces the 0 default, so a zero or negative date leaves the range
            // filter off.
            if (bundle.get("in_date") != null) {
                if(bundle.getLong("in_date") > 0) {
                    inDate = bundle.getLong("in_date");
                }
            }
            if (bundle.get("fin_date") != null) {
                if(bundle.getLong("fin_date") > 0) {
                    finDate = bundle.getLong("fin_date");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_barchart, container, false);
        tituloPreguntaTV = (TextView) view.findViewById(R.id.tituloPreguntaTV);
        tituloPreguntaTV.setText(preguntaText);
        // The chart is looked up by this layout id and cast to BarChart.
        resultadosBarChart = (BarChart) view.findViewById(R.id.resultadosPieChart);
        //Setting title size according to length
        if (preguntaText.length()>300){
            tituloPreguntaTV.setTextSize(14);
        } else if (preguntaText.length()>250) {
            tituloPreguntaTV.setTextSize(14);
        } else if (preguntaText.length()>250) {
            tituloPreguntaTV.setTextSize(14);
        } else if (preguntaText.length()>200) {
            tituloPreguntaTV.setTextSize(15);
        } else if (preguntaText.length()>150) {
            tituloPreguntaTV.setTextSize(16);
        } else if (preguntaText.length()>100) {
            tituloPreguntaTV.setTextSize(18);
        } else {
            tituloPreguntaTV.setTextSize(20);
        }

        // Six ColorTemplate palettes are collected here. procesarResultados picks one at random
        // for each bar and then a random colour inside it.
        ColorPalletes.add(ColorTemplate.COLORFUL_COLORS);
        ColorPalletes.add(ColorTemplate.LIBERTY_COLORS);
        ColorPalletes.add(ColorTemplate.JOYFUL_COLORS);
        ColorPalletes.add(ColorTemplate.VORDIPLOM_COLORS);
        ColorPalletes.add(ColorTemplate.PASTEL_COLORS);
        ColorPalletes.add(ColorTemplate.MATERIAL_COLORS);

        // The legend sits below the chart and wraps words, because it shows one entry per answer,
        // labelled with the answer's full upper-cased text.
        resultadosBarChart.getDescription().setEnabled(false);
        Legend l = resultadosBarChart.getLegend(); //Styling legend and its content
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setTextSize(11);

        // The X axis is hidden. Bars are told apart by legend colour and by the marker text that
        // appears when a bar is tapped.
        XAxis xAxis = resultadosBarChart.getXAxis();
        xAxis.setEnabled(false);

        // Both Y axes are fixed to 0–100 because every bar value is a percentage computed by
        // procesarResultados in that range.
        YAxis leftAxis = resultadosBarChart.getAxisLeft();
        leftAxis.setAxisMaximum(100f);
        leftAxis.setAxisMinimum(0f);
        YAxis rightAxis = resultadosBarChart.getAxisRight();
        rightAxis.setAxisMaximum(100f);
        rightAxis.setAxisMinimum(0f);

        // Diagonal gradient from dark to light grey behind the chart. Axis, grid and legend text
        // are set to white just below so they stand out against it.
        int[] colors = new int[] {Color.parseColor("#757575"),Color.parseColor("#BDBDBD")}; //Here you can set your colors
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,colors);
        gradient.setOrientation(GradientDrawable.Orientation.TL_BR);
        resultadosBarChart.setBackground(gradient);

        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setGridColor(Color.WHITE);
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setGridColor(Color.WHITE);
        l.setTextColor(Color.WHITE);

        // Loads the answers of this survey whose idpregunta is the survey id, a hyphen and the
        // question id; for example, "e1" and "p3" give "e1-p3". The answers are sorted by fbid,
        // and that order becomes each bar's x position and the index the marker uses to find the
        // answer text.
        respuestas = Select.from(Respuesta.class).where(
                Condition.prop("idcuestionario").eq(encuestauid), Condition.prop("idpregunta").eq(encuestauid+ "-" +preguntaid)).
                orderBy("fbid").list();
        // Clears the options and counters left by an earlier view of the same fragment instance,
        // so recreating the view does not add the same options or counts a second time.
        if(mOpciones!= null && mOpciones.size() > 0) {
            mOpciones.clear();
        }
        if(mRespuestasContadores!= null && mRespuestasContadores.size() > 0) {
            mRespuestasContadores.clear();
            totalResultados = 0L;
            mRespuestasTotales.clear();
        }

        // Single read of encuestas/<encuestauid>/preguntas/<preguntaid>. The summary fetch is
        // started only from this callback, because the counting loop is bounded by
        // mOpciones.size() and needs the options loaded first.
        mDatabase.getReference()
                .child("encuestas")
                .child(encuestauid)
                .child("preguntas")
                .child(preguntaid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue()!= null){
                            // An object node comes back from Firebase as a map. Options are
                            // checked one key at a time, so a missing key shifts the later ones
                            // down. With opcion_1, opcion_2 and opcion_4 present, the size is 3
                            // and opcion_4 sits at index 2, which pairs it with row key "o3".
                            HashMap<String, Object> opcionesH = (HashMap<String, Object>) dataSnapshot.getValue();
                            if(opcionesH.get("opcion_1") != null)
                                mOpciones.add(opcionesH.get("opcion_1").toString().toUpperCase());
                            if(opcionesH.get("opcion_2") != null)
                                mOpciones.add(opcionesH.get("opcion_2").toString().toUpperCase());
                            if(opcionesH.get("opcion_3") != null)
                                mOpciones.add(opcionesH.get("opcion_3").toString().toUpperCase());
                            if(opcionesH.get("opcion_4") != null)
                                mOpciones.add(opcionesH.get("opcion_4").toString().toUpperCase());
                            if(opcionesH.get("opcion_5") != null)
                                mOpciones.add(opcionesH.get("opcion_5").toString().toUpperCase());
                            // Runs only when the question node exists. If it does not, no summary
                            // is read and the chart stays empty.
                            fetchResumenResultados();
                        }
                    }

                    // A cancelled or denied read does nothing, so the chart keeps its empty state.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        // Returned before either database read finishes. The chart is filled later from the
        // callbacks.
        return view;
    }

    /**
     * Reads the summary rows under resumen_resultados/<empresauid>/<encuestauid>, either filtered
     * by date or not. Both branches then walk the rows the same way, adding option counts for the
     * chosen tipo and id into mRespuestasContadores.
     */
    private void fetchResumenResultados() {
        DatabaseReference resumen = mDatabase.getReference();
        //If there are dates, filter by dates
        if (inDate > 0 && finDate > 0) {
            // Orders rows by their "fecha" child and keeps those with fecha between inDate and
            // finDate. Firebase's startAt and endAt include both bounds.
            resumen
                    .child("resumen_resultados")
                    .child(empresauid)
                    .child(encuestauid)
                    .orderByChild("fecha")
                    .startAt(inDate)
                    .endAt(finDate)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // With no matching rows the method returns without calling
                            // procesarResultados, so nothing is drawn.
                            if(dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0){
                                // Each child is one summary row. For the region level, counts are
                                // read at region/<regionuid>/<preguntaid>/<answer fbid>/o<n>.
                                for(DataSnapshot renglon : dataSnapshot.getChildren()) {
                                    HashMap<String, Object> resultadosHash = (HashMap<String, Object>) renglon.getValue();
                                    if(tipo.equals("region")) {
                                        // The region branch is entered only when the row's
                                        // "region" value is itself a map. A row without one is
                                        // skipped.
                                        if (resultadosHash.get("region") != null && resultadosHash.get("region") instanceof HashMap) {
                                            HashMap<String, Object> regionH = (HashMap<String, Object>) resultadosHash.get("region");
                                            if (regionH.get(regionuid) != null) {
                                                HashMap<String, Object> regionOH = (HashMap<String, Object>) regionH.get(regionuid);
                                                if (regionOH.get(preguntaid) != null) {
                                                    HashMap<String, Object> preguntaH = (HashMap<String, Object>) regionOH.get(preguntaid);
                                                    //Procesar las respuestas
                                                    for (Respuesta respuesta : respuestas) {
                                                        // Answers that have no entry under this question in
                                                        // the row add nothing for that row.
                                                        if (preguntaH.get(respuesta.getFbid()) != null) {
                                                            HashMap<String, Object> opcionesH = (HashMap<String, Object>) preguntaH.get(respuesta.getFbid());
                                                            //Recorrer mOpciones
                                                            for (int i = 0; i < mOpciones.size(); i++) {
                                                                if (opcionesH.get("o" + (i + 1)) != null) {
                                                                // Adds this row's count to the running count for the
                                                                // answer and option. For example, o2 = 4 in one row
                                                                // and 3 in the next leaves "fbido2" at 7. The cast
                                                                // to Long works because Firebase returns whole
                                                                // numbers as Long.
                                                                Long sumaOpcion = 0L;
                                                                if (mRespuestasContadores.get(respuesta.getFbid() + "o" + (i + 1)) != null) {
                                                                    sumaOpcion = mRespuestasContadores.get(respuesta.getFbid() + "o" + (i + 1));
                                                                    sumaOpcion += (Long) opcionesH.get("o" + (i + 1));
                                                                } else {
                                                                    sumaOpcion = (Long) opcionesH.get("o" + (i + 1));
                                                                }
                                                                mRespuestasContadores.put(respuesta.getFbid() + "o" + (i + 1), sumaOpcion);
                                                                //Sacar el total
                                                                Integer sumaOpcionInteger = 0;
                                                                if (mRespuestasTotales.get(respuesta.getFbid()) != null) {
                                                                    sumaOpcionInteger = mRespuestasTotales.get(respuesta.getFbid());
                                                                    sumaOpcion += sumaOpcionInteger;
                                                                }
                                                                mRespuestasTotales.put(respuesta.getFbid(), Integer.valueOf(sumaOpcion.toString()));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("distrito")) {
                                        // Same accumulation as the region branch, reading
                                        // distrito/<distritouid>/<preguntaid>/<fbid>/o<n> from
                                        // each row.
                                        if (resultadosHash.get("distrito") != null && resultadosHash.get("distrito") instanceof HashMap) {
                                            HashMap<String, Object> distritoH = (HashMap<String, Object>) resultadosHash.get("distrito");
                                            if (distritoH.get(distritouid) != null) {
                                                HashMap<String, Object> distritoOH = (HashMap<String, Object>) distritoH.get(distritouid);
                                                if (distritoOH.get(preguntaid) != null) {
                                                    HashMap<String, Object> preguntaH = (HashMap<String, Object>) distritoOH.get(preguntaid);
                                                    //Procesar las respuestas
                                                    for (Respuesta respuesta : respuestas) {
                                                        if (preguntaH.get(respuesta.getFbid()) != null) {
                                                            HashMap<String, Object> opcionesH = (HashMap<String, Object>) preguntaH.get(respuesta.getFbid());
                                                            //Recorrer mOpciones
                                                            for (int i = 0; i < mOpciones.size(); i++) {
                                                                // Same null check on each "o" key, so an option
                                                                // missing from a row contributes nothing for that
                                                                // row.
                                                                if(opcionesH.get("o" + (i + 1)) != null) {
                                                                    Long sumaOpcion = 0L;
                                                                    if (mRespuestasContadores.get(respuesta.getFbid() + "o" + (i + 1)) != null) {
                                                                        sumaOpcion = mRespuestasContadores.get(respuesta.getFbid() + "o" + (i + 1));
                                                                        sumaOpcion += (Long) opcionesH.get("o" + (i + 1));
                                                                    } else {
                                                                        sumaOpcion = (Long) opcionesH.get("o" + (i + 1));
                                                                    }
                                                                    mRespuestasContadores.put(respuesta.getFbid() + "o" + (i + 1), sumaOpcion);
                                                                    //Sacar el total
                                                                    Integer sumaOpcionInteger = 0;
                                                                    if (mRespuestasTotales.get(respuesta.getFbid()) != null) {
                                                                        sumaOpcionInteger = mRespuestasTotales.get(respuesta.getFbid());
                                                                        sumaOpcion += sumaOpcionInteger;
                                                                    }
                                                                    mRespuestasTotales.put(respuesta.getFbid(), Integer.valueOf(sumaOpcion.toString()));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("sucursal")) {
                                        // Same accumulation, reading
                                        // sucursal/<sucursaluid>/<preguntaid>/<fbid>/o<n>.
                                        if (resultadosHash.get("sucursal") != null && resultadosHash.get("sucursal") instanceof HashMap) {
                                            HashMap<String, Object> sucursalH = (HashMap<String, Object>) resultadosHash.get("sucursal");
                                            if (sucursalH.get(sucursaluid) != null) {
                                                HashMap<String, Object> sucursalOH = (HashMap<String, Object>) sucursalH.get(sucursaluid);
                                                if (sucursalOH.get(preguntaid) != null) {
                                                    HashMap<String, Object> preguntaH = (HashMap<String, Object>) sucursalOH.get(preguntaid);
                                                    //Procesar las respuestas
                                                    for (Respuesta respuesta : respuestas) {
                                                        if (preguntaH.get(respuesta.getFbid()) != null) {
                                                            HashMap<String, Object> opcionesH = (HashMap<String, Object>) preguntaH.get(respuesta.getFbid());
                                                            //Recorrer mOpciones
                                                            for (int i = 0; i < mOpciones.size(); i++) {
                                                                if(opcionesH.get("o" + (i + 1))!= null) {
                                                                    Long sumaOpcion = 0L;
                                                                    if (mRespuestasContadores.get(respuesta.getFbid() + "o" + (i + 1)) != null) {
                                                                        sumaOpcion = mRespuestasContadores.get(respuesta.getFbid() + "o" + (i + 1));
                                                                        sumaOpcion += (Long) opcionesH.get("o" + (i + 1));
                                                                    } else {
                                                                        sumaOpcion = (Long) opcionesH.get("o" + (i + 1));
                                                                    }
                                                                    mRespuestasContadores.put(respuesta.getFbid() + "o" + (i + 1), sumaOpcion);
                                                                    //Sacar el total
                                                                    Integer sumaOpcionInteger = 0;
                                                                    if (mRespuestasTotales.get(respuesta.getFbid()) != null) {
                                                                        sumaOpcionInteger = mRespuestasTotales.get(respuesta.getFbid());
                                                                        sumaOpcion += sumaOpcionInteger;
                                                                    }
                                                                    mRespuestasTotales.put(respuesta.getFbid(), Integer.valueOf(sumaOpcion.toString()));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("general")) {
                                        // The general level always reads under the fixed key "h1"
                                        // and does not use any region, district or branch id.
                                        if (resultadosHash.get("general") != null) {
                                            HashMap<String, Object> generalH = (HashMap<String, Object>) resultadosHash.get("general");
                                            if (generalH.get("h1") != null) {
                                                HashMap<String, Object> h1H = (HashMap<String, Object>) generalH.get("h1");
                                                if (h1H.get(preguntaid) != null) {
                                                    HashMap<String, Object> preguntaH = (HashMap<String, Object>) h1H.get(preguntaid);
                                                    //Procesar las respuestas
                                                    for (Respuesta respuesta : respuestas) {
                                                        if (preguntaH.get(respuesta.getFbid()) != null) {
                                                            HashMap<String, Object> opcionesH = (HashMap<String, Object>) preguntaH.get(respuesta.getFbid());
                                                            //Recorrer mOpciones
                                                            for (int i = 0; i < mOpciones.size(); i++) {
                                                                // Counts for the general level add into the same
                                                                // counter keys, so the totals combine all rows in
                                                                // the date range.
                                                                if(opcionesH.get("o" + (i + 1))!= null) {
                                                                    Long sumaOpcion = 0L;
                                                                    if (mRespuestasContadores.get(respuesta.getFbid() + "o" + (i + 1)) != null) {
                                                                        sumaOpcion = mRespuestasContadores.get(respuesta.getFbid() + "o" + (i + 1));
                                                                        sumaOpcion += (Long) opcionesH.get("o" + (i + 1));
                                                                    } else {
                                                                        sumaOpcion = (Long) opcionesH.get("o" + (i + 1));
                                                                    }
                                                                    mRespuestasContadores.put(respuesta.getFbid() + "o" + (i + 1), sumaOpcion);
                                                                    //Sacar el total
                                                                    Integer sumaOpcionInteger = 0;
                                                                    if (mRespuestasTotales.get(respuesta.getFbid()) != null) {
                                                                        sumaOpcionInteger = mRespuestasTotales.get(respuesta.getFbid());
                                                                        sumaOpcion += sumaOpcionInteger;
                                                                    }
                                                                    mRespuestasTotales.put(respuesta.getFbid(), Integer.valueOf(sumaOpcion.toString()));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Called once, after all rows are summed, so every percentage
                                // reflects the whole date range and not a single row.
                                procesarResultados();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        } else {
            // Without a complete date range, every summary row of the survey is read and summed.
            resumen
                    .child("resumen_resultados")
                    .child(empresauid)
                    .child(encuestauid)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0){
                                for(DataSnapshot renglon : dataSnapshot.getChildren()){
                                    HashMap<String, Object> resultadosHash = (HashMap<String, Object>) renglon.getValue();
                                    // The branch logic below is the same as in the filtered read;
                                    // only the set of rows being walked differs.
                                    if(tipo.equals("region")) {
                                        if (resultadosHash.get("region") != null && resultadosHash.get("region") instanceof HashMap) {
                                            HashMap<String, Object> regionH = (HashMap<String, Object>) resultadosHash.get("region");
                                            if (regionH.get(regionuid) != null) {
                                                HashMap<String, Object> regionOH = (HashMap<String, Object>) regionH.get(regionuid);
                                                if (regionOH.get(preguntaid) != null) {
                                                    HashMap<String, Object> preguntaH = (HashMap<String, Object>) regionOH.get(preguntaid);
                                                    //Procesar las respuestas
                                                    for (Respuesta respuesta : respuestas) {
                                                        if (preguntaH.get(respuesta.getFbid()) != null) {
                                                            HashMap<String, Object> opcionesH = (HashMap<String, Object>) preguntaH.get(respuesta.getFbid());
                                                            //Recorrer mOpciones
                                                            for (int i = 0; i < mOpciones.size(); i++) {
                                                                // An option key absent from this row is skipped, and
                                                                // that answer's running count for it stays as it
                                                                // was.
                                                                if(opcionesH.get("o" + (i + 1))!= null) {
                                                                    Long sumaOpcion = 0L;
                                                                    if (mRespuestasContadores.get(respuesta.getFbid() + "o" + (i + 1)) != null) {
                                                                        sumaOpcion = mRespuestasContadores.get(respuesta.getFbid() + "o" + (i + 1));
                                                                        sumaOpcion += (Long) opcionesH.get("o" + (i + 1));
                                                                    } else {
                                                                        sumaOpcion = (Long) opcionesH.get("o" + (i + 1));
                                                                    }
                                                                    mRespuestasContadores.put(respuesta.getFbid() + "o" + (i + 1), sumaOpcion);
                                                                    //Sacar el total
                                                                    Integer sumaOpcionInteger = 0;
                                                                    if (mRespuestasTotales.get(respuesta.getFbid()) != null) {
                                                                        sumaOpcionInteger = mRespuestasTotales.get(respuesta.getFbid());
                                                                        sumaOpcion += sumaOpcionInteger;
                                                                    }
                                                                    mRespuestasTotales.put(respuesta.getFbid(), Integer.valueOf(sumaOpcion.toString()));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("distrito")) {
                                        // District level, reading
                                        // distrito/<distritouid>/<preguntaid>/<fbid>/o<n> from
                                        // each row.
                                        if (resultadosHash.get("distrito") != null && resultadosHash.get("distrito") instanceof HashMap) {
                                            HashMap<String, Object> distritoH = (HashMap<String, Object>) resultadosHash.get("distrito");
                                            if (distritoH.get(distritouid) != null) {
                                                HashMap<String, Object> distritoOH = (HashMap<String, Object>) distritoH.get(distritouid);
                                                if (distritoOH.get(preguntaid) != null) {
                                                    HashMap<String, Object> preguntaH = (HashMap<String, Object>) distritoOH.get(preguntaid);
                                                    //Procesar las respuestas
                                                    for (Respuesta respuesta : respuestas) {
                                                        if (preguntaH.get(respuesta.getFbid()) != null) {
                                                            HashMap<String, Object> opcionesH = (HashMap<String, Object>) preguntaH.get(respuesta.getFbid());
                                                            //Recorrer mOpciones
                                                            for (int i = 0; i < mOpciones.size(); i++) {
                                                                if(opcionesH.get("o" + (i + 1)) != null) {
                                                                    Long sumaOpcion = 0L;
                                                                    if (mRespuestasContadores.get(respuesta.getFbid() + "o" + (i + 1)) != null) {
                                                                        sumaOpcion = mRespuestasContadores.get(respuesta.getFbid() + "o" + (i + 1));
                                                                        sumaOpcion += (Long) opcionesH.get("o" + (i + 1));
                                                                    } else {
                                                                        sumaOpcion = (Long) opcionesH.get("o" + (i + 1));
                                                                    }
                                                                    mRespuestasContadores.put(respuesta.getFbid() + "o" + (i + 1), sumaOpcion);
                                                                    //Sacar el total
                                                                    Integer sumaOpcionInteger = 0;
                                                                    if (mRespuestasTotales.get(respuesta.getFbid()) != null) {
                                                                        sumaOpcionInteger = mRespuestasTotales.get(respuesta.getFbid());
                                                                        sumaOpcion += sumaOpcionInteger;
                                                                    }
                                                                    mRespuestasTotales.put(respuesta.getFbid(), Integer.valueOf(sumaOpcion.toString()));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("sucursal")) {
                                        // Branch level, reading
                                        // sucursal/<sucursaluid>/<preguntaid>/<fbid>/o<n> from
                                        // each row.
                                        if (resultadosHash.get("sucursal") != null && resultadosHash.get("sucursal") instanceof HashMap) {
                                            HashMap<String, Object> sucursalH = (HashMap<String, Object>) resultadosHash.get("sucursal");
                                            if (sucursalH.get(sucursaluid) != null) {
                                                HashMap<String, Object> sucursalOH = (HashMap<String, Object>) sucursalH.get(sucursaluid);
                                                if (sucursalOH.get(preguntaid) != null) {
                                                    HashMap<String, Object> preguntaH = (HashMap<String, Object>) sucursalOH.get(preguntaid);
                                                    //Procesar las respuestas
                                                    for (Respuesta respuesta : respuestas) {
                                                        if (preguntaH.get(respuesta.getFbid()) != null) {
                                                            HashMap<String, Object> opcionesH = (HashMap<String, Object>) preguntaH.get(respuesta.getFbid());
                                                            //Recorrer mOpciones
                                                            for (int i = 0; i < mOpciones.size(); i++) {
                                                                if(opcionesH.get("o" + (i + 1)) != null) {
                                                                    Long sumaOpcion = 0L;
                                                                    if (mRespuestasContadores.get(respuesta.getFbid() + "o" + (i + 1)) != null) {
                                                                        sumaOpcion = mRespuestasContadores.get(respuesta.getFbid() + "o" + (i + 1));
                                                                        sumaOpcion += (Long) opcionesH.get("o" + (i + 1));
                                                                    } else {
                                                                        sumaOpcion = (Long) opcionesH.get("o" + (i + 1));
                                                                    }
                                                                    mRespuestasContadores.put(respuesta.getFbid() + "o" + (i + 1), sumaOpcion);
                                                                    //Sacar el total
                                                                    Integer sumaOpcionInteger = 0;
                                                                    if (mRespuestasTotales.get(respuesta.getFbid()) != null) {
                                                                        sumaOpcionInteger = mRespuestasTotales.get(respuesta.getFbid());
                                                                        sumaOpcion += sumaOpcionInteger;
                                                                    }
                                                                    mRespuestasTotales.put(respuesta.getFbid(), Integer.valueOf(sumaOpcion.toString()));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("general")) {
                                        // General level under the fixed "h1" key, as in the
                                        // filtered read.
                                        if (resultadosHash.get("general") != null) {
                                            HashMap<String, Object> generalH = (HashMap<String, Object>) resultadosHash.get("general");
                                            if (generalH.get("h1") != null) {
                                                HashMap<String, Object> h1H = (HashMap<String, Object>) generalH.get("h1");
                                                if (h1H.get(preguntaid) != null) {
                                                    HashMap<String, Object> preguntaH = (HashMap<String, Object>) h1H.get(preguntaid);
                                                    //Procesar las respuestas
                                                    for (int l = 0; l < respuestas.size(); l++) {
                                                        Respuesta respuesta = respuestas.get(l);
                                                        if (preguntaH.get(respuesta.getFbid()) != null) {
                                                            HashMap<String, Object> opcionesH = (HashMap<String, Object>) preguntaH.get(respuesta.getFbid());
                                                            //Recorrer mOpciones
                                                            for (int i = 0; i < mOpciones.size(); i++) {
                                                                if(opcionesH.get("o" + (i + 1)) != null) {
                                                                    Long sumaOpcion = 0L;
                                                                    if (mRespuestasContadores.get(respuesta.getFbid() + "o" + (i + 1)) != null) {
                                                                        sumaOpcion = mRespuestasContadores.get(respuesta.getFbid() + "o" + (i + 1));
                                                                        sumaOpcion += (Long) opcionesH.get("o" + (i + 1));
                                                                    } else {
                                                                        sumaOpcion = (Long) opcionesH.get("o" + (i + 1));
                                                                    }
                                                                    mRespuestasContadores.put(respuesta.getFbid() + "o" + (i + 1), sumaOpcion);
                                                                    //Sacar el total
                                                                    Integer sumaOpcionInteger = 0;
                                                                    if (mRespuestasTotales.get(respuesta.getFbid()) != null) {
                                                                        sumaOpcionInteger = mRespuestasTotales.get(respuesta.getFbid());
                                                                        sumaOpcion += sumaOpcionInteger;
                                                                    }
                                                                    mRespuestasTotales.put(respuesta.getFbid(), Integer.valueOf(sumaOpcion.toString()));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Builds the chart once the unfiltered rows have all been added.
                                procesarResultados();
                            }
                        }

                        // A failed summary read leaves the chart without data.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }

    }

    /**
     * Turns the summed counts into one agreement percentage per answer and draws them as bars with
     * value labels and a tap marker.
     */
    private void procesarResultados() {
        // The callbacks can return after the fragment has been detached. Without a context the
        // marker view below cannot be built, so the method stops.
        if (getContext() == null) return;

        ArrayList<ResultadoAcuerdo> resultadoAcuerdos = new ArrayList<>();
        BarDataSet barDataSet;
        BarData data = new BarData();

        // If no row gave any count, nothing is set on the chart and it keeps showing its no-data
        // state.
        if (mRespuestasContadores.size() > 0) {
            //Contar
            //Iterar las respuestas
            for(int i = 0; i < respuestas.size(); i++) {
                ArrayList<BarEntry> aEntries = new ArrayList<>();
                ResultadoAcuerdo r = new ResultadoAcuerdo();
                r.setRespuestaTexto(respuestas.get(i).getTexto());
                // All five option counts start at zero, so options beyond mOpciones.size() add
                // nothing to the sums below.
                r.setOp2(0);
                r.setOp4(0);
                r.setOp1(0);
                r.setOp5(0);
                r.setOp3(0);
                r.setTotal(0);
                int acuerdo = 0;
                //Contar resultados para cada opción
                for (int j = 0; j < mOpciones.size(); j++) {
                    if (j == 0 && mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (j + 1)) != null) {
                        r.setOp1(r.getOp1() + Integer.valueOf(mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (j + 1)).toString()));
                    }
                    else if (j == 1 && mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (j + 1)) != null) {
                        r.setOp2(r.getOp2() + Integer.valueOf(mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (j + 1)).toString()));
                    }
                    else if (j == 2 && mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (j + 1)) != null) {
                        r.setOp3(r.getOp3() + Integer.valueOf(mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (j + 1)).toString()));
                    }
                    else if (j == 3 && mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (j + 1)) != null) {
                        r.setOp4(r.getOp4() + Integer.valueOf(mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (j + 1)).toString()));
                    }
                    else if (j == 4 && mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (j + 1)) != null) {
                        r.setOp5(r.getOp5() + Integer.valueOf(mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (j + 1)).toString()));
                    }
                    // Obtener acuerdo
                    //Acuerdo
                    if(mOpciones.size() == 2) {
                        int denominador = (r.getOp1() + r.getOp2() + r.getOp3() + r.getOp4() + r.getOp5()) * (mOpciones.size()-1);
                        // The integer division happens before the casts, so the fraction is
                        // already dropped. A zero denominator gives 0.
                        acuerdo = (int) (double) (denominador > 0 ? (( r.getOp1() * (mOpciones.size()-1) ))*100 / denominador : 0);
                        r.setTotal(acuerdo);
                    }
                    if(mOpciones.size() == 3) {
                        int denominador = (r.getOp1() + r.getOp2() + r.getOp3() + r.getOp4() + r.getOp5()) * (mOpciones.size()-1);
                        // Three options: op1 = 1, op2 = 2, op3 = 1 gives (1·2 + 2·1)·100 / (4·2) =
                        // 400 / 8 = 50.
                        acuerdo = (int) (double) (denominador > 0 ? ( r.getOp1() * (mOpciones.size()-1) + r.getOp2() * (mOpciones.size()-2))*100 / denominador : 0);
                        r.setTotal(acuerdo);
                    }
                    if(mOpciones.size() == 4) {
                        int denominador = (r.getOp1() + r.getOp2() + r.getOp3() + r.getOp4() + r.getOp5()) * (mOpciones.size()-1);
                        // Four options weight op1, op2 and op3 by 3, 2 and 1; op4 adds only to the
                        // denominator.
                        acuerdo = (int) (double) (denominador > 0 ? (( r.getOp1() * (mOpciones.size()-1) + r.getOp2() * (mOpciones.size()-2) + r.getOp3() * (mOpciones.size()-3) ))*100 / denominador : 0);
                        r.setTotal(acuerdo);
                    }
                    // Five options: op1 = 2, op2 = 1, op5 = 1 gives numerator 2·4 + 1·3 = 11 and
                    // denominator 4·4 = 16, so 1100 / 16 truncates to 68. With fewer than two
                    // options no branch runs and the value stays 0.
                    if(mOpciones.size() == 5) {
                        int numerador = (r.getOp1() * (mOpciones.size()-1) + r.getOp2() * (mOpciones.size()-2) + r.getOp3() * (mOpciones.size()-3) + r.getOp4() * (mOpciones.size()-4));
                        int denominador = (r.getOp1() + r.getOp2() + r.getOp3() + r.getOp4() + r.getOp5() ) * (mOpciones.size()-1);
                        acuerdo = (int) (denominador > 0 ? numerador * 100 / denominador : 0.0);
                        r.setTotal(acuerdo);
                    }
                }
                // creating new entry for BarEntry
                aEntries.add(new BarEntry(i, Float.parseFloat(String.valueOf(acuerdo))));
                // Each answer is its own data set, so its upper-cased text appears as its own
                // legend entry.
                barDataSet = new BarDataSet(aEntries, respuestas.get(i).getTexto().toUpperCase());
                // A new random palette and colour are drawn for each bar, so colours change
                // between runs and two bars can share a colour.
                Random rnd = new Random();
                int c = rnd.nextInt(ColorPalletes.size()); // get a random pallete index.
                int[] colors = (int[]) ColorPalletes.get(c); // get the pallete colour scheme
                barDataSet.setColor(colors[rnd.nextInt(colors.length)]); // get a random colour from the pallete
                barDataSet.setDrawValues(true);
                barDataSet.setValueTextSize(11);
                barDataSet.setValueTextColor(Color.WHITE);
                data.addDataSet(barDataSet);
            }

            // Bars sit at whole-number x positions and take half a unit, which leaves a gap
            // between neighbours.
            data.setBarWidth(0.5f);

            // Applies one formatter to every data set, so a bar of 68 is labelled "68.0 %".
            data.setValueFormatter(new MyPercentageValueFormatter());

            // below line we are setting data
            // for our bar chart.
            resultadosBarChart.setData(data);

            // Marker shown when a bar is highlighted. setChartView ties it to this chart so its
            // placement can be kept inside the chart bounds.
            MyMarkerView mv = new MyMarkerView(this.getContext(), R.layout.custom_marker_view);
            // Set the marker to the Chart
            mv.setChartView(resultadosBarChart);
            resultadosBarChart.setMarker(mv);

            // Tapping a bar highlights its entry, and the highlight is what makes the marker above
            // draw.
            resultadosBarChart.getData().setHighlightEnabled(true);

            resultadosBarChart.setPinchZoom(false);

            // below line we are setting fit bars
            // to our bar chart to false.
            resultadosBarChart.setFitBars(false);

            // Animates both axes over 700 ms. invalidate forces a redraw with the new data.
            resultadosBarChart.animateXY(700, 700);
            resultadosBarChart.invalidate();
        }
    }

    /**
     * Labels every bar value with one decimal place and a trailing percent sign.
     */
    public class MyPercentageValueFormatter implements IValueFormatter{

        private DecimalFormat mFormat;

        public MyPercentageValueFormatter() {
            // The pattern groups thousands and always shows one decimal: 68f gives "68.0", 1234.5f
            // gives "1,234.5". The separator symbols follow the default locale.
            mFormat = new DecimalFormat("###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                        ViewPortHandler viewPortHandler) {
            // The entry, data-set index and viewport are not used. Only the value decides the
            // label.
            return mFormat.format(value) + " %";
        }
    }

    /**
     * Non-static inner class, so it reads the enclosing fragment's respuestas list to show the
     * tapped answer's text.
     */
    public class MyMarkerView extends MarkerView {

        /**
         * Field initialisers run after the MarkerView constructor has inflated layoutResource, so
         * this lookup finds the text view in custom_marker_view.
         */
        private TextView tvContent = (TextView) findViewById(R.id.tvContent);

        public MyMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {

            // Entries were placed at x = i, so truncating x gives the answer's index in
            // respuestas; for example, x = 2.0 selects the third answer.
            int posicion = (int) (e.getX() / 1);
            // The height is already a whole percentage, so the int cast loses nothing.
            int calificacion = (int) e.getY();
            // Shows the answer text, then the percentage on a new line, e.g. "text : " followed by
            // "68 %".
            tvContent.setText(respuestas.get(posicion).getTexto() + " : " + "\n" + calificacion + " %"); // set the answer text and value as the display text

            // The base call measures and lays out the marker again so it fits the new text.
            super.refreshContent(e, highlight);
            Log.d("CONTENT", e.getX() + "-" + e.getY());
        }

        @Override
        public MPPointF getOffset() {
            // Centres the marker horizontally and places it above the touched point. A 200×80 view
            // gets an offset of (−100, −80).
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }
}
