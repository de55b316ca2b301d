/*
 * Shows a bar chart of how answers to one scale question are spread across the scores 1 to 10,
 * with an optional Net Promoter Score line. onCreate copies the question, survey, company and
 * grouping ids, plus an optional date range, from the arguments into fields. onCreateView builds
 * and styles the chart, resets the per-score counters, and starts a one-time read of the survey's
 * summary records from the Firebase Realtime Database. The read callback adds each record's
 * p1..p10 counts for the chosen grouping into mRespuestasContadores, then calls
 * procesarResultados. procesarResultados turns those counts into percentage bars, computes the NPS
 * text, and attaches a marker that converts a tapped bar back into a count using totalResultados.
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
import com.elrero.smartinsights.models.ResultadoTabulado;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Fragment whose chart is filled asynchronously. The view returns at once, and the bars appear
 * only after the Firebase callback has summed the counts and called procesarResultados.
 */
public class BarChartEscalaFragment extends Fragment {
    /**
     * Filled in onCreateView by a local query for this survey and question.
     */
    List<Respuesta> respuestas;

    List<Resultado> resultados;
    /**
     * These literal defaults remain only when the fragment has no arguments bundle. Otherwise
     * onCreate overwrites each of them with the matching argument.
     */
    String preguntaid="uid";
    String encuestauid="uid";
    String tipoPregunta="tipo";
    /**
     * Chooses the grouping level that the read callback sums: "region", "distrito", "sucursal" or
     * "general".
     */
    String tipo="tipo";
    String regionuid="uid";
    String distritouid="uid";
    String sucursaluid="uid";

    String preguntaText="texto";
    /**
     * When true, procesarResultados writes the NPS formula and result into npsTV. Otherwise npsTV
     * is left unchanged.
     */
    boolean mNps =false;
    Integer promoter=0;
    Integer neutral=0;
    Integer detractor=0;


    private BarChart resultadosBarChart;
    private ArrayList<ResultadoTabulado> mResultadosTabulados = new ArrayList<>();

    ArrayList ColorPalletes = new ArrayList<>();
    /**
     * Zero means no date filter. The fecha range query is used only when both inDate and finDate
     * are above zero.
     */
    Long inDate=0L;
    Long finDate=0L;

    TextView tituloPreguntaTV;
    TextView npsTV;
    /**
     * Answer counts keyed "p1".."p10", one per score. They are seeded to zero in onCreateView,
     * added to by the Firebase callback, and read by procesarResultados.
     */
    HashMap<String,Long> mRespuestasContadores = new HashMap<>();
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
    /**
     * Sum of all ten counts, set by procesarResultados. The marker reads it to turn a bar's
     * percentage back into a count.
     */
    Long totalResultados =0L;

    String empresauid ="uid";

    /**
     * Reads the arguments once, before any view exists, so onCreateView can use the ids, question
     * text and dates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            preguntaid = arguments.getString("preguntauid");
            encuestauid = arguments.getString("encuestauid");
            tipoPregunta = arguments.getString("preguntatipo");
            tipo = arguments.getString("tipo");
            preguntaText = arguments.getString("preguntatexto");
            mNps= arguments.getBoolean("nps");
            regionuid = arguments.getString("regionuid");
            distritouid = arguments.getString("distritouid");
            sucursaluid = arguments.getString("sucursaluid");
            empresauid = arguments.getString("empresauid");
            // The get check runs before getLong because getLong returns 0 for a missing key.
            // Together with the > 0 test, this keeps inDate at 0 unless a positive time was
            // actually passed.
            if(arguments.get("in_date")!=null && arguments.getLong("in_date") >0){
                inDate= arguments.getLong("in_date");
            }
            if(arguments.get("fin_date")!=null  && arguments.getLong("fin_date") >0){
                finDate= arguments.getLong("fin_date");
            }

        }
    }

    /**
     * Builds and styles the chart, then starts the one-time database read that later fills it. The
     * view is returned before any data arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_barchart, container, false);

        // The title comes from the preguntatexto argument, and its size shrinks as the text grows.
        tituloPreguntaTV = (TextView)rootView.findViewById(R.id.tituloPreguntaTV);
        tituloPreguntaTV.setText(preguntaText);

        resultadosBarChart = (BarChart) rootView.findViewById(R.id.resultadosPieChart);

        npsTV = (TextView)rootView.findViewById(R.id.npsTV);

        // The text size steps down with length. For example, 120 characters gives 18, 180 gives
        // 16, and 220 gives 15. Anything over 250 gets 14, and up to 100 characters gets 20.
        if(preguntaText.length()>300){
            tituloPreguntaTV.setTextSize(14);
        }else if(preguntaText.length()>250){
            tituloPreguntaTV.setTextSize(14);
        }else if(preguntaText.length()>250){
            tituloPreguntaTV.setTextSize(14);
        } else if(preguntaText.length()>200){
            tituloPreguntaTV.setTextSize(15);
        } else if(preguntaText.length()>150){
            tituloPreguntaTV.setTextSize(16);
        }else if(preguntaText.length()>100){
            tituloPreguntaTV.setTextSize(18);
        }else{
            tituloPreguntaTV.setTextSize(20);
        }


        // Appends six of the chart library's preset palettes to ColorPalletes. The bars themselves
        // use the fixed colores array in procesarResultados.
        ColorPalletes.add(ColorTemplate.COLORFUL_COLORS);
        ColorPalletes.add(ColorTemplate.LIBERTY_COLORS);
        ColorPalletes.add(ColorTemplate.JOYFUL_COLORS);
        ColorPalletes.add(ColorTemplate.VORDIPLOM_COLORS );
        ColorPalletes.add(ColorTemplate.PASTEL_COLORS);
        ColorPalletes.add(ColorTemplate.MATERIAL_COLORS);

        resultadosBarChart.getDescription().setEnabled(false);

        // The legend sits centered below the chart and wraps its entries. Each of its entries is
        // one score, because procesarResultados gives every score its own data set.
        Legend l = resultadosBarChart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setTextSize(11f);

        XAxis x = resultadosBarChart.getXAxis();
        // The X axis is hidden, so the bars are identified only by their legend labels and colors.
        x.setEnabled(false);

        YAxis y = resultadosBarChart.getAxisLeft();
        // Both Y axes are pinned to 0..100 because each bar value is a percentage of
        // totalResultados.
        y.setAxisMaximum(100);
        y.setAxisMinimum(0);

        YAxis y1 = resultadosBarChart.getAxisRight();
        y1.setAxisMaximum(100);
        y1.setAxisMinimum(0);

        // Two-color gradient background. Its orientation is switched from top-to-bottom to
        // top-left-to-bottom-right before it is set on the chart.
        int[] colores = new int[]{Color.parseColor("#757575"),Color.parseColor("#BDBDBD")};
        GradientDrawable gradientDrawable=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colores);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        resultadosBarChart.setBackground(gradientDrawable);

        // White axis text, grid lines and legend text are drawn over the gradient background.
        y.setTextColor(Color.WHITE);
        y.setGridColor(Color.WHITE);

        y1.setTextColor(Color.WHITE);
        y1.setGridColor(Color.WHITE);

        l.setTextColor(Color.WHITE);



        // Local ORM query for this survey's answers to this question, where idpregunta is stored
        // as "encuestauid-preguntaid", ordered by fbid.
        respuestas = Select.from(Respuesta.class).where(
                Condition.prop("idcuestionario").eq(encuestauid)
                ,Condition.prop("idpregunta").eq(encuestauid+"-"+preguntaid)).orderBy("fbid").list();

        // Recreating the view must not add onto counts from an earlier read, so the tabulated list
        // and counters are cleared first.
        mResultadosTabulados.clear();
        if (mRespuestasContadores != null && mRespuestasContadores.size() > 0) {
            mRespuestasContadores.clear();
            totalResultados=0L;
        }
        // All ten keys are seeded with zero before the read. This lets procesarResultados unbox
        // and sum p1..p10 without a null check, even when the data has no count for a score.
        mRespuestasContadores.put("p1",0L);
        mRespuestasContadores.put("p2",0L);
        mRespuestasContadores.put("p3",0L);
        mRespuestasContadores.put("p4",0L);
        mRespuestasContadores.put("p5",0L);
        mRespuestasContadores.put("p6",0L);
        mRespuestasContadores.put("p7",0L);
        mRespuestasContadores.put("p8",0L);
        mRespuestasContadores.put("p9",0L);
        mRespuestasContadores.put("p10",0L);
        DatabaseReference mDatabaseRef = mDatabase.getReference();

        // With both dates set, the survey's summary records are ordered by their fecha child and
        // limited to the inclusive range inDate..finDate. Otherwise the whole survey node is read,
        // in the else branch below.
        if (inDate>0 && finDate > 0) {
            mDatabaseRef.child("resumen_resultados").child(empresauid).child(encuestauid).orderByChild("fecha")
                    .startAt(inDate)
                    .endAt(finDate)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                // Runs once with the whole query result. Each child is a summary record whose
                // counts sit at record[tipo][uid][preguntaid]["pN"].
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // An empty or missing result skips procesarResultados, so the chart is left
                    // without data.
                    if(dataSnapshot.getValue()!=null && dataSnapshot.getChildrenCount() >0){
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            // Each record arrives as a map of maps, and the casts below rely on
                            // that shape at every level.
                            HashMap<String,Object> snap = (HashMap<String, Object>) child.getValue();
                            // For region, distrito and sucursal, the level must be a map and is
                            // keyed by the matching uid argument. The general branch instead reads
                            // the fixed key "h1" and casts without the instanceof check.
                            if(tipo.equals("region")){
                                if (snap.get("region")!=null){
                                    if(snap.get("region") instanceof HashMap) {
                                        HashMap<String,Object> mSnapRegion= (HashMap<String, Object>) snap.get("region");
                                        if(mSnapRegion.get(regionuid)!=null){
                                            HashMap<String,Object> mSnapRegionUid= (HashMap<String, Object>) mSnapRegion.get(regionuid);
                                            if(mSnapRegionUid.get(preguntaid)!=null) {

                                                HashMap<String,Object> mSnapRegionUidPregunta= (HashMap<String, Object>) mSnapRegionUid.get(preguntaid);
                                                // Scores missing from a record are skipped. For
                                                // example, counters p3=4 plus a record with p3=2
                                                // gives p3=6. The cast expects each stored count to
                                                // arrive as a Long.
                                                for(int i =1 ; i<=10 ; i++){
                                                    if(mSnapRegionUidPregunta.get("p"+i)!=null){
                                                        Long count = 0l;
                                                        // Because every key was seeded with zero, the first
                                                        // branch applies. The else branch only covers a key
                                                        // that is absent from the map.
                                                        if (mRespuestasContadores.get("p"+i)!=null)
                                                            count = mRespuestasContadores.get("p"+i) + (Long)mSnapRegionUidPregunta.get("p"+i);
                                                        else
                                                            count = (Long) mSnapRegionUidPregunta.get("p"+i);
                                                        mRespuestasContadores.put("p"+i, count);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }else if(tipo.equals("distrito")){
                                // Same accumulation as the region branch, but walking the distrito
                                // map keyed by distritouid.
                                if (snap.get("distrito")!=null){
                                    if(snap.get("distrito") instanceof HashMap) {
                                        HashMap<String,Object> mSnapRegion= (HashMap<String, Object>) snap.get("distrito");
                                        if(mSnapRegion.get(distritouid)!=null){
                                            HashMap<String,Object> mSnapRegionUid= (HashMap<String, Object>) mSnapRegion.get(distritouid);
                                            if(mSnapRegionUid.get(preguntaid)!=null) {
                                                HashMap<String,Object> mSnapRegionUidPregunta= (HashMap<String, Object>) mSnapRegionUid.get(preguntaid);
                                                for(int i =1 ; i<=10 ; i++){
                                                    if(mSnapRegionUidPregunta.get("p"+i)!=null){
                                                        Long count = 0l;
                                                        if (mRespuestasContadores.get("p"+i)!=null)
                                                            count = mRespuestasContadores.get("p"+i) + (Long)mSnapRegionUidPregunta.get("p"+i);
                                                        else
                                                            count = (Long) mSnapRegionUidPregunta.get("p"+i);
                                                        mRespuestasContadores.put("p"+i,count);

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }else if(tipo.equals("sucursal")){
                                // Same accumulation, walking the sucursal map keyed by
                                // sucursaluid.
                                if (snap.get("sucursal")!=null){
                                    if(snap.get("sucursal") instanceof HashMap) {
                                        HashMap<String,Object> mSnapRegion= (HashMap<String, Object>) snap.get("sucursal");
                                        if(mSnapRegion.get(sucursaluid)!=null){
                                            HashMap<String,Object> mSnapRegionUid= (HashMap<String, Object>) mSnapRegion.get(sucursaluid);
                                            if(mSnapRegionUid.get(preguntaid)!=null) {
                                                HashMap<String,Object> mSnapRegionUidPregunta= (HashMap<String, Object>) mSnapRegionUid.get(preguntaid);
                                                for(int i =1 ; i<=10 ; i++){
                                                    if(mSnapRegionUidPregunta.get("p"+i)!=null){
                                                        Long count = 0l;
                                                        if (mRespuestasContadores.get("p"+i)!=null)
                                                            count = mRespuestasContadores.get("p"+i) + (Long)mSnapRegionUidPregunta.get("p"+i);
                                                        else
                                                            count = (Long) mSnapRegionUidPregunta.get("p"+i);
                                                        mRespuestasContadores.put("p"+i,count);

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }else if(tipo.equals("general")){
                                // The general level has no uid argument. The question's counts
                                // always sit under the fixed key "h1".
                                if (snap.get("general")!=null){
                                    HashMap<String,Object> mSnapRegion= (HashMap<String, Object>) snap.get("general");
                                    if(mSnapRegion.get("h1")!=null) {
                                        HashMap<String,Object> mSnapRegionUid= (HashMap<String, Object>) mSnapRegion.get("h1");
                                        if(mSnapRegionUid.get(preguntaid)!=null) {
                                            HashMap<String,Object> mSnapRegionUidPregunta= (HashMap<String, Object>) mSnapRegionUid.get(preguntaid);
                                            for(int i =1 ; i<=10 ; i++){
                                                if(mSnapRegionUidPregunta.get("p"+i)!=null){
                                                    Long count = 0l;
                                                    if (mRespuestasContadores.get("p"+i)!=null)
                                                        count = mRespuestasContadores.get("p"+i) + (Long)mSnapRegionUidPregunta.get("p"+i);
                                                    else
                                                        count = (Long) mSnapRegionUidPregunta.get("p"+i);
                                                    mRespuestasContadores.put("p"+i,count);

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Called once, after every record has been added in, so the percentages
                        // use the complete totals.
                        procesarResultados();
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed or denied read is only logged, and the chart stays empty.
                    Log.w("BarChartEscalaFragment", "onCancelled: " + databaseError.getMessage(), databaseError.toException());
                }
            });

        }else {

            // Unfiltered read of every summary record for the survey. The callback is the same
            // accumulation as the date-range branch above.
            mDatabaseRef.child("resumen_resultados").child(empresauid).child(encuestauid)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.getValue()!=null && dataSnapshot.getChildrenCount() >0){
                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                    HashMap<String,Object> snap = (HashMap<String, Object>) child.getValue();
                                    if(tipo.equals("region")){
                                        if (snap.get("region")!=null){
                                            if(snap.get("region") instanceof HashMap) {
                                                HashMap<String,Object> mSnapRegion= (HashMap<String, Object>) snap.get("region");
                                                if(mSnapRegion.get(regionuid)!=null){
                                                    HashMap<String,Object> mSnapRegionUid= (HashMap<String, Object>) mSnapRegion.get(regionuid);
                                                    if(mSnapRegionUid.get(preguntaid)!=null) {

                                                        HashMap<String,Object> mSnapRegionUidPregunta= (HashMap<String, Object>) mSnapRegionUid.get(preguntaid);
                                                        for(int i =1 ; i<=10 ; i++){
                                                            if(mSnapRegionUidPregunta.get("p"+i)!=null){
                                                                Long count = 0l;
                                                                if (mRespuestasContadores.get("p"+i)!=null)
                                                                    count = mRespuestasContadores.get("p"+i) + (Long)mSnapRegionUidPregunta.get("p"+i);
                                                                else
                                                                    count = (Long) mSnapRegionUidPregunta.get("p"+i);
                                                                mRespuestasContadores.put("p"+i, count);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }else if(tipo.equals("distrito")){
                                        if (snap.get("distrito")!=null){
                                            if(snap.get("distrito") instanceof HashMap) {
                                                HashMap<String,Object> mSnapRegion= (HashMap<String, Object>) snap.get("distrito");
                                                if(mSnapRegion.get(distritouid)!=null){
                                                    HashMap<String,Object> mSnapRegionUid= (HashMap<String, Object>) mSnapRegion.get(distritouid);
                                                    if(mSnapRegionUid.get(preguntaid)!=null) {
                                                        HashMap<String,Object> mSnapRegionUidPregunta= (HashMap<String, Object>) mSnapRegionUid.get(preguntaid);
                                                        for(int i =1 ; i<=10 ; i++){
                                                            if(mSnapRegionUidPregunta.get("p"+i)!=null){
                                                                Long count = 0l;
                                                                if (mRespuestasContadores.get("p"+i)!=null)
                                                                    count = mRespuestasContadores.get("p"+i) + (Long)mSnapRegionUidPregunta.get("p"+i);
                                                                else
                                                                    count = (Long) mSnapRegionUidPregunta.get("p"+i);
                                                                mRespuestasContadores.put("p"+i,count);

                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }else if(tipo.equals("sucursal")){
                                        if (snap.get("sucursal")!=null){
                                            if(snap.get("sucursal") instanceof HashMap) {
                                                HashMap<String,Object> mSnapRegion= (HashMap<String, Object>) snap.get("sucursal");
                                                if(mSnapRegion.get(sucursaluid)!=null){
                                                    HashMap<String,Object> mSnapRegionUid= (HashMap<String, Object>) mSnapRegion.get(sucursaluid);
                                                    if(mSnapRegionUid.get(preguntaid)!=null) {
                                                        HashMap<String,Object> mSnapRegionUidPregunta= (HashMap<String, Object>) mSnapRegionUid.get(preguntaid);
                                                        for(int i =1 ; i<=10 ; i++){
                                                            if(mSnapRegionUidPregunta.get("p"+i)!=null){
                                                                Long count = 0l;
                                                                if (mRespuestasContadores.get("p"+i)!=null)
                                                                    count = mRespuestasContadores.get("p"+i) + (Long)mSnapRegionUidPregunta.get("p"+i);
                                                                else
                                                                    count = (Long) mSnapRegionUidPregunta.get("p"+i);
                                                                mRespuestasContadores.put("p"+i,count);

                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }else if(tipo.equals("general")){
                                        if (snap.get("general")!=null){
                                            HashMap<String,Object> mSnapRegion= (HashMap<String, Object>) snap.get("general");
                                            if(mSnapRegion.get("h1")!=null) {
                                                HashMap<String,Object> mSnapRegionUid= (HashMap<String, Object>) mSnapRegion.get("h1");
                                                if(mSnapRegionUid.get(preguntaid)!=null) {
                                                    HashMap<String,Object> mSnapRegionUidPregunta= (HashMap<String, Object>) mSnapRegionUid.get(preguntaid);
                                                    for(int i =1 ; i<=10 ; i++){
                                                        if(mSnapRegionUidPregunta.get("p"+i)!=null){
                                                            Long count = 0l;
                                                            if (mRespuestasContadores.get("p"+i)!=null)
                                                                count = mRespuestasContadores.get("p"+i) + (Long)mSnapRegionUidPregunta.get("p"+i);
                                                            else
                                                                count = (Long) mSnapRegionUidPregunta.get("p"+i);
                                                            mRespuestasContadores.put("p"+i,count);

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Runs after all records are summed, and only when the result was
                                // not empty.
                                procesarResultados();
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // As in the date-range branch, a failure is only logged.
                            Log.w("BarChartEscalaFragment", "onCancelled: " + databaseError.getMessage(), databaseError.toException());
                        }
                    });
        }


        // The view returns before either callback has run, so procesarResultados fills the chart
        // later on.
        return rootView;
    }


    /**
     * Value formatter set on the whole BarData, so each bar's label shows its percentage followed
     * by " %".
     */
    public class MyPercentageValueFormatter implements IValueFormatter {


        private DecimalFormat mFormat;

        public MyPercentageValueFormatter() {
            // One decimal with grouping separators. One integer digit is required, so 12.345
            // shows as "12.3 %" and 0.5 as "0.5 %".
            mFormat = new DecimalFormat("###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // For example, a bar value of 33.333 is drawn as "33.3 %".
            return mFormat.format(value) + " %";
        }

    }

    /**
     * Popup shown when a bar is highlighted. It shows the bar's score and the answer count behind
     * its percentage.
     */
    public class MyMarkerView extends MarkerView {

        /**
         * The field initializer runs after the super constructor call, once the marker has been
         * built from layoutResource.
         */
        private TextView tvContent = (TextView) findViewById(R.id.tvContent);

        public MyMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
        }

        // callbacks everytime the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {

            // The bar's x value is its score, 1..10, because procesarResultados places each
            // score's entry at x = index.
            float mX = (int) (e.getX() / 1);
            // Bars hold percentages, so the count is recovered as percent times the total over
            // 100, rounded to an int. At 20% of a total of 50 this shows 10. It reads
            // totalResultados when the marker is drawn, so it reflects the latest
            // procesarResultados run.
            int mY = Math.round(e.getY() * totalResultados /100);

            tvContent.setText( "Puntuacion " +(int)mX + " : \n" +mY );
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Moves the marker left by half its width and up by its full height, so it appears
            // centered above the touched point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }


    /**
     * Turns the ten counts into one single-bar data set per score, along with the NPS text and the
     * marker. It is called only from the database callbacks, on the thread that delivers them.
     */
    private void procesarResultados() {
        // The callback can arrive after the fragment has detached. With no Context the marker
        // cannot be built, so nothing is drawn.
        if (getContext() == null) return;
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        BarData data = new BarData();
        // Ten bar colors, one per score, picked as colores[index-1] so score 1 gets the first
        // entry and score 10 the last.
        int[] colores = new int[]{Color.parseColor("#7e0001"),Color.parseColor("#940000"),Color.parseColor("#ae0001"),Color.parseColor("#f01100"),Color.parseColor("#f24a01"),
                Color.parseColor("#f36300"),Color.parseColor("#f58400"),Color.parseColor("#f6b000"),Color.parseColor("#f7eb01"),Color.parseColor("#b8d000")};


        if(mRespuestasContadores.size()>0) {

            // Unboxing is safe here because onCreateView seeded all ten keys before the read.
            totalResultados =mRespuestasContadores.get("p1") +mRespuestasContadores.get("p2")
                    +mRespuestasContadores.get("p3") +mRespuestasContadores.get("p4")
                    +mRespuestasContadores.get("p5") +mRespuestasContadores.get("p6")
                    +mRespuestasContadores.get("p7") +mRespuestasContadores.get("p8")
                    +mRespuestasContadores.get("p9") +mRespuestasContadores.get("p10");
            // A question with no answers returns before any division by zero, leaving the chart
            // without data and npsTV unchanged.
            if (totalResultados == 0) return;

            // Each score gets its own data set holding one entry, so every bar has its own color
            // and a legend entry labeled with the score number.
            for (int index = 1; index <= 10; index++) {
                ArrayList<BarEntry> yVals2 = new ArrayList<>();
                Long valor = 0l;
                if (mRespuestasContadores.get("p" + index ) != null) {
                    valor = mRespuestasContadores.get("p" + index );
                }
                // Share of all answers as a percentage. For example, 3 answers for a score out of
                // a total of 12 gives 25.0.
                Double porcentaje = valor.doubleValue()  * 100 / totalResultados.doubleValue() ;

                // The double is converted to float through its string form. The entry's x is the
                // score, which is what the marker reads back.
                yVals2.add(new BarEntry(index, Float.parseFloat(String.valueOf(porcentaje))));


                BarDataSet set1 = new BarDataSet(yVals2,index+"");
                set1.setColor(colores[index-1]);

                set1.setDrawValues(true);
                set1.setValueTextSize(10);
                set1.setValueTextColor(Color.WHITE);
                data.addDataSet(set1);


            }


            // Scores 1 to 6 count as detractors and 9 to 10 as promoters. Scores 7 and 8 are in
            // neither group but still count toward the total. For example, with p1=2, p7=3, p10=5
            // and a total of 10, detractores is 20.0 and promotores is 50.0.
            Double detractores =  (mRespuestasContadores.get("p1") +mRespuestasContadores.get("p2")
                    +mRespuestasContadores.get("p3") +mRespuestasContadores.get("p4")
                    +mRespuestasContadores.get("p5") +mRespuestasContadores.get("p6")
                    ) * 100 / totalResultados.doubleValue()  ;
            Double promotores =  (mRespuestasContadores.get("p9") +mRespuestasContadores.get("p10")
                    ) * 100 / totalResultados.doubleValue() ;
            // Fixed locale so the formatted values can be parsed back with Double.valueOf
            String df = String.format(Locale.US, "%.2f",detractores);
            String pr = String.format(Locale.US, "%.2f",promotores);
            // The NPS is taken from the two-decimal rounded strings, so the printed formula adds
            // up exactly. For example, 50.00 minus 20.00 gives 30.00.
            Double nps = Double.valueOf(pr) - Double.valueOf(df);

            String mnps = String.format (Locale.US, "%.2f", nps);

            // With mNps true and the example above, npsTV shows the formula line and then "NPS =
            // 50.00% - 20.00% = 30.00%".
            if(mNps) {
                npsTV.setText("NPS = Promotores - Detractores \n"+
                        "NPS = "+pr+"% - "+df+"% = "+mnps+"%\n");
            }

            // Bar width is a fraction of the x spacing, and the bars sit one unit apart by score.
            // The formatter applies to every data set already added.
            data.setBarWidth(0.7f);
            data.setValueFormatter(new MyPercentageValueFormatter());
            resultadosBarChart.setData(data);

            // A new marker is built on each run, and it reads totalResultados when drawn, so it
            // shows counts from the latest totals.
            MyMarkerView mv = new MyMarkerView(getContext(), R.layout.custom_marker_view);
            // Set the marker to the chart
            mv.setChartView(resultadosBarChart);
            resultadosBarChart.setMarker(mv);


            // Highlighting has to be enabled for a tap to select a bar and show the marker.
            resultadosBarChart.getData().setHighlightEnabled(true);

            resultadosBarChart.setPinchZoom(false);
            // setFitBars pads the x range so the first and last bars are not cut in half at the
            // edges. The animation runs 700 ms on each axis.
            resultadosBarChart.setFitBars(true);
            resultadosBarChart.animateXY(700,700);
            // Forces a redraw, because the data is set after the chart was first laid out.
            resultadosBarChart.invalidate();
        }
    }


}
