/*
 * Shows one stored question as a closing message screen. onCreate reads the questionnaire key, the
 * question key and a terminate flag from the arguments. onCreateView loads the matching Question,
 * shows its HTML text and button label, and colours both buttons from saved preferences. The next
 * button and a delayed task both report to the host activity, which must implement
 * OnMessageFragmentPresented and OnMensajeFinalShowed; isButtonClicked stops the delayed callback
 * once the user has tapped next.
 */
package com.elrero.smartinsights.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.interfaces.OnMensajeFinalShowed;
import com.elrero.smartinsights.interfaces.OnMessageFragmentPresented;
import com.elrero.smartinsights.models.Question;

public class MensajeFinalFragment extends Fragment {

    TextView preguntaTextoTV;
    Button btnAccion, btnSiguiente;
    Question mPregunta;
    String preguntaKey = "";
    String cuestionarioKey = "";
    /**
     * Set by the next button and read by the delayed task, both on the main thread; once it is
     * true, the delayed callback is skipped.
     */
    boolean isButtonClicked = false;
    boolean isTerminar = false;
    LinearLayout buttonsLL;

    public MensajeFinalFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Without arguments both keys stay empty and isTerminar stays false, so the delayed
        // callback never fires.
        if (args != null) {
            preguntaKey = args.getString("pregunta_key");
            isTerminar = args.getBoolean("terminar");
            cuestionarioKey = args.getString("cuestionario");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_llamada_accion, container, false);

        btnAccion = (Button) rootView.findViewById(R.id.btnAccion);
        btnSiguiente = (Button) rootView.findViewById(R.id.btnAdd);
        buttonsLL = (LinearLayout) rootView.findViewById(R.id.buttonsLL);

        String PREFS_NAME = getResources().getString(R.string.pref_name);
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String color_primario = prefs.getString("color_primario", "#5825b4");
        String color_btns = prefs.getString("colorButtons", "");

        // A stored button colour takes priority over the stored or default primary colour;
        // Color.parseColor throws IllegalArgumentException for an unparseable stored value.
        if (!TextUtils.isEmpty(color_btns) && !color_btns.equals("")) {
            btnAccion.setBackgroundColor(Color.parseColor(color_btns));
            btnSiguiente.setBackgroundColor(Color.parseColor(color_btns));
        } else {
            btnAccion.setBackgroundColor(Color.parseColor(color_primario));
            btnSiguiente.setBackgroundColor(Color.parseColor(color_primario));
        }

        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded before notifying the activity so that the pending delayed task sees the
                // tap and does nothing.
                isButtonClicked = true;
                ((OnMessageFragmentPresented) getActivity()).OnMessageFragmentPresented();
            }
        });

        btnAccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mPregunta is assigned further down in onCreateView, before any click can arrive.
                // An action string is opened as a URI with ACTION_VIEW, and a toast appears if no
                // installed app can handle it.
                if (!TextUtils.isEmpty(mPregunta.getAccion())) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mPregunta.getAccion()));
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), "NO SE PUEDE ABRIR EL LINK", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        preguntaTextoTV = (TextView) rootView.findViewById(R.id.preguntaTextoTV);

        // Takes the first Question matching both keys; an empty result makes get(0) throw, so the
        // keys must name a stored question.
        mPregunta = Question.find(Question.class, "idcuestionario = ? and idpregunta = ?", cuestionarioKey, preguntaKey).get(0);

        preguntaTextoTV.setText(Html.fromHtml(mPregunta.getTexto()));
        btnAccion.setText(mPregunta.getBoton());

        // Plain message questions lose the action button, leaving only the next button in
        // buttonsLL.
        if (mPregunta.getTipo().equals("mensaje")) {
            buttonsLL.removeView(rootView.findViewById(R.id.btnAccion));
        }
        // A question whose button label is FINALIZAR also relabels the next button.
        if (mPregunta.getBoton().equals("FINALIZAR")) {
            btnSiguiente.setText("FINALIZAR");
        }
        // Notify the activity after a delay unless the user has already moved on
        Runnable updateTask = new Runnable() {
            public void run() {
                if (!isButtonClicked && isTerminar) {
                    OnMensajeFinalShowed listener = (OnMensajeFinalShowed) getActivity();
                    // getActivity returns null once the fragment is detached, and in that case the
                    // callback is skipped.
                    if (listener != null) {
                        listener.onMensajeFinal();
                    }
                }
            }
        };
        // A Handler built without a looper uses the current thread's looper; onCreateView runs on
        // the main thread, so the task runs there about 3000 ms later.
        Handler h = new Handler();
        h.postDelayed(updateTask, 3000);

        return rootView;
    }

}
