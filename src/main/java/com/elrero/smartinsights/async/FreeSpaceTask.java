/*
 * Backs up pending survey results stored in Realm as JSON files on external storage, uploads each
 * file to Firebase Storage, and clears the local backup folder once an upload succeeds.
 * doInBackground only starts a FetchEncuestasTask; the real work runs in its onSuccess callback,
 * which parses the survey JSON with Gson and passes the resulting map to fetchEncuestas. For each
 * active survey, fetchEncuestas rebuilds the question list and each question's type, then uses
 * those types to turn every pending result with its answers and comments into one JSON object,
 * writes it to a file and hands the file to uploadFiletoFirebase. The fields numEncuestas and
 * contadorEncuestas are shared between the callback and the loop, so the "is_pending_excecuted"
 * preference is reset to false once the loop has passed every survey key.
 */
package com.elrero.smartinsights.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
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
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no parameters and reports no progress or result; callers supply only a context and the
 * company uid before calling execute().
 */
public class FreeSpaceTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used for shared preferences, resources, connectivity checks and Toasts, and passed on to
     * FetchEncuestasTask.
     */
    Context mContext;
    /**
     * Company uid sent to the fetch, given to each Question and placed in the Storage path of
     * every upload.
     */
    String empresa_uid;
    /**
     * Number of top-level survey keys in the latest response, set in onSuccess just before
     * fetchEncuestas runs.
     */
    long numEncuestas = 0;
    /**
     * Incremented once per survey key, whether the survey is active or not, and compared with
     * numEncuestas to detect the last pass; nothing in this class sets it back to 0.
     */
    long contadorEncuestas = 0;

    public FreeSpaceTask(Context context, String empresauid ) {
        mContext = context;
        this.empresa_uid = empresauid;
    }

    /**
     * Returns as soon as the fetch task is started, so the end of this AsyncTask says nothing
     * about whether any backup was written or uploaded.
     */
    @Override
    protected Void doInBackground(Void... voids) {

        // onSuccess receives the survey definitions as JSON text, with one top-level key per
        // survey.
        FetchEncuestasTask fetch = new FetchEncuestasTask(mContext, empresa_uid, new UserInfoInterface() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = null;
                try {
                    // Parsing into a JSONObject first rejects text that is not a JSON object; a
                    // JSONException skips the whole backup and leaves the pending flag unchanged.
                    jsonObject = new JSONObject(response);
                    Gson gson = new Gson();
                    // Gson with Map.class turns nested JSON objects into maps and arrays into
                    // ArrayList, which is why fetchEncuestas tests "respuestas" with instanceof
                    // Map and instanceof ArrayList.
                    Map<String, Object> map = gson.fromJson(jsonObject.toString(), Map.class);
                    // For example, a response holding three survey keys sets numEncuestas to 3,
                    // and the flag is cleared on the third pass of the loop.
                    numEncuestas = map.keySet().size();
                    fetchEncuestas(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The fetch runs as its own AsyncTask; its callback, not this method, drives
        // fetchEncuestas.
        fetch.execute();


        return null;
    }

    /**
     * Each survey value must be a map with an "estado" entry; otherwise the cast or the equals
     * call throws and the loop stops before the counter reaches numEncuestas.
     */
    private void fetchEncuestas(Map<String, Object> mapEncuestas) {


        for (String idencuesta : mapEncuestas.keySet()) {

            // The survey id is the map key; the value holds the survey fields and its nested
            // questions.
            Map<String, Object> map2 = (Map<String, Object>) mapEncuestas.get(idencuesta);

            // The label lets break activo leave this block early, so inactive surveys and surveys
            // without questions still fall through to the counter below without writing any file.
            activo: if (map2.get("estado").equals("ACTIVO")) {

                // The Encuesta supplies the uid used to query Realm and name files, and the nombre
                // used in the file name and the Storage folder.
                Encuesta encuesta = new Encuesta(map2, idencuesta);

                // Questions are collected in the key order of the survey map, so index 0 is simply
                // the first key returned; that question gets a second answer pass below.
                List<Question> preguntas = new ArrayList<>();
                //buscamos todas las preguntas de esa encuesta
                if (map2.get("preguntas") != null) {
                    Map<String, Object> mapPreguntas = (Map<String, Object>) map2.get("preguntas");

                        // Each question key maps to that question's fields, including an optional
                        // "respuestas" entry.
                        for (String idpregunta : mapPreguntas.keySet()) {
                            Map<String, Object> mapOnePregunta = (Map<String, Object>) mapPreguntas.get(idpregunta);


                            // Each Question carries the survey uid and the company uid; its
                            // getTipo value later decides how pending answers are written.
                            Question pregunta = new Question(mapOnePregunta, encuesta.getUid() ,idpregunta, empresa_uid);

                            // A smile question that allows a comment becomes smile_comentario;
                            // both forms are later written from getRespuesta.
                            if (pregunta.getTipo().equals("smile")) {
                                if (pregunta.isComentario()) {
                                    pregunta.setTipo("smile_comentario");
                                }
                            }

                            //si hay respuestas
                            if (mapOnePregunta.get("respuestas") != null) {
                                //caso respuestas con claves
                                if (mapOnePregunta.get("respuestas") instanceof Map) {

                                    // Keyed answers: each entry's value is one answer's map, and
                                    // the key is the answer id.
                                    Map<String, Object> mapRespuestas = (Map<String, Object>) mapOnePregunta.get("respuestas");

                                        for (String idrespuesta : mapRespuestas.keySet()) {
                                            Map<String, Object> mapOneRespuesta = (Map<String, Object>) mapRespuestas.get(idrespuesta);


                                            // The Respuesta is built here to read its url for the
                                            // type checks that follow.
                                            Respuesta respuesta = new Respuesta(mapOneRespuesta, encuesta.getUid(), idpregunta, idrespuesta);

                                            //si es tipo multiple y al menos una respuesta tiene url, el tipo de pregunta será multipleurl.
                                                if (pregunta.getTipo().equals("multiple")) {
                                                    // One answer with a non-empty url is enough to turn
                                                    // multiple into multipleurl; later answers leave the
                                                    // promoted type unchanged.
                                                    if (!TextUtils.isEmpty(respuesta.getUrl())) {
                                                        pregunta.setTipo("multipleurl");
                                                    }
                                                }

                                                // unica becomes unicaurl on the first answer with a
                                                // url; this check runs before the animacion check,
                                                // so an answer with both a url and animacion yields
                                                // unicaurl, not feeling.
                                                if (pregunta.getTipo().equals("unica")) {
                                                    if (!TextUtils.isEmpty(respuesta.getUrl())) {
                                                        pregunta.setTipo("unicaurl");
                                                    }
                                                }

                                                // An "animacion" entry on any answer of a question
                                                // still typed unica turns it into feeling; for
                                                // example, answers without url where the second has
                                                // animacion give unica, then feeling.
                                                if (pregunta.getTipo().equals("unica")) {
                                                    if (mapOneRespuesta.get("animacion") != null) {
                                                        pregunta.setTipo("feeling");
                                                    }
                                                }

                                        } //fin for respuestas

                                        //caso respuesta array
                                    } else if (mapOnePregunta.get("respuestas") instanceof ArrayList) {

                                        // Array answers: Gson gives an ArrayList whose slots can
                                        // be null, and the slot index is used as the answer number
                                        // even when earlier slots are null.
                                        ArrayList<Object> mapRespuestas = (ArrayList<Object>) mapOnePregunta.get("respuestas");
                                        for (int cnt = 0; cnt < mapRespuestas.size(); cnt++) {
                                            int idrespuesta = cnt;
                                            Map<String, Object> mapOneRespuesta = (Map<String, Object>) mapRespuestas.get(cnt);

                                            //para enviar el fbid se le concatenará el numero al idpregunta q tiene como clave el fbid de la pregunta
                                            if (mapOneRespuesta != null) {
                                                // Answer id built from survey id, question id, a
                                                // dash and the index; for example, survey "E1",
                                                // question "P2" and index 3 give "E1P2-3".
                                                String id = idencuesta + idpregunta + "-" + String.valueOf(idrespuesta);

                                                Respuesta respuesta = new Respuesta(mapOneRespuesta, encuesta.getUid(), idpregunta, id);


                                                    // Array answers only get the url promotions;
                                                    // animacion is not checked here, so these questions
                                                    // never become feeling.
                                                    if (pregunta.getTipo().equals("multiple")) {
                                                        if (!TextUtils.isEmpty(respuesta.getUrl())) {
                                                            pregunta.setTipo("multipleurl");
                                                        }
                                                    }

                                                    if (pregunta.getTipo().equals("unica")) {
                                                        if (!TextUtils.isEmpty(respuesta.getUrl())) {
                                                            pregunta.setTipo("unicaurl");
                                                        }
                                                    }


                                            }//fin de is null mapOneRespuesta
                                        } //fin del for


                                    }


                                } //fin de if respuestas

                                // A question is added even when it has no "respuestas" entry,
                                // keeping the type it was built with.
                                preguntas.add(pregunta);

                            } //fin del for de preguntas
                        } //fin del if de preguntas

                        //si no existen preguntas para esta encuesta se detiene el backup
                        if( preguntas.size() <= 0 ){
                            // With no questions there is nothing to write, so no Realm query, file
                            // or upload happens for this survey; the counter still advances.
                            break activo;
                        }

                        // Collects every pending result of this survey, keyed by result uid, and
                        // becomes the content of the backup file.
                        JSONObject jsonObject = new JSONObject();


                        //buscar y enviar respuestas
                        Realm realm1 = Realm.getDefaultInstance();

                        // The Realm instance is closed in finally, after all RealmResults reads
                        // and the file write, because results cannot be read once their Realm is
                        // closed.
                        try{
                            // Pending results are matched on the survey uid stored in their
                            // encuesta field.
                            RealmResults<ResultadoRealmPendiente> resultadosPendientes
                                    = realm1.where(ResultadoRealmPendiente.class)
                                    .equalTo("encuesta",
                                            encuesta.getUid() ).findAll();


                            // Surveys without pending results produce no file and no upload.
                            if(  resultadosPendientes.size() > 0 ){

                                // A JSONException stops the remaining results, but the partly
                                // filled jsonObject is still written and uploaded below.
                                try{
                                    for (int aux = 0; aux < resultadosPendientes.size(); aux++) {

                                        JSONObject resultadojson = new JSONObject();

                                        resultadojson.put("fecha", resultadosPendientes.get(aux).getFecha());
                                        resultadojson.put("origen", resultadosPendientes.get(aux).getOrigen());
                                        resultadojson.put("empresa_uid", resultadosPendientes.get(aux).getEmpresa());
                                        // Each scope field is repeated with an _t suffix that
                                        // joins the value and fecha.toString() with an underscore;
                                        // for example, empresa "C1" and fecha text "T" give
                                        // "C1_T".
                                        resultadojson.put("empresa_uid_t", resultadosPendientes.get(aux).getEmpresa() + "_" + resultadosPendientes.get(aux).getFecha().toString());
                                        resultadojson.put("distrito", resultadosPendientes.get(aux).getDistrito());
                                        resultadojson.put("distrito_t", resultadosPendientes.get(aux).getDistrito() + "_" + resultadosPendientes.get(aux).getFecha().toString());
                                        resultadojson.put("sucursal", resultadosPendientes.get(aux).getSucursal());
                                        resultadojson.put("sucursal_t", resultadosPendientes.get(aux).getSucursal() + "_" + resultadosPendientes.get(aux).getFecha().toString());
                                        resultadojson.put("region", resultadosPendientes.get(aux).getRegion());
                                        resultadojson.put("region_t", resultadosPendientes.get(aux).getRegion() + "_" + resultadosPendientes.get(aux).getFecha().toString());
                                        resultadojson.put("usuario", resultadosPendientes.get(aux).getUsuario());
                                        resultadojson.put("usuario_t", resultadosPendientes.get(aux).getUsuario() + "_" + resultadosPendientes.get(aux).getFecha().toString());
                                        resultadojson.put("tiempo", resultadosPendientes.get(aux).getTiempo());
                                        resultadojson.put("invalido", resultadosPendientes.get(aux).isInvalido() );


                                        // Answers and comments are linked to a result through a
                                        // pendientekey equal to the result uid.
                                        RealmResults<RespuestaRealmPendiente> respuestasPendientes
                                                = realm1.where(RespuestaRealmPendiente.class)
                                                .equalTo("pendientekey",
                                                        resultadosPendientes.get(aux).getUid() ).findAll();

                                        RealmResults<ComentarioRealmPendiente> comentariosPendientes
                                                = realm1.where(ComentarioRealmPendiente.class)
                                                .equalTo("pendientekey",
                                                        resultadosPendientes.get(aux).getUid() ).findAll();


                                        //primero se recorre la preguntas para verificar cada una de ellas el tipo pregunta
                                        if( preguntas.size() <= 0 ) { return; }

                                        // For each question, the pending answers whose preguntakey
                                        // equals the question fbid are written under that fbid: an
                                        // array of keys for the multiple types, the key for unica,
                                        // unicaurl and feeling, the number for escala and nps, and
                                        // the text for texto and the smile types; other types
                                        // write nothing.
                                        for (int aux1 = 0; aux1 < preguntas.size(); aux1++) {


                                            if( preguntas.get(aux1).getTipo().equals("multiple") || preguntas.get(aux1).getTipo().equals("multipleurl") ){


                                                // The array is put even when no answer matches, so
                                                // the fbid key is always present for these two
                                                // types, holding an empty array.
                                                JSONArray respuestaarray = new JSONArray();

                                                    for( int ww = 0; ww < respuestasPendientes.size(); ww++ ){
                                                        if( respuestasPendientes.get(ww).getPreguntakey().equals(preguntas.get(aux1).getFbid()) ){
                                                            respuestaarray.put( respuestasPendientes.get(ww).getRespuestakey() );
                                                        }
                                                    }
                                                resultadojson.put( preguntas.get(aux1).getFbid(), respuestaarray );
                                            }
                                            else if( preguntas.get(aux1).getTipo().equals("multiple_acuerdo") ){
                                                for( int ww = 0; ww < respuestasPendientes.size(); ww++ ){
                                                    if( respuestasPendientes.get(ww).getPreguntakey().equals(preguntas.get(aux1).getFbid()) ){
                                                        // Each matching answer's text is converted with
                                                        // Utilss.convertToHashMap and replaces the previous
                                                        // value, so only the last match stays.
                                                        resultadojson.put(preguntas.get(aux1).getFbid()  ,
                                                                Utilss.convertToHashMap( respuestasPendientes.get(ww).getRespuesta() ));
                                                    }
                                                }
                                            }
                                            else if( preguntas.get(aux1).getTipo().equals("unica") || preguntas.get(aux1).getTipo().equals("unicaurl") ||
                                                    preguntas.get(aux1).getTipo().equals("feeling") ){
                                                for( int ww = 0; ww < respuestasPendientes.size(); ww++ ){
                                                    if( respuestasPendientes.get(ww).getPreguntakey().equals(preguntas.get(aux1).getFbid()) ){
                                                        // Single-value types keep the last matching answer,
                                                        // because JSONObject.put replaces an existing key.
                                                        resultadojson.put( preguntas.get(aux1).getFbid() , respuestasPendientes.get(ww).getRespuestakey());
                                                    }
                                                }
                                            }
                                            else if( preguntas.get(aux1).getTipo().equals("escala") || preguntas.get(aux1).getTipo().equals("nps") ){
                                                for( int ww = 0; ww < respuestasPendientes.size(); ww++ ){
                                                    if( respuestasPendientes.get(ww).getPreguntakey().equals(preguntas.get(aux1).getFbid()) ){
                                                        // escala and nps write the numeric answer rather
                                                        // than the answer key.
                                                        resultadojson.put( preguntas.get(aux1).getFbid() , respuestasPendientes.get(ww).getRespuestaNumero());
                                                    }
                                                }
                                            }
                                            else if( preguntas.get(aux1).getTipo().equals("texto") ){
                                                for( int ww = 0; ww < respuestasPendientes.size(); ww++ ){
                                                    if( respuestasPendientes.get(ww).getPreguntakey().equals(preguntas.get(aux1).getFbid()) ){
                                                        resultadojson.put( preguntas.get(aux1).getFbid() , respuestasPendientes.get(ww).getRespuesta());
                                                    }
                                                }
                                            }
                                            else if( preguntas.get(aux1).getTipo().equals("smile") || preguntas.get(aux1).getTipo().equals("smile_comentario") ){
                                                for( int ww = 0; ww < respuestasPendientes.size(); ww++ ){
                                                    if( respuestasPendientes.get(ww).getPreguntakey().equals(preguntas.get(aux1).getFbid()) ){
                                                        resultadojson.put( preguntas.get(aux1).getFbid() , respuestasPendientes.get(ww).getRespuesta());
                                                    }
                                                }
                                            }

                                        } //fin del for


                                        //array de respuestas
                                        if( preguntas.get(0).getTipo().equals("multiple") || preguntas.get(0).getTipo().equals("multipleurl") ){
                                            // Question 0 is written a second time; because put
                                            // replaces existing keys, this value is what ends up
                                            // in the file for the first question's fbid.
                                            JSONArray respuestaarray = new JSONArray();

                                                for( int ww = 0; ww < respuestasPendientes.size(); ww++ ){
                                                    if( respuestasPendientes.get(ww).getPreguntakey().equals(preguntas.get(0).getFbid()) ){
                                                        respuestaarray.put( respuestasPendientes.get(ww).getRespuestakey() );
                                                    }
                                                }
                                            resultadojson.put( preguntas.get(0).getFbid(), respuestaarray );
                                        }
                                        else if( preguntas.get(0).getTipo().equals("multiple_acuerdo") ){
                                            // Unlike the loop above, a first question of type
                                            // multiple_acuerdo becomes an object mapping each
                                            // matching respuestakey to its text; for example, keys
                                            // k1 and k2 give an object with entries k1 and k2.
                                            JSONObject firstrespuestaopinion = new JSONObject();
                                            for( int ww = 0; ww < respuestasPendientes.size(); ww++ ){
                                                if( respuestasPendientes.get(ww).getPreguntakey().equals(preguntas.get(0).getFbid()) ){
                                                    firstrespuestaopinion.put(respuestasPendientes.get(ww).getRespuestakey() , respuestasPendientes.get(ww).getRespuesta());
                                                }
                                            }
                                            resultadojson.put( preguntas.get(0).getFbid()  , firstrespuestaopinion);
                                        }
                                        else if( preguntas.get(0).getTipo().equals("unica") || preguntas.get(0).getTipo().equals("unicaurl") ||
                                                preguntas.get(0).getTipo().equals("feeling") ){
                                            for( int ww = 0; ww < respuestasPendientes.size(); ww++ ){
                                                if( respuestasPendientes.get(ww).getPreguntakey().equals(preguntas.get(0).getFbid()) ){
                                                    resultadojson.put( preguntas.get(0).getFbid(), respuestasPendientes.get(ww).getRespuestakey());
                                                }
                                            }
                                        }
                                        else if( preguntas.get(0).getTipo().equals("escala") || preguntas.get(0).getTipo().equals("nps") ){
                                            for( int ww = 0; ww < respuestasPendientes.size(); ww++ ){
                                                if( respuestasPendientes.get(ww).getPreguntakey().equals(preguntas.get(0).getFbid()) ){
                                                    resultadojson.put( preguntas.get(0).getFbid(),  respuestasPendientes.get(ww).getRespuestaNumero());
                                                }
                                            }
                                        }
                                        else if( preguntas.get(0).getTipo().equals("texto") ){
                                            for( int ww = 0; ww < respuestasPendientes.size(); ww++ ){
                                                if( respuestasPendientes.get(ww).getPreguntakey().equals(preguntas.get(0).getFbid()) ){
                                                    resultadojson.put( preguntas.get(0).getFbid(), respuestasPendientes.get(ww).getRespuesta() );
                                                }
                                            }
                                        }
                                        else if( preguntas.get(0).getTipo().equals("smile") || preguntas.get(0).getTipo().equals("smile_comentario") ){
                                            for( int ww = 0; ww < respuestasPendientes.size(); ww++ ){
                                                if( respuestasPendientes.get(ww).getPreguntakey().equals(preguntas.get(0).getFbid()) ){
                                                    resultadojson.put( preguntas.get(0).getFbid() , respuestasPendientes.get(ww).getRespuesta());
                                                }
                                            }
                                        }

                                        //siempre dejo el array de comentarios
                                        JSONObject comentariosarray = new JSONObject();

                                        // Comments are keyed by preguntakey, so two comments on
                                        // one question leave only the last; the "comentarios"
                                        // object is written even when empty.
                                        for( int ww = 0; ww < comentariosPendientes.size(); ww++ ){
                                            comentariosarray.put( comentariosPendientes.get(ww).getPreguntakey() , comentariosPendientes.get(ww).getRespuesta() );
                                        }

                                        resultadojson.put("comentarios", comentariosarray);
                                        // Each result's JSON is stored under that result's uid in
                                        // the survey-level object.
                                        jsonObject.put(resultadosPendientes.get(aux).getUid(), resultadojson);

                                    }



                                } catch ( JSONException ex ){
                                    ex.printStackTrace();
                                }

                                //escribiendo el archivo de backup en el telefono antes de enviarlo
                                try{
                                    // The backups folder is created when it is missing.
                                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getResources().getString(R.string.app_name) +"/backups/";
                                    // Time has 12-hour format with AM/PM and minute precision, so
                                    // two backups of the same survey within one minute share a
                                    // file name and FileWriter truncates the first.
                                    String currentDateandTime = new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(new Date());
                                    String filepath = path + encuesta.getNombre() + "_" + encuesta.getUid() + "_" + currentDateandTime +  ".json";
                                    new File(path).mkdirs();
                                    File file = new File( filepath);
                                    // finally closes the writer even when write throws; the
                                    // exception then reaches the catch below and no upload starts.
                                    Writer output = new BufferedWriter(new FileWriter(file));
                                    try {
                                        output.write(jsonObject.toString());
                                    } finally {
                                        output.close();
                                    }

                                    // The uploaded name adds the signed-in user's encoded email
                                    // between the survey uid and the timestamp, while the local
                                    // file keeps the shorter name.
                                    String filenametobase = encuesta.getNombre() + "_" + encuesta.getUid() + "_" + Utils.encodeEmail( FirebaseAuth.getInstance().getCurrentUser().getEmail() )+ "_" + currentDateandTime +  ".json";
                                    // The upload is asynchronous and this returns before it ends;
                                    // the local file stays until an upload succeeds and the whole
                                    // folder is cleared.
                                    uploadFiletoFirebase(filenametobase, filepath, encuesta.getNombre());
                                }
                                catch(Exception ex){
                                    // Any exception from writing the file or building the upload
                                    // name is shown as a long Toast and not rethrown, so the loop
                                    // moves on to the next survey.
                                    Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
                                }

                            }//fin de if resultados pendientes size > 0
                        }
                        finally {
                            realm1.close();
                        }

                    } //fin de if equals activa
                    // Reached once per survey key, whether or not the survey was active, had
                    // questions or had results.
                    contadorEncuestas++;

                    // The pending flag is cleared when the counter, which starts at 0, reaches the
                    // number of survey keys.
                    if (contadorEncuestas == numEncuestas){
                        SharedPreferences sharedPref = mContext.getSharedPreferences(
                                mContext.getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // apply saves in the background without blocking the loop.
                        editor.putBoolean("is_pending_excecuted", false );
                        editor.apply();
                    } //fin del if contador
        }
    }

    /**
     * Uploads one backup file to Firebase Storage in a folder per company, user, survey and day;
     * with no active connection it returns and the file stays on disk.
     */
    private void uploadFiletoFirebase(String filename, String filepath, String encuesta){

        if( !isNetworkAvailable() ) return;

        FirebaseStorage storage = FirebaseStorage.getInstance();

        StorageReference storageRef = storage.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com/");
        String identificador;
        // The user's email names the folder when present, otherwise the account uid; both lookups
        // need a signed-in user.
        if( FirebaseAuth.getInstance().getCurrentUser().getEmail() != null ){
            identificador = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        }
        else{
            identificador = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }
        // For example, company "C1", survey name "N" and file "f.json" give
        // backups_finales/C1/<encoded id>/N/<day>/f.json, with the day as dd-MM-yyyy.
        String folder = "backups_finales/" + empresa_uid + "/" + Utils.encodeEmail( identificador )+ "/" + encuesta + "/" +  new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + "/" + filename ;
        final StorageReference videoRef = storageRef.child( folder );

        // The local file is sent through a file Uri built from its path.
        UploadTask uploadTask = videoRef.putFile(Uri.fromFile(new File(filepath)));

        // continueWithTask rethrows an upload failure so the completion listener sees an
        // unsuccessful task; after a successful upload it chains a request for the download URL.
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
                // The local folder is cleared only after both the upload and the download-URL
                // request succeed; on failure the files stay.
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    // This removes every file in the backups folder, including files written for
                    // other surveys.
                    removeAllBackupFiles();
                }
            }
        });
    } //fin fun

    //comprobando internet
    private boolean isNetworkAvailable() {
        // True only when there is an active network that reports itself connected; it does not
        // check that Storage can be reached.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Deletes the entries directly inside the backups folder; File.delete on a subfolder only
     * succeeds when that subfolder is empty, and a missing folder or a failed listing deletes
     * nothing.
     */
    private void removeAllBackupFiles() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getResources().getString(R.string.app_name) +"/backups";
        File dir = new File( path );
        if( dir.isDirectory() ) {
            if( dir.listFiles() != null ) {
                for (File file : dir.listFiles()) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }


}
