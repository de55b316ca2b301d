/*
 * Shows one question with three faces, sad, neutral and happy. Each face is a WebView that loads a
 * local HTML page, and the page reports a tap by writing to the JavaScript console.
 * MyWebViewClient reads those console messages and calls the matching handler. The handler shows
 * only the chosen face's indicator, shakes it, stores respuesta and calls nextQuestion, which
 * picks the next question number from the Question and reports it to the host activity.
 * isAvailable lets only the first tap answer. The question text comes from the local store and may
 * be replaced by a remote translation.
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
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.interfaces.OnSmileScaleQuestionAnswered;
import com.elrero.smartinsights.models.Question;

import java.util.HashMap;
import java.util.List;

public class SmileScaleFragment extends Fragment {

    Question mPregunta;
    WebView sadIV;
    LinearLayout sadLL;
    WebView happyIV;
    WebView neutralIV;
    View sadIndicator;
    View happyIndicator;
    View neutralIndicator;
    Button btnNextQuestion;
    TextView preguntaTextoTV;
    String preguntaKey = "";
    String idioma_uid;
    /**
     * Starts true and is set to false by the first face that answers. Nothing here sets it back,
     * so the fragment answers at most once.
     */
    boolean isAvailable = true;
    /**
     * Holds insatisfecho, neutro or satisfecho once a face is chosen. nextQuestion compares
     * against exactly these strings.
     */
    String respuesta = "";
    /**
     * Boxed Integer, so it takes whatever getNinguna, getMediana or getGran return.
     */
    Integer siguiente = 0;
    String encuesta_uid = "";
    String preguntaUid = "";

    public SmileScaleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            preguntaKey = args.getString("pregunta_key");
            preguntaUid = args.getString("pregunta_uid");
            encuesta_uid = args.getString("encuesta_key");
        }
    }

    /**
     * Returns false while the fragment has no Context, as well as when there is no active network.
     * A null active network also counts as offline.
     */
    private boolean isNetworkAvailable() {
        boolean isConnected = false;

        if(getContext()!= null){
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smile_scale, container, false);

        //Bindings
        sadIV = (WebView) view.findViewById(R.id.sadIV);
        sadLL = (LinearLayout) view.findViewById(R.id.sadLL);
        neutralIV = (WebView) view.findViewById(R.id.neutralIV);
        happyIV = (WebView) view.findViewById(R.id.happyIV);
        sadIndicator = view.findViewById(R.id.sadIndicator);
        neutralIndicator = view.findViewById(R.id.neutralIndicator);
        happyIndicator = view.findViewById(R.id.happyIndicator);

        // The view is looked up only to test whether it exists. Its presence in the inflated
        // layout selects the tablet versions of the three asset pages below.
        View tablet = view.findViewById(R.id.tablet_sm_indicator);

        SharedPreferences prefs = getContext().getSharedPreferences(getResources().getString(R.string.pref_name), getContext().MODE_PRIVATE);
        // The stored value must be a color string that Color.parseColor accepts, such as
        // "#5825b4", or parseColor throws IllegalArgumentException. The same color is used for all
        // three indicators.
        String color_acento = prefs.getString("color_acento", "#5825b4");
        sadIndicator.setBackgroundColor(Color.parseColor(color_acento));
        neutralIndicator.setBackgroundColor(Color.parseColor(color_acento));
        happyIndicator.setBackgroundColor(Color.parseColor(color_acento));

        // JavaScript must run for the page to write the console messages that report a tap.
        sadIV.getSettings().setJavaScriptEnabled(true);

        // With these two settings the page is laid out at its own width and zoomed out to fit the
        // view.
        sadIV.getSettings().setLoadWithOverviewMode(true);
        sadIV.getSettings().setUseWideViewPort(true);

        // mWebClient keeps any navigation the page starts inside this WebView.
        sadIV.setWebViewClient(new mWebClient());

        // The chrome client, not mWebClient, receives console messages and so detects taps.
        sadIV.setWebChromeClient(new MyWebViewClient());

        // These two file-access settings exist only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sadIV.getSettings().setAllowFileAccessFromFileURLs(true);
            sadIV.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }

        //Disable Scrollbar

        sadIV.setScrollbarFadingEnabled(true);
        // Returning true for ACTION_MOVE consumes drags, so the page cannot be scrolled. Every
        // other action returns false and reaches the WebView, so taps still get to the page
        // script.
        sadIV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    return true;
                else
                    return false;
            }
        });
        sadIV.setVerticalScrollBarEnabled(false);


        neutralIV.getSettings().setJavaScriptEnabled(true);

        neutralIV.getSettings().setLoadWithOverviewMode(true);
        neutralIV.getSettings().setUseWideViewPort(true);

        neutralIV.setWebViewClient(new mWebClient());

        neutralIV.setWebChromeClient(new MyWebViewClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            neutralIV.getSettings().setAllowFileAccessFromFileURLs(true);
            neutralIV.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }

        //Disable Scrollbar

        neutralIV.setScrollbarFadingEnabled(true);
        neutralIV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    return true;
                else
                    return false;
            }
        });
        neutralIV.setVerticalScrollBarEnabled(false);

        happyIV.getSettings().setJavaScriptEnabled(true);

        happyIV.getSettings().setLoadWithOverviewMode(true);
        // Unlike the other two faces, the happy page is laid out without the wide viewport while
        // still using overview mode.
        happyIV.getSettings().setUseWideViewPort(false);

        happyIV.setWebViewClient(new mWebClient());

        happyIV.setWebChromeClient(new MyWebViewClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            happyIV.getSettings().setAllowFileAccessFromFileURLs(true);
            happyIV.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }

        //Disable Scrollbar

        happyIV.setScrollbarFadingEnabled(true);
        happyIV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    return true;
                else
                    return false;
            }
        });
        happyIV.setVerticalScrollBarEnabled(false);



        // Each face loads its own page, and the tablet and phone pages differ only in file name.
        // Only the sad page is given the fondo query parameter.
        if(tablet != null){
            happyIV.loadUrl("file:///android_asset/happy_tablet.html");
            neutralIV.loadUrl("file:///android_asset/neutral_tablet.html");
            sadIV.loadUrl("file:///android_asset/sad_tablet.html" + "?fondo=" + "ff0000");
        }else{
            happyIV.loadUrl("file:///android_asset/happy.html");
            neutralIV.loadUrl("file:///android_asset/neutral.html");
            sadIV.loadUrl("file:///android_asset/sad.html" + "?fondo=" + "ff0000");
        }

        neutralIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }


        });

        happyIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        SharedPreferences preferences = getContext().getSharedPreferences(getResources().getString(R.string.pref_name), getContext().MODE_PRIVATE);
        // Read once here and used only to decide whether to ask for a translation.
        boolean isIdioma = preferences.getBoolean("isIdioma", false);

        preguntaTextoTV = (TextView) view.findViewById(R.id.preguntaTextoTV);

        // The query must match at least one local row, or get(0) throws IndexOutOfBoundsException.
        // nextQuestion later uses the same mPregunta.
        List<Question> preguntas =  Question.find(Question.class, "idpregunta = ?", preguntaKey);
        mPregunta = preguntas.get(0);

        // When translation is enabled and a network is connected, the text is set in the callback,
        // replaced by textos[idioma_uid] when present. Otherwise the local text is shown at once.
        // Only the question text is translated here, and a cancelled read shows the local text.
        if(isIdioma){
            if(isNetworkAvailable()){
                // "uid" is the fallback when no language is stored. It is used as the key into the
                // question's textos map.
                idioma_uid = preferences.getString("idioma_uid", "uid");

                FirebaseDatabase.getInstance().getReference().child("encuestas").child(encuesta_uid).child("preguntas").child(preguntaUid).
                        addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // A missing question node keeps the local text.
                                HashMap<String, Object> map = (HashMap<String, Object>) dataSnapshot.getValue();
                                if(map != null && map.get("textos") != null){
                                    HashMap<String, Object> textos = (HashMap<String, Object>) map.get("textos");

                                    if(textos.get(idioma_uid) != null){
                                        mPregunta.setTexto((String) textos.get(idioma_uid));
                                    }
                                }

                                // Runs after the asynchronous read returns, so the question text
                                // stays empty until then. The text shown is the translation if one
                                // was found, and the local text otherwise.
                                preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));
                            }
                        });
            }else{
                preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));
            }

        }else{
            preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));
        }



        return view;
    }

    /**
     * isAvailable is cleared before control returns to onConsoleMessage, while the report is still
     * waiting on its delay, so any later console message is ignored.
     */
    private void onHappyWBClicked(){
        sadIndicator.setVisibility(View.INVISIBLE);
        happyIndicator.setVisibility(View.VISIBLE);
        neutralIndicator.setVisibility(View.INVISIBLE);

        YoYo.with(Techniques.Shake)
                .duration(700)
                .playOn(happyIndicator);

        // Set before nextQuestion because nextQuestion picks siguiente from this value.
        respuesta = "satisfecho";
        nextQuestion();
        isAvailable = false;
    }

    private void onNeutalWBClicked(){
        sadIndicator.setVisibility(View.INVISIBLE);
        happyIndicator.setVisibility(View.INVISIBLE);
        neutralIndicator.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.Shake)
                .duration(700)
                .playOn(neutralIndicator);

        respuesta = "neutro";
        nextQuestion();
        isAvailable = false;
    }

    private void onSadWBClicked(){
        sadIndicator.setVisibility(View.VISIBLE);
        happyIndicator.setVisibility(View.INVISIBLE);
        neutralIndicator.setVisibility(View.INVISIBLE);

        YoYo.with(Techniques.Shake)
                .duration(700)
                .playOn(sadIndicator);

        respuesta = "insatisfecho";
        nextQuestion();
        isAvailable = false;
    }


    /**
     * Maps the answer to the next question: insatisfecho uses getNinguna, neutro uses getMediana
     * and satisfecho uses getGran. siguiente keeps its previous value if respuesta matches none of
     * these. The 700 ms delay equals the shake duration. respuesta and siguiente are read when the
     * runnable runs, and nothing is reported if the fragment has no activity by then. The host
     * activity must implement OnSmileScaleQuestionAnswered.
     */
    private void nextQuestion(){

        // Checks use equals, so respuesta must not be null. Its initial value is an empty string,
        // which matches none of the three branches.
        if(respuesta.equals("insatisfecho")){
            siguiente = mPregunta.getNinguna();
        }else if(respuesta.equals("neutro")){
            siguiente = mPregunta.getMediana();
        }else if(respuesta.equals("satisfecho")){
            siguiente = mPregunta.getGran();
        }

        final Runnable r = new Runnable()
        {
            public void run() {
                if (getActivity() != null) {
                    ((OnSmileScaleQuestionAnswered)getActivity()).OnSmileScaleQuestionAnswered(respuesta, siguiente, mPregunta.getFbid());
                }
            }
        };

        // The Handler is bound to the calling thread, so the report runs there after the delay.
        // Every answer is reported through this single runnable.
        new Handler().postDelayed(r, 700);
    }

    /**
     * In spite of its name, this is a WebChromeClient. Each face's WebView has its own instance,
     * but all three update the same fragment fields, so the first face to answer closes input for
     * the others.
     */
    private class MyWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only hands off to the default behaviour; loading progress is not used.
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Face taps arrive as console messages from the asset pages. The checks run in the order
         * sad, neutral, happy, so a message containing more than one word picks the first match.
         * Every message is consumed, and unrelated ones are ignored. Only the first matching message
         * answers.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String message = consoleMessage.message();

            // Checked before the message text, so once an answer is given every later message is
            // consumed and ignored.
            if(!isAvailable){
                return true;
            }

            if(message.contains("sad")){
                onSadWBClicked();
            }else if(message.contains("neutral")){
                onNeutalWBClicked();
            }else if(message.contains("happy")){
                onHappyWBClicked();
            }

            return true;
        }
    }


    /**
     * Each face's WebView gets its own instance. Page start and finish are only handed to the
     * defaults.
     */
    public class mWebClient extends WebViewClient
    {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }



        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url){
            // Every requested URL is loaded in the same WebView, and returning true means the
            // request is treated as handled, so navigation is not passed to another app.
            view.loadUrl(url);
            return true;
        }



        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }
}
