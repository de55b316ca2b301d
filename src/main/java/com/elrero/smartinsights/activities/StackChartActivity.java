/*
 * Shows a survey's chartable questions one per page in a vertical pager, where each page is a
 * chart fragment chosen by the question's type and built from the launch extras plus any region or
 * district filter. Launch extras are read in onCreate and the current filter is written to
 * SharedPreferences; the options menu opens a dialog whose spinners set cRegionuid and
 * cDistritouid. Its button saves the filter again and rebuilds the pager adapter so every page
 * gets new arguments. The fields tipo_sucural, cRegionuid and cDistritouid are shared by the
 * dialog, the adapter, the formatter and the marker, and "uid" in any uid field means nothing
 * chosen. A second path counts results per region, district or branch and answer into two maps,
 * then draws them as a stacked percentage bar chart with a custom axis formatter and a tap marker.
 */
package com.elrero.smartinsights.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.consolidado.VerticalViewPager;
import com.elrero.smartinsights.fragments.EmptyFragment;
import com.elrero.smartinsights.models.Distrito;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Region;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.Resultado;
import com.elrero.smartinsights.models.Sucursal;
import com.elrero.smartinsights.stackerBarChartsFragments.EscalaPromedioChartFragment;
import com.elrero.smartinsights.stackerBarChartsFragments.SingleMultipleChoiceStackFragment;
import com.elrero.smartinsights.stackerBarChartsFragments.SmileStackChartFrament;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class StackChartActivity extends AppCompatActivity {
    private BarChart stackChart;
    VerticalViewPager viewPager;
    Bundle mBundle = new Bundle();
    /**
     * Grouping level: 0 means region, 1 district and 2 branch (sucursal), as used by
     * processResultados, the formatter and the marker; when extras exist, onCreate replaces it
     * with the "tipo_sucural" extra, which defaults to 100 and so matches none of these.
     */
    Integer tipo_sucural=0;
    /**
     * Every uid-like field starts as the literal "uid", which the rest of the class compares
     * against to mean "no value selected".
     */
    String regionUid="uid";
    String distritoUid="uid";
    String tipo="tipo";
    String encuestauid="uid";
    String empresauid="uid";
    String preguntauid="uid";
    Question pregunta;
    ArrayList<Question> mPreguntas = new ArrayList<>();
    ArrayList<Resultado> mResultados  = new ArrayList<>();
    /**
     * Keyed "<groupUid>-<answerFbid>": how many results from that group chose that answer.
     */
    HashMap<String,Integer> mContadoresTotales  = new HashMap<>();
    /**
     * Keyed by group uid: that group's results summed over all answers, the denominator for the
     * stacked percentages.
     */
    HashMap<String,Integer> mContadoresTotalesD = new HashMap<>();
    List<Respuesta> respuestas ;
    List<Sucursal> sucursales ;
    List<Distrito> distritos ;
    List<Region> regiones ;
    /**
     * Raw list whose elements are cast to int[] palettes in updateStackGraphic; it must be
     * non-empty there, or Random.nextInt(0) throws IllegalArgumentException.
     */
    ArrayList ColorPalletes  = new ArrayList<>();
    List<Region> mRegiones;
    List<Distrito> mDistritos ;
    TextView leyendaTV;
    /**
     * The filter chosen in the dialog; both stay "uid" until a spinner picks a real entry, and
     * both survive between dialog openings.
     */
    String cRegionuid = "uid";
    String cDistritouid= "uid";
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filtro, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the filter item is handled here; other items go to the superclass.
        if (id == R.id.filter_payouts) {

            // A new dialog is built each time, but its listeners write into activity fields, so an
            // earlier selection remains in effect if the user changes nothing.
            final Dialog dialog  = new Dialog(this);
            dialog.setContentView(R.layout.dialog_comparativo);
            final Spinner spinner =  (Spinner) dialog.findViewById(R.id.regionSPN);
            final Spinner distritoSPNR =  (Spinner) dialog.findViewById(R.id.distritoSPN);
            Button dialogButton = (Button) dialog.findViewById(R.id.btnComparativo);
            // Applies whatever cRegionuid and cDistritouid hold when the button is pressed, then
            // closes the dialog.
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeAdapter();
                    dialog.dismiss();
                }
            });
            // Sugar ORM query for the company's regions; if none exist the region spinner gets no
            // adapter and cannot change the filter.
            mRegiones =  Region.find(Region.class, " empresa = ?", this.empresauid);
            if (mRegiones.size()>0){
                List<String> categories = new ArrayList<>();
                // Position 0 is the "all" entry, so a region at list index i shows at spinner
                // position i+1, hence get(position-1) in the listener.
                categories.add("Todas las regiones");
                for (int i=0; i< mRegiones.size();i++){
                    categories.add(mRegiones.get(i).getNombre());
                }
                // Creating adapter for spinner
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.white_spinner_item, categories);
                // Drop down layout style - list view with radio button
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // attaching data adapter to spinner
                spinner.setAdapter(dataAdapter);
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Picking "all regions" (position 0) changes nothing, so a region chosen
                    // before stays in cRegionuid.
                    if (position>0){
                        String regionuid =  mRegiones.get(position-1).getUid();
                        cRegionuid = regionuid;
                        // Any earlier district is cleared because it may not belong to the newly
                        // selected region.
                        cDistritouid = "uid";
                        // mDistritos is reloaded here and the district listener indexes into it,
                        // so the district list always matches the region last picked.
                        mDistritos =   Distrito.find(Distrito.class, "empresa = ? and region = ?", empresauid,regionuid);
                        List<String> categories = new ArrayList<>();
                        categories.add("Todos los distritos");
                        for (int i=0; i< mDistritos.size();i++){
                            categories.add(mDistritos.get(i).getNombre());
                        }
                        // Creating adapter for spinner
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(StackChartActivity.this, R.layout.white_spinner_item, categories);
                        // Drop down layout style - list view with radio button
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // attaching data adapter to spinner
                        distritoSPNR.setAdapter(dataAdapter);

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            distritoSPNR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 ("all districts") leaves cDistritouid as is; after a region
                    // change that value is "uid", meaning no district.
                    if (position>0){
                        cDistritouid =  mDistritos.get(position-1).getUid();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            dialog.show();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The district test runs second, so a chosen district wins over a region: region R plus
     * district D gives 1, region R alone gives 0, and with neither chosen tipo_sucural keeps its
     * previous value.
     */
    private void changeAdapter() {
        // 0 = region, 1 = distrito
        if(!cRegionuid.equals("uid")){
            tipo_sucural=0;
        }
        if(!cDistritouid.equals("uid")){
            tipo_sucural=1;
        }
        // Same preference file and keys as onCreate, so the stored filter is replaced rather than
        // added to.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                getResources().getString(R.string.pref_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("tipo_sucursal",tipo_sucural);
        editor.putString("regionuidd",cRegionuid);
        editor.putString("distritouidd", cDistritouid);
        editor.apply();
        // Rebuilding the adapter is what makes pages pick up the new filter; fragments already
        // created keep their old arguments otherwise.
        changeVerticalPager();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stack_chart);
        viewPager = (VerticalViewPager) findViewById(R.id.view_pager);
        // Extras may be absent; then mBundle becomes null and all fields keep their initial
        // values.
        mBundle = getIntent().getExtras();
        if (mBundle!=null){
            tipo_sucural=mBundle.getInt("tipo_sucural",100);
            tipo=mBundle.getString("tipo","tipo");
            encuestauid=mBundle.getString("encuestauid","uid");
            empresauid=mBundle.getString("empresauid","uid");
            regionUid=mBundle.getString("regionuid","uid");
            distritoUid=mBundle.getString("distritouid","uid");
            // Unlike the other keys there is no default here, so a missing key yields null.
            preguntauid = mBundle.getString("preguntauid");

        }
        // At this point cRegionuid and cDistritouid are still "uid", so starting the activity
        // stores an empty filter over any earlier one.
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(
                getResources().getString(R.string.pref_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("tipo_sucursal",tipo_sucural);
        editor.putString("regionuidd",cRegionuid);
        editor.putString("distritouidd", cDistritouid);
        editor.apply();
        // Questions of this survey, ordered by their "orden" column, so pages follow survey order.
        List<Question> preguntas =  Select.from(Question.class).where(Condition.prop("idcuestionario").eq(encuestauid)).orderBy("orden").list();

        for (int i=0; i<preguntas.size();i++){
            Question pregunta=  preguntas.get(i);
            // Only these eight types have a chart page; the pager's page count equals the number
            // of matching questions.
            if (pregunta.getTipo().equals("unica") || pregunta.getTipo().equals("multiple") || pregunta.getTipo().equals("unicaurl") || pregunta.getTipo().equals("multipleurl")   || pregunta.getTipo().equals("escala")|| pregunta.getTipo().equals("nps")|| pregunta.getTipo().equals("smile")|| pregunta.getTipo().equals("smile_comentario")){
                mPreguntas.add(pregunta);
            }
        }
        changeVerticalPager();
    }
    /**
     * A new adapter is created on each call, so every page is rebuilt with the current filter.
     */
    private void changeVerticalPager() {
        // Create an adapter that when requested, will return a fragment representing an object in
        // the collection.
        FragmentPagerAdapter demoCollectionPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Each page starts from a copy of the launch extras, then the question's own id,
                // type and text override the keys of the same name.
                Bundle bundle = new Bundle();
                bundle.putAll(mBundle);
                bundle.putString("preguntauid",mPreguntas.get(i).getIdpregunta());
                bundle.putString("preguntatipo", mPreguntas.get(i).getTipo());
                bundle.putString("preguntatexto", mPreguntas.get(i).getTexto());
                // A chosen region or district replaces the one from the extras; because the
                // district check comes second it decides the level, and this also updates the
                // activity's tipo_sucural.
                if(!cRegionuid.equals("uid")){
                    bundle.putString("regionuid",cRegionuid);
                    tipo_sucural=0;
                }
                if(!cDistritouid.equals("uid")){
                    bundle.putString("distritouid", cDistritouid);
                    tipo_sucural=1;
                }
                // Written under "tipo_sucursal", the same key as in SharedPreferences, while
                // onCreate read "tipo_sucural".
                bundle.putInt("tipo_sucursal",tipo_sucural);
                Fragment fragment = null;
                String tipo = mPreguntas.get(i).getTipo();
                // Types are grouped by chart kind; "nps" reuses the scale-average fragment and
                // signals the difference with the "nps" boolean.
                if (tipo.equals("unica") || tipo.equals("multiple")  ){
                    fragment = new SingleMultipleChoiceStackFragment();
                    fragment.setArguments(bundle);
                }else if (tipo.equals("unicaurl") || tipo.equals("multipleurl")){
                    fragment = new SingleMultipleChoiceStackFragment();
                    fragment.setArguments(bundle);
                }else if(tipo.equals("multiple_acuerdo")){
                    fragment = new EmptyFragment();
                    fragment.setArguments(bundle);
                }else if(tipo.equals("escala")){
                    fragment = new EscalaPromedioChartFragment();
                    fragment.setArguments(bundle);
                }else if (tipo.equals("nps")){
                    bundle.putBoolean("nps",true);
                    fragment = new EscalaPromedioChartFragment();
                    fragment.setArguments(bundle);
                }else if (tipo.equals("smile")){
                    fragment = new SmileStackChartFrament();
                    fragment.setArguments(bundle);
                }else if (tipo.equals("smile_comentario")){
                    fragment = new SmileStackChartFrament();
                    fragment.setArguments(bundle);
                }else if (tipo.equals("texto")){
                    fragment = new EmptyFragment();
                    fragment.setArguments(bundle);
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return mPreguntas.size();
            }
        };

        // Set up the ViewPager, attaching the adapter.
        viewPager.setAdapter(demoCollectionPagerAdapter);
        // Keeps two pages on each side of the current one alive, so nearby swipes do not recreate
        // their charts.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Needs respuestas, mResultados, leyendaTV and the list for the current level (distritos,
     * sucursales or regiones) to be set, and scans every result once per group and answer pair.
     * Example at level 1: district D1 with answers A and B, three results choosing A and one
     * choosing B, gives "D1uid-A"=3, "D1uid-B"=1, D1uid total 4 and the legend line "D1 = <name>".
     */
    private void processResultados(){
        String leyenda =  "";
        if (tipo_sucural== 1){
            for (int k=0; k<distritos.size(); k++){
                leyenda += "D"+(k+1)+" = "+ distritos.get(k).getNombre()+"\n";
                Integer acumuladorD = 0;
                for (int i=0; i<respuestas.size(); i++){
                    Integer acumulador = 0;
                    String uid = distritos.get(k).getUid()+"-"+respuestas.get(i).getFbid();
                    for (int j=0; j<mResultados.size(); j++){
                        if (mResultados.get(j).getDistrito().equals(distritos.get(k).getUid()) && mResultados.get(j).getIdrespuesta().equals(respuestas.get(i).getFbid())){
                            acumulador++;
                            acumuladorD++;
                        }
                    }
                    // Zero counts are stored too, so every group and answer pair visited here has
                    // an entry afterwards.
                    mContadoresTotales.put(uid, acumulador);
                }mContadoresTotalesD.put(distritos.get(k).getUid(), acumuladorD);

            }
        }else if (tipo_sucural== 2){
            for (int k=0; k<sucursales.size(); k++){
                leyenda += "S"+(k+1)+" = "+ sucursales.get(k).getNombre()+"\n";
                Integer acumuladorD = 0;
                for (int i=0; i<respuestas.size(); i++){

                    Integer acumulador = 0;
                    String uid = sucursales.get(k).getUid()+"-"+respuestas.get(i).getFbid();
                    for (int j=0; j<mResultados.size(); j++){
                        if (mResultados.get(j).getSucursal().equals(sucursales.get(k).getUid()) && mResultados.get(j).getIdrespuesta().equals(respuestas.get(i).getFbid())){
                            acumulador++;
                            acumuladorD++;
                        }
                    }
                    mContadoresTotales.put(uid, acumulador);
                }mContadoresTotalesD.put(sucursales.get(k).getUid(), acumuladorD);
            }
        }else if (tipo_sucural== 0){
            for (int k=0; k<regiones.size(); k++){
                Integer acumuladorD = 0;
                leyenda += "R"+(k+1)+" = "+ regiones.get(k).getNombre()+"\n";
                for (int i=0; i<respuestas.size(); i++){
                    Integer acumulador = 0;
                    String uid = regiones.get(k).getUid()+"-"+respuestas.get(i).getFbid();
                    for (int j=0; j<mResultados.size(); j++){
                        if (mResultados.get(j).getRegion().equals(regiones.get(k).getUid()) && mResultados.get(j).getIdrespuesta().equals(respuestas.get(i).getFbid())){
                            acumulador++;
                            acumuladorD++;
                        }
                    }
                    mContadoresTotales.put(uid, acumulador);
                }mContadoresTotalesD.put(regiones.get(k).getUid(), acumuladorD);

            }
        }
        // The legend text names each bar label (D1, S1, R1...) that CustomFormatter draws on the x
        // axis.
        leyendaTV.setText(leyenda);
        updateStackGraphic();
    }
    /**
     * Styles the chart, then builds one stacked BarEntry per branch when the level is 2: x is the
     * branch index and the stack holds one percentage per answer.
     */
    private void updateStackGraphic(){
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
        stackChart.getXAxis().setTextSize(18f);
        stackChart.getXAxis().setGranularity(1);
        stackChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis leftAxis = stackChart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setGridColor(Color.BLACK);
        leftAxis.setTextSize(18f);
        YAxis rightAxis = stackChart.getAxisRight();
        rightAxis.setTextColor(Color.BLACK);
        rightAxis.setGridColor(Color.BLACK);
        rightAxis.setTextSize(18f);
        BarData barData = new BarData();
        List<BarEntry> barEntries = new ArrayList<>();
        // One color and one label per answer are shared by all bars; they are overwritten on every
        // bar pass, so the last branch's picks are what the chart uses.
        int[] colors = new int[respuestas.size()];
        String[] stacklabels = new String[respuestas.size()];
        if(tipo_sucural==1){
            for (int i=0; i< distritos.size(); i++)
            {
                for (int j=0;j<respuestas.size();j++){
                    String uid = distritos.get(i).getUid()+"-"+respuestas.get(j).getFbid();

                }
            }

        }else if(tipo_sucural==2){
            for (int i=0; i< sucursales.size(); i++)
            {
                float[] value =new float[respuestas.size()];
                // turn your data into Entry objects

                for (int j=0;j<respuestas.size();j++){

                    String uid = sucursales.get(i).getUid()+"-"+respuestas.get(j).getFbid();
                    // A random palette and then a random color inside it, so colors change between
                    // redraws and two answers can get the same color.
                    Random r = new Random();
                    int randomPalette=r.nextInt(ColorPalletes.size());
                    int color[]=(int[]) ColorPalletes.get(randomPalette);
                    int randomColor=r.nextInt(color.length);
                    colors[j]=color[randomColor];
                    // Stays 0 when the pair has no counter entry.
                    value[j]=0;
                    // The percentage is divided in float, so 1 * 100 / 3 gives 33.33.
                    if(mContadoresTotales.get(uid)!=null){
                        // percentage of this answer within the branch total
                        value[j] =  mContadoresTotales.get(uid)*100f/mContadoresTotalesD.get(sucursales.get(i).getUid());
                    }
                    // Stack labels are the answer texts, indexed like the stack values, so legend
                    // entries line up with segments.
                    stacklabels[j]=respuestas.get(j).getTexto();
                }
                // Segments sum to 100 for a branch with results: counts 2 and 6 with total 8 give
                // 25 and 75; a branch with total 0 gives 0*100f/0, which is NaN.
                barEntries.add(new BarEntry(i, value));
            }
        }else   if(tipo_sucural==0){
            for (int i=0; i< regiones.size(); i++)
            {
                for (int j=0;j<respuestas.size();j++){
                    String uid = distritos.get(i).getUid()+"-"+respuestas.get(j).getFbid();

                }
            }

        }
        // Empty set label, since the stack labels name the legend entries.
        BarDataSet dataSet = new BarDataSet(barEntries, "");
        dataSet.setDrawIcons(false);
        dataSet.setColors(colors);
        dataSet.setStackLabels(stacklabels);
        barData.addDataSet(dataSet);
        // Value labels are turned off below, so exact figures appear only through the marker.
        barData.setValueFormatter(new LargeValueFormatter());
        // The marker shows the count and percentage for the tapped segment.
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        // Set the marker to the chart
        mv.setChartView(stackChart);
        stackChart.setMarker(mv);
        stackChart.setData(barData);
        // The chart must recompute its bounds for the new data before it is redrawn.
        stackChart.notifyDataSetChanged();
        barData.setDrawValues(false);
        // Animates both axes for 700 ms each, which also causes a redraw.
        stackChart.animateXY(700, 700);
        stackChart.invalidate();

    }

    /**
     * Turns an x index into the bar label from the legend, using the prefix for the current level;
     * at any other level the plain number is printed.
     */
    private class CustomFormatter implements IValueFormatter, IAxisValueFormatter {

        private DecimalFormat mFormat;
        public CustomFormatter() {
            // Up to two decimals with no grouping, so integer positions print as "3" rather than
            // "3.00".
            mFormat  = new DecimalFormat("###.##");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            if (tipo_sucural==1){
                // Indexes start at 0 while names start at 1: x=0 becomes "D1" and x=2 becomes
                // "D3".
                return "D" + mFormat.format(Math.abs(value+1));
            }else if (tipo_sucural==2){
                return "S" + mFormat.format(Math.abs(value+1));
            }else if (tipo_sucural==0){
                return "R" + mFormat.format(Math.abs(value+1));
            }else {
                return "" + mFormat.format(Math.abs(value));
            }

        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            if (tipo_sucural==1){
                return "D" + mFormat.format(Math.abs(value+1));
            }else if (tipo_sucural==2){
                return "S" + mFormat.format(Math.abs(value+1));
            }else if (tipo_sucural==0){
                return "R" + mFormat.format(Math.abs(value+1));
            }else {
                return "" + mFormat.format(Math.abs(value));
            }
        }
    }
    /**
     * Tap popup for one stack segment, showing the answer text, the count and the percentage.
     */
    public class MyMarkerView extends MarkerView {
        private TextView tvContent;

        public MyMarkerView (Context context, int layoutResource) {
            super(context, layoutResource);
            tvContent = (TextView) findViewById(R.id.tvContent);
            // this markerview only displays a textview
        }
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // The stack index is the answer index j used when the values were built, so it also
            // selects the answer text.
            int stackindex = highlight.getStackIndex();
            String uid="";
            String text="";
            if (tipo_sucural==1){
                // The group uid for the tapped bar comes from its x position, which is its index
                // in the list.
                uid = sucursales.get((int)e.getX()).getUid();

            }else if (tipo_sucural==2){
                uid = sucursales.get((int)e.getX()).getUid();

            }else if (tipo_sucural==0){
                uid = sucursales.get((int)e.getX()).getUid();

            }

            BarData data = stackChart.getData();
            IBarDataSet set = data.getDataSetForEntry(e);
            // Using x as the entry index works because entries were added in order with x equal to
            // their position.
            BarEntry entry = set.getEntryForIndex((int) e.getX());
            float[] values = entry.getYVals();
            // Turns the percentage back into a count: 25% of a branch total of 8 gives 2.0, shown
            // as "<answer>: 2 (25.0%)".
            double valueS = (values[highlight.getStackIndex()]*mContadoresTotalesD.get(uid))/100.0;
            text = respuestas.get(stackindex).getTexto() +": "+ Math.round(valueS) +" ("+values[highlight.getStackIndex()]+"%)";
            tvContent.setText(text); // set the entry-value as the display text
            super.refreshContent(e, highlight);
        }
        @Override
        public MPPointF getOffset() {
            // Moves the popup left by half its width and up by its full height, so it sits
            // centered above the touched point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }
}
