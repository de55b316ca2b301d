/*
 * Shows a single-choice question whose answers become radio buttons built at run time.
 * onCreateView loads the question and its answers from local storage and drops answers that repeat
 * an earlier text. When an answer has orden 2048, it reloads them ordered by fbid. With a language
 * set and a network connected, texts for the question and for each answer (matched by fbid) are
 * read once from Firebase; every path then calls setGlobalText, which builds the buttons. Checking
 * a button blocks further answers and, 500 ms later, passes the chosen answer's next target, text
 * and fbid plus the question's fbid to the host through OnSingleChoiceQuestionAnswered.
 */
package com.elrero.smartinsights.questionfragments;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.interfaces.OnSingleChoiceQuestionAnswered;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Respuesta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SingleChoiceFragment extends Fragment {

    TextView preguntaTextoTV;
    RadioGroup answersGroup;
    Button btnNextQuestion;

    String preguntaKey = "";
    String idioma_uid;

    Question mPregunta;
    /**
     * The position of an answer in this list is also the id and child index of its radio button,
     * which nextQuestion uses to find the chosen answer.
     */
    ArrayList<Respuesta> mRespuestas = new ArrayList<>();

    SharedPreferences preferences;
    /**
     * Radio button text size in sp: 16 when the layout contains tabletIndicator, otherwise 14.
     */
    float textoSize = 0;
    View tabletIndicator;

    /**
     * Cleared after the first check, so only the first answer chosen reaches the host.
     */
    boolean isAvailable = true;

    String encuesta_uid = "";
    String preguntaUid = "";

    public SingleChoiceFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            preguntaKey = bundle.getString("pregunta_key");
            preguntaUid = bundle.getString("pregunta_uid");
            encuesta_uid = bundle.getString("encuesta_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_singlechoice, container, false);

        answersGroup = (RadioGroup) view.findViewById(R.id.answersRD);

        preguntaTextoTV = (TextView) view.findViewById(R.id.preguntaTextoTV);

        tabletIndicator = view.findViewById(R.id.tabletIndicator);

        preferences = getContext().getSharedPreferences(getResources().getString(R.string.pref_name), getContext().MODE_PRIVATE);
        boolean isIdioma = preferences.getBoolean("isIdioma", false);
        String empresa_uid = preferences.getString("empresa_uid", "uid");

        List<Question> list = Question.find(Question.class, "idpregunta = ?", preguntaKey);
        // mPregunta stays null when no row matches; setGlobalText reads it without a check, so the
        // question must be stored before this fragment is shown.
        if (list.size() > 0) {
            mPregunta = list.get(0);
        }

        // Answers come in ascending orden order, which sets the order of the buttons unless the
        // fbid reload below replaces it.
        List<Respuesta> respuestas = Select.from(Respuesta.class).where(Condition.prop("idpregunta").eq(preguntaKey)).orderBy("orden").list();


        if (tabletIndicator != null) {
            textoSize = 16;
        } else {
            textoSize = 14;
        }

        // Keeps the first answer for each distinct text. For example, "Sí"(orden 1), "No"(2),
        // "Sí"(3) becomes "Sí", "No".
        HashMap<String, String> mapRespuestas = new HashMap<>();

        mRespuestas.clear();
        for (Respuesta respuesta : respuestas) {
            if (mapRespuestas.get(respuesta.getTexto()) != null) {
                continue;
            } else {
                mapRespuestas.put(respuesta.getTexto(), respuesta.getTexto());
                mRespuestas.add(respuesta);
            }
        }

        // An answer with orden 2048 makes the list reload once, ordered by fbid with the same
        // de-duplication; alreadyIn stops the loop, which then runs over the new list, from
        // reloading again.
        boolean alreadyIn = false;
        for (int x = 0; x < mRespuestas.size(); x++) {
            if (mRespuestas.get(x).getOrden() == 2048 && alreadyIn == false) {
                mRespuestas.clear();
                List<Respuesta> respuestas2 = Select.from(Respuesta.class).where(Condition.prop("idpregunta").eq(preguntaKey)).orderBy("fbid").list();

                mapRespuestas = new HashMap<>();

                for (Respuesta respuesta : respuestas2) {
                    if (mapRespuestas.get(respuesta.getTexto()) != null) {
                        continue;
                    } else {
                        mapRespuestas.put(respuesta.getTexto(), respuesta.getTexto());
                        mRespuestas.add(respuesta);
                    }
                }

                alreadyIn = true;
            }
        }

        if (isIdioma == false) {
            setGlobalText();
        } else {
            if (isNetworkAvailable() == true) {
                // When no language is saved, the literal "uid" is used as the lookup key.
                idioma_uid = preferences.getString("idioma_uid", "uid");
                DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
                DatabaseReference idiomaEmpresaRef = myRef.child("encuestas").child(encuesta_uid).child("preguntas").child(preguntaUid);
                idiomaEmpresaRef.addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // The cast expects the question node to be a map; a missing node
                                // gives null and every text stays as stored locally.
                                HashMap<String, Object> hashMap = (HashMap<String, Object>) dataSnapshot.getValue();

                                if (hashMap != null && hashMap.get("textos") != null) {
                                    HashMap<String, Object> textosHashMap = (HashMap<String, Object>) hashMap.get("textos");
                                    if (textosHashMap.get(idioma_uid) != null) {
                                        mPregunta.setTexto((String) textosHashMap.get(idioma_uid));
                                    }
                                }

                                // Each answer is matched by its fbid under "respuestas". Answers
                                // without an entry or without a text for this language keep their
                                // local text, and changes are made in memory only.
                                if (hashMap != null && hashMap.get("respuestas") != null) {
                                    HashMap<String, Object> respuestasHashMap = (HashMap<String, Object>) hashMap.get("respuestas");
                                    for (int x = 0; x < mRespuestas.size(); x++) {
                                        if (respuestasHashMap.get(mRespuestas.get(x).getFbid()) != null) {
                                            HashMap<String, Object> respuestaHashMap = (HashMap<String, Object>) respuestasHashMap.get(mRespuestas.get(x).getFbid());
                                            if (respuestaHashMap.get("textos") != null) {
                                                HashMap<String, Object> textosHashMap = (HashMap<String, Object>) respuestaHashMap.get("textos");
                                                if (textosHashMap.get(idioma_uid) != null) {
                                                    mRespuestas.get(x).setTexto((String) textosHashMap.get(idioma_uid));
                                                }
                                            }
                                        }

                                    }
                                }

                                // The success, cancel, offline and no-language paths each end in
                                // one setGlobalText call, so the buttons are built once per
                                // onCreateView.
                                setGlobalText();
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                setGlobalText();
                            }
                        }
                );
            } else {
                setGlobalText();
            }
        }

        return view;
    }

    private boolean isNetworkAvailable() {
        if (getContext() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(getContext().CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            return false;
        }
    }


    private void setGlobalText() {
        // A translation read that returns after the fragment is detached builds nothing.
        if (!isAdded()) return;
        preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));
        // Converts 10 dp to pixels for the button padding, for example 20 px at a density of 2.0.
        int paddingInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                .getDisplayMetrics());

        String color_primario = preferences.getString("color_primario", "#5825b4");
        String color_acento = preferences.getString("color_acento", "#5825b4");

        // API 21 and later tint the platform RadioButton directly; older versions use
        // AppCompatRadioButton with a support tint list.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            for (int x = 0; x < mRespuestas.size(); x++) {
                RadioButton radioButton = new RadioButton(getContext());
                radioButton.setText(mRespuestas.get(x).getTexto());
                // Ids run 0 to n-1 in list order, so a button's id matches its answer's position
                // in mRespuestas.
                radioButton.setId(x);
                radioButton.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
                radioButton.setTextSize(textoSize);
                // Every state of the button uses the accent color on this branch.
                radioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor(color_acento)));

                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    radioButton.setTextColor(Color.BLACK);
                } else {
                    radioButton.setTextColor(Color.BLACK);
                }

                answersGroup.addView(radioButton);

            }

            answersGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Turns the checked id back into the button's position, which indexes
                    // mRespuestas in nextQuestion.
                    int numberRadioButton = answersGroup.indexOfChild(answersGroup.findViewById(checkedId));

                    Log.d("RADIOBUTTON", "onClick: " + numberRadioButton + " vs " + checkedId);
                    nextQuestion(numberRadioButton);
                    // Set after nextQuestion has posted its task, so the first check goes through
                    // and later checks return early.
                    isAvailable = false;
                }
            });
        } else {
            for (int x = 0; x < mRespuestas.size(); x++) {

                AppCompatRadioButton radioButton = new AppCompatRadioButton(getContext());
                radioButton.setText(mRespuestas.get(x).getTexto());
                radioButton.setId(x);
                radioButton.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
                radioButton.setTextSize(textoSize);

                // Unchecked buttons are dark gray and checked ones use the accent color.
                radioButton.setSupportButtonTintList(new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        },
                        new int[]{
                                Color.DKGRAY,
                                Color.parseColor(color_acento)
                        }
                ));
                radioButton.setTextColor(Color.BLACK);
                answersGroup.addView(radioButton);

            }

            answersGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int numberRadioButton = answersGroup.indexOfChild(answersGroup.findViewById(checkedId));

                    Log.d("RADIOBUTTON", "onClick: " + numberRadioButton + " vs " + checkedId);
                    nextQuestion(numberRadioButton);
                    isAvailable = false;
                }
            });
        }
    }

    /**
     * Posts the answer to the host 500 ms after the check, on the looper of the calling thread,
     * which is the UI thread here.
     */
    private void nextQuestion(final int index) {

        if (isAvailable == false) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The activity can go away during the delay; in that case nothing is sent.
                if (getActivity() == null) return;
                ((OnSingleChoiceQuestionAnswered) getActivity()).OnSingleChoiceQuestionAnswered(mRespuestas.get(index).getSiguiente(), mRespuestas.get(index).getTexto(), mRespuestas.get(index).getFbid(), mPregunta.getFbid());
            }
        };

        Handler handler = new Handler();
        handler.postDelayed(task, 500);

    }

}
