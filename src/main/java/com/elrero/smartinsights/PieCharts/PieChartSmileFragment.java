/*
 * Shows a pie chart of the satisfied, neutral and dissatisfied shares for one survey question,
 * built from summary counts in Firebase Realtime Database. onCreate reads the company, survey,
 * question, scope kind, scope id and optional date bounds from the arguments. onCreateView styles
 * the title and legend, seeds three zero counters and starts a single read of resumen_resultados.
 * The read callback walks each summary child down the region, district, branch or general subtree
 * to this question's counts and adds them into the shared counter map, then calls
 * procesarResultados. procesarResultados turns the counts into percentages and styles the chart,
 * and tapping a slice turns its percentage back into a count using the shared total.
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
import com.github.mikephil.charting.components.Description;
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
import com.github.mikephil.charting.utils.ColorTemplate;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.models.Resultado;
import com.elrero.smartinsights.models.ResultadoTabulado;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The chart and title views are only bound in onCreateView, and the database callback later writes
 * into them, so the callback depends on onCreateView having run first.
 */
public class PieChartSmileFragment extends Fragment {
    /**
     * Bound in onCreateView and filled later by procesarResultados when the asynchronous read
     * completes.
     */
    private PieChart resultadosPieChart;
    TextView tituloPreguntaTV;
    /**
     * These string defaults are kept only when the fragment has no arguments; with arguments, each
     * one is replaced by the bundle value, which is null if that key is absent.
     */
    String preguntaid = "uid";
    String encuestauid = "uid";
    String tipoPregunta = "tipo";
    String tipo = "tipo";
    String regionuid = "uid";
    String distritouid = "uid";
    String sucursaluid = "uid";
    String preguntaText = "texto";
    private ArrayList<ResultadoTabulado> mResultadosTabulados = new ArrayList<>();
    List<Resultado> resultados;
    ArrayList ColorPalletes = new ArrayList();
    /**
     * A value of 0 means no bound, and the date-filtered query is used only when both bounds are
     * positive.
     */
    Long inDate = (long) 0, finDate = (long) 0;
    /**
     * Maps each lowercase answer key to the running sum across all summary children; it is reset
     * and seeded with zeros each time the view is created.
     */
    HashMap<String,Long> mRespuestasContadores =  new HashMap<>();
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
    /**
     * Shared between procesarResultados, which sets it to the sum of the three counters, and the
     * slice-selection listener, which uses it to turn a percentage back into a count.
     */
    Long totalResultados = (long) 0;
    String empresauid = "uid";
    ArrayList<String> respuestas =  new ArrayList<>();
    ArrayList<String> respuestasG = new ArrayList<>();

    public PieChartSmileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every field keeps its placeholder default and no date filter applies.
        Bundle bundle = this.getArguments();
        if (bundle != null){
            preguntaid = bundle.getString("preguntauid");
            encuestauid = bundle.getString("encuestauid");
            tipoPregunta = bundle.getString("preguntatipo");
            tipo = bundle.getString("tipo");
            preguntaText = bundle.getString("preguntatexto");
            regionuid = bundle.getString("regionuid");
            distritouid = bundle.getString("distritouid");
            sucursaluid = bundle.getString("sucursaluid");
            empresauid = bundle.getString("empresauid");

            // get returns null when the key is missing, and getLong would then return 0, so the
            // null check plus the positive test leaves inDate at 0 unless a real positive value
            // was passed.
            if (bundle.get("in_date") != null && bundle.getLong("in_date") > 0){
                inDate = bundle.getLong("in_date");
            }

            // Same rule as the start bound: only a present, positive fin_date replaces the default
            // of 0.
            if (bundle.get("fin_date") != null && bundle.getLong("fin_date") > 0){
                finDate = bundle.getLong("fin_date");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment framework adds the
        // returned view itself.
        View v = inflater.inflate(R.layout.fragment_piechart, container, false);
        tituloPreguntaTV = v.findViewById(R.id.tituloPreguntaTV);
        tituloPreguntaTV.setText(preguntaText);
        resultadosPieChart = v.findViewById(R.id.resultadosPieChart);

        // Longer question texts get a smaller font, tested from the longest threshold down so the
        // first match wins; for example, a 180-character text fails the tests above 300, 250 and
        // 200, then passes the one above 150 and gets size 16, while a 90-character text falls
        // through to size 20.
        if (preguntaText.length() > 300){
            tituloPreguntaTV.setTextSize(14);
        }else
            if  (preguntaText.length() > 250){
                tituloPreguntaTV.setTextSize(14);
            }else
                if  (preguntaText.length() > 250){
                    tituloPreguntaTV.setTextSize(14);
                }else
                    if  (preguntaText.length() > 200){
                        tituloPreguntaTV.setTextSize(15);
                    }else
                        if  (preguntaText.length() > 150){
                            tituloPreguntaTV.setTextSize(16);
                        }else

                            if  (preguntaText.length() > 100){
                                tituloPreguntaTV.setTextSize(18);
                            }
                            else{
                                tituloPreguntaTV.setTextSize(20);
                            }

        // Each add puts a whole color array into the list, so the list holds six arrays rather
        // than individual colors.
        ColorPalletes.add(ColorTemplate.COLORFUL_COLORS);
        ColorPalletes.add(ColorTemplate.LIBERTY_COLORS);
        ColorPalletes.add(ColorTemplate.JOYFUL_COLORS);
        ColorPalletes.add(ColorTemplate.VORDIPLOM_COLORS);
        ColorPalletes.add(ColorTemplate.PASTEL_COLORS);
        ColorPalletes.add(ColorTemplate.MATERIAL_COLORS);

        // The legend is styled here before any data exists, and procesarResultados sets most of
        // the same options again once data arrives.
        Legend l = resultadosPieChart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setTextSize(10f);
        l.setTextColor(Color.WHITE);

        //Cargamos los resultados
        respuestas.clear();
        // Both lists are cleared so that recreating the view does not append the same answers and
        // labels a second time.
        respuestasG.clear();
        // The order satisfecho, neutro, insatisfecho fixes the slice order, and procesarResultados
        // pairs each index with the label at the same index in respuestasG.
        respuestas.add("satisfecho");
        respuestas.add("neutro");
        respuestas.add("insatisfecho");

        // A counter map from an earlier view creation is emptied, and the total is reset, so
        // counts from a previous read are not added to the new ones.
        if (mRespuestasContadores != null)
        {
            if (mRespuestasContadores.size() > 0){
                mRespuestasContadores.clear();
                totalResultados = (long) 0;
            }
        }
        // Seeding all three keys with zero keeps every later get non-null, so the sum in
        // procesarResultados never unboxes a null even when the database has no counts for one
        // answer.
        mRespuestasContadores.put("satisfecho",(long) 0);
        mRespuestasContadores.put("insatisfecho",(long) 0);
        mRespuestasContadores.put("neutro",(long) 0);
        // A reference to the database root; the query below builds the path from it.
        DatabaseReference mDatabaseReference = mDatabase.getReference();

        // The date range applies only when both bounds are positive; if either is 0, the whole
        // survey node is read without a filter.
        if (inDate > 0 && finDate > 0){
            // Children are ordered by their fecha value and limited to the range from inDate to
            // finDate, with both ends included, and the listener fires once rather than staying
            // attached.
            mDatabaseReference.child("resumen_resultados").child(empresauid).child(encuestauid).orderByChild("fecha").startAt(inDate).endAt(finDate)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // An empty or missing node skips the whole loop and
                            // procesarResultados, so the chart keeps no data.
                            if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0){
                                for (DataSnapshot resultadodtSnapShot:dataSnapshot.getChildren()) {
                                    // Each summary child is read as a map whose keys are the scope
                                    // kinds, each holding per-scope, per-question answer counts.
                                    HashMap resultado_obj = (HashMap)resultadodtSnapShot.getValue();
                                    // tipo selects which subtree is read: region, distrito or
                                    // sucursal is indexed by the matching uid field, and general
                                    // is indexed by the fixed key h1. Any other value adds no
                                    // counts.
                                    if (tipo.equals("region")){
                                        if (resultado_obj.get("region") != null) {
                                            if (resultado_obj.get("region") instanceof HashMap) {
                                                HashMap contadoresindexrepuesta = (HashMap) resultado_obj.get("region");
                                                //si existe
                                                if (contadoresindexrepuesta.get(regionuid) != null) {
                                                    HashMap contadorespregunta = (HashMap) contadoresindexrepuesta.get(regionuid);

                                                    // The question must also appear under this region;
                                                    // otherwise the child adds nothing.
                                                    if (contadorespregunta.get(preguntaid) != null) {

                                                        HashMap contadorespreguntadata = (HashMap) contadorespregunta.get(preguntaid);

                                                        // Only the three known answer keys are read, and any
                                                        // other keys under the question are ignored.
                                                        for (String respuesta : respuestas) {
                                                            if (contadorespreguntadata.get(respuesta) != null){

                                                                Long contadorrespuesta = new Long(0);
                                                                if (mRespuestasContadores.get(respuesta) != null){
                                                                    // Counts from each matching child are summed; for
                                                                    // example, satisfecho 4 in one child and 6 in
                                                                    // another leaves 10 in the map. The cast relies on
                                                                    // the database returning whole numbers as Long.
                                                                    contadorrespuesta = mRespuestasContadores.get(respuesta) + (Long) contadorespreguntadata.get(respuesta);
                                                                }
                                                                else{
                                                                    // Reached only when the map has no entry for this
                                                                    // key, which the zero seeding in onCreateView rules
                                                                    // out for the three listed answers.
                                                                    contadorrespuesta = (Long) contadorespreguntadata.get(respuesta);
                                                                }

                                                                // Writing the sum back replaces the earlier value,
                                                                // so the map always holds the total across all
                                                                // children seen so far.
                                                                mRespuestasContadores.put(respuesta, contadorrespuesta);

                                                            }
                                                        }
                                                    }
                                                }

                                            }

                                        }

                                    }
                                    else
                                        if (tipo.equals("distrito")){
                                            // Same walk as the region case, but keyed by
                                            // distritouid under the distrito subtree.
                                            if (resultado_obj.get("distrito") != null) {
                                                if (resultado_obj.get("distrito") instanceof HashMap) {
                                                    HashMap contadoresindexrepuesta = (HashMap) resultado_obj.get("distrito");
                                                    //si existe
                                                    if (contadoresindexrepuesta.get(distritouid) != null) {
                                                        HashMap contadorespregunta = (HashMap) contadoresindexrepuesta.get(distritouid);

                                                        if (contadorespregunta.get(preguntaid) != null) {

                                                            HashMap contadorespreguntadata = (HashMap) contadorespregunta.get(preguntaid);

                                                            for (String respuesta : respuestas) {
                                                                if (contadorespreguntadata.get(respuesta) != null){

                                                                    Long contadorrespuesta = new Long(0);
                                                                    if (mRespuestasContadores.get(respuesta) != null){
                                                                        contadorrespuesta = mRespuestasContadores.get(respuesta) + (Long) contadorespreguntadata.get(respuesta);
                                                                    }
                                                                    else{
                                                                        contadorrespuesta = (Long) contadorespreguntadata.get(respuesta);
                                                                    }

                                                                    mRespuestasContadores.put(respuesta, contadorrespuesta);

                                                                }
                                                            }
                                                        }
                                                    }

                                                }

                                            }
                                        }else
                                            if (tipo.equals("sucursal")){
                                                // Same walk again, keyed by sucursaluid under the
                                                // sucursal subtree.
                                                if (resultado_obj.get("sucursal") != null) {
                                                    if (resultado_obj.get("sucursal") instanceof HashMap) {
                                                        HashMap contadoresindexrepuesta = (HashMap) resultado_obj.get("sucursal");
                                                        //si existe
                                                        if (contadoresindexrepuesta.get(sucursaluid) != null) {
                                                            HashMap contadorespregunta = (HashMap) contadoresindexrepuesta.get(sucursaluid);

                                                            if (contadorespregunta.get(preguntaid) != null) {

                                                                HashMap contadorespreguntadata = (HashMap) contadorespregunta.get(preguntaid);

                                                                for (String respuesta : respuestas) {
                                                                    if (contadorespreguntadata.get(respuesta) != null){

                                                                        Long contadorrespuesta = new Long(0);
                                                                        if (mRespuestasContadores.get(respuesta) != null){
                                                                            contadorrespuesta = mRespuestasContadores.get(respuesta) + (Long) contadorespreguntadata.get(respuesta);
                                                                        }
                                                                        else{
                                                                            contadorrespuesta = (Long) contadorespreguntadata.get(respuesta);
                                                                        }

                                                                        mRespuestasContadores.put(respuesta, contadorrespuesta);

                                                                    }
                                                                }
                                                            }
                                                        }

                                                    }

                                                }
                                            }else
                                            {
                                                // The general subtree is read without the HashMap
                                                // type test used by the other scopes, and its scope
                                                // key is always h1 rather than a passed uid.
                                                if (tipo.equals("general")){
                                                    if (resultado_obj.get("general") != null) {
                                                        HashMap contadoresindexrepuesta = (HashMap) resultado_obj.get("general");
                                                        //si existe
                                                        if (contadoresindexrepuesta.get("h1") != null) {
                                                            HashMap contadorespregunta = (HashMap) contadoresindexrepuesta.get("h1");

                                                            if (contadorespregunta.get(preguntaid) != null) {

                                                                HashMap contadorespreguntadata = (HashMap) contadorespregunta.get(preguntaid);

                                                                for (String respuesta : respuestas) {
                                                                    if (contadorespreguntadata.get(respuesta) != null){

                                                                        Long contadorrespuesta = new Long(0);
                                                                        if (mRespuestasContadores.get(respuesta) != null){
                                                                            contadorrespuesta = mRespuestasContadores.get(respuesta) + (Long) contadorespreguntadata.get(respuesta);
                                                                        }
                                                                        else{
                                                                            contadorrespuesta = (Long) contadorespreguntadata.get(respuesta);
                                                                        }

                                                                        mRespuestasContadores.put(respuesta, contadorrespuesta);

                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                }
                                // Runs once after every child has been added in, so the
                                // percentages are computed from the complete sums rather than from
                                // partial ones.
                                procesarResultados();
                            }

                        }

                        // A read error is logged, and the chart stays without data.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.w("PieChartSmileFragment", "Lectura de resumen_resultados cancelada", databaseError.toException());
                        }
                    });
        }else {
            // Without a full date range, every summary child under the survey is read and summed
            // with no fecha filter.
            mDatabaseReference.child("resumen_resultados").child(empresauid).child(encuestauid)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0){
                                // This is the same walk and summing as in the dated read, applied
                                // to all children of the node.
                                for (DataSnapshot resultadodtSnapShot:dataSnapshot.getChildren()) {
                                    HashMap resultado_obj = (HashMap)resultadodtSnapShot.getValue();
                                    if (tipo.equals("region")){
                                        if (resultado_obj.get("region") != null) {
                                            if (resultado_obj.get("region") instanceof HashMap) {
                                                HashMap contadoresindexrepuesta = (HashMap) resultado_obj.get("region");
                                                //si existe
                                                if (contadoresindexrepuesta.get(regionuid) != null) {
                                                    HashMap contadorespregunta = (HashMap) contadoresindexrepuesta.get(regionuid);

                                                    if (contadorespregunta.get(preguntaid) != null) {

                                                        HashMap contadorespreguntadata = (HashMap) contadorespregunta.get(preguntaid);

                                                        for (String respuesta : respuestas) {
                                                            if (contadorespreguntadata.get(respuesta) != null){

                                                                Long contadorrespuesta = new Long(0);
                                                                if (mRespuestasContadores.get(respuesta) != null){
                                                                    contadorrespuesta = mRespuestasContadores.get(respuesta) + (Long) contadorespreguntadata.get(respuesta);
                                                                }
                                                                else{
                                                                    contadorrespuesta = (Long) contadorespreguntadata.get(respuesta);
                                                                }

                                                                // As in the dated read, the map keeps the running
                                                                // sum of each answer across children.
                                                                mRespuestasContadores.put(respuesta, contadorrespuesta);

                                                            }
                                                        }
                                                    }
                                                }

                                            }

                                        }

                                    }
                                    else
                                    if (tipo.equals("distrito")){
                                        // The district case here matches the dated version, keyed
                                        // by distritouid.
                                        if (resultado_obj.get("distrito") != null) {
                                            if (resultado_obj.get("distrito") instanceof HashMap) {
                                                HashMap contadoresindexrepuesta = (HashMap) resultado_obj.get("distrito");
                                                //si existe
                                                if (contadoresindexrepuesta.get(distritouid) != null) {
                                                    HashMap contadorespregunta = (HashMap) contadoresindexrepuesta.get(distritouid);

                                                    if (contadorespregunta.get(preguntaid) != null) {

                                                        HashMap contadorespreguntadata = (HashMap) contadorespregunta.get(preguntaid);

                                                        for (String respuesta : respuestas) {
                                                            if (contadorespreguntadata.get(respuesta) != null){

                                                                Long contadorrespuesta = new Long(0);
                                                                if (mRespuestasContadores.get(respuesta) != null){
                                                                    contadorrespuesta = mRespuestasContadores.get(respuesta) + (Long) contadorespreguntadata.get(respuesta);
                                                                }
                                                                else{
                                                                    contadorrespuesta = (Long) contadorespreguntadata.get(respuesta);
                                                                }

                                                                mRespuestasContadores.put(respuesta, contadorrespuesta);

                                                            }
                                                        }
                                                    }
                                                }

                                            }

                                        }
                                    }else
                                    if (tipo.equals("sucursal")){
                                        // The branch case here matches the dated version, keyed by
                                        // sucursaluid.
                                        if (resultado_obj.get("sucursal") != null) {
                                            if (resultado_obj.get("sucursal") instanceof HashMap) {
                                                HashMap contadoresindexrepuesta = (HashMap) resultado_obj.get("sucursal");
                                                //si existe
                                                if (contadoresindexrepuesta.get(sucursaluid) != null) {
                                                    HashMap contadorespregunta = (HashMap) contadoresindexrepuesta.get(sucursaluid);

                                                    if (contadorespregunta.get(preguntaid) != null) {

                                                        HashMap contadorespreguntadata = (HashMap) contadorespregunta.get(preguntaid);

                                                        for (String respuesta : respuestas) {
                                                            if (contadorespreguntadata.get(respuesta) != null){

                                                                Long contadorrespuesta = new Long(0);
                                                                if (mRespuestasContadores.get(respuesta) != null){
                                                                    contadorrespuesta = mRespuestasContadores.get(respuesta) + (Long) contadorespreguntadata.get(respuesta);
                                                                }
                                                                else{
                                                                    contadorrespuesta = (Long) contadorespreguntadata.get(respuesta);
                                                                }

                                                                mRespuestasContadores.put(respuesta, contadorrespuesta);

                                                            }
                                                        }
                                                    }
                                                }

                                            }

                                        }
                                    }else
                                        {
                                            // The general case here reads the fixed h1 key, as in
                                            // the dated version.
                                            if (tipo.equals("general")){
                                                if (resultado_obj.get("general") != null) {
                                                    HashMap contadoresindexrepuesta = (HashMap) resultado_obj.get("general");
                                                    //si existe
                                                    if (contadoresindexrepuesta.get("h1") != null) {
                                                        HashMap contadorespregunta = (HashMap) contadoresindexrepuesta.get("h1");

                                                        if (contadorespregunta.get(preguntaid) != null) {

                                                            HashMap contadorespreguntadata = (HashMap) contadorespregunta.get(preguntaid);

                                                            for (String respuesta : respuestas) {
                                                                if (contadorespreguntadata.get(respuesta) != null){

                                                                    Long contadorrespuesta = new Long(0);
                                                                    if (mRespuestasContadores.get(respuesta) != null){
                                                                        contadorrespuesta = mRespuestasContadores.get(respuesta) + (Long) contadorespreguntadata.get(respuesta);
                                                                    }
                                                                    else{
                                                                        contadorrespuesta = (Long) contadorespreguntadata.get(respuesta);
                                                                    }

                                                                    mRespuestasContadores.put(respuesta, contadorrespuesta);

                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                }
                                // Like the dated read, the chart is only filled when the node had
                                // at least one child.
                                procesarResultados();
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.w("PieChartSmileFragment", "Lectura de resumen_resultados cancelada", databaseError.toException());
                        }
                    });
        }
                    // Returns as soon as the read is started; the chart is filled later from the
                    // callback on the main thread.
                    return v;
    }

    /**
     * Turns the summed counts into three percentage slices in the order of respuestas, then styles
     * the chart and installs the tap listener that shows a slice's count.
     */
    private void procesarResultados()
    {
        List<PieEntry> pieEntries = new ArrayList<PieEntry>();
        // Display labels are appended in the same order as the lowercase keys, so index i in both
        // lists refers to the same answer. The clear in onCreateView before each load keeps
        // indexes 0 to 2 pointing at these three labels.
        respuestasG.add("Satisfecho");
        respuestasG.add("Neutro");
        respuestasG.add("Insatisfecho");

        if (mRespuestasContadores.size() > 0){
            ArrayList porcentajes = new ArrayList();

            // The three seeded keys guarantee non-null values here; for example, 30 satisfied, 60
            // neutral and 30 dissatisfied give a total of 120.
            totalResultados = mRespuestasContadores.get("satisfecho") + mRespuestasContadores.get("insatisfecho") + mRespuestasContadores.get("neutro");


            int[] MY_COLORS = {Color.parseColor("#f01100"), Color.parseColor("#f7eb01"),Color.parseColor("#b8d000")};
        }

        for (int i = 0; i < respuestas.size(); i++) {
            // Starts at zero so that a missing key yields a zero-value slice instead of a null.
            Long contadorp =  (long) 0;
            if ( mRespuestasContadores.get(respuestas.get(i)) != null){
                contadorp = mRespuestasContadores.get(respuestas.get(i));
            }

            // Dividing only when this count is positive means the total is at least that count, so
            // the division never runs with a zero total. With all counts at zero, all three slices
            // are 0.
            if (contadorp > 0) {
                // With the counts above, satisfecho gives 30 * 100 / 120 = 25.0 and neutro gives
                // 60 * 100 / 120 = 50.0, so the slice values already sum to 100.
                Double porcentajand = ((double) (contadorp * 100) / (double) totalResultados);

                // The double is narrowed to a float through its string form, and the slice is
                // labelled with the capitalized name at the same index.
                pieEntries.add(new PieEntry(Float.parseFloat(String.valueOf(porcentajand)), respuestasG.get(i)));
            }else
            {
                // Zero-count answers still get an entry, so the legend always lists all three
                // answers.
                pieEntries.add(new PieEntry(Float.parseFloat(String.valueOf(0d)), respuestasG.get(i)));
            }
        }

        // respuestas always holds three keys when this runs, so three entries are added and this
        // block is entered on every call.
        if (pieEntries.size() > 0) {

            // Slice values are already percentages, so the chart is told not to rescale them
            // again; the formatter set below only adds the percent sign.
            resultadosPieChart.setUsePercentValues(false);
            resultadosPieChart.setExtraOffsets(5, 10, 5, 5);
            Description description = resultadosPieChart.getDescription();
            description.setEnabled(false);

            resultadosPieChart.setDragDecelerationFrictionCoef(0.95f);

            // The hole and the translucent ring around it leave room for the center text written
            // by the tap listener.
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


            // The empty label gives the data set no name of its own; the legend rows come from the
            // entry labels instead.
            PieDataSet dataSet = new PieDataSet(pieEntries, "");
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);
            //Red #f01100
            //Yellow #f7eb01
            //Green #b8d000
            dataSet.setColors(Color.parseColor("#b8d000"), Color.parseColor("#f7eb01"), Color.parseColor("#f01100"));

            PieData pieData = new PieData(dataSet);
            // In Percentage
            pieData.setValueFormatter(new PercentFormatter());

            pieData.setValueTextSize(14f);
            pieData.setValueTextColor(Color.WHITE);

            pieData.setDrawValues(true);
            resultadosPieChart.setData(pieData);
            // Passing null clears any slice highlighted from earlier data.
            resultadosPieChart.highlightValues(null);

            resultadosPieChart.setCenterTextSize(14f);
            // Slice labels are hidden on the chart itself and shown only in the legend and in the
            // center text after a tap.
            resultadosPieChart.setDrawEntryLabels(false);
            // Requests a redraw so the new data shows without waiting for another layout pass.
            resultadosPieChart.invalidate();

            Legend l = resultadosPieChart.getLegend();
            l.setWordWrapEnabled(true);
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setTextSize(11f);

            int[] MY_GRAD_COLORS = {Color.parseColor("#757575"), Color.parseColor("#BDBDBD")};

            // The gradient runs from the darker gray to the lighter one; the orientation is then
            // changed to a diagonal from top-left to bottom-right.
            GradientDrawable mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, MY_GRAD_COLORS);
            mGradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
            resultadosPieChart.setBackground(mGradientDrawable);

            l.setTextColor(Color.WHITE);
            // The hole color matches the gradient's starting gray.
            resultadosPieChart.setHoleColor(Color.parseColor("#757575"));
            resultadosPieChart.setCenterTextColor(Color.WHITE);

            // The slices grow in over 1400 milliseconds, and this animation also triggers the
            // redraw.
            resultadosPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            resultadosPieChart.setEntryLabelColor(Color.WHITE);
            resultadosPieChart.setEntryLabelTextSize(12f);

            // Reads totalResultados when tapped, so it shows counts from the most recent load.
            resultadosPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    PieData pd = resultadosPieChart.getData();
                    // The highlighted entry is looked up again as a PieEntry because only that
                    // type carries the slice label.
                    PieEntry pe = (PieEntry)pd.getEntryForHighlight(h);

                    // Turns the slice's percentage back into a count, e.g. 25.0 * 120 / 100 = 30.
                    // The result is rounded to the nearest whole number, so a float value just
                    // under a whole number does not show one less.
                    double valorByPercentage = (e.getY() * totalResultados) / 100;
                    valorByPercentage = Math.round(valorByPercentage);

                    // Shows the label and the whole-number count on two lines, for example
                    // Satisfecho above 30 for the 25.0 percent slice out of 120.
                    resultadosPieChart.setCenterText(pe.getLabel() + "\n" + String.format("%.0f",valorByPercentage));
                }

                @Override
                public void onNothingSelected() {

                }
            });
        }
    }

    /**
     * A value formatter that prints one fixed decimal place followed by a space and a percent
     * sign.
     */
    public class MyPercentageValueFormatter implements IValueFormatter {

        private DecimalFormat mFormat;

        public MyPercentageValueFormatter() {
            // The pattern groups thousands and always shows one decimal, but it requires no
            // integer digit. With a locale that uses a comma for grouping and a period for
            // decimals, 1234.56 prints as 1,234.6 and 0.5 prints as .5.
            mFormat = new DecimalFormat("###,###,###.0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // The float is formatted with the pattern above and the suffix is appended, so 25
            // becomes 25.0 %.
            return mFormat.format(value) + " %";
        }
    }
}
