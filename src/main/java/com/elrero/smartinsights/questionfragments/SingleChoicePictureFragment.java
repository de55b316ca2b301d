/*
 * Shows one single-choice question and its answers as cards in a two-column vertical staggered
 * grid. onCreate copies the question and survey keys from the arguments. onCreateView loads the
 * Question from the local store and, when online, reads the question's remote idioma flag before
 * calling fetchRepuestas. fetchRepuestas builds mRespuestas from local rows, may overlay remote
 * translations, and only then calls configureRV, so the header and the adapter get the final
 * texts. A tap on a card reports that answer's siguiente, text and fbid, with the question's fbid,
 * to the host activity after 500 ms.
 */
package com.elrero.smartinsights.questionfragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.adapters.SingleChoiceAdapter;
import com.elrero.smartinsights.interfaces.OnSingleChoiceQuestionAnswered;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Respuesta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SingleChoicePictureFragment extends Fragment {
    TextView preguntaTextoTV;
    Question mPregunta;
    /**
     * The adapter is given this list itself, and onItemClick reads it by adapter position, so a
     * tapped position and the entry it reports come from the same list.
     */
    ArrayList<Respuesta> mRespuestas = new ArrayList<>();
    String preguntaKey = "";
    String encuesta_uid = "";
    String preguntaUid = "";
    SharedPreferences preferences;
    String idioma_uid;
    boolean isIdioma = false;
    /**
     * Passed to the adapter in configureRV. It stays false offline, when the idioma read is
     * cancelled, and when the remote flag is missing or false.
     */
    boolean isIdiomaPregunta = false;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private RecyclerView mRecyclerView;

    public SingleChoicePictureFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the three keys keep their empty defaults. A Bundle that lacks one of
        // the keys yields null for it.
        Bundle args = getArguments();
        if (args != null) {
            preguntaKey = args.getString("pregunta_key");
            preguntaUid =  args.getString("pregunta_uid");
            encuesta_uid = args.getString("encuesta_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_singlechoice_picture, container, false);

        preguntaTextoTV = (TextView) view.findViewById(R.id.preguntaTextoTV);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.answerList);
        // Two columns stacked vertically; the grid scrolls up and down.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);

        // The query must match at least one local row: get(0) throws IndexOutOfBoundsException on
        // an empty result. If several rows match, the first one returned is used.
        List<Question> preguntas =  Question.find(Question.class, "idpregunta = ?", preguntaKey);
        mPregunta = preguntas.get(0);

        // The preferences file named by the pref_name resource holds the language settings read
        // here and in fetchRepuestas.
        preferences = getContext().getSharedPreferences(getResources().getString(R.string.pref_name), getContext().MODE_PRIVATE);

        String empresa_uid = preferences.getString("empresa_uid", "uid");
        // This value is read once, before the remote flag below can change the stored preference,
        // and fetchRepuestas uses this field.
        isIdioma = preferences.getBoolean("isIdioma", false);

        // Online, the question's idioma flag is always read: the language picker is what first
        // sets isIdioma, so it cannot wait for it. Offline goes straight to fetchRepuestas, as does
        // a cancelled idioma read; a cancelled translation read keeps the local texts.
            if(isNetworkAvailable()){
                FirebaseDatabase.getInstance().getReference().child("encuestas").child(encuesta_uid).child("preguntas").child(preguntaUid).child("idioma").
                        addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // A missing flag still loads the answers but leaves
                                // isIdiomaPregunta false. The null check also means the Boolean
                                // below is never null when it is unboxed.
                                if(dataSnapshot.getValue() != null){
                                    if(dataSnapshot.getValue(Boolean.class)){
                                        SharedPreferences.Editor prefsEditor = preferences.edit();

                                        // This writes only the stored preference. The isIdioma
                                        // field was read earlier and keeps its old value, so the
                                        // new setting takes effect on later reads of the
                                        // preference.
                                        prefsEditor.putBoolean("isIdioma", true);
                                        prefsEditor.apply();

                                        isIdiomaPregunta = true;
                                    }else{
                                        isIdiomaPregunta = false;
                                    }

                                    fetchRepuestas();
                                }else{
                                    fetchRepuestas();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                fetchRepuestas();
                            }
                        });
            }else{
                fetchRepuestas();
            }

        return view;
    }

    /**
     * Returns false while the fragment has no Context, for example when it is detached, and also
     * when there is no active network. getActiveNetworkInfo can return null, so it is checked
     * before isConnected.
     */
    private boolean isNetworkAvailable() {
        boolean isConnected = false;

        if(getContext() != null){
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();

            return isConnected;
        }else{
            return false;
        }
    }

    /**
     * Loads answers ordered by orden and keeps only the first answer for each distinct text. For
     * example, texts A, B, A give A, B. mRespuestas is reset first and then appended to here.
     */
    private void fetchRepuestas(){
        //Respuestas
        mRespuestas.clear();
        List<Respuesta> respuestas = Select.from(Respuesta.class).where(Condition.prop("idpregunta").eq(preguntaKey)).orderBy("orden").list();

        HashMap<String, String> respuestasMap = new HashMap<>();
        for (Respuesta respuesta : respuestas){
            // The map works as a set of texts already seen. A null text is stored as a null key
            // with a null value, so get returns null again for the next such answer, and every
            // answer with a null text is kept.
            if(respuestasMap.get(respuesta.getTexto()) == null){
                respuestasMap.put(respuesta.getTexto(), respuesta.getTexto());
                mRespuestas.add(respuesta);
            }
        }

        // If any kept answer has orden 2048, the list is cleared and rebuilt once from all answers
        // ordered by fbid, with the same text deduplication. isExecuted stops a second rebuild,
        // and the loop then continues over the rebuilt list.
        boolean isExecuted = false;
        for (int j =0; j < mRespuestas.size(); j++){
            if(mRespuestas.get(j).getOrden() == 2048 && !isExecuted){
                isExecuted = true;
                mRespuestas.clear();
                respuestas = Select.from(com.elrero.smartinsights.models.Respuesta.class).where(Condition.prop("idpregunta").eq(preguntaKey)).orderBy("fbid").list();

                respuestasMap = new HashMap<>();
                for(Respuesta respuesta : respuestas){
                    if(respuestasMap.get(respuesta.getTexto()) == null){
                        respuestasMap.put(respuesta.getTexto(), respuesta.getTexto());
                        mRespuestas.add(respuesta);
                    }
                }
            }
        }

        if(isIdioma){
            // "uid" is the fallback when no language has been stored. It is used as the key into
            // each textos map below.
            idioma_uid = preferences.getString("idioma_uid", "uid");

            // Reads the whole question node once, with both its textos and its respuestas, and
            // does not keep listening.
            FirebaseDatabase.getInstance().getReference().child("encuestas").child(encuesta_uid).child("preguntas").child(preguntaUid).
                    addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // A missing question node keeps the local texts. Only the
                            // in-memory Question and Respuesta objects are changed.
                            HashMap<String, Object> map = (HashMap<String, Object>) dataSnapshot.getValue();
                            if(map != null && map.get("textos") != null){
                                HashMap<String, Object> textos = (HashMap<String, Object>) map.get("textos");

                                if(textos.get(idioma_uid) != null){
                                    mPregunta.setTexto((String) textos.get(idioma_uid));
                                }
                            }

                            if(map != null && map.get("respuestas") != null){
                                HashMap<String, Object> respuestas = (HashMap<String, Object>) map.get("respuestas");

                                for (int i = 0; i < mRespuestas.size(); i++){
                                    // Answers are matched by fbid, not by position. For example,
                                    // with idioma_uid "en", an answer with fbid k gets the text at
                                    // respuestas/k/textos/en when that exists. Answers without a
                                    // match keep their local text, which was already used for
                                    // deduplication.
                                    if(respuestas.get(mRespuestas.get(i).getFbid()) != null){
                                        HashMap<String, Object> respuesta = (HashMap<String, Object>) respuestas.get(mRespuestas.get(i).getFbid());

                                        if(respuesta.get("textos") != null){
                                            HashMap<String, Object> textosRespuesta = (HashMap<String, Object>) respuesta.get("textos");

                                            if(textosRespuesta.get(idioma_uid) != null){
                                                mRespuestas.get(i).setTexto((String)textosRespuesta.get(idioma_uid));
                                            }
                                        }
                                    }
                                }
                            }

                            // Both callbacks end in configureRV, so the list is shown whether or
                            // not the translation read succeeds.
                            configureRV();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            configureRV();
                        }
                    });
        }else{
            configureRV();
        }
    }

    private void configureRV(){
        // The question text is rendered as HTML markup, which may include tags such as bold.
        preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));

        // A new adapter is created on each call and replaces any earlier one. Clicks reach
        // onItemClickListener only through the listener set on the next line.
        SingleChoiceAdapter mAdapter = new SingleChoiceAdapter(getContext(), mRespuestas, "unica", mPregunta.getFbid(), mPregunta.getFbid(), isIdiomaPregunta);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Initialised with the fragment, so it exists before configureRV sets it on the adapter.
     */
    SingleChoiceAdapter.OnItemClickListener onItemClickListener = new SingleChoiceAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, final int position) {
            Runnable runnable = new Runnable()
            {
                public void run() {
                    // position is fixed at tap time, but the answer is read from mRespuestas when
                    // the runnable runs. The host activity must implement
                    // OnSingleChoiceQuestionAnswered or the cast throws ClassCastException. Each
                    // tap posts its own runnable, so each tap is reported.
                    if(getActivity() != null) ((OnSingleChoiceQuestionAnswered)getActivity()).OnSingleChoiceQuestionAnswered(mRespuestas.get(position).getSiguiente(), mRespuestas.get(position).getTexto(), mRespuestas.get(position).getFbid(), mPregunta.getFbid());
                }
            };

            // The Handler is bound to the thread that handles the click, so the runnable runs on
            // that thread 500 ms later.
            new Handler().postDelayed(runnable, 500L);
        }
    };
}
