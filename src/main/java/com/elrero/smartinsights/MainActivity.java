/*
 * Runs the survey screen. On creation it clears the locally cached surveys, questions and answers,
 * downloads the active surveys for the stored company and location from Firebase, stores them in
 * Realm and Sugar, then picks one survey and shows its questions one fragment at a time. Each
 * question fragment reports back through one of the implemented callbacks. The callback appends
 * Resultado entries to mResultados, may move currentQuestion for branching, and then calls
 * nextQuestion. When the index passes the last question, saveResultados builds one map of answers,
 * writes it under resultados in Firebase, resets the state and selects a survey again. A Timer
 * checks once a second and opens SliderActivity after ten idle seconds while isActive is false.
 */
package com.elrero.smartinsights;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.squareup.picasso.Picasso;
import com.elrero.smartinsights.activities.AgenteEncuestasActivity;
import com.elrero.smartinsights.activities.UpdatePasswordActivity;
import com.elrero.smartinsights.async.DownloadAssetTask;
import com.elrero.smartinsights.helpers.Utils;
import com.elrero.smartinsights.interfaces.OnMessageFragmentPresented;
import com.elrero.smartinsights.interfaces.OnMultipleAcuerdoAnswered;
import com.elrero.smartinsights.interfaces.OnMultipleChoiceQuestionAnswered;
import com.elrero.smartinsights.interfaces.OnScaleOneTenQuestionAnswered;
import com.elrero.smartinsights.interfaces.OnSingleChoiceQuestionAnswered;
import com.elrero.smartinsights.interfaces.OnSmileScaleQuestionAnswered;
import com.elrero.smartinsights.interfaces.OnSmileTextQuestionAnswered;
import com.elrero.smartinsights.interfaces.OnTextQuestionAnswered;
import com.elrero.smartinsights.models.Encuesta;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.Resultado;
import com.elrero.smartinsights.models.Resultadopendiente;
import com.elrero.smartinsights.models.Slide;
import com.elrero.smartinsights.questionfragments.LlamadaAccionFragment;
import com.elrero.smartinsights.questionfragments.MultipleAcuerdoFragment;
import com.elrero.smartinsights.questionfragments.MultipleChoiceFragment;
import com.elrero.smartinsights.questionfragments.MultipleChoicePictureFragment;
import com.elrero.smartinsights.questionfragments.PortadaFragment;
import com.elrero.smartinsights.questionfragments.ScaleOneTenFragment;
import com.elrero.smartinsights.questionfragments.SingleChoiceFragment;
import com.elrero.smartinsights.questionfragments.SingleChoicePictureFragment;
import com.elrero.smartinsights.questionfragments.SmileScaleFragment;
import com.elrero.smartinsights.questionfragments.SmileScaleTextFragment;
import com.elrero.smartinsights.questionfragments.TextQuestionFragment;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Question fragments call back into this activity through the listed interfaces, and it owns the
 * question list, the current index and the collected answers they feed.
 */
public class MainActivity extends AppCompatActivity implements OnMultipleChoiceQuestionAnswered,
        OnSmileScaleQuestionAnswered , OnTextQuestionAnswered,
        OnScaleOneTenQuestionAnswered, OnSingleChoiceQuestionAnswered ,
        OnMessageFragmentPresented , OnSmileTextQuestionAnswered, OnMultipleAcuerdoAnswered{

    Handler myHandler =  new Handler();
    /**
     * While false, the idle Timer may open SliderActivity. It is set true whenever a question is
     * shown or the slider is started, and false after the download finishes or when the hour
     * window discards a result.
     */
    boolean isActive = false;
    /**
     * Epoch milliseconds of the last tap on mainLL, or of onCreate and onResume; idle seconds are
     * measured from this value.
     */
    Long lastInteraction = 0L;
    /**
     * Replaced in onResume and cancelled in onPause and onSaveInstanceState.
     */
    Timer updateTimer =  new Timer();
    /**
     * Index into mQuestions of the next question to show. nextQuestion increments it after
     * scheduling a fragment, so while a question is on screen it points one past that question.
     */
    Integer currentQuestion= 0;
    /**
     * Position inside the Realm results of Encuesta, not a uid. Values above 999 make
     * selectQuestionarie pick a survey at random, and saveResultados sets 1000 to force a new
     * pick.
     */
    Integer encuestaID = 1000;
    /**
     * Uid of the selected survey. It is passed to every fragment and used as the Firebase child
     * under resultados.
     */
    String encuestaKey = "";

    /**
     * Questions of the selected survey in orden order, rebuilt by selectQuestionarie.
     */
    ArrayList<Question> mQuestions  = new ArrayList<>();
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();

    /**
     * Holds one entry per answer, and several entries for multiple choice and agreement questions.
     * It survives rotation through the saved instance state.
     */
    ArrayList<Resultado> mResultados = new ArrayList<>();
    /**
     * Comment text keyed by question key, filled only by smile questions with a comment and
     * written as one comentarios map.
     */
    HashMap<String , String> comentarios = new HashMap<>();

    /**
     * Time at which the question at index 1 is shown; saveResultados measures the answer time from
     * it.
     */
    Long tInicial = 0L;

    /**
     * Survey whose time and hour limits saveResultados checks; it is replaced only when
     * selectQuestionarie makes a random pick.
     */
    Encuesta mEncuesta = new Encuesta();
    private ProgressDialog mAuthProgressDialog;

    RelativeLayout mainLL;
    FrameLayout mFrame;
    ImageView logoIV;
    ProgressBar progreso;


// menu


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_agent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.logout) {

            // Any Resultadopendiente row stored by Sugar counts as an unsynced result, and logout
            // is refused while one exists.
            List<Resultadopendiente> localresultados = Select.from(Resultadopendiente.class).list();

            if(localresultados.size()>0) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(this, R.style.CustomTheme_Dialog);
                alertbox.setTitle("ATENCION!!");
                alertbox.setMessage("Aun existen resultados pendientes de sincronizar. Por favor sincroniza los datos para poder cerrar sesion.");

                alertbox.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertbox.setIcon(android.R.drawable.ic_dialog_info);

                alertbox.setCancelable(false);
                alertbox.create().show();

                // Returning false leaves the user signed in and the menu event unconsumed.
                return false;
            }

            // The log entry is written before signOut because the path key is built from the
            // current user's email.
            HashMap<String ,Object> myMap = new HashMap<>();
            myMap.put("android_os", Utils.getAndroidVersion(Build.VERSION.SDK_INT));
            myMap.put("android_skd", Build.VERSION.SDK_INT);
            myMap.put("app_version", getResources().getString(R.string.app_version));
            myMap.put("build_version", getResources().getString(R.string.build_version));
            myMap.put("dispositivo", Build.DEVICE);
            myMap.put("modelo", Build.MODEL);
            myMap.put("fabricante", Build.MANUFACTURER);
            myMap.put("fecha", Calendar.getInstance().getTimeInMillis());
            myMap.put("fecha_s", Utils.getDateFromLong(Calendar.getInstance().getTimeInMillis()));
            myMap.put("tipo", "CERRO SESION");
            // push creates a new unique child under logs, then under the encoded email, so each
            // logout adds an entry instead of replacing one.
            FirebaseDatabase.getInstance().getReference("logs").child(Utils.encodeEmail(FirebaseAuth.getInstance().getCurrentUser().getEmail())).push().setValue(myMap);

            FirebaseAuth.getInstance().signOut();

            // Clearing both flags marks the device as logged out with no downloaded surveys.
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("loged", false);
            editor.putBoolean("encuestas",false);
            editor.apply();

            // The results are queried first and deleted inside a transaction on the same instance,
            // which is closed afterwards.
            Realm mRealm = Realm.getDefaultInstance();
            final RealmResults<Encuesta> encuesta = mRealm.where(Encuesta.class).findAll();
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    encuesta.deleteAllFromRealm();
                }
            });
            mRealm.close();

            // Questions and answers live in Sugar tables, separate from the Realm surveys, so they
            // are cleared on their own.
            Question.deleteAll(Question.class);
            Respuesta.deleteAll(Respuesta.class);
            Intent i = new Intent(this,UpdatePasswordActivity.class);
            startActivity(i);
            // finish removes this screen, so going back from the password screen does not return
            // to a signed-out survey.
            finish();
            return true;
        }

        // This branch does not return, so the event still reaches super.onOptionsItemSelected.
        if (id == R.id.verencuestas) {
            Intent i = new Intent(this,AgenteEncuestasActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports true only when an active network exists and is connected; the download code uses it
     * to decide whether to start image downloads.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainLL = (RelativeLayout)findViewById(R.id.mainLL);
        mFrame =(FrameLayout) findViewById(R.id.fragmentContainer);
        logoIV = (ImageView) findViewById(R.id.logoIV);
        progreso = (ProgressBar)findViewById(R.id.progreso);
        // The idle clock starts at creation, so the slider cannot open during the first ten
        // seconds.
        lastInteraction = Calendar.getInstance().getTimeInMillis();
        mainLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastInteraction = Calendar.getInstance().getTimeInMillis();
            }
        });
        if(savedInstanceState != null){
            // The saved index points one past the question that was on screen, so it is stepped
            // back to show that question again. For example, a saved 3 becomes 2, nextQuestion
            // shows index 2 and moves it back to 3.
            currentQuestion = savedInstanceState.getInt("current_question");
            if (currentQuestion > 0) currentQuestion --;
            encuestaID = savedInstanceState.getInt("current_questionarie");
            isActive =  savedInstanceState.getBoolean("isActive");
            // Restored answers stay in mResultados, and the download callback below does not clear
            // them.
            mResultados = savedInstanceState.getParcelableArrayList("resultados");

        }

        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE);
        boolean encuestas = prefs.getBoolean("encuestas", false);
        // Missing preferences fall back to defaults; "1" for region, distrito and sucursal is the
        // same value that the survey filter treats as matching any location.
        String empresa_uid = prefs.getString("empresa_uid","uid");
        String color_primario = prefs.getString("color_primario","#5825b4");
        String color_secundario = prefs.getString("color_secundario","#441ba2");
        String nombre = prefs.getString("nombre","nombre");
        String logo = prefs.getString("logo","logo");
        String region = prefs.getString("region","1");
        String distrito = prefs.getString("distrito","1");
        String sucursal = prefs.getString("sucursal","1");

        Picasso.with(this).load(logo).into(logoIV);

        // Lollipop and later accept a tint list directly, while older versions need the drawable
        // wrapped, tinted and unwrapped through DrawableCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progreso.setProgressTintList(ColorStateList.valueOf(Color.parseColor(color_secundario)));
        }else {
            Drawable progressDrawable = progreso.getProgressDrawable();
            progressDrawable = DrawableCompat.wrap(progressDrawable);
            DrawableCompat.setTint(progressDrawable, Color.parseColor(color_secundario));
            progreso.setProgressDrawable(DrawableCompat.unwrap(progressDrawable));
        }

        ActionBar mAction = getSupportActionBar();
        mAction.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color_primario)));
        mAction.setTitle(nombre);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color_secundario));
        }



            // The dialog cannot be cancelled and is dismissed only from the Firebase callbacks,
            // which blocks the screen until the download ends or fails.
            mAuthProgressDialog = new ProgressDialog(this);
            mAuthProgressDialog.setTitle("ESPERE");
            mAuthProgressDialog.setMessage("Descargando datos de encuestas");
            mAuthProgressDialog.setCancelable(false);
            mAuthProgressDialog.show();

            // The cache is emptied before the query, so only the surveys fetched now remain
            // afterwards.
            Realm mRealm = Realm.getDefaultInstance();
            final RealmResults<Encuesta> encuesta = mRealm.where(Encuesta.class).findAll();
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    encuesta.deleteAllFromRealm();
                }
            });
            mRealm.close();

            Question.deleteAll(Question.class);
            Respuesta.deleteAll(Respuesta.class);


            // The server filters by empresa_uid, and the remaining location and state checks run
            // on the device in onDataChange.
            mDatabase.getReference().child("encuestas").orderByChild("empresa_uid").equalTo(empresa_uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // With no surveys for the company, the dialog closes and nothing is selected,
                    // and the encuestas flag is left unchanged.
                    if(dataSnapshot.getValue() == null){
                        mAuthProgressDialog.dismiss();
                        return;
                    }
                    for (DataSnapshot snap : dataSnapshot.getChildren()) {
                        HashMap<String, Object> encuesta = (HashMap<String, Object>) snap.getValue();

                        // Keeps only ACTIVO surveys whose region, distrito and sucursal each equal
                        // this device's stored value or equal "1". For example, a survey with
                        // region "1", distrito "4" and sucursal "1" matches any device stored with
                        // distrito "4".
                        if (encuesta.get("estado").equals("ACTIVO") && (encuesta.get("region").equals(region) || encuesta.get("region").equals("1")) && (encuesta.get("distrito").equals(distrito) || encuesta.get("distrito").equals("1")) && (encuesta.get("sucursal").equals(sucursal) || encuesta.get("sucursal").equals("1"))) {
                        // This local variable hides the mEncuesta field, so the survey stored here
                        // does not change the survey used by saveResultados.
                        final  Encuesta mEncuesta = new Encuesta(encuesta, snap.getKey());

                        // Surveys go to Realm in synchronous transactions, and questions and
                        // answers are saved to Sugar straight away on this thread.
                        Realm realmEncuesta = Realm.getDefaultInstance();
                        realmEncuesta.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.insertOrUpdate(mEncuesta);
                                }
                            });
                        realmEncuesta.close();

                            // A survey without preguntas is stored in Realm but gets no questions
                            // and no closing question.
                            if (encuesta.get("preguntas") != null) {
                                HashMap<String, Object> preguntas = (HashMap<String, Object>) encuesta.get("preguntas");
                                for (String preguntaId : preguntas.keySet()) {
                                    HashMap<String, Object> pregunta = (HashMap<String, Object>) preguntas.get(preguntaId);

                                    Question mQuestion = new Question(pregunta, mEncuesta.getUid(), preguntaId,empresa_uid);

                                    // The type is rewritten before saving so that nextQuestion
                                    // later picks SmileScaleTextFragment for smile questions that
                                    // ask for a comment.
                                    if (mQuestion.getTipo().equals("smile") && mQuestion.isComentario()) {
                                        mQuestion.setTipo("smile_comentario");
                                    }

                                    // Firebase returns respuestas either as a map keyed by id or,
                                    // when the keys are sequential integers, as a list with null
                                    // gaps; both forms are read below.
                                    if (pregunta.get("respuestas") != null) {

                                        // RETROCOMPATIBILIDAD DE CUESRIONARIOS CON ID NO ENUMERADOS

                                        if (pregunta.get("respuestas") instanceof HashMap) {
                                            HashMap<String, Object> respuestas = (HashMap<String, Object>) pregunta.get("respuestas");
                                            for (String respuestaID : respuestas.keySet()) {
                                                HashMap<String, Object> respuesta = (HashMap<String, Object>) respuestas.get(respuestaID);
                                                Respuesta mRespuesta = new Respuesta(respuesta, mEncuesta.getUid(), preguntaId, respuestaID);

                                                // An image download starts for each answer with a
                                                // url while online. Offline, the answer is still
                                                // saved, but no download starts here.
                                                if (mRespuesta.getUrl() != null && isNetworkAvailable()) {
                                                    new DownloadAssetTask(MainActivity.this, respuestaID , "respuesta").execute(mRespuesta.getUrl());
                                                }

                                                // One answer with a non-empty url is enough to
                                                // switch the whole question to the picture fragment,
                                                // turning multiple into multipleurl and unica into
                                                // unicaurl.
                                                if (mQuestion.getTipo().equals("multiple") && !TextUtils.isEmpty(mRespuesta.getUrl())) {
                                                    mQuestion.setTipo("multipleurl");
                                                }
                                                if (mQuestion.getTipo().equals("unica") && !TextUtils.isEmpty(mRespuesta.getUrl())) {
                                                    mQuestion.setTipo("unicaurl");
                                                }

                                                SugarRecord.save(mRespuesta);
                                            }
                                        } else if (pregunta.get("respuestas") instanceof ArrayList) {
                                            ArrayList<Object> respuestas = (ArrayList<Object>) pregunta.get("respuestas");
                                            for (int i = 0; i < respuestas.size(); i++) {
                                                HashMap<String, Object> respuesta = (HashMap<String, Object>) respuestas.get(i);
                                                // Null entries are gaps left by missing list indexes
                                                // and are skipped.
                                                if (respuesta != null) {
                                                    // List answers have no keys of their own, so the id
                                                    // is built from the question and the index. For
                                                    // example, the third element of question p3 gets
                                                    // "p3-2".
                                                    String respuestaID = preguntaId + "-" + String.valueOf(i);
                                                    Respuesta mRespuesta = new Respuesta(respuesta, mEncuesta.getUid(), preguntaId, respuestaID);

                                                    if (mRespuesta.getUrl() != null && isNetworkAvailable()) {
                                                        new DownloadAssetTask(MainActivity.this, respuestaID , "respuesta").execute(mRespuesta.getUrl());
                                                    }

                                                    if (mQuestion.getTipo().equals("multiple") && !TextUtils.isEmpty(mRespuesta.getUrl())) {
                                                        mQuestion.setTipo("multipleurl");
                                                    }
                                                    if (mQuestion.getTipo().equals("unica") && !TextUtils.isEmpty(mRespuesta.getUrl())) {
                                                        mQuestion.setTipo("unicaurl");
                                                    }

                                                    SugarRecord.save(mRespuesta);
                                                }
                                            }

                                        }
                                    }

                                    // The question is saved after its answers because the answer
                                    // urls above may have changed its type.
                                    SugarRecord.save(mQuestion);
                                }



                                // One more question is added per survey. It is built from the
                                // survey's final message and preguntas.size() + 1 and stored like
                                // the others.
                                Question finalQuestion = new Question("mensaje", preguntas.size() + 1, mEncuesta.getMensajefinal(), 0, "final", mEncuesta.getUid(), false, "", "FINALIZAR", false,"llavef",empresa_uid);
                                SugarRecord.save(finalQuestion);
                            }
                        }
                    }
                    // Runs only after every survey has been stored, so selectQuestionarie sees the
                    // full Realm and Sugar data. isActive starts false so the idle timer can run
                    // until nextQuestion sets it.
                    isActive = false;
                    selectQuestionarie();
                    mAuthProgressDialog.dismiss();
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The flag records that survey data has been downloaded.
                    editor.putBoolean("encuestas", true);
                    editor.apply();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On a cancelled query only the dialog closes; no survey is selected.
                    mAuthProgressDialog.dismiss();
                }
            });


    }




    private void downloadSliderImages(){
        ArrayList<Slide> slides = new ArrayList<>();

        Slide slide1 = new Slide("imagen", "http://www.bank.example/portal/images/2.jpg", "id1");
        slides.add(slide1);
        SugarRecord.save(slide1);

        Slide slide2 = new Slide("imagen", "http://blog.example/images/slide2.jpg", "id2");
        slides.add(slide2);
        SugarRecord.save(slide2);

        Slide slide3 = new Slide("video", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/videos%2Fslide.mp4?alt=media&token=YOUR_TOKEN", "id3");
        slides.add(slide3);
        SugarRecord.save(slide3);

        Slide slide4 = new Slide("imagen", "http://cdn.soy502.com/sites/default/files/styles/full_node/public/app_5.jpg", "id4");
        slides.add(slide4);
        SugarRecord.save(slide4);
    }



    public void selectQuestionarie(){

        Realm mRealm = Realm.getDefaultInstance();
        // The results are re-read on each call, so encuestaID always indexes the current set of
        // stored surveys.
        final RealmResults<Encuesta> encuesta = mRealm.where(Encuesta.class).findAll();

        // An id above 999 means no questionnaire is selected yet: pick one at random
        if(encuestaID!= null && encuestaID>999){
            if(encuesta.size() >1 ) {
                // nextInt(size) returns 0 to size - 1; with three surveys the pick is 0, 1 or 2.
                encuestaID = new Random().nextInt(encuesta.size());
            }else {
                encuestaID = 0;
            }

           // With a restored id below 1000 this branch is skipped and mEncuesta keeps its previous
           // value.
           mEncuesta = encuesta.get(encuestaID);
        }

        mQuestions.clear();




        // Loads the questions whose idcuestionario equals the selected survey's uid, sorted by the
        // orden column.
        List<Question> result = Select.from(Question.class).where(Condition.prop("idcuestionario").eq(encuesta.get(encuestaID).getUid())).orderBy("orden").list();
        encuestaKey = encuesta.get(encuestaID).getUid();
        for(int i = 0;i < result.size(); i++) {
            mQuestions.add(result.get(i));
        }

        // The maximum is the last index, so the bar is full when the last question is shown; eight
        // questions give a maximum of 7.
        progreso.setMax(mQuestions.size()-1);

        // Shows the question at currentQuestion, which is 0 for a fresh survey or the restored
        // index after rotation.
        nextQuestion();
    }


    private void startSliderActivity(){
        // isActive is set before starting the slider so the next timer tick does not start it
        // again.
        isActive = true;
        Intent intent =  new Intent(this, SliderActivity.class);
        startActivity(intent);
    }

    public void nextQuestion() {

        // The clock starts when index 1 is shown, so the time spent on the first screen is left
        // out of tiempo.
        if (currentQuestion ==1) {
            tInicial = Calendar.getInstance().getTimeInMillis();
        }


        // An index past the end means the survey is complete, and control passes to
        // saveResultados.
        if(currentQuestion < mQuestions.size()) {
            isActive = true;
            // The frame slides out first, and the new fragment is swapped in 500 ms later, when
            // that animation ends.
            YoYo.with(Techniques.SlideOutLeft).duration(500).playOn(mFrame);
            progreso.setProgress(currentQuestion);
            Fragment questionFragment;
            Question mQuestion = mQuestions.get(currentQuestion);


           // Every fragment receives the survey key and the current question's ids; only the cover
           // and nps types add extra arguments.
           Bundle bundle =  new Bundle();
            bundle.putString("encuesta_key", encuestaKey);
            bundle.putString("pregunta_key",mQuestions.get(currentQuestion).getIdpregunta());
            bundle.putString("pregunta_uid", mQuestions.get(currentQuestion).getFbid());

            questionFragment = null;
            // Types set during the download, such as unicaurl, multipleurl and smile_comentario,
            // get their own fragments. An unknown type leaves the fragment null, so nothing is
            // replaced, but the index still advances.
            switch (mQuestion.getTipo()) {
                case "caratula":
                    bundle.putString("cuestionario", encuestaKey);
                    questionFragment = new PortadaFragment();
                    break;
                case "unica":
                    questionFragment = new SingleChoiceFragment();
                    break;
                case "unicaurl":
                    questionFragment = new SingleChoicePictureFragment();
                    break;
                case "multiple":
                    questionFragment = new MultipleChoiceFragment();
                    break;
                case "multipleurl":
                    questionFragment = new MultipleChoicePictureFragment();
                    break;
                case "multiple_acuerdo":
                    questionFragment = new MultipleAcuerdoFragment();
                    break;
                case "smile":
                    questionFragment = new SmileScaleFragment();
                    break;
                case "smile_comentario":
                    questionFragment = new SmileScaleTextFragment();
                    break;
                case "texto":
                    questionFragment = new TextQuestionFragment();
                    break;
                case "escala":
                    questionFragment = new ScaleOneTenFragment();
                    break;
                case "nps":
                    bundle.putBoolean("nps", true);
                    questionFragment = new ScaleOneTenFragment();
                    break;
                case "accion":
                    questionFragment = new LlamadaAccionFragment();
                    break;
                case "mensaje":
                    questionFragment = new LlamadaAccionFragment();
                    break;
                default:
                    break;
            }


        if(questionFragment != null) {
            questionFragment.setArguments(bundle);
            final Fragment finalQuestionFragment = questionFragment;

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // The commit runs 500 ms later, possibly after the state has been saved, so
                    // commitAllowingStateLoss is used.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, finalQuestionFragment).commitAllowingStateLoss();
                    YoYo.with(Techniques.SlideInRight).duration(700).playOn(mFrame);
                }
            };

            Handler myHandler = new Handler();
            myHandler.postDelayed(myRunnable, 500);
        }
            // Advanced right away, before the delayed replace runs, so the index points past the
            // question being shown.
            currentQuestion++;

        }else{

            saveResultados();

        }
    }

    private void saveResultados(){
        FirebaseDatabase mDatabase =  FirebaseDatabase.getInstance();
        // push().getKey() only generates a unique key on the device; the write happens later with
        // setValue.
        String id = mDatabase.getReference("resultados").child(encuestaKey).push().getKey();
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE);


        // Each location field is also stored with the timestamp appended, so distrito "4" at time
        // 123456 gives "4_123456", pairing the location with the time in one value.
        HashMap<String , Object> mapaResultado = new HashMap<>();

        Long fecha =  Calendar.getInstance().getTimeInMillis();
        mapaResultado.put("fecha",fecha);
        mapaResultado.put("origen","app_android");
        mapaResultado.put("empresa_uid",prefs.getString("empresa_uid","1"));
        mapaResultado.put("empresa_uid_t",prefs.getString("empresa_uid","1")+"_"+fecha.toString());
        mapaResultado.put("distrito",prefs.getString("distrito","1"));
        mapaResultado.put("distrito_t",prefs.getString("distrito","1")+"_"+fecha.toString());
        mapaResultado.put("sucursal",prefs.getString("sucursal","1"));
        mapaResultado.put("sucursal_t",prefs.getString("sucursal","1")+"_"+fecha.toString());
        mapaResultado.put("region",prefs.getString("region","1"));
        mapaResultado.put("region_t",prefs.getString("region","1")+"_"+fecha.toString());
        mapaResultado.put("usuario", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        mapaResultado.put("usuario_t", FirebaseAuth.getInstance().getCurrentUser().getEmail()+"_"+fecha.toString());

        // Elapsed seconds since tInicial; 95500 ms gives 95.5.
        Double tiempo = ((fecha-tInicial) / 1000.0);
        mapaResultado.put("tiempo", tiempo);
        // The limits apply only when both are above zero. A time outside them marks the result
        // invalido, but it is still written.
        if(mEncuesta.getTiempo_min() >0 && mEncuesta.getTiempo_max() > 0 && (tiempo<mEncuesta.getTiempo_min() || tiempo>mEncuesta.getTiempo_max())) {
            mapaResultado.put("invalido", true);
        }

        // Outside the survey's hour window, when both hours are above zero, the answers are
        // dropped without writing and the same survey starts over. With 8 and 18, hour 19 is
        // rejected while 18:59 passes because HOUR_OF_DAY is 18.
        if(mEncuesta.getHora_in() >0 && mEncuesta.getHora_fin() > 0 && (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)<mEncuesta.getHora_in() || Calendar.getInstance().get(Calendar.HOUR_OF_DAY)>mEncuesta.getHora_fin())){
            mResultados.clear();
            comentarios.clear();
            currentQuestion = 0;
            isActive=false;
            selectQuestionarie();
            return;
        }


        // Answers are grouped by question fbid according to type. multiple types become a list of
        // answer ids and multiple_acuerdo a map from answer id to value. unica types store one
        // answer id, escala and nps one integer, and other types the answer text. For single-value
        // types a later result for the same question overwrites an earlier one.
        for(int x =0; x< mQuestions.size();x++ ) {

            if (mQuestions.get(x).getTipo().equals("multiple") || mQuestions.get(x).getTipo().equals("multipleurl")) {
                ArrayList<String> multipleRespuestas = new ArrayList<>();
                for (int i = 0; i < mResultados.size(); i++) {
                    if (mResultados.get(i).getIdpregunta().equals(mQuestions.get(x).getFbid())) {
                        multipleRespuestas.add(mResultados.get(i).getIdrespuesta());
                    }
                }
                mapaResultado.put(mQuestions.get(x).getFbid(), multipleRespuestas);
            }else if (mQuestions.get(x).getTipo().equals("multiple_acuerdo")) {
                HashMap<String,String> acuerdos = new HashMap<>();
                for (int i = 0; i < mResultados.size(); i++) {
                    if (mResultados.get(i).getIdpregunta().equals(mQuestions.get(x).getFbid())) {
                        acuerdos.put(mResultados.get(i).getIdrespuesta(),mResultados.get(i).getRespuesta());
                    }
                }
                mapaResultado.put(mQuestions.get(x).getFbid(), acuerdos);
            }else {
                if (mQuestions.get(x).getTipo().equals("unica") || mQuestions.get(x).getTipo().equals("unicaurl")) {
                    for (int i = 0; i < mResultados.size(); i++) {
                        if (mResultados.get(i).getIdpregunta().equals(mQuestions.get(x).getFbid())) {
                            mapaResultado.put(mQuestions.get(x).getFbid(), mResultados.get(i).getIdrespuesta());
                        }
                    }
                } else if (mQuestions.get(x).getTipo().equals("escala") || mQuestions.get(x).getTipo().equals("nps")) {
                    for (int i = 0; i < mResultados.size(); i++) {
                        if (mResultados.get(i).getIdpregunta().equals(mQuestions.get(x).getFbid())) {
                            // The scale answer arrives as text and must parse as an integer, or
                            // parseInt throws.
                            mapaResultado.put(mQuestions.get(x).getFbid(), Integer.parseInt(mResultados.get(i).getRespuesta()));
                        }
                    }
                } else {
                    for (int i = 0; i < mResultados.size(); i++) {
                        if (mResultados.get(i).getIdpregunta().equals(mQuestions.get(x).getFbid())) {
                            mapaResultado.put(mQuestions.get(x).getFbid(), mResultados.get(i).getRespuesta());
                        }
                    }
                }
            }
        }

        // All comments go into one map under comentarios; the map is empty when no
        // smile-with-comment question was answered.
        mapaResultado.put("comentarios", comentarios);


            // The result lands under resultados, then the survey key, then the key generated
            // above.
            mDatabase.getReference("resultados").child(encuestaKey).child(id).setValue(mapaResultado);

        mResultados.clear();
        comentarios.clear();
        currentQuestion = 0;
        // Setting 1000 makes selectQuestionarie pick a random survey for the next respondent.
        encuestaID = 1000;
        selectQuestionarie();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is saved only when the activity is not finishing. The timer is cancelled here as
        // well as in onPause.
        if (!isFinishing()) {
            super.onSaveInstanceState(outState);
            outState.putInt("current_question", currentQuestion);
            outState.putInt("current_questionarie", encuestaID);
            outState.putBoolean("isActive",isActive);
            outState.putParcelableArrayList("resultados",mResultados);
            updateTimer.cancel();
        }
    }

    /**
     * Uses type names that differ from those in nextQuestion, commits at once without the
     * slide-out delay, and advances the index.
     */
    public void btnNextQuestion(View v)
    {
        if(currentQuestion < mQuestions.size()) {
            isActive = true;
            Fragment questionFragment;
            Question mQuestion = mQuestions.get(currentQuestion);

            questionFragment = null;
            switch (mQuestion.getTipo()) {
                case "opcion_unica":
                    questionFragment = new SingleChoiceFragment();
                    break;
                case "opcion_multiple":
                    questionFragment = new MultipleChoiceFragment();
                    break;
                case "smiles":
                    questionFragment = new SmileScaleFragment();
                    break;
                case "texto":
                    questionFragment = new TextQuestionFragment();
                    break;
                case "escaladiez":
                    questionFragment = new ScaleOneTenFragment();
                    break;
                default:
                    questionFragment = null;
                    break;
            }


            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, questionFragment).commit();
            YoYo.with(Techniques.SlideInRight).duration(300).playOn(mFrame);
            currentQuestion++;
        }

    }


    @Override
    public void onBackPressed() {

            // The dialog cannot be dismissed by tapping outside, so leaving needs an explicit Si.
            android.support.v7.app.AlertDialog.Builder alertbox = new android.support.v7.app.AlertDialog.Builder(this,R.style.CustomTheme_Dialog);
            alertbox.setTitle("Deseas salir de la aplicacion?");
            alertbox.setMessage("Si continuas puedes perder la informacion o el estado de los datos.");


            alertbox.setPositiveButton("Si",
                    new  DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only finish is called; the timer and the collected answers are not
                            // saved here.
                            finish();
                        }
                    });

            alertbox.setNegativeButton("No",
                    new  DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //if this button is clicked, just close
                            //the dialog box and do nothing
                            dialog.dismiss();
                        }
                    });

            alertbox.setIcon(android.R.drawable.ic_dialog_info);

            alertbox.setCancelable(false);
            alertbox.create().show();



    }



    @Override
    protected void onResume() {
        super.onResume();
        Log.d("STATE", "onResume: ");
        // Resetting the idle clock on resume gives a full ten seconds after returning, for example
        // from SliderActivity.
        lastInteraction = Calendar.getInstance().getTimeInMillis();

        // The check runs every second, starting immediately, on the Timer's background thread.
        // Timer.cancel in onPause or onSaveInstanceState ends this schedule. A cancelled Timer
        // accepts no new tasks, so a new Timer is created each time the screen resumes.
        updateTimer.cancel();
        updateTimer = new Timer();
        // A cancelled Timer accepts no new tasks, so scheduling on the new instance created just
        // above is what restarts the checks.
        updateTimer.purge();
        // Every second, open the slider after more than 10 seconds without interaction
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                try {

                    // No idle check is made while a survey is in progress.
                    if (!isActive) {
                        Long currentTimestamp = Calendar.getInstance().getTimeInMillis();
                        // Integer division truncates, so 10.9 seconds counts as 10, and the slider
                        // opens at the first check with at least 11 seconds.
                        int seconds = (int) ((currentTimestamp - lastInteraction) / 1000);

                        String msg = "Diferencia es: " + seconds;

                       if (seconds > 10) {
                            startSliderActivity();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 0L , 1000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("STATE", "PAUSE: ");
        // Stops the idle checks while the screen is not in the foreground; onResume creates a new
        // Timer.
        updateTimer.cancel();
    }



    // A destino of 9752 jumps to the last question; any other non-zero value jumps to that question
    @Override
    public void OnTextQuestionAnswered( String respuesta, String preguntaKey, Integer destino) {
        // Text answers have no answer id, so idrespuesta is empty and saveResultados stores the
        // text itself.
        Resultado r = new Resultado();
        r.setIdcuestionario(encuestaKey);
        r.setIdpregunta(preguntaKey);
        r.setIdrespuesta("");
        r.setRespuesta(respuesta);
        mResultados.add(r);

        if(destino == 9752){
            currentQuestion = mQuestions.size() - 1;
        }else if(destino != 0){
            // destino is a 1-based question position, and nextQuestion shows index
            // currentQuestion, so destino 5 shows index 4. A destino of 0 keeps the sequential
            // order.
            currentQuestion = destino - 1;
        }

        nextQuestion();
    }

    @Override
    public void OnSmileScaleQuestionAnswered(String respuesta, Integer destino, String preguntaKey) {
        // The jump is applied before recording; the result does not depend on currentQuestion, so
        // this order gives the same outcome as in the text callback.
        if(destino == 9752){
            currentQuestion = mQuestions.size() - 1;
        }else if(destino != 0){
            currentQuestion = destino - 1;
        }
        Resultado r = new Resultado();
        r.setIdcuestionario(encuestaKey);
        r.setIdpregunta(preguntaKey);
        r.setIdrespuesta("");
        r.setRespuesta(respuesta);
        mResultados.add(r);
        nextQuestion();
    }

    @Override
    public void OnSingleChoiceQuestionAnswered(Integer destino, String cadena, String idRespuesta, String idPregunta) {
        if(destino == 9752){
            currentQuestion = mQuestions.size() - 1;
        }else if(destino != 0){
            currentQuestion = destino - 1;
        }
        Resultado r = new Resultado();
        r.setIdcuestionario(encuestaKey);
        r.setIdpregunta(idPregunta);
        r.setIdrespuesta(idRespuesta);
        r.setRespuesta(cadena);
        mResultados.add(r);
        nextQuestion();
    }

    @Override
    public void OnScaleOneTenQuestionAnswered(Integer destino, String respuesta, String preguntaKey) {
        if(destino == 9752){
            currentQuestion = mQuestions.size() - 1;
        }else if(destino != 0){
            currentQuestion = destino - 1;
        }
        Resultado r = new Resultado();
        r.setIdcuestionario(encuestaKey);
        r.setIdpregunta(preguntaKey);
        r.setIdrespuesta("");
        r.setRespuesta(respuesta);
        mResultados.add(r);
        nextQuestion();
    }
    @Override
    public void OnMultipleChoiceQuestionAnswered(ArrayList<String> respuestas, String idPregunta) {
        // Each selected key becomes its own Resultado. An empty selection adds nothing, and
        // saveResultados then writes an empty list for the question. No branching is applied.
        for(int i=0;i<respuestas.size();i++){
            String key =  respuestas.get(i);
            Resultado r = new Resultado();
            r.setIdcuestionario(encuestaKey);
            r.setIdpregunta(idPregunta);
            r.setIdrespuesta(key);
            r.setRespuesta(key);

            mResultados.add(r);
            Log.d("KEY", key);
        }

        nextQuestion();
    }
    @Override
    public void OnMessageFragmentPresented() {
        nextQuestion();
    }

    @Override
    public void OnSmileTextQuestionAnswered(String respuesta, Integer destino, String preguntaKey, String comentario) {
        if(destino == 9752){
            currentQuestion = mQuestions.size() - 1;
        }else if(destino != 0){
            currentQuestion = destino - 1;
        }
        Resultado r = new Resultado();
        r.setIdcuestionario(encuestaKey);
        r.setIdpregunta(preguntaKey);
        r.setIdrespuesta("");
        r.setRespuesta(respuesta);
        mResultados.add(r);

        // Stored per question key, so answering the same question again replaces the earlier
        // comment.
        comentarios.put(preguntaKey, comentario);

        nextQuestion();
    }

    @Override
    public void OnMultipleAcuerdoAnswered(HashMap<String, Integer> respuestas, String preguntaKey) {
        // Each statement key becomes a Resultado whose value is the integer as text, for example 4
        // becomes "4"; saveResultados rebuilds the map from these. No branching is applied.
        Iterator it = respuestas.keySet().iterator();
        while (it.hasNext()){
            String key = (String)it.next();
            Resultado r = new Resultado();
            r.setIdcuestionario(encuestaKey);
            r.setIdpregunta(preguntaKey);
            r.setIdrespuesta(key);
            r.setRespuesta(String.valueOf(respuestas.get(key)));
            mResultados.add(r);
        }
        nextQuestion();
    }

}
