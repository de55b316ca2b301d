/*
 * Builds a stacked bar chart of satisfied, neutral and dissatisfied answer shares for one survey
 * question, with one bar per branch. onCreateView reads the branch scope from shared preferences,
 * loads the matching Sucursal rows and the Question, and then posts DownloadSmileResultadosTask.
 * That task registers a one-shot Firebase listener on the survey's summary node. The listener sums
 * the answer counts per branch into mContadoresSucursales and calls processResultados, which
 * zero-fills the totals, writes the S1, S2… legend and hands off to updateStackGraphic.
 * updateStackGraphic turns the counts into percentages, and MyMarkerView reads the same maps back
 * when a bar segment is tapped.
 */
package com.elrero.smartinsights.stackerBarChartsFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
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
import com.elrero.smartinsights.models.Distrito;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Region;
import com.elrero.smartinsights.models.Resultado;
import com.elrero.smartinsights.models.Sucursal;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SmileStackChartFrament extends Fragment {

    private BarChart stackChart;
    Bundle mBundle = new Bundle();
    TextView leyendaTV;

    /**
     * Branch scope read from preferences: 0 selects the company's branches in regionUid, 1 those
     * in distritoUid, 2 every branch of the company.
     */
    Integer tipo_sucural = 0;

    String regionUid = "uid";
    String distritoUid = "uid";
    String tipo = "tipo";
    String encuestauid = "uid";
    String empresauid = "uid";
    String preguntauid = "uid";

    /**
     * Display labels in the same order as respuestas, so index d names stack segment d in both the
     * chart and the marker.
     */
    ArrayList<String> respuestasG = new ArrayList<>();

    List<Distrito> distritos;
    List<Region> regiones;
    List<Sucursal> mSucursales;
    /**
     * mSucursales holds the branches being charted; bar x positions and legend numbers are their
     * list indexes.
     */
    ArrayList<Resultado> mResultados = new ArrayList<>();
    ArrayList<String> respuestas = new ArrayList<>();
    /**
     * Keyed "branchUid-answer", for example "abc-neutro"; holds that branch's count for the
     * answer, with 0 stored when no count was read.
     */
    HashMap<String, Long> mContadoresTotales = new HashMap<>();
    /**
     * Keyed by branch uid alone; holds the sum of that branch's three answer counts and is the
     * denominator for its percentages.
     */
    HashMap<String, Long> mContadoresTotalesD = new HashMap<>();
    /**
     * Raw per-branch, per-answer counts summed over every child of the summary node;
     * processResultados copies them into the two maps above.
     */
    HashMap<String, Long> mContadoresSucursales = new HashMap<>();
    /**
     * Each element is an int[] colour array from ColorTemplate, so elements are cast back to int[]
     * when read.
     */
    ArrayList ColorPalletes = new ArrayList();
    Question pregunta;
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();

    HashMap<String,Long> mRespuestasContadores = new HashMap<>();

    /**
     * Both start at 0, so the query is filtered by "fecha" only when both have been set to
     * positive values.
     */
    Long inDate=0L;
    Long finDate=0L;

    public SmileStackChartFrament() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only preguntauid has no default, so it is null when the argument is absent.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            tipo = bundle.getString("tipo", "tipo");
            encuestauid = bundle.getString("encuestauid", "uid");
            empresauid = bundle.getString("empresauid", "uid");
            preguntauid = bundle.getString("preguntauid");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_multiple_stack, container, false);
        // The scope is re-read each time the view is created, so a changed preference takes effect
        // on the next inflation.
        SharedPreferences sp = getContext().getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        tipo_sucural = sp.getInt("tipo_sucursal", 1000);
        regionUid = sp.getString("regionuidd", "uid");
        distritoUid = sp.getString("distritouidd", "uid");
        stackChart = (BarChart) view.findViewById(R.id.stackChart);
        leyendaTV = view.findViewById(R.id.leyendaTV);
        TextView preguntaTV = view.findViewById(R.id.preguntaTV);

        // The lists and counters are cleared before they are refilled, because the listener adds
        // onto existing counts; if they kept old values, a recreated view would count the same
        // answers twice.
        if (mSucursales != null && mSucursales.size() > 0) {
            mSucursales.clear();
        }

        if (mResultados != null && mResultados.size() > 0) {
            mResultados.clear();
        }
        mContadoresSucursales.clear();

        // Any other tipo_sucural value leaves mSucursales as it was.
        if (tipo_sucural == 0) {
            mSucursales = Sucursal.find(Sucursal.class, "empresa = ? and region = ?", empresauid, regionUid);
        } else if (tipo_sucural == 1) {
            mSucursales = Sucursal.find(Sucursal.class, "empresa = ? and distrito = ?", empresauid, distritoUid);
        } else if (tipo_sucural == 2) {
            mSucursales = Sucursal.find(Sucursal.class, "empresa = ?", empresauid);
        }
        ColorPalletes.add(ColorTemplate.COLORFUL_COLORS);
        ColorPalletes.add(ColorTemplate.LIBERTY_COLORS);
        ColorPalletes.add(ColorTemplate.JOYFUL_COLORS);
        ColorPalletes.add(ColorTemplate.VORDIPLOM_COLORS);
        ColorPalletes.add(ColorTemplate.PASTEL_COLORS);
        ColorPalletes.add(ColorTemplate.MATERIAL_COLORS);

        // Expects at least one stored Question with this idpregunta; only the first match is used.
        pregunta = Question.find(Question.class, "idpregunta = ?", preguntauid).get(0);
        preguntaTV.setText(pregunta.getTexto());

        // The order here sets the order of the segments in the stack and the keys that the
        // listener accumulates.
        respuestas.clear();
        respuestas.add("satisfecho");
        respuestas.add("neutro");
        respuestas.add("insatisfecho");
        mRespuestasContadores.put("satisfecho", 0L);
        mRespuestasContadores.put("insatisfecho", 0L);
        mRespuestasContadores.put("neutro", 0L);

        // The task is posted to a Handler on the thread running onCreateView, the main thread, and
        // runs 1500 ms after the view is returned.
        Runnable runnable = new Runnable() {
            public void run() {
                DownloadSmileResultadosTask downloadSmileResultadosTask = new DownloadSmileResultadosTask();
                downloadSmileResultadosTask.execute();
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(runnable, 1500);
        return view;
    }

    /**
     * Opens the Firebase query. doInBackground returns as soon as the listener is registered, so
     * the counting happens later in the listener callbacks, which the Firebase Android SDK
     * delivers on the main thread. That is why processResultados can update views directly.
     */
    public class DownloadSmileResultadosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            DatabaseReference mRefResumenes = mDatabase.getReference();
            // The ranged query orders children by "fecha" and keeps those between inDate and
            // finDate inclusive; the else branch reads every child of the same node.
            if (inDate > 0 && finDate > 0) {
                mRefResumenes.child("resumen_resultados").child(empresauid).child(encuestauid).orderByChild("fecha").startAt(inDate).endAt(finDate).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // An empty or missing node skips processResultados, so the chart is left
                        // without data.
                        if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                // Each child is expected to be a map whose "sucursal" entry maps
                                // branch uid to question fbid to answer name to a Long count.
                                HashMap dat = (HashMap<String, Object>) dataSnapshot1.getValue();

                                if (dat.get("sucursal") != null && dat.get("sucursal") instanceof HashMap) {
                                    HashMap sucMap = new HashMap();
                                    sucMap = (HashMap) dat.get("sucursal");
                                    // Only the branches in mSucursales are looked up, so counts
                                    // stored for other branches are ignored.
                                    for (int c = 0; c < mSucursales.size(); c++) {
                                        String uidSucursal = mSucursales.get(c).getUid();
                                        if (sucMap.get(uidSucursal) != null) {
                                            HashMap<String, Object> iMap = new HashMap<String, Object>();
                                            iMap = (HashMap<String, Object>) sucMap.get(uidSucursal);
                                            if (iMap.get(pregunta.getFbid()) != null) {
                                                HashMap<String, Object> qMap = new HashMap<String, Object>();
                                                qMap = (HashMap<String, Object>) iMap.get(pregunta.getFbid());

                                                for (String respuesta : respuestas) {
                                                    if (qMap.get(respuesta) != null) {
                                                        Long contador = 0L;
                                                        // The counts add up across children: if one child
                                                        // has 4 "neutro" for a branch and another has 3, the
                                                        // key ends at 7.
                                                        if (mContadoresSucursales.get(uidSucursal+"-"+respuesta) != null) {
                                                            contador  = mContadoresSucursales.get(uidSucursal+"-"+respuesta);
                                                            contador = contador + (Long) qMap.get(respuesta);
                                                        }else {
                                                            contador = (Long) qMap.get(respuesta);
                                                        }
                                                        mContadoresSucursales.put(uidSucursal+"-"+respuesta, contador);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs once, after every child has been added, so the chart sees the
                            // complete totals.
                            processResultados();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w("SmileStackChartFrament", "onCancelled: " + databaseError.getMessage(), databaseError.toException());
                    }
                });
            } else {
                mRefResumenes.child("resumen_resultados").child(empresauid).child(encuestauid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                // Same traversal and accumulation as the date-filtered listener,
                                // over all children.
                                HashMap dat = (HashMap<String, Object>) dataSnapshot1.getValue();

                                if (dat.get("sucursal") != null && dat.get("sucursal") instanceof HashMap) {
                                    HashMap sucMap = new HashMap();
                                    sucMap = (HashMap) dat.get("sucursal");
                                    for (int c = 0; c < mSucursales.size(); c++) {
                                        String uidSucursal = mSucursales.get(c).getUid();
                                        if (sucMap.get(uidSucursal) != null) {
                                            HashMap<String, Object> iMap = new HashMap<String, Object>();
                                            iMap = (HashMap<String, Object>) sucMap.get(uidSucursal);
                                            if (iMap.get(pregunta.getFbid()) != null) {
                                                HashMap<String, Object> qMap = new HashMap<String, Object>();
                                                qMap = (HashMap<String, Object>) iMap.get(pregunta.getFbid());

                                                for (String respuesta : respuestas) {
                                                    if (qMap.get(respuesta) != null) {
                                                        Long contador = 0L;
                                                        if (mContadoresSucursales.get(uidSucursal+"-"+respuesta) != null) {
                                                            contador = mContadoresSucursales.get(uidSucursal+"-"+respuesta);
                                                            contador = contador + (Long) qMap.get(respuesta);
                                                        }else {
                                                            contador = (Long) qMap.get(respuesta);
                                                        }
                                                        mContadoresSucursales.put(uidSucursal+"-"+respuesta, contador);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            processResultados();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w("SmileStackChartFrament", "onCancelled: " + databaseError.getMessage(), databaseError.toException());
                    }
                });
            }
            return null;
        }
    }

    /**
     * Turns the raw counts into totals per key and per branch, and builds the legend text that
     * maps each short bar label to a branch name.
     */
    private void processResultados() {
        String strLB = "";
        ArrayList<String> respuestas = new ArrayList<>();

        respuestas.add("satisfecho");
        respuestas.add("neutro");
        respuestas.add("insatisfecho");

        // respuestasG is added to on each call and is only read by index 0 to 2, so the first
        // three entries are the labels in use.
        respuestasG.add("Satisfecho");
        respuestasG.add("Neutro");
        respuestasG.add("Insatisfecho");
        int c = 0;
        while (c < mSucursales.size()) {
            // For example, the second branch named Centro adds the line "S2 = Centro", which
            // matches the "S2" x-axis label.
            strLB = strLB + "S"+(c+1)+" = "+ mSucursales.get(c).getNombre() + "\n";
            Long dTotal = 0L;
            for (int z = 0; z < respuestas.size(); z++) {
                Long contador = 0L;
                String key = mSucursales.get(c).getUid()+"-"+respuestas.get(z);
                if (mContadoresSucursales.get(key) != null) {
                    contador = contador + mContadoresSucursales.get(key);
                    dTotal = dTotal + mContadoresSucursales.get(key);
                }
                // Every branch/answer key is stored, with 0 when nothing was counted, so later
                // lookups of these keys are not null.
                mContadoresTotales.put(key, contador);
            }
            // Example: counts 6, 2 and 1 give dTotal 9.
            mContadoresTotalesD.put(mSucursales.get(c).getUid(), dTotal);
            c = c + 1;
        }
        leyendaTV.setText(strLB);
        updateStackGraphic();
    }

    /**
     * Sets up the legend and axes, then builds one stacked entry per branch from the percentage of
     * each answer, and attaches the data and the marker.
     */
    private void updateStackGraphic() {
        ArrayList<String> respuestas = new ArrayList<>();

        respuestas.add("satisfecho");
        respuestas.add("neutro");
        respuestas.add("insatisfecho");
        //Showing the graphic
        stackChart.getDescription().setEnabled(false);
        Legend ll = stackChart.getLegend();
        ll.setWordWrapEnabled(true);
        ll.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        ll.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        ll.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        ll.setDrawInside(false);
        ll.setTextSize(16);
        ll.setTextColor(Color.BLACK);

        stackChart.getXAxis().setEnabled(true);

        //changes the bottom axis
        stackChart.getXAxis().setDrawGridLines(false);
        stackChart.getXAxis().setTextColor(Color.BLACK);
        // The x value is the branch index, which the formatter turns into "S1", "S2" and so on.
        stackChart.getXAxis().setValueFormatter(new CustomFormatter());
        stackChart.getXAxis().setTextSize(18);

        // A granularity of 1 keeps the labels on whole indexes, so each label lines up with one
        // bar.
        stackChart.getXAxis().setGranularity(1f); // only intervals of 1
        stackChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        //change the left axis
        YAxis yAxisL = stackChart.getAxisLeft();
        yAxisL.setTextColor(Color.BLACK);
        yAxisL.setGridColor(Color.BLACK);
        yAxisL.setTextSize(18);

        //change the right axis
        YAxis yAxisR = stackChart.getAxisRight();
        yAxisR.setTextColor(Color.BLACK);
        yAxisR.setGridColor(Color.BLACK);
        yAxisR.setTextSize(18);

        BarData data = new BarData();
        ArrayList<BarEntry> yetEntry = new ArrayList<>();
        // Three colours used in segment order: satisfecho, neutro, insatisfecho.
        final int[] COLORFUL_COLORS = new int[]{
                Color.parseColor("#b8d000"),Color.parseColor("#f7eb01"), Color.parseColor("#f01100")};

        int cc = 0;
        String[] labely = new String[3];
        // Builds one BarEntry per branch at x = branch index, holding three stacked values.
        while (cc < mSucursales.size()) {
            float[] valsSum = new float[3];
            int d = 0;

            while (d < 3) {
                String yval = mSucursales.get(cc).getUid() + "-" + respuestas.get(d);
                Random rnd = new Random();
                int h = rnd.nextInt(ColorPalletes.size());
                int[] actualColorPallete = (int[]) ColorPalletes.get(h);
                int color = actualColorPallete[rnd.nextInt(actualColorPallete.length)];


                valsSum[d] = 0;
                if (mContadoresTotales.get(yval) != null) {
                    Long xcc = mContadoresTotalesD.get(mSucursales.get(cc).getUid());
                    // A branch with a total of 0 gets 0 in every segment, which avoids dividing by
                    // zero. Otherwise the segments add up to about 100: counts 6, 2 and 1 give
                    // 66.67, 22.22 and 11.11.
                    if (xcc > 0) {
                        // Percent of the branch total, divided in float so the fraction is kept.
                        // For example, 7 of 9 answers gives 700 / 9 = 77.78.
                        valsSum[d] = ((mContadoresTotales.get(yval)) * 100f) / mContadoresTotalesD.get(mSucursales.get(cc).getUid());
                    }else  {
                        valsSum[d] = 0;
                    }
                }
                // The three stack labels are the same for every branch, so they are refilled on
                // each pass and the last fill is used.
                labely[d] = respuestasG.get(d);
                d = d + 1;
            }
            yetEntry.add(new BarEntry(cc, valsSum));
            cc = cc + 1;
        }
        BarDataSet set1 = null;
        set1 = new BarDataSet(yetEntry, "");
        set1.setDrawIcons(false);
        set1.setColors(COLORFUL_COLORS);
        // The stack labels become the legend entries, one for each colour.
        set1.setStackLabels(labely);
        data.addDataSet(set1);
        data.setValueFormatter(new LargeValueFormatter());
        // getActivity() is null once the fragment is detached; in that case the chart is drawn
        // without a tap marker.
        if (getActivity() != null) {
            MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
            mv.setChartView(stackChart); // For bounds control
            stackChart.setMarker(mv); // Set the marker to the chart
        }
        // setData comes first because the calls below act on the data just set;
        // setDrawValues(false) hides the numbers printed on the segments.
        stackChart.setData(data);
        stackChart.notifyDataSetChanged();
        stackChart.getData().setDrawValues(false);
        stackChart.animateXY(700, 700);
        stackChart.invalidate();
    }

    /**
     * Shared by the axis and the values: it maps a zero-based index to a one-based "S" label.
     */
    private class CustomFormatter implements IValueFormatter, IAxisValueFormatter {

        private DecimalFormat mFormat;
        public CustomFormatter() {
            mFormat = new DecimalFormat("###.##");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Example: value 0 gives "S1", and value 2 gives "S3".
            return "S"+mFormat.format(Math.abs(value+1));
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return "S"+mFormat.format(Math.abs(value+1));
        }
    }

    /**
     * Popup shown for a tapped segment, giving the answer label, the raw count and the percent.
     */
    public class MyMarkerView extends MarkerView {

        /**
         * This field initializer runs after the super constructor has inflated the layout, so
         * tvContent can be found.
         */
        private TextView tvContent = (TextView) findViewById(R.id.tvContent);

        public MyMarkerView (Context context, int layoutResource) {
            super(context, layoutResource);
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {

            ArrayList<String> respuestas = new ArrayList<>();

            respuestas.add("satisfecho");
            respuestas.add("neutro");
            respuestas.add("insatisfecho");
            // The stack index chooses the answer, 0 to 2, and the entry's x chooses the branch.
            // Together they rebuild the same "branchUid-answer" key used in processResultados.
            int ppos = highlight.getStackIndex();
            String yval = mSucursales.get((int)e.getX()).getUid()+"-"+respuestas.get(highlight.getStackIndex());
            // The percent comes from the entry at the same branch index in the data set, so it
            // matches the segment that was tapped.
            float[] myvals = stackChart.getData().getDataSetForEntry(e).getEntryForIndex((int) e.getX()).getYVals();

            // Shows the raw count from mContadoresTotales next to the percent drawn in the bar.
            String sbp = respuestasG.get(ppos)+": "+String.valueOf(mContadoresTotales.get(yval))+" ("+myvals[highlight.getStackIndex()]+"%)";
            tvContent.setText(sbp);
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Shifts the popup left by half its width and up by its full height, so it sits
            // centred above the touched point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }

}
