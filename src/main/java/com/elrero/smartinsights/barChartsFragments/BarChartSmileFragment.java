/*
 * Shows, for one survey question, what share of answers were satisfied, neutral or unsatisfied, as
 * a three-bar chart read from Firebase Realtime Database. onCreate copies the fragment arguments
 * into fields. onCreateView builds and styles the chart, resets the counters, and runs one
 * single-value query on resumen_resultados/{empresauid}/{encuestauid}, filtered by "fecha" only
 * when both dates are set. The callback adds up the stored counts for the chosen scope (region,
 * distrito, sucursal or general) across every child, then calls procesarResultados to turn the
 * totals into percentages. The inner marker turns a tapped percentage back into a count using the
 * shared totalResultados, and the inner formatter adds a percent sign to bar values.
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
import com.github.mikephil.charting.utils.ColorTemplate;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.models.Resultado;
import com.elrero.smartinsights.models.ResultadoTabulado;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * State moves one way: arguments go into fields, the query callback fills mRespuestasContadores,
 * and procesarResultados reads it. The two inner classes are non-static, so they read
 * totalResultados and respuestasG from the fragment instance that created them.
 */
public class BarChartSmileFragment extends Fragment {

    //vistas
    private BarChart resultadosBarChart;

    //atributos firebase
    String preguntaid = "uid";
    /**
     * Second key in the query path, after empresauid. The "uid" default is kept only when the
     * fragment has no arguments at all.
     */
    String encuestauid = "uid";
    String tipoPregunta = "tipo";

    /**
     * Capitalised answer labels, indexed by a bar's x position when the marker builds its text.
     */
    ArrayList<String> respuestasG = new ArrayList<>();

    List<Resultado> resultados;

    //atributos de la pregunta y pantalla
    String tipo = "tipo";
    /**
     * Key looked up under each child's "region" map, used only when tipo is "region". distritouid
     * and sucursaluid play the same role for "distrito" and "sucursal".
     */
    String regionuid = "uid";
    String distritouid = "uid";
    String sucursaluid = "uid";
    /**
     * Set as the chart title; its length also picks the title's text size in onCreateView, so it
     * must be non-null by then.
     */
    String preguntaText = "texto";

    //vistas
    TextView tituloPreguntaTV;

    //clases
    private ArrayList<ResultadoTabulado> mResultadosTabulados = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so every field read by the query already holds its argument
        // value when the query path is built.
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Bundle.getString returns null for a missing key, so when arguments exist but a key is
        // absent, the null replaces the "uid" or "tipo" default.
        if (args != null) {
            //de la encuesta
            preguntaid = args.getString("preguntauid");
            encuestauid = args.getString("encuestauid");
            tipoPregunta = args.getString("preguntatipo");
            tipo = args.getString("tipo");
            preguntaText = args.getString("preguntatexto");
            regionuid = args.getString("regionuid");
            distritouid = args.getString("distritouid");
            sucursaluid = args.getString("sucursaluid");
            empresauid = args.getString("empresauid");
            // Checking get() first separates a missing key from a stored 0, because getLong
            // returns 0 for a missing key. Values that are not positive leave the date at 0, which
            // means no date filter.
            if (args.get("in_date") != null && args.getLong("in_date") > 0)
                inDate = args.getLong("in_date");
            if (args.get("fin_date") != null && args.getLong("fin_date") > 0)
                finDate = args.getLong("fin_date");
        }
    }

    ArrayList ColorPalletes = new ArrayList();

    /**
     * Maps each lowercase answer key to its count summed over every matching child of the query.
     * onCreateView seeds all three keys with 0, so procesarResultados can add the three values
     * without unboxing a null.
     */
    HashMap<String, Long> mRespuestasContadores = new HashMap<>();

    /**
     * Gets the default database instance when the field is initialised, before onCreate runs.
     */
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();

    /**
     * Sum of the three counters, set in procesarResultados. MyMarkerView reads it to turn a
     * percentage back into a count.
     */
    Long totalResultados = 0L;
    String empresauid = "uid";

    /**
     * Lowercase keys in a fixed order: satisfecho, neutro, insatisfecho. An answer's index here is
     * its bar's x position and its index into the colours, the legend labels and respuestasG.
     */
    ArrayList<String> respuestas = new ArrayList<>();
    /**
     * 0 means the date is unset. The date-range query is used only when both inDate and finDate
     * are above 0.
     */
    Long inDate = 0L;
    Long finDate = 0L;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, as Fragment.onCreateView expects; the fragment
        // manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_barchart, container, false);

        tituloPreguntaTV = (TextView) view.findViewById(R.id.tituloPreguntaTV);
        tituloPreguntaTV.setText(preguntaText);

        // The layout id says PieChart, but the view is cast to BarChart, so the layout must
        // declare a BarChart under that id.
        resultadosBarChart = (BarChart) view.findViewById(R.id.resultadosPieChart);

        // Longer titles get a smaller font. For example, 220 characters gives 15, 120 gives 18, 80
        // gives 20, and anything above 250 gives 14.
        if (preguntaText.length() > 300)
            tituloPreguntaTV.setTextSize(14);
        else if (preguntaText.length() > 250)
            tituloPreguntaTV.setTextSize(14);
        else if (preguntaText.length() > 250)
            tituloPreguntaTV.setTextSize(14);
        else if (preguntaText.length() > 200)
            tituloPreguntaTV.setTextSize(15);
        else if (preguntaText.length() > 150)
            tituloPreguntaTV.setTextSize(16);
        else if (preguntaText.length() > 100)
            tituloPreguntaTV.setTextSize(18);
        else
            tituloPreguntaTV.setTextSize(20);

        //paletas de colores
        ColorPalletes.add(ColorTemplate.COLORFUL_COLORS);
        ColorPalletes.add(ColorTemplate.LIBERTY_COLORS);
        ColorPalletes.add(ColorTemplate.JOYFUL_COLORS);
        ColorPalletes.add(ColorTemplate.VORDIPLOM_COLORS);
        ColorPalletes.add(ColorTemplate.PASTEL_COLORS);
        ColorPalletes.add(ColorTemplate.MATERIAL_COLORS);

        // The chart's built-in description text is turned off; the question title TextView serves
        // as the heading.
        resultadosBarChart.getDescription().setEnabled(false);

        // The legend holds one entry per data set, so three entries appear, centred under the
        // chart and wrapping to a new line when the width runs out.
        Legend l = resultadosBarChart.getLegend();
        l.setWordWrapEnabled(true);

        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setTextSize(10);

        XAxis xAxis = resultadosBarChart.getXAxis();
        // The x axis is hidden because bars sit at plain indexes 0 to 2; the legend and the marker
        // name them instead.
        xAxis.setEnabled(false);

        YAxis leftAxis = resultadosBarChart.getAxisLeft();
        // Both y axes are fixed to 0 to 100 because each bar value is a percentage of
        // totalResultados.
        leftAxis.setAxisMaximum(100);
        leftAxis.setAxisMinimum(0);
        YAxis rightAxis = resultadosBarChart.getAxisRight();
        rightAxis.setAxisMaximum(100);
        rightAxis.setAxisMinimum(0);

        // Builds a two-colour gradient for the chart background. The next call replaces the
        // constructor's TOP_BOTTOM direction with a diagonal from top-left to bottom-right.
        int[] colors = new int[]{ Color.parseColor("#757575"), Color.parseColor("#bdbdbd")};
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,colors);

        gd.setOrientation(GradientDrawable.Orientation.TL_BR);
        resultadosBarChart.setBackground(gd);

        // Axis labels, grid lines and legend text are drawn in white so they show against the grey
        // gradient.
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setGridColor(Color.WHITE);

        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setGridColor(Color.WHITE);

        l.setTextColor(Color.WHITE);

        // The fragment instance and its fields can outlive its view, so onCreateView may run
        // again. Clearing here stops a new query from adding to the counts and labels left by an
        // earlier one.
        mResultadosTabulados.clear();
        respuestas.clear();
        respuestasG.clear();
        if (resultados != null && resultados.size() > 0)
            resultados.clear();
        if (mRespuestasContadores != null && mRespuestasContadores.size() > 0) {
            mRespuestasContadores.clear();
            totalResultados = 0L;
        }
        // The order in which keys are added here sets the left-to-right order of the bars.
        respuestas.add("satisfecho");
        respuestas.add("neutro");
        respuestas.add("insatisfecho");
        // Seeding each key with 0 keeps procesarResultados' sum and per-bar lookups non-null even
        // when no child holds that answer.
        mRespuestasContadores.put("satisfecho", 0L);
        mRespuestasContadores.put("insatisfecho", 0L);
        mRespuestasContadores.put("neutro", 0L);
        // Reference to the database root; the query path is built below it with child calls.
        DatabaseReference mResultadoContadoRef = mDatabase.getReference();

        // Date-filtered branch. Children are ordered by their "fecha" value, and startAt/endAt
        // keep only those from inDate to finDate, inclusive at both ends. The listener fires once
        // and is then removed.
        if (inDate > 0 && finDate > 0) {
            mResultadoContadoRef
                    .child("resumen_resultados")
                    .child(empresauid)
                    .child(encuestauid)
                    .orderByChild("fecha")
                    .startAt(inDate)
                    .endAt(finDate)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A missing or empty node skips procesarResultados, so the chart keeps
                            // no data.
                            if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    // Each child is expected to be an object node, which the
                                    // Firebase SDK returns as a map.
                                    HashMap<String, Object> obj = (HashMap<String, Object>) snapshot.getValue();
                                    // tipo picks which nested map to read. Any other value adds
                                    // nothing, but procesarResultados still runs and draws
                                    // zero-height bars.
                                    if (tipo.equals("region")) {
                                        // Path read here:
                                        // child/region/{regionuid}/{preguntaid}/{answer}, where
                                        // the answer value is a count. A child without that path
                                        // adds nothing.
                                        if (obj.get("region") != null && obj.get("region") instanceof HashMap) {
                                            HashMap<String, Object> regiones = (HashMap<String, Object>) obj.get("region");
                                            if (regiones.get(regionuid) != null) {
                                                HashMap<String, Object> mreg = (HashMap<String, Object>) regiones.get(regionuid);
                                                if (mreg.get(preguntaid) != null) {
                                                    HashMap<String, Object> preg = (HashMap<String, Object>) mreg.get(preguntaid);
                                                    for (String res : respuestas) {
                                                        if (preg.get(res) != null) {
                                                            // Counts build up across children. For example, two
                                                            // children holding satisfecho 3 and 5 leave
                                                            // satisfecho at 8. The else branch is reached only
                                                            // for a key that was not seeded.
                                                            Long contador = 0L;
                                                            if (mRespuestasContadores.get(res) != null)
                                                                contador = mRespuestasContadores.get(res) + (Long) preg.get(res);
                                                            else
                                                                contador = (Long) preg.get(res);
                                                            mRespuestasContadores.put(res, contador);
                                                        } //fin res
                                                    }//fin del for respuestas
                                                }//fin preguntas
                                            }//fin region uid
                                        }//fin region
                                    } else if (tipo.equals("distrito")) {
                                        // Same build-up as the region branch, along the path
                                        // distrito/{distritouid}/{preguntaid}/{answer}.
                                        if (obj.get("distrito") != null && obj.get("distrito") instanceof HashMap) {
                                            HashMap<String, Object> distritos = (HashMap<String, Object>) obj.get("distrito");
                                            if (distritos.get(distritouid) != null) {
                                                HashMap<String, Object> mdis = (HashMap<String, Object>) distritos.get(distritouid);
                                                if (mdis.get(preguntaid) != null) {
                                                    HashMap<String, Object> preg = (HashMap<String, Object>) mdis.get(preguntaid);
                                                    for (String res : respuestas) {
                                                        if (preg.get(res) != null) {
                                                            Long contador = 0L;
                                                            if (mRespuestasContadores.get(res) != null)
                                                                contador = mRespuestasContadores.get(res) + (Long) preg.get(res);
                                                            else
                                                                contador = (Long) preg.get(res);
                                                            mRespuestasContadores.put(res, contador);
                                                        } //fin res
                                                    }//fin del for respuestas
                                                }//fin preguntas
                                            }//fin distrito uid
                                        }//fin distrito
                                    } else if (tipo.equals("sucursal")) {
                                        // Same build-up along
                                        // sucursal/{sucursaluid}/{preguntaid}/{answer}. The local
                                        // name distritos is reused, but it holds the sucursal map.
                                        if (obj.get("sucursal") != null && obj.get("sucursal") instanceof HashMap) {
                                            HashMap<String, Object> distritos = (HashMap<String, Object>) obj.get("sucursal");
                                            if (distritos.get(sucursaluid) != null) {
                                                HashMap<String, Object> msuc = (HashMap<String, Object>) distritos.get(sucursaluid);
                                                if (msuc.get(preguntaid) != null) {
                                                    HashMap<String, Object> preg = (HashMap<String, Object>) msuc.get(preguntaid);
                                                    for (String res : respuestas) {
                                                        if (preg.get(res) != null) {
                                                            Long contador = 0L;
                                                            if (mRespuestasContadores.get(res) != null)
                                                                contador = mRespuestasContadores.get(res) + (Long) preg.get(res);
                                                            else
                                                                contador = (Long) preg.get(res);
                                                            mRespuestasContadores.put(res, contador);
                                                        } //fin res
                                                    }//fin del for respuestas
                                                }//fin preguntas
                                            }//fin sucursal uid
                                        }//fin sucursal
                                    } else if (tipo.equals("general")) {
                                        // The general scope uses the fixed key "h1" in place of a
                                        // uid. Unlike the other branches, it casts without
                                        // checking instanceof first.
                                        if (obj.get("general") != null) {
                                            HashMap<String, Object> distritos = (HashMap<String, Object>) obj.get("general");
                                            if (distritos.get("h1") != null) {
                                                HashMap<String, Object> mngen = (HashMap<String, Object>) distritos.get("h1");
                                                if (mngen.get(preguntaid) != null) {
                                                    HashMap<String, Object> preg = (HashMap<String, Object>) mngen.get(preguntaid);
                                                    for (String res : respuestas) {
                                                        if (preg.get(res) != null) {
                                                            Long contador = 0L;
                                                            if (mRespuestasContadores.get(res) != null)
                                                                contador = mRespuestasContadores.get(res) + (Long) preg.get(res);
                                                            else
                                                                contador = (Long) preg.get(res);
                                                            mRespuestasContadores.put(res, contador);
                                                        } //fin res
                                                    }//fin del for respuestas
                                                }//fin preguntas
                                            }//fin h1
                                        }//fin general
                                    }
                                }//end for
                                // Called once, after every child has been added in, so the chart
                                // is drawn from the final totals.
                                procesarResultados();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A cancelled or denied read is only logged; the chart stays empty.
                            Log.w("BarChartSmileFragment", "onCancelled: " + databaseError.getMessage(), databaseError.toException());
                        }
                    });

        } else {
            // Unfiltered branch, used when either date is 0. It reads every child under the survey
            // node.
            mResultadoContadoRef
                    .child("resumen_resultados")
                    .child(empresauid)
                    .child(encuestauid)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Same processing as the date-filtered callback, applied to all
                            // children instead of the date range.
                            if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    HashMap<String, Object> obj = (HashMap<String, Object>) snapshot.getValue();
                                    // Scope selection and path layout match the date-filtered
                                    // branch exactly, so any change to the stored structure has to
                                    // be made in both callbacks.
                                    if (tipo.equals("region")) {
                                        if (obj.get("region") != null && obj.get("region") instanceof HashMap) {
                                            HashMap<String, Object> regiones = (HashMap<String, Object>) obj.get("region");
                                            if (regiones.get(regionuid) != null) {
                                                HashMap<String, Object> mreg = (HashMap<String, Object>) regiones.get(regionuid);
                                                if (mreg.get(preguntaid) != null) {
                                                    HashMap<String, Object> preg = (HashMap<String, Object>) mreg.get(preguntaid);
                                                    for (String res : respuestas) {
                                                        if (preg.get(res) != null) {
                                                            Long contador = 0L;
                                                            if (mRespuestasContadores.get(res) != null)
                                                                contador = mRespuestasContadores.get(res) + (Long) preg.get(res);
                                                            else
                                                                contador = (Long) preg.get(res);
                                                            mRespuestasContadores.put(res, contador);
                                                        } //fin res
                                                    }//fin del for respuestas
                                                }//fin preguntas
                                            }//fin region uid
                                        }//fin region
                                    } else if (tipo.equals("distrito")) {
                                        if (obj.get("distrito") != null && obj.get("distrito") instanceof HashMap) {
                                            HashMap<String, Object> distritos = (HashMap<String, Object>) obj.get("distrito");
                                            if (distritos.get(distritouid) != null) {
                                                HashMap<String, Object> mdis = (HashMap<String, Object>) distritos.get(distritouid);
                                                if (mdis.get(preguntaid) != null) {
                                                    HashMap<String, Object> preg = (HashMap<String, Object>) mdis.get(preguntaid);
                                                    for (String res : respuestas) {
                                                        if (preg.get(res) != null) {
                                                            Long contador = 0L;
                                                            if (mRespuestasContadores.get(res) != null)
                                                                contador = mRespuestasContadores.get(res) + (Long) preg.get(res);
                                                            else
                                                                contador = (Long) preg.get(res);
                                                            mRespuestasContadores.put(res, contador);
                                                        } //fin res
                                                    }//fin del for respuestas
                                                }//fin preguntas
                                            }//fin distrito uid
                                        }//fin distrito
                                    } else if (tipo.equals("sucursal")) {
                                        if (obj.get("sucursal") != null && obj.get("sucursal") instanceof HashMap) {
                                            HashMap<String, Object> distritos = (HashMap<String, Object>) obj.get("sucursal");
                                            if (distritos.get(sucursaluid) != null) {
                                                HashMap<String, Object> msuc = (HashMap<String, Object>) distritos.get(sucursaluid);
                                                if (msuc.get(preguntaid) != null) {
                                                    HashMap<String, Object> preg = (HashMap<String, Object>) msuc.get(preguntaid);
                                                    for (String res : respuestas) {
                                                        if (preg.get(res) != null) {
                                                            Long contador = 0L;
                                                            if (mRespuestasContadores.get(res) != null)
                                                                contador = mRespuestasContadores.get(res) + (Long) preg.get(res);
                                                            else
                                                                contador = (Long) preg.get(res);
                                                            mRespuestasContadores.put(res, contador);
                                                        } //fin res
                                                    }//fin del for respuestas
                                                }//fin preguntas
                                            }//fin sucursal uid
                                        }//fin sucursal
                                    } else if (tipo.equals("general")) {
                                        if (obj.get("general") != null) {
                                            HashMap<String, Object> distritos = (HashMap<String, Object>) obj.get("general");
                                            if (distritos.get("h1") != null) {
                                                HashMap<String, Object> mngen = (HashMap<String, Object>) distritos.get("h1");
                                                if (mngen.get(preguntaid) != null) {
                                                    HashMap<String, Object> preg = (HashMap<String, Object>) mngen.get(preguntaid);
                                                    for (String res : respuestas) {
                                                        if (preg.get(res) != null) {
                                                            Long contador = 0L;
                                                            if (mRespuestasContadores.get(res) != null)
                                                                contador = mRespuestasContadores.get(res) + (Long) preg.get(res);
                                                            else
                                                                contador = (Long) preg.get(res);
                                                            mRespuestasContadores.put(res, contador);
                                                        } //fin res
                                                    }//fin del for respuestas
                                                }//fin preguntas
                                            }//fin h1
                                        }//fin general
                                    }
                                }//end for
                                // As in the other branch, this runs only when the snapshot has at
                                // least one child.
                                procesarResultados();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.w("BarChartSmileFragment", "onCancelled: " + databaseError.getMessage(), databaseError.toException());
                        }
                    });
        }
        return view;
    }

    /**
     * Builds one single-bar data set per answer, so each bar gets its own colour and legend label.
     * Values are percentages of the combined count.
     */
    private void procesarResultados() {
        // The query callback can arrive after the fragment has detached. getContext is then null,
        // and the MarkerView below cannot be built without a context.
        if (getContext() == null)
            return;
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        BarData mSet = new BarData();
        // Labels are appended, not replaced, on each call; MyMarkerView looks them up by index 0
        // to 2.
        respuestasG.add("Satisfecho");
        respuestasG.add("Neutro");
        respuestasG.add("Insatisfecho");
        // The map holds the three seeded keys at this point, so this block runs whenever the
        // method gets past the context check.
        if (mRespuestasContadores.size() > 0) {
            ArrayList<String> leyenda = new ArrayList<>();
            leyenda.add("Satisfecho");
            leyenda.add("Neutro");
            leyenda.add("Insatisfecho");
            // Relies on all three keys being seeded; a missing key would fail when the null is
            // unboxed for the addition.
            totalResultados = mRespuestasContadores.get("satisfecho") +
                    mRespuestasContadores.get("insatisfecho") +
                    mRespuestasContadores.get("neutro");
            // Colours are indexed in the same order as respuestas: satisfecho, neutro,
            // insatisfecho.
            int[] MY_COLORS = { Color.parseColor("#b8d000"),
                                Color.parseColor("#f7eb01"),
                                Color.parseColor("#f01100")    };
            for (int i = 0; i < respuestas.size(); i++){
                ArrayList<BarEntry> entries2 = new ArrayList<BarEntry>();
                Long resultado = 0L;
                if (mRespuestasContadores.get(respuestas.get(i)) != null) {
                    resultado = mRespuestasContadores.get(respuestas.get(i));
                }
                // Percentage of the total. Counts 8, 2, 0 give a total of 10 and bars of 80.0,
                // 20.0 and 0.0. A total of 0 gives 0.0 for every bar instead of dividing by zero.
                Double porcentaje = totalResultados.longValue() > 0 ? (resultado.longValue() * 100.0) / totalResultados.longValue() : 0.0;

                // The bar's x is the answer index i. The double is turned into a float by going
                // through its string form.
                entries2.add(new BarEntry(i,Float.parseFloat(String.valueOf(porcentaje))));
                // The data set's label becomes the legend entry, so legend order follows the loop
                // order.
                BarDataSet set1 = new BarDataSet(entries2, leyenda.get(i));

                set1.setColor( MY_COLORS[i]);
                set1.setDrawValues(true);
                set1.setValueTextSize(11);
                set1.setValueTextColor(Color.WHITE);
                mSet.addDataSet(set1);
            }
            // Bars at x 0, 1 and 2 each take half a unit, leaving a half-unit gap between
            // neighbours.
            mSet.setBarWidth(0.5f);
            // Set after the data sets have been added, so the formatter applies to all three.
            mSet.setValueFormatter(new MyPercentageValueFormatter());

            resultadosBarChart.setData(mSet);
            // The marker shows a bar's label and its count when that bar is highlighted by a tap.
            MarkerView marker = new MyMarkerView(getContext(), R.layout.custom_marker_view);
            // Set the marker to the chart
            marker.setChartView(resultadosBarChart);
            resultadosBarChart.setMarker(marker);
            // Highlighting must be on, or taps never highlight a bar and the marker never appears.
            mSet.setHighlightEnabled(true);

            resultadosBarChart.setPinchZoom(false);
            // setFitBars pads the x range by half a bar width, so the edge bars at 0 and 2 are not
            // cut off.
            resultadosBarChart.setFitBars(true);
            // Animates both axes over 700 ms; invalidate then redraws the chart with the new data.
            resultadosBarChart.animateXY(700, 700);
            resultadosBarChart.invalidate();

        }
    }


    /**
     * Tap popup showing an answer label and its count. It reads respuestasG and totalResultados
     * from the outer fragment.
     */
    public class MyMarkerView extends MarkerView {

        private TextView tvContent;

        public MyMarkerView(Context context, int layoutResource) {
            // The layout passed in must contain a TextView with id tvContent, which is looked up
            // once here.
            super(context, layoutResource);
            // find your layout components
            tvContent = (TextView) findViewById(R.id.tvContent);
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // e.getX() is the answer index, 0 to 2, as set when each BarEntry was built, so it
            // indexes respuestasG directly.
            int x = (int) (e.getX() / 1);
            // convierte el porcentaje de vuelta a la cantidad de respuestas
            int y = Math.round(e.getY() * totalResultados / 100 );
            // Undoes the percentage: 80.0% of a total of 10 gives Math.round(8.0) = 8, shown as
            // "Satisfecho : " followed by 8 on a new line.
            tvContent.setText(respuestasG.get(x) + " : \n" + y);

            // The superclass call still runs so MarkerView can measure and lay out its view after
            // the text changes.
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Moves the popup left by half its width and up by its full height, so it sits centred
            // just above the touched point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }

    }

    /**
     * Formats every bar's value label as a percentage with one decimal place.
     */
    public class MyPercentageValueFormatter implements IValueFormatter {

        private DecimalFormat mFormat;

        public MyPercentageValueFormatter() {
            // The pattern keeps exactly one decimal and groups thousands: 80 gives "80.0" and
            // 1234.56 gives "1,234.6". Grouping never shows here because values stay at or below
            // 100.
            mFormat = new DecimalFormat("###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                        ViewPortHandler viewPortHandler) {
            // The " %" suffix is added after formatting, so 33.333 is drawn as "33.3 %".
            return mFormat.format(value) + " %";
        }
    }

}
