/*
 * Shows one multiple-choice question as picture cards in a two-column staggered grid and hands the
 * chosen answers to the host activity. onCreate takes the question key, question uid and survey
 * key from the arguments. onCreateView loads the question and its de-duplicated answers from local
 * ORM tables and may replace their texts with translations from one Firebase read. After that,
 * configureRV sets the heading and attaches the adapter. The inner adapter binds each answer's
 * text and image, loading from a cached file when one exists and otherwise from its URL. Tapping a
 * card toggles its fbid in the shared mAnswers, which the next button sends with the question's
 * fbid.
 */
package com.elrero.smartinsights.questionfragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.squareup.picasso.Picasso;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.async.DownloadAssetTask;
import com.elrero.smartinsights.interfaces.OnMultipleChoiceQuestionAnswered;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Respuesta;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultipleChoicePictureFragment extends Fragment {
    Question mPregunta;
    /**
     * Answers shown as cards; a card's adapter position is its index here.
     */
    ArrayList<Respuesta> mRespuestas = new ArrayList<>();
    String preguntaKey = "";
    /**
     * Selected answers keyed and valued by fbid, filled by the adapter's card clicks and read by
     * the next button.
     */
    HashMap<String, String> mAnswers = new HashMap<>();
    /**
     * Filled with one false per answer in onCreateView, after the answer list is final.
     */
    ArrayList<Boolean> isChecked = new ArrayList<>();
    Button btnNextQuestion;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    TextView preguntaTextoTV;
    String encuesta_uid = "";
    String preguntaUid = "";
    String idioma_uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // With no arguments the keys stay empty strings.
        if (bundle != null) {
            preguntaKey = bundle.getString("pregunta_key");
            preguntaUid = bundle.getString("pregunta_uid");
            encuesta_uid = bundle.getString("encuesta_key");
        }

    }

    /**
     * False when there is no context or no connected active network; the caller then uses the
     * stored texts.
     */
    private boolean isNetworkAvailable() {
        if (getContext() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            return false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_multiplechoice_picture, container, false);

        // Theme colours from the app's private preferences; Color.parseColor throws
        // IllegalArgumentException on a value it cannot parse.
        SharedPreferences sharedPref = getContext().getSharedPreferences(
                getContext().getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        String color_primario = sharedPref.getString("color_primario", "#5825b4");
        String color_acento = sharedPref.getString("color_acento", "#5825b4");
        boolean isIdioma = sharedPref.getBoolean("isIdioma", false);

        preguntaTextoTV = (TextView) rootview.findViewById(R.id.preguntaTextoTV);
        btnNextQuestion = (Button) rootview.findViewById(R.id.btnAdd);
        String colorButtons = sharedPref.getString("colorButtons","");

        // colorButtons overrides the primary colour for the next button unless it is empty or
        // missing.
        if (TextUtils.isEmpty(colorButtons) || colorButtons.equals("")) {
            btnNextQuestion.setBackgroundColor(Color.parseColor(color_primario));
        } else {
            btnNextQuestion.setBackgroundColor(Color.parseColor(colorButtons));
        }



        btnNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host activity must implement OnMultipleChoiceQuestionAnswered, or the cast
                // below throws. Fbids go out in HashMap key order.
                if(mAnswers.size() > 0) {

                    ArrayList<String> selected = new ArrayList<String>();
                    for(String s: mAnswers.keySet()) {
                        selected.add(s);
                    }

                    ((OnMultipleChoiceQuestionAnswered) getActivity()).OnMultipleChoiceQuestionAnswered(selected,
                            mPregunta.getFbid());
                } else {
                    Toast.makeText(getContext(), "Por favor selecciona por lo menos una opción.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        mRecyclerView = (RecyclerView) rootview.findViewById(R.id.answerList);
        // Two columns that scroll vertically; card heights may differ.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);

        // First matching question row; get(0) throws when preguntaKey matches none.
        mPregunta = Question.find(Question.class, "idpregunta = ?", preguntaKey).get(0);

        List<Respuesta> querypreguntas = Select.from(Respuesta.class).where(Condition.prop("idpregunta").eq(preguntaKey)).orderBy("orden").list();

        mRespuestas.clear();
        isChecked.clear();
        mAnswers.clear();
        // Keeps one answer per distinct text, the first in orden order, so texts A, A, B become A,
        // B.
        HashMap<String, String> duplicateAnswerCheck = new HashMap<>();
        for (Respuesta resp : querypreguntas) {
            if (duplicateAnswerCheck.get(resp.getTexto()) == null) {
                duplicateAnswerCheck.put(resp.getTexto(), resp.getTexto());
                mRespuestas.add(resp);
            } else {
                continue;
            }
        }

        // An answer with orden 2048 causes one rebuild of the list ordered by fbid with the same
        // de-duplication; isExecuted prevents a repeat.
        boolean isExecuted = false;
        for (int i = 0; i < mRespuestas.size(); i++) {
            if (mRespuestas.get(i).getOrden() == 2048 && !isExecuted) {
                mRespuestas.clear();
                querypreguntas = Select.from(Respuesta.class).where(Condition.prop("idpregunta").eq(preguntaKey)).orderBy("fbid").list();
                duplicateAnswerCheck = new HashMap<>();
                for (Respuesta resp : querypreguntas) {
                    if (duplicateAnswerCheck.get(resp.getTexto()) == null) {
                        duplicateAnswerCheck.put(resp.getTexto(), resp.getTexto());
                        mRespuestas.add(resp);
                    } else {
                        continue;
                    }
                }
                isExecuted = true;
            }
        }

        // Runs after any rebuild, so there is one flag per answer finally shown.
        for (int i = 0; i < mRespuestas.size(); i++) {
            isChecked.add(false);
        }

        // configureRV runs once on each path. Under the language option with network, it waits for
        // the Firebase read, and a cancelled read keeps the stored texts.
        if(isIdioma){
            if(isNetworkAvailable()) {
                idioma_uid = sharedPref.getString("idioma_uid", "uid");
                // One-time read of this question's node. textos[idioma_uid] replaces the question
                // text, and respuestas[fbid].textos[idioma_uid] replaces each answer's text; any
                // missing map leaves the stored text.
                FirebaseDatabase.getInstance().getReference().child("encuestas").child(encuesta_uid).child("preguntas")
                        .child(preguntaUid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        HashMap preg = (HashMap) dataSnapshot.getValue();
                        if(preg != null && preg.get("textos") != null) {
                            HashMap textos = (HashMap) preg.get("textos");
                            if(textos.get(idioma_uid) != null) {
                                String textoLang = (String) textos.get(idioma_uid);
                                mPregunta.setTexto(textoLang);
                            }
                        }
                        if(preg != null && preg.get("respuestas") != null) {
                            HashMap respuestas = (HashMap) preg.get("respuestas");
                            // Matching by fbid keeps the list's order and size; only texts change.
                            for (int i=0; i<mRespuestas.size(); i++) {
                                if(respuestas.get(mRespuestas.get(i).getFbid()) != null) {
                                    HashMap respuesta = (HashMap) respuestas.get(mRespuestas.get(i).getFbid());
                                    if(respuesta.get("textos") != null) {
                                        HashMap textos = (HashMap) respuesta.get("textos");
                                        if(textos.get(idioma_uid) != null) {
                                            String textoLang = (String) textos.get(idioma_uid);
                                            mRespuestas.get(i).setTexto(textoLang);
                                        }
                                    }
                                }
                            }
                        }
                        configureRV();
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        configureRV();
                    }
                });
            } else {
                configureRV();
            }
        } else {
            configureRV();
        }
        return rootview;
    }

    /**
     * The adapter sizes its click flags from mRespuestas when it is built, so it must be created
     * only after the answer list and any translations are final.
     */
    private void configureRV() {
        preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));
        MultipleChoiceAdapter adapter = new MultipleChoiceAdapter(getContext());
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Reads the fragment's mRespuestas, preguntaKey and mAnswers directly, so it only works as an
     * inner class of this fragment.
     */
    public class MultipleChoiceAdapter extends RecyclerView.Adapter<MultipleChoiceAdapter.ViewHolder>{
        Context mContext;
        /**
         * One selection flag per answer position, sized in the constructor. onBindViewHolder reads
         * it to give a recycled card the right background.
         */
        private ArrayList<Boolean> isClicked = new ArrayList<>();
        /**
         * Checked at the start of every card click; while false, taps are ignored.
         */
        private boolean isAvailable = true;

        public MultipleChoiceAdapter(Context c){
            mContext = c;
            for(int i=0; i<mRespuestas.size(); i++) {
                isClicked.add(false);
            }
        }

        /**
         * Uses the context passed to the constructor.
         */
        private boolean isNetworkAvailable() {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        @Override
        public MultipleChoiceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.row_respueta, parent, false);

            return new ViewHolder(v);
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            public LinearLayout mainHolder;
            public TextView promoName;
            public ImageView promoImage;
            public CardView card;

            public ViewHolder(View view){
                super(view);
                mainHolder = (LinearLayout) view.findViewById(R.id.mainHolder);
                promoName = (TextView) view.findViewById(R.id.promoName);
                promoImage = (ImageView) view.findViewById(R.id.promoImage);
                card = (CardView) view.findViewById(R.id.placeCard);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            // The label is upper-cased with the default locale.
            Respuesta respuesta = mRespuestas.get(position);
            holder.promoName.setText(respuesta.getTexto().toUpperCase());
            // Grey #737373 marks a selected card and white #ffffff an unselected one, so a reused
            // holder shows the state of its new position.
            holder.mainHolder.setBackgroundColor(Color.parseColor(isClicked.get(position) ? "#737373" : "#ffffff"));
            holder.mainHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!isAvailable) return;

                    // Flag, background and the mAnswers entry keyed by fbid are toggled together,
                    // so the three stay in step.
                    if(!isClicked.get(position)) {
                        holder.mainHolder.setBackgroundColor(Color.parseColor("#737373"));
                        isClicked.set(position, true);
                        mAnswers.put(mRespuestas.get(position).getFbid(),
                                mRespuestas.get(position).getFbid());
                    } else {
                        holder.mainHolder.setBackgroundColor(Color.parseColor("#ffffff"));
                        isClicked.set(position, false);
                        mAnswers.remove(mRespuestas.get(position).getFbid());
                    }
                }
            });

            // Answers with a null or empty url get the image cleared.
            if (respuesta.getUrl() != null && !respuesta.getUrl().equals("")) {

                // Cache file path, the name the download below writes: e.g. idcuestionario "7",
                // preguntaKey "7-p" and fbid "ab" give .../assets/respuesta_77-pab.jpg under
                // external storage.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getResources().getString(R.string.app_name) + "/assets/respuesta_"
                        + respuesta.getIdcuestionario() + preguntaKey + respuesta.getFbid() + ".jpg";

                // The same idcuestionario + preguntaKey + fbid string is passed to
                // DownloadAssetTask below.
                File file = new File(path);

                // A file on disk is used in preference to the URL, and Picasso loads it
                // asynchronously into the card image.
                if(file.exists()) {
                    Picasso.with(mContext)
                            .load(file)
                            .into(holder.promoImage);

                    if(isNetworkAvailable()) {

                    }
                } else {
                    // Without a cached file the image is shown straight from its URL. With a
                    // connection, DownloadAssetTask is also started with the same name string and
                    // the "respuesta" type.
                    Picasso.with(mContext)
                            .load(respuesta.getUrl())
                            .into(holder.promoImage);

                    if (isNetworkAvailable()) {

                        new DownloadAssetTask(mContext, respuesta.getIdcuestionario() + preguntaKey + respuesta.getFbid(), "respuesta")
                                .execute(respuesta.getUrl());
                    }
                }
            } else {
                // Cancelling any pending Picasso load first stops an earlier request for this
                // recycled holder from filling the image after it is cleared.
                Picasso.with(mContext).cancelRequest(holder.promoImage);
                holder.promoImage.setImageDrawable(null);
            }
        }

        @Override
        public int getItemCount()
        {
            // Item count tracks mRespuestas, which matches the click flags only while the list is
            // not changed after the adapter is created.
            return mRespuestas.size();
        }
    }
}
