/*
 * Shows a questionnaire's cover screen. onCreate takes the questionnaire key from the arguments,
 * and onCreateView loads the stored question of type "caratula" for that key. It puts that
 * question's texts into the title and description, colors the layout and button from saved
 * preferences, and shows a cover image. The image comes from a file on external storage when one
 * exists, and otherwise Picasso loads it from the question's action URL. Tapping the button hands
 * control to the host activity, which must implement OnMessageFragmentPresented.
 */
package com.elrero.smartinsights.questionfragments;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.async.DownloadAssetTask;
import com.elrero.smartinsights.interfaces.OnMessageFragmentPresented;
import com.elrero.smartinsights.models.Question;

import java.io.File;
import java.util.List;

public class PortadaFragment extends Fragment {

    Question mPregunta;
    private CardView placeCard;
    private TextView encuestaDescripcionTV;
    private TextView encuestaTitleTV;
    private ImageView encuestaLogoIV;
    private Button btnAdd;

    private LinearLayout mainLL;

    /**
     * Stays empty when no arguments bundle is set; the local query below then runs with an empty
     * key.
     */
    String cuestionarioKey = "";

    public PortadaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // getString returns null when the bundle has no "cuestionario" entry, and that null
            // replaces the empty default.
            cuestionarioKey = bundle.getString("cuestionario");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_portada, container, false);

        btnAdd = (Button) view.findViewById(R.id.btnAdd);
        placeCard = (CardView) view.findViewById(R.id.placeCard);
        encuestaDescripcionTV = (TextView) view.findViewById(R.id.encuestaDescripcionTV);
        encuestaTitleTV = (TextView) view.findViewById(R.id.encuestaTitleTV);
        encuestaLogoIV = (ImageView) view.findViewById(R.id.encuestaLogoIV);

        mainLL = (LinearLayout) view.findViewById(R.id.mainLL);

        List<Question> list = Question.find(Question.class, "idcuestionario = ? and tipo = ?", cuestionarioKey, "caratula");
        // A cover question must exist for this key, because get(0) throws on an empty result.
        mPregunta = list.get(0);

        SharedPreferences preferences = getContext().getSharedPreferences(getResources().getString(R.string.pref_name), getContext().MODE_PRIVATE);
        String color_primario = preferences.getString("color_primario", "#5825b4");
        String color_acento =  preferences.getString("color_acento", "#5825b4");

        // Color.parseColor throws IllegalArgumentException if the stored value is not a valid
        // color string.
        mainLL.setBackgroundColor(Color.parseColor(color_primario));

        String colorButtons = preferences.getString("colorButtons", "");

        // A non-empty "colorButtons" preference overrides the button color; without it the button
        // matches the background.
        if (TextUtils.isEmpty(colorButtons) || colorButtons.equals("")){
            btnAdd.setBackgroundColor(Color.parseColor(color_primario));
        }else{
            btnAdd.setBackgroundColor(Color.parseColor(colorButtons));
        }


        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnMessageFragmentPresented) getActivity()).OnMessageFragmentPresented();
            }
        });

        String texto = mPregunta.getBoton();
        // Replaces each backslash that is directly followed by a newline with the platform line
        // separator, so "Hola\" then a newline then "mundo" shows as two lines. The description
        // text comes from getBoton.
        texto = texto.replace("\\\n", System.getProperty("line.separator"));

        encuestaDescripcionTV.setText(texto);
        encuestaTitleTV.setText(mPregunta.getTexto());

        // The file is named per questionnaire, for example
        // .../<app_name>/assets/encuesta_<key>.jpg, so each questionnaire has its own cover image.
        String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getContext().getResources().getString(R.string.app_name) + "/assets/encuesta_"+ cuestionarioKey +".jpg";
        // Show the cached image if present, otherwise load it from the URL; refresh the cache when online
        if (new File(mPath).exists()) {
            // decodeFile returns null for a file it cannot decode, which leaves the ImageView
            // empty.
            Bitmap myBitmap = BitmapFactory.decodeFile(mPath);
            encuestaLogoIV.setImageBitmap(myBitmap);
            // The same download is started in both branches, whenever a network is connected, with
            // the question's action URL.
            if(isNetworkAvailable()){
                DownloadAssetTask downloadAssetTask = new DownloadAssetTask(getContext(), cuestionarioKey, "encuesta");
                downloadAssetTask.execute(mPregunta.getAccion());
            }

        }else{
            Picasso.with(getContext())
                    .load(mPregunta.getAccion())
                    .into(encuestaLogoIV);

            if(isNetworkAvailable()){
                DownloadAssetTask downloadAssetTask = new DownloadAssetTask(getContext(), cuestionarioKey, "encuesta");
                downloadAssetTask.execute(mPregunta.getAccion());
            }
        }


        return view;
    }

    /**
     * Returns true only for an active network that reports itself connected. It needs an attached
     * context, which holds here because it is only called from onCreateView.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(getContext().CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
