/*
 * Presents a question answered on a scale from one to ten. onCreate reads the question and survey
 * keys; onCreateView loads the question from local storage, styles the button from preferences and
 * shows the question text. When a language is set and a network is connected, that text can first
 * be replaced by a translation read once from Firebase. Moving the HueSeekBar writes progress
 * divided by ten into scaleTV and recolors the bar by band. The button hands that value and the
 * question's fbid to the host through OnScaleOneTenQuestionAnswered.
 */
package com.elrero.smartinsights.questionfragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.interfaces.OnScaleOneTenQuestionAnswered;
import com.elrero.smartinsights.models.Question;

import iammert.com.huelib.HueSeekBar;
import iammert.com.huelib.ProgressListener;
import iammert.com.huelib.VerticalAnimationListener;

import java.util.HashMap;
import java.util.List;

public class ScaleOneTenFragment extends Fragment {

    TextView textViewTitle;
    TextView textViewPercentage;
    HueSeekBar hueSeekBar;
    ImageView imageView;

    /**
     * Holds the current scale value as text; the button sends this text as the answer.
     */
    TextView scaleTV;

    Question mPregunta;

    Button btnNextQuestion;
    String preguntaKey = "";
    String idioma_uid;
    TextView preguntaTextoTV;

    /**
     * Firebase keys, used only to build the path encuestas/<encuesta_uid>/preguntas/<preguntaUid>
     * for the translation lookup.
     */
    String encuesta_uid = "";
    String preguntaUid = "";

    /**
     * Returns false while the fragment has no context instead of dereferencing it, so callers need
     * not check attachment first.
     */
    private boolean isNetworkAvailable() {
        if (getContext() != null){
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(this.getContext().CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }else{
            return false;
        }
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
        View view = inflater.inflate(R.layout.fragment_scale_onetoten, container, false);

        textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        textViewPercentage = (TextView) view.findViewById(R.id.percentage);
        hueSeekBar = (HueSeekBar) view.findViewById(R.id.hueSeekBar);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        scaleTV = (TextView) view.findViewById(R.id.scaleTV);
        btnNextQuestion = (Button) view.findViewById(R.id.btnAdd);

        SharedPreferences preferences = getContext().getSharedPreferences(getResources().getString(R.string.pref_name), getContext().MODE_PRIVATE);
        String colorPrimario = preferences.getString("color_primario", "#5825b4");
        // Defaults to empty, which sends the button down the primary color branch below.
        String colorBotones = preferences.getString("colorButtons", "");

        if (TextUtils.isEmpty(colorBotones) || colorBotones.equals("")){
            btnNextQuestion.setBackgroundColor(Color.parseColor(colorPrimario));
        }else{
            btnNextQuestion.setBackgroundColor(Color.parseColor(colorBotones));
        }

        btnNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact text "0" is refused with a toast; any other shown value is passed
                // on as a string.
                if (scaleTV.getText().toString().equals("0")){
                    Toast.makeText(getContext(), "Tu respuesta deber ser mayor a 0", Toast.LENGTH_SHORT).show();
                }else{
                    ((OnScaleOneTenQuestionAnswered) getActivity()).OnScaleOneTenQuestionAnswered(0, scaleTV.getText().toString(), mPregunta.getFbid());
                }
            }
        });

        preguntaTextoTV = (TextView) view.findViewById(R.id.preguntaTextoTV);

        List<Question> list = Question.find(Question.class, "idpregunta = ?", preguntaKey);
        // Throws if no stored question matches preguntaKey, so the question must be saved locally
        // before this fragment is shown.
        mPregunta = list.get(0);

        boolean isIdioma = preferences.getBoolean("isIdioma", false);

        // Without the "isIdioma" flag the locally stored text is shown directly and Firebase is
        // not queried.
        if (isIdioma == false){
            preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));
        }else{
            if(isNetworkAvailable() == true) {
                // When no language is saved, the literal "uid" is used as the lookup key.
                idioma_uid = preferences.getString("idioma_uid", "uid");
                DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
                DatabaseReference idiomaEmpresaRef = myRef.child("encuestas").child(encuesta_uid).child("preguntas").child(preguntaUid);
                // Reads the question node once; until a callback arrives preguntaTextoTV keeps its
                // layout text.
                idiomaEmpresaRef.addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // The cast expects the node to be an object, which Firebase
                                // returns as a map; a missing node gives null and the local text
                                // is kept.
                                HashMap<String, Object> hashMap = (HashMap<String, Object>) dataSnapshot.getValue();

                                if (hashMap != null && hashMap.get("textos") != null) {
                                    HashMap<String, Object> textosHashMap = (HashMap<String, Object>) hashMap.get("textos");
                                    if (textosHashMap.get(idioma_uid) != null) {
                                        // Only the in-memory question is changed; no save is
                                        // called here.
                                        mPregunta.setTexto((String) textosHashMap.get(idioma_uid));
                                    }
                                }

                                // Runs whether or not a translation was found, so the text is
                                // always set once the read finishes.
                                preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                // A cancelled or denied read falls back to the local text.
                                preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));
                            }
                        }
                );
            }else{
                preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));
            }
        }

        hueSeekBar.setProgressListener(new ProgressListener() {
            @Override
            public void onProgressChange(int progress) {
                // Integer division maps progress to whole steps, for example progress 75 shows 7
                // and 9 shows 0.
                scaleTV.setText(progress / 10 + "");
                // Bands: below 7 red, 7 and 8 yellow, 9 and above green; the green value is in
                // ARGB form with full alpha.
                if (progress / 10 < 7){
                    changeHueSeekBarColor("#ea0822");
                }else if (progress / 10 >= 7 && progress / 10 < 9){
                    changeHueSeekBarColor("#ffe436");
                }else{
                    changeHueSeekBarColor("#FF3AA449");
                }
            }
        });

        hueSeekBar.setVerticalAnimationListener(new VerticalAnimationListener() {
            @Override
            public void onAnimProgressChanged(int progress) {
                // Above 80 the percentage replaces the title, otherwise the title shows; a
                // duration of 0 makes the switch immediate.
                if (progress > 80) {
                    textViewPercentage.animate().alpha(1).setDuration(0).start();
                    textViewTitle.animate().alpha(0).setDuration(0).start();
                } else {
                    textViewPercentage.animate().alpha(0).setDuration(0).start();
                    textViewTitle.animate().alpha(1).setDuration(0).start();
                }
            }
        });

        return view;

    }

    /**
     * Accepts the #RRGGBB and #AARRGGBB forms used by the callers above.
     */
    private void changeHueSeekBarColor(String color) {
        hueSeekBar.setPaintFilColor(Color.parseColor(color));
    }
}
