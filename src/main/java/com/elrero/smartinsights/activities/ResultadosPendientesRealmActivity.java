/*
 * Uploads result rows saved locally in the default Realm (ResultadoRealmPendiente, with
 * RespuestaRealmPendiente and ComentarioRealmPendiente rows linked to them by pendientekey) to the
 * Firebase Realtime Database. onCreate counts the pending rows and wires the upload button. A tap
 * checks connectivity and the isFirstTime flag, then runs FetchEncuestasTask; its onSuccess parses
 * the returned JSON into Encuesta and Question objects, refines each question's tipo from its
 * answers, and builds one map per pending result, written under resultados/<encuesta uid>/<result
 * uid>. Each successful write calls updateProgreso, which advances the counter and progress bar
 * and, when every row has been counted, pushes a device log entry under logs. The Realm opened
 * with the activity is shared by all callbacks and closed in onDestroy, so the callbacks test
 * realm.isClosed() before touching it.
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
import com.elrero.smartinsights.BootReceiver;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Utilss;
import com.elrero.smartinsights.async.FetchEncuestasTask;
import com.elrero.smartinsights.async.UserInfoInterface;
import com.elrero.smartinsights.helpers.Utils;
import com.elrero.smartinsights.models.ComentarioRealmPendiente;
import com.elrero.smartinsights.models.Encuesta;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.RespuestaRealmPendiente;
import com.elrero.smartinsights.models.ResultadoRealmPendiente;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultadosPendientesRealmActivity extends AppCompatActivity {

    private CardView placeCard;
    private LinearLayout mainHolder;
    private Button subirBtn;
    private TextView pendientesTV, tvProgreso;
    private ProgressBar progressBar;

    /**
     * Every pending result row, queried once in onCreate; its size is both the progress bar
     * maximum and the target that updateProgreso compares the counter against.
     */
    RealmResults<ResultadoRealmPendiente> resultados;
    /**
     * Opened when the activity object is constructed and closed in onDestroy; every query in the
     * fetch callback and every progress update goes through this one instance.
     */
    Realm realm = Realm.getDefaultInstance();
    /**
     * Number of result writes that Firebase confirmed without error in this activity instance;
     * only updateProgreso increments it. Because resultados.size() returns an int, the ==
     * comparison there unboxes this Integer and compares values.
     */
    Integer contadorPendiente = 0;
    /**
     * Gate for the upload button: true lets a tap start a fetch, false makes further taps return
     * silently until onError sets it back.
     */
    boolean isFirstTime = true;

    // Schedules a broadcast to BootReceiver five seconds from now so the app starts again
    private void createAlarm() {
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, BootReceiver.class);
        // Request code 200 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
        // replaces it, so calling this repeatedly leaves only the latest alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 200, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Wall-clock time five seconds ahead, e.g. a current time of 1,000,000 ms gives 1,005,000
        // ms; RTC matches this clock base.
        Long time = Calendar.getInstance().getTimeInMillis() + 5000;
        // From KITKAT (API 19), set() may be deferred and batched by the system, so setExact keeps
        // the delay at five seconds; on older versions set() already fires at the given time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // RTC does not wake a sleeping device; the broadcast is delivered when the device next
            // wakes.
            alarmManager.setExact(AlarmManager.RTC, time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, time, pendingIntent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultados_pendientes);


        placeCard = findViewById(R.id.placeCard);
        mainHolder = findViewById(R.id.mainHolder);
        subirBtn = findViewById(R.id.subirBtn);
        tvProgreso = findViewById(R.id.tvProgreso);
        progressBar = findViewById(R.id.progressBar);
        pendientesTV = findViewById(R.id.pendientesTV);


        // All pending rows, whatever their encuesta; with none the label reads "0/0 resultados
        // subidos" and updateProgreso is never reached.
        resultados = realm.where(ResultadoRealmPendiente.class).findAll();
        tvProgreso.setText("0/" + resultados.size() + " resultados subidos");
        progressBar.setMax(resultados.size());

        subirBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked before the isFirstTime gate, so an offline tap only shows the toast and
                // leaves the flag unchanged for the next try.
                if (!isNetworkAvailable()) {
                    Toast.makeText(ResultadosPendientesRealmActivity.this, "SIN CONEXION A INTERNET", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isFirstTime) {
                    return;
                }
                final SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
                // Falls back to the literal "uid" when no empresa_uid is stored; that value is
                // then passed to the task and to every Question.
                final String empresa_uid = sp.getString("empresa_uid", "uid");

                FetchEncuestasTask fetchEncuestasTask = new FetchEncuestasTask(ResultadosPendientesRealmActivity.this, empresa_uid, new UserInfoInterface() {
                    @Override
                    public void onSuccess(String result) {
                        // The fetch can finish after onDestroy has closed the Realm; querying a
                        // closed Realm throws, so the whole reply is ignored.
                        if (realm.isClosed()) {
                            return;
                        }
                        JSONObject jsonObject = null;
                        try {
                            // Parsing with org.json first makes a reply that is not a JSON object
                            // throw JSONException, which is routed to onError; the reply is then
                            // reparsed by Gson into untyped maps.
                            jsonObject = new JSONObject(result);
                            // Untyped Gson parsing turns JSON objects into Maps, arrays into
                            // ArrayLists and numbers into Doubles, which is why the answer
                            // collections below are tested with instanceof.
                            Map<String, Object> encuestasjson = new Gson().fromJson(jsonObject.toString(), Map.class);
                            // Each top-level key is used as the encuesta uid, both for the
                            // Encuesta object and in generated answer keys.
                            for (String s : encuestasjson.keySet()) {
                                Map<String, Object> encuesta_json = (Map) encuestasjson.get(s);
                                // Entries whose estado is anything but "ACTIVO" are skipped,
                                // together with any pending rows that reference them; such rows
                                // are not sent, so the counter then stays below resultados.size().
                                if (encuesta_json.get("estado").equals("ACTIVO")) {
                                    final Encuesta encuesta = new Encuesta(encuesta_json, s);
                                    final ArrayList<Question> preguntas = new ArrayList();
                                    // Without a preguntas entry the question list stays empty and
                                    // the error dialog below is shown instead of uploading.
                                    if (encuesta_json.get("preguntas") != null) {
                                        Map<String, Object> preguntas_json = (Map) encuesta_json.get("preguntas");
                                        for (String pkey : preguntas_json.keySet()) {
                                            final Map<String, Object> pregunta_json = (Map) preguntas_json.get(pkey);
                                            final Question pregunta = new Question(pregunta_json, encuesta.getUid(), pkey, empresa_uid);
                                            // A smile question flagged as taking a comment is
                                            // renamed smile_comentario before its answers are
                                            // examined.
                                            if (pregunta.getTipo().equals("smile")
                                                    && pregunta.isComentario()) {
                                                pregunta.setTipo("smile_comentario");
                                            }
                                            if (pregunta_json.get("respuestas") != null) {
                                                // Answers stored as an object keyed by answer id.
                                                // Within each answer the url test runs before the
                                                // animacion test: an answer with a url turns unica
                                                // into unicaurl, so a later animacion no longer
                                                // matches "unica"; an earlier animacion turns it
                                                // into feeling, which a later url leaves unchanged.
                                                if (pregunta_json.get("respuestas") instanceof Map) {
                                                    Map<String, Object> respuestas_json = (Map) pregunta_json.get("respuestas");
                                                    for (String rkey : respuestas_json.keySet()) {
                                                        Map<String, Object> respuesta_json = (Map) respuestas_json.get(rkey);
                                                        Respuesta respuesta = new Respuesta(respuesta_json, encuesta.getUid(), pkey, rkey);
                                                        if (pregunta.getTipo().equals("multiple"))
                                                            if (!TextUtils.isEmpty(respuesta.getUrl())) {
                                                                pregunta.setTipo("multipleurl");
                                                            }
                                                        if (pregunta.getTipo().equals("unica"))
                                                            if (!TextUtils.isEmpty(respuesta.getUrl())) {
                                                                pregunta.setTipo("unicaurl");
                                                            }
                                                        if (pregunta.getTipo().equals("unica"))
                                                            if (respuesta_json.get("animacion") != null) {
                                                                pregunta.setTipo("feeling");
                                                            }
                                                    }
                                                } else if (pregunta_json.get("respuestas") instanceof ArrayList) {
                                                    ArrayList<Map<String, Object>> respuestas_json = (ArrayList) pregunta_json.get("respuestas");
                                                    for (int i = 0; i < respuestas_json.size(); i++) {
                                                        Integer in = i;
                                                        Map<String, Object> respuesta_json = (Map) respuestas_json.get(i);
                                                        if (respuesta_json != null) {
                                                            // Array answers have no key of their own, so one is
                                                            // built from encuesta key, question key and index,
                                                            // e.g. "E1", "P2" and index 0 give "E1P2-0".
                                                            String rkey = s + pkey + "-" + String.valueOf(i);
                                                            Respuesta respuesta = new Respuesta(respuesta_json, encuesta.getUid(), pkey, rkey);
                                                            if (pregunta.getTipo().equals("multiple"))
                                                                if (!TextUtils.isEmpty(respuesta.getUrl())) {
                                                                    pregunta.setTipo("multipleurl");
                                                                }
                                                            if (pregunta.getTipo().equals("unica"))
                                                                if (!TextUtils.isEmpty(respuesta.getUrl())) {
                                                                    pregunta.setTipo("unicaurl");
                                                                }
                                                        }
                                                    }
                                                }
                                            }
                                            // Every question is kept, whether or not it had
                                            // answers or its tipo changed.
                                            preguntas.add(pregunta);
                                        }
                                    }


                                    if (preguntas.size() > 0) {


                                        // Pending rows are matched to this encuesta by their
                                        // encuesta field equal to its uid; rows for other
                                        // encuestas are handled in their own iteration.
                                        RealmResults<ResultadoRealmPendiente> results = realm.where(ResultadoRealmPendiente.class).equalTo("encuesta", encuesta.getUid()).findAll();
                                        if (results.size() > 0) {
                                            for (int i = 0; i < results.size(); i++) {
                                                // One map per pending row; its keys become child
                                                // fields of that row's node in Firebase.
                                                HashMap<String, Object> resultado_send = new HashMap<>();
                                                resultado_send.put("fecha", results.get(i).getFecha());
                                                resultado_send.put("origen", results.get(i).getOrigen());
                                                resultado_send.put("empresa_uid", results.get(i).getEmpresa());
                                                // Each _t key joins a value and fecha with an
                                                // underscore, e.g. empresa "A" and fecha 1700 give
                                                // "A_1700".
                                                resultado_send.put("empresa_uid_t", results.get(i).getEmpresa() + "_" + results.get(i).getFecha().toString());
                                                resultado_send.put("distrito", results.get(i).getDistrito());
                                                resultado_send.put("distrito_t", results.get(i).getDistrito() + "_" + results.get(i).getFecha().toString());
                                                resultado_send.put("sucursal", results.get(i).getSucursal());
                                                resultado_send.put("sucursal_t", results.get(i).getSucursal() + "_" + results.get(i).getFecha().toString());
                                                resultado_send.put("region", results.get(i).getRegion());
                                                resultado_send.put("region_t", results.get(i).getRegion() + "_" + results.get(i).getFecha().toString());
                                                resultado_send.put("usuario", results.get(i).getUsuario());
                                                resultado_send.put("usuario_t", results.get(i).getUsuario() + "_" + results.get(i).getFecha().toString());
                                                resultado_send.put("tiempo", results.get(i).getTiempo());
                                                resultado_send.put("invalido", results.get(i).isInvalido());
                                                resultado_send.put("latitude", results.get(i).getLatitude());
                                                resultado_send.put("longitude", results.get(i).getLongitude());


                                                // Answer and comment rows belong to a result when
                                                // their pendientekey equals that result's uid.
                                                RealmResults<RespuestaRealmPendiente> respuestas = realm.where(RespuestaRealmPendiente.class).equalTo("pendientekey", results.get(i).getUid()).findAll();
                                                RealmResults<ComentarioRealmPendiente> comentarios = realm.where(ComentarioRealmPendiente.class).equalTo("pendientekey", results.get(i).getUid()).findAll();


                                                if (preguntas.size() > 0) {

                                                    // Each question's value goes under its fbid. Only
                                                    // answer rows whose preguntakey equals that fbid are
                                                    // used, and a tipo not named in any branch writes
                                                    // nothing.
                                                    for (int j = 0; j < preguntas.size(); j++) {
                                                        // Multiple-choice questions send the list of all
                                                        // matching respuestakey values, which is an empty
                                                        // list when no row matches.
                                                        if (preguntas.get(j).getTipo().equals("multiple") || preguntas.get(j).getTipo().equals("multipleurl")) {
                                                            ArrayList<String> answers = new ArrayList<>();
                                                            for (int z = 0; z < respuestas.size(); z++) {
                                                                if (respuestas.get(z).getPreguntakey().equals(preguntas.get(j).getFbid())) {
                                                                    answers.add(respuestas.get(z).getRespuestakey());
                                                                }
                                                            }
                                                            resultado_send.put(preguntas.get(j).getFbid(), answers);
                                                        } else if (preguntas.get(j).getTipo().equals("multiple_acuerdo")) {
                                                            for (int z = 0; z < respuestas.size(); z++) {
                                                                if (respuestas.get(z).getPreguntakey().equals(preguntas.get(j).getFbid())) {
                                                                    // Each match overwrites the previous one, so the
                                                                    // last matching row wins; its stored respuesta
                                                                    // string is turned into a map by
                                                                    // Utilss.convertToHashMap.
                                                                    resultado_send.put(preguntas.get(j).getFbid(), Utilss.convertToHashMap(respuestas.get(z).getRespuesta()));
                                                                }
                                                            }
                                                        } else if (preguntas.get(j).getTipo().equals("unica") || preguntas.get(j).getTipo().equals("unicaurl") || preguntas.get(j).getTipo().equals("feeling")) {
                                                            for (int z = 0; z < respuestas.size(); z++) {
                                                                if (respuestas.get(z).getPreguntakey().equals(preguntas.get(j).getFbid())) {
                                                                    // Single-choice tipos send the respuestakey of the
                                                                    // last matching row.
                                                                    resultado_send.put(preguntas.get(j).getFbid(), respuestas.get(z).getRespuestakey());
                                                                }
                                                            }
                                                        } else if (preguntas.get(j).getTipo().equals("escala") || preguntas.get(j).getTipo().equals("nps")) {
                                                            for (int z = 0; z < respuestas.size(); z++) {
                                                                if (respuestas.get(z).getPreguntakey().equals(preguntas.get(j).getFbid())) {
                                                                    // Scale and nps questions send the numeric field
                                                                    // instead of the text field.
                                                                    resultado_send.put(preguntas.get(j).getFbid(), respuestas.get(z).getRespuestaNumero());
                                                                }
                                                            }
                                                        } else if (preguntas.get(j).getTipo().equals("texto")) {
                                                            for (int z = 0; z < respuestas.size(); z++) {
                                                                if (respuestas.get(z).getPreguntakey().equals(preguntas.get(j).getFbid())) {
                                                                    // Free-text questions send the stored respuesta
                                                                    // string of the last matching row.
                                                                    resultado_send.put(preguntas.get(j).getFbid(), respuestas.get(z).getRespuesta());
                                                                }
                                                            }
                                                        } else if (preguntas.get(j).getTipo().equals("smile") || preguntas.get(j).getTipo().equals("smile_comentario")) {
                                                            for (int z = 0; z < respuestas.size(); z++) {
                                                                if (respuestas.get(z).getPreguntakey().equals(preguntas.get(j).getFbid())) {
                                                                    resultado_send.put(preguntas.get(j).getFbid(), respuestas.get(z).getRespuesta());
                                                                }
                                                            }
                                                        }
                                                    }


                                                } else {
                                                    // Same restart dialog as the empty-question branch
                                                    // further down; it cannot be cancelled, so OK is the
                                                    // only way out.
                                                    new android.app.AlertDialog.Builder(ResultadosPendientesRealmActivity.this, R.style.CustomTheme_Dialog)
                                                            .setTitle("ATENCION!!")
                                                            .setMessage("Ha ocurrido un error en la sincronizacion de datos de una encuesta. Presionar OK para reiniciar el dispositivo.")
                                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // deleteQuietly removes the cache directory and its
                                                                    // contents without throwing on failure, then the
                                                                    // alarm is set before finishAffinity closes this
                                                                    // activity and those below it in the task.
                                                                    FileUtils.deleteQuietly(ResultadosPendientesRealmActivity.this.getCacheDir());
                                                                    createAlarm();
                                                                    finishAffinity();
                                                                    dialog.dismiss();
                                                                }
                                                            })
                                                            .setIcon(android.R.drawable.ic_dialog_info)
                                                            .setCancelable(false).create().show();
                                                    // Stops the whole callback: later rows and encuestas
                                                    // are not processed, while writes already issued
                                                    // still complete.
                                                    return;
                                                }


                                                // The first question is processed once more on its own
                                                Question pregunta = preguntas.get(0);

                                                if (pregunta.getTipo().equals("multiple") || pregunta.getTipo().equals("multipleurl")) {
                                                    ArrayList<String> answers = new ArrayList<>();
                                                    for (int z = 0; z < respuestas.size(); z++) {
                                                        if (respuestas.get(z).getPreguntakey().equals(pregunta.getFbid())) {
                                                            answers.add(respuestas.get(z).getRespuestakey());
                                                        }
                                                    }
                                                    resultado_send.put(pregunta.getFbid(), answers);
                                                } else if (pregunta.getTipo().equals("multiple_acuerdo")) {
                                                    for (int z = 0; z < respuestas.size(); z++) {
                                                        if (respuestas.get(z).getPreguntakey().equals(pregunta.getFbid())) {
                                                            resultado_send.put(pregunta.getFbid(), Utilss.convertToHashMap(respuestas.get(z).getRespuesta()));
                                                        }
                                                    }
                                                } else if (pregunta.getTipo().equals("unica") || pregunta.getTipo().equals("unicaurl") || pregunta.getTipo().equals("feeling")) {
                                                    for (int z = 0; z < respuestas.size(); z++) {
                                                        if (respuestas.get(z).getPreguntakey().equals(pregunta.getFbid())) {
                                                            resultado_send.put(pregunta.getFbid(), respuestas.get(z).getRespuestakey());
                                                        }
                                                    }
                                                } else if (pregunta.getTipo().equals("escala") || pregunta.getTipo().equals("nps")) {
                                                    for (int z = 0; z < respuestas.size(); z++) {
                                                        if (respuestas.get(z).getPreguntakey().equals(pregunta.getFbid())) {
                                                            resultado_send.put(pregunta.getFbid(), respuestas.get(z).getRespuestaNumero());
                                                        }
                                                    }
                                                } else if (pregunta.getTipo().equals("texto")) {
                                                    for (int z = 0; z < respuestas.size(); z++) {
                                                        if (respuestas.get(z).getPreguntakey().equals(pregunta.getFbid())) {
                                                            resultado_send.put(pregunta.getFbid(), respuestas.get(z).getRespuesta());
                                                        }
                                                    }
                                                } else if (pregunta.getTipo().equals("smile") || pregunta.getTipo().equals("smile_comentario")) {
                                                    for (int z = 0; z < respuestas.size(); z++) {
                                                        if (respuestas.get(z).getPreguntakey().equals(pregunta.getFbid())) {
                                                            resultado_send.put(pregunta.getFbid(), respuestas.get(z).getRespuesta());
                                                        }
                                                    }
                                                }


                                                // Comments are keyed by preguntakey; two rows for
                                                // the same question keep the later one, and no rows
                                                // give an empty map.
                                                HashMap<String, String> comentariosHash = new HashMap<>();
                                                for (int z = 0; z < comentarios.size(); z++) {
                                                    comentariosHash.put(comentarios.get(z).getPreguntakey(), comentarios.get(z).getRespuesta());
                                                }
                                                resultado_send.put("comentarios", comentariosHash);

                                                // updateChildren merges only the keys in the map
                                                // into resultados/<encuesta uid>/<result uid>,
                                                // leaving other children of that node as they are.
                                                // The call returns at once, so all writes run
                                                // concurrently and complete in any order; the
                                                // counter counts completions, not loop positions.
                                                FirebaseDatabase.getInstance().getReference("resultados").child(encuesta.getUid()).child(results.get(i).getUid())
                                                        .updateChildren(resultado_send, new DatabaseReference.CompletionListener() {
                                                            @Override
                                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                // A failed write only shows a toast and does not
                                                                // advance the counter, so the completion log entry
                                                                // is not written in that run.
                                                                if (databaseError != null) {
                                                                    Toast.makeText(ResultadosPendientesRealmActivity.this, "ERROR AL SINCRONIZAR DATOS CON EL SERVIDOR.", Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    // Logs the value the counter will have once
                                                                    // updateProgreso runs for this completion.
                                                                    Log.d("PROGRESO", "RESULTADO SINCRONIZADO CON EL SERVIDOR " + (contadorPendiente + 1));
                                                                    updateProgreso();
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    } else {
                                        new AlertDialog.Builder(ResultadosPendientesRealmActivity.this, R.style.CustomTheme_Dialog)
                                                .setTitle("ATENCION!!")
                                                .setMessage("Ha ocurrido un error en la sincronizacion de datos de una encuesta. Presionar OK para reiniciar el dispositivo.")
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        FileUtils.deleteQuietly(ResultadosPendientesRealmActivity.this.getCacheDir());
                                                        createAlarm();
                                                        finishAffinity();
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setIcon(android.R.drawable.ic_dialog_info)
                                                .setCancelable(false).create().show();
                                        return;
                                    }
                                }
                            }
                            // Reached once every fetched entry has been processed without hitting
                            // one of the dialog returns.
                            isFirstTime = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that cannot be parsed is treated like a failed fetch, which
                            // sets the flag back so the button works again.
                            onError();
                        }
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(ResultadosPendientesRealmActivity.this, "ERROR AL OBTENER LAS ENCUESTAS DEL SERVIDOR.", Toast.LENGTH_SHORT).show();
                        // Re-enables the button so another tap can retry the fetch.
                        isFirstTime = true;
                    }
                });
                fetchEncuestasTask.execute();
                // The flag is cleared as soon as the fetch starts, not when it ends, so taps while
                // the fetch runs return early. A failed fetch or a reply that cannot be parsed
                // allows another tap.
                isFirstTime = false;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing here makes the pending fetch callback and any later write completions return
        // early through their isClosed checks.
        realm.close();
    }

    /**
     * Called once per confirmed write. Example with 3 pending rows: the label moves 1/3, 2/3, 3/3,
     * and only the third call, where 3 equals resultados.size(), builds and pushes the log
     * message.
     */
    private void updateProgreso() {
        // Firebase completions can arrive after onDestroy; leaving here avoids reading the closed
        // Realm through resultados.
        if (realm.isClosed()) {
            return;
        }
        contadorPendiente = contadorPendiente + 1;
        tvProgreso.setText(contadorPendiente + "/" + resultados.size() + " resultados subidos");
        progressBar.setProgress(contadorPendiente);
        if (contadorPendiente == resultados.size()) {
            HashMap<String, Object> message = new HashMap<>();
            // The log message records Android version, SDK level, device, model, manufacturer, the
            // current time as milliseconds and as text from Utils.getDateFromLong, and the number
            // of rows uploaded.
            message.put("android_os", Utils.getAndroidVersion((Build.VERSION.SDK_INT)));
            message.put("android_skd", Build.VERSION.SDK_INT);
            message.put("dispositivo", Build.DEVICE);
            message.put("modelo", Build.MODEL);
            message.put("fabricante", Build.MANUFACTURER);
            message.put("fecha", Calendar.getInstance().getTimeInMillis());
            message.put("fecha_s", Utils.getDateFromLong(Calendar.getInstance().getTimeInMillis()));
            message.put("tipo", "SINCRONIZO DATOS TERCER BACKUP, " + resultados.size() + " encuestas subidas exitosamente.");
            // Entries go under logs/<current user's email transformed by Utils.encodeEmail>;
            // push() gives each entry a new unique child key, so repeated runs add entries instead
            // of overwriting.
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("logs").child(Utils.encodeEmail(FirebaseAuth.getInstance().getCurrentUser().getEmail()));
            databaseReference.push().setValue(message);
        }
    }

    private boolean isNetworkAvailable() {
        if (isFinishing() && this == null)
            return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network; otherwise
        // isConnected decides, so a network that is still connecting counts as unavailable.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
