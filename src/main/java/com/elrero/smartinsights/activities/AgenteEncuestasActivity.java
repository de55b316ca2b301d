/*
 * Runs a one-time download when first created: the branch location comes from preferences, and
 * Firebase returns the company's surveys. Those that pass the state and location test replace all
 * Encuesta rows in Realm and fill the inherited list. Each survey's questions, answers, option
 * labels, colors and closing message are saved to Sugar by separate async tasks. The counter
 * pendientes holds one unit per queued task plus one for the queueing itself. Every task callback
 * and the end of onDataChange decrement it, and whichever call reaches zero closes the progress
 * dialog and marks the download in preferences.
 */
package com.elrero.smartinsights.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.async.SaveQuestionListener;
import com.elrero.smartinsights.async.SaveQuestionTask;
import com.elrero.smartinsights.async.SaveRespuestaListener;
import com.elrero.smartinsights.async.SaveRespuestaTask;
import com.elrero.smartinsights.models.Encuesta;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Respuesta;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Agent home. Downloads the company's active surveys that apply to the branch in preferences,
 * then lists them as SupervisorEncuestaActivity does and opens the chosen one.
 */
public class AgenteEncuestasActivity extends SupervisorEncuestaActivity implements SaveQuestionListener, SaveRespuestaListener {

    /**
     * Created and shown by descargarEncuestas, and closed only by guardadoTerminado or a cancelled
     * read.
     */
    private ProgressDialog mProgressDialog;
    // Save tasks still running, plus one while they are being queued.
    private final AtomicInteger pendientes = new AtomicInteger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass prepares mEncuestas and listadoEncuestas, which onDataChange refills.
        super.onCreate(savedInstanceState);

        // A recreated activity lists what is stored.
        if (savedInstanceState == null) {
            descargarEncuestas();
        }
    }

    private void descargarEncuestas() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("ESPERE");
        mProgressDialog.setMessage("Descargando datos de encuestas");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE);
        // Defaults apply when nothing was saved: a missing region becomes "1", which then matches
        // only surveys whose own region is "1".
        final String empresa_uid = prefs.getString("empresa_uid", "uid");
        final String region = prefs.getString("region", "1");
        final String distrito = prefs.getString("distrito", "1");
        final String sucursal = prefs.getString("sucursal", "1");

        // Only the company filter runs on the server through orderByChild/equalTo; state and
        // location are tested per survey below.
        FirebaseDatabase.getInstance().getReference().child("encuestas").orderByChild("empresa_uid").equalTo(empresa_uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final ArrayList<Encuesta> descargadas = new ArrayList<>();
                // Starts at one so tasks that finish while the loop is still queueing cannot bring
                // the count to zero; the guardadoTerminado call at the end releases that unit.
                // Example: one survey with one question and two answers queues two answer tasks,
                // the question and the final message, giving 5, and the four callbacks plus that
                // call bring it to 0.
                pendientes.set(1);
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    HashMap<String, Object> encuesta = (HashMap<String, Object>) snap.getValue();

                    // Same rule as MainActivity: "1" on the survey side matches every location.
                    if (encuesta.get("estado").equals("ACTIVO") && (encuesta.get("region").equals(region) || encuesta.get("region").equals("1")) && (encuesta.get("distrito").equals(distrito) || encuesta.get("distrito").equals("1")) && (encuesta.get("sucursal").equals(sucursal) || encuesta.get("sucursal").equals("1"))) {
                        Encuesta mEncuesta = new Encuesta(encuesta, snap.getKey());
                        descargadas.add(mEncuesta);
                        if (encuesta.get("preguntas") != null) {
                            guardarPreguntas((HashMap<String, Object>) encuesta.get("preguntas"), mEncuesta, empresa_uid);
                        }
                    }
                }

                // Realm holds only this download's surveys.
                Realm realm = Realm.getDefaultInstance();
                // Deleting and inserting inside one transaction means other readers see either the
                // old set or the new one, never an empty table in between.
                final RealmResults<Encuesta> anteriores = realm.where(Encuesta.class).findAll();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        anteriores.deleteAllFromRealm();
                        for (Encuesta e : descargadas) {
                            realm.insertOrUpdate(e);
                        }
                    }
                });
                realm.close();

                // The downloaded surveys already passed the list's filter.
                mEncuestas.clear();
                mEncuestas.addAll(descargadas);
                // Firebase delivers this callback on the main thread, so the adapter can be
                // notified directly.
                listadoEncuestas.getAdapter().notifyDataSetChanged();
                // Releases the queueing unit; when no survey matched and no task was queued, this
                // call alone brings the count to zero and closes the dialog.
                guardadoTerminado();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read closes the dialog without touching Realm or setting the
                // encuestas flag.
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Queues the Sugar rows of one survey with the type conversions of the other downloads, the
     * option and color rows MultipleAcuerdoFragment reads, and the closing "mensaje" question.
     */
    private void guardarPreguntas(HashMap<String, Object> preguntas, Encuesta mEncuesta, String empresa_uid) {
        // The survey uid is the idcuestionario of every question and answer row queued below.
        String uid = mEncuesta.getUid();
        for (String preguntaId : preguntas.keySet()) {
            HashMap<String, Object> pregunta = (HashMap<String, Object>) preguntas.get(preguntaId);
            Question mQuestion = new Question(pregunta, uid, preguntaId, empresa_uid);
            if (mQuestion.getTipo().equals("smile") && mQuestion.isComentario()) {
                mQuestion.setTipo("smile_comentario");
            }

            // A list of answers is keyed "<preguntaId>-<index>", skipping empty slots.
            HashMap<String, Object> respuestas = new LinkedHashMap<>();
            // Firebase returns a node with numeric keys as a list; for example [null, {..}, {..}]
            // under question p1 gives keys p1-1 and p1-2, and the LinkedHashMap keeps that order.
            if (pregunta.get("respuestas") instanceof HashMap) {
                respuestas.putAll((HashMap<String, Object>) pregunta.get("respuestas"));
            } else if (pregunta.get("respuestas") instanceof ArrayList) {
                ArrayList<Object> lista = (ArrayList<Object>) pregunta.get("respuestas");
                for (int i = 0; i < lista.size(); i++) {
                    if (lista.get(i) != null) {
                        respuestas.put(preguntaId + "-" + String.valueOf(i), lista.get(i));
                    }
                }
            }
            for (String respuestaID : respuestas.keySet()) {
                HashMap<String, Object> respuesta = (HashMap<String, Object>) respuestas.get(respuestaID);
                Respuesta mRespuesta = new Respuesta(respuesta, uid, preguntaId, respuestaID);
                // The type is refined from the answers before the question task is queued, which
                // is why the question is saved after its answers. Order matters: an answer with
                // both a url and animacion turns unica into unicaurl, so the feeling test below no
                // longer matches.
                if (mQuestion.getTipo().equals("multiple") && !TextUtils.isEmpty(mRespuesta.getUrl())) {
                    mQuestion.setTipo("multipleurl");
                }
                if (mQuestion.getTipo().equals("unica") && !TextUtils.isEmpty(mRespuesta.getUrl())) {
                    mQuestion.setTipo("unicaurl");
                }
                if (mQuestion.getTipo().equals("unica") && respuesta.get("animacion") != null) {
                    mQuestion.setTipo("feeling");
                }
                guardarRespuesta(mRespuesta);
            }

            // Column labels opcion_1..opcion_5 and their colors, keyed by option id. A color map's
            // text form is what Utilss.convertToHas parses back.
            HashMap<String, Object> colores = pregunta.get("colores") instanceof HashMap ? (HashMap<String, Object>) pregunta.get("colores") : new HashMap<String, Object>();
            // Options are checked by position 1 to 5, and n is passed as the row's second value.
            // Labels and colors go under separate idpregunta suffixes, so the two sets stay apart.
            for (int n = 1; n <= 5; n++) {
                String opcionId = "opcion_" + n;
                // Missing and empty labels are both skipped; a color without a label is still
                // saved.
                if (pregunta.get(opcionId) != null && !pregunta.get(opcionId).equals("")) {
                    guardarRespuesta(new Respuesta(pregunta.get(opcionId).toString(), n, null, 0, uid, mQuestion.getIdpregunta() + "-opciones", opcionId, opcionId));
                }
                if (colores.get(opcionId) != null) {
                    guardarRespuesta(new Respuesta(colores.get(opcionId).toString(), n, null, 0, uid, mQuestion.getIdpregunta() + "-colores", opcionId, opcionId));
                }
            }

            // The count is raised before execute, so a task that finishes at once cannot take it
            // below the true number.
            pendientes.incrementAndGet();
            new SaveQuestionTask(mQuestion, this, uid).execute();
        }

        // The closing question gets the question count plus one as its second value; for example,
        // four questions give 5.
        Question finalQuestion = new Question("mensaje", preguntas.size() + 1, mEncuesta.getMensajefinal(), 0, "final", uid, false, "", "FINALIZAR", false, "llavef", empresa_uid);
        pendientes.incrementAndGet();
        new SaveQuestionTask(finalQuestion, this, uid).execute();
    }

    /**
     * Every answer, option and color row passes through here, so each one is counted in
     * pendientes.
     */
    private void guardarRespuesta(Respuesta mRespuesta) {
        pendientes.incrementAndGet();
        new SaveRespuestaTask(mRespuesta, mRespuesta.getIdpregunta(), mRespuesta.getFbid(), this, mRespuesta.getIdcuestionario()).execute();
    }

    @Override
    public void onSaveQuestionFinished() {
        guardadoTerminado();
    }

    @Override
    public void onSaveRespuestaFinished() {
        guardadoTerminado();
    }

    /**
     * Called once per finished task and once after queueing; the last call closes the download.
     */
    private void guardadoTerminado() {
        // decrementAndGet is atomic, so only one call sees zero even if callbacks arrive from
        // different threads; runOnUiThread keeps the dialog and preference work on the main
        // thread.
        if (pendientes.decrementAndGet() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                    // cerrarSesion resets this flag to false.
                    getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE).edit().putBoolean("encuestas", true).apply();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_agente, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.logout) {
            // Same logout as the administrator screen; it returns false when pending results block
            // it.
            return AdminActivity.cerrarSesion(this);
        }
        if (id == R.id.descargas) {
            startActivity(new Intent(this, DownloadsActivity.class));
        }
        if (id == R.id.pendientes) {
            startActivity(new Intent(this, ResultadosPendientesActivity.class));
        }
        if (id == R.id.pendientes_realm) {
            startActivity(new Intent(this, ResultadosPendientesRealmActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
