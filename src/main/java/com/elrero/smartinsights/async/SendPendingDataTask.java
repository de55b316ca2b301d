/*
 * Rebuilds each stored pending survey result into a map keyed by question id and writes it to the
 * realtime database. doInBackground loads every pending row, then queries the surveys whose
 * "empresa_uid" matches the saved preference; the answer arrives later in onDataChange, after
 * doInBackground has already returned. For each active survey it rebuilds the questions, refines
 * their types from their answers, and turns each of that survey's pending rows, with its stored
 * answers and comments, into one map written under "resultados". Each successful write calls
 * updateProgreso, which counts completions against the rows loaded at the start and, once they
 * match, logs the sync and deletes those rows.
 */
package com.elrero.smartinsights.async;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Utilss;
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
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Uploads locally stored pending survey results to the "resultados" node, then clears those rows
 * from the local pending tables once every pending row has been written.
 */
public class SendPendingDataTask extends AsyncTask<Void, Void, Void> {
    Context mContex;
    /**
     * Every pending row present when the task starts; updateProgreso uses its size as the number
     * of writes to wait for and deletes exactly these rows.
     */
    List<Resultadopendiente> resultados;
    /**
     * Number of successful writes so far; changed only from the write completion callbacks.
     */
    Integer contadorPendiente = 0;

    public SendPendingDataTask(Context mContex) {
        this.mContex = mContex;
    }

    @Override
    protected Void doInBackground(Void... params) {
        resultados = Select.from(Resultadopendiente.class).list();
        final SharedPreferences mPreferences = mContex.getSharedPreferences(mContex.getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        // If the preference is unset, the literal "uid" is used as the filter value, so the query
        // only matches a survey whose empresa_uid is that literal.
        String empresauid = mPreferences.getString("empresa_uid", "uid");
        // addListenerForSingleValueEvent returns at once and fires its callback once, later, so
        // doInBackground returns null before any result is written and the task finishing says
        // nothing about whether uploads happened.
        FirebaseDatabase.getInstance().getReference().child("encuestas").orderByChild("empresa_uid").equalTo(empresauid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // An empty query result skips everything, including the preference reset at the
                // end.
                if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                    for (DataSnapshot surveySnapshot : dataSnapshot.getChildren()) {
                        String key = surveySnapshot.getKey();
                        // Each survey is read as a raw map so its nested questions and answers can
                        // be walked directly.
                        HashMap<String, Object> entrySetPregunta = (HashMap<String, Object>) surveySnapshot.getValue();
                        // Only surveys whose "estado" is "ACTIVO" are processed; pending rows of
                        // any other survey are never written, so in that run the counter in
                        // updateProgreso cannot reach its target and no local row is deleted.
                        if (entrySetPregunta.get("estado").equals("ACTIVO")) {
                            Encuesta encuesta = new Encuesta(entrySetPregunta, surveySnapshot.getKey());
                            ArrayList<Question> preguntas = new ArrayList<>();
                            if (entrySetPregunta.get("preguntas") != null) {
                                HashMap<String, Object> mpreguntas = (HashMap<String, Object>) entrySetPregunta.get("preguntas");
                                Set<String> sKeys = mpreguntas.keySet();
                                // Keys come from a HashMap, so question order is unspecified; this
                                // matters below, where the question at index 0 gets a second pass.
                                for (String sKey : sKeys) {
                                    HashMap<String, Object> itemquestion = (HashMap<String, Object>) mpreguntas.get(sKey);
                                    Question pregunta = new Question(itemquestion, encuesta.getUid(), sKey, empresauid);
                                    // A smile question that allows a comment is retyped to
                                    // smile_comentario; both forms are written the same way below.
                                    if (pregunta.getTipo().equals("smile") && pregunta.isComentario())
                                        pregunta.setTipo("smile_comentario");
                                    // The database client returns children as a map when their
                                    // keys are arbitrary strings and as a list when they are
                                    // sequential integer indexes, so both shapes are handled.
                                    if (itemquestion.get("respuestas") != null) {
                                        if (itemquestion.get("respuestas") instanceof HashMap) {
                                            HashMap<String, Object> mAnswer = (HashMap<String, Object>) itemquestion.get("respuestas");
                                            Set<String> sAnswerKeys = mAnswer.keySet();
                                            for (String sAnswerKey : sAnswerKeys) {
                                                HashMap<String, Object> answerHash = (HashMap<String, Object>) mAnswer.get(sAnswerKey);
                                                Respuesta respuesta = new Respuesta(answerHash, encuesta.getUid(), sKey, sAnswerKey);

                                                // Types are refined from answer content: a single
                                                // answer with a URL is enough to switch the whole
                                                // question.
                                                if (pregunta.getTipo().equals("multiple") && !TextUtils.isEmpty(respuesta.getUrl())) {
                                                    pregunta.setTipo("multipleurl");
                                                }
                                                if (pregunta.getTipo().equals("unica") && !TextUtils.isEmpty(respuesta.getUrl())) {
                                                    pregunta.setTipo("unicaurl");
                                                }
                                                // Checked after the URL rule, so if this answer has
                                                // a URL the question has already become unicaurl and
                                                // no longer matches "unica"; feeling is reached only
                                                // for an answer with an animation and no URL while
                                                // the type is still unica.
                                                if (pregunta.getTipo().equals("unica") && answerHash.get("animacion") != null) {
                                                    pregunta.setTipo("feeling");
                                                }
                                            }
                                        } else if (itemquestion.get("respuestas") instanceof ArrayList) {
                                            ArrayList<HashMap<String, Object>> mAnswer = (ArrayList<HashMap<String, Object>>) itemquestion.get("respuestas");
                                            for (int i = 0; i < mAnswer.size(); i++) {
                                                Integer index = i;
                                                HashMap<String, Object> answerHash = mAnswer.get(i);

                                                // Empty list slots come back as null and are
                                                // skipped.
                                                if (answerHash != null) {
                                                    // The key joins survey key, question key and
                                                    // position, e.g. survey "s1", question "p2" and
                                                    // index 0 give "s1p2-0"; the Respuesta is built here
                                                    // only so its URL can be read.
                                                    String sAnswerKey = key + sKey + "-" + String.valueOf(index);
                                                    Respuesta respuesta = new Respuesta(answerHash, encuesta.getUid(), sKey, sAnswerKey);

                                                    if (pregunta.getTipo().equals("multiple") && !TextUtils.isEmpty(respuesta.getUrl())) {
                                                        pregunta.setTipo("multipleurl");
                                                    }
                                                    if (pregunta.getTipo().equals("unica") && !TextUtils.isEmpty(respuesta.getUrl())) {
                                                        pregunta.setTipo("unicaurl");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Every question is kept, including ones with no answers at
                                    // all.
                                    preguntas.add(pregunta);
                                }
                            }
                            // Surveys with no questions are skipped, leaving their pending rows
                            // unsent.
                            if (preguntas.size() > 0) {
                                // This local list shadows the field: it holds only this survey's
                                // rows, while updateProgreso compares against the field's full
                                // count across all surveys.
                                List<Resultadopendiente> resultados = Select.from(Resultadopendiente.class).where(Condition.prop("encuesta").eq(encuesta.getUid())).list();
                                if (resultados.size() > 0) {
                                    for (int i = 0; i < resultados.size(); i++) {
                                        HashMap<String, Object> resultado = new HashMap<>();
                                        resultado.put("fecha", resultados.get(i).getFecha());
                                        resultado.put("origen", resultados.get(i).getOrigen());
                                        resultado.put("empresa_uid", resultados.get(i).getEmpresa());
                                        // Each "_t" field joins a value with the date's string
                                        // form, e.g. empresa "e9" and fecha 1500 give "e9_1500".
                                        resultado.put("empresa_uid_t", resultados.get(i).getEmpresa() + "_" + resultados.get(i).getFecha().toString());
                                        resultado.put("distrito", resultados.get(i).getDistrito());
                                        resultado.put("distrito_t", resultados.get(i).getDistrito() + "_" + resultados.get(i).getFecha().toString());
                                        resultado.put("sucursal", resultados.get(i).getSucursal());
                                        resultado.put("sucursal_t", resultados.get(i).getSucursal() + "_" + resultados.get(i).getFecha().toString());
                                        resultado.put("region", resultados.get(i).getRegion());
                                        resultado.put("region_t", resultados.get(i).getRegion() + "_" + resultados.get(i).getFecha().toString());
                                        resultado.put("usuario", resultados.get(i).getUsuario());
                                        resultado.put("usuario_t", resultados.get(i).getUsuario() + "_" + resultados.get(i).getFecha().toString());
                                        resultado.put("tiempo", resultados.get(i).getTiempo());
                                        resultado.put("invalido", resultados.get(i).isInvalido());
                                        resultado.put("latitude", resultados.get(i).getLatitude());
                                        resultado.put("longitude", resultados.get(i).getLongitude());
                                        // Answers and comments are linked to this row through its
                                        // uid stored in pendientekey.
                                        List<Respuestapendiente> mRespuestas = Select.from(Respuestapendiente.class).where(Condition.prop("pendientekey").eq(resultados.get(i).getUid())).list();
                                        List<Comentariopendiente> mComentarios = Select.from(Comentariopendiente.class).where(Condition.prop("pendientekey").eq(resultados.get(i).getUid())).list();
                                        if (preguntas.size() > 0) {
                                            // Each question's value is stored under its fbid,
                                            // shaped by type: a list of answer keys for multiple
                                            // types, one answer key for single-choice types, a
                                            // number for escala and nps, and the raw response for
                                            // texto and smile; other types get no entry.
                                            for (int j = 0; j < preguntas.size(); j++) {
                                                if (preguntas.get(j).getTipo().equals("multiple") || preguntas.get(j).getTipo().equals("multipleurl")) {
                                                    List<String> multiple = new ArrayList<>();
                                                    for (int k = 0; k < mRespuestas.size(); k++) {
                                                        if (mRespuestas.get(k).getPreguntakey().equals(preguntas.get(j).getFbid())) {
                                                            multiple.add(mRespuestas.get(k).getRespuestakey());
                                                        }
                                                    }
                                                    // Stored even when empty, so a multiple question
                                                    // with no pending answer is sent as an empty list,
                                                    // while the other types get no entry when nothing
                                                    // matches.
                                                    resultado.put(preguntas.get(j).getFbid(), multiple);
                                                } else if (preguntas.get(j).getTipo().equals("multiple_acuerdo")) {
                                                    for (int k = 0; k < mRespuestas.size(); k++) {
                                                        if (mRespuestas.get(k).getPreguntakey().equals(preguntas.get(j).getFbid())) {
                                                            // When several stored answers match one question,
                                                            // each put overwrites the previous one, so the last
                                                            // matching row wins; the same holds in the
                                                            // single-value branches below.
                                                            resultado.put(preguntas.get(j).getFbid(), Utilss.convertToHashMap(mRespuestas.get(k).getRespuesta()));
                                                        }
                                                    }
                                                } else if (preguntas.get(j).getTipo().equals("unica") || preguntas.get(j).getTipo().equals("unicaurl") || preguntas.get(j).getTipo().equals("feeling")) {
                                                    for (int k = 0; k < mRespuestas.size(); k++) {
                                                        if (mRespuestas.get(k).getPreguntakey().equals(preguntas.get(j).getFbid())) {
                                                            resultado.put(preguntas.get(j).getFbid(), mRespuestas.get(k).getRespuestakey());
                                                        }
                                                    }
                                                } else if (preguntas.get(j).getTipo().equals("escala") || preguntas.get(j).getTipo().equals("nps")) {
                                                    for (int k = 0; k < mRespuestas.size(); k++) {
                                                        if (mRespuestas.get(k).getPreguntakey().equals(preguntas.get(j).getFbid())) {
                                                            resultado.put(preguntas.get(j).getFbid(), mRespuestas.get(k).getRespuestaNumero());
                                                        }
                                                    }
                                                } else if (preguntas.get(j).getTipo().equals("texto")) {
                                                    for (int k = 0; k < mRespuestas.size(); k++) {
                                                        if (mRespuestas.get(k).getPreguntakey().equals(preguntas.get(j).getFbid())) {
                                                            resultado.put(preguntas.get(j).getFbid(), mRespuestas.get(k).getRespuesta());
                                                        }
                                                    }
                                                } else if (preguntas.get(j).getTipo().equals("smile") || preguntas.get(j).getTipo().equals("smile_comentario")) {
                                                    for (int k = 0; k < mRespuestas.size(); k++) {
                                                        if (mRespuestas.get(k).getPreguntakey().equals(preguntas.get(j).getFbid())) {
                                                            resultado.put(preguntas.get(j).getFbid(), mRespuestas.get(k).getRespuesta());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The question at index 0 is written again from the same
                                        // answers; for most types this yields the same value, but
                                        // for multiple_acuerdo it replaces the converted response
                                        // with a map from each answer key to its response, which
                                        // is empty when nothing matches.
                                        if (preguntas.size() > 0) {
                                            if (preguntas.get(0).getTipo().equals("multiple") || preguntas.get(0).getTipo().equals("multipleurl")) {
                                                List<String> multiple = new ArrayList<>();
                                                for (int j = 0; j < mRespuestas.size(); j++) {
                                                    if (mRespuestas.get(j).getPreguntakey().equals(preguntas.get(0).getFbid())) {
                                                        multiple.add(mRespuestas.get(j).getRespuestakey());
                                                    }
                                                }
                                                resultado.put(preguntas.get(0).getFbid(), multiple);
                                            } else if (preguntas.get(0).getTipo().equals("multiple_acuerdo")) {
                                                HashMap<String, Object> multiple_agree = new HashMap<String, Object>();
                                                for (int j = 0; j < mRespuestas.size(); j++) {
                                                    if (mRespuestas.get(j).getPreguntakey().equals(preguntas.get(0).getFbid())) {
                                                        multiple_agree.put(mRespuestas.get(j).getRespuestakey(), mRespuestas.get(j).getRespuesta());
                                                    }
                                                }
                                                resultado.put(preguntas.get(0).getFbid(), multiple_agree);
                                            } else if (preguntas.get(0).getTipo().equals("unica") || preguntas.get(0).getTipo().equals("unicaurl") || preguntas.get(0).getTipo().equals("feeling")) {
                                                for (int j = 0; j < mRespuestas.size(); j++) {
                                                    if (mRespuestas.get(j).getPreguntakey().equals(preguntas.get(0).getFbid())) {
                                                        resultado.put(preguntas.get(0).getFbid(), mRespuestas.get(j).getRespuestakey());
                                                    }
                                                }
                                            } else if (preguntas.get(0).getTipo().equals("escala") || preguntas.get(0).getTipo().equals("nps")) {
                                                for (int j = 0; j < mRespuestas.size(); j++) {
                                                    if (mRespuestas.get(j).getPreguntakey().equals(preguntas.get(0).getFbid())) {
                                                        resultado.put(preguntas.get(0).getFbid(), mRespuestas.get(j).getRespuestaNumero());
                                                    }
                                                }
                                            } else if (preguntas.get(0).getTipo().equals("texto")) {
                                                for (int j = 0; j < mRespuestas.size(); j++) {
                                                    if (mRespuestas.get(j).getPreguntakey().equals(preguntas.get(0).getFbid())) {
                                                        resultado.put(preguntas.get(0).getFbid(), mRespuestas.get(j).getRespuesta());
                                                    }
                                                }
                                            } else if (preguntas.get(0).getTipo().equals("smile") || preguntas.get(0).getTipo().equals("smile_comentario")) {
                                                for (int j = 0; j < mRespuestas.size(); j++) {
                                                    if (mRespuestas.get(j).getPreguntakey().equals(preguntas.get(0).getFbid())) {
                                                        resultado.put(preguntas.get(0).getFbid(), mRespuestas.get(j).getRespuesta());
                                                    }
                                                }
                                            }
                                        } else {
                                            new AlertDialog.Builder(mContex, R.style.CustomTheme_Dialog)
                                                    .setTitle("ATENCION!!")
                                                    .setMessage("Ha ocurrido un error en la sincronizacion de datos de una encuesta.")
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            FileUtils.deleteQuietly(mContex.getCacheDir());
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setIcon(android.R.drawable.ic_dialog_info)
                                                    .setCancelable(false)
                                                    .create().show();
                                            return;
                                        }
                                        //resultados de respuestas y comentarios
                                        HashMap<String, Object> comentarios = new HashMap<>();
                                        // Comments become a map from question key to text; a
                                        // second comment for the same question replaces the first.
                                        for (int j = 0; j < mComentarios.size(); j++) {
                                            comentarios.put(mComentarios.get(j).getPreguntakey(), mComentarios.get(j).getRespuesta());
                                        }
                                        resultado.put("comentarios", comentarios);
                                        // The path uses the survey uid and the pending row's uid,
                                        // so rerunning after a partial failure writes to the same
                                        // nodes instead of adding new ones; updateChildren sets
                                        // only the fields listed in the map.
                                        FirebaseDatabase.getInstance().getReference("resultados").child(encuesta.getUid()).child(resultados.get(i).getUid()).updateChildren(resultado, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                // A failed write only shows a toast and is not
                                                // counted, so the target in updateProgreso is never
                                                // reached and every pending row stays for a later
                                                // run.
                                                if (databaseError != null) {
                                                    Toast.makeText(mContex, "ERROR AL SINCRONIZAR DATOS CON EL SERVIDOR.", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    updateProgreso();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                    // Runs as soon as all writes have been issued, not when they finish, and only
                    // when the query returned surveys.
                    final SharedPreferences.Editor editor = mContex.getSharedPreferences(mContex.getResources().getString(R.string.pref_name), Context.MODE_PRIVATE).edit();
                    editor.putBoolean("is_bool_excecuted", false);
                    editor.apply();
                }
            }

            // A cancelled query does nothing: no write, no preference reset and no deletion.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        return null;
    }

    /**
     * Called once for each successful write; the call that brings the count up to the number of
     * rows loaded at the start logs the sync, resets the user's pending counter and clears the
     * local rows.
     */
    private void updateProgreso() {
        contadorPendiente += 1;
        if (contadorPendiente == resultados.size()) {
            HashMap<String, Object> mlogs = new HashMap<>();
            mlogs.put("android_os", Utils.getAndroidVersion(Build.VERSION.SDK_INT));
            mlogs.put("android_skd", Build.VERSION.SDK_INT);
            mlogs.put("dispositivo", Build.DEVICE);
            mlogs.put("modelo", Build.MODEL);
            mlogs.put("app_version", mContex.getResources().getString(R.string.app_version));
            mlogs.put("build_version", mContex.getResources().getString(R.string.build_version));
            mlogs.put("fabricante", Build.MANUFACTURER);
            // The time is stored both as epoch milliseconds and as formatted text.
            mlogs.put("fecha", Calendar.getInstance().getTimeInMillis());
            mlogs.put("fecha_s", Utils.getDateFromLong(Calendar.getInstance().getTimeInMillis()));
            // e.g. three uploaded rows give "SINCRONIZO DATOS, 3 encuestas subidas exitosamente.".
            mlogs.put("tipo", "SINCRONIZO DATOS, " + String.valueOf(resultados.size()) + " encuestas subidas exitosamente.");

            FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // The log entry and the reset of the pending counter need a signed-in user; the local
            // rows below are deleted either way.
            if (user != null) {
                mDatabase.getReference("logs").child(Utils.encodeEmail(user.getEmail())).push().setValue(mlogs);
                // The user's pending counter is set to 0 because every row loaded at the start has
                // been written.
                mDatabase.getReference("usuarios").child(user.getUid()).child("pendientes").setValue(0);
            }
            // Clears only the pending rows loaded at start, with their answers and comments, so
            // rows saved since then stay.
            for (Resultadopendiente r : resultados) {
                Respuestapendiente.deleteAll(Respuestapendiente.class, "pendientekey = ?", r.getUid());
                Comentariopendiente.deleteAll(Comentariopendiente.class, "pendientekey = ?", r.getUid());
                r.delete();
            }
        }
    }
}
