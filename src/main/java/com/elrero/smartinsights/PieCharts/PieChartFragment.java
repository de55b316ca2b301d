/*
 * Shows, as a pie chart, how the answers to one survey question were split, either for the whole
 * company ("general") or for one region, district or branch, and optionally only within a date
 * range. onCreate copies the ids, question text, scope type and dates from the fragment arguments
 * into fields. onCreateView builds the view, loads the question's answer options from the local
 * ORM store, and asks Firebase once for the summary records under resumen_resultados. Each
 * listener adds every record's per-answer counts into mRespuestasContadores, keyed by answer fbid,
 * and then calls updateGrafica, which turns those counts into percentage slices in the order of
 * respuestas and styles the chart. Tapping a slice turns its percentage back into an approximate
 * count using totalResultados and shows that count with the slice's label in the chart's centre.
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
 * Arguments must be set before the fragment is created, because every value that onCreateView and
 * the listeners use is read from them in onCreate.
 */
public class PieChartFragment extends Fragment  {


    /**
     * The placeholder values hold only when there is no arguments bundle at all. When there is
     * one, every key is read, and an absent key leaves its field null. preguntaText and tipo have
     * methods called on them later, so a bundle needs at least "preguntatexto" and "tipo".
     */
    String preguntaid="uid", encuestauid="uid",tipoPregunta="tipo",tipo="tipo",regionuid="uid",distritouid="uid",sucursaluid="uid",preguntaText="texto";
    TextView tituloPreguntaTV;
    private PieChart resultadosPieChart;
    List<Resultado> resultados;
    /**
     * Answer options of the question. Their order fixes the order of slices and legend entries,
     * and their fbid values are the keys looked up in the Firebase count maps.
     */
    List<Respuesta>respuestas;
    private ArrayList<ResultadoTabulado>mResultadosTabulados=new ArrayList<>();
    /**
     * A raw list whose elements are int[] color templates; updateGrafica casts each element back
     * to int[] to pick slice colors.
     */
    ArrayList ColorPalletes=new ArrayList();
    /**
     * Bounds for the fecha filter. 0 means unset, and the filter is applied only when both bounds
     * are positive.
     */
    Long inDate=0L,finDate=0L;
    /**
     * Default Firebase instance; the summary query starts from its root.
     */
    FirebaseDatabase mDatabase=FirebaseDatabase.getInstance();
    public PieChartFragment() {
        // Required empty public constructor
    }
    /**
     * Sum of the counts of all listed answers, computed in updateGrafica. It is both the
     * denominator of every percentage and the factor that turns a tapped percentage back into a
     * count.
     */
    Integer totalResultados=0;
   String empresauid="uid";
    /**
     * Running totals per answer, keyed by answer fbid and summed over every summary record the
     * query returns. The listeners fill it and updateGrafica reads it.
     */
    HashMap<String,Long> mRespuestasContadores=new HashMap<>();
    /**
     * Runs before onCreateView, so the fields it fills are ready when the view and the query are
     * built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        if(bundle!=null){
            preguntaid=bundle.getString("preguntauid");
            encuestauid=bundle.getString("encuestauid");
            tipoPregunta=bundle.getString("preguntatipo");
            tipo=bundle.getString("tipo");
            preguntaText=bundle.getString("preguntatexto");
            regionuid=bundle.getString("regionuid");
            distritouid=bundle.getString("distritouid");
            sucursaluid=bundle.getString("sucursaluid");
            empresauid=bundle.getString("empresauid");

            // getLong returns 0 for a missing key, so only a positive stored value replaces the
            // default 0. A zero or negative value leaves that bound unset.
            if(bundle.get("in_date")!=null){
                if(bundle.getLong("in_date")>0){
                    inDate=bundle.getLong("in_date");
                }
            }
            // Same rule for the end bound. If only one of the two bounds ends up positive,
            // onCreateView runs the unfiltered query.
            if(bundle.get("fin_date")!=null){
                if(bundle.getLong("fin_date")>0){
                    finDate=bundle.getLong("fin_date");
                }
            }
        }
    }

    /**
     * Builds the title and the chart, then starts the asynchronous Firebase read. The view is
     * returned before any data arrives, and the chart is filled later from the listener callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_piechart, container, false);

        tituloPreguntaTV=(TextView) v.findViewById(R.id.tituloPreguntaTV);
        tituloPreguntaTV.setText(preguntaText);
        resultadosPieChart=(PieChart) v.findViewById(R.id.resultadosPieChart);


        // Longer questions get smaller text. Over 300 or over 250 characters gives 14, over 200
        // gives 15, over 150 gives 16, over 100 gives 18, and anything shorter gives 20. For
        // example, a 180-character question gets 16. preguntaText must not be null here.
        if(preguntaText.length()>300){
            tituloPreguntaTV.setTextSize(14);
        }
        else
         if(preguntaText.length()>250){
            tituloPreguntaTV.setTextSize(14);
        }
        else
            if(preguntaText.length()>250){
            tituloPreguntaTV.setTextSize(14);
        }
        else
            if(preguntaText.length()>200){
            tituloPreguntaTV.setTextSize(15);
        }
        else
            if(preguntaText.length()>150){
            tituloPreguntaTV.setTextSize(16);
        }
        else
            if(preguntaText.length()>100){
            tituloPreguntaTV.setTextSize(18);
        }else{
                tituloPreguntaTV.setTextSize(20);
            }

        // Six library templates are added three times over, giving 18 entries. Since each template
        // appears equally often, a random index picks each template with the same chance.
        ColorPalletes.add(ColorTemplate.COLORFUL_COLORS);
        ColorPalletes.add(ColorTemplate.LIBERTY_COLORS);
        ColorPalletes.add(ColorTemplate.JOYFUL_COLORS);
        ColorPalletes.add(ColorTemplate.VORDIPLOM_COLORS);
        ColorPalletes.add(ColorTemplate.PASTEL_COLORS);
        ColorPalletes.add(ColorTemplate.MATERIAL_COLORS);
        ColorPalletes.add(ColorTemplate.COLORFUL_COLORS);
        ColorPalletes.add(ColorTemplate.LIBERTY_COLORS);
        ColorPalletes.add(ColorTemplate.JOYFUL_COLORS);
        ColorPalletes.add(ColorTemplate.VORDIPLOM_COLORS);
        ColorPalletes.add(ColorTemplate.PASTEL_COLORS);
        ColorPalletes.add(ColorTemplate.MATERIAL_COLORS);
        ColorPalletes.add(ColorTemplate.COLORFUL_COLORS);
        ColorPalletes.add(ColorTemplate.LIBERTY_COLORS);
        ColorPalletes.add(ColorTemplate.JOYFUL_COLORS);
        ColorPalletes.add(ColorTemplate.VORDIPLOM_COLORS);
        ColorPalletes.add(ColorTemplate.PASTEL_COLORS);
        ColorPalletes.add(ColorTemplate.MATERIAL_COLORS);
        // Puts the legend below the chart, centred and wrapping across lines so long answer texts
        // stay inside the view. updateGrafica sets these options again and also makes the text
        // white.
        Legend legend = resultadosPieChart.getLegend();
        legend.setWordWrapEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment( Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setTextSize(11);
        // Answers belong to a question through a compound key: the survey id, a dash, then the
        // question id. So survey "e1" and question "p3" match idpregunta "e1-p3". Results come
        // back sorted by orden, which decides the slice order.
        respuestas=Select.from(Respuesta.class).where(Condition.prop("idcuestionario").eq(encuestauid),Condition.prop("idpregunta").eq(encuestauid+"-"+preguntaid)).orderBy("orden").list();


        //Si alguna respuesta tiene orden 2048, se vuelven a cargar ordenadas por fbid
        Boolean isExecuted=false;
        for (int i=0; i<respuestas.size();i++){


            // An orden of 2048 on any answer reloads the whole list sorted by fbid. isExecuted
            // makes this happen at most once. The loop then runs on over the reloaded list without
            // reloading again.
            if(respuestas.get(i).getOrden()==2048 && !isExecuted ){
                isExecuted=true;
                respuestas.clear();
                // The reloaded list replaces the field, so the count lookups and the slice order
                // that follow use fbid order.
                respuestas=Select.from(Respuesta.class).where(Condition.prop("idcuestionario").eq(encuestauid),Condition.prop("idpregunta").eq(encuestauid+"-"+preguntaid)).orderBy("fbid").list();


            }
        }


        mResultadosTabulados.clear();
//Limpiamos los resultados
        if (mRespuestasContadores != null && mRespuestasContadores.size() > 0) {
            // The counters and the total are reset together, so a recreated view does not add a
            // new read on top of earlier totals. totalResultados only grows while the map has
            // entries, so an empty map already means the total is 0.
            mRespuestasContadores.clear();
            totalResultados=0;


        }


        // Summary records are read from resumen_resultados/{empresauid}/{encuestauid}. Each child
        // record can hold maps under "region", "distrito", "sucursal" and "general". Each of these
        // leads through a scope id (or the fixed key "h1" for general), then the question id, to a
        // map from answer fbid to count.
        DatabaseReference mResumenResultadosReference = mDatabase.getReference();

        //Para resumen

        //Si tiene intervalo de fechas
        if (inDate > 0 && finDate > 0) {
            // orderByChild("fecha") with startAt and endAt keeps only records whose fecha lies
            // between the two bounds, both ends included. A single-value listener fires once and
            // is then removed, so later changes in the database do not update this chart.
            mResumenResultadosReference.child("resumen_resultados").child(empresauid).child(encuestauid).orderByChild("fecha").startAt(inDate).endAt(finDate).addListenerForSingleValueEvent(

                    new ValueEventListener() {


                        // The unchecked casts below treat snapshot values as maps. Firebase
                        // returns nested objects as maps and whole numbers as Long, so stored
                        // counts are used as Long values.
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            HashMap<String, Object> response = null;
                            HashMap<String, Long> responseMap = null;
                            // An absent or empty node skips updateGrafica, so the chart keeps
                            // showing no data.
                            if (snapshot.getValue() != null && snapshot.getChildrenCount() > 0) {


                                // Counts from every matching record are added together, so the
                                // chart shows totals over all returned records rather than any
                                // single one.
                                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {




                                    // tipo picks which scope map is read. A tipo other than the
                                    // four handled values counts nothing, and updateGrafica then
                                    // finds an empty map.
                                    response = (HashMap<String, Object>) dataSnapshot.getValue();
                                    if (tipo.equals("region")) {

                                        // The instanceof test skips records whose region entry is
                                        // missing or is not a map. A record is also skipped when
                                        // it lacks the chosen region id or the question id.
                                        if (response.get("region") != null && response.get("region") instanceof HashMap) {

                                            HashMap<String, Object> encuesta = null;
                                            HashMap<String, Object> pregunta = null;

                                            encuesta = (HashMap<String, Object>) response.get("region");
                                            //Pregunto si la encuesta existe de ese elemento.
                                            if (encuesta.get(regionuid) != null) {

                                                pregunta = (HashMap<String, Object>) encuesta.get(regionuid);


                                                //Pregunto si existe esa pregunta
                                                if (pregunta.get(preguntaid) != null) {

                                                    responseMap = (HashMap<String, Long>) pregunta.get(preguntaid);
                                                    //Recorro todos las respuestas y voy sumadno
                                                    for (Respuesta respuesta : respuestas){
                                                        // Only answers that are both in respuestas and
                                                        // present in this count map are added; map keys with
                                                        // no matching answer are ignored. Example: a record
                                                        // holding {a: 3, b: 1} followed by one holding {a:
                                                        // 2} leaves a at 5 and b at 1.
                                                        if (responseMap.get(respuesta.getFbid()) != null) {
                                                            Long valor=0L;
                                                            //En caso de que esa respuesta ya tenga respuestas le sumo
                                                            if(mRespuestasContadores.get(respuesta.getFbid())!=null){
                                                                valor=mRespuestasContadores.get(respuesta.getFbid());
                                                                valor=valor+ responseMap.get(respuesta.getFbid());
                                                            }else{
                                                                valor=responseMap.get(respuesta.getFbid());
                                                            }

                                                            mRespuestasContadores.put(respuesta.getFbid() , valor);
                                                        }
                                                    }

                                                }
                                            }


                                        }

                                    } else if (tipo.equals("distrito")) {



                                        // Same walk as the region case, using the distrito map and
                                        // distritouid.
                                        if (response.get("distrito") != null && response.get("distrito") instanceof HashMap) {

                                            HashMap<String, Object> encuesta = null;
                                            HashMap<String, Object> pregunta = null;

                                            encuesta = (HashMap<String, Object>) response.get("distrito");
                                            //Pregunto si la encuesta existe de ese elemento.
                                            if (encuesta.get(distritouid) != null) {

                                                pregunta = (HashMap<String, Object>) encuesta.get(distritouid);


                                                //Pregunto si existe esa pregunta
                                                if (pregunta.get(preguntaid) != null) {

                                                    responseMap = (HashMap<String, Long>) pregunta.get(preguntaid);
                                                    //Recorro todos las respuestas y voy sumadno
                                                    for (Respuesta respuesta : respuestas){
                                                        if (responseMap.get(respuesta.getFbid()) != null) {
                                                            Long valor=0L;
                                                            //En caso de que esa respuesta ya tenga respuestas le sumo
                                                            if(mRespuestasContadores.get(respuesta.getFbid())!=null){
                                                                valor=mRespuestasContadores.get(respuesta.getFbid());
                                                                valor=valor+ responseMap.get(respuesta.getFbid());
                                                            }else{
                                                                valor=responseMap.get(respuesta.getFbid());
                                                            }

                                                            mRespuestasContadores.put(respuesta.getFbid() , valor);
                                                        }
                                                    }

                                                }
                                            }


                                        }



                                    } else if(tipo.equals("sucursal")) {



                                        // Same walk again, using the sucursal map and sucursaluid.
                                        if (response.get("sucursal") != null && response.get("sucursal") instanceof HashMap) {

                                            HashMap<String, Object> encuesta = null;
                                            HashMap<String, Object> pregunta = null;

                                            encuesta = (HashMap<String, Object>) response.get("sucursal");
                                            //Pregunto si la encuesta existe de ese elemento.
                                            if (encuesta.get(sucursaluid) != null) {

                                                pregunta = (HashMap<String, Object>) encuesta.get(sucursaluid);


                                                //Pregunto si existe esa pregunta
                                                if (pregunta.get(preguntaid) != null) {

                                                    responseMap = (HashMap<String, Long>) pregunta.get(preguntaid);
                                                    //Recorro todos las respuestas y voy sumadno
                                                    for (Respuesta respuesta : respuestas){
                                                        if (responseMap.get(respuesta.getFbid()) != null) {
                                                            Long valor=0L;
                                                            //En caso de que esa respuesta ya tenga respuestas le sumo
                                                            if(mRespuestasContadores.get(respuesta.getFbid())!=null){
                                                                valor=mRespuestasContadores.get(respuesta.getFbid());
                                                                valor=valor+ responseMap.get(respuesta.getFbid());
                                                            }else{
                                                                valor=responseMap.get(respuesta.getFbid());
                                                            }

                                                            mRespuestasContadores.put(respuesta.getFbid() , valor);
                                                        }
                                                    }

                                                }
                                            }


                                        }


                                    }else{

                                        if(tipo.equals("general")) {

                                            // Only a null check guards the general entry, and the
                                            // casts below treat both it and its "h1" entry as
                                            // maps. "h1" is a fixed key, not an id taken from the
                                            // arguments.
                                            if (response.get("general") != null ) {

                                                HashMap<String, Object> h1 = null;
                                                HashMap<String, Object> pregunta = null;

                                                h1 = (HashMap<String, Object>) response.get("general");
                                                //Pregunto si la encuesta existe de ese elemento.
                                                if (h1.get("h1") != null) {

                                                    pregunta = (HashMap<String, Object>) h1.get("h1");


                                                    //Pregunto si existe esa pregunta
                                                    if (pregunta.get(preguntaid) != null) {

                                                        responseMap = (HashMap<String, Long>) pregunta.get(preguntaid);
                                                        //Recorro todos las respuestas y voy sumadno
                                                        for (Respuesta respuesta : respuestas){
                                                            if (responseMap.get(respuesta.getFbid()) != null) {
                                                                Long valor=0L;
                                                                //En caso de que esa respuesta ya tenga respuestas le sumo
                                                                if(mRespuestasContadores.get(respuesta.getFbid())!=null){
                                                                    valor=mRespuestasContadores.get(respuesta.getFbid());
                                                                    valor=valor+ responseMap.get(respuesta.getFbid());
                                                                }else{
                                                                    valor=responseMap.get(respuesta.getFbid());
                                                                }

                                                                mRespuestasContadores.put(respuesta.getFbid() , valor);
                                                            }
                                                        }

                                                    }
                                                }


                                            }

                                        }




                                    }


                                }

                                // Called once, after every record has been summed, so the chart is
                                // built from complete totals.
                                updateGrafica();
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A cancelled read is only logged, and the chart is left without data.
                            Log.w("PieChartFragment", "onCancelled: " + databaseError.getMessage(), databaseError.toException());
                        }

                    }


            );

        } else {

            //Para no tener intervalo de fechas
            mResumenResultadosReference.child("resumen_resultados").child(empresauid).child(encuestauid).addListenerForSingleValueEvent(

                    new ValueEventListener() {


                        // Same parsing as the dated listener, applied to every record of the
                        // survey with no fecha filter.
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            HashMap<String, Object> response = null;
                            HashMap<String, Long> responseMap = null;
                            if (snapshot.getValue() != null && snapshot.getChildrenCount() > 0) {


                                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {


                                    response = (HashMap<String, Object>) dataSnapshot.getValue();
                                    // The extra instanceof test means a region value that is not a
                                    // map sends the record on to the later branches. None of them
                                    // match "region", so the record is skipped, just as in the
                                    // dated listener.
                                    if (tipo.equals("region") && response.get("region") instanceof HashMap) {



                                        if (response.get("region") != null && response.get("region") instanceof HashMap) {

                                            HashMap<String, Object> encuesta = null;
                                            HashMap<String, Object> pregunta = null;

                                            encuesta = (HashMap<String, Object>) response.get("region");
                                            //Pregunto si la encuesta existe de ese elemento.
                                            if (encuesta.get(regionuid) != null) {

                                                pregunta = (HashMap<String, Object>) encuesta.get(regionuid);


                                                //Pregunto si existe esa pregunta
                                                if (pregunta.get(preguntaid) != null) {

                                                    responseMap = (HashMap<String, Long>) pregunta.get(preguntaid);
                                                    //Recorro todos las respuestas y voy sumadno
                                                    for (Respuesta respuesta : respuestas){
                                                        if (responseMap.get(respuesta.getFbid()) != null) {
                                                            Long valor=0L;
                                                            //En caso de que esa respuesta ya tenga respuestas le sumo
                                                            if(mRespuestasContadores.get(respuesta.getFbid())!=null){
                                                                valor=mRespuestasContadores.get(respuesta.getFbid());
                                                                valor=valor+ responseMap.get(respuesta.getFbid());
                                                            }else{
                                                                valor=responseMap.get(respuesta.getFbid());
                                                            }

                                                            mRespuestasContadores.put(respuesta.getFbid() , valor);
                                                        }
                                                    }

                                                }
                                            }


                                        }



                                    } else if (tipo.equals("distrito")) {

                                        // Same walk as the region case, using the distrito map and
                                        // distritouid.
                                        if (response.get("distrito") != null && response.get("distrito") instanceof HashMap) {

                                            HashMap<String, Object> encuesta = null;
                                            HashMap<String, Object> pregunta = null;

                                            encuesta = (HashMap<String, Object>) response.get("distrito");
                                            //Pregunto si la encuesta existe de ese elemento.
                                            if (encuesta.get(distritouid) != null) {

                                                pregunta = (HashMap<String, Object>) encuesta.get(distritouid);


                                                //Pregunto si existe esa pregunta
                                                if (pregunta.get(preguntaid) != null) {

                                                    responseMap = (HashMap<String, Long>) pregunta.get(preguntaid);
                                                    //Recorro todos las respuestas y voy sumadno
                                                    for (Respuesta respuesta : respuestas){
                                                        if (responseMap.get(respuesta.getFbid()) != null) {
                                                            Long valor=0L;
                                                            //En caso de que esa respuesta ya tenga respuestas le sumo
                                                            if(mRespuestasContadores.get(respuesta.getFbid())!=null){
                                                                valor=mRespuestasContadores.get(respuesta.getFbid());
                                                                valor=valor+ responseMap.get(respuesta.getFbid());
                                                            }else{
                                                                valor=responseMap.get(respuesta.getFbid());
                                                            }

                                                            mRespuestasContadores.put(respuesta.getFbid() , valor);
                                                        }
                                                    }

                                                }
                                            }


                                        }
                                    } else if(tipo.equals("sucursal")) {

                                        // Same walk again, using the sucursal map and sucursaluid.
                                        if (response.get("sucursal") != null && response.get("sucursal") instanceof HashMap) {

                                            HashMap<String, Object> encuesta = null;
                                            HashMap<String, Object> pregunta = null;

                                            encuesta = (HashMap<String, Object>) response.get("sucursal");
                                            //Pregunto si la encuesta existe de ese elemento.
                                            if (encuesta.get(sucursaluid) != null) {

                                                pregunta = (HashMap<String, Object>) encuesta.get(sucursaluid);


                                                //Pregunto si existe esa pregunta
                                                if (pregunta.get(preguntaid) != null) {

                                                    responseMap = (HashMap<String, Long>) pregunta.get(preguntaid);
                                                    //Recorro todos las respuestas y voy sumadno
                                                    for (Respuesta respuesta : respuestas){
                                                        if (responseMap.get(respuesta.getFbid()) != null) {
                                                            Long valor=0L;
                                                            //En caso de que esa respuesta ya tenga respuestas le sumo
                                                            if(mRespuestasContadores.get(respuesta.getFbid())!=null){
                                                                valor=mRespuestasContadores.get(respuesta.getFbid());
                                                                valor=valor+ responseMap.get(respuesta.getFbid());
                                                            }else{
                                                                valor=responseMap.get(respuesta.getFbid());
                                                            }

                                                            mRespuestasContadores.put(respuesta.getFbid() , valor);
                                                        }
                                                    }

                                                }
                                            }


                                        }

                                    }else{

                                        // As in the dated listener, the general branch reads the
                                        // fixed "h1" entry and guards it only with null checks.
                                        if(tipo.equals("general")) {

                                            if (response.get("general") != null ) {

                                                HashMap<String, Object> h1 = null;
                                                HashMap<String, Object> pregunta = null;

                                                h1 = (HashMap<String, Object>) response.get("general");
                                                //Pregunto si la encuesta existe de ese elemento.
                                                if (h1.get("h1") != null) {

                                                    pregunta = (HashMap<String, Object>) h1.get("h1");


                                                    //Pregunto si existe esa pregunta
                                                    if (pregunta.get(preguntaid) != null) {

                                                        responseMap = (HashMap<String, Long>) pregunta.get(preguntaid);
                                                        //Recorro todos las respuestas y voy sumadno
                                                        for (Respuesta respuesta : respuestas){
                                                            if (responseMap.get(respuesta.getFbid()) != null) {
                                                                Long valor=0L;
                                                                //En caso de que esa respuesta ya tenga respuestas le sumo
                                                                if(mRespuestasContadores.get(respuesta.getFbid())!=null){
                                                                    valor=mRespuestasContadores.get(respuesta.getFbid());
                                                                    valor=valor+ responseMap.get(respuesta.getFbid());
                                                                }else{
                                                                    valor=responseMap.get(respuesta.getFbid());
                                                                }

                                                                mRespuestasContadores.put(respuesta.getFbid() , valor);
                                                            }
                                                        }

                                                    }
                                                }


                                            }

                                        }
                                    }


                                }

                                // As above, the chart is built once, after the loop has summed
                                // every record.
                                updateGrafica();
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.w("PieChartFragment", "onCancelled: " + databaseError.getMessage(), databaseError.toException());
                        }

                    }


            );
        }








        // Returned at once; the listeners fill the chart after the read completes.
        return v;
    }


    /**
     * Builds one slice for each answer with a positive count, sized as its percentage of
     * totalResultados, then styles the chart and installs the tap handler. It is called only from
     * the listeners, after mRespuestasContadores has been filled.
     */
    private void updateGrafica() {
//Recorro La lista de respuestas y las voy ingresando a la
        //entradas a graficar
        ArrayList<PieEntry>yvalues=new ArrayList<PieEntry>();



        // With no counts, the entry list stays empty and the chart is left as it was.
        if(mRespuestasContadores.size()>0){

            //Saco el total de resultados
for(int c=0;c<respuestas.size();c++){
    // The total sums only answers in respuestas, so counts stored under other fbids never enter
    // the denominator. Each count goes through Integer.valueOf on its text, so it must fit in an
    // int.
    if(mRespuestasContadores.get(respuestas.get(c).getFbid())!=null) {
        totalResultados=totalResultados+Integer.valueOf(mRespuestasContadores.get(respuestas.get(c).getFbid()).toString());
    }
}
//Voy recorriendo las respuestas y sacando el porcentaje
for (int i=0; i<respuestas.size();i++){
    // Answers without a count default to 0, and the test below gives them no slice, so the pie
    // never shows zero-sized wedges.
    Long valor=0l;
    if(mRespuestasContadores.get(respuestas.get(i).getFbid())!=null) {
        valor = mRespuestasContadores.get(respuestas.get(i).getFbid());
    }

    if(valor>0) {



                // Example: counts a=5 and b=1 give a total of 6, so a becomes 5*100.0/6, about
                // 83.33, and b becomes about 16.67.
                Double porcentaje = valor * 100.0 / totalResultados;





      // The percentage passes through its string form to become a float. The answer text becomes
      // the slice label, which the legend lists.
      yvalues.add(new PieEntry(Float.parseFloat(String.valueOf(porcentaje)),respuestas.get(i).getTexto()));



    }
}





        }



        if (yvalues.size()>0){

            // The entries already hold percentages, so the chart must not convert them to
            // percentages again.
            resultadosPieChart.setUsePercentValues(false);
            // Extra space around the pie: left, top, right, then bottom.
            resultadosPieChart.setExtraOffsets(5, 10, 5, 5);

            resultadosPieChart.getDescription().setEnabled(false);
            resultadosPieChart.setDragDecelerationFrictionCoef(0.95f);
            resultadosPieChart.setDrawHoleEnabled(true);
            resultadosPieChart.setTransparentCircleColor(Color.WHITE);
            resultadosPieChart.setTransparentCircleAlpha(110);
            // The hole and the translucent ring are sized as percentages of the pie radius, so the
            // ring shows 5 points beyond the hole.
            resultadosPieChart.setHoleRadius(40f);
            resultadosPieChart.setTransparentCircleRadius(45f);
            resultadosPieChart.setDrawCenterText(true);
            resultadosPieChart.setRotationAngle(0);

            resultadosPieChart.setRotationEnabled(true);
            resultadosPieChart.setHighlightPerTapEnabled(true);


            // The data set gets an empty label; the legend entries come from the slice labels.
            PieDataSet dataSet = new PieDataSet(yvalues, "");
            // Leaves a 3-unit gap between slices, and a selected slice moves out by 5.
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);

            // add a lot of colors
            ArrayList<Integer> colors = new ArrayList<Integer>();

            // Each slice gets a color picked at random: first a template from ColorPalletes, then
            // one color inside it. The colors therefore change every time the chart is drawn.
            for (int c = 0; c < yvalues.size(); c++) {
                Random mrandom=new Random();
                //PAra obtener los colores
                int i = mrandom.nextInt(ColorPalletes.size());
                int[] paleta=(int[])ColorPalletes.get(i);
                int x = mrandom.nextInt(paleta.length);
int numero=paleta[x];
                colors.add(numero);
            }



            // Colors are matched to slices by position, so the c-th color goes to the c-th slice.
            dataSet.setColors(colors);

            PieData data = new PieData(dataSet);

            // PercentFormatter adds a percent sign to each slice value. The values are already
            // percentages, so a slice shows, for example, "83.3 %".
            data.setValueFormatter(
                    new PercentFormatter()
            );

            data.setValueTextSize(14f);
            data.setValueTextColor(Color.WHITE);
            data.setDrawValues(true);


            resultadosPieChart.setData(data);
            // Clears any earlier selection so that no highlight still points at an old entry.
            resultadosPieChart.highlightValues(null);
            resultadosPieChart.setCenterTextSize(14f);
            // Slice labels are hidden. Answer texts appear only in the legend and, after a tap, in
            // the centre text.
            resultadosPieChart.setDrawEntryLabels(false);
            resultadosPieChart.invalidate();
            // The legend is restyled here; it gets white text below to stand out on the dark
            // background.
            Legend l = resultadosPieChart.getLegend();
            l.setWordWrapEnabled(true);
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l.setHorizontalAlignment( Legend.LegendHorizontalAlignment.CENTER);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setTextSize(11f);


            // A gray gradient is drawn behind the chart. It runs diagonally from top-left to
            // bottom-right, because setOrientation replaces the direction given in the
            // constructor.
            int[] gradientColors = {Color.parseColor("#757575"), Color.parseColor("#BDBDBD")};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
            gd.setOrientation(GradientDrawable.Orientation.TL_BR);
            resultadosPieChart.setBackground(gd);

            // The hole uses the same color as the gradient's first stop.
            resultadosPieChart.setHoleColor(Color.parseColor("#757575"));
            resultadosPieChart.setCenterTextColor(Color.WHITE);

            l.setTextColor(Color.WHITE);
            // Slices grow in over 1.4 seconds along an ease-in-out curve, and the animation also
            // redraws the chart with the settings above.
            resultadosPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            resultadosPieChart.setEntryLabelColor(Color.WHITE);
            resultadosPieChart.setEntryLabelTextSize(12f);


            // Installed after the data is set, so each tap finds the current entries and the
            // current totalResultados.
            resultadosPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight highlight) {
                    PieData data = resultadosPieChart.getData();
                    // Looks the entry up again through the highlight so its label can be read as a
                    // PieEntry.
                    PieEntry pieEntry = (PieEntry) data.getEntryForHighlight(highlight);

                    // The entry's y value is its percentage, so multiplying by the total and
                    // dividing by 100 gives back the count. With a total of 6, a tap on 83.33
                    // gives 83.33*6/100 = 5.0, which rounds to 5.
                    float f = e.getY();
                    // Cantidad de resultados de la porcion, redondeada a entero
                    double d = Math.round((f * totalResultados) / 100);
                    // The centre shows the answer label on one line and the count with no decimals
                    // on the next.
                    resultadosPieChart.setCenterText(pieEntry.getLabel() + "\n" + String.format("%.0f", d));

                }



                // Clearing the selection leaves the last centre text in place.
                @Override
                public void onNothingSelected() {

                }
            });

        }


    }


    /**
     * Value formatter that prints one decimal place followed by " %".
     */
    public class MyPercentageValueFormatter implements IValueFormatter
    {



        private DecimalFormat mFormat;

        public MyPercentageValueFormatter() {
            // Pattern with grouping and one fixed decimal place. Every integer digit is optional,
            // so 0.5 prints as ".5" and 1234.56 as "1,234.6". The separators follow the default
            // locale.
            mFormat = new DecimalFormat("###,###,###.0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // The float value goes through the pattern and then gets the suffix, so 83.3333
            // becomes "83.3 %".
            return mFormat.format(value) + " %";
        }
    }
}
