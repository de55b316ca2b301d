/*
 * Shows, for one multiple-option agreement question of a survey, a table with one row per answer
 * statement and a weighted agreement percentage for each row. onCreate copies the question,
 * survey, company and scope ids and an optional date range from the arguments. onCreateView then
 * loads the answer statements from the local Sugar ORM store and reads the question's option texts
 * from Firebase, and only once those arrive does it call fetchResumenResultados. That method adds
 * up per-option counts from the summary node into mRespuestasContadores, and procesarResultados
 * turns those sums into ResultadoAcuerdo rows, fills the legend and attaches the adapter. All
 * steps share the fragment's fields, so the answers and the options must be loaded before any
 * counts are summed.
 */
package com.elrero.smartinsights.tablefragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.adapters.ResultadosAcuerdoAdapter;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.Resultado;
import com.elrero.smartinsights.models.ResultadoAcuerdo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Expects its arguments Bundle to carry the question text and the ids read in onCreate. The
 * empty-data text stays visible until both Firebase reads succeed and at least one row is built.
 */
public class TableResultadosMultiAcuerdoFragment extends Fragment
{
    private StaggeredGridLayoutManager mStaggeredLayoutManager;



    /**
     * These placeholder values are kept only when onCreate gets no arguments Bundle. When a Bundle
     * is present, each key it lacks sets the matching field to null instead, because
     * Bundle.getString returns null for a missing key.
     */
    String preguntaid = "uid";
    String encuestauid = "uid";
    String tipoPregunta = "tipo";
    String tipo = "tipo";
    String regionuid = "uid";
    String distritouid = "uid";
    String sucursaluid = "uid";
    String preguntaText = "texto";
    String empresauid = "uid";
    Integer numRespuestas = 5;
    /**
     * Letter labels A to E, paired by index with mOpciones when the legend is written.
     * onCreateView appends them on every call and procesarResultados reads only the first
     * mOpciones.size() entries, so indexes 0 to 4 are always A to E.
     */
    ArrayList<String> opt= new ArrayList<>();

    /**
     * Answer statements of the question, one table row each, in ascending fbid order as the local
     * query in onCreateView returns them. Each one's fbid is the key looked up in the Firebase
     * summary maps.
     */
    List<Respuesta> respuestas;
    List<Resultado> resultados;
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();

    /**
     * Upper-cased option texts in the order opcion_1 to opcion_5 were found. Its size N (0 to 5)
     * bounds every option loop and picks the weighting formula in procesarResultados.
     */
    ArrayList<String> mOpciones = new ArrayList<>();

    RecyclerView tableRV;
    TextView tituloPreguntaTV;
    TextView mEmptyTv;
    TextView legendTV;

    /**
     * Rows handed to ResultadosAcuerdoAdapter. The adapter receives this same list object, and the
     * list is cleared at the start of each onCreateView so a rebuilt view does not repeat rows.
     */
    private ArrayList<ResultadoAcuerdo> mResultadosTabulados= new ArrayList<ResultadoAcuerdo>();

    /**
     * Start and end of the date filter as read from the arguments. 0 means unset, and
     * fetchResumenResultados filters only when both values are above 0.
     */
    Long inDate = 0l;
    Long finDate = 0l;


    /**
     * Summed count per answer and option, keyed by the answer's fbid followed by "o" and the
     * 1-based option number; for example, fbid r7 and option 2 give "r7o2". procesarResultados
     * reads the sums back with the same key shape.
     */
    HashMap<String, Long> mRespuestasContadores = new HashMap<>();
    HashMap<String, Integer> mRespuestasTotales= new HashMap<>();
    Long totalResultados = 0l;


    /**
     * Copies the question context from the arguments before any view exists, so that onCreateView
     * and the later Firebase callbacks can rely on these fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arg = this.getArguments();

        if (arg != null)
        {
            preguntaid = arg.getString("preguntauid");
            encuestauid = arg.getString("encuestauid");
            tipoPregunta = arg.getString("preguntatipo");
            tipo = arg.getString("tipo");
            preguntaText = arg.getString("preguntatexto");
            regionuid = arg.getString("regionuid");
            distritouid = arg.getString("distritouid");
            sucursaluid = arg.getString("sucursaluid");
            empresauid = arg.getString("empresauid");

            // get is checked first because getLong returns 0 for a missing key. Only a positive
            // value replaces the default 0, so a date of 0 or below leaves the range open.
            if (arg.get("in_date") !=null) {
                if (arg.getLong("in_date") > 0) {
                    inDate = arg.getLong("in_date");
                }
            }
            if (arg.get("fin_date") !=null) {
                if (arg.getLong("fin_date") > 0) {
                    finDate = arg.getLong("fin_date");
                }
            }
        }


    }


    /**
     * Builds the view, sizes the title, loads the answers locally and starts the option read. The
     * table itself is filled later by Firebase callbacks, after this method has already returned
     * the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_tabla_multipleacuerdo, container, false);
        Log.d("Resultados", "onCreateView: ");

        tableRV = (RecyclerView) view.findViewById(R.id.tableRV);
        tituloPreguntaTV = (TextView) view.findViewById(R.id.tituloPreguntaTV);
        mEmptyTv = (TextView) view.findViewById(R.id.emptyDataTV);


        // preguntaText must not be null here, since its length is read next to pick the title
        // size.
        tituloPreguntaTV.setText(preguntaText);

        legendTV = (TextView) view.findViewById(R.id.legendTV);


        opt.add("A");
        opt.add("B");
        opt.add("C");
        opt.add("D");
        opt.add("E");



        // Longer question text gets a smaller title: more than 250 characters gives 14, more than
        // 200 gives 15, more than 150 gives 16, more than 100 gives 18, and anything else gives
        // 20. For example, 180 characters fails every test down to the one for 150 and gets 16.
        // With one argument, setTextSize uses scaled sp units.
        if (preguntaText.length() > 300)
        {
            tituloPreguntaTV.setTextSize(14);
        }
        else if (preguntaText.length() > 250)
        {
            tituloPreguntaTV.setTextSize(14);
        }
        else if (preguntaText.length() > 250)
        {
            tituloPreguntaTV.setTextSize(14);
        }
        else if (preguntaText.length() > 200)
        {
            tituloPreguntaTV.setTextSize(15);
        }
        else if (preguntaText.length() > 150)
        {
            tituloPreguntaTV.setTextSize(16);
        }
        else if (preguntaText.length() > 100)
        {
            tituloPreguntaTV.setTextSize(18);
        }
        else
        {
            tituloPreguntaTV.setTextSize(20);
        }


        // One column laid out vertically, so each answer row spans the full width of the list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        tableRV.setLayoutManager(mStaggeredLayoutManager);


        // Both conditions must hold: the answer belongs to survey encuestauid, and its idpregunta
        // equals the survey id, a dash and the question id (survey s1 and question p3 match
        // "s1-p3"). This query runs synchronously before the Firebase read is registered, so
        // respuestas is already set when the callbacks loop over it.
        respuestas = Select.from(Respuesta.class).where(Condition.prop("idcuestionario").eq(encuestauid),
                Condition.prop("idpregunta").eq(encuestauid + "-" + preguntaid)).orderBy("fbid").list();

        // The fragment object and its fields outlive its view, so onCreateView can run again on
        // the same instance. Clearing the rows, options and counters here stops a second run from
        // adding onto the first run's results.
        mResultadosTabulados.clear();
        if((mOpciones != null)&&(mOpciones.size() > 0)) {
            mOpciones.clear();
        }

        // mRespuestasTotales and totalResultados are reset together with the counters, and only
        // when the counter map holds something.
        if ((mRespuestasContadores != null) && (mRespuestasContadores.size() > 0))
        {
            mRespuestasContadores.clear();
            mRespuestasTotales.clear();
            totalResultados = 0l;
        }

        // Single read of the question node, which supplies the option texts. Counts are requested
        // only from inside this callback, because the summing loops are bounded by
        // mOpciones.size().
        mDatabase.getReference().child("encuestas").child(encuestauid).child("preguntas").child(preguntaid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot)
            {
                // If the question node is missing, the method stops here: no counts are requested,
                // the legend stays empty and the empty-data text stays visible.
                if (snapshot.getValue() != null)
                {
                    // The node's value must be a map; the keys opcion_1 to opcion_5 are read from
                    // it directly.
                    HashMap map = (HashMap)snapshot.getValue();

                    // An option is appended only when present, so a gap shifts later options down.
                    // With opcion_1, opcion_2 and opcion_4 present, mOpciones holds three entries
                    // and the fourth text sits at index 2, where it is paired with o3 counts and
                    // legend letter C.
                    if (map.get("opcion_1") != null)
                    {
                        mOpciones.add(map.get("opcion_1").toString().toUpperCase());
                    }
                    if (map.get("opcion_2") != null)
                    {
                        mOpciones.add(map.get("opcion_2").toString().toUpperCase());
                    }
                    if (map.get("opcion_3") != null)
                    {
                        mOpciones.add(map.get("opcion_3").toString().toUpperCase());
                    }
                    if (map.get("opcion_4") != null)
                    {
                        mOpciones.add(map.get("opcion_4").toString().toUpperCase());
                    }
                    if (map.get("opcion_5") != null)
                    {
                        mOpciones.add(map.get("opcion_5").toString().toUpperCase());
                    }

                    // Runs only after all five option keys have been checked, so mOpciones is
                    // complete when the summing loops read its size.
                    fetchResumenResultados();
                }
            }
            // A cancelled read is ignored, which leaves the view with no rows and no legend.
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });

        return view;
    }


    /**
     * Sums per-option counts for the chosen scope from resumen_resultados, then empresauid, then
     * encuestauid, and then calls procesarResultados. It reads either the children in the date
     * range or every child. Both query variants walk each child the same way: child, then tipo,
     * then scope id, then preguntaid, then answer fbid, then "o" plus k for k from 1 to N. The
     * general scope uses the fixed key h1 in place of a scope id.
     */
    private void fetchResumenResultados()
    {
        DatabaseReference dbRef = mDatabase.getReference();

        // A range needs both ends. If either date is 0, the else branch reads every child without
        // filtering.
        if ((inDate > 0) && (finDate > 0)) {
            // Children are ordered by their numeric fecha field and limited to values from inDate
            // to finDate, with both ends included. A child that has no fecha sorts before all
            // numbers and falls outside the range.
            dbRef.child("resumen_resultados").
                    child(empresauid).
                    child(encuestauid).
                    orderByChild("fecha").
                    startAt(inDate).
                    endAt(finDate).
                    addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // An empty result skips procesarResultados entirely, so neither the
                            // legend nor the table is filled for a range with no data.
                            if (dataSnapshot.getValue() != null) {
                                if (dataSnapshot.getChildrenCount() > 0) {
                                    // Counts from each child are added onto those from earlier
                                    // children, so the table shows the sum over every child in the
                                    // range. For example, o1 counts of 3 and 2 in two children
                                    // give 5.
                                    for (DataSnapshot schemaDS : dataSnapshot.getChildren()) {

                                        // Each child's value must be a map. A child holding a
                                        // plain number or string fails this cast with a
                                        // ClassCastException.
                                        HashMap schemaValues = (HashMap) schemaDS.getValue();

                                        // tipo picks which sub-map is read. A value other than
                                        // region, distrito, sucursal or general adds nothing, and
                                        // procesarResultados then shows only the legend.
                                        if (tipo.equals("region")) {
                                            // The region entry must be a map keyed by region id.
                                            // The instanceof test skips children where it holds
                                            // something else.
                                            if ((schemaValues.get("region") != null) && (schemaValues.get("region") instanceof HashMap)) {
                                                HashMap regionMAP = (HashMap) schemaValues.get("region");

                                                // Only the region named by regionuid is read. Under
                                                // it, counts are stored per question id and then per
                                                // answer fbid.
                                                if (regionMAP.get(regionuid) != null) {
                                                    HashMap regionIDMAP = (HashMap) regionMAP.get(regionuid);

                                                    if (regionIDMAP.get(preguntaid) != null) {
                                                        HashMap preguntasMap = (HashMap) regionIDMAP.get(preguntaid);

                                                        // Answers with no entry under this question are
                                                        // skipped and get no counter, which later leaves
                                                        // their row at zero.
                                                        for (Respuesta respuesta : respuestas) {
                                                            if (preguntasMap.get(respuesta.getFbid()) != null) {
                                                                HashMap respuestasMap = (HashMap) preguntasMap.get(respuesta.getFbid());

                                                                // Only o1 to oN are read, where N is
                                                                // mOpciones.size(); a count stored under a higher
                                                                // option number is ignored.
                                                                for (int i=0;i<mOpciones.size();i++)
                                                                {
                                                                    if (respuestasMap.get("o" + (i+1)) != null)
                                                                    {
                                                                        // Firebase returns whole numbers as Long, so each
                                                                        // count must be stored as an integer. A decimal
                                                                        // value would arrive as a Double and fail the cast.
                                                                        Long r1 = 0l;

                                                                        // Adds this child's count to the sum built from
                                                                        // earlier children, or starts the sum with it when
                                                                        // this answer and option have not been seen yet.
                                                                        if (mRespuestasContadores.get(respuesta.getFbid() + "o" + (i+1)) != null)
                                                                        {
                                                                            r1 = mRespuestasContadores.get(respuesta.getFbid() + "o" + (i+1)) + (Long) respuestasMap.get("o" + (i+1));
                                                                        }
                                                                        else
                                                                        {
                                                                            r1 = (Long) respuestasMap.get("o" + (i+1));
                                                                        }

                                                                        // Writes back the new sum so that the next child
                                                                        // adds onto it.
                                                                        mRespuestasContadores.put(respuesta.getFbid() + "o" + (i+1), r1);

                                                                        if (mRespuestasTotales.get(respuesta.getFbid()) != null) {
                                                                            r1 += mRespuestasTotales.get(respuesta.getFbid());
                                                                        }
                                                                        // r1, which is now the option's new sum plus the
                                                                        // value already stored for this answer, is converted
                                                                        // to an Integer through its decimal text. A value
                                                                        // past the int range makes Integer.valueOf throw
                                                                        // NumberFormatException.
                                                                        mRespuestasTotales.put(respuesta.getFbid(), Integer.valueOf(r1.toString()));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        else if (tipo.equals("distrito")) {
                                            // Same summing as the region branch, but the path runs
                                            // through distrito and the id in distritouid.
                                            if ((schemaValues.get("distrito") != null) && (schemaValues.get("distrito") instanceof HashMap)) {
                                                HashMap distritoMAP = (HashMap) schemaValues.get("distrito");

                                                if (distritoMAP.get(distritouid) != null) {
                                                    HashMap distritoIDMAP = (HashMap) distritoMAP.get(distritouid);

                                                    if (distritoIDMAP.get(preguntaid) != null) {
                                                        HashMap preguntasMap = (HashMap) distritoIDMAP.get(preguntaid);

                                                        for (Respuesta respuesta : respuestas) {
                                                            if (preguntasMap.get(respuesta.getFbid()) != null) {
                                                                HashMap respuestasMap = (HashMap) preguntasMap.get(respuesta.getFbid());

                                                                for (int i=0;i<mOpciones.size();i++)
                                                                {
                                                                    if (respuestasMap.get("o" + (i+1)) != null)
                                                                    {
                                                                        Long r1 = 0l;

                                                                        // The counter map is shared by every scope branch,
                                                                        // but tipo is fixed for the fragment, so only one
                                                                        // branch ever adds to it.
                                                                        if (mRespuestasContadores.get(respuesta.getFbid() + "o" + (i+1)) != null)
                                                                        {
                                                                            r1 = mRespuestasContadores.get(respuesta.getFbid() + "o" + (i+1)) + (Long) respuestasMap.get("o" + (i+1));
                                                                        }
                                                                        else
                                                                        {
                                                                            r1 = (Long) respuestasMap.get("o" + (i+1));
                                                                        }

                                                                        mRespuestasContadores.put(respuesta.getFbid() + "o" + (i+1), r1);

                                                                        if (mRespuestasTotales.get(respuesta.getFbid()) != null) {
                                                                            r1 += mRespuestasTotales.get(respuesta.getFbid());
                                                                        }
                                                                        mRespuestasTotales.put(respuesta.getFbid(), Integer.valueOf(r1.toString()));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        else if (tipo.equals("sucursal")) {
                                            // Same summing as the region branch, through sucursal
                                            // and the id in sucursaluid.
                                            if ((schemaValues.get("sucursal") != null) && (schemaValues.get("sucursal") instanceof HashMap)) {
                                                HashMap sucursalMAP = (HashMap) schemaValues.get("sucursal");

                                                if (sucursalMAP.get(sucursaluid) != null) {
                                                    HashMap sucursalIDMAP = (HashMap) sucursalMAP.get(sucursaluid);

                                                    if (sucursalIDMAP.get(preguntaid) != null) {
                                                        HashMap preguntasMap = (HashMap) sucursalIDMAP.get(preguntaid);

                                                        for (Respuesta respuesta : respuestas) {
                                                            if (preguntasMap.get(respuesta.getFbid()) != null) {
                                                                HashMap respuestasMap = (HashMap) preguntasMap.get(respuesta.getFbid());

                                                                for (int i=0;i<mOpciones.size();i++)
                                                                {
                                                                    if (respuestasMap.get("o" + (i+1)) != null)
                                                                    {
                                                                        Long r1 = 0l;

                                                                        if (mRespuestasContadores.get(respuesta.getFbid() + "o" + (i+1)) != null)
                                                                        {
                                                                            r1 = mRespuestasContadores.get(respuesta.getFbid() + "o" + (i+1)) + (Long) respuestasMap.get("o" + (i+1));
                                                                        }
                                                                        else
                                                                        {
                                                                            r1 = (Long) respuestasMap.get("o" + (i+1));
                                                                        }

                                                                        mRespuestasContadores.put(respuesta.getFbid() + "o" + (i+1), r1);

                                                                        if (mRespuestasTotales.get(respuesta.getFbid()) != null) {
                                                                            r1 += mRespuestasTotales.get(respuesta.getFbid());
                                                                        }
                                                                        mRespuestasTotales.put(respuesta.getFbid(), Integer.valueOf(r1.toString()));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        else if (tipo.equals("general")) {
                                            // The general scope has no instanceof test: the value
                                            // under general must be a map, or the cast throws.
                                            if (schemaValues.get("general") != null) {
                                                HashMap generalMAP = (HashMap) schemaValues.get("general");

                                                // General counts are stored under the fixed key h1
                                                // instead of a scope id, and then per question id
                                                // and answer fbid like the other scopes.
                                                if (generalMAP.get("h1") != null) {
                                                    HashMap ID_MAP = (HashMap) generalMAP.get("h1");

                                                    if (ID_MAP.get(preguntaid) != null) {
                                                        HashMap preguntaMap = (HashMap) ID_MAP.get(preguntaid);

                                                        for (Respuesta respuesta : respuestas) {
                                                            if (preguntaMap.get(respuesta.getFbid()) != null) {
                                                                HashMap respuestasMap = (HashMap) preguntaMap.get(respuesta.getFbid());

                                                                for (int i=0;i<mOpciones.size();i++)
                                                                {
                                                                    if (respuestasMap.get("o" + (i+1)) != null)
                                                                    {
                                                                        Long r1 = 0l;

                                                                        if (mRespuestasContadores.get(respuesta.getFbid() + "o" + (i+1)) != null)
                                                                        {
                                                                            r1 = mRespuestasContadores.get(respuesta.getFbid() + "o" + (i+1)) + (Long) respuestasMap.get("o" + (i+1));
                                                                        }
                                                                        else
                                                                        {
                                                                            r1 = (Long) respuestasMap.get("o" + (i+1));
                                                                        }

                                                                        mRespuestasContadores.put(respuesta.getFbid() + "o" + (i+1), r1);

                                                                        if (mRespuestasTotales.get(respuesta.getFbid()) != null) {
                                                                            r1 += mRespuestasTotales.get(respuesta.getFbid());
                                                                        }
                                                                        mRespuestasTotales.put(respuesta.getFbid(), Integer.valueOf(r1.toString()));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Called once, after every child has been summed, so rows are
                                    // built from the final sums. In this date-filtered branch it
                                    // runs only when the range returned children.
                                    procesarResultados();
                                }

                            }
                        }

                        // A cancelled range query is ignored, and no rows or legend are produced.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        } else {
            // Without a full date range, every child of the survey's summary is read and summed.
            dbRef.child("resumen_resultados").
                    child(empresauid).
                    child(encuestauid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // If there is no summary data at all, the method ends here without calling
                    // procesarResultados.
                    if (dataSnapshot.getValue() != null)
                    {
                        if (dataSnapshot.getChildrenCount() > 0)
                        {
                            // Summing per child works the same as in the date-filtered query; only
                            // the set of children differs.
                            for (DataSnapshot schemaDS : dataSnapshot.getChildren())
                            {

                                HashMap schemaValues =  (HashMap) schemaDS.getValue();

                                // Region scope path: child, region, regionuid, preguntaid, answer
                                // fbid, then "o" plus the option number.
                                if (tipo.equals("region"))
                                {
                                    if ((schemaValues.get("region") != null) && (schemaValues.get("region") instanceof  HashMap))
                                    {
                                        HashMap regionMAP = (HashMap) schemaValues.get("region");

                                        if (regionMAP.get(regionuid) !=null)
                                        {
                                            HashMap regionIDMAP = (HashMap) regionMAP.get(regionuid);

                                            if (regionIDMAP.get(preguntaid) !=null)
                                            {
                                                HashMap preguntasMap = (HashMap) regionIDMAP.get(preguntaid);

                                                for (Respuesta respuesta : respuestas)
                                                {
                                                    if (preguntasMap.get(respuesta.getFbid()) !=null)
                                                    {
                                                        HashMap respuestasMap = (HashMap) preguntasMap.get(respuesta.getFbid());

                                                        // Option loop bounded by N, as in the date-filtered
                                                        // query.
                                                        for (int i=0;i<mOpciones.size();i++)
                                                        {
                                                            if (respuestasMap.get("o" + (i+1)) != null)
                                                            {
                                                                Long r1 = 0l;

                                                                if (mRespuestasContadores.get(respuesta.getFbid() + "o" + (i+1)) != null)
                                                                {
                                                                    // Example: if an earlier child left "r7o1" at 3 and
                                                                    // this child holds o1 = 2, the stored value becomes
                                                                    // 5.
                                                                    r1 = mRespuestasContadores.get(respuesta.getFbid() + "o" + (i+1)) + (Long) respuestasMap.get("o"+(i+1));
                                                                }
                                                                else
                                                                {
                                                                    r1 = (Long) respuestasMap.get("o"+(i+1));
                                                                }

                                                                mRespuestasContadores.put(respuesta.getFbid() + "o" + (i+1), r1);

                                                                if (mRespuestasTotales.get(respuesta.getFbid()) != null)
                                                                {
                                                                    r1 += mRespuestasTotales.get(respuesta.getFbid());
                                                                }
                                                                mRespuestasTotales.put(respuesta.getFbid(),Integer.valueOf(r1.toString()));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else if (tipo.equals("distrito"))
                                {
                                    // Distrito scope reads the same shape, keyed by distritouid.
                                    if ((schemaValues.get("distrito") != null) && (schemaValues.get("distrito") instanceof  HashMap))
                                    {
                                        HashMap distritoMAP = (HashMap) schemaValues.get("distrito");

                                        if (distritoMAP.get(distritouid) !=null)
                                        {
                                            HashMap distritoIDMAP = (HashMap) distritoMAP.get(distritouid);

                                            if (distritoIDMAP.get(preguntaid) !=null)
                                            {
                                                HashMap preguntasMap = (HashMap) distritoIDMAP.get(preguntaid);

                                                for (Respuesta respuesta : respuestas)
                                                {
                                                    if (preguntasMap.get(respuesta.getFbid()) !=null)
                                                    {
                                                        HashMap respuestasMap = (HashMap) preguntasMap.get(respuesta.getFbid());

                                                        for (int i=0;i<mOpciones.size();i++)
                                                        {
                                                            if (respuestasMap.get("o" + (i+1)) != null)
                                                            {
                                                                Long r1 = 0l;

                                                                if (mRespuestasContadores.get(respuesta.getFbid() + "o" + (i+1)) != null)
                                                                {
                                                                    r1 = mRespuestasContadores.get(respuesta.getFbid() + "o" + (i+1)) + (Long) respuestasMap.get("o"+(i+1));
                                                                }
                                                                else
                                                                {
                                                                    r1 = (Long) respuestasMap.get("o"+(i+1));
                                                                }

                                                                mRespuestasContadores.put(respuesta.getFbid() + "o" + (i+1), r1);

                                                                if (mRespuestasTotales.get(respuesta.getFbid()) != null)
                                                                {
                                                                    r1 += mRespuestasTotales.get(respuesta.getFbid());
                                                                }
                                                                mRespuestasTotales.put(respuesta.getFbid(),Integer.valueOf(r1.toString()));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else if (tipo.equals("sucursal"))
                                {
                                    // Sucursal scope reads the same shape, keyed by sucursaluid.
                                    if ((schemaValues.get("sucursal") != null) && (schemaValues.get("sucursal") instanceof  HashMap))
                                    {
                                        HashMap sucursalMAP = (HashMap) schemaValues.get("sucursal");

                                        if (sucursalMAP.get(sucursaluid) !=null)
                                        {
                                            HashMap sucursalIDMAP = (HashMap) sucursalMAP.get(sucursaluid);

                                            if (sucursalIDMAP.get(preguntaid) !=null)
                                            {
                                                HashMap preguntasMap = (HashMap) sucursalIDMAP.get(preguntaid);

                                                for (Respuesta respuesta : respuestas)
                                                {
                                                    if (preguntasMap.get(respuesta.getFbid()) !=null)
                                                    {
                                                        HashMap respuestasMap = (HashMap) preguntasMap.get(respuesta.getFbid());

                                                        for (int i=0;i<mOpciones.size();i++)
                                                        {
                                                            if (respuestasMap.get("o" + (i+1)) != null)
                                                            {
                                                                Long r1 = 0l;

                                                                if (mRespuestasContadores.get(respuesta.getFbid() + "o" + (i+1)) != null)
                                                                {
                                                                    r1 = mRespuestasContadores.get(respuesta.getFbid() + "o" + (i+1)) + (Long) respuestasMap.get("o"+(i+1));
                                                                }
                                                                else
                                                                {
                                                                    r1 = (Long) respuestasMap.get("o"+(i+1));
                                                                }

                                                                mRespuestasContadores.put(respuesta.getFbid() + "o" + (i+1), r1);

                                                                if (mRespuestasTotales.get(respuesta.getFbid()) != null)
                                                                {
                                                                    r1 += mRespuestasTotales.get(respuesta.getFbid());
                                                                }
                                                                mRespuestasTotales.put(respuesta.getFbid(),Integer.valueOf(r1.toString()));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else if (tipo.equals("general"))
                                {
                                    // General scope: the value must be a map that holds h1, and
                                    // there is no instanceof check before the cast.
                                    if ( schemaValues.get("general") != null)
                                    {
                                        HashMap generalMAP = (HashMap) schemaValues.get("general");

                                        if (generalMAP.get("h1") !=null)
                                        {
                                            HashMap ID_MAP = (HashMap) generalMAP.get("h1");

                                            if (ID_MAP.get(preguntaid) !=null)
                                            {
                                                HashMap preguntaMap = (HashMap) ID_MAP.get(preguntaid);

                                                // Indexed loop over the answers, with the same
                                                // effect as the for-each loops in the other scopes.
                                                for (int i=0;i<respuestas.size();i++)
                                                {
                                                    Respuesta respuesta = respuestas.get(i);

                                                    if (preguntaMap.get(respuesta.getFbid()) != null)
                                                    {
                                                        HashMap respuestasMap = (HashMap) preguntaMap.get(respuesta.getFbid());

                                                        // x is 0-based, so the option key "o" plus (x+1)
                                                        // runs from o1 to oN.
                                                        for (int x=0;x<mOpciones.size();x++)
                                                        {
                                                            if (respuestasMap.get("o" + (x+1)) != null)
                                                            {
                                                                Long r1 = 0l;

                                                                if (mRespuestasContadores.get(respuesta.getFbid() + "o" + (x+1)) != null)
                                                                {
                                                                    r1 = mRespuestasContadores.get(respuesta.getFbid() + "o" + (x+1)) + (Long) respuestasMap.get("o"+(x+1));
                                                                }
                                                                else
                                                                {
                                                                    r1 = (Long) respuestasMap.get("o"+(x+1));
                                                                }

                                                                mRespuestasContadores.put(respuesta.getFbid() + "o" + (x+1), r1);

                                                                if (mRespuestasTotales.get(respuesta.getFbid()) != null)
                                                                {
                                                                    r1 += mRespuestasTotales.get(respuesta.getFbid());
                                                                }
                                                                mRespuestasTotales.put(respuesta.getFbid(),Integer.valueOf(r1.toString()));
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                            // Rows are built once, after the loop over all children. A summary
                            // with no children skips this call.
                            procesarResultados();
                        }
                    }
                }

                // A cancelled read is ignored here as well.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    private void configureRV()
    {
        if (resultados.size() > 0)
        {


            for (int i = 0; i < respuestas.size(); i++)
            {

                ResultadoAcuerdo item = new ResultadoAcuerdo();

                item.setRespuestaTexto(respuestas.get(i).getTexto());

                item.setOp2(0);
                item.setOp4(0);
                item.setOp1(0);
                item.setOp5(0);
                item.setOp3(0);
                item.setTotal(0);

                for (int x = 0; x < resultados.size(); x++)
                {
                    if ((resultados.get(x).getIdrespuesta().equals(respuestas.get(i).getFbid())))
                    {
                        if (resultados.get(x).getRespuesta().equals("1"))
                        {
                            item.setOp1(item.getOp1() + 1);
                        }
                        else if (resultados.get(x).getRespuesta().equals("2"))
                        {
                            item.setOp2(item.getOp2() + 1);
                        }
                        else if (resultados.get(x).getRespuesta().equals("3"))
                        {
                            item.setOp3(item.getOp3() + 1);
                        }
                        else if (resultados.get(x).getRespuesta().equals("4"))
                        {
                            item.setOp4(item.getOp4() + 1);
                        }
                        else if (resultados.get(x).getRespuesta().equals("5"))
                        {
                            item.setOp5(item.getOp5() + 1);
                        }
                    }
                }


                if ((mOpciones.size()) == 2)
                {
                    double total =(double) ((100 * (item.getOp1() * (mOpciones.size() - 1)) )/
                            ((item.getOp1() + item.getOp2() + item.getOp3() + item.getOp4() + item.getOp5())*(mOpciones.size()-1)));
                    item.setTotal((int)total);
                }

                if ((mOpciones.size()) == 3)
                {
                    double total =(double) ((100 * (item.getOp1() * (mOpciones.size() - 1) +
                            item.getOp2() * (mOpciones.size() - 2)  ) )/

                            ((item.getOp1() + item.getOp2() + item.getOp3() + item.getOp4() + item.getOp5())*(mOpciones.size()-1)));
                    item.setTotal((int)total);
                }

                if ((mOpciones.size()) == 4)
                {
                    double total =(double) ((100 * (item.getOp1() * (mOpciones.size() - 1) +
                            item.getOp2() * (mOpciones.size() - 2) +
                            item.getOp3() * (mOpciones.size() - 3) ) )/

                            ((item.getOp1() + item.getOp2() + item.getOp3() + item.getOp4() + item.getOp5())*(mOpciones.size()-1)));
                    item.setTotal((int)total);
                }

                if ((mOpciones.size()) == 5)
                {
                    double total =(double) ((100 * (item.getOp1() * (mOpciones.size() - 1) +
                            item.getOp2() * (mOpciones.size() - 2) +
                            item.getOp3() * (mOpciones.size() - 3) +
                            item.getOp4() * (mOpciones.size() - 4) ) )/

                            ((item.getOp1() + item.getOp2() + item.getOp3() + item.getOp4() + item.getOp5())*(mOpciones.size()-1)));
                    item.setTotal((int)total);
                }

                mResultadosTabulados.add(item);
            }

            if (mResultadosTabulados.size() > 0)
            {
                mEmptyTv.setVisibility(View.INVISIBLE);

                ResultadosAcuerdoAdapter locationAdapter = new ResultadosAcuerdoAdapter(getContext(), mResultadosTabulados, mOpciones);
                tableRV.setAdapter(locationAdapter);
            }
        }
    }

    /**
     * Turns the summed counts into table rows. It writes one legend line per option, builds a
     * ResultadoAcuerdo for each answer with op1 to opN taken from mRespuestasContadores, computes
     * the row's weighted percentage, and attaches the adapter. It runs inside a Firebase callback,
     * which the Android client delivers on the main thread, so the views can be changed here.
     */
    private void procesarResultados()
    {
        for (int i=0;i<mOpciones.size();i++)
        {
            // Appends to the text already in legendTV, one line per option, pairing the letter
            // with the option text. Three options DE ACUERDO, NEUTRAL and EN DESACUERDO give "A =
            // DE ACUERDO", "B = NEUTRAL" and "C = EN DESACUERDO" on separate lines.
            legendTV.setText(legendTV.getText() + opt.get(i) + " = " + mOpciones.get(i) + "\n" );
        }

        // With no counts at all, no rows are built, so the empty-data text stays and only the
        // legend shows.
        if (mRespuestasContadores.size() > 0)
        {
            // One row per answer in respuestas, in fbid order, including answers that received no
            // counts.
            for (int i = 0; i < respuestas.size(); i++) {

                ResultadoAcuerdo item = new ResultadoAcuerdo();

                item.setRespuestaTexto(respuestas.get(i).getTexto());

                // All five slots start at 0, so options beyond N and options with no counter count
                // as 0 in the sum that is divided below.
                item.setOp2(0);
                item.setOp4(0);
                item.setOp1(0);
                item.setOp5(0);
                item.setOp3(0);
                item.setTotal(0);


                // x selects the slot: index 0 fills op1 and index 4 fills op5. The loop stops at
                // N, so slots past N stay 0.
                for (int x = 0; x < mOpciones.size(); x++) {

                    if (x == 0)
                    {
                        // The Long sum is converted to an int through its text; a sum beyond the
                        // int range would throw NumberFormatException here.
                        if (mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (x+1)) != null)
                            item.setOp1(item.getOp1() + Integer.valueOf(mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (x+1)).toString()));
                    }
                    else if (x == 1)
                    {
                        if (mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (x+1)) != null)
                            item.setOp2(item.getOp2() + Integer.valueOf(mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (x+1)).toString()));
                    }
                    else if (x == 2)
                    {
                        if (mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (x+1)) != null)
                            item.setOp3(item.getOp3() + Integer.valueOf(mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (x+1)).toString()));
                    }
                    else if (x == 3)
                    {
                        if (mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (x+1)) != null)
                            item.setOp4(item.getOp4() + Integer.valueOf(mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (x+1)).toString()));
                    }
                    else if (x == 4)
                    {
                        if (mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (x+1)) != null)
                            item.setOp5(item.getOp5() + Integer.valueOf(mRespuestasContadores.get(respuestas.get(i).getFbid() + "o" + (x+1)).toString()));
                    }
                }


                // A response with no count keeps the total of 0 (no division by zero).
                if (item.getOp1() + item.getOp2() + item.getOp3() + item.getOp4() + item.getOp5() > 0)
                {
                // Weighted agreement percentage: earlier options weigh more, the last one weighs nothing
                if ((mOpciones.size()) == 2)
                {
                    // No formula matches N of 0 or 1, so those cases leave the total at 0. With
                    // two options only op1 scores. Example: op1 = 1 and op2 = 2 give 100 * 1 / (3
                    // * 1) = 33.3, stored as 33.
                    double total =(double) ((100 * (item.getOp1() * (mOpciones.size() - 1)) )/
                            ((item.getOp1() + item.getOp2() + item.getOp3() + item.getOp4() + item.getOp5())*(mOpciones.size()-1)));
                    item.setTotal((int)total);
                }

                if ((mOpciones.size()) == 3)
                {
                    // With three options, op1 is weighed by 2 and op2 by 1, out of a maximum of 2
                    // per answer. Example: op1 = 2, op2 = 1 and op3 = 1 give 100 * (4 + 1) / (4 *
                    // 2) = 62.5, stored as 62.
                    double total =(double) ((100 * (item.getOp1() * (mOpciones.size() - 1) +
                                                   item.getOp2() * (mOpciones.size() - 2)  ) )/

                            ((item.getOp1() + item.getOp2() + item.getOp3() + item.getOp4() + item.getOp5())*(mOpciones.size()-1)));
                    item.setTotal((int)total);
                }

                if ((mOpciones.size()) == 4)
                {
                    // With four options, op1 to op3 are weighed by 3, 2 and 1. Example: one count
                    // in each of op1 to op4 gives 100 * (3 + 2 + 1) / (4 * 3) = 50.
                    double total =(double) ((100 * (item.getOp1() * (mOpciones.size() - 1) +
                                                   item.getOp2() * (mOpciones.size() - 2) +
                                                   item.getOp3() * (mOpciones.size() - 3) ) )/

                            ((item.getOp1() + item.getOp2() + item.getOp3() + item.getOp4() + item.getOp5())*(mOpciones.size()-1)));
                    item.setTotal((int)total);
                }

                if ((mOpciones.size()) == 5)
                {
                    // With five options, op1 to op4 are weighed by 4, 3, 2 and 1. An answer where
                    // everyone chose option 1 scores 100, and one where everyone chose option 5
                    // scores 0. Example: op1 = 3, op2 = 1 and op5 = 1 give 100 * (12 + 3) / (5 *
                    // 4) = 75.
                    double total =(double) ((100 * (item.getOp1() * (mOpciones.size() - 1) +
                                                   item.getOp2() * (mOpciones.size() - 2) +
                                                   item.getOp3() * (mOpciones.size() - 3) +
                                                   item.getOp4() * (mOpciones.size() - 4) ) )/

                            ((item.getOp1() + item.getOp2() + item.getOp3() + item.getOp4() + item.getOp5())*(mOpciones.size()-1)));
                    item.setTotal((int)total);
                }
                }

                // Each answer gets a row even when all its counts are 0, as long as at least one
                // answer had a count.
                mResultadosTabulados.add(item);

            }
        }

        // The adapter is set only when rows exist; otherwise the empty-data text stays visible.
        if (mResultadosTabulados.size() > 0)
        {
            mEmptyTv.setVisibility(View.INVISIBLE);

            // The adapter receives the row list itself and the option list, and both remain fields
            // of this fragment.
            ResultadosAcuerdoAdapter locationAdapter = new ResultadosAcuerdoAdapter(getContext(), mResultadosTabulados,mOpciones);
            tableRV.setAdapter(locationAdapter);
        }
    }
}
