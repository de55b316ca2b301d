/*
 * Shows one free-text survey question and passes the typed answer to the hosting activity. The
 * arguments give the question key for the local store and the survey and question ids for the
 * remote lookup. onCreateView loads the stored question and swaps in translated text when a
 * language is set and the network is up. It also sizes the font by text length and caps input at
 * the question's maximum length. The button and the keyboard's Done action both call nextQuestion,
 * which checks a forced answer, hides the keyboard and calls the activity, which must implement
 * OnTextQuestionAnswered.
 */
package com.elrero.smartinsights.questionfragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.interfaces.OnTextQuestionAnswered;
import com.elrero.smartinsights.models.Question;

import java.util.HashMap;
import java.util.List;

public class TextQuestionFragment extends Fragment {

    Button btnNextQuestion;
    EditText respuestaET;
    String preguntaKey = "";
    TextView preguntaTextoTV;
    Question mPregunta;
    String idioma_uid;
    String encuesta_uid = "";
    String preguntaUid = "";

    /**
     * Reads the ids that the local query and the remote lookup need. Without arguments, all three
     * keep their empty defaults.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.preguntaKey = arguments.getString("pregunta_key");
            this.preguntaUid = arguments.getString("pregunta_uid");
            this.encuesta_uid = arguments.getString("encuesta_key");

        }
    }

    private boolean isNetworkAvailable() {
        if (getContext() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }else
            return false;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.frament_text_question, viewGroup, false);

        btnNextQuestion= inflate.findViewById(R.id.btnAdd);
        respuestaET=inflate.findViewById(R.id.respuestaET);
        preguntaTextoTV= inflate.findViewById(R.id.preguntaTextoTV);

        // Restores a typed answer. onSaveInstanceState writes it only when it is non-empty.
        if (bundle != null) {
            String string = bundle.getString("respuesta");
            respuestaET.setText(string);
        }

        respuestaET.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The Done path checks that an activity is attached before using it. It submits
                // only when some view holds focus, and reports Done as handled in every case.
                if (actionId == EditorInfo.IME_ACTION_DONE && getActivity() != null) {
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {

                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        nextQuestion();
                    }

                    handled = true;
                }
                return handled;
            }
        });
        Context context = getContext();
        String name = getResources().getString(R.string.pref_name);
        getContext();

        SharedPreferences sharedpreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String colorPrincipal = sharedpreferences.getString("color_primario", "#5825b4");
        String colorButtons = sharedpreferences.getString("colorButtons", "");
        // The button uses colorButtons when it is set, otherwise color_primario, which defaults to
        // #5825b4.
        if (TextUtils.isEmpty(colorButtons) || colorButtons.equals("")) {
            btnNextQuestion.setBackgroundColor(Color.parseColor( colorPrincipal));
        } else {
            btnNextQuestion.setBackgroundColor(Color.parseColor( colorButtons));
        }


        btnNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextQuestion();
            }
        });

        boolean isIdioma = sharedpreferences.getBoolean("isIdioma", false);

        // Only the first matching stored question is used. An empty result makes get(0) throw
        // IndexOutOfBoundsException.
        List<Question> preguntasSnap = Question.find(Question.class, "idpregunta = ?", preguntaKey);
        mPregunta = preguntasSnap.get(0);

        // The stored text is replaced only by a non-null remote entry for idioma_uid. When the
        // read is cancelled, the network is down or no language is set, the stored text is shown.
        // The font sizing below measures the text held at this moment, so a translation arriving
        // later in the callback is not re-measured. For example, a 180-character text is longer
        // than 150 but not 200, so it gets size 16.
        if(isIdioma) {
            if (isNetworkAvailable()) {

                idioma_uid=sharedpreferences.getString("idioma_uid", "uid");;

                FirebaseDatabase.getInstance().getReference().child("encuestas").child(encuesta_uid).child("preguntas").child(preguntaUid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        HashMap<String, Object> hashMap = (HashMap) dataSnapshot.getValue();
                        if (hashMap != null && hashMap.get("textos") != null) {
                            HashMap<String, String> hashMapDesc = (HashMap<String, String>) hashMap.get("textos");
                            if (hashMapDesc.get(idioma_uid) != null) {
                                mPregunta.setTexto(hashMapDesc.get(idioma_uid));
                            }
                        }

                        preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));


                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));
                    }
                });
            } else {
                preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));

            }
        }else{
            preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));

        }
        // Longer questions get a smaller font
        if(mPregunta.getTexto().length()>300)
            preguntaTextoTV.setTextSize(14);
        else if(mPregunta.getTexto().length()>250)
            preguntaTextoTV.setTextSize(14);
        else if(mPregunta.getTexto().length()>250)
            preguntaTextoTV.setTextSize(14);
        else if(mPregunta.getTexto().length()>200)
            preguntaTextoTV.setTextSize(15);
        else if(mPregunta.getTexto().length()>150)
            preguntaTextoTV.setTextSize(16);
        else if(mPregunta.getTexto().length()>100)
            preguntaTextoTV.setTextSize(18);
        else
            preguntaTextoTV.setTextSize(20);


        // Caps input length only when maxima is set and positive. For example, maxima 140 stops
        // typing at 140 characters, while null or 0 leaves input unlimited. setFilters replaces
        // the whole filter array on the field.
        if(mPregunta.getMaxima()!=null && mPregunta.getMaxima()>0)
            respuestaET.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(mPregunta.getMaxima())
            });


        return inflate;
    }

    /**
     * A forced question (isForzar) with an empty field shows an error, takes focus and stops.
     * Otherwise the keyboard is hidden and the answer is sent with the question's fbid and its
     * single getSiguiente() number, whatever the text. An empty field is sent as "". The activity
     * is cast to OnTextQuestionAnswered, so a host without that interface throws
     * ClassCastException.
     */
    private void nextQuestion() {
        if (mPregunta.isForzar() && TextUtils.isEmpty(respuestaET.getText())) {
            respuestaET.setError("Por favor llena el campo de texto con tu respuesta o comentario");
            respuestaET.requestFocus();
            return;
        }
        View view = getActivity().getCurrentFocus();
        if (view != null) {

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
         }
        OnTextQuestionAnswered textQuestionAnswered = (OnTextQuestionAnswered) getActivity();
        if (TextUtils.isEmpty(respuestaET.getText())) {
            textQuestionAnswered.OnTextQuestionAnswered("", mPregunta.getFbid(), mPregunta.getSiguiente());
        }else{
            textQuestionAnswered.OnTextQuestionAnswered(respuestaET.getText().toString(),mPregunta.getFbid(),mPregunta.getSiguiente());

        }

    }



    /**
     * Saves the answer only when it is non-empty, matching the restore in onCreateView.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (!TextUtils.isEmpty(respuestaET.getText().toString())) {
            bundle.putString("respuesta", respuestaET.getText().toString());
        }
    }

}
