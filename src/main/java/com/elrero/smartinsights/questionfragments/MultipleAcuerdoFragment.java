/*
 * Shows one agreement-scale question as a list of answer rows, each row offering up to five option
 * buttons, and hands the chosen values to the host activity. onCreate reads the question and
 * survey keys from the arguments. onCreateView loads the question, its rows, its option labels and
 * its colours from local ORM tables. When a network is available, it then reads the question node
 * once from Firebase Realtime Database to replace the colours and, if the language preference is
 * on, to translate the texts. The list is attached only after that read finishes or fails, or at
 * once when offline. The inner adapter reads the fragment's shared mColores and writes each pick
 * into mAnswers, which the next button checks before reporting.
 */
package com.elrero.smartinsights.questionfragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Utilss;
import com.elrero.smartinsights.interfaces.OnMultipleAcuerdoAnswered;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Respuesta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class MultipleAcuerdoFragment extends Fragment {

    /**
     * Button that submits the answers; its background comes from the colorButtons preference, or
     * from the primary colour when that preference is empty.
     */
    private Button btnNextQuestion;
    /**
     * Single-column list with one row per answer item in mRespuestas.
     */
    private RecyclerView preguntasRV;
    /**
     * Shows the question text rendered as HTML; it is set only after the remote read completes,
     * fails or is skipped.
     */
    private TextView preguntaTextoTV;

    private StaggeredGridLayoutManager mStaggeredLayoutManager;

    /**
     * Key of the question, taken from the arguments. It is also the prefix for the rows holding
     * option labels (key + "-opciones") and colours (key + "-colores"). Stays empty when no
     * arguments are given.
     */
    String preguntaKey = "";

    /**
     * Chosen value per row, keyed by the row's fbid, with values 1 to 5 for the button pressed. A
     * second pick on the same row overwrites the first, so the size counts answered rows, which
     * the next button compares with mRespuestas.size().
     */
    HashMap<String, Integer> mAnswers = new HashMap<>();

    /**
     * The question loaded in onCreateView; its text may be replaced in memory by a translation.
     */
    Question mPregunta;

    /**
     * Rows of the question, ordered by fbid. The adapter holds this same list object, so
     * translations set on its items before configureAdapter show up in the rows.
     */
    List<Respuesta> mRespuestas;

    /**
     * Per-option colour settings keyed "opcion_1" to "opcion_5". The adapter reads each value as a
     * map with optional color_normal, color_presionado and color_texto entries. Filled first from
     * local rows, then replaced as a whole by the remote "colores" node when that node exists.
     */
    HashMap<String, Object> mColores = new HashMap<>();

    /**
     * Realtime Database handle used for the single read in onCreateView.
     */
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();

    /**
     * Survey key from the arguments; it forms the path encuestas/<encuestuid>/preguntas/<question
     * fbid> of the remote read.
     */
    String encuestuid = "";
    /**
     * Language key read from preferences (default "uid") inside the remote callback; it selects
     * entries from each "textos" map and each option map.
     */
    String idioma_uid;

    /**
     * The framework recreates fragments through a no-argument constructor, so the keys are passed
     * as arguments instead of constructor parameters.
     */
    public MultipleAcuerdoFragment() {
        // Required empty public constructor
    }

    /**
     * Reads both keys from the arguments before any view exists; onCreateView depends on
     * preguntaKey being set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle hasArgs = getArguments();
        if (hasArgs != null){
            preguntaKey = hasArgs.getString("pregunta_key");
            encuestuid = hasArgs.getString("encuesta_key");
        }
    }

    /**
     * Builds the view, applies colours, loads local data and starts the optional remote read. When
     * online, configureAdapter runs from the Firebase callback, so the returned view has no
     * adapter until that callback fires.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_multiple_acuerdo, container, false);

        // The layout's btnAdd is the submit button.
        btnNextQuestion = (Button) v.findViewById(R.id.btnAdd);
        preguntasRV = (RecyclerView) v.findViewById(R.id.preguntasRV);
        preguntaTextoTV = (TextView) v.findViewById(R.id.preguntaTextoTV);

        // One span in vertical orientation lays the rows out as a single column.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        preguntasRV.setLayoutManager(mStaggeredLayoutManager);

        // When true, the remote callback replaces the question, row and option texts with those
        // for the stored language key.
        boolean isIdioma = false;

        // Colors
        String primary_color = "";
        String color_acento = "";
        String colorButtons = "";
        // Final because the remote callback reads idioma_uid from it later.
        final SharedPreferences preferences = getContext().getSharedPreferences(getResources().getString(R.string.pref_name), getContext().MODE_PRIVATE);

        // Both colour preferences default to the same hex value; Color.parseColor throws
        // IllegalArgumentException on any stored string it cannot parse.
        primary_color = preferences.getString("color_primario", "#5825b4");
        color_acento = preferences.getString("color_acento", "#5825b4");
        colorButtons = preferences.getString("colorButtons","");
        isIdioma = preferences.getBoolean("isIdioma", false);

        // TextUtils.isEmpty is true for null and for "", so either stored value falls back to
        // primary_color.
        if (!TextUtils.isEmpty(colorButtons) && !colorButtons.equals("")){
            btnNextQuestion.setBackgroundColor(Color.parseColor(colorButtons));
        }
        else {
            btnNextQuestion.setBackgroundColor(Color.parseColor(primary_color));
        }

        // Submission gate: every row must have an entry in mAnswers.
        btnNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts are compared, not keys. With 4 rows and picks on 3 of them, 3 < 4 shows
                // the toast; after the fourth pick, the map and the question fbid go to the host.
                // The host activity must implement OnMultipleAcuerdoAnswered, or the cast throws
                // ClassCastException.
                if (mAnswers.size() < mRespuestas.size())
                    Toast.makeText(getContext(), "Por favor responde todas las preguntas", Toast.LENGTH_SHORT).show();
                else
                    ((OnMultipleAcuerdoAnswered) getActivity()).OnMultipleAcuerdoAnswered(mAnswers, mPregunta.getFbid());
            }
        });

        // Takes the first question stored with this key; when none matches, get(0) throws
        // IndexOutOfBoundsException before any list is shown.
        mPregunta = Question.find(Question.class, "idpregunta = ?", preguntaKey).get(0);

        // The answer rows shown in the list are stored under the plain question key.
        mRespuestas = Select.from(Respuesta.class)
                    .where(Condition.prop("idpregunta").eq(preguntaKey))
                    .orderBy("fbid")
                    .list();

        // Option labels live in rows keyed preguntaKey + "-opciones", each identified by an
        // idrespuesta such as "opcion_1".
        List<Respuesta> mOpciones = Select.from(Respuesta.class)
                .where(Condition.prop("idpregunta").eq(preguntaKey + "-opciones"))
                .orderBy("fbid")
                .list();

        // Colour rows are keyed preguntaKey + "-colores"; each row's idrespuesta names the option
        // it styles.
        List<Respuesta> mColoresL = Select.from(Respuesta.class)
                .where(Condition.prop("idpregunta").eq(preguntaKey + "-colores"))
                .orderBy("fbid")
                .list();

        // Each local colour row stores whatever Utilss.convertToHas returns for its text, under
        // the row's idrespuesta; the adapter later casts these values to maps.
        if (mColoresL.size() > 0) {
            for (Respuesta respuesta : mColoresL) {
                mColores.put(respuesta.getIdrespuesta(), Utilss.convertToHas(respuesta.getTexto()));
            }
        }

        // Indexing by idrespuesta lets the fixed slots below be looked up by name; a later row
        // with the same idrespuesta replaces an earlier one.
        HashMap<String, Respuesta> mOpcionesL = new HashMap<>();

        for(Respuesta opcion : mOpciones)
            mOpcionesL.put(opcion.getIdrespuesta(), opcion);

        // Cleared because the field outlives a view: onCreateView can run again for the same
        // fragment instance, and appending without clearing would repeat the labels.
        mOpciones1.clear();
        // Slots are checked in order 1 to 5, and a missing, null or empty slot is skipped, so the
        // labels pack down. If slots 1, 2 and 4 have text, the list holds three upper-cased labels
        // and the third button shows slot 4's text.
        if (mOpcionesL.get("opcion_1") != null && mOpcionesL.get("opcion_1").getTexto() != null && !mOpcionesL.get("opcion_1").getTexto().equals(""))
            mOpciones1.add(mOpcionesL.get("opcion_1").getTexto().toUpperCase());
        if (mOpcionesL.get("opcion_2") != null && mOpcionesL.get("opcion_2").getTexto() != null && !mOpcionesL.get("opcion_2").getTexto().equals(""))
            mOpciones1.add(mOpcionesL.get("opcion_2").getTexto().toUpperCase());
        if (mOpcionesL.get("opcion_3") != null && mOpcionesL.get("opcion_3").getTexto() != null && !mOpcionesL.get("opcion_3").getTexto().equals(""))
            mOpciones1.add(mOpcionesL.get("opcion_3").getTexto().toUpperCase());
        if (mOpcionesL.get("opcion_4") != null && mOpcionesL.get("opcion_4").getTexto() != null && !mOpcionesL.get("opcion_4").getTexto().equals(""))
            mOpciones1.add(mOpcionesL.get("opcion_4").getTexto().toUpperCase());
        if (mOpcionesL.get("opcion_5") != null && mOpcionesL.get("opcion_5").getTexto() != null && !mOpcionesL.get("opcion_5").getTexto().equals(""))
            mOpciones1.add(mOpcionesL.get("opcion_5").getTexto().toUpperCase());

        // Offline, the local texts are shown at once. Online, showing them waits for the remote
        // read so that translations and colours are applied first.
        if (isNetworkAvailable()){
            // Copied into a final local so the anonymous listener can read it.
            final boolean finalIsIdioma = isIdioma;
            // Reads the question node once; a single-value listener is not kept after it delivers.
            // The child key is mPregunta's fbid, not preguntaKey.
            mDatabase.getReference().child("encuestas").child(encuestuid).child("preguntas").child(mPregunta.getFbid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // When the node is absent, neither colours nor texts change and the question
                    // text is not set here, but configureAdapter still runs below.
                    if (dataSnapshot.getValue() != null) {

                        // Assumes the node is an object of named children, delivered as a map.
                        HashMap<String, Object> data = (HashMap<String, Object>) dataSnapshot.getValue();

                        // Remote colours replace the local map entirely rather than being merged
                        // per option.
                        if (data.get("colores") != null){
                            mColores = (HashMap<String, Object>) data.get("colores");
                        }

                        // Translation runs only if the isIdioma preference was true when
                        // onCreateView started.
                        if (finalIsIdioma){

                            idioma_uid = preferences.getString("idioma_uid", "uid"); // Obtenemos el codigo del lenguaje actual (desde shaderpreferences)

                            // Traducir pregunta
                            if (data.get("textos") != null){
                                // Keys of "textos" are language keys; a missing entry leaves the
                                // local text.
                                HashMap<String, String> textos = (HashMap<String, String>) data.get("textos");
                                if (textos.get(idioma_uid) != null){
                                    mPregunta.setTexto(textos.get(idioma_uid));
                                }
                            }

                            // Traducir respuestas
                            if (data.get("respuestas") != null){
                                // Remote answers are keyed by fbid and matched against each local
                                // row's fbid; rows absent remotely keep their local text.
                                HashMap<String, HashMap<String, Object>> mRespuestasF = (HashMap<String, HashMap<String, Object>>) data.get("respuestas");
                                for (int i = 0; i < mRespuestas.size(); i++){
                                    if (mRespuestasF.get(mRespuestas.get(i).getFbid()) != null){
                                        HashMap<String, Object> respuesta = mRespuestasF.get(mRespuestas.get(i).getFbid());
                                        if (respuesta.get("textos") != null){
                                            HashMap<String, String> respuestas = (HashMap<String, String>) respuesta.get("textos");
                                            if (respuestas.get(idioma_uid) != null){
                                                // Changes only the in-memory object; nothing in this
                                                // method saves it back.
                                                mRespuestas.get(i).setTexto(respuestas.get(idioma_uid));
                                            }
                                        }
                                    }

                                }
                            }

                            // Traducir opciones de respuestas
                            if (data.get("opciones") != null){
                                // Each remote option is a map from language key to label.
                                HashMap<String, HashMap<String, String>> mOpciones = (HashMap<String, HashMap<String, String>>) data.get("opciones");
                                // Position i of the packed label list is matched to remote key
                                // "opcion_" + (i + 1): index 0 looks up opcion_1 and index 2 looks
                                // up opcion_3. The list length stays the same; only labels with a
                                // translation are replaced, upper-cased like the local ones.
                                for (int i = 0; i < mOpciones1.size(); i++){

                                    if (mOpciones.get("opcion_" + (i + 1)) != null){
                                        HashMap<String, String> option = mOpciones.get("opcion_" + (i + 1));
                                        if (option.get(idioma_uid) != null){
                                            mOpciones1.set(i, option.get(idioma_uid).toUpperCase());
                                        }
                                    }
                                }
                            }
                        }

                        // Html.fromHtml renders any markup in the question text.
                        preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));

                    }

                    // Runs whether or not the node existed, and after all in-memory changes, so
                    // the adapter reads the final texts and colours.
                    configureAdapter();

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // When the read is cancelled, the local texts and colours are used unchanged.
                    preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));
                    configureAdapter();
                }
            });
        }
        else {
            preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));
            configureAdapter();
        }

        return v;
    }

    /**
     * Returns false when the fragment has no context, when there is no active network, or when
     * that network is not connected.
     */
    private boolean isNetworkAvailable() {
        if (getContext() == null)
            return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Upper-cased option labels, at most five, packed in slot order. Filled in onCreateView and
     * passed by reference to each adapter, whose button count depends on its size.
     */
    ArrayList<String> mOpciones1 = new ArrayList<>();

    /**
     * Creates a fresh adapter over the current lists, which it keeps as the same objects rather
     * than copies, and replaces any adapter already set.
     */
    private void configureAdapter() {
        MultiplesAcuerdoAdapter adapter = new MultiplesAcuerdoAdapter(getContext(), mRespuestas, mOpciones1);
        preguntasRV.setAdapter(adapter);

    }

    /**
     * Inner, non-static adapter: it reads the fragment's current mColores and writes into
     * mAnswers, so picks survive row recycling and the submit button sees them.
     */
    public class MultiplesAcuerdoAdapter extends RecyclerView.Adapter<MultiplesAcuerdoAdapter.ViewHolder> {

        /**
         * The rows shown, one per list item; the same list object as the fragment's mRespuestas.
         */
        private List<Respuesta> mPreguntas;
        ArrayList<String> mOpciones = new ArrayList<>();
        Context mContext;

        /**
         * Holds the color_acento preference. Used for the chosen button when an option has no
         * color_presionado.
         */
        String primary_color;
        /**
         * Holds the color_primario preference. Used for unchosen buttons when an option has no
         * color_normal.
         */
        String color_acento;

        public MultiplesAcuerdoAdapter(Context context, List<Respuesta> preguntas, ArrayList<String> opciones) {
            mContext = context;
            mPreguntas = preguntas;
            mOpciones = opciones;

            // Without a context, both fallback colours stay null.
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.pref_name), context.MODE_PRIVATE);
                if (preferences != null) {
                    primary_color = preferences.getString("color_acento", "#5825b4");
                    color_acento = preferences.getString("color_primario", "#5825b4");
                }
            }
        }

        @Override
        public int getItemCount() {
            // One row per answer item.
            return mPreguntas.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row comes from row_pregunta_acuerdo and has five option buttons in
            // buttonsContainer. It is inflated with attachToRoot false because RecyclerView
            // attaches rows itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pregunta_acuerdo, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Holders are reused across rows, so binding resets the row's look on every call:
            // default colours first, then labels, then click handlers, then the stored pick.
            final Respuesta pregunta = mPreguntas.get(position);

            // Row text is set as plain text, unlike the question's HTML.
            holder.tituloPreguntaTV.setText(pregunta.getTexto());

            // For each option, the background is color_normal or the unchosen fallback. The text
            // colour is set from color_texto only when present.
            if (mColores.get("opcion_1") != null){
                HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_1");
                if (colores.get("color_normal") != null) {
                    String color = colores.get("color_normal");
                    holder.btnOp1.setBackgroundColor(Color.parseColor(color));
                }
                else {
                    holder.btnOp1.setBackgroundColor(Color.parseColor(color_acento));
                }

                if (colores.get("color_texto") != null) {
                    String color = colores.get("color_texto");
                    holder.btnOp1.setTextColor(Color.parseColor(color));
                }
            }
            else {
                holder.btnOp1.setBackgroundColor(Color.parseColor(color_acento));
            }

            if (mColores.get("opcion_2") != null){
                HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_2");
                if (colores.get("color_normal") != null) {
                    String color = colores.get("color_normal");
                    holder.btnOp2.setBackgroundColor(Color.parseColor(color));
                }
                else {
                    holder.btnOp2.setBackgroundColor(Color.parseColor(color_acento));
                }

                if (colores.get("color_texto") != null) {
                    String color = colores.get("color_texto");
                    holder.btnOp2.setTextColor(Color.parseColor(color));
                }
            }
            else {
                holder.btnOp2.setBackgroundColor(Color.parseColor(color_acento));
            }

            if (mColores.get("opcion_3") != null){
                HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_3");
                if (colores.get("color_normal") != null) {
                    String color = colores.get("color_normal");
                    holder.btnOp3.setBackgroundColor(Color.parseColor(color));
                }
                else {
                    holder.btnOp3.setBackgroundColor(Color.parseColor(color_acento));
                }

                if (colores.get("color_texto") != null) {
                    String color = colores.get("color_texto");
                    holder.btnOp3.setTextColor(Color.parseColor(color));
                }
            }
            else {
                holder.btnOp3.setBackgroundColor(Color.parseColor(color_acento));
            }

            if (mColores.get("opcion_4") != null){
                HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_4");
                if (colores.get("color_normal") != null) {
                    String color = colores.get("color_normal");
                    holder.btnOp4.setBackgroundColor(Color.parseColor(color));
                }
                else {
                    holder.btnOp4.setBackgroundColor(Color.parseColor(color_acento));
                }

                if (colores.get("color_texto") != null) {
                    String color = colores.get("color_texto");
                    holder.btnOp4.setTextColor(Color.parseColor(color));
                }
            }
            else {
                holder.btnOp4.setBackgroundColor(Color.parseColor(color_acento));
            }

            if (mColores.get("opcion_5") != null){
                HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_5");
                if (colores.get("color_normal") != null) {
                    String color = colores.get("color_normal");
                    holder.btnOp5.setBackgroundColor(Color.parseColor(color));
                }
                else {
                    holder.btnOp5.setBackgroundColor(Color.parseColor(color_acento));
                }

                if (colores.get("color_texto") != null) {
                    String color = colores.get("color_texto");
                    holder.btnOp5.setTextColor(Color.parseColor(color));
                }
            }
            else {
                holder.btnOp5.setBackgroundColor(Color.parseColor(color_acento));
            }

            // With zero or one label, no texts are set and all five buttons keep their layout
            // labels. Otherwise the count decides how many buttons stay: with 3 labels the weight
            // sum is 3, buttons 1 to 3 get labels 0 to 2, and buttons 4 and 5 are removed from the
            // container.
            if (mOpciones.size() > 1) {
                if (mOpciones.size() == 2) {
                    holder.buttonsContainer.setWeightSum(2);
                    holder.btnOp1.setText(mOpciones.get(0));
                    holder.btnOp2.setText(mOpciones.get(1));

                    holder.buttonsContainer.removeView(holder.btnOp3);
                    holder.buttonsContainer.removeView(holder.btnOp4);
                    holder.buttonsContainer.removeView(holder.btnOp5);
                }
                else if (mOpciones.size() == 3){
                    holder.buttonsContainer.setWeightSum(3);
                    holder.btnOp1.setText(mOpciones.get(0));
                    holder.btnOp2.setText(mOpciones.get(1));
                    holder.btnOp3.setText(mOpciones.get(2));

                    holder.buttonsContainer.removeView(holder.btnOp4);
                    holder.buttonsContainer.removeView(holder.btnOp5);
                }
                else if (mOpciones.size() == 4){
                    holder.buttonsContainer.setWeightSum(4);
                    holder.btnOp1.setText(mOpciones.get(0));
                    holder.btnOp2.setText(mOpciones.get(1));
                    holder.btnOp3.setText(mOpciones.get(2));
                    holder.btnOp4.setText(mOpciones.get(3));

                    holder.buttonsContainer.removeView(holder.btnOp5);
                }
                else if (mOpciones.size() == 5){
                    holder.btnOp1.setText(mOpciones.get(0));
                    holder.btnOp2.setText(mOpciones.get(1));
                    holder.btnOp3.setText(mOpciones.get(2));
                    holder.btnOp4.setText(mOpciones.get(3));
                    holder.btnOp5.setText(mOpciones.get(4));
                }
            }

            // Each button's handler paints its own button with that option's color_presionado, or
            // the chosen-button fallback. It paints the other four with their color_normal, or the
            // unchosen fallback, then records its number (here 1) for this row.
            holder.btnOp1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mColores.get("opcion_1") != null){

                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_1");
                        if (colores.get("color_presionado") != null) {
                            String color = colores.get("color_presionado");
                            holder.btnOp1.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp1.setBackgroundColor(Color.parseColor(primary_color));
                        }
                    }
                    else {
                        holder.btnOp1.setBackgroundColor(Color.parseColor(primary_color));
                    }

                    // Options 2 to 5 return to their normal colour so only one button in the row
                    // looks chosen.
                    if (mColores.get("opcion_2") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_2");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp2.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp2.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp2.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    if (mColores.get("opcion_3") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_3");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp3.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp3.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp3.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    if (mColores.get("opcion_4") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_4");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp4.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp4.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp4.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    if (mColores.get("opcion_5") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_5");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp5.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp5.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp5.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    // Keyed by the row's fbid, so a second pick on the same row replaces the
                    // first.
                    mAnswers.put(pregunta.getFbid(), 1);
                }
            });

            // Handler for option 2; it follows the same painting rules and records 2.
            holder.btnOp2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mColores.get("opcion_1") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_1");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp1.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp1.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp1.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    if (mColores.get("opcion_2") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_2");
                        if (colores.get("color_presionado") != null) {
                            String color = colores.get("color_presionado");
                            holder.btnOp2.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp2.setBackgroundColor(Color.parseColor(primary_color));
                        }
                    }
                    else {
                        holder.btnOp2.setBackgroundColor(Color.parseColor(primary_color));
                    }

                    if (mColores.get("opcion_3") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_3");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp3.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp3.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp3.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    if (mColores.get("opcion_4") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_4");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp4.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp4.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp4.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    if (mColores.get("opcion_5") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_5");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp5.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp5.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp5.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    mAnswers.put(pregunta.getFbid(), 2);
                }
            });

            // Handler for option 3. The other buttons are repainted in a different order, but each
            // button is painted once, so the result matches the other handlers; it records 3.
            holder.btnOp3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mColores.get("opcion_3") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_3");
                        if (colores.get("color_presionado") != null) {
                            String color = colores.get("color_presionado");
                            holder.btnOp3.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp3.setBackgroundColor(Color.parseColor(primary_color));
                        }
                    }
                    else {
                        holder.btnOp3.setBackgroundColor(Color.parseColor(primary_color));
                    }

                    if (mColores.get("opcion_2") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_2");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp2.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp2.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp2.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    if (mColores.get("opcion_1") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_1");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp1.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp1.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp1.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    if (mColores.get("opcion_4") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_4");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp4.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp4.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp4.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    if (mColores.get("opcion_5") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_5");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp5.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp5.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp5.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    mAnswers.put(pregunta.getFbid(), 3);
                }
            });

            // Handler for option 4; it follows the same painting rules and records 4.
            holder.btnOp4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mColores.get("opcion_1") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_1");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp1.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp1.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp1.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    if (mColores.get("opcion_2") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_2");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp2.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp2.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp2.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    if (mColores.get("opcion_3") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_3");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp3.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp3.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp3.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    if (mColores.get("opcion_4") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_4");
                        if (colores.get("color_presionado") != null) {
                            String color = colores.get("color_presionado");
                            holder.btnOp4.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp4.setBackgroundColor(Color.parseColor(primary_color));
                        }
                    }
                    else {
                        holder.btnOp4.setBackgroundColor(Color.parseColor(primary_color));
                    }

                    if (mColores.get("opcion_5") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_5");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp5.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp5.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp5.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    mAnswers.put(pregunta.getFbid(), 4);
                }
            });

            // First paints all five buttons with fallback colours. The per-option checks after
            // that repaint every button, so the final colours follow the same rules as the other
            // handlers.
            holder.btnOp5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.btnOp1.setBackgroundColor(Color.parseColor(color_acento));
                    holder.btnOp2.setBackgroundColor(Color.parseColor(color_acento));
                    holder.btnOp3.setBackgroundColor(Color.parseColor(color_acento));
                    holder.btnOp4.setBackgroundColor(Color.parseColor(color_acento));
                    holder.btnOp5.setBackgroundColor(Color.parseColor(primary_color));

                    if (mColores.get("opcion_1") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_1");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp1.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp1.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp1.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    if (mColores.get("opcion_2") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_2");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp2.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp2.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp2.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    if (mColores.get("opcion_3") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_3");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp3.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp3.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp3.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    if (mColores.get("opcion_4") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_4");
                        if (colores.get("color_normal") != null) {
                            String color = colores.get("color_normal");
                            holder.btnOp4.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp4.setBackgroundColor(Color.parseColor(color_acento));
                        }
                    }
                    else {
                        holder.btnOp4.setBackgroundColor(Color.parseColor(color_acento));
                    }

                    if (mColores.get("opcion_5") != null){
                        HashMap<String, String> colores = (HashMap<String, String>) mColores.get("opcion_5");
                        if (colores.get("color_presionado") != null) {
                            String color = colores.get("color_presionado");
                            holder.btnOp5.setBackgroundColor(Color.parseColor(color));
                        }
                        else {
                            holder.btnOp5.setBackgroundColor(Color.parseColor(primary_color));
                        }
                    }
                    else {
                        holder.btnOp5.setBackgroundColor(Color.parseColor(primary_color));
                    }

                    // Records 5 for this row.
                    mAnswers.put(pregunta.getFbid(), 5);
                }
            });

            // Highlight the option already chosen for this row
            if (mAnswers.get(pregunta.getFbid()) != null) {
                // Reapplies the chosen colour after the default pass above reset every button. A
                // row whose fbid maps to 3 gets btnOp3 painted with pressedColor("opcion_3").
                if (mAnswers.get(pregunta.getFbid()) == 1)
                    holder.btnOp1.setBackgroundColor(Color.parseColor(pressedColor("opcion_1")));
                if (mAnswers.get(pregunta.getFbid()) == 2){
                    holder.btnOp2.setBackgroundColor(Color.parseColor(pressedColor("opcion_2")));
                }
                if (mAnswers.get(pregunta.getFbid()) == 3)
                    holder.btnOp3.setBackgroundColor(Color.parseColor(pressedColor("opcion_3")));
                if (mAnswers.get(pregunta.getFbid()) == 4)
                    holder.btnOp4.setBackgroundColor(Color.parseColor(pressedColor("opcion_4")));
                if (mAnswers.get(pregunta.getFbid()) == 5)
                    holder.btnOp5.setBackgroundColor(Color.parseColor(pressedColor("opcion_5")));
            }
        }

        /**
         * Returns the option's color_presionado when its colour map has one, else the adapter's
         * primary_color. Used when a bound row already has an answer.
         */
        private String pressedColor(String opcion) {
            if (mColores.get(opcion) != null) {
                HashMap<String, String> colores = (HashMap<String, String>) mColores.get(opcion);
                if (colores.get("color_presionado") != null)
                    return colores.get("color_presionado");
            }
            return primary_color;
        }

        /**
         * Looks up the row's views once per holder; the fields are public so onBindViewHolder and
         * the click handlers can reach them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public LinearLayout mainHolder;
            public TextView tituloPreguntaTV;
            public Button btnOp1;
            public Button btnOp2;
            public Button btnOp3;
            public Button btnOp4;
            public Button btnOp5;
            /**
             * Parent of the five buttons; binding sets its weight sum and removes buttons when
             * there are fewer labels.
             */
            public LinearLayout buttonsContainer;

            /**
             * Each lookup expects its id in row_pregunta_acuerdo; if mainHolder were missing, the
             * setOnClickListener call below would throw.
             */
            public ViewHolder(View view) {
                super(view);
                mainHolder = (LinearLayout) view.findViewById(R.id.mainHolder);
                tituloPreguntaTV = (TextView) view.findViewById(R.id.tituloPreguntaTV);
                btnOp1 = (Button) view.findViewById(R.id.btnOp1);
                btnOp2 = (Button) view.findViewById(R.id.btnOp2);
                btnOp3 = (Button) view.findViewById(R.id.btnOp3);
                btnOp4 = (Button) view.findViewById(R.id.btnOp4);
                btnOp5 = (Button) view.findViewById(R.id.btnOp5);

                buttonsContainer = (LinearLayout) view.findViewById(R.id.buttonsContainer);

                mainHolder.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
            }
        }
    }


}
