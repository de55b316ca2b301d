/*
 * Android fragment that draws a stacked bar chart for one survey question, with one bar per branch
 * (Sucursal) split into the percentage share of each answer. onCreate reads the fragment
 * arguments, and onCreateView reads shared preferences and loads the branches, the question and
 * its answers from the local ORM store, then posts DownloadResultadosTask after a short delay. The
 * task reads summary counts from Firebase Realtime Database and sums them per branch and answer in
 * mContadoresSucursales. processResultados then derives per-branch totals and the text legend
 * before updateStackGraphic turns the counts into percentages. MyMarkerView turns a touched
 * percentage back into a count using the same totals.
 */
package com.elrero.smartinsights.stackerBarChartsFragments;

import android.app.Activity;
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

public class SingleMultipleChoiceStackFragment extends Fragment
{

    private static final String TAG = "STACK";
    private BarChart stackChart;
    List<Sucursal> mSucursales;
    TextView leyendaTV;
    Bundle mBundle = new Bundle();
    /**
     * Chooses which branches are loaded in onCreateView: 0 filters by region, 1 by district, 2
     * takes every branch of the company; any other value leaves mSucursales as it was.
     */
    Integer tipo_sucural = 0;
    String regionUid = "uid";
    String distritoUid = "uid";
    String tipo="tipo";
    String encuestauid="uid";
    String empresauid="uid";
    String preguntauid="uid";
    List<Region>regiones;
    List<Distrito>distritos;
    ArrayList<Resultado>mResultados=new ArrayList<Resultado>();
    List<Respuesta>respuestas;
    /**
     * Total count per branch uid, summed over all answers; it is the denominator for the bar
     * percentages and the factor MyMarkerView uses to turn a percentage back into a count.
     */
    HashMap<String,Long>mContadoresTotalesD=new HashMap<>();
    /**
     * Raw counts keyed "branchUid-answerFbid", summed over every result node the query returns; it
     * is cleared in onCreateView so a recreated view does not add the same counts twice.
     */
    HashMap<String,Long>mContadoresSucursales=new HashMap<>();
    /**
     * Holds int[] palettes from ColorTemplate; updateStackGraphic picks a random palette and then
     * a random color inside it for each answer.
     */
    ArrayList ColorPalletes=new ArrayList();
    FirebaseDatabase mDatabase= FirebaseDatabase.getInstance();
    Question pregunta;
    /**
     * Date range for the query: only when both inDate and finDate are positive is the query
     * limited on "fecha"; with their initial value of 0 the unfiltered query runs.
     */
    Long inDate=0L;
    Long finDate=0L;
    /**
     * Per branch-answer count under the same key format as mContadoresSucursales, with 0 stored
     * where no count arrived.
     */
    HashMap<String,Long> mContadoresTotales=new HashMap<>();


    public SingleMultipleChoiceStackFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them the field initializers remain as defaults.
        Bundle bundle= getArguments();

        if(bundle!=null)
        {
            // This argument value is replaced in onCreateView by the shared-preference value, so
            // the branch query uses the preference, not this argument.
            tipo_sucural=bundle.getInt("tipo_sucursal",100);
            tipo=bundle.getString("tipo","tipo");
            encuestauid=bundle.getString("encuestauid","uid");
            empresauid=bundle.getString("empresauid","uid");
            // Unlike the other keys this read has no default, so a missing argument leaves
            // preguntauid null.
            preguntauid=bundle.getString("preguntauid");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        SharedPreferences sharedPreferences= this.getContext().getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        // The default 1000 matches none of the three cases below, so without a stored preference
        // no branch query runs.
        tipo_sucural=sharedPreferences.getInt("tipo_sucursal",1000);
        regionUid =sharedPreferences.getString("regionuidd","uid");
        distritoUid=sharedPreferences.getString("distritouidd","uid");
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_multiple_stack, container, false);

        // The fragment instance and its fields can outlive its view, so lists filled by an earlier
        // view are emptied before this one loads data again.
        if(mSucursales!=null && mSucursales.size()>0)
        {
            mSucursales.clear();
        }
        if(mResultados!=null && mResultados.size()>0)
        {
            mResultados.clear();
        }
        mContadoresSucursales.clear();

        stackChart=(BarChart)v.findViewById(R.id.stackChart);
        leyendaTV=(TextView) v.findViewById(R.id.leyendaTV);
        TextView preguntaTV=(TextView) v.findViewById(R.id.preguntaTV);

        // The branch order returned here fixes the bar order: bar i, legend line "S(i+1)" and the
        // marker lookup all use index i of mSucursales.
        if(tipo_sucural==0)
        {
            mSucursales=Sucursal.find(Sucursal.class,"empresa = ? and region = ?",empresauid,regionUid);
        }
        else if(tipo_sucural==1)
        {
            mSucursales=Sucursal.find(Sucursal.class,"empresa = ? and distrito = ?",empresauid,distritoUid);
        }
        else if(tipo_sucural==2)
        {
            mSucursales=Sucursal.find(Sucursal.class,"empresa = ?",empresauid);
        }

        ColorPalletes.add(ColorTemplate.COLORFUL_COLORS);
        ColorPalletes.add(ColorTemplate.LIBERTY_COLORS);
        ColorPalletes.add(ColorTemplate.JOYFUL_COLORS);
        ColorPalletes.add(ColorTemplate.VORDIPLOM_COLORS);
        ColorPalletes.add(ColorTemplate.PASTEL_COLORS);
        ColorPalletes.add(ColorTemplate.MATERIAL_COLORS);

        // Expects at least one stored question with this id; an empty result makes get(0) throw.
        pregunta=Question.find(Question.class,"idpregunta = ?",preguntauid).get(0);
        preguntaTV.setText(pregunta.getTexto());
        // Answers are ordered by fbid, and this order is the stack order: segment t of every bar
        // and highlight stack index t both refer to respuestas.get(t).
        respuestas=Select.from(Respuesta.class).where(Condition.prop("idcuestionario").eq(encuestauid),Condition.prop("idpregunta").eq(preguntauid)).orderBy("fbid").list();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                new DownloadResultadosTask().execute();

            }

        };

        // The Handler is created on the thread running onCreateView, the main thread, so the task
        // starts from there 500 ms after the view is returned.
        Handler handler = new Handler();
        handler.postDelayed(runnable, 500);
        return v;
    }

    /**
     * doInBackground only registers a one-shot Firebase listener and returns at once; the Firebase
     * callbacks, which also touch views, are delivered on the main thread.
     */
    public class DownloadResultadosTask extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected Void doInBackground(Void... voids)
        {


            DatabaseReference mRef=mDatabase.getReference();

            // Both ends must be set; with startAt/endAt on "fecha" only result nodes whose date
            // lies inside the range, ends included, are returned.
            if(inDate>0&&finDate>0)
            {
                mRef.child("resumen_resultados").child(empresauid).child(encuestauid).orderByChild("fecha").startAt(inDate).endAt(finDate).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {

                        // With no result nodes processResultados is not called, so the chart and
                        // legend stay empty.
                        if(dataSnapshot.getValue()!=null && dataSnapshot.getChildrenCount()>0)
                        {
                            for(DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                                // Each result node is expected to hold "sucursal" mapped to branch
                                // uid, then question fbid, then answer fbid, ending in a Long
                                // count.
                                HashMap map= (HashMap) postSnapshot.getValue();

                                if(map.get("sucursal")!=null && map.get("sucursal") instanceof HashMap)
                                {
                                    HashMap mSucursalesContadores;
                                    mSucursalesContadores= (HashMap) map.get("sucursal");
                                    // Only branches loaded into mSucursales are read; counts for
                                    // other branches in the snapshot are ignored.
                                    for(int i=0;i<mSucursales.size();i++)
                                    {
                                        String sucuid=mSucursales.get(i).getUid();
                                        if(mSucursalesContadores.get(sucuid)!=null)
                                        {

                                            HashMap preguntasContadores= (HashMap) mSucursalesContadores.get(sucuid);
                                            if(preguntasContadores.get(pregunta.getFbid())!=null)
                                            {
                                                HashMap respuestasContadores= (HashMap) preguntasContadores.get(pregunta.getFbid());

                                                for(Respuesta r:respuestas)
                                                {
                                                    if(respuestasContadores.get(r.getFbid())!=null)
                                                    {
                                                        Long contadorfirebase=Long.valueOf(0);
                                                        Long suma=0L;
                                                        // Counts from several result nodes add up under one
                                                        // key: node counts 3 and 5 for branch A and answer
                                                        // R1 leave "A-R1" at 8.
                                                        if(mContadoresSucursales.get(sucuid+"-"+r.getFbid())!=null)
                                                        {
                                                            suma = mContadoresSucursales.get(sucuid + "-" + r.getFbid()) + (Long) respuestasContadores.get(r.getFbid());
                                                        }
                                                        else
                                                        {
                                                            // Firebase returns whole numbers as Long, which is
                                                            // why this cast holds for count values.
                                                            suma = (Long) respuestasContadores.get(r.getFbid());
                                                        }
                                                        mContadoresSucursales.put(sucuid+"-"+r.getFbid(),suma);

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
                        Log.w(TAG, "onCancelled: "+databaseError.getMessage(), databaseError.toException());
                        // The database error text replaces the branch legend so it is visible on
                        // screen.
                        leyendaTV.setText(databaseError.getMessage());
                    }
                });
            }
            else
            {
                // Same walk and summing as the dated query above, but over every result node of
                // the survey.
                mRef.child("resumen_resultados").child(empresauid).child(encuestauid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {

                        if(dataSnapshot.getValue()!=null && dataSnapshot.getChildrenCount()>0)
                        {

                            for(DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                                HashMap map= (HashMap) postSnapshot.getValue();

                                if(map.get("sucursal")!=null && map.get("sucursal") instanceof HashMap)
                                {
                                    HashMap mSucursalesContadores;
                                    mSucursalesContadores= (HashMap) map.get("sucursal");
                                    for(int i=0;i<mSucursales.size();i++)
                                    {
                                        String sucuid=mSucursales.get(i).getUid();
                                        if(mSucursalesContadores.get(sucuid)!=null)
                                        {

                                            HashMap preguntasContadores= (HashMap) mSucursalesContadores.get(sucuid);
                                            if(preguntasContadores.get(pregunta.getFbid())!=null)
                                            {
                                                HashMap respuestasContadores= (HashMap) preguntasContadores.get(pregunta.getFbid());

                                                for(Respuesta r:respuestas)
                                                {
                                                    if(respuestasContadores.get(r.getFbid())!=null)
                                                    {
                                                        Long contadorfirebase=Long.valueOf(0);
                                                        Long suma=0L;
                                                        if(mContadoresSucursales.get(sucuid+"-"+r.getFbid())!=null)
                                                        {
                                                            suma = mContadoresSucursales.get(sucuid + "-" + r.getFbid()) + (Long) respuestasContadores.get(r.getFbid());
                                                        }
                                                        else
                                                        {
                                                            suma = (Long) respuestasContadores.get(r.getFbid());
                                                        }
                                                        mContadoresSucursales.put(sucuid+"-"+r.getFbid(),suma);

                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            Log.d(TAG, "onDataChange: "+mContadoresSucursales.size());
                            processResultados();
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w(TAG, "onCancelled: "+databaseError.getMessage(), databaseError.toException());
                        leyendaTV.setText(databaseError.getMessage());
                    }
                });

            }

            return null;
        }

    }

    /**
     * Runs once the counts are summed; it must run before updateStackGraphic because the chart
     * reads mContadoresTotales and mContadoresTotalesD built here.
     */
    private void processResultados()
    {

        String leyenda="";
        for(int s=0;s<mSucursales.size();s++)
        {
            // The "S1", "S2"… labels match the x-axis text from CustomFormatter, which shows index
            // i as "S(i+1)".
            leyenda=leyenda+"S"+(s+1)+" = " +mSucursales.get(s).getNombre()+"\n";
            Long totalSucursal=0L;
            for(int m=0;m<respuestas.size();m++)
            {
                Long cad=0L;
                String key=mSucursales.get(s).getUid()+"-"+respuestas.get(m).getFbid();
                // A key with no count contributes 0: counts 2 and 6 for a branch's two answers
                // give totalSucursal 8.
                if(mContadoresSucursales.get(key)!=null)
                {
                    totalSucursal=totalSucursal+mContadoresSucursales.get(key);
                    cad=cad+mContadoresSucursales.get(key);
                }
                // Storing 0 for missing keys means every branch-answer key exists here when
                // updateStackGraphic looks it up.
                mContadoresTotales.put(key,cad);
            }
            mContadoresTotalesD.put(mSucursales.get(s).getUid(),totalSucursal);
        }

        leyendaTV.setText(leyenda);

       updateStackGraphic();
    }

    private void updateStackGraphic()
    {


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
        stackChart.getXAxis().setValueFormatter(new CustomFormatter());
        stackChart.getXAxis().setTextSize(18);
        stackChart.getXAxis().setGranularity(1f);
        stackChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis left = stackChart.getAxisLeft();
        left.setTextColor(Color.BLACK);
        left.setGridColor(Color.BLACK);
        left.setTextSize(18);
        YAxis right = stackChart.getAxisRight();
        right.setTextColor(Color.BLACK);
        right.setGridColor(Color.BLACK);
        right.setTextSize(18);


        BarData data = new BarData();
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        // Colors and labels are per answer index, shared by all bars; the color array is refilled
        // for each branch, so the colors that reach the data set are those picked in the last
        // pass.
        int colores[]=new int[respuestas.size()];
        String stacklabel[]=new String[respuestas.size()];
        for(int i=0;i<mSucursales.size();i++)
        {
            float valores[]=new float[respuestas.size()];
            for(int t=0;t<respuestas.size();t++)
            {
                String key=mSucursales.get(i).getUid()+"-"+respuestas.get(t).getFbid();
                // Colors are drawn at random on every call, so each redraw can color the answers
                // differently.
                Random rand=new Random();
                int num=rand.nextInt(ColorPalletes.size());
                int[] selection=(int[]) ColorPalletes.get(num);
                int yy=rand.nextInt(selection.length);
                colores[t]=selection[yy];
                valores[t]=0;
                if(mContadoresTotales.get(key)!=null)
                {
                    // A branch whose total is 0 gets 0 for every segment, avoiding the 0/0
                    // division.
                    if(mContadoresTotalesD.get(mSucursales.get(i).getUid())>0)
                    {
                        // Share of the branch total in percent: with counts 2 and 6 out of 8 the
                        // segments become 25.0 and 75.0, so each non-empty bar sums to 100.
                        valores[t]=Float.parseFloat(String.valueOf(Double.valueOf((mContadoresTotales.get(key)*100.0)/mContadoresTotalesD.get(mSucursales.get(i).getUid()))));
                    }
                    else
                    {
                        valores[t]=0;
                    }

                }

                stacklabel[t]=respuestas.get(t).getTexto();
            }
            // The x value is the branch index, which is what CustomFormatter labels and what
            // MyMarkerView uses to find the branch.
            entries.add(new BarEntry(i, valores));
        }

        // stacked
        BarDataSet set= new BarDataSet(entries, "");
        set.setDrawIcons(false);
        set.setColors(colores);
        // Stack labels give one legend entry per answer text, paired with the colors set above.
        set.setStackLabels(stacklabel);

        data.addDataSet(set);


        // The formatter is set, but drawing of values is switched off after setData, so values are
        // not printed on the bars.
        data.setValueFormatter(new LargeValueFormatter());

       Activity mactivity=getActivity();
       // The Firebase callback can arrive after the fragment has left its activity; the marker
       // needs a context, so it is only attached while an activity exists.
       if(mactivity!=null)
       {
           MyMarkerView markerView = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
           markerView.setChartView(stackChart); // For bounds control
           stackChart.setMarker(markerView); // Set the marker to the chart
       }



        stackChart.setData(data);
        // The chart must be told its data changed before the animation and redraw below pick up
        // the new entries.
        stackChart.notifyDataSetChanged();


        BarData barData = stackChart.getData();
        barData.setDrawValues(false);

        stackChart.animateXY(700, 700);
        stackChart.invalidate();
    }

    /**
     * Serves as the x-axis formatter, turning bar index 0 into "S1", 1 into "S2" and so on,
     * matching the text legend.
     */
    private class CustomFormatter implements IValueFormatter,IAxisValueFormatter
    {

        private DecimalFormat mFormat;

        public CustomFormatter(){
            mFormat = new DecimalFormat("###.##");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
        {
            // Adds 1 to the index and prints it with no fixed decimals: value 2 gives "S3".
            return "S"+mFormat.format(Math.abs(value+1));
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis)
        {
            return "S"+mFormat.format(Math.abs(value+1));
        }
    }

    public class MyMarkerView extends MarkerView
    {
        /**
         * This initializer runs after the MarkerView constructor has inflated the layout, so the
         * lookup finds tvContent inside the marker layout.
         */
        private TextView tvContent=(TextView)findViewById(R.id.tvContent);

        public MyMarkerView(Context context, int layoutResource)
        {
            super(context, layoutResource);
        }

        // callbacks everytime the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight)
        {
            // The stack index selects both the answer text and the segment value, relying on the
            // fbid order used when loading respuestas.
            int stack=highlight.getStackIndex();
            String sucursalUID=mSucursales.get((int)e.getX()).getUid();
            BarData datasets=stackChart.getData();
            BarDataSet selectedset=(BarDataSet)datasets.getDataSetForEntry(e);
            BarEntry selectedEntry=selectedset.getEntryForIndex((int)e.getX());
            float valores[]=selectedEntry.getYVals();

            // Turns the segment percentage back into a count: 25% of a branch total of 8 gives
            // 2.0, shown as "answer: 2 (25.00%)".
            double resultado=(valores[highlight.getStackIndex()]*mContadoresTotalesD.get(sucursalUID))/100.0;
            // String.format uses the device locale, so the decimal separator in the percentage can
            // differ between devices.
            String leyenda=respuestas.get(stack).getTexto()+": "+Math.round(resultado)+" ("+String.format("%.2f",valores[highlight.getStackIndex()])+"%)";
            tvContent.setText(leyenda);

            super.refreshContent(e,highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Shifts the marker left by half its width and up by its full height so it sits
            // centered above the touched point.
            MPPointF offset= new MPPointF(-(getWidth() / 2), -getHeight());
            return offset;
        }
    }


}
