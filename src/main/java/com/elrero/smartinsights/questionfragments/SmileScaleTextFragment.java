/*
 * Shows one survey question that is answered by tapping one of three smiley faces, plus an
 * optional comment, and passes the answer to the hosting activity. onCreate reads the question and
 * survey ids from the arguments. onCreateView then builds the three WebView faces, colours the
 * button and indicators from shared preferences and loads the stored question. When a language is
 * set and the network is up, it swaps in a remote translation. A tap inside a face page arrives as
 * a console message, which sets respuesta and shows that face's indicator. nextQuestion checks the
 * comment and the choice, maps the choice to a next question number and calls the activity, which
 * must implement OnSmileTextQuestionAnswered.
 */
package com.elrero.smartinsights.questionfragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.interfaces.OnSmileTextQuestionAnswered;
import com.elrero.smartinsights.models.Question;

import java.util.HashMap;
import java.util.List;

public class SmileScaleTextFragment extends Fragment {

    /**
     * Accent-coloured markers under each face. Each tap handler shows its own marker and hides the
     * other two, so once a face is tapped exactly one is visible.
     */
    View happyIndicator;
    View sadIndicator;
    View neutralIndicator;

    EditText comentarioTV;

    WebView sadIV;
    WebView neutralIV;
    WebView happyIV;


    TextView preguntaTextoTV;
    Question mPregunta;
    String preguntaKey = "";
    /**
     * Holds the chosen face. It keeps the sentinel "respuesta" until a face is tapped, then
     * becomes "insatisfecho", "neutro" or "satisfecho". nextQuestion treats the sentinel as
     * meaning no choice was made.
     */
    String respuesta = "respuesta";
    /**
     * Next question number sent with the answer. nextQuestion sets it from the question field that
     * matches the chosen face.
     */
    Integer siguiente = 0  ;

    Button btnNextQuestion;
    String idioma_uid;
    String encuesta_uid = "";
    String preguntaUid = "";


    /**
     * Reads the ids that the local query and the remote lookup depend on. Without arguments,
     * preguntaKey, preguntaUid and encuesta_uid keep their empty defaults.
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

    /**
     * Returns true only for a connected active network. It returns false when the fragment has no
     * context or there is no active network.
     */
    private boolean isNetworkAvailable() {
        if (getContext() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }else
            return false;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_smiletext, viewGroup, false);
        btnNextQuestion = ((Button)inflate.findViewById(R.id.btnAdd));

        this.sadIV = (WebView) inflate.findViewById(R.id.sadIV);
        this.neutralIV = (WebView) inflate.findViewById(R.id.neutralIV);
        this.happyIV = (WebView) inflate.findViewById(R.id.happyIV);
        this.comentarioTV = inflate.findViewById(R.id.comentarioTV);
        this.sadIndicator = inflate.findViewById(R.id.sadIndicator);
        this.neutralIndicator = inflate.findViewById(R.id.neutralIndicator);
        this.happyIndicator = inflate.findViewById(R.id.happyIndicator);
        // Only present in the tablet layout
        View tabletGroup = inflate.findViewById(R.id.tablet_sm_indicator);
        final float sad_x=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        final float sad_y=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // Restores a comment saved by onSaveInstanceState. That method writes the key only when
        // the comment was non-empty, so after an empty comment nothing is brought back.
        if (bundle != null) {
            String string = bundle.getString("comentario");
            comentarioTV.setText(string);
        }
        Context context = getContext();
        String name = getResources().getString(R.string.pref_name);
        getContext();

        // Colours come from the app's private preferences. The button uses colorButtons when it is
        // set and falls back to color_primario. For example, if neither is stored the button gets
        // #5825b4. Color.parseColor throws on a malformed stored value.
        SharedPreferences sharedpreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String colorPrincipal = sharedpreferences.getString("color_primario", "#5825b4");
        String colorButtons = sharedpreferences.getString("colorButtons", "");
        if (TextUtils.isEmpty(colorButtons) || colorButtons.equals("")) {
            btnNextQuestion.setBackgroundColor(Color.parseColor( colorPrincipal));
        } else {
            btnNextQuestion.setBackgroundColor(Color.parseColor( colorButtons));
        }
        String accentColor = sharedpreferences.getString("color_acento", "#5825b4");
        this.sadIndicator.setBackgroundColor(Color.parseColor(accentColor));
        this.neutralIndicator.setBackgroundColor(Color.parseColor(accentColor));
        this.happyIndicator.setBackgroundColor(Color.parseColor(accentColor));

        // Each face is a local HTML page that needs JavaScript to run. The two file-URL access
        // settings are applied only from API 16 (JELLY_BEAN), where they exist.
        this.sadIV.getSettings().setJavaScriptEnabled(true);
        this.sadIV.getSettings().setLoadWithOverviewMode(true);
        this.sadIV.getSettings().setUseWideViewPort(true);
        this.sadIV.setWebViewClient(new mWebClient());
        this.sadIV.setWebChromeClient(new MyWebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.sadIV.getSettings().setAllowFileAccessFromFileURLs(true);
            this.sadIV.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        this.sadIV.setScrollbarFadingEnabled(true);
        // Consumes ACTION_MOVE (action 2) so a drag does not scroll the page, while down and up
        // events still reach the page and its scripts. The same listener is repeated for the other
        // two faces.
        this.sadIV.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean z = false;
                if (motionEvent.getAction() == 2) {
                    z = true;
                }
                return z;
            }
        });
        this.sadIV.setVerticalScrollBarEnabled(false);

        this.neutralIV.getSettings().setJavaScriptEnabled(true);
        this.neutralIV.getSettings().setLoadWithOverviewMode(true);
        this.neutralIV.getSettings().setUseWideViewPort(true);
        this.neutralIV.setWebViewClient(new mWebClient());
        this.neutralIV.setWebChromeClient(new MyWebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.neutralIV.getSettings().setAllowFileAccessFromFileURLs(true);
            this.neutralIV.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        this.neutralIV.setScrollbarFadingEnabled(true);
        this.neutralIV.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean z = false;
                if (motionEvent.getAction() == 2) {
                    z = true;
                }
                return z;
            }
        });

        this.neutralIV.setVerticalScrollBarEnabled(false);


        this.happyIV.getSettings().setJavaScriptEnabled(true);
        this.happyIV.getSettings().setLoadWithOverviewMode(true);
        this.happyIV.getSettings().setUseWideViewPort(true);
        this.happyIV.setWebViewClient(new mWebClient());
        this.happyIV.setWebChromeClient(new MyWebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.happyIV.getSettings().setAllowFileAccessFromFileURLs(true);
            this.happyIV.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        this.happyIV.setScrollbarFadingEnabled(true);
        this.happyIV.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean z = false;
                if (motionEvent.getAction() == 2) {
                    z = true;
                }
                return z;
            }
        });

        this.happyIV.setVerticalScrollBarEnabled(false);

        // The tablet layout gets its own page variants. The sad page is also passed a fondo query
        // parameter in both cases.
        if (tabletGroup != null) {
            this.happyIV.loadUrl("file:///android_asset/happy_tablet.html");
            this.neutralIV.loadUrl("file:///android_asset/neutral_tablet.html");
            this.sadIV.loadUrl("file:///android_asset/sad_tablet.html?fondo=ff0000");
        } else {
            this.happyIV.loadUrl("file:///android_asset/happy.html");
            this.neutralIV.loadUrl("file:///android_asset/neutral.html");
            this.sadIV.loadUrl("file:///android_asset/sad.html?fondo=ff0000");
        }

        btnNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextQuestion();
            }
        });

       preguntaTextoTV= (TextView) inflate.findViewById(R.id.preguntaTextoTV);

        boolean isIdioma = sharedpreferences.getBoolean("isIdioma",false);

        // Loads the stored question by its key, and only the first match is used. At least one row
        // must match, because get(0) on an empty result throws IndexOutOfBoundsException.
        List<Question> preguntasSnap = Question.find(Question.class, "idpregunta = ?", preguntaKey);
        mPregunta = preguntasSnap.get(0);

        // The remote translation is used only when a language is selected and the network is up.
        // In that case the question text is filled in later, from the callback. If the read is
        // cancelled, the locally stored text is shown.
        if(isIdioma) {
            if (isNetworkAvailable()) {

                // If no language id is stored, the default "uid" is used as the lookup key. When
                // no text exists under it, the stored text stays.
                idioma_uid=sharedpreferences.getString("idioma_uid", "uid");;

                FirebaseDatabase.getInstance().getReference().child("encuestas").child(encuesta_uid).child("preguntas").child(preguntaUid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The question node is read as a map whose textos child maps language ids
                        // to text. Only a non-null entry for idioma_uid replaces mPregunta's text
                        // before it is rendered as HTML.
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

        // Pressing Done on the keyboard hides it and submits, like the button, but only when some
        // view holds focus. The action is reported as handled either way, so the keyboard's
        // default Done behaviour is consumed.
        comentarioTV.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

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

        return inflate;
    }

    /**
     * Checks run in a fixed order. A forced question (isForzar) needs a non-empty comment first.
     * Then a face must be chosen, otherwise a toast asks for one and nothing is sent. With a
     * choice, siguiente comes from the question field for that face; for example, "neutro" uses
     * getMediana(). The keyboard is then hidden and the activity is cast to
     * OnSmileTextQuestionAnswered, so a host without that interface throws ClassCastException.
     */
    private void nextQuestion() {
        if(mPregunta.isForzar() && TextUtils.isEmpty(comentarioTV.getText())){
            comentarioTV.setError("Por favor llena el campo de texto con tu respuesta o comentario");
            comentarioTV.requestFocus();
            return;
        }
        if (respuesta.equals("respuesta")) {
            Toast.makeText(getContext(), "Selecciona una opción para continuar", Toast.LENGTH_SHORT).show();
        }else{
            if(respuesta.equals("insatisfecho")) siguiente=mPregunta.getNinguna();
            else if(respuesta.equals("neutro")) siguiente=mPregunta.getMediana();
            else if(respuesta.equals("satisfecho")) siguiente=mPregunta.getGran();

            View view = getActivity().getCurrentFocus();
            if (view != null) {

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
             }
            OnSmileTextQuestionAnswered smileTextQuestionAnswered = (OnSmileTextQuestionAnswered) getActivity();
            // Sends the choice, the next question number, the question's fbid and the comment
            // text. The comment may be empty when the question is not forced.
            smileTextQuestionAnswered.OnSmileTextQuestionAnswered(respuesta,siguiente,mPregunta.getFbid(),comentarioTV.getText().toString());
        }
        
    }

    /**
     * Keeps navigation inside the same WebView. shouldOverrideUrlLoading reloads the URL in place
     * and returns true, so no other app handles the link. The page start and finish overrides only
     * call through to the superclass.
     */
    public class mWebClient extends WebViewClient {

        public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            super.onPageStarted(webView, str, bitmap);
        }



        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }
    }



    // The smiley pages report taps through console messages
    private class MyWebViewClient extends WebChromeClient {
        private MyWebViewClient() {
        }

        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Matches by substring, in the order sad, neutral, happy, and the first word found wins.
         * For example, a message containing both "sad" and "happy" selects sad. Other messages are
         * only logged, and every message is reported as handled.
         */
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String message = consoleMessage.message();
            Log.d("CONSOLA",message);
            if (message.contains("sad")) {
                onSadWBClicked();
            } else if (message.contains("neutral")) {
                onNeutalWBClicked();
            } else if (message.contains("happy")) {
                onHappyWBClicked();
            }

            return true;
        }
    }

    /**
     * Shows only the happy indicator, records "satisfecho" and shakes the indicator for 700 ms.
     * nextQuestion later maps this answer through getGran().
     */
    private void onHappyWBClicked() {
        this.sadIndicator.setVisibility(View.INVISIBLE);
        this.happyIndicator.setVisibility(View.VISIBLE);
        this.neutralIndicator.setVisibility(View.INVISIBLE);
        respuesta = "satisfecho";
        YoYo.with(Techniques.Shake).duration(700).playOn(this.happyIndicator);
    }

    /**
     * Records "neutro", which nextQuestion resolves through getMediana().
     */
    private void onNeutalWBClicked() {
        this.sadIndicator.setVisibility(View.INVISIBLE);
        this.happyIndicator.setVisibility(View.INVISIBLE);
        this.neutralIndicator.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.Shake).duration(700).playOn(this.neutralIndicator);
        respuesta = "neutro";
    }

    /**
     * Records "insatisfecho", which nextQuestion resolves through getNinguna().
     */
    private void onSadWBClicked() {
        this.sadIndicator.setVisibility(View.VISIBLE);
        this.happyIndicator.setVisibility(View.INVISIBLE);
        this.neutralIndicator.setVisibility(View.INVISIBLE);
        YoYo.with(Techniques.Shake).duration(700).playOn(this.sadIndicator);
        respuesta = "insatisfecho";
    }

    /**
     * Saves the comment only when it is non-empty. The chosen face in respuesta is not saved, so
     * after the fragment is recreated a face must be tapped again.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (!TextUtils.isEmpty(comentarioTV.getText().toString())) {
            bundle.putString("comentario", comentarioTV.getText().toString());

        }
    }

}
