/*
 * Pressing the upload button fetches the company's surveys and rebuilds each active survey's
 * question list, inferring each question's type from its answers. It then turns every locally
 * stored pending result for that survey into a map of answers keyed by question id. Each map is
 * merged into the Firebase node for its survey and result, and every confirmed write advances a
 * shared counter through updateProgreso. When that counter reaches the number of pending results
 * read in onCreate, a device log entry is pushed, the user's pending count is zeroed, and those
 * local rows are deleted along with their answers and comments. A survey with no questions stops
 * the run behind a dialog that clears the cache, schedules a broadcast through createAlarm and
 * closes the app's activities.
 */
package com.elrero.smartinsights.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.BootReceiver;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Utilss;
import com.elrero.smartinsights.async.FetchEncuestasTask;
import com.elrero.smartinsights.async.UserInfoInterface;
import com.elrero.smartinsights.helpers.Utils;
import com.elrero.smartinsights.models.Comentariopendiente;
import com.elrero.smartinsights.models.Encuesta;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.Respuestapendiente;
import com.elrero.smartinsights.models.Resultadopendiente;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads locally stored survey results to Firebase and shows how many have been confirmed. It
 * clears the loaded results from the local pending tables once every one has been written.
 */
public class ResultadosPendientesActivity extends AppCompatActivity {

    private CardView placeCard;
    private LinearLayout mainHolder;
    private Button subirBtn;
    /**
     * tvProgreso shows the "done/total" text and pendientesTV is only bound here.
     */
    private TextView tvProgreso, pendientesTV;
    /**
     * Its maximum is the number of pending results loaded in onCreate, and each confirmed write
     * moves it forward by one.
     */
    private ProgressBar progressBar;
    /**
     * Snapshot of every pending result present when the screen opened; it is both the progress
     * total and the exact set of rows deleted once all are confirmed.
     */
    List<Resultadopendiente> resultados;
    /**
     * Count of successful Firebase writes, touched only from write completion callbacks; the
     * cleanup in updateProgreso depends on it matching resultados.size() exactly.
     */
    Integer contadorPendiente = 0;
    /**
     * Guards the button so a second press while a fetch is running does nothing. It is set false
     * after the fetch starts and set back to true only in onError, so after a successful fetch
     * further presses stay ignored for the life of the screen.
     */
    boolean isFirstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultados_pendientes);

        placeCard = findViewById(R.id.placeCard);
        mainHolder = findViewById(R.id.mainHolder);
        subirBtn = findViewById(R.id.subirBtn);
        tvProgreso = findViewById(R.id.tvProgreso);
        progressBar = findViewById(R.id.progressBar);
        pendientesTV = findViewById(R.id.pendientesTV);

        // Loads all pending results with no filter, so the total covers every survey, including
        // ones the upload below may skip because they are not active.
        resultados = Select.from(Resultadopendiente.class).list();

        // With no pending results this reads "0/0"; in that case no write is ever made and
        // updateProgreso is never reached.
        tvProgreso.setText("0/" + resultados.size() + " resultados subidos");
        progressBar.setMax(resultados.size());

        subirBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connectivity check comes first, so pressing offline shows a toast but leaves
                // isFirstTime untouched and a later press can still start the upload.
                if(!isNetworkAvailable()) {
                    Toast.makeText(ResultadosPendientesActivity.this,"SIN CONEXION A INTERNET",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!isFirstTime){
                    return;
                }

                // The company id comes from the app's private preferences; when it has never been
                // stored the literal "uid" is sent to the fetch instead.
                SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);

                final String empresa_uid = prefs.getString("empresa_uid", "uid");

                // The callback runs when the fetch finishes and receives the surveys as a JSON
                // object whose top-level keys are survey ids and whose values are the survey
                // bodies.
                FetchEncuestasTask task = new FetchEncuestasTask(ResultadosPendientesActivity.this, empresa_uid, new UserInfoInterface() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Gson turns nested JSON objects into Maps, arrays into ArrayLists and
                            // numbers into Doubles, which is why the code below branches on
                            // instanceof Map or ArrayList.
                            Map<String,Object> sucursalMap = new Gson().fromJson(json.toString(), Map.class);
                            for(String key : sucursalMap.keySet()){
                                Object objData = sucursalMap.get(key);

                                Map<String,Object> dataMap = (Map<String,Object>) objData;

                                // Only surveys whose "estado" is exactly "ACTIVO" are processed.
                                // Results that belong to any other survey are never sent, so the
                                // counter cannot reach the total while such rows exist. A survey
                                // body without "estado" would fail on this call.
                                if(dataMap.get("estado").equals("ACTIVO")) {
                                    Encuesta e = new Encuesta(dataMap, key);
                                    // This list is built per survey and must contain at least one
                                    // question before any of that survey's results are sent.
                                    ArrayList<Question> questions = new ArrayList<Question>();
                                    if(dataMap.get("preguntas") != null) {
                                        Map<String, Object> preguntasMap = (Map<String, Object>) dataMap.get("preguntas");
                                        for (String ckey : preguntasMap.keySet()) {
                                            Map<String, Object> cmap = (Map<String, Object>) preguntasMap.get(ckey);
                                            Question question = new Question(cmap, e.getUid(), ckey, empresa_uid);
                                            // A smile question that also asks for a comment is
                                            // relabelled so the answer mapping below treats it as
                                            // "smile_comentario".
                                            if (question.getTipo().equals("smile") && question.isComentario()) {
                                                question.setTipo("smile_comentario");
                                            }
                                            // Answers can arrive either as an object keyed by
                                            // answer id or as a JSON array; both shapes are
                                            // scanned only to refine the question type.
                                            if (cmap.get("respuestas") != null) {
                                                if (cmap.get("respuestas") instanceof Map) {
                                                    Map<String, Object> respuestasMap = (Map<String, Object>) cmap.get("respuestas");
                                                    for (String rkey : respuestasMap.keySet()) {
                                                        Map<String, Object> rmap = (Map<String, Object>) respuestasMap.get(rkey);
                                                        Respuesta respuesta = new Respuesta(rmap, e.getUid(), ckey, rkey);
                                                        // A single answer with a non-empty url is enough to
                                                        // turn a "multiple" question into "multipleurl".
                                                        if (question.getTipo().equals("multiple")) {
                                                            if (!TextUtils.isEmpty(respuesta.getUrl())) {
                                                                question.setTipo("multipleurl");
                                                            }
                                                        }

                                                        // The url check runs before the animation check, so
                                                        // a question already changed to "unicaurl" is no
                                                        // longer "unica" and cannot become "feeling". For
                                                        // example, if the first answer has a url and a later
                                                        // one has "animacion", the type stays "unicaurl".
                                                        if (question.getTipo().equals("unica")) {
                                                            if (!TextUtils.isEmpty(respuesta.getUrl())) {
                                                                question.setTipo("unicaurl");
                                                            }
                                                        }

                                                        // An "unica" question becomes "feeling" if any
                                                        // answer carries an "animacion" entry; this
                                                        // promotion happens only for object-shaped answers.
                                                        if (question.getTipo().equals("unica")) {
                                                            if (rmap.get("animacion") != null) {
                                                                question.setTipo("feeling");
                                                            }
                                                        }
                                                    }
                                                } else if (cmap.get("respuestas") instanceof ArrayList) {
                                                    // In the array shape, positions with no value come
                                                    // through as null and are skipped.
                                                    ArrayList<Object> respuestasMap = (ArrayList<Object>) cmap.get("respuestas");
                                                    for (int i = 0; i < respuestasMap.size(); i++) {
                                                        Integer index = i;
                                                        Map<String, Object> rmap = (Map<String, Object>) respuestasMap.get(i);
                                                        if (rmap == null) {
                                                            continue;
                                                        }
                                                        // Array answers have no ids of their own, so one is
                                                        // built from the survey key, the question key and
                                                        // the position. For example, survey "E1", question
                                                        // "P2" and index 0 give "E1P2-0".
                                                        String rkey = key + ckey + "-" + String.valueOf(i);
                                                        Respuesta respuesta = new Respuesta(rmap, e.getUid(), ckey, rkey);
                                                        if (question.getTipo().equals("multiple")) {
                                                            if (!TextUtils.isEmpty(respuesta.getUrl())) {
                                                                question.setTipo("multipleurl");
                                                            }
                                                        }

                                                        if (question.getTipo().equals("unica")) {
                                                            if (!TextUtils.isEmpty(respuesta.getUrl())) {
                                                                question.setTipo("unicaurl");
                                                            }
                                                        }

                                                    }
                                                }
                                            }

                                            // Every question is kept whether or not it had
                                            // answers, so the list size equals the number of
                                            // entries under "preguntas".
                                            questions.add(question);
                                        }
                                    }
                                    // With no questions the survey cannot be mapped. The dialog
                                    // blocks further use and the return abandons the rest of the
                                    // surveys, although writes already started for earlier surveys
                                    // still complete.
                                    if (questions.size() <= 0) {
                                        AlertDialog alertDialog = new AlertDialog.Builder(ResultadosPendientesActivity.this,
                                                R.style.CustomTheme_Dialog)
                                                .setTitle("ATENCION!!")
                                                .setMessage("Ha ocurrido un error en la sincronizacion de datos de una encuesta. Presionar OK para reiniciar el dispositivo.")
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The cache directory is emptied, a broadcast is
                                                        // scheduled five seconds ahead, and then every
                                                        // activity in the task is closed.
                                                        FileUtils.deleteQuietly(getCacheDir());
                                                        createAlarm();
                                                        finishAffinity();
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setIcon(android.R.drawable.ic_dialog_info)
                                                .setCancelable(false)
                                                .create();

                                        alertDialog.show();
                                        return;
                                    }

                                    // Pending results are matched to this survey by its uid stored
                                    // in the "encuesta" column.
                                    List<Resultadopendiente> pendientes = Select.from(Resultadopendiente.class).where(Condition.prop("encuesta").eq(e.getUid())).list();
                                    if(pendientes.size() > 0) {

                                        for (int i = 0; i < pendientes.size(); i++) {

                                            // The base fields are copied from the local row and
                                            // become children of the result node. Each "_t" field
                                            // joins a value with the date string; for example,
                                            // branch "S9" with fecha 1700000000000 gives
                                            // "S9_1700000000000". The date must therefore be
                                            // non-null.
                                            HashMap<String, Object> resultadoMap = new HashMap<>();
                                            resultadoMap.put("fecha", pendientes.get(i).getFecha());
                                            resultadoMap.put("origen", pendientes.get(i).getOrigen());
                                            resultadoMap.put("empresa_uid", pendientes.get(i).getEmpresa());
                                            resultadoMap.put("empresa_uid_t", pendientes.get(i).getEmpresa() + "_" + pendientes.get(i).getFecha().toString());
                                            resultadoMap.put("distrito", pendientes.get(i).getDistrito());
                                            resultadoMap.put("distrito_t", pendientes.get(i).getDistrito() + "_" + pendientes.get(i).getFecha().toString());
                                            resultadoMap.put("sucursal", pendientes.get(i).getSucursal());
                                            resultadoMap.put("sucursal_t", pendientes.get(i).getSucursal() + "_" + pendientes.get(i).getFecha().toString());
                                            resultadoMap.put("region", pendientes.get(i).getRegion());
                                            resultadoMap.put("region_t", pendientes.get(i).getRegion() + "_" + pendientes.get(i).getFecha().toString());
                                            resultadoMap.put("usuario", pendientes.get(i).getUsuario());
                                            resultadoMap.put("usuario_t", pendientes.get(i).getUsuario() + "_" + pendientes.get(i).getFecha().toString());
                                            resultadoMap.put("tiempo", pendientes.get(i).getTiempo());
                                            resultadoMap.put("invalido", pendientes.get(i).isInvalido());
                                            resultadoMap.put("latitude", pendientes.get(i).getLatitude());
                                            resultadoMap.put("longitude", pendientes.get(i).getLongitude());

                                            // Answers and comments are linked to their result
                                            // through "pendientekey", which holds the result's
                                            // uid.
                                            List<Respuestapendiente> respuestas = Select.from(Respuestapendiente.class).where(
                                                    Condition.prop("pendientekey").eq(pendientes.get(i).getUid())).list();

                                            List<Comentariopendiente> comentarios = Select.from(Comentariopendiente.class).where(
                                                    Condition.prop("pendientekey").eq(pendientes.get(i).getUid())).list();

                                            if(questions.size() <= 0){
                                                AlertDialog alertDialog = new AlertDialog.Builder(ResultadosPendientesActivity.this,
                                                        R.style.CustomTheme_Dialog)
                                                        .setTitle("ATENCION!!")
                                                        .setMessage("Ha ocurrido un error en la sincronizacion de datos de una encuesta. Presionar OK para reiniciar el dispositivo.")
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                FileUtils.deleteQuietly(getCacheDir());
                                                                createAlarm();
                                                                finishAffinity();
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .setIcon(android.R.drawable.ic_dialog_info)
                                                        .setCancelable(false)
                                                        .create();

                                                alertDialog.show();
                                                return;
                                            }

                                            // Each question's key is filled from the answers whose
                                            // "preguntakey" equals the question's Firebase id. For
                                            // single-value types the last matching answer wins
                                            // because put overwrites. A question whose type
                                            // matches none of the branches gets no key at all.
                                            for(int j = 0; j < questions.size(); j++){

                                                // Multiple-choice questions always get a list of the
                                                // chosen answer keys, which is empty when nothing
                                                // matched.
                                                if(questions.get(j).getTipo().equals("multiple") || questions.get(j).getTipo().equals("multipleurl")){
                                                    ArrayList<String> options = new ArrayList<>();
                                                    for(int k = 0; k < respuestas.size(); k++) {
                                                        if (respuestas.get(k).getPreguntakey().equals(questions.get(j).getFbid())) {
                                                            options.add(respuestas.get(k).getRespuestakey());
                                                        }
                                                    }
                                                    resultadoMap.put(questions.get(j).getFbid(), options);
                                                }
                                                else if(questions.get(j).getTipo().equals("multiple_acuerdo")){
                                                    // For "multiple_acuerdo" the stored answer text is
                                                    // converted into a map by Utilss.convertToHashMap
                                                    // and written as a nested object.
                                                    for(int k = 0; k < respuestas.size(); k++) {
                                                        if (respuestas.get(k).getPreguntakey().equals(questions.get(j).getFbid())) {
                                                            Map<String,Object> respuestasMultiple = Utilss.convertToHashMap(respuestas.get(k).getRespuesta());
                                                            resultadoMap.put(questions.get(j).getFbid(), respuestasMultiple);
                                                        }
                                                    }
                                                }
                                                else if(questions.get(j).getTipo().equals("unica") || questions.get(j).getTipo().equals("unicaurl") || questions.get(j).getTipo().equals("feeling")) {
                                                    // Single-choice kinds store the chosen answer's key,
                                                    // not its text.
                                                    for(int k = 0; k < respuestas.size(); k++) {
                                                        if (respuestas.get(k).getPreguntakey().equals(questions.get(j).getFbid())) {
                                                            resultadoMap.put(questions.get(j).getFbid(), respuestas.get(k).getRespuestakey());
                                                        }
                                                    }
                                                }
                                                else if(questions.get(j).getTipo().equals("escala") || questions.get(j).getTipo().equals("nps")) {
                                                    // Scale and NPS questions send the numeric field of
                                                    // the answer instead of its text.
                                                    for(int k = 0; k < respuestas.size(); k++) {
                                                        if (respuestas.get(k).getPreguntakey().equals(questions.get(j).getFbid())) {
                                                            resultadoMap.put(questions.get(j).getFbid(), respuestas.get(k).getRespuestaNumero());
                                                        }
                                                    }
                                                }
                                                else if(questions.get(j).getTipo().equals("texto")) {
                                                    // Free-text answers are sent as the stored text.
                                                    for(int k = 0; k < respuestas.size(); k++) {
                                                        if (respuestas.get(k).getPreguntakey().equals(questions.get(j).getFbid())) {
                                                            resultadoMap.put(questions.get(j).getFbid(), respuestas.get(k).getRespuesta());
                                                        }
                                                    }
                                                }
                                                else if(questions.get(j).getTipo().equals("smile") || questions.get(j).getTipo().equals("smile_comentario")) {
                                                    // Both smile variants send the stored text; the
                                                    // comment part of "smile_comentario" is sent
                                                    // separately under "comentarios".
                                                    for(int k = 0; k < respuestas.size(); k++) {
                                                        if (respuestas.get(k).getPreguntakey().equals(questions.get(j).getFbid())) {
                                                            resultadoMap.put(questions.get(j).getFbid(), respuestas.get(k).getRespuesta());
                                                        }
                                                    }
                                                }
                                            }

                                            // The first question goes through the same type rules
                                            // once more, and its value is written under its own
                                            // key. questions.get(0) is reachable because an empty
                                            // list has already returned above.
                                            if(questions.get(0).getTipo().equals("multiple") || questions.get(0).getTipo().equals("multipleurl")){
                                                ArrayList<String> options = new ArrayList<>();
                                                for(int j = 0; j < respuestas.size(); j++) {
                                                    if (respuestas.get(j).getPreguntakey().equals(questions.get(0).getFbid())) {
                                                        options.add(respuestas.get(j).getRespuestakey());
                                                    }
                                                }
                                                resultadoMap.put(questions.get(0).getFbid(), options);
                                            }
                                            else if(questions.get(0).getTipo().equals("multiple_acuerdo")){
                                                for(int j = 0; j < respuestas.size(); j++) {
                                                    if (respuestas.get(j).getPreguntakey().equals(questions.get(0).getFbid())) {
                                                        Map<String,Object> respuestasMultiple = Utilss.convertToHashMap(respuestas.get(j).getRespuesta());
                                                        resultadoMap.put(questions.get(0).getFbid(), respuestasMultiple);
                                                    }
                                                }
                                            }
                                            else if(questions.get(0).getTipo().equals("unica") || questions.get(0).getTipo().equals("unicaurl") || questions.get(0).getTipo().equals("feeling")) {
                                                for(int j = 0; j < respuestas.size(); j++) {
                                                    if (respuestas.get(j).getPreguntakey().equals(questions.get(0).getFbid())) {
                                                        resultadoMap.put(questions.get(0).getFbid(), respuestas.get(j).getRespuestakey());
                                                    }
                                                }
                                            }
                                            else if(questions.get(0).getTipo().equals("escala") || questions.get(0).getTipo().equals("nps")) {
                                                for(int j = 0; j < respuestas.size(); j++) {
                                                    if (respuestas.get(j).getPreguntakey().equals(questions.get(0).getFbid())) {
                                                        resultadoMap.put(questions.get(0).getFbid(), respuestas.get(j).getRespuestaNumero());
                                                    }
                                                }
                                            }
                                            else if(questions.get(0).getTipo().equals("texto")) {
                                                for(int j = 0; j < respuestas.size(); j++) {
                                                    if (respuestas.get(j).getPreguntakey().equals(questions.get(0).getFbid())) {
                                                        resultadoMap.put(questions.get(0).getFbid(), respuestas.get(j).getRespuesta());
                                                    }
                                                }
                                            }
                                            else if(questions.get(0).getTipo().equals("smile") || questions.get(0).getTipo().equals("smile_comentario")) {
                                                for(int j = 0; j < respuestas.size(); j++) {
                                                    if (respuestas.get(j).getPreguntakey().equals(questions.get(0).getFbid())) {
                                                        resultadoMap.put(questions.get(0).getFbid(), respuestas.get(j).getRespuesta());
                                                    }
                                                }
                                            }

                                            // Comments become a map from question id to text; if
                                            // two comments share a question id, the later one
                                            // replaces the earlier.
                                            HashMap<String,String> comentariosMap = new HashMap<>();
                                            for(int j = 0; j < comentarios.size(); j++){
                                                comentariosMap.put(comentarios.get(j).getPreguntakey(), comentarios.get(j).getRespuesta());
                                            }
                                            resultadoMap.put("comentarios",comentariosMap);

                                            // updateChildren merges these keys into
                                            // resultados/<survey uid>/<result uid>, leaving other
                                            // children of that node as they are. Writes for all
                                            // results are started without waiting, and each one
                                            // reports back separately.
                                            FirebaseDatabase.getInstance()
                                                    .getReference("resultados")
                                                    .child(e.getUid())
                                                    .child(pendientes.get(i).getUid())
                                                    .updateChildren(resultadoMap, new DatabaseReference.CompletionListener() {
                                                        @Override
                                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                            // A failed write only shows a toast. The counter
                                                            // does not advance, so the total is never reached
                                                            // and no local row is deleted during this screen's
                                                            // lifetime.
                                                            if(databaseError != null){
                                                                Toast.makeText(ResultadosPendientesActivity.this, "ERROR AL SINCRONIZAR DATOS CON EL SERVIDOR.", Toast.LENGTH_SHORT).show();
                                                            }
                                                            else {
                                                                // The logged number is the count this write will
                                                                // reach, before updateProgreso increments it.
                                                                Log.d("PROGRESO","RESULTADO SINCRONIZADO CON EL SERVIDOR "+ (contadorPendiente+1));
                                                                updateProgreso();
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON takes the same path as a failed fetch, which shows
                            // the error toast and re-enables the button.
                            e.printStackTrace();
                            onError();
                        }
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(ResultadosPendientesActivity.this, "ERROR AL OBTENER LAS ENCUESTAS DEL SERVIDOR.", Toast.LENGTH_SHORT).show();
                        // Resetting the guard here is the only way a later press can retry the
                        // fetch.
                        isFirstTime = true;
                    }
                });
                task.execute();
                // The guard is cleared right after the asynchronous fetch starts, so a second
                // press made before the result arrives returns early.
                isFirstTime = false;
            }
        });
    }

    /**
     * Called once per confirmed write. It updates the on-screen progress and, on the write that
     * brings the counter equal to the number loaded in onCreate, records the sync and clears the
     * local copies.
     */
    private void updateProgreso() {
        contadorPendiente = contadorPendiente + 1;

        tvProgreso.setText(contadorPendiente + "/" + resultados.size() + " resultados subidos");
        progressBar.setProgress(contadorPendiente);

        // The check is for exact equality with the snapshot size, so the cleanup runs only once,
        // on the write that completes the set.
        if(contadorPendiente == resultados.size()) {
            // The log entry describes the device and app build and records the time both as
            // milliseconds and as a formatted string.
            HashMap<String, Object> logData = new HashMap<>();
            logData.put("android_os", Utils.getAndroidVersion(Build.VERSION.SDK_INT));
            logData.put("android_skd", Build.VERSION.SDK_INT);
            logData.put("dispositivo", Build.DEVICE);
            logData.put("modelo", Build.MODEL);
            logData.put("app_version", getResources().getString(R.string.app_version));
            logData.put("build_version", getResources().getString(R.string.build_version));
            logData.put("fabricante", Build.MANUFACTURER);
            logData.put("fecha", Calendar.getInstance().getTimeInMillis());
            logData.put("fecha_s", Utils.getDateFromLong(Calendar.getInstance().getTimeInMillis()));
            logData.put("tipo", "SINCRONIZO DATOS, "+resultados.size()+" encuestas subidas exitosamente.");

            // Without a signed-in user neither the log nor the pending counter is written, but the
            // local rows below are still deleted.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                // Logs are grouped under the user's email passed through Utils.encodeEmail, and
                // push() gives each entry a new unique child key so earlier logs are kept.
                DatabaseReference currentData = FirebaseDatabase.getInstance()
                        .getReference("logs")
                        .child(Utils.encodeEmail(FirebaseAuth.getInstance().getCurrentUser().getEmail())).push();

                currentData.setValue(logData);

                // The user's pending count is reset at usuarios/<uid>/pendientes.
                FirebaseDatabase.getInstance().getReference("usuarios").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("pendientes").setValue(0);
            }

            // This deletes the rows loaded in onCreate, with their answers and comments, so rows
            // saved since then stay. It must stay after the count check so that local rows survive
            // any run in which a write failed or a result was not sent.
            for (Resultadopendiente r : resultados) {
                // Answers and comments are removed by the result's uid before the result row
                // itself, so that no child rows are left pointing to a deleted result.
                Respuestapendiente.deleteAll(Respuestapendiente.class, "pendientekey = ?", r.getUid());
                Comentariopendiente.deleteAll(Comentariopendiente.class, "pendientekey = ?", r.getUid());
                r.delete();
            }
        }
    }


    /**
     * Returns true only when the system reports an active network that is currently connected;
     * this checks the link, not whether the server can be reached.
     */
    private boolean isNetworkAvailable() {
        if (isFinishing() && this == null) {
            return false;
        } else {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which counts as
            // offline.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Schedules a single broadcast to BootReceiver five seconds after the current wall-clock time.
     */
    private void createAlarm(){
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Request code 200 with FLAG_CANCEL_CURRENT replaces any earlier pending broadcast made
        // with the same code and intent, so repeated calls leave only one alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 200, new Intent(ResultadosPendientesActivity.this, BootReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);

        Long time = Calendar.getInstance().getTimeInMillis() + 5000;

        // On KitKat and later, plain set() may be delayed by the system, so setExact is used
        // there. RTC alarms do not wake a sleeping device and fire when it next wakes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC, time, pendingIntent);
        } else {
            am.set(AlarmManager.RTC, time, pendingIntent);
        }
    }
}
