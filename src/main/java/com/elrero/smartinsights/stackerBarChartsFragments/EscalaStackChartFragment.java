/*
 * Draws a stacked bar chart for one scale question of a survey: one bar per branch (sucursal),
 * split into ten segments for scores 1 to 10, each segment being the percentage of that branch's
 * answers with that score. onCreate reads the survey, company and question ids from the arguments,
 * and onCreateView reads the branch filter from shared preferences and loads branches, the
 * question and its answers from local ORM tables. It then posts a delayed task that reads every
 * result of the survey once from Firebase, turns each usable answer into a Resultado and calls
 * processResultados. processResultados fills the two counter maps and the legend text, and
 * updateStackGraphic and the marker view both read those maps, so the maps must be filled before
 * the chart is drawn or touched.
 */
package com.elrero.smartinsights.stackerBarChartsFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.models.Distrito;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Region;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.Resultado;
import com.elrero.smartinsights.models.Sucursal;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class EscalaStackChartFragment extends Fragment {

    private BarChart stackChart;

    Question pregunta;
    List<Respuesta> respuestas;
    List<Sucursal> sucursales;
    List<Distrito> distritos;
    List<Region> regiones;
    Bundle mBundle = new Bundle();
    /**
     * Picks the branch filter in onCreateView: 0 loads branches of regionUid, 1 those of
     * distritoUid, 2 every branch of the company, and any other value leaves sucursales as it was.
     */
    Integer tipo_sucural = 0;
    String regionUid = "uid";
    String distritoUid = "uid";

    String tipo = "tipo";
    String encuestauid = "uid";
    String empresauid = "uid";
    String preguntauid = "uid";

    /**
     * Filled by the Firebase listener, which only appends, and emptied at the start of
     * onCreateView.
     */
    ArrayList<Resultado> mResultados = new ArrayList<Resultado>();
    /**
     * Key is the branch uid, a dash and the score, mapped to how many answers that branch gave
     * with that score; for example "abc-7" to 3.
     */
    HashMap<String, Integer> mContadoresTotales = new HashMap<String, Integer>();
    /**
     * Per-branch total of answers scoring 1 to 10 only; answers such as "0" are not counted, so
     * percentages are taken over scored answers alone.
     */
    HashMap<String, Integer> mContadoresTotalesD = new HashMap<String, Integer>();

    TextView leyendaTV;
    /**
     * Raw list whose items are int[] palettes, cast back to int[] when read in updateStackGraphic.
     */
    ArrayList ColorPalletes = new ArrayList();

    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get back arguments

        Bundle args = getArguments();

        // Without arguments the ids keep their placeholder defaults.
        if (args != null)
        {
            tipo = args.getString("tipo", "tipo");
            encuestauid = args.getString("encuestauid", "uid");
            empresauid = args.getString("empresauid", "uid");
            // No default here, so a missing key leaves preguntauid null.
            preguntauid = args.getString("preguntauid");
        }


    }

    public EscalaStackChartFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_multiple_stack, container, false);

        // The branch filter and the region and district uids come from app-wide preferences named
        // by a string resource, not from the arguments.
        SharedPreferences pref = this.getContext().getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        tipo_sucural = pref.getInt("tipo_sucursal", 1000);
        regionUid = pref.getString("regionuidd", "uid");
        distritoUid = pref.getString("distritouidd", "uid");

        stackChart = (BarChart) view.findViewById(R.id.stackChart);
        leyendaTV = (TextView) view.findViewById(R.id.leyendaTV);
        TextView preguntaTV = (TextView) view.findViewById(R.id.preguntaTV);

        if (sucursales != null && sucursales.size() > 0) sucursales.clear();
        // The listener only appends to mResultados, so clearing it keeps a rebuilt view from
        // counting the same answers twice.
        if (mResultados != null && mResultados.size() > 0) mResultados.clear();

        if (tipo_sucural == 0) sucursales = Sucursal.find(Sucursal.class, "empresa = ? and region = ?", empresauid, regionUid);
        else if(tipo_sucural == 1) sucursales = Sucursal.find(Sucursal.class, "empresa = ? and distrito = ?", empresauid, distritoUid);
        else if(tipo_sucural == 2) sucursales = Sucursal.find(Sucursal.class, "empresa = ?", empresauid);

        ColorPalletes.add(ColorTemplate.COLORFUL_COLORS);
        ColorPalletes.add(ColorTemplate.LIBERTY_COLORS);
        ColorPalletes.add(ColorTemplate.JOYFUL_COLORS);
        ColorPalletes.add(ColorTemplate.VORDIPLOM_COLORS);
        ColorPalletes.add(ColorTemplate.PASTEL_COLORS);
        ColorPalletes.add(ColorTemplate.MATERIAL_COLORS);

        // Takes the first matching question; with no match get(0) throws, since the list is empty.
        pregunta = Question.find(Question.class, "idpregunta = ?", preguntauid).get(0);

        preguntaTV.setText(pregunta.getTexto());

        respuestas = Select.from(Respuesta.class)
                .where(Condition.prop("idcuestionario").eq(encuestauid),
                        Condition.prop("idpregunta").eq(preguntauid))
                .orderBy("fbid")
                .list();

        final Runnable mLoadResults = new Runnable() {
            @Override
            public void run() {
                new DownloadEscalaResultadosTask().execute();
            }
        };

        // The Handler is created on the main thread, so after 1.5 seconds the task is started from
        // the UI thread, where AsyncTask.execute must be called.
        Handler handler = new Handler();
        handler.postDelayed(mLoadResults , 1500 );

        return view;
    }

    /**
     * Counts answers per branch and score by scanning all results once for each of the ten scores
     * of each branch. For example, a branch with answers "7", "7", "10" and "0" gets key uid-7 =
     * 2, uid-10 = 1 and a total of 3. It also builds the legend text that names each bar label S1,
     * S2 and so on, then draws the chart.
     */
    private void processResultados()
    {
        String leyenda = "";

        for (int i = 0; i < sucursales.size(); i++) {
            // Legend numbering starts at 1, matching the axis labels from CustomFormatter for bar
            // index i.
            leyenda = leyenda + "S"+(i+1)+" = "+sucursales.get(i).getNombre()+"\n";
            Integer totalSucursal = 0;
            for (int x=1; x<=10; x++)
            {
                Integer countSucursal = 0;
                String key = sucursales.get(i).getUid()+"-"+x;

                for (int w = 0; w < mResultados.size(); w++) {
                    if (mResultados.get(w).getSucursal().equals(sucursales.get(i).getUid())) {
                        // Compared as text, so only the exact strings "1" to "10" count; a value
                        // like "07" matches no score.
                        if (mResultados.get(w).getRespuesta() != null && mResultados.get(w).getRespuesta().equals(String.valueOf(x))) {
                            countSucursal = countSucursal + 1;
                            totalSucursal = totalSucursal + 1;
                        }
                    }
                }

                // put replaces any earlier count for the key, so a second run overwrites the
                // counts instead of adding to them.
                mContadoresTotales.put(key, countSucursal);
            }
            mContadoresTotalesD.put(sucursales.get(i).getUid(), totalSucursal);
        }

        leyendaTV.setText(leyenda);

        updateStackGraphic();

    }

    private void updateStackGraphic() {

        stackChart.getDescription().setEnabled(false);

        Legend l = stackChart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setTextSize(16f);
        l.setTextColor(Color.BLACK);

        stackChart.getXAxis().setEnabled(true);
        stackChart.getXAxis().setDrawGridLines(false);
        stackChart.getXAxis().setTextColor(Color.BLACK);
        // The x value of each bar is its branch index, which the formatter turns into the S label
        // used in the legend.
        stackChart.getXAxis().setValueFormatter(new CustomFormatter());
        stackChart.getXAxis().setTextSize(18f);
        // Granularity 1 keeps one label per bar and stops fractional positions from producing
        // extra labels.
        stackChart.getXAxis().setGranularity(1f);
        stackChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis yl = stackChart.getAxisLeft();
        yl.setTextColor(Color.BLACK);
        yl.setGridColor(Color.BLACK);
        yl.setTextSize(18f);

        YAxis yr = stackChart.getAxisRight();
        yr.setTextColor(Color.BLACK);
        yr.setGridColor(Color.BLACK);
        yr.setTextSize(18f);

        BarData data = new BarData();

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        // Ten colours, one per stack segment, where index 0 is score 1 and index 9 is score 10.
        int[] colores = new int[] {
                Color.parseColor("#7e0001"),
                Color.parseColor("#940000"),
                Color.parseColor("#ae0001"),
                Color.parseColor("#f01100"),
                Color.parseColor("#f24a01"),
                Color.parseColor("#f36300"),
                Color.parseColor("#f58400"),
                Color.parseColor("#f6b000"),
                Color.parseColor("#f7eb01"),
                Color.parseColor("#b8d000"),
        };

        // Filled with the same ten labels on every branch pass; the data set uses them as legend
        // entries for the segments.
        String[] labelsC = new String[10];

        for (int z = 0; z < sucursales.size(); z++) {
            float[] tempVals = new float[10];

            for (int x=1; x<=10; x++)
            {
                String key = sucursales.get(z).getUid()+"-"+x;
                Random number_generator = new Random();
                int indexpalletes = number_generator.nextInt(ColorPalletes.size());
                int[] cpallete = (int[])ColorPalletes.get(indexpalletes);
                int indexcolor = number_generator.nextInt(cpallete.length);

                // Each segment starts at zero, so a score with no answers or a branch with no
                // scored answers gives empty segments.
                tempVals[x-1] = (float) 0.0;

                if (mContadoresTotales.get(key)!=null)
                {
                    // A branch whose total is zero keeps all segments at zero, which avoids
                    // dividing by zero.
                    if (mContadoresTotalesD.get(sucursales.get(z).getUid()) > 0){
                        // The division is done in float, so the fraction is kept. For example, 3
                        // of 7 answers gives 300 / 7 = 42.857.
                        tempVals[x-1] = mContadoresTotales.get(key) * 100f / mContadoresTotalesD.get(sucursales.get(z).getUid());
                    }
                }
                else tempVals[x-1] = (float) 0.0;

                labelsC[x-1] = "Puntuacion = "+x;
            }

            // The x value is the index into sucursales; the marker view relies on this to find the
            // branch of a touched bar.
            BarEntry entry = new BarEntry(z, tempVals);
            yVals1.add(entry);
        }

        BarDataSet set1;

        set1 = new BarDataSet(yVals1, "");
        set1.setDrawIcons(false);
        set1.setColors(colores);
        set1.setStackLabels(labelsC);

        data.addDataSet(set1);
        data.setValueFormatter(new LargeValueFormatter());

        // getActivity is null once the fragment is detached, in which case the marker is not set.
        if (this.getActivity()!=null) {
            MyMarkerView mv = new MyMarkerView(this.getActivity(), R.layout.custom_marker_view);
            mv.setChartView(stackChart);
            stackChart.setMarker(mv);
        }

        stackChart.setData(data);
        stackChart.notifyDataSetChanged();
        BarData barDataa = stackChart.getData();
        // Segment values are hidden on the bars, so the numbers are shown only through the marker
        // when a segment is touched.
        barDataa.setDrawValues(false);

        stackChart.animateXY(700, 700);

        stackChart.invalidate();

    }

    /**
     * Formats both axis and entry values as branch labels; adding 1 turns the zero-based index
     * into the legend number, so x = 0 becomes "S1" and x = 2 becomes "S3".
     */
    private class CustomFormatter implements IValueFormatter, IAxisValueFormatter {

        private DecimalFormat mFormat;

        public CustomFormatter() {
            mFormat = new DecimalFormat("###.##");
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {

            return "S"+mFormat.format(Math.abs(value+1)) ;
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                        ViewPortHandler viewPortHandler) {
            return "S"+mFormat.format(Math.abs(value+1)) ;
        }
    }

    /**
     * Popup shown when a segment is touched; it shows the score, the answer count and the stored
     * percentage for that segment.
     */
    public class MyMarkerView extends MarkerView {

        private TextView tvContent;

        public MyMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
            // this markerview only displays a textview
            tvContent = (TextView) findViewById(R.id.tvContent);
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {

            // Stack index 0 to 9 is the segment, that is the score minus one, which is why the
            // text shows x + 1.
            int x = highlight.getStackIndex();

            // The entry's x is the branch index set in updateStackGraphic, so it picks the
            // matching branch from sucursales.
            String sucursalUid = sucursales.get( (int) e.getX() ).getUid();
            // Entries were added in x order starting at 0, so the entry at index x is the touched
            // bar and its y values are the ten percentages.
            float[] entrada_valores = stackChart.getData().getDataSetForEntry (e ) .getEntryForIndex( (int) e.getX() ).getYVals();

            // Turns the stored percentage back into an answer count. For example, 42.857% of 7
            // gives 3.0, which rounds to 3.
            String text = "Puntuacion "+(x+1)+": "+ Math.round((entrada_valores[highlight.getStackIndex()] * mContadoresTotalesD.get(sucursalUid) ) / 100.0) + " ("+entrada_valores[highlight.getStackIndex()]+"%)";

            tvContent.setText(text);

            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Shifts the popup left by half its width and up by its full height, so it sits
            // centred above the touched point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }

    }

    /**
     * Only registers a one-time Firebase listener, so doInBackground returns at once and the
     * results arrive later in the listener's callbacks.
     */
    public class DownloadEscalaResultadosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            //Consultamos todos los resultados para este cuestionario
            mDatabase.getReference().child("resultados").child(encuestauid).addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // With no results under this survey nothing is processed and the chart
                            // is never filled.
                            if (dataSnapshot.getValue() != null) {

                                //Recorremos todas las respuestas
                                for (DataSnapshot messagesSnapshot : dataSnapshot.getChildren()) {

                                    //Procesar la respuesta
                                    HashMap respuesta = (HashMap) messagesSnapshot.getValue();
                                    Long fechaform = (Long) respuesta.get("fecha");

                                    // Skips results flagged invalido true and results with no
                                    // answer under the question's Firebase id.
                                    if ((respuesta.get("invalido") == null || !(Boolean) respuesta.get("invalido")) && respuesta.get(pregunta.getFbid()) != null) {

                                        // Answers stored as text and as whole numbers are both
                                        // kept, and values of any other type are ignored.
                                        if (respuesta.get(pregunta.getFbid()) instanceof String) {

                                            //Creamos el objeto resultado
                                            Resultado resultado = new Resultado();
                                            resultado.setFecha(fechaform);
                                            resultado.setIdcuestionario(encuestauid);
                                            resultado.setIdpregunta(pregunta.getFbid());

                                            //Obtener y validar la respuesta segun el tipo de pregunta
                                            if (pregunta.getTipo().equals("escala") || pregunta.getTipo().equals("nps")) {
                                                if (!TextUtils.isEmpty((String) respuesta.get(pregunta.getFbid()))) {
                                                    resultado.setIdrespuesta("");
                                                    resultado.setRespuesta(String.valueOf(respuesta.get(pregunta.getFbid())));
                                                    resultado.setDistrito((String) respuesta.get("distrito"));
                                                    resultado.setRegion((String) respuesta.get("region"));
                                                    resultado.setSucursal((String) respuesta.get("sucursal"));
                                                    resultado.setUsuario((String) respuesta.get("usuario"));
                                                } else {
                                                    // An empty answer is stored as "0", which matches no
                                                    // score from 1 to 10 and so is left out of every
                                                    // count and total.
                                                    resultado.setRespuesta("0");
                                                    resultado.setDistrito((String) respuesta.get("distrito"));
                                                    resultado.setRegion((String) respuesta.get("region"));
                                                    resultado.setSucursal((String) respuesta.get("sucursal"));
                                                    resultado.setUsuario((String) respuesta.get("usuario"));
                                                }
                                            }

                                            mResultados.add(resultado);


                                        } else if (respuesta.get(pregunta.getFbid()) instanceof Long) {

                                            //Creamos el objeto resultado
                                            Resultado resultado = new Resultado();
                                            resultado.setFecha(fechaform);
                                            resultado.setIdcuestionario(encuestauid);
                                            resultado.setIdpregunta(pregunta.getFbid());
                                            resultado.setIdrespuesta("");
                                            // A numeric answer such as 7 becomes "7", so it
                                            // matches the text comparison in processResultados.
                                            resultado.setRespuesta(String.valueOf((Long) respuesta.get(pregunta.getFbid())));
                                            resultado.setDistrito((String) respuesta.get("distrito"));
                                            resultado.setRegion((String) respuesta.get("region"));
                                            resultado.setSucursal((String) respuesta.get("sucursal"));
                                            resultado.setUsuario((String) respuesta.get("usuario"));

                                            mResultados.add(resultado);
                                        }

                                    }

                                }
                                // Runs once, after all results are collected, so the counts see
                                // the whole survey.
                                processResultados();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A cancelled read is only logged, so the chart stays without data.
                            Log.w("EscalaStackChartFragment", "onCancelled: " + databaseError.getMessage(), databaseError.toException());
                        }
                    }
            );

            return null;
        }
    }

}
