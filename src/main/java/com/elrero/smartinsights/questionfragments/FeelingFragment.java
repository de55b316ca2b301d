/*
 * Survey screen for a single five-option mood question. On view creation it loads the question by
 * the key passed in its arguments and shows its HTML text. It also loads that question's answers,
 * ordered by "orden". Tapping one of the five animations marks that option with an accent-colored
 * indicator and shakes the indicator. It then picks the answer at a fixed list position and, after
 * a delay, reports that answer and the question to the host activity.
 */
package com.elrero.smartinsights.questionfragments;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.interfaces.OnSingleChoiceQuestionAnswered;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Respuesta;

import java.util.List;

public class FeelingFragment extends Fragment {
    /**
     * Stays "" when the fragment has no arguments, so the lookups then run against an empty key.
     */
    String preguntaKey = "";
    Question mPregunta;
    List<Respuesta> mRespuestas;
    private TextView preguntaTextoTV;
    /**
     * One-shot guard for nextQuestion. This class never sets it back to true, so only the first
     * tap on a fragment instance reports an answer. Later taps still move the indicator and play
     * the animation.
     */
    boolean isAvailable = true;

    private LottieAnimationView angryIV;
    private LottieAnimationView sadIV;
    private LottieAnimationView neutralIV;
    private LottieAnimationView happyIV;
    private LottieAnimationView celebrationIV;

    private PercentRelativeLayout angryLL;
    private PercentRelativeLayout sadLLLL;
    private PercentRelativeLayout neutralLL;
    private PercentRelativeLayout happyLL;
    private PercentRelativeLayout celebrationLL;

    /**
     * The indicator views are recolored with the accent color and toggled so that exactly one is
     * visible after a tap.
     */
    private View angryIndicator;
    private View sadIndicator;
    private View neutralIndicator;
    private View happyIndicator;
    private View celebrationcator;


    public FeelingFragment() {
        // Required empty public constructor
    }

    //has_connectivity
    private boolean isNetworkAvailable() {
        // Without an attached context there is nothing to query, so the method reports no
        // connection. Otherwise it requires an active network that reports itself as connected.
        if (this.getContext() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the question key that the creator stored under "pregunta_key".
        Bundle args = getArguments();
        if (args != null) {
            preguntaKey = args.getString("pregunta_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_feeling, container, false);

        angryLL = (PercentRelativeLayout) view.findViewById(R.id.angryLL);
        angryIndicator = view.findViewById(R.id.angryIndicator);
        angryIV = (LottieAnimationView) view.findViewById(R.id.angryIV);

        sadLLLL = (PercentRelativeLayout) view.findViewById(R.id.sadLLLL);
        sadIndicator = view.findViewById(R.id.sadIndicator);
        sadIV = (LottieAnimationView) view.findViewById(R.id.sadIV);

        neutralLL = (PercentRelativeLayout) view.findViewById(R.id.neutralLL);
        neutralIndicator = view.findViewById(R.id.neutralIndicator);
        neutralIV = (LottieAnimationView) view.findViewById(R.id.neutralIV);

        happyLL = (PercentRelativeLayout) view.findViewById(R.id.happyLL);
        happyIndicator = view.findViewById(R.id.happyIndicator);
        happyIV = (LottieAnimationView) view.findViewById(R.id.happyIV);

        celebrationLL = (PercentRelativeLayout) view.findViewById(R.id.celebrationLL);
        celebrationcator = view.findViewById(R.id.celebrationcator);
        celebrationIV = (LottieAnimationView) view.findViewById(R.id.celebrationIV);


        preguntaTextoTV = (TextView) view.findViewById(R.id.preguntaTextoTV);

        // Reads the accent color from the app's private preferences, falling back to the default
        // hex value. Color.parseColor throws IllegalArgumentException on a stored string it cannot
        // parse.
        String colorAcento = this.getContext().getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE).getString("color_acento", "#5825b4");

        sadIndicator.setBackgroundColor(Color.parseColor(colorAcento));
        neutralIndicator.setBackgroundColor(Color.parseColor(colorAcento));
        happyIndicator.setBackgroundColor(Color.parseColor(colorAcento));
        celebrationcator.setBackgroundColor(Color.parseColor(colorAcento));
        angryIndicator.setBackgroundColor(Color.parseColor(colorAcento));


        // Each animation forwards its tap to its own handler. The handlers differ only in which
        // indicator they show and which answer index they pick.
        celebrationIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCelebrationWBClicked();
            }
        });

        happyIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHappyWBClicked();
            }
        });

        neutralIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNeutalWBClicked();
            }
        });

        sadIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSadWBClicked();
            }
        });

        angryIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAngryWBClicked();
            }
        });


        Question pregunta;
        String whereClause = "idpregunta = ?";
        // Sugar lookup by question id. When nothing matches, mPregunta stays null and the question
        // text is not set.
        List<Question> encuestaKeyList = Question.find(Question.class, whereClause, preguntaKey);
        if (encuestaKeyList.size() > 0) {
            pregunta = encuestaKeyList.get(0);
            mPregunta = pregunta;
            preguntaTextoTV.setText(Html.fromHtml(pregunta.getTexto()));
        }


        // The handlers map answers by list position: celebration takes 0, happy 1, neutral 2, sad
        // 3 and angry 4. The question therefore needs at least five answers, and the "orden"
        // values must put them in that sequence. With fewer rows, tapping a later option throws
        // IndexOutOfBoundsException.
        mRespuestas = Select.from(Respuesta.class).where(Condition.prop("idpregunta").eq(preguntaKey)).orderBy("orden").list();


        return view;
    }

    /**
     * Shows only the celebration indicator, shakes it for 700 ms, and submits the first answer in
     * the ordered list.
     */
    private void onCelebrationWBClicked() {

        celebrationcator.setVisibility(View.VISIBLE);
        sadIndicator.setVisibility(View.INVISIBLE);
        happyIndicator.setVisibility(View.INVISIBLE);
        neutralIndicator.setVisibility(View.INVISIBLE);
        angryIndicator.setVisibility(View.INVISIBLE);

        YoYo.with(Techniques.Shake)
                .duration(700)
                .playOn(celebrationcator);

        Respuesta respuesta = mRespuestas.get(0);
        nextQuestion(respuesta);
    }

    /**
     * Same pattern as the celebration handler, for the second answer.
     */
    private void onHappyWBClicked() {


        sadIndicator.setVisibility(View.INVISIBLE);
        happyIndicator.setVisibility(View.VISIBLE);
        neutralIndicator.setVisibility(View.INVISIBLE);
        angryIndicator.setVisibility(View.INVISIBLE);
        celebrationcator.setVisibility(View.INVISIBLE);

        YoYo.with(Techniques.Shake)
                .duration(700)
                .playOn(happyIndicator);

        Respuesta respuesta = mRespuestas.get(1);
        nextQuestion(respuesta);
    }

    /**
     * Same pattern, for the third answer.
     */
    private void onNeutalWBClicked() {

        sadIndicator.setVisibility(View.INVISIBLE);
        happyIndicator.setVisibility(View.INVISIBLE);
        neutralIndicator.setVisibility(View.VISIBLE);
        angryIndicator.setVisibility(View.INVISIBLE);
        celebrationcator.setVisibility(View.INVISIBLE);

        YoYo.with(Techniques.Shake)
                .duration(700)
                .playOn(neutralIndicator);

        Respuesta respuesta = mRespuestas.get(2);
        nextQuestion(respuesta);
    }

    /**
     * Same pattern, for the fourth answer.
     */
    private void onSadWBClicked() {

        sadIndicator.setVisibility(View.VISIBLE);
        happyIndicator.setVisibility(View.INVISIBLE);
        neutralIndicator.setVisibility(View.INVISIBLE);
        angryIndicator.setVisibility(View.INVISIBLE);
        celebrationcator.setVisibility(View.INVISIBLE);

        YoYo.with(Techniques.Shake)
                .duration(700)
                .playOn(sadIndicator);

        Respuesta respuesta = mRespuestas.get(3);
        nextQuestion(respuesta);
    }

    /**
     * Same pattern, for the fifth answer (index 4).
     */
    private void onAngryWBClicked() {

        celebrationcator.setVisibility(View.INVISIBLE);
        sadIndicator.setVisibility(View.INVISIBLE);
        happyIndicator.setVisibility(View.INVISIBLE);
        neutralIndicator.setVisibility(View.INVISIBLE);
        angryIndicator.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.Shake)
                .duration(700)
                .playOn(angryIndicator);

        Respuesta respuesta = mRespuestas.get(4);
        nextQuestion(respuesta);
    }



    /**
     * Posts the report on a Handler bound to the calling thread's looper, which is the UI thread
     * for these click handlers. The 900 ms delay lets the 700 ms shake finish before the host
     * moves on. For example, a tap at t=0 ends its shake at 700 ms and reports at 900 ms.
     */
    private void nextQuestion(final Respuesta respuesta) {

        if (!isAvailable) return;

        isAvailable = false;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The fragment may be detached by the time the delay expires, so a null activity
                // skips the report. Otherwise the host must implement
                // OnSingleChoiceQuestionAnswered. It receives the answer's next target, text and
                // id, plus the question's id.
                if (getActivity() == null) return;
                ((OnSingleChoiceQuestionAnswered) getActivity()).OnSingleChoiceQuestionAnswered(respuesta.getSiguiente(), respuesta.getTexto(), respuesta.getFbid(),mPregunta.getFbid());
            }
        };

        new Handler().postDelayed(r, 900);


    }

}
