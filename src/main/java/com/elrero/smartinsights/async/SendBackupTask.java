/*
 * Marks the signed-in user as connected in the Realtime Database and refreshes their user record
 * with device details, taken from a fetched profile when online or from the cached "user_data"
 * preference when offline. Then, if more than 30 minutes have passed since "last_execution", it
 * fetches the company's surveys. For each active survey that has questions, it gathers today's
 * pending results from Realm into one JSON object, writes it to external storage and uploads the
 * file to Firebase Storage. The fetch callback sets numEncuestas before fetchEncuestas runs, and
 * contarEncuesta compares it with contadorEncuestas to detect the last survey. empresa_uid is read
 * in doInBackground and later used in question construction and in the upload path.
 */
package com.elrero.smartinsights.async;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.elrero.smartinsights.FetchUserInfoTask;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Utilss;
import com.elrero.smartinsights.helpers.Utils;
import com.elrero.smartinsights.models.ComentarioRealmPendiente;
import com.elrero.smartinsights.models.Encuesta;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.RespuestaRealmPendiente;
import com.elrero.smartinsights.models.ResultadoRealmPendiente;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask with no parameters, progress or result; all work starts in doInBackground, and most
 * of it continues in callbacks of the tasks it launches.
 */
public class SendBackupTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used for shared preferences, string resources, system services and toasts throughout the
     * task.
     */
    Context mContext;
    /**
     * Opened when the task object is constructed and closed in onPostExecute or onCancelled;
     * fetchEncuestas opens and closes its own local instance for each survey instead of using this
     * one.
     */
    Realm realm = Realm.getDefaultInstance();
    /**
     * Filled from the "empresa_uid" preference in doInBackground, or "uid" when that preference is
     * absent, before any survey fetch starts.
     */
    String empresa_uid = "";
    boolean isConnectionStatus = false;
    /**
     * Total number of survey keys in the fetched response, assigned just before fetchEncuestas is
     * called.
     */
    long numEncuestas = 0;
    /**
     * Incremented once per survey by contarEncuesta; reaching numEncuestas marks the end of the
     * pass.
     */
    long contadorEncuestas = 0;

    public SendBackupTask(Context context, boolean isConnectionStatus) {
        mContext = context;
        this.isConnectionStatus = isConnectionStatus;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        FirebaseDatabase db = FirebaseDatabase.getInstance();
        SharedPreferences preferences=mContext.getSharedPreferences(mContext.getResources().getString(R.string.pref_name),
                Context.MODE_PRIVATE);

        // Without a signed-in user nothing is written, last_execution is left unchanged and no
        // backup is attempted.
        if(FirebaseAuth.getInstance().getCurrentUser() == null){

            return null;
        }

        if(FirebaseAuth.getInstance().getCurrentUser().getUid() == null){

            return null;
        }

        // Both writes are issued without waiting for completion, so the task continues even if the
        // database is unreachable.
        db.getReference("usuarios").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("conectado").setValue(true);
        db.getReference("usuarios").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("ultima_conexion").setValue(Calendar.getInstance().getTimeInMillis());

        // The device-info refresh only happens for accounts whose email is not null; the backup
        // part below runs either way.
        if (FirebaseAuth.getInstance().getCurrentUser().getEmail() != null) {

            String email = preferences.getString("correo", "");

            if (isNetworkAvailable()) {
                // The callback's string is parsed with org.json first, so malformed text ends in
                // the empty catch, and then converted by Gson into nested maps.
                FetchUserInfoTask dispositivo=new FetchUserInfoTask(mContext, email, new UserInfoInterface() {
                    @Override
                    public void onSuccess(String info) {

                        try {
                            JSONObject jsonObject = new JSONObject(info);

                            Gson gson = new Gson();

                            // Gson turns a raw Map target into nested maps and lists, with JSON
                            // numbers becoming Double values.
                            Map<String, Object> result = gson.fromJson(jsonObject.toString(), Map.class);

                            // The response is keyed by user uid, so only the current user's entry
                            // is passed on to be updated.
                            Map<String, Object> usuario = (Map<String, Object>) result.get(FirebaseAuth.getInstance().getUid());

                            updaterDeviceInfo(usuario);

                        } catch (JSONException e) {

                        }
                    }
                });
                // execute returns at once; the device update happens later in the callback, and
                // the steps below do not wait for it.
                dispositivo.execute();
            } else {
                // Offline: use the cached user data
                String userString = preferences.getString("user_data", "");
                try {
                    // If the cached string is not valid JSON, JSONException is caught silently and
                    // no device update is made while offline.
                    JSONObject usuarioJSON = new JSONObject(userString);
                    Gson gson = new Gson();

                    Map<String, Object> result = gson.fromJson(usuarioJSON.toString(), Map.class);

                    Map<String, Object> usuario = (Map<String, Object>) result.get(FirebaseAuth.getInstance().getUid());

                    updaterDeviceInfo(usuario);

                } catch (JSONException e) {
                }
            }
        }


        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getResources().getString(R.string.pref_name),
                Context.MODE_PRIVATE).edit();
        // Cleared at the start of every run; contarEncuesta clears it again once every survey has
        // been counted.
        editor.putBoolean("is_pending_excecuted", false);
        editor.apply();

        empresa_uid = preferences.getString("empresa_uid", "uid");
        // A missing preference gives 0, so the first run always passes the time check because
        // elapsed time is then the full epoch time.
        Long last_execution = preferences.getLong("last_execution",0);
        // Example: with the last run at 10:00, a run at 10:31 gives 31 minutes and proceeds, while
        // one at 10:30 gives exactly 30, which is not greater than 30, so it skips.
        Long elapsedTime = Calendar.getInstance().getTimeInMillis() - last_execution;
        // Run the backup at most once every 30 minutes
        if (TimeUnit.MILLISECONDS.toMinutes(elapsedTime) > 30) {
            // Stored before the fetch starts, so a fetch that fails still blocks new backup
            // attempts for the next 30 minutes.
            editor.putLong("last_execution", Calendar.getInstance().getTimeInMillis());
            editor.apply();
            // The response is read as a map from survey uid to survey data; its key count becomes
            // numEncuestas, so the counter knows when the last survey has been handled.
            FetchEncuestasTask fetchCountEncuestas = new FetchEncuestasTask(mContext, empresa_uid, new UserInfoInterface() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Gson gson = new Gson();
                        Map<String, Object> postValues = gson.fromJson(jsonObject.toString(), Map.class);
                        numEncuestas = postValues.keySet().size();
                        fetchEncuestas(postValues);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            fetchCountEncuestas.execute();

        }


        return null;
    }

    /**
     * Runs on the main thread once doInBackground returns, which can be before the launched fetch
     * callbacks have finished.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        realm.close();
    }

    @Override
    protected void onCancelled() {
        realm.close();
    }

    /**
     * Rebuilds each survey's question list from the fetched map, refining question types from
     * answer data, then serialises today's pending Realm results for that survey into a JSON
     * backup file and uploads it. Each survey passes through contarEncuesta exactly once in its
     * loop iteration, whether it is skipped or processed.
     */
    private void fetchEncuestas(Map<String, Object> encuestas) {

        for (String keyEncuesta : encuestas.keySet()) {

            Map<String, Object> encuestaMap = (Map<String, Object>) encuestas.get(keyEncuesta);

            // Surveys whose "estado" is anything other than "ACTIVO" are counted as done and
            // skipped.
            if (!encuestaMap.get("estado").equals("ACTIVO")) {
                contarEncuesta();
                continue;
            }

            Encuesta encuesta = new Encuesta(encuestaMap, keyEncuesta);

            ArrayList<Question> preguntas = new ArrayList<>();


            // When a survey has no "preguntas" entry, preguntas stays empty and the survey is
            // skipped below.
            if (encuestaMap.get("preguntas") != null) {
                Map<String, Object> preguntasMap = (Map<String, Object>) encuestaMap.get("preguntas");

                for (String keyPregunta : preguntasMap.keySet()) {
                    Map<String, Object> preguntaMap = (Map<String, Object>) preguntasMap.get(keyPregunta);

                    Question question = new Question(preguntaMap, encuesta.getUid(), keyPregunta, empresa_uid);

                    // A smile question that has the comment flag set becomes "smile_comentario",
                    // and the serialisation branches treat it the same as "smile".
                    if (question.getTipo().equals("smile") && question.isComentario()) {
                        question.setTipo("smile_comentario");
                    }

                    // Answers can arrive either as a keyed object or, when the JSON holds an
                    // array, as an ArrayList; each shape gets its own loop.
                    if (preguntaMap.get("respuestas") != null) {
                        if (preguntaMap.get("respuestas") instanceof Map) {
                            Map<String, Object> respuestasPreguntaMap = (Map<String, Object>) preguntaMap.get("respuestas");
                            for (String keyRespuesta : respuestasPreguntaMap.keySet()) {
                                Map<String, Object> respuestaMap = (Map<String, Object>) respuestasPreguntaMap.get(keyRespuesta);
                                // The Respuesta is only built to inspect its URL; just the refined
                                // question type is kept.
                                Respuesta respuesta = new Respuesta(respuestaMap, encuesta.getUid(), keyPregunta, keyRespuesta);

                                // Example: a "multiple" question where any answer has a non-empty
                                // URL becomes "multipleurl"; after that, later answers no longer
                                // match "multiple".
                                if (question.getTipo().equals("multiple") && !TextUtils.isEmpty(respuesta.getUrl())) {
                                    question.setTipo("multipleurl");
                                }

                                if (question.getTipo().equals("unica") && !TextUtils.isEmpty(respuesta.getUrl())) {
                                    question.setTipo("unicaurl");
                                }

                                // The URL check runs first, so an answer with both a URL and
                                // "animacion" leaves the question as "unicaurl" rather than
                                // "feeling".
                                if (question.getTipo().equals("unica") && respuestaMap.get("animacion") != null) {
                                    question.setTipo("feeling");
                                }
                            }
                        } else if (preguntaMap.get("respuestas") instanceof ArrayList) {

                            ArrayList<Object> arrayRespuestasPreguntaMap = (ArrayList<Object>) preguntaMap.get("respuestas");
                            for (int i = 0; i < arrayRespuestasPreguntaMap.size(); i++) {

                                String keyRespuesta = String.valueOf(i);

                                // Null array slots are skipped, so arrays with gaps still work.
                                if (arrayRespuestasPreguntaMap.get(i) != null) {
                                    Map<String, Object> respuestaMap = (Map<String, Object>) arrayRespuestasPreguntaMap.get(i);

                                    // Replaces the plain index key; for example survey "E1",
                                    // question "P2" and index 3 give "E1P2-3". This branch does
                                    // not check "animacion", so array answers never produce
                                    // "feeling".
                                    keyRespuesta = keyEncuesta + keyPregunta + "-" + String.valueOf(i);

                                    Respuesta respuesta = new Respuesta(respuestaMap, encuesta.getUid(), keyPregunta, keyRespuesta);

                                    if (question.getTipo().equals("multiple") && !TextUtils.isEmpty(respuesta.getUrl())) {
                                        question.setTipo("multipleurl");
                                    }

                                    if (question.getTipo().equals("unica") && !TextUtils.isEmpty(respuesta.getUrl())) {
                                        question.setTipo("unicaurl");
                                    }

                                }
                            }
                        }
                    }

                    preguntas.add(question);
                }
            }

            // A survey that ends up with no questions is counted and skipped without touching
            // Realm.
            if (preguntas.size() <= 0) {
                contarEncuesta();
                continue;
            }

            JSONObject encuestaBackupJSON = new JSONObject();


            // A per-survey Realm instance, closed in the finally block below even when the code
            // returns or throws.
            Realm realm = Realm.getDefaultInstance();


            try{
                // Pending results of this survey recorded today
                RealmResults<ResultadoRealmPendiente> pendientesRealm = realm.where(ResultadoRealmPendiente.class)
                        .equalTo("encuesta", encuesta.getUid())
                        .greaterThan("fecha", getInDate())
                        .lessThan("fecha", getFinDate())
                        .findAll();

                // With no pending results for today, no file is written or uploaded, but the
                // survey is still counted.
                if (pendientesRealm.size() > 0) {

                try {
                    for (int i = 0; i < pendientesRealm.size(); i++) {


                        // One JSON object per pending result, later stored in the backup under
                        // that result's uid.
                        JSONObject resultadoJSON = new JSONObject();

                        resultadoJSON.put("fecha", pendientesRealm.get(i).getFecha());
                        resultadoJSON.put("origen", pendientesRealm.get(i).getOrigen());
                        resultadoJSON.put("empresa_uid", pendientesRealm.get(i).getEmpresa());
                        // The "_t" fields join a value and the fecha millis with an underscore;
                        // for example company "E" and fecha 1700000000000 give "E_1700000000000".
                        resultadoJSON.put("empresa_uid_t", pendientesRealm.get(i).getEmpresa() + "_" + pendientesRealm.get(i).getFecha().toString());
                        resultadoJSON.put("distrito", pendientesRealm.get(i).getDistrito());
                        resultadoJSON.put("distrito_t", pendientesRealm.get(i).getDistrito() + "_" + pendientesRealm.get(i).getFecha().toString());
                        resultadoJSON.put("sucursal", pendientesRealm.get(i).getSucursal());
                        resultadoJSON.put("sucursal_t", pendientesRealm.get(i).getSucursal() + "_" + pendientesRealm.get(i).getFecha().toString());
                        resultadoJSON.put("region", pendientesRealm.get(i).getRegion());
                        resultadoJSON.put("region_t", pendientesRealm.get(i).getRegion() + "_" + pendientesRealm.get(i).getFecha().toString());
                        resultadoJSON.put("usuario", pendientesRealm.get(i).getUsuario());
                        resultadoJSON.put("usuario_t", pendientesRealm.get(i).getUsuario() + "_" + pendientesRealm.get(i).getFecha().toString());
                        resultadoJSON.put("tiempo", pendientesRealm.get(i).getTiempo());
                        resultadoJSON.put("invalido", pendientesRealm.get(i).isInvalido());

                        // Answers and comments are linked to their pending result through
                        // "pendientekey", which equals the result's uid.
                        RealmResults<RespuestaRealmPendiente> respuestaRealmPendientes = realm.where(RespuestaRealmPendiente.class)
                                .equalTo("pendientekey", pendientesRealm.get(i).getUid())
                                .findAll();

                        RealmResults<ComentarioRealmPendiente> comentarioRealmPendientes = realm.where(ComentarioRealmPendiente.class)
                                .equalTo("pendientekey", pendientesRealm.get(i).getUid())
                                .findAll();

                        if (preguntas.size() <= 0) {
                            return;
                        }

                        // For each question, the matching answers are those whose preguntakey
                        // equals the question's fbid; the stored value's shape depends on the
                        // refined type, and types without a branch add no key.
                        for (int k = 0; k < preguntas.size(); k++) {
                            // Multiple-choice questions store an array of answer keys; for example
                            // two selections "R1" and "R3" give ["R1","R3"], and no matches give
                            // an empty array.
                            if (preguntas.get(k).getTipo().equals("multiple") || preguntas.get(k).getTipo().equals("multipleurl")) {


                                JSONArray respuestas = new JSONArray();
                                for (int j = 0; j < respuestaRealmPendientes.size(); j++) {


                                    if (respuestaRealmPendientes.get(j).getPreguntakey().equals(preguntas.get(k).getFbid())) {
                                        respuestas.put(respuestaRealmPendientes.get(j).getRespuestakey());

                                    }

                                }

                                resultadoJSON.put(preguntas.get(k).getFbid(), respuestas);

                            } else if (preguntas.get(k).getTipo().equals("multiple_acuerdo")) {

                                // The answer text is converted with Utilss.convertToHashMap; if
                                // several answers match, each put overwrites the last, so the
                                // final match wins.
                                for (int j = 0; j < respuestaRealmPendientes.size(); j++) {


                                    if (respuestaRealmPendientes.get(j).getPreguntakey().equals(preguntas.get(k).getFbid())) {
                                        resultadoJSON.put(preguntas.get(k).getFbid(), Utilss.convertToHashMap(respuestaRealmPendientes.get(j).getRespuesta()));

                                    }

                                }


                            } else if (preguntas.get(k).getTipo().equals("unica") || preguntas.get(k).getTipo().equals("unicaurl") || preguntas.get(k).getTipo().equals("feeling")) {


                                // Single-choice types store the chosen answer key; later matches
                                // overwrite earlier ones.
                                for (int j = 0; j < respuestaRealmPendientes.size(); j++) {


                                    if (respuestaRealmPendientes.get(j).getPreguntakey().equals(preguntas.get(k).getFbid())) {
                                        resultadoJSON.put(preguntas.get(k).getFbid(), respuestaRealmPendientes.get(j).getRespuestakey());
                                    }

                                }
                            } else if (preguntas.get(k).getTipo().equals("escala") || preguntas.get(k).getTipo().equals("nps")) {


                                // Scale and NPS questions store the numeric answer from
                                // getRespuestaNumero instead of the text.
                                for (int j = 0; j < respuestaRealmPendientes.size(); j++) {


                                    if (respuestaRealmPendientes.get(j).getPreguntakey().equals(preguntas.get(k).getFbid())) {
                                        resultadoJSON.put(preguntas.get(k).getFbid(), respuestaRealmPendientes.get(j).getRespuestaNumero());
                                    }

                                }


                            } else if (preguntas.get(k).getTipo().equals("texto")) {

                                // Free-text answers are stored as their plain answer string.
                                for (int j = 0; j < respuestaRealmPendientes.size(); j++) {


                                    if (respuestaRealmPendientes.get(j).getPreguntakey().equals(preguntas.get(k).getFbid())) {
                                        resultadoJSON.put(preguntas.get(k).getFbid(), respuestaRealmPendientes.get(j).getRespuesta());
                                    }

                                }

                            } else if (preguntas.get(k).getTipo().equals("smile") || preguntas.get(k).getTipo().equals("smile_comentario")) {


                                for (int j = 0; j < respuestaRealmPendientes.size(); j++) {


                                    if (respuestaRealmPendientes.get(j).getPreguntakey().equals(preguntas.get(k).getFbid())) {
                                        resultadoJSON.put(preguntas.get(k).getFbid(), respuestaRealmPendientes.get(j).getRespuesta());
                                    }

                                }

                            }
                        }
                        Question question = preguntas.get(0);
                        if (question.getTipo().equals("multiple") || question.getTipo().equals("multipleurl")) {


                            JSONArray respuestas = new JSONArray();
                            for (int j = 0; j < respuestaRealmPendientes.size(); j++) {


                                if (respuestaRealmPendientes.get(j).getPreguntakey().equals(question.getFbid())) {
                                    respuestas.put(respuestaRealmPendientes.get(j).getRespuestakey());

                                }

                            }

                            resultadoJSON.put(question.getFbid(), respuestas);

                        } else if (question.getTipo().equals("multiple_acuerdo")) {

                            for (int j = 0; j < respuestaRealmPendientes.size(); j++) {


                                if (respuestaRealmPendientes.get(j).getPreguntakey().equals(question.getFbid())) {
                                    resultadoJSON.put(question.getFbid(), Utilss.convertToHashMap(respuestaRealmPendientes.get(j).getRespuesta()));

                                }

                            }


                        } else if (question.getTipo().equals("unica") || question.getTipo().equals("unicaurl") || question.getTipo().equals("feeling")) {


                            for (int j = 0; j < respuestaRealmPendientes.size(); j++) {


                                if (respuestaRealmPendientes.get(j).getPreguntakey().equals(question.getFbid())) {
                                    resultadoJSON.put(question.getFbid(), respuestaRealmPendientes.get(j).getRespuestakey());
                                }

                            }
                        } else if (question.getTipo().equals("escala") || question.getTipo().equals("nps")) {


                            for (int j = 0; j < respuestaRealmPendientes.size(); j++) {


                                if (respuestaRealmPendientes.get(j).getPreguntakey().equals(question.getFbid())) {
                                    resultadoJSON.put(question.getFbid(), respuestaRealmPendientes.get(j).getRespuestaNumero());
                                }

                            }


                        } else if (question.getTipo().equals("texto")) {

                            for (int j = 0; j < respuestaRealmPendientes.size(); j++) {


                                if (respuestaRealmPendientes.get(j).getPreguntakey().equals(question.getFbid())) {
                                    resultadoJSON.put(question.getFbid(), respuestaRealmPendientes.get(j).getRespuesta());
                                }

                            }

                        } else if (question.getTipo().equals("smile") || question.getTipo().equals("smile_comentario")) {


                            for (int j = 0; j < respuestaRealmPendientes.size(); j++) {


                                if (respuestaRealmPendientes.get(j).getPreguntakey().equals(question.getFbid())) {
                                    resultadoJSON.put(question.getFbid(), respuestaRealmPendientes.get(j).getRespuesta());
                                }

                            }

                        }


                        // Comments are keyed by question key, so two comments for the same
                        // question keep only the last one.
                        JSONObject comentarios = new JSONObject();
                        for (int j = 0; j < comentarioRealmPendientes.size(); j++) {

                            comentarios.put(comentarioRealmPendientes.get(j).getPreguntakey(),
                                    comentarioRealmPendientes.get(j).getRespuesta());
                        }

                        resultadoJSON.put("comentarios", comentarios);


                        // Result entries are keyed by the pending result's uid, so each survey's
                        // file holds all of today's results for it.
                        encuestaBackupJSON.put(pendientesRealm.get(i).getUid(), resultadoJSON);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try {
                    // Backups go into a "backups" folder under a directory named after the app's
                    // app_name string at the external storage root.
                    String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/" + mContext.getResources().getString(R.string.app_name) + "/backups/";


                    // Day-month-year followed by 12-hour time with an AM/PM marker; a second run
                    // in the same minute for the same survey reuses the name, and FileWriter
                    // replaces the earlier file.
                    String fecha = new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(new Date());

                    String path = externalStorageDir + encuesta.getNombre() + "_" + encuesta.getUid() + "_" + fecha + ".json";

                    // Creates any missing folders; its boolean result is not checked, so a failure
                    // shows up when the writer opens the file.
                    new File(externalStorageDir).mkdirs();
                    File file = new File(path);
                    BufferedWriter writer = new BufferedWriter(new FileWriter(file));
                    // The finally block closes the writer even when the write throws.
                    try {
                        writer.write(encuestaBackupJSON.toString());
                    } finally {
                        writer.close();
                    }

                    // The remote name adds the encoded account email, which the local file name
                    // leaves out.
                    String filename = encuesta.getNombre() + "_" + encuesta.getUid() + "_" + Utils.encodeEmail(FirebaseAuth.getInstance().getCurrentUser().getEmail())
                                       + "_" +fecha +".json";
                    uploadFiletoFirebase(filename, path, encuesta.getNombre());
                } catch (Exception e) {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }

                }

            } finally {
                realm.close();
            }
            // Reached after the Realm close, whether or not a file was written for this survey.
            contarEncuesta();

        }
    }

    /**
     * Counts one more survey as processed; after the last one, "is_pending_excecuted" is reset.
     */
    private void contarEncuesta() {
        // Equality fires once when the last survey is counted; for example with 3 surveys, the
        // third call makes 3 == 3.
        contadorEncuestas = contadorEncuestas + 1;
        if (contadorEncuestas == numEncuestas) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getResources().getString(R.string.pref_name),
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean("is_pending_excecuted", false);
            editor.apply();
        }
    }

    /**
     * End of the current local day at 23:59:59; the milliseconds field keeps its current value
     * because it is not reset.
     */
    private Long getFinDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTimeInMillis();
    }

    /**
     * Start of the current local day at 00:00:00, with the milliseconds field also kept from now;
     * the Realm query excludes this exact value.
     */
    private Long getInDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Uploads only when a network is connected, otherwise returns silently and the local file
     * stays. The remote path is backups/company uid/encoded user/survey name/day date/file name.
     */
    private void uploadFiletoFirebase(String filenameWithoutExtension, String localFile, String encuesta) {

        if (isNetworkAvailable()) {
            FirebaseStorage storage = FirebaseStorage.getInstance();


            StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com/");

            // Falls back to the uid when the account has no email, so the path segment is never
            // built from a null email.
            String currentUser = FirebaseAuth.getInstance().getCurrentUser().getEmail() != null
                    ? FirebaseAuth.getInstance().getCurrentUser().getEmail() : FirebaseAuth.getInstance().getCurrentUser().getUid();

            final StorageReference videoRef =
                    storageRef.child("backups/" + empresa_uid + "/" + Utils.encodeEmail(currentUser) + "/" + encuesta
                            + "/" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) +
                            "/" + filenameWithoutExtension);


            Uri file = Uri.fromFile(new File(localFile));

            // putFile starts an asynchronous upload and returns at once; this method does not wait
            // for it.
            UploadTask uploadTask = videoRef.putFile(file);

            // Rethrowing the failure makes the chained task fail, so the download URL is only
            // requested after a successful upload.
            Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }

                    // Continue with the task to get the download URL
                    return videoRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {

                    // On success the download URL is read into a local variable inside this
                    // listener.
                    if (task.isSuccessful()) {
                        Uri downloadUri = task.getResult();
                    }
                }
            });
        }
    }

    /**
     * True only when there is an active network and it reports connected; no active network gives
     * null and so false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Adds device, app and storage fields to the given user map, then writes it to
     * /usuarios/<uid>. setValue replaces the whole node, so the stored record ends up holding
     * exactly the map's contents.
     */
    private void updaterDeviceInfo(Map<String, Object> usuario) {

        // The current user must be non-null here; both callers reach this only after
        // doInBackground has checked that.
        String userIdAuth = FirebaseAuth.getInstance().getCurrentUser().getUid();


        final DatabaseReference referencesUser = FirebaseDatabase.getInstance().getReference("/usuarios/" + userIdAuth);


        usuario.put("android_os", Utils.getAndroidVersion(Build.VERSION.SDK_INT));
        usuario.put("app_version", mContext.getResources().getString(R.string.app_version));
        usuario.put("build_version", mContext.getResources().getString(R.string.build_version));
        usuario.put("android_skd", Build.VERSION.SDK_INT);
        usuario.put("dispositivo", Build.DEVICE);
        usuario.put("modelo", Build.MODEL);
        usuario.put("fabricante", Build.MANUFACTURER);
        usuario.put("loged", true);
        usuario.put("conectado", true);
        usuario.put("ultima_conexion", Calendar.getInstance().getTimeInMillis());
        usuario.put("total_space", Utils.bytesToHumanWithMeasure(Utils.totalMemory()));
        usuario.put("available_space", Utils.bytesToHumanWithMeasure(Utils.freeMemory()));
        // Stores 100 minus the free percentage; for example 16 free of 64 total gives 100 - 25 =
        // 75. Commas are replaced with dots so Double.valueOf can parse strings formatted in
        // decimal-comma locales.
        usuario.put("free_space", Double.valueOf((Utils.floatForm(100 - ((Utils.freeMemory() * 100.0) / Utils.totalMemory()))).replace(",", ".")));
        // freeRAM likewise returns the percentage of memory in use, formatted and parsed the same
        // way.
        usuario.put("free_ram", Double.valueOf(Utils.floatForm(freeRAM()).replace(",", ".")));

        referencesUser.setValue(usuario);
    }

    /**
     * Reads memory figures from ActivityManager and returns 100 minus the available percentage;
     * for example 1 GB available of 4 GB gives 75.
     */
    public double freeRAM() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) mContext.getSystemService(mContext.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        long availableMegs = mi.availMem / 1048576L;
        return 100 - ((double) mi.availMem / mi.totalMem * 100.0);
    }
}
