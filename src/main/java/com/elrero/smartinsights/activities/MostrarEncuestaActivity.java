/*
 * Runs a full-screen survey on a kiosk-style screen. It loads one survey's questions from the
 * local Sugar store and shows each one as a fragment chosen by its type. The fragments report
 * answers back through the listener interfaces. On the last question it builds a result map and
 * writes it to Firebase and to local pending tables. Control loops: selectQuestionarie fills
 * mQuestions and calls nextQuestion, each answer callback records a Resultado and calls
 * nextQuestion, and past the end saveResultados stores everything and calls selectQuestionarie to
 * start over. A one-second Timer started in onResume watches lastInteraction to open
 * SliderActivity after idle time and to reload the survey after tiempo_reload seconds.
 */
package com.elrero.smartinsights.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.squareup.picasso.Picasso;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.SliderActivity;
import com.elrero.smartinsights.Utilss;
import com.elrero.smartinsights.async.DownloadAssetTask;
import com.elrero.smartinsights.fragments.MensajeFinalFragment;
import com.elrero.smartinsights.interfaces.OnMensajeFinalShowed;
import com.elrero.smartinsights.interfaces.OnMessageFragmentPresented;
import com.elrero.smartinsights.interfaces.OnMultipleAcuerdoAnswered;
import com.elrero.smartinsights.interfaces.OnMultipleChoiceQuestionAnswered;
import com.elrero.smartinsights.interfaces.OnScaleOneTenQuestionAnswered;
import com.elrero.smartinsights.interfaces.OnSingleChoiceQuestionAnswered;
import com.elrero.smartinsights.interfaces.OnSmileScaleQuestionAnswered;
import com.elrero.smartinsights.interfaces.OnSmileTextQuestionAnswered;
import com.elrero.smartinsights.interfaces.OnTextQuestionAnswered;
import com.elrero.smartinsights.models.ComentarioRealmPendiente;
import com.elrero.smartinsights.models.Comentariopendiente;
import com.elrero.smartinsights.models.Encuesta;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.RespuestaRealmPendiente;
import com.elrero.smartinsights.models.Respuestapendiente;
import com.elrero.smartinsights.models.Resultado;
import com.elrero.smartinsights.models.ResultadoRealmPendiente;
import com.elrero.smartinsights.models.Resultadopendiente;
import com.elrero.smartinsights.models.Slide;
import com.elrero.smartinsights.questionfragments.FeelingFragment;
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

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each implemented interface is a callback that a question fragment calls when it is answered or
 * presented. Every callback ends in nextQuestion, so the fragments advance the survey and this
 * class never advances it by itself. The one exception is the idle timer's reload, which restarts
 * the survey.
 */
public class MostrarEncuestaActivity extends AppCompatActivity implements OnMultipleChoiceQuestionAnswered,
        OnSmileScaleQuestionAnswered, OnTextQuestionAnswered, OnScaleOneTenQuestionAnswered,
        OnSingleChoiceQuestionAnswered, OnMessageFragmentPresented, OnSmileTextQuestionAnswered,
        OnMultipleAcuerdoAnswered, OnMensajeFinalShowed {


    /**
     * Container whose content nextQuestion replaces with each question fragment; it is also the
     * view that the slide-out and slide-in animations play on.
     */
    FrameLayout mFrame;
    /**
     * Index of the next question to show, not of the one on screen. nextQuestion displays
     * mQuestions[currentQuestion] and then increments it, so while question 2 is visible this
     * holds 3.
     */
    Integer currentQuestion = 0;
    /**
     * Questions of the current survey in "orden" order, rebuilt by selectQuestionarie each time a
     * survey starts or restarts.
     */
    ArrayList<Question> mQuestions = new ArrayList<>();
    /**
     * One entry per recorded answer; a multiple-choice answer adds one entry per selected option.
     * The list survives rotation through the saved state and is cleared after each save or reload.
     */
    ArrayList<Resultado> mResultados = new ArrayList<>();
    /**
     * Free-text comments keyed by question id, filled only by the smile-with-comment callback; a
     * second comment for the same question overwrites the first.
     */
    HashMap<String, String> comentarios = new HashMap<>();
    /**
     * Survey start time in milliseconds. It becomes the result's "fecha", the suffix of the *_t
     * keys and the base of the "tiempo" duration, and it is saved across recreation as "in_time".
     */
    Long tInicial = 0L;
    /**
     * Holds a start time restored from saved state until selectQuestionarie moves it into
     * tInicial; zero means there is nothing to restore.
     */
    Long tTemporal = 0L;

    ImageView logoIV;
    ProgressBar progreso;

    String encuestaID = "";
    String encuestaKey = "";
    RelativeLayout mainLL;

    Timer updateTimer = new Timer();
    /**
     * Millisecond timestamp of the last tap on the root layout or the last question change; the
     * timer subtracts it from the current time to measure idle seconds.
     */
    Long lastInteraction = 0L;
    /**
     * While false, the timer may open SliderActivity after idle time. It is set true once a
     * question beyond index 0 is shown or the slider is launched, and reset to false on resume,
     * reload and after saving.
     */
    boolean isActive = false;

    /**
     * Read from Firebase and handed to the final message fragment as its "terminar" argument; it
     * defaults to false when absent or offline.
     */
    boolean terminarAutomaticamente = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView or the framework rejects it, so
        // the window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//Remove title bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //Remove notification bar


        // Hides both the status bar and the navigation bar while keeping the layout stable. With
        // IMMERSIVE, a user swipe brings the bars back, and hideNavBar reapplies these flags
        // later.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );

        // Lets the activity show over the lock screen and keeps the display awake, so an
        // unattended device stays on the survey.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        mainLL = (RelativeLayout) findViewById(R.id.mainLL);
        mFrame = (FrameLayout) findViewById(R.id.fragmentContainer);
        logoIV = (ImageView) findViewById(R.id.logoIV);
        progreso = (ProgressBar) findViewById(R.id.progreso);

        Bundle bn = new Bundle();
        // The survey to run comes from the "encuestauid" extra; without extras encuestaID keeps
        // its empty default.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            encuestaID = extras.getString("encuestauid");
        }
        // Seeds the idle clock so the first timer ticks measure from creation rather than from
        // zero.
        lastInteraction = Calendar.getInstance().getTimeInMillis();
        // Only taps that reach this root layout reset the idle clock. Showing a new question
        // resets it too, in nextQuestion.
        mainLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastInteraction = Calendar.getInstance().getTimeInMillis();
            }
        });
        // Restores progress after recreation. The saved index points one past the visible
        // question, so it is stepped back. For example, a saved 3 becomes 2, nextQuestion
        // redisplays index 2 and increments back to 3. A saved 0 stays 0.
        if (savedInstanceState != null) {
            currentQuestion = savedInstanceState.getInt("current_question");
            if (currentQuestion > 0) {
                currentQuestion--;
            }
            isActive = savedInstanceState.getBoolean("isActive");
            mResultados = savedInstanceState.getParcelableArrayList("resultados");
            tTemporal = savedInstanceState.getLong("in_time");

        }

        // Forces the "isIdioma" preference to false on every start of this screen, then reads the
        // company settings from the same preference file.
        SharedPreferences preferences = this.getSharedPreferences(this.getResources().getString(R.string.pref_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isIdioma", false);
        editor.apply();
        preferences = this.getSharedPreferences(this.getResources().getString(R.string.pref_name), MODE_PRIVATE);

        // The company uid becomes part of the question query in selectQuestionarie and of the
        // cached logo file name below.
        empresa_uid = preferences.getString("empresa_uid", "uid");
        String color_primario = preferences.getString("color_primario", "#5825b4");
        String color_razon_secundario = preferences.getString("color_secundario", "#441ba2");
        String nombre = preferences.getString("nombre", "nombre");
        String logo = preferences.getString("logo", "logo");

        //Revisar si la imagen existe en el directorio de assets
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.getResources().getString(R.string.app_name) + "/assets";
        // A logo cached on external storage under empresa_<uid>.jpg is decoded directly. Otherwise
        // Picasso loads the logo URL from preferences, and, when a network is available, a
        // DownloadAssetTask is started with that URL.
        String filename = path + "/empresa_" + empresa_uid + ".jpg";
        if (new File(filename).exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(filename);
            logoIV.setImageBitmap(myBitmap);
        } else {
            Picasso
                    .with(this)
                    .load(logo)
                    .into(logoIV);
            if (isNetworkAvailable()) {
                new DownloadAssetTask(this, empresa_uid, "empresa").execute(logo);
            }
        }
        // Tints the progress bar with the stored secondary color. API 21 and later use a tint
        // list; older versions wrap the drawable with DrawableCompat, tint it and unwrap it back.
        // Color.parseColor throws on a malformed color string, so the stored value has to be a
        // valid color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progreso.setProgressTintList(ColorStateList.valueOf(Color.parseColor(color_razon_secundario)));
        } else {
            final Drawable progressDrawable = DrawableCompat.wrap(progreso.getProgressDrawable());
            DrawableCompat.setTint(progressDrawable, Color.parseColor(color_razon_secundario));
            progreso.setProgressDrawable(DrawableCompat.unwrap(progressDrawable));
        }

        // The status bar color only applies once the window draws system bar backgrounds, so that
        // flag is added before setting the color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color_razon_secundario));
        }
        // Purges cancelled tasks from the initial Timer. The timer that actually ticks is created
        // in startTimer from onResume.
        updateTimer.purge();

        // Online, the survey settings are read from Firebase first and the questionnaire starts
        // from those callbacks. Offline, it starts at once with whatever settings are already
        // held.
        if (isNetworkAvailable()) {
            getHorasUso();
        } else {
            selectQuestionarie();
        }

        // Re-hides the navigation bar when the visible frame shrinks by more than 15% of the root
        // height, as when a soft keyboard opens. For example, with a height of 1280 and r.bottom
        // of 800, the difference is 480, which exceeds 192, so hideNavBar runs.
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver
                                .OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                getWindow().getDecorView()
                                        .getWindowVisibleDisplayFrame(r);
                                int screenHeight = getWindow()
                                        .getDecorView()
                                        .getRootView()
                                        .getHeight();
                                int heightDiff = screenHeight - r.bottom;
                                if (heightDiff > screenHeight * 0.15) {
                                    hideNavBar();
                                }
                            }
                        });
    }

    /**
     * Reapplies the immersive flags from onCreate. It runs only on KitKat and later, because
     * SYSTEM_UI_FLAG_IMMERSIVE exists from that API level.
     */
    private void hideNavBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /**
     * Filled from preferences in onCreate and used as the "empresauid" filter when loading
     * questions.
     */
    String empresa_uid = "";
    /**
     * Realm instance obtained when the activity object is built and closed in onDestroy.
     * selectQuestionarie checks isClosed so a late Firebase callback does not query a closed
     * instance.
     */
    Realm realm = Realm.getDefaultInstance();
    /**
     * Set when timing starts in nextQuestion; the timer reads it to compute elapsed survey time.
     */
    Long encuestaStarted = 0L;
    /**
     * Issues five single-value reads under encuestas/<encuestaID>, and their callbacks can arrive
     * in any order. Only the two color reads gate the start: each sets its flag, and whichever
     * returns second calls selectQuestionarie. Their onCancelled handlers do nothing, so both must
     * succeed for this path to start the survey. The schedule, auto-finish and reload reads may
     * land after the first question is already showing.
     */
    private void getHorasUso() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference mDatabase = database.getReference();
        FirebaseDatabase database2 = FirebaseDatabase.getInstance();
        DatabaseReference mDatabase2 = database2.getReference();
        FirebaseDatabase database3 = FirebaseDatabase.getInstance();
        DatabaseReference mDatabase3 = database3.getReference();
        // Keyed by Calendar.DAY_OF_WEEK, which counts 1 for Sunday through 7 for Saturday, so on a
        // Monday this reads horario_dia/2.
        DatabaseReference reference = mDatabase3.child("encuestas").child(encuestaID).child("horario_dia").child(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // hora_in and hora_fin are compared with HOUR_OF_DAY in saveResultados, so
                    // they are whole hours from 0 to 23. A missing key leaves the previous value,
                    // which starts at 0 and disables the check.
                    HashMap<String, Object> horas = (HashMap<String, Object>) dataSnapshot.getValue();
                    if (horas.get("hora_in") != null) {
                        hora_in = (Long) horas.get("hora_in");
                    }
                    if (horas.get("hora_fin") != null) {
                        hora_fin = (Long) horas.get("hora_fin");
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // An absent value resets the flag to false rather than leaving an earlier value in place.
        DatabaseReference refAutomatica = mDatabase3.child("encuestas").child(encuestaID).child("terminar_automaticamente");
        refAutomatica.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    terminarAutomaticamente = dataSnapshot.getValue(Boolean.class);
                } else {
                    terminarAutomaticamente = false;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Reload delay in seconds, compared with idle seconds in the timer; 0 or absent disables
        // reloading.
        DatabaseReference refReload = mDatabase3.child("encuestas").child(encuestaID).child("tiempo_reload");
        refReload.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    tiempo_reload = dataSnapshot.getValue(Long.class);
                } else {
                    tiempo_reload = 0L;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // A present color is also written to the "colorButtons" preference. The flag is set
        // whether or not the value exists, so a survey without a button color still starts.
        DatabaseReference refButtonColor = mDatabase2.child("encuestas").child(encuestaID).child("color_buttons");
        refButtonColor.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    colorButtons = dataSnapshot.getValue(String.class);
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("colorButtons", colorButtons);
                    editor.apply();
                }
                isButtonColor = true;
                if (isButtonColor && isProgressBarColor) {
                    selectQuestionarie();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // When present, this color replaces the secondary color tint applied in onCreate, using
        // the same API-level split. As with the button color, the flag is set even when the value
        // is absent.
        DatabaseReference refProgressColor = mDatabase.child("encuestas").child(encuestaID).child("color_progressbar");
        refProgressColor.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    colorProgressBar = dataSnapshot.getValue(String.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        progreso.setProgressTintList(ColorStateList.valueOf(Color.parseColor(colorProgressBar)));
                    } else {
                        final Drawable progressDrawable = DrawableCompat.wrap(progreso.getProgressDrawable());
                        DrawableCompat.setTint(progressDrawable, Color.parseColor(colorProgressBar));
                        progreso.setProgressDrawable(DrawableCompat.unwrap(progressDrawable));
                    }
                }
                isProgressBarColor = true;
                if (isButtonColor && isProgressBarColor) {
                    selectQuestionarie();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * The Realm record of the running survey, loaded in selectQuestionarie. Its name, uid and
     * minimum and maximum times feed the event log and the validity check.
     */
    Encuesta mEncuesta = new Encuesta();
    /**
     * Sets isActive first, so later ticks do not launch the slider again even when no Slide rows
     * exist. The slider opens only if the local store holds at least one Slide. onResume clears
     * isActive when this screen returns.
     */
    private void startSliderActivity() {
        isActive = true;
        List<Slide> slides = Select.from(Slide.class).list();
        if (slides.size()>0) {
            Intent sliderIntent = new Intent(this, SliderActivity.class);
            startActivity(sliderIntent);
        }
    }

    /**
     * Loads the questions matching both encuestaID and empresa_uid, ordered by "orden". With one
     * question or none the activity finishes. With two or more, it also needs an Encuesta row in
     * Realm with the same uid; without one, nothing is shown and the screen stays as it is.
     */
    public void selectQuestionarie() {
        mQuestions.clear();
        List<Question> questions = Select.from(Question.class).where(Condition.prop("idcuestionario").eq(encuestaID), Condition.prop("empresauid").eq(empresa_uid)).orderBy("orden").list();
        final List<Question> selectedPreguntas = questions;
        encuestaKey = encuestaID;
        if (realm.isClosed()) {
            return;
        }
        RealmResults<Encuesta> result = realm.where(Encuesta.class)
                .equalTo("uid", encuestaID)
                .findAll();
        if (selectedPreguntas.size()>1) {
            if (result.size() > 0) {
                mEncuesta = result.get(0);
                for (int j = 0; j < selectedPreguntas.size(); j++) {
                    mQuestions.add(selectedPreguntas.get(j));
                }
                // Progress runs from 0 to size minus 1, so the last index fills the bar. For
                // example, 5 questions give a max of 4, and question index 4 shows as full.
                progreso.setMax(mQuestions.size() - 1);
                // Carries a restored start time into tInicial. isTimeStarted is marked only if
                // timing had already begun before recreation (index above 1), so nextQuestion does
                // not overwrite the restored start.
                if (tTemporal>0){
                    tInicial = tTemporal;
                    isTimeStarted = currentQuestion > 1;
                    tTemporal = 0L;
                }
                nextQuestion();
            }
        }else{
            finish();
        }
    }


    /**
     * Timing starts when the index about to be shown is 2 or higher, so the first two screens are
     * excluded from the measured duration. Starting the timing also re-arms the reload, logs a
     * start event and marks the signed-in user as connected. A signed-in Firebase user is required
     * here, in registerEvent and in saveResultados.
     */
    private void nextQuestion() {
        if (currentQuestion > 1 && !isTimeStarted) {
            tInicial = Calendar.getInstance().getTimeInMillis();
            isTimeStarted = true;
            encuestaStarted = Calendar.getInstance().getTimeInMillis();
            isReloadActive = false;
            registerEvent("","Se ha iniciado la encuesta"+mEncuesta.getNombre()+"uid: "+encuestaKey);
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference mDatabase = database.getReference("usuarios").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
            mDatabase.child("conectado").setValue(true);
        }
        // Once the index passes the last question, the collected answers are saved instead of a
        // fragment being shown.
        if (currentQuestion < mQuestions.size()) {
            // From the second screen on, the survey counts as active and the idle slider no longer
            // triggers until onResume or a restart clears the flag.
            if (currentQuestion > 0) {
                isActive = true;
            }

            // The frame slides out and the new fragment slides in on the same view; both
            // animations are only visual and do not delay the fragment swap.
            YoYo.with(Techniques.SlideOutLeft)
                    .duration(500)
                    .playOn(mFrame);

            //QuestionFragments
            progreso.setProgress(currentQuestion);
            // Every fragment receives the survey id, the question's "idpregunta" and its Firebase
            // id. saveResultados matches answers by that Firebase id, so callbacks must report it
            // as idPregunta.
            Question question = mQuestions.get(currentQuestion);
            Bundle args = new Bundle();
            args.putString("encuesta_key", encuestaID);
            args.putString("pregunta_key", mQuestions.get(currentQuestion).getIdpregunta());
            args.putString("pregunta_uid", mQuestions.get(currentQuestion).getFbid());
            Fragment mFragment = null;
            // Picks the fragment by the question's type string. "escala" and "nps" share
            // ScaleOneTenFragment, with "nps" adding a flag. An unknown type leaves mFragment
            // null: the previous fragment stays on screen, but the index still advances.
            switch (question.getTipo()) {
                case "caratula":
                    args.putString("cuestionario", encuestaKey);
                    mFragment = new PortadaFragment();
                    break;
                case "unica":
                    mFragment = new SingleChoiceFragment();
                    break;
                case "multiple":
                    mFragment = new MultipleChoiceFragment();
                    break;
                case "unicaurl":
                    mFragment = new SingleChoicePictureFragment();
                    break;
                case "multipleurl":
                    mFragment = new MultipleChoicePictureFragment();
                    break;
                case "multiple_acuerdo":
                    mFragment = new MultipleAcuerdoFragment();
                    break;
                case "smile":
                    mFragment = new SmileScaleFragment();
                    break;
                case "texto":
                    mFragment = new TextQuestionFragment();
                    break;
                case "smile_comentario":
                    mFragment = new SmileScaleTextFragment();
                    break;
                case "escala":
                    mFragment = new ScaleOneTenFragment();
                    break;
                case "nps":
                    args.putBoolean("nps",true);
                    mFragment = new ScaleOneTenFragment();
                    break;
                case "accion":
                    mFragment = new LlamadaAccionFragment();
                    break;
                case "mensaje":
                    args.putString("cuestionario", encuestaKey);
                    args.putBoolean("terminar", terminarAutomaticamente);
                    mFragment = new MensajeFinalFragment();
                    break;
                case "feeling":
                    mFragment = new FeelingFragment();
                    break;
            }
            if (mFragment != null) {
                mFragment.setArguments(args);
                // No transaction is started while the activity is finishing or being recreated.
                // commitAllowingStateLoss lets the swap happen even after state has been saved, at
                // the cost of the change not being kept in that saved state.
                if (!isFinishing() && !isChangingConfigurations()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, mFragment).commitAllowingStateLoss();
                    YoYo.with(Techniques.SlideInRight)
                            .duration(700)
                            .playOn(mFrame);

                    lastInteraction = Calendar.getInstance().getTimeInMillis();
                }

            }
            // Advancing after the display is what makes currentQuestion point one past the visible
            // question.
            currentQuestion++;
        } else {
            saveResultados();
        }
    }

    /**
     * Daily allowed hour window from Firebase; both must be above 0 for saveResultados to check
     * it.
     */
    Long hora_in = 0L;
    Long hora_fin = 0L;
    /**
     * Reload delay in seconds; 0 means the timer never reloads.
     */
    Long tiempo_reload = 0L;
    /**
     * Guards the one-time start of timing in nextQuestion; it is cleared on reload and after each
     * saved survey.
     */
    boolean isTimeStarted = false;
    /**
     * Reports true only when an active network exists and is connected; a missing network gives
     * false.
     */
    private boolean isNetworkAvailable() {
        if (this.isFinishing() && this==null) {
            return false;
        }

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_question", currentQuestion);
        outState.putBoolean("isActive", isActive);
        outState.putParcelableArrayList("resultados", mResultados);
        outState.putLong("in_time", tInicial);
        updateTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastInteraction = Calendar.getInstance().getTimeInMillis();
        isActive = false;
        startTimer();
    }

    /**
     * Runs every 1000 ms on the Timer's own thread, starting immediately. Idle seconds are
     * truncated from milliseconds, so 7999 ms count as 7. While inactive, more than 6 idle seconds
     * open the slider. When a reload delay is set, reaching it triggers reloadSurvey on the UI
     * thread. isReloadActive keeps the reload to one trigger until nextQuestion starts timing
     * again. For example, with tiempo_reload 30 it fires once 30 seconds after the last
     * interaction.
     */
    private void startTimer() {
        updateTimer = new Timer();
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    long milliseconds1 = Calendar.getInstance().getTimeInMillis() - lastInteraction;
                    long milliseconds2 = Calendar.getInstance().getTimeInMillis();
                    long tEncuesta = milliseconds2 - encuestaStarted;
                    int seconds = (int) (milliseconds1 / 1000);
                    if (!isActive) {
                        String difference = "Diferencia es: " + seconds;
                        if (seconds > (6)) {
                            startSliderActivity();
                        }
                    }

                    if (tiempo_reload > 0) {
                        if (seconds >= tiempo_reload && !isReloadActive) {
                            isReloadActive = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reloadSurvey();
                                }
                            });
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 0, 1000);
        // Resets the idle clock so the new timer does not count time spent paused.
        lastInteraction = Calendar.getInstance().getTimeInMillis();
    }

    private void registerEvent(String tipo, String descripcion){
        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE);
        // Sends the event as an asynchronous GET to events_url. The time goes in whole seconds, so
        // 12345678 ms becomes 12345. The user's email and uid, the survey uid, and the region,
        // district and branch from preferences (defaulting to "1") go as encoded query parameters.
        // Network failures are ignored. A 200 body is parsed as JSON, and parse errors are only
        // printed.
        OkHttpClient client = new OkHttpClient();
        // Each value is added as an encoded query parameter
        HttpUrl url = HttpUrl.parse(getString(R.string.events_url)).newBuilder()
                .addQueryParameter("fecha", String.valueOf(Calendar.getInstance().getTimeInMillis()/1000))
                .addQueryParameter("correo", String.valueOf(FirebaseAuth.getInstance().getCurrentUser().getEmail()))
                .addQueryParameter("uid", FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addQueryParameter("tipo", tipo)
                .addQueryParameter("descripcion", descripcion)
                .addQueryParameter("ruta", String.valueOf(mEncuesta.getUid()))
                .addQueryParameter("region", preferences.getString("region","1"))
                .addQueryParameter("distrito", preferences.getString("distrito","1"))
                .addQueryParameter("sucursal", preferences.getString("sucursal","1"))
                .build();


        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }

                if (response.code() == 200) {
                    try {
                        String resp = response.body().string().toString();
                        JSONObject json_data = new JSONObject(resp);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    /**
     * Set by the two color reads in getHorasUso; the questionnaire starts only when both are true.
     */
    boolean isButtonColor = false;
    boolean isProgressBarColor = false;
    /**
     * Last colors read from Firebase; empty until those reads return a value.
     */
    String colorButtons = "";
    String colorProgressBar = "";
    /**
     * Prevents repeated reloads from consecutive timer ticks once the delay is reached;
     * nextQuestion clears it when timing starts.
     */
    boolean isReloadActive = false;
    /**
     * Discards the current answers and comments without saving and restarts at index 0. tInicial
     * is left as is; because isTimeStarted is cleared, the next timing start overwrites it.
     */
    private void reloadSurvey() {
        mResultados.clear();
        comentarios.clear();
        currentQuestion = 0;
        isActive = false;
        isTimeStarted = false;
        selectQuestionarie();
    }

    /**
     * Records the text answer, then applies the jump rule shared by the scale callbacks. A
     * currentPos beyond currentQuestion jumps forward; 9752 jumps to the last question; 0 or a
     * smaller value keeps the normal order. For example, with currentQuestion 4 (index 3 visible),
     * a currentPos of 6 makes index 6 show next, skipping 4 and 5.
     */
    @Override
    public void OnTextQuestionAnswered(String respuesta, String idPregunta, Integer currentPos) {
        Resultado mResultado = new Resultado();
        mResultado.setIdcuestionario(encuestaKey);
        mResultado.setIdpregunta(idPregunta);
        mResultado.setIdrespuesta("");
        mResultado.setRespuesta(respuesta);
        mResultados.add(mResultado);

        if (currentPos > currentQuestion || currentPos==0) {
            if (currentPos==9752) {
                currentQuestion = mQuestions.size() - 1;
            } else {
                if (currentPos != 0) {
                    currentQuestion = currentPos;
                }
            }
        }
        nextQuestion();
    }

    @Override
    public void OnSmileScaleQuestionAnswered(String respuesta, Integer currentPos, String idPregunta) {

        if (currentPos > currentQuestion || currentPos==0) {
            if (currentPos==9752) {
                currentQuestion = mQuestions.size() - 1;
            } else {
                if (currentPos != 0) {
                    currentQuestion = currentPos;
                }
            }
        }

        Resultado mResultado = new Resultado();
        mResultado.setIdcuestionario(encuestaKey);
        mResultado.setIdpregunta(idPregunta);
        mResultado.setIdrespuesta("");
        mResultado.setRespuesta(respuesta);
        mResultados.add(mResultado);

        nextQuestion();
    }

    @Override
    public void OnSingleChoiceQuestionAnswered(Integer currentPos, String respuesta, String idRespuesta, String idPregunta) {
        if (currentPos > currentQuestion || currentPos==0) {
            if (currentPos==9752) {
                currentQuestion = mQuestions.size() - 1;
            } else {
                if (currentPos != 0) {
                    currentQuestion = currentPos;
                }
            }
        }

        Resultado mResultado = new Resultado();
        mResultado.setIdcuestionario(encuestaKey);
        mResultado.setIdpregunta(idPregunta);
        mResultado.setIdrespuesta(idRespuesta);
        mResultado.setRespuesta(respuesta);
        mResultados.add(mResultado);

        nextQuestion();
    }

    @Override
    public void OnScaleOneTenQuestionAnswered(Integer currentPos, String respuesta, String idPregunta) {
        if (currentPos > currentQuestion || currentPos==0) {
            if (currentPos==9752) {
                currentQuestion = mQuestions.size() - 1;
            } else {
                if (currentPos != 0) {
                    currentQuestion = currentPos;
                }
            }
        }

        Resultado mResultado = new Resultado();
        mResultado.setIdcuestionario(encuestaKey);
        mResultado.setIdpregunta(idPregunta);
        mResultado.setIdrespuesta("");
        mResultado.setRespuesta(respuesta);
        mResultados.add(mResultado);

        nextQuestion();
    }

    @Override
    public void OnMultipleChoiceQuestionAnswered(ArrayList<String> respuestas, String idPregunta) {
        for (int i = 0; i < respuestas.size(); i++) {
            String respuesta = respuestas.get(i);
            Resultado mResultado = new Resultado();
            mResultado.setIdcuestionario(encuestaKey);
            mResultado.setIdpregunta(idPregunta);
            mResultado.setIdrespuesta(respuesta);
            mResultado.setRespuesta(respuesta);
            mResultados.add(mResultado);
        }
        nextQuestion();
    }

    @Override
    public void OnMessageFragmentPresented() {
        nextQuestion();
    }

    @Override
    public void onMensajeFinal() {
        nextQuestion();
    }

    @Override
    public void OnSmileTextQuestionAnswered(String respuesta, Integer currentPos, String idPregunta, String comentario) {
        if (currentPos > currentQuestion || currentPos==0) {
            if (currentPos==9752) {
                currentQuestion = mQuestions.size() - 1;
            } else {
                if (currentPos != 0) {
                    currentQuestion = currentPos;
                }
            }
        }

        Resultado mResultado = new Resultado();
        mResultado.setIdcuestionario(encuestaKey);
        mResultado.setIdpregunta(idPregunta);
        mResultado.setIdrespuesta("");
        mResultado.setRespuesta(respuesta);
        mResultados.add(mResultado);
        comentarios.put(idPregunta, comentario);

        nextQuestion();
    }

    /**
     * Runs only for surveys with more than one question. The push key is generated once, and the
     * Firebase result node and every local pending row share it, which links them together. After
     * storing, the state is reset and the questionnaire reloads for the next respondent.
     */
    private void saveResultados() {
        if (mQuestions.size()>1) {
            // Updates the user's last-connection and last-survey times and marks the user
            // disconnected before the result is written.
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference mDatabase = database.getReference("usuarios").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
            mDatabase.child("ultima_conexion").setValue(Calendar.getInstance().getTimeInMillis());
            mDatabase.child("ultima_encuesta").setValue(Calendar.getInstance().getTimeInMillis());
            mDatabase.child("conectado").setValue(false);
            database = FirebaseDatabase.getInstance();
            DatabaseReference mDatabase2 = database.getReference("resultados").child(encuestaKey);
            String resultadoKey = mDatabase2.push().getKey();
            SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE);
            HashMap<String, Object> result = new HashMap<>();
            Long finalTime = Calendar.getInstance().getTimeInMillis();
            // The *_t keys join each field with the start time. For example, branch "12" and a
            // start of 1000 give "12_1000".
            result.put("fecha", tInicial);
            String latitud = preferences.getString("latitude", "0.0");
            String longitud = preferences.getString("longitude", "0.0");
            String location = preferences.getString("location","0.0");

            result.put("origen", location);
            result.put("latitude", latitud);
            result.put("longitude", longitud);

            result.put("empresa_uid", preferences.getString("empresa_uid", "1"));
            result.put("empresa_uid_t", preferences.getString("empresa_uid", "1") + "_" + tInicial.toString());

            result.put("distrito", preferences.getString("distrito", "1"));
            result.put("distrito_t", preferences.getString("distrito", "1") + "_" + tInicial.toString());

            result.put("region", preferences.getString("region", "1"));
            result.put("region_t", preferences.getString("region", "1") + "_" + tInicial.toString());

            result.put("sucursal", preferences.getString("sucursal", "1"));
            result.put("sucursal_t", preferences.getString("sucursal", "1") + "_" + tInicial.toString());

            result.put("usuario", FirebaseAuth.getInstance().getCurrentUser().getEmail());
            result.put("usuario_t", FirebaseAuth.getInstance().getCurrentUser().getEmail() + "_" + tInicial.toString());
            // Duration in seconds, rounded to two decimals. For example, 83456 ms gives 83.456,
            // formatted as "83.46" and parsed back to 83.46. Replacing a comma covers locales
            // where DecimalFormat writes "83,46", which Double.valueOf would reject.
            double tTotal = (double) (finalTime - tInicial) / 1000;
            String tString = new DecimalFormat("#.##").format(tTotal);
            Double tValue = Double.valueOf(tString.replace(",", "."));
            result.put("tiempo", tValue);
            boolean invalida = false;
            // The range check applies only when both limits are positive. For example, with min 30
            // and max 600, a 20 s survey is marked invalid. "invalido" is written only when true
            // and is absent otherwise.
            if (mEncuesta.getTiempo_min() > 0 && mEncuesta.getTiempo_max() > 0) {
                if (tTotal < mEncuesta.getTiempo_min() || tTotal > mEncuesta.getTiempo_max()) {
                    result.put("invalido", true);
                    invalida = true;
                }
            }
            // The hour window is inclusive at both ends. For example, with hours 8 to 20, a finish
            // at 20:45 (hour 20) is valid, while hour 21 is not.
            if (hora_in > 0 && hora_fin > 0) {
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if (hour < hora_in || hour > hora_fin) {
                    result.put("invalido", true);
                    invalida = true;
                }
            }

            // Stores each answered question under its Firebase id, shaped by type: multiple types
            // get a list of option ids, "multiple_acuerdo" a map rebuilt from its string, single
            // and feeling types the option id, scale and NPS an integer, and any other type the
            // raw text. Single-valued types keep the last matching answer, since put overwrites.
            // Unanswered questions get no key.
            for (int i = 0; i < mQuestions.size(); i++) {
                if (mQuestions.get(i).getTipo().equals("multiple") || mQuestions.get(i).getTipo().equals("multipleurl")) {
                    List<String> respuestas = new ArrayList<>();
                    for (int j = 0; j < mResultados.size(); j++) {
                        if (mResultados.get(j).getIdpregunta().equals(mQuestions.get(i).getFbid())) {
                            respuestas.add(mResultados.get(j).getIdrespuesta());
                        }
                    }
                    result.put(mQuestions.get(i).getFbid(), respuestas);
                } else if (mQuestions.get(i).getTipo().equals("multiple_acuerdo")) {
                    for (int j = 0; j < mResultados.size(); j++) {
                        if (mResultados.get(j).getIdpregunta().equals(mQuestions.get(i).getFbid())) {
                            result.put(mQuestions.get(i).getFbid(), Utilss.convertToHashMap(mResultados.get(j).getRespuesta()));
                        }
                    }
                } else if (mQuestions.get(i).getTipo().equals("unica") || mQuestions.get(i).getTipo().equals("unicaurl") || mQuestions.get(i).getTipo().equals("feeling")) {
                    for (int j = 0; j < mResultados.size(); j++) {
                        if (mResultados.get(j).getIdpregunta().equals(mQuestions.get(i).getFbid())) {
                            result.put(mQuestions.get(i).getFbid(), mResultados.get(j).getIdrespuesta());
                        }
                    }
                } else if (mQuestions.get(i).getTipo().equals("escala") || mQuestions.get(i).getTipo().equals("nps")) {
                    for (int j = 0; j < mResultados.size(); j++) {
                        if (mResultados.get(j).getIdpregunta().equals(mQuestions.get(i).getFbid())) {
                            result.put(mQuestions.get(i).getFbid(), Integer.parseInt(mResultados.get(j).getRespuesta()));
                        }
                    }
                } else {
                    for (int j = 0; j < mResultados.size(); j++) {
                        if (mResultados.get(j).getIdpregunta().equals(mQuestions.get(i).getFbid())) {
                            result.put(mQuestions.get(i).getFbid(), mResultados.get(j).getRespuesta());
                        }
                    }
                }
            }

            // Comments are stored as one map under "comentarios", keyed by question id; an empty
            // map is still written.
            result.put("comentarios", comentarios);
            // Both branches write the result to Firebase with setValue. Online, the pending copies
            // go to Realm only and start, validity and final events are logged. Offline, each
            // record is also saved synchronously with SugarRecord and no events are sent.
            if (isNetworkAvailable()) {

                if (invalida){
                    registerEvent("resultado_invalido","Se ha completado la encuesta de manera invalida, "+mEncuesta.getNombre()+"uid: "+encuestaKey);
                }else{
                    registerEvent("resultado","Se ha completado la encuesta de manera valida, "+mEncuesta.getNombre()+"uid: "+encuestaKey);
                }
                mDatabase2.child(resultadoKey).setValue(result);
                // A Realm copy of the result summary. Its uid is the Firebase push key, which the
                // comment and answer rows below reference as pendientekey.
                ResultadoRealmPendiente resultadoRealmPendiente = new ResultadoRealmPendiente();
                resultadoRealmPendiente.setDistrito(preferences.getString("distrito","1"));
                resultadoRealmPendiente.setEncuesta(encuestaKey);
                resultadoRealmPendiente.setEmpresa(preferences.getString("empresa_uid","1"));
                resultadoRealmPendiente.setFecha(tInicial);
                resultadoRealmPendiente.setInvalido(invalida);
                resultadoRealmPendiente.setOrigen(location);
                resultadoRealmPendiente.setRegion(preferences.getString("region","1"));
                resultadoRealmPendiente.setSucursal(preferences.getString("sucursal","1"));
                resultadoRealmPendiente.setTiempo(tValue);
                resultadoRealmPendiente.setUid(resultadoKey);
                resultadoRealmPendiente.setUsuario(FirebaseAuth.getInstance().getCurrentUser().getEmail());
                resultadoRealmPendiente.setLatitude(latitud);
                resultadoRealmPendiente.setLongitude(longitud);

                // executeTransactionAsync runs the insert on a background thread, so it may
                // complete after this method returns. That is safe here because the object is
                // fully built beforehand and not changed afterwards.
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.insertOrUpdate(resultadoRealmPendiente);
                    }
                });

                // One pending comment row per question, linked to the result by pendientekey.
                if (!comentarios.isEmpty()) {
                    for (String key : comentarios.keySet()) {
                        ComentarioRealmPendiente comentarioRealmPendiente = new ComentarioRealmPendiente();
                        comentarioRealmPendiente.setPreguntakey(key);
                        comentarioRealmPendiente.setRespuesta(comentarios.get(key));
                        comentarioRealmPendiente.setEncuestakey(encuestaKey);
                        comentarioRealmPendiente.setPendientekey(resultadoKey);
                        realm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm.insertOrUpdate(comentarioRealmPendiente);
                            }
                        });
                    }
                }

                // One pending answer row per matching Resultado. Choice types carry the option id
                // in respuestakey. Scale and NPS carry the parsed number in respuestaNumero, and
                // every other type puts the fixed value 2048 there. Agreement and text types keep
                // their raw text in respuesta.
                for (int i = 0; i < mQuestions.size(); i++) {
                    if (mQuestions.get(i).getTipo().equals("multiple") || mQuestions.get(i).getTipo().equals("multipleurl")) {
                        for (int j = 0; j < mResultados.size(); j++) {
                            if (mResultados.get(j).getIdpregunta().equals(mQuestions.get(i).getFbid())) {
                                RespuestaRealmPendiente respuestaRealmPendiente = new RespuestaRealmPendiente();
                                respuestaRealmPendiente.setEncuestakey(encuestaKey);
                                respuestaRealmPendiente.setPendientekey(resultadoKey);
                                respuestaRealmPendiente.setPreguntakey(mQuestions.get(i).getFbid());
                                respuestaRealmPendiente.setRespuestakey(mResultados.get(j).getIdrespuesta());
                                respuestaRealmPendiente.setRespuestaNumero(2048);
                                respuestaRealmPendiente.setRespuesta("");
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.insertOrUpdate(respuestaRealmPendiente);
                                    }
                                });
                            }
                        }
                    } else if (mQuestions.get(i).getTipo().equals("multiple_acuerdo")) {
                        for (int j = 0; j < mResultados.size(); j++) {
                            if (mResultados.get(j).getIdpregunta().equals(mQuestions.get(i).getFbid())) {
                                RespuestaRealmPendiente respuestaRealmPendiente = new RespuestaRealmPendiente();
                                respuestaRealmPendiente.setEncuestakey(encuestaKey);
                                respuestaRealmPendiente.setPendientekey(resultadoKey);
                                respuestaRealmPendiente.setPreguntakey(mQuestions.get(i).getFbid());
                                respuestaRealmPendiente.setRespuestakey(mResultados.get(j).getIdrespuesta());
                                respuestaRealmPendiente.setRespuestaNumero(2048);
                                respuestaRealmPendiente.setRespuesta(mResultados.get(j).getRespuesta());
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.insertOrUpdate(respuestaRealmPendiente);
                                    }
                                });
                            }
                        }
                    } else if (mQuestions.get(i).getTipo().equals("unica") || mQuestions.get(i).getTipo().equals("unicaurl") || mQuestions.get(i).getTipo().equals("feeling")) {
                        for (int j = 0; j < mResultados.size(); j++) {
                            if (mResultados.get(j).getIdpregunta().equals(mQuestions.get(i).getFbid())) {
                                RespuestaRealmPendiente respuestaRealmPendiente = new RespuestaRealmPendiente();
                                respuestaRealmPendiente.setEncuestakey(encuestaKey);
                                respuestaRealmPendiente.setPendientekey(resultadoKey);
                                respuestaRealmPendiente.setPreguntakey(mQuestions.get(i).getFbid());
                                respuestaRealmPendiente.setRespuestakey(mResultados.get(j).getIdrespuesta());
                                respuestaRealmPendiente.setRespuestaNumero(2048);
                                respuestaRealmPendiente.setRespuesta("");
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.insertOrUpdate(respuestaRealmPendiente);
                                    }
                                });
                            }
                        }
                    } else if (mQuestions.get(i).getTipo().equals("escala") || mQuestions.get(i).getTipo().equals("nps")) {
                        for (int j = 0; j < mResultados.size(); j++) {
                            if (mResultados.get(j).getIdpregunta().equals(mQuestions.get(i).getFbid())) {
                                RespuestaRealmPendiente respuestaRealmPendiente = new RespuestaRealmPendiente();
                                respuestaRealmPendiente.setEncuestakey(encuestaKey);
                                respuestaRealmPendiente.setPendientekey(resultadoKey);
                                respuestaRealmPendiente.setPreguntakey(mQuestions.get(i).getFbid());
                                respuestaRealmPendiente.setRespuestakey("");
                                respuestaRealmPendiente.setRespuestaNumero(Integer.parseInt(mResultados.get(j).getRespuesta()));
                                respuestaRealmPendiente.setRespuesta("");
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.insertOrUpdate(respuestaRealmPendiente);
                                    }
                                });
                            }
                        }
                    } else {
                        for (int j = 0; j < mResultados.size(); j++) {
                            if (mResultados.get(j).getIdpregunta().equals(mQuestions.get(i).getFbid())) {
                                RespuestaRealmPendiente respuestaRealmPendiente = new RespuestaRealmPendiente();
                                respuestaRealmPendiente.setEncuestakey(encuestaKey);
                                respuestaRealmPendiente.setPendientekey(resultadoKey);
                                respuestaRealmPendiente.setPreguntakey(mQuestions.get(i).getFbid());
                                respuestaRealmPendiente.setRespuestakey("");
                                respuestaRealmPendiente.setRespuestaNumero(2048);
                                respuestaRealmPendiente.setRespuesta(mResultados.get(j).getRespuesta());
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.insertOrUpdate(respuestaRealmPendiente);
                                    }
                                });
                            }
                        }
                    }
                }
                // Clearing the lists right after queuing the transactions does not affect them,
                // because each transaction holds its own already-built object.
                registerEvent("final_encuesta","Se ha completado la encuesta "+mEncuesta.getNombre()+"uid: "+encuestaKey);
                mResultados.clear();
                comentarios.clear();
            } else {
                // Offline, setValue still hands the result to the Firebase client. The same
                // summary is then saved twice, once as a Sugar record and once as a Realm record,
                // both keyed by the push key.
                mDatabase2.child(resultadoKey).setValue(result);
                Resultadopendiente pendiente = new Resultadopendiente();
                ResultadoRealmPendiente resultadoRealmPendiente = new ResultadoRealmPendiente();
                pendiente.setDistrito(preferences.getString("distrito","1"));
                pendiente.setEncuesta(encuestaKey);
                pendiente.setEmpresa(preferences.getString("empresa_uid","1"));
                pendiente.setFecha(tInicial);
                pendiente.setInvalido(invalida);
                pendiente.setOrigen(location);
                pendiente.setRegion(preferences.getString("region","1"));
                pendiente.setSucursal(preferences.getString("sucursal","1"));
                pendiente.setTiempo(tValue);
                pendiente.setUid(resultadoKey);
                pendiente.setUsuario(FirebaseAuth.getInstance().getCurrentUser().getEmail());
                pendiente.setLatitude(latitud);
                pendiente.setLongitude(longitud);
                SugarRecord.save(pendiente);

                resultadoRealmPendiente.setDistrito(preferences.getString("distrito","1"));
                resultadoRealmPendiente.setEncuesta(encuestaKey);
                resultadoRealmPendiente.setEmpresa(preferences.getString("empresa_uid","1"));
                resultadoRealmPendiente.setFecha(tInicial);
                resultadoRealmPendiente.setInvalido(invalida);
                resultadoRealmPendiente.setOrigen(location);
                resultadoRealmPendiente.setRegion(preferences.getString("region","1"));
                resultadoRealmPendiente.setSucursal(preferences.getString("sucursal","1"));
                resultadoRealmPendiente.setTiempo(tValue);
                resultadoRealmPendiente.setUid(resultadoKey);
                resultadoRealmPendiente.setUsuario(FirebaseAuth.getInstance().getCurrentUser().getEmail());
                resultadoRealmPendiente.setLatitude(latitud);
                resultadoRealmPendiente.setLongitude(longitud);

                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.insertOrUpdate(resultadoRealmPendiente);
                    }
                });

                // Each comment is saved both as a Sugar row and as a Realm row with identical
                // keys.
                if (!comentarios.isEmpty()) {
                    for (String key : comentarios.keySet()) {
                        Comentariopendiente comentariopendiente = new Comentariopendiente();
                        ComentarioRealmPendiente comentarioRealmPendiente = new ComentarioRealmPendiente();
                        comentariopendiente.setPreguntakey(key);
                        comentariopendiente.setRespuesta(comentarios.get(key));
                        comentariopendiente.setEncuestakey(encuestaKey);
                        comentariopendiente.setPendientekey(resultadoKey);
                        SugarRecord.save(comentariopendiente);

                        comentarioRealmPendiente.setPreguntakey(key);
                        comentarioRealmPendiente.setRespuesta(comentarios.get(key));
                        comentarioRealmPendiente.setEncuestakey(encuestaKey);
                        comentarioRealmPendiente.setPendientekey(resultadoKey);

                        realm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm.insertOrUpdate(comentarioRealmPendiente);
                            }
                        });
                    }
                }

                // Mirrors the online per-answer loop field for field, but saves each row to Sugar
                // as well as to Realm.
                for (int i = 0; i < mQuestions.size(); i++) {
                    if (mQuestions.get(i).getTipo().equals("multiple") || mQuestions.get(i).getTipo().equals("multipleurl")) {
                        for (int j = 0; j < mResultados.size(); j++) {
                            if (mResultados.get(j).getIdpregunta().equals(mQuestions.get(i).getFbid())) {
                                Respuestapendiente respuestapendiente = new Respuestapendiente();
                                respuestapendiente.setEncuestakey(encuestaKey);
                                respuestapendiente.setPendientekey(resultadoKey);
                                respuestapendiente.setPreguntakey(mQuestions.get(i).getFbid());
                                respuestapendiente.setRespuestakey(mResultados.get(j).getIdrespuesta());
                                respuestapendiente.setRespuestaNumero(2048);
                                respuestapendiente.setRespuesta("");
                                SugarRecord.save(respuestapendiente);

                                RespuestaRealmPendiente respuestaRealmPendiente = new RespuestaRealmPendiente();
                                respuestaRealmPendiente.setEncuestakey(encuestaKey);
                                respuestaRealmPendiente.setPendientekey(resultadoKey);
                                respuestaRealmPendiente.setPreguntakey(mQuestions.get(i).getFbid());
                                respuestaRealmPendiente.setRespuestakey(mResultados.get(j).getIdrespuesta());
                                respuestaRealmPendiente.setRespuestaNumero(2048);
                                respuestaRealmPendiente.setRespuesta("");
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.insertOrUpdate(respuestaRealmPendiente);
                                    }
                                });
                            }
                        }
                    } else if (mQuestions.get(i).getTipo().equals("multiple_acuerdo")) {
                        for (int j = 0; j < mResultados.size(); j++) {
                            if (mResultados.get(j).getIdpregunta().equals(mQuestions.get(i).getFbid())) {
                                Respuestapendiente respuestapendiente = new Respuestapendiente();
                                respuestapendiente.setEncuestakey(encuestaKey);
                                respuestapendiente.setPendientekey(resultadoKey);
                                respuestapendiente.setPreguntakey(mQuestions.get(i).getFbid());
                                respuestapendiente.setRespuestakey(mResultados.get(j).getIdrespuesta());
                                respuestapendiente.setRespuestaNumero(2048);
                                respuestapendiente.setRespuesta(mResultados.get(j).getRespuesta());
                                SugarRecord.save(respuestapendiente);

                                RespuestaRealmPendiente respuestaRealmPendiente = new RespuestaRealmPendiente();
                                respuestaRealmPendiente.setEncuestakey(encuestaKey);
                                respuestaRealmPendiente.setPendientekey(resultadoKey);
                                respuestaRealmPendiente.setPreguntakey(mQuestions.get(i).getFbid());
                                respuestaRealmPendiente.setRespuestakey(mResultados.get(j).getIdrespuesta());
                                respuestaRealmPendiente.setRespuestaNumero(2048);
                                respuestaRealmPendiente.setRespuesta(mResultados.get(j).getRespuesta());
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.insertOrUpdate(respuestaRealmPendiente);
                                    }
                                });
                            }
                        }
                    } else if (mQuestions.get(i).getTipo().equals("unica") || mQuestions.get(i).getTipo().equals("unicaurl") || mQuestions.get(i).getTipo().equals("feeling")) {
                        for (int j = 0; j < mResultados.size(); j++) {
                            if (mResultados.get(j).getIdpregunta().equals(mQuestions.get(i).getFbid())) {
                                Respuestapendiente respuestapendiente = new Respuestapendiente();
                                respuestapendiente.setEncuestakey(encuestaKey);
                                respuestapendiente.setPendientekey(resultadoKey);
                                respuestapendiente.setPreguntakey(mQuestions.get(i).getFbid());
                                respuestapendiente.setRespuestakey(mResultados.get(j).getIdrespuesta());
                                respuestapendiente.setRespuestaNumero(2048);
                                respuestapendiente.setRespuesta("");
                                SugarRecord.save(respuestapendiente);

                                RespuestaRealmPendiente respuestaRealmPendiente = new RespuestaRealmPendiente();
                                respuestaRealmPendiente.setEncuestakey(encuestaKey);
                                respuestaRealmPendiente.setPendientekey(resultadoKey);
                                respuestaRealmPendiente.setPreguntakey(mQuestions.get(i).getFbid());
                                respuestaRealmPendiente.setRespuestakey(mResultados.get(j).getIdrespuesta());
                                respuestaRealmPendiente.setRespuestaNumero(2048);
                                respuestaRealmPendiente.setRespuesta("");
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.insertOrUpdate(respuestaRealmPendiente);
                                    }
                                });
                            }
                        }
                    } else if (mQuestions.get(i).getTipo().equals("escala") || mQuestions.get(i).getTipo().equals("nps")) {
                        for (int j = 0; j < mResultados.size(); j++) {
                            if (mResultados.get(j).getIdpregunta().equals(mQuestions.get(i).getFbid())) {
                                Respuestapendiente respuestapendiente = new Respuestapendiente();
                                respuestapendiente.setEncuestakey(encuestaKey);
                                respuestapendiente.setPendientekey(resultadoKey);
                                respuestapendiente.setPreguntakey(mQuestions.get(i).getFbid());
                                respuestapendiente.setRespuestakey("");
                                respuestapendiente.setRespuestaNumero(Integer.parseInt(mResultados.get(j).getRespuesta()));
                                respuestapendiente.setRespuesta("");
                                SugarRecord.save(respuestapendiente);

                                RespuestaRealmPendiente respuestaRealmPendiente = new RespuestaRealmPendiente();
                                respuestaRealmPendiente.setEncuestakey(encuestaKey);
                                respuestaRealmPendiente.setPendientekey(resultadoKey);
                                respuestaRealmPendiente.setPreguntakey(mQuestions.get(i).getFbid());
                                respuestaRealmPendiente.setRespuestakey("");
                                respuestaRealmPendiente.setRespuestaNumero(Integer.parseInt(mResultados.get(j).getRespuesta()));
                                respuestaRealmPendiente.setRespuesta("");

                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.insertOrUpdate(respuestaRealmPendiente);
                                    }
                                });
                            }
                        }
                    } else {
                        for (int j = 0; j < mResultados.size(); j++) {
                            if (mResultados.get(j).getIdpregunta().equals(mQuestions.get(i).getFbid())) {
                                Respuestapendiente respuestapendiente = new Respuestapendiente();
                                respuestapendiente.setEncuestakey(encuestaKey);
                                respuestapendiente.setPendientekey(resultadoKey);
                                respuestapendiente.setPreguntakey(mQuestions.get(i).getFbid());
                                respuestapendiente.setRespuestakey("");
                                respuestapendiente.setRespuestaNumero(2048);
                                respuestapendiente.setRespuesta(mResultados.get(j).getRespuesta());
                                SugarRecord.save(respuestapendiente);

                                RespuestaRealmPendiente respuestaRealmPendiente = new RespuestaRealmPendiente();
                                respuestaRealmPendiente.setEncuestakey(encuestaKey);
                                respuestaRealmPendiente.setPendientekey(resultadoKey);
                                respuestaRealmPendiente.setPreguntakey(mQuestions.get(i).getFbid());
                                respuestaRealmPendiente.setRespuestakey("");
                                respuestaRealmPendiente.setRespuestaNumero(2048);
                                respuestaRealmPendiente.setRespuesta(mResultados.get(j).getRespuesta());
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.insertOrUpdate(respuestaRealmPendiente);
                                    }
                                });
                            }
                        }
                    }
                }
                mResultados.clear();
                comentarios.clear();
            }


            // Restarts at the first screen with timing and the active flag cleared. tInicial is
            // left for the next timing start to overwrite.
            currentQuestion = 0;
            isActive = false;
            isTimeStarted = false;
            selectQuestionarie();
        }
    }


    @Override
    public void OnMultipleAcuerdoAnswered(HashMap<String, Integer> respuestas, String idPregunta) {
        Resultado mResultado = new Resultado();
        mResultado.setIdcuestionario(encuestaKey);
        mResultado.setIdpregunta(idPregunta);
        mResultado.setIdrespuesta("answer_key");
        mResultado.setRespuesta(respuestas.toString());
        mResultados.add(mResultado);
        nextQuestion();
    }

    @Override
    public void onBackPressed() {

        new AlertDialog.Builder(this, R.style.CustomTheme_Dialog)
                .setTitle("¿Deseas salir de esta encuesta?")
                .setMessage("Si continuas puedes perder la informacion o el estado de los datos.")
                .setPositiveButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .setNegativeButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(false)
                .create().show();

    }
}
