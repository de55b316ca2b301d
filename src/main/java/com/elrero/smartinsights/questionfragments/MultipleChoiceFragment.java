/*
 * Shows one multiple-choice survey question as a column of check boxes and hands the checked
 * answers to the host activity. onCreate reads the question key, question uid and survey key from
 * the arguments. onCreateView then loads the question and its answers from local ORM tables and
 * drops answers whose text repeats. It may swap in translated texts from a single Firebase read
 * before setGlobalText builds the boxes. Each box toggles its answer's fbid in mAnswers, and the
 * next button sends those fbids with the question's fbid to the activity.
 */
package com.elrero.smartinsights.questionfragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.elrero.smartinsights.interfaces.OnMultipleChoiceQuestionAnswered;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Respuesta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultipleChoiceFragment extends Fragment {

    LinearLayout checkBoxGroupContainer;
    TextView preguntaTextoTV;
    Question mPregunta;
    /**
     * Answers on screen, in display order. A box's view id is its index in this list, and the
     * click handlers use that id to find the answer.
     */
    ArrayList<Respuesta> mRespuestas = new ArrayList<>();
    String preguntaKey = "";
    Button btnNextQuestion;
    String color_acento;
    /**
     * Checked answers, keyed and valued by answer fbid. A map keeps each fbid at most once,
     * however often its box is toggled, and only the key set is sent on.
     */
    HashMap<String, String> mAnswers = new HashMap<>();
    View tabletIndicator;
    /**
     * Check box text size in sp, fixed in onCreateView before any box is built: 25 when the layout
     * has a tabletIndicator view, 12 otherwise.
     */
    float textoSize = 0;
    String encuesta_uid = "";
    String preguntaUid = "";
    /**
     * Set only on the translation path, from preferences, with "uid" as the fallback when no value
     * is stored.
     */
    String idioma_uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Without arguments the three keys keep their empty-string defaults.
        if (bundle != null) {
            preguntaKey = bundle.getString("pregunta_key");
            preguntaUid = bundle.getString("pregunta_uid");
            encuesta_uid = bundle.getString("encuesta_key");
        }

    }

    /**
     * True only when a context exists and the active network reports connected. No context or no
     * active network gives false, and the caller then keeps the stored texts.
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
        View rootview = inflater.inflate(R.layout.fragment_multiplechoice, container, false);

        checkBoxGroupContainer = (LinearLayout) rootview.findViewById(R.id.checkBoxGroupContainer);

        btnNextQuestion = (Button) rootview.findViewById(R.id.btnAdd);
        tabletIndicator = rootview.findViewById(R.id.tabletIndicator);

        // Colours come from the app's private preferences. Both colours default to the same hex
        // value, and Color.parseColor throws IllegalArgumentException on a stored value it cannot
        // parse.
        SharedPreferences sharedPref = getContext().getSharedPreferences(
                getContext().getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        String color_primario = sharedPref.getString("color_primario", "#5825b4");
        color_acento = sharedPref.getString("color_acento", "#5825b4");
        boolean isIdioma = sharedPref.getBoolean("isIdioma", false);
        String colorButtons = sharedPref.getString("colorButtons", "");

        // A non-empty colorButtons overrides the primary colour for the next button; an empty or
        // missing value falls back to color_primario.
        if (TextUtils.isEmpty(colorButtons) || colorButtons.equals("")) {
            btnNextQuestion.setBackgroundColor(Color.parseColor(color_primario));
        } else {
            btnNextQuestion.setBackgroundColor(Color.parseColor(colorButtons));
        }

        btnNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is reached by a cast, so the host must implement
                // OnMultipleChoiceQuestionAnswered or this throws ClassCastException. Fbids are
                // collected in HashMap key order, not display order.
                if (mAnswers.size() > 0) {
                    ArrayList<String> selected = new ArrayList<String>();
                    for (String s : mAnswers.keySet()) {
                        selected.add(s);
                    }
                    ((OnMultipleChoiceQuestionAnswered) getActivity()).OnMultipleChoiceQuestionAnswered(selected,
                            mPregunta.getFbid());
                } else {
                    Toast.makeText(getContext(), "Por favor selecciona por lo menos una opción.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Only the tablet layout has a tabletIndicator view, so its presence chooses the larger
        // text size.
        if (tabletIndicator != null) {
            textoSize = 25;
        } else {
            textoSize = 12;
        }

        preguntaTextoTV = (TextView) rootview.findViewById(R.id.preguntaTextoTV);
        // Uses the first question row whose idpregunta matches; get(0) throws
        // IndexOutOfBoundsException if no row matches.
        mPregunta = Question.find(Question.class, "idpregunta = ?", preguntaKey).get(0);
        List<Respuesta> querypreguntas = Select.from(Respuesta.class).where(Condition.prop("idpregunta").eq(preguntaKey)).orderBy("orden").list();
        mRespuestas.clear();
        mAnswers.clear();
        // Keeps the first answer for each distinct text in orden order and drops later ones. For
        // example, texts A, B, A in that order yield A, B.
        HashMap<String, String> duplicateAnswerCheck = new HashMap<>();
        for (Respuesta resp : querypreguntas) {
            if (duplicateAnswerCheck.get(resp.getTexto()) == null) {
                duplicateAnswerCheck.put(resp.getTexto(), resp.getTexto());
                mRespuestas.add(resp);
            } else {
                continue;
            }
        }

        // If any kept answer has orden 2048, the list is rebuilt once from the same question's
        // answers ordered by fbid, with the same text de-duplication. isExecuted stops a second
        // rebuild while the loop goes on over the new list.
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

        // setGlobalText runs on exactly one path. With the language option off or no network, it
        // runs right away with the stored texts. Otherwise it runs only after the Firebase read
        // returns, with the stored texts if that read is cancelled.
        if(isIdioma){
            if(isNetworkAvailable()) {
                idioma_uid = sharedPref.getString("idioma_uid", "uid");
                // Reads encuestas/<survey>/preguntas/<question> once. Its textos map gives the
                // question text for idioma_uid, and respuestas maps each answer fbid to a node
                // with its own textos map. Any missing level keeps the stored text.
                FirebaseDatabase.getInstance().getReference().child("encuestas").child(encuesta_uid).child("preguntas")
                        .child(preguntaUid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The casts assume each node is a map, which is how Firebase returns a
                        // JSON object.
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
                            // Translations are matched by fbid, so the de-duplicated list and its
                            // order stay as they are; only the texts change.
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
                        setGlobalText();
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        setGlobalText();
                    }
                });
            } else {
                setGlobalText();
            }
        } else {
            setGlobalText();
        }
        return rootview;
    }

    /**
     * This appends new check boxes on every call, so it must run once per view creation. It needs
     * mPregunta and mRespuestas already filled, and does nothing once the fragment is detached.
     */
    private void setGlobalText() {
        if (!isAdded()) return;
        // The question text is parsed as HTML, so tags in stored or translated text format the
        // heading.
        preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 10 dp converted to pixels for this display, used as padding on all four sides of each
        // box.
        final int padding2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        // Lollipop and newer use the platform CheckBox with a flat color_acento tint; older
        // versions use AppCompatCheckBox with a two-state tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = 0; i < mRespuestas.size(); i++) {
                final CheckBox checkBox = new CheckBox(getContext());
                // Ids restart at 0 on each call and equal the answer's index in mRespuestas, which
                // the listener relies on.
                checkBox.setId(i);
                checkBox.setText(mRespuestas.get(i).getTexto());

                checkBox.setPadding(padding2, padding2, padding2, padding2);
                checkBox.setTextSize(textoSize);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    checkBox.setTextColor(Color.BLACK);
                } else {
                    checkBox.setTextColor(Color.BLACK);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    checkBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor(color_acento)));
                } else {
                    checkBox.setHighlightColor(Color.parseColor(color_acento));
                }

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = checkBox.getId();
                        // isChecked is read after the click has already toggled the box, so
                        // checked means add the fbid and unchecked means remove it.
                        if (checkBox.isChecked()) {
                            mAnswers.put(mRespuestas.get(checkBox.getId()).getFbid(), mRespuestas.get(checkBox.getId()).getFbid());
                        } else {
                            mAnswers.remove(mRespuestas.get(checkBox.getId()).getFbid());
                        }
                    }
                });

                checkBoxGroupContainer.addView(checkBox, params);
            }
        } else {
            for (int i = 0; i < mRespuestas.size(); i++) {
                final AppCompatCheckBox checkBox = new AppCompatCheckBox(getContext());
                checkBox.setId(i);
                checkBox.setText(mRespuestas.get(i).getTexto());
                checkBox.setPadding(padding2, padding2, padding2, padding2);
                checkBox.setTextColor(Color.BLACK);
                checkBox.setTextSize(textoSize);
                // Unchecked boxes are tinted dark grey, checked ones color_acento.
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        },
                        new int[]{
                                Color.DKGRAY,
                                Color.parseColor(color_acento)
                        }
                );
                checkBox.setSupportButtonTintList(colorStateList);

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = checkBox.getId();
                        // Same add-or-remove rule as the Lollipop branch, keyed by the answer's
                        // fbid.
                        if (checkBox.isChecked()) {
                            mAnswers.put(mRespuestas.get(checkBox.getId()).getFbid(), mRespuestas.get(checkBox.getId()).getFbid());
                        } else {
                            mAnswers.remove(mRespuestas.get(checkBox.getId()).getFbid());
                        }
                        Log.d("CHECKBOX", "onClick: " + checkBox.getId());
                    }
                });
                checkBoxGroupContainer.addView(checkBox, params);
            }
        }
    }
}
