/*
 * Screen for a call-to-action step in a survey. It loads the question by its argument key and
 * shows the question's HTML text. It colors two buttons from stored preferences. The action button
 * opens the question's action link in another app, and the next button tells the host activity to
 * continue. For "mensaje" questions the action button is removed, and a button label of
 * "FINALIZAR" is copied onto the next button.
 */
package com.elrero.smartinsights.questionfragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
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
import com.elrero.smartinsights.interfaces.OnMessageFragmentPresented;
import com.elrero.smartinsights.models.Question;

public class LlamadaAccionFragment extends Fragment {
    /**
     * Stays "" when no arguments were supplied.
     */
    String preguntaKey = "";
    LinearLayout buttonsLL;
    Button btnAccion;
    Button btnSiguiente;
    Question mPregunta;
    TextView preguntaTextoTV;

    public LlamadaAccionFragment() {
        // Required empty public constructor
    }

    //has_connectivity
    private boolean isNetworkAvailable() {
        if (this.getContext() != null) {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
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

        View view = inflater.inflate(R.layout.fragment_llamada_accion, container, false);
        btnAccion = (Button) view.findViewById(R.id.btnAccion);
        // The continue button is bound to the view id btnAdd.
        btnSiguiente = (Button) view.findViewById(R.id.btnAdd);
        buttonsLL = (LinearLayout) view.findViewById(R.id.buttonsLL);

        SharedPreferences sharedPref = this.getContext().getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        String colorPrimario = sharedPref.getString("color_primario", "#5825b4");
        String colorBotones = sharedPref.getString("colorButtons", "");

        // A non-empty "colorButtons" preference wins for both buttons. Otherwise both use
        // "color_primario", which defaults to a fixed hex value. Either string must be parseable
        // by Color.parseColor, or it throws IllegalArgumentException.
        if (!TextUtils.isEmpty(colorBotones) && !colorBotones.equals("")) {
            btnAccion.setBackgroundColor(Color.parseColor(colorBotones));
            btnSiguiente.setBackgroundColor(Color.parseColor(colorBotones));
        } else {
            btnAccion.setBackgroundColor(Color.parseColor(colorPrimario));
            btnSiguiente.setBackgroundColor(Color.parseColor(colorPrimario));
        }


        // Calls the host on every tap, so the host activity must implement
        // OnMessageFragmentPresented or the cast fails.
        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((OnMessageFragmentPresented) getActivity()).OnMessageFragmentPresented();
            }
        });

        btnAccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when the question has no action. Otherwise it parses the action as
                // a URI and asks the system to view it. When no installed app can handle that URI,
                // startActivity throws ActivityNotFoundException, which is caught and shown as a
                // short toast.
                if (!TextUtils.isEmpty(mPregunta.getAccion())) {
                    Intent browserIntent = null;
                    try {
                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPregunta.getAccion()));
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(LlamadaAccionFragment.this.getContext(), "NO SE PUEDE ABRIR EL LINK", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        preguntaTextoTV = (TextView) view.findViewById(R.id.preguntaTextoTV);

        Question pregunta;
        // Takes the first matching question. If no row has this key, get(0) throws and the view is
        // never created.
        pregunta = Question.find(Question.class, "idpregunta = ?", preguntaKey).get(0);
        mPregunta = pregunta;
        preguntaTextoTV.setText(Html.fromHtml(pregunta.getTexto()));
        btnAccion.setText(pregunta.getBoton());

        // Message-type questions drop the action button from the row, leaving only the continue
        // button.
        if (pregunta.getTipo().equals("mensaje")) {
            buttonsLL.removeView(view.findViewById(R.id.btnAccion));
        }

        // The continue button is relabeled but still fires the same host callback.
        if (pregunta.getBoton().equals("FINALIZAR")) {
            btnSiguiente.setText("FINALIZAR");
        }


        return view;
    }


}
