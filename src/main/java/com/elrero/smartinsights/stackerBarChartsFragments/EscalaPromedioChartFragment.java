/*
 * Draws a bar chart of the average 1-to-10 score that each branch got for one survey question.
 * onCreate reads the survey, company and question ids from the arguments. onCreateView then reads
 * the branch scope from preferences, loads the matching branches and the question, and schedules a
 * download 1.5 s later. The download registers a one-shot Firebase read of summary records, and
 * its callback adds per-branch answer counts into a shared map. processResultados turns those
 * counts into integer averages, and updateStackGraphic draws one colored bar per branch. The
 * download depends on mSucursales and pregunta, so onCreateView must set them first.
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
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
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

public class EscalaPromedioChartFragment extends Fragment
{
    Bundle mBundle = new Bundle();

    /**
     * Branch scope read from preferences: 0 limits branches to one region, 1 to one district, 2
     * takes every branch of the company; any other value leaves mSucursales as it was.
     */
    Integer tipo_sucural = 0;
    String regionUid = "uid", distritoUid = "uid",
            tipo = "tipo", encuestauid = "uid",
            empresauid = "uid", preguntauid = "uid";

    /**
     * Bounds on the fecha child of each summary record; the date-ranged query is used only when
     * both are greater than zero, otherwise the whole survey node is read.
     */
    Long inDate = 0L, finDate = 0L;

    ArrayList<Resultado> mResultados = new ArrayList<>();
    HashMap<String, Long> mContadoresTotales = new HashMap<>();
    HashMap<String, Long> mContadoresTotalesD= new HashMap<>();


    List<Region> regiones;
    List<Distrito> distritos;
    List<Sucursal> mSucursales;

    ArrayList ColorPalletes = new ArrayList<>();
    /**
     * Integer average per branch, keyed by branch uid, written by processResultados and read by
     * updateStackGraphic for both bar height and color.
     */
    HashMap<String, Long> mContadoresPromedio = new HashMap<>();

    /**
     * firebase
     */
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();

    List<Respuesta> respuestas;
    HashMap<String, Long> mRespuestasContadores = new HashMap<>();
    Question pregunta;
    /**
     * Running answer counts keyed as branch uid + "-p" + scale point, so "abc-p7" holds how many
     * answers chose 7 for branch abc, summed over every summary record read.
     */
    HashMap<String, Long> mContadoresSucursales = new HashMap<>();

    TextView leyendaTV;

    /**
     * graphic structures
     */
    private BarChart stackChart;

    public EscalaPromedioChartFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This local Bundle hides the field of the same name, so the arguments are read here and
        // the field stays an empty Bundle.
        Bundle mBundle = getArguments();

        if (mBundle != null)
        {
            tipo = mBundle.getString("tipo", "tipo");
            encuestauid = mBundle.getString("encuestauid", "uid");
            empresauid = mBundle.getString("empresauid", "uid");
            // Unlike the three lines above, no fallback is given, so a missing argument leaves
            // preguntauid null.
            preguntauid=  mBundle.getString("preguntauid");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_multiple_stack, container, false);

        // Preferences are read on every view creation, so the branch scope follows the latest
        // stored values; the default 1000 matches none of the three scope cases below.
        SharedPreferences prefs = getContext().getSharedPreferences(getResources().getString(R.string.pref_name), getContext().MODE_PRIVATE);
        tipo_sucural = prefs.getInt("tipo_sucursal", 1000);
        regionUid = prefs.getString("regionuidd", "uid");
        distritoUid = prefs.getString("distritouidd", "uid");



        /**
         * graphic components
         */
        stackChart = (BarChart) v.findViewById(R.id.stackChart);
        leyendaTV=(TextView) v.findViewById(R.id.leyendaTV);
        final TextView preguntaTV=(TextView)v.findViewById(R.id.preguntaTV);


        // The callback only adds to existing counts, so clearing here keeps counts from an earlier
        // view creation from being added a second time.
        if (mSucursales != null && mSucursales.size() > 0) mSucursales.clear();
        if (mResultados != null && mResultados.size() > 0) mResultados.clear();
        mContadoresSucursales.clear();

        // Region scope filters on regionUid and district scope on distritoUid, both read from
        // preferences just above; company-wide scope needs only empresauid.
        if (tipo_sucural == 0) mSucursales = Sucursal.find(Sucursal.class, "empresa = ? and region = ?", empresauid, regionUid);
        else if (tipo_sucural == 1)mSucursales=Sucursal.find(Sucursal.class, "empresa = ? and distrito = ?", empresauid, distritoUid);
        else if (tipo_sucural == 2) mSucursales=Sucursal.find(Sucursal.class, "empresa = ?", empresauid);

        // Takes the first question whose idpregunta matches; its text labels the screen, and its
        // getFbid value is the key looked up under each branch in the downloaded data.
        pregunta=Question.find(Question.class, "idpregunta = ?", preguntauid).get(0);
        preguntaTV.setText(pregunta.getTexto());

        // Seeds keys p1 to p10 with zero each time the view is built.
        mRespuestasContadores.put("p1", Long.valueOf(0L));
        mRespuestasContadores.put("p2", Long.valueOf(0L));
        mRespuestasContadores.put("p3", Long.valueOf(0L));
        mRespuestasContadores.put("p4", Long.valueOf(0L));
        mRespuestasContadores.put("p5", Long.valueOf(0L));
        mRespuestasContadores.put("p6", Long.valueOf(0L));
        mRespuestasContadores.put("p7", Long.valueOf(0L));
        mRespuestasContadores.put("p8", Long.valueOf(0L));
        mRespuestasContadores.put("p9", Long.valueOf(0L));
        mRespuestasContadores.put("p10", Long.valueOf(0L));

        Runnable mRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                new DownloadEscalaResumenResultadosTask().execute();
            }
        };

        // The Handler binds to the thread running onCreateView, so the runnable runs back on that
        // thread after 1500 ms and only then starts the download, after the branch list and
        // question above are set.
        Handler mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 1500);
        return v;
    }

    /**
     * method for fill all the structures for the graph
     */
    private void processResultados()
    {
        // Builds the legend text and, for each branch, the weighted average of the scale points;
        // with counts p8=2 and p10=1 the sum is 8*2+10*1=26 over 3 answers.
        String leyenda="";
        for (int i = 0; i < mSucursales.size(); i++)
        {
            leyenda+="S"+(i+1)+" = "+mSucursales.get(i).getNombre()+"\n";
            Long promedioT=0L;
            Long contador=0L;
            for (int j = 1; j <= 10; j++)
            {
                if((mContadoresSucursales.get( mSucursales.get(i).getUid()+"-p"+j )) != null)
                {
                    promedioT+=j*mContadoresSucursales.get( mSucursales.get(i).getUid()+"-p"+j);
                    contador+=mContadoresSucursales.get( mSucursales.get(i).getUid()+"-p"+j);
                }
            }

            Long promedio=0L;
            // Long division truncates, so 26/3 gives 8, not 8.67; a branch with no counts keeps 0
            // instead of dividing by zero.
            if(contador>0)promedio=promedioT/contador;
            // Every branch in mSucursales gets an entry, so the lookups in updateStackGraphic find
            // a value for each index.
            mContadoresPromedio.put(mSucursales.get(i).getUid(), promedio);

        }
        // Legend lines read "S1 = name", numbered from 1 in list order, matching the x-axis labels
        // and data set names.
        leyendaTV.setText(leyenda);
        updateStackGraphic();
    }

    /**
     * methdo for configure the graph
     */
    private void updateStackGraphic()
    {
        // Sets up legend and axes, then builds one data set per branch from mContadoresPromedio
        // and hands it to the chart; it must run after processResultados has filled that map.
        stackChart.getDescription().setEnabled(false);

        Legend legend = stackChart.getLegend();
        legend.setWordWrapEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setTextSize(16);
        legend.setTextColor(Color.BLACK);

        XAxis x = stackChart.getXAxis();
        x.setEnabled(true);
        x.setDrawGridLines(false);
        stackChart.getXAxis().setTextColor(Color.BLACK);
        // X positions are branch indices, and this formatter turns them into S1, S2 and so on.
        stackChart.getXAxis().setValueFormatter(new CustomFormatter());
        stackChart.getXAxis().setTextSize(18);
        // A step of 1 keeps axis labels on whole positions, one per branch, so no label falls
        // between two bars.
        stackChart.getXAxis().setGranularity(1f);
        stackChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        /**
         * configurando eje Y izquierdo
         */
        YAxis yAxis = stackChart.getAxisLeft();
        yAxis.setTextColor(Color.BLACK);
        yAxis.setGridColor(Color.BLACK);
        yAxis.setTextSize(18);
        // Both axes are pinned to 0–10, the range of the scale points, so bars from different runs
        // share one scale.
        yAxis.setAxisMaximum(10f);
        yAxis.setAxisMinimum(0f);

        /**
         * configurando eje Y derecho
         */
        YAxis rightAxis = stackChart.getAxisRight();
        rightAxis.setTextColor(Color.BLACK);
        rightAxis.setGridColor(Color.BLACK);
        rightAxis.setTextSize(18);
        rightAxis.setAxisMaximum(10f);
        rightAxis.setAxisMinimum(0f);

        ArrayList<String> labels = new ArrayList<>();

        // Ten colors indexed by the average score, from 0 at the first entry up to 9 at the last.
        int[] mColors_r = new int[]
                {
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

        BarData barData = new BarData();
        BarDataSet dataSet;

        // A separate data set per branch lets each bar carry its own color and its own legend
        // entry.
        for (int i = 0; i < mSucursales.size(); i++)
        {
            List<BarEntry> entries_p1 = new ArrayList<>();
            // The bar sits at x = i, the branch's list index, which the marker later uses to find
            // the branch.
            entries_p1.add(new BarEntry(i, mContadoresPromedio.get( mSucursales.get(i).getUid() )));
            dataSet = new BarDataSet(entries_p1, "S" + (i+1) );

            // an average of 10 uses the last color of the palette
            int colorIndex = Math.min(Integer.valueOf(String.valueOf(mContadoresPromedio.get( mSucursales.get(i).getUid()))), mColors_r.length - 1);
            // The Long average goes through a String to become an int, so an average of 4 picks
            // index 4, the fifth color.
            dataSet.setColor(mColors_r[colorIndex] );

            dataSet.setDrawValues(true);
            dataSet.setValueTextSize(10f);
            dataSet.setValueTextColor(Color.WHITE);
            barData.addDataSet(dataSet);
        }

        // A marker needs an Activity context, so it is only attached while the fragment is
        // attached.
        if (getActivity() != null)
        {
            MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
            mv.setChartView(stackChart);
            stackChart.setMarker(mv);
        }

        // notifyDataSetChanged and invalidate follow so the chart recomputes its bounds and
        // redraws with the new data.
        stackChart.setData(barData);

        stackChart.notifyDataSetChanged();
        // Applied after setData to the whole BarData, this turns value labels off for every set,
        // overriding the per-set setDrawValues(true) above.
        stackChart.getData().setDrawValues(false);

        stackChart.animateXY(700, 700);
        stackChart.invalidate();
    }

    /**
     * custom formater to enumerate de stickers
     */
    private class CustomFormatter implements IValueFormatter, IAxisValueFormatter
    {
        /**
         * "###.##" prints at most two decimals and no trailing ".0", so position 2 shows as "S3".
         */
        private DecimalFormat mFormat;

        CustomFormatter()
        {
            mFormat = new DecimalFormat("###.##");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
        {
            // Uses the same plus-one shift as the axis variant below.
            return "S"+mFormat.format(Math.abs(value+ 1f));
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis)
        {
            // Adds 1 so index 0 reads "S1", matching the legend numbering.
            return "S"+mFormat.format(Math.abs(value+1));
        }
    }

    /**
     * custom marker for the graph
     */
    public class MyMarkerView extends MarkerView
    {
        /**
         * Field initializers run after the super constructor, which has inflated the layout, so
         * this lookup finds the view.
         */
        private TextView tvContent = (TextView) findViewById(R.id.tvContent);

        public MyMarkerView(Context context, int layoutResource)
        {
            super(context, layoutResource);
            // this markerview only displays a textview
        }

        @Override
        public void refreshContent(Entry e, Highlight h)
        {
            int stackIndex = h.getStackIndex();
            // The entry's x is the branch index set in updateStackGraphic, so it maps straight
            // back into mSucursales.
            String uid_sucural = mSucursales.get((int) e.getX()).getUid();

            // Shows the branch name in upper case followed by e.getY(), the bar height, which is
            // the branch's integer average printed as a float.
            String valor="Promesio sucursal:\n"+mSucursales.get((int) e.getX()).getNombre().toUpperCase()+"\n"+ e.getY();
            tvContent.setText(valor); // branch name and average as the display text
            super.refreshContent(e, h);
        }

        @Override
        public MPPointF getOffset()
        {
            // Shifts the marker left by half its width and up by its full height, so it sits
            // centered above the touched point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }

    /**
     * task for download the answers and count them
     */
    public class DownloadEscalaResumenResultadosTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... voids)
        {
            // Only registers a listener and returns; the counting and drawing happen later in the
            // listener's callbacks.
            DatabaseReference mDatabaseReference = mDatabase.getReference();

            if(inDate>0 && finDate>0)
            {
                // Orders the survey's summary records by fecha and keeps those between inDate and
                // finDate, bounds included.
                Query queryRef = mDatabaseReference.child("resumen_resultados").child(empresauid).child(encuestauid).orderByChild("fecha").startAt(inDate).endAt(finDate);
                queryRef.addListenerForSingleValueEvent(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(DataSnapshot snapshotIterator)
                    {
                        // An empty or missing node skips processResultados, so neither the legend
                        // nor the chart is filled.
                        if (snapshotIterator.getValue() != null && snapshotIterator.getChildrenCount() > 0)
                        {

                            for (DataSnapshot d : snapshotIterator.getChildren())
                            {
                                // Each child is one summary record, read as a map whose sucursal
                                // entry holds per-branch data.
                                HashMap<String, Object> mainMap = (HashMap<String, Object>) d.getValue();

                                // The instanceof test skips records whose sucursal entry is not a
                                // map, so the cast below never meets another type.
                                if (mainMap.get("sucursal") != null && mainMap.get("sucursal") instanceof HashMap)
                                {
                                    HashMap<String, Object> sucursalMap = (HashMap<String, Object>) mainMap.get("sucursal");

                                    // Only branches in mSucursales are counted; other branches in
                                    // the record are ignored.
                                    for (int i = 0; i < mSucursales.size(); i++)
                                    {
                                        String uid_sucursal = mSucursales.get(i).getUid();

                                        if (sucursalMap.get(uid_sucursal) != null)
                                        {
                                            HashMap<String, Object> sucursalPreguntasMap = (HashMap<String, Object>) sucursalMap.get(uid_sucursal);
                                            // Under each branch, answers are grouped by question
                                            // key, and only the chart's question is read.
                                            if (sucursalPreguntasMap.get(pregunta.getFbid()) != null)
                                            {
                                                HashMap<String, Object> preguntaMap = (HashMap<String, Object>) sucursalPreguntasMap.get(pregunta.getFbid());

                                                // Scale points p1 to p10 are read one by one, and a
                                                // missing point adds nothing.
                                                for (int k = 1; k <= 10; k++)
                                                {
                                                    if(preguntaMap.get("p"+k) != null)
                                                    {
                                                        Long contador = 0L;
                                                        if ((mContadoresSucursales.get(uid_sucursal+"-p"+k)) != null)
                                                        {
                                                            // Adds this record's count to the running total; the
                                                            // stored value is cast to Long, the type Firebase
                                                            // returns for whole numbers.
                                                            contador = mContadoresSucursales.get(uid_sucursal+"-p"+k) + (Long) preguntaMap.get("p"+k);
                                                        }
                                                        else
                                                        {
                                                            contador = (Long) preguntaMap.get("p"+k);
                                                        }
                                                        mContadoresSucursales.put( uid_sucursal+"-p"+k, contador);
                                                    }
                                                }//CICLO DENTRO DE CADA P1 hasta p 10
                                            }//IF PREGUNTA EN SUCURSAL
                                        }//IF ESTA LA SUCURSAL EN DOCUMENTO
                                    }
                                }
                            }//FIN ITERACION DE RESULTADOS

                            // Runs once, after every record has been added, so the averages cover
                            // the whole result set.
                            processResultados();
                        }//CONDICION SNAPSHOT VALIDO
                    }//FIN ON DATA CHANGE

                    @Override
                    public void onCancelled(DatabaseError databaseError)
                    {
                        // A cancelled read is only logged, and the chart stays empty.
                        Log.w("EscalaPromedioChartFragment", "onCancelled: " + databaseError.getMessage(), databaseError.toException());
                    }
                });
            }
            else
            {
                // Without valid dates the whole survey node is read; the handling below matches
                // the date-ranged branch step for step.
                Query queryRef = mDatabaseReference.child("resumen_resultados").child(empresauid).child(encuestauid);
                queryRef.addListenerForSingleValueEvent(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(DataSnapshot snapshotIterator)
                    {
                        if (snapshotIterator.getValue() != null && snapshotIterator.getChildrenCount() > 0)
                        {

                            for (DataSnapshot d : snapshotIterator.getChildren())
                            {
                                HashMap<String, Object> mainMap = (HashMap<String, Object>) d.getValue();

                                if (mainMap.get("sucursal") != null && mainMap.get("sucursal") instanceof HashMap)
                                {
                                    HashMap<String, Object> sucursalMap = (HashMap<String, Object>) mainMap.get("sucursal");

                                    for (int i = 0; i < mSucursales.size(); i++)
                                    {
                                        String uid_sucursal = mSucursales.get(i).getUid();

                                        if (sucursalMap.get(uid_sucursal) != null)
                                        {
                                            HashMap<String, Object> sucursalPreguntasMap = (HashMap<String, Object>) sucursalMap.get(uid_sucursal);
                                            if (sucursalPreguntasMap.get(pregunta.getFbid()) != null)
                                            {
                                                HashMap<String, Object> preguntaMap = (HashMap<String, Object>) sucursalPreguntasMap.get(pregunta.getFbid());

                                                for (int k = 1; k <= 10; k++)
                                                {
                                                    if(preguntaMap.get("p"+k) != null)
                                                    {
                                                        Long contador = 0L;
                                                        if ((mContadoresSucursales.get(uid_sucursal+"-p"+k)) != null)
                                                        {
                                                            contador = mContadoresSucursales.get(uid_sucursal+"-p"+k) + (Long) preguntaMap.get("p"+k);
                                                        }
                                                        else
                                                        {
                                                            contador = (Long) preguntaMap.get("p"+k);
                                                        }
                                                        mContadoresSucursales.put( uid_sucursal+"-p"+k, contador);
                                                    }
                                                }//CICLO DENTRO DE CADA P1 hasta p 10
                                            }//IF PREGUNTA EN SUCURSAL
                                        }//IF ESTA LA SUCURSAL EN DOCUMENTO
                                    }
                                }
                            }//FIN ITERACION DE RESULTADOS

                            // Called once after all records are counted, as in the date-ranged
                            // branch.
                            processResultados();
                        }//CONDICION SNAPSHOT VALIDO
                    }//FIN ON DATA CHANGE

                    @Override
                    public void onCancelled(DatabaseError databaseError)
                    {
                        // As above, a cancelled read is only logged.
                        Log.w("EscalaPromedioChartFragment", "onCancelled: " + databaseError.getMessage(), databaseError.toException());
                    }
                });
            }

            return null;
        }
    }

}
