/*
 * Builds an in-memory summary of survey results for one survey, in two chained Firebase reads. The
 * first read parses the survey definition into Question objects, refines each question's tipo, and
 * collects answer options per question key. Only after that pass finishes does a second read walk
 * every stored submission. Each submission value becomes one or more Resultado records, which are
 * tallied into nested maps grouped by day, then by scope (general, region, distrito, sucursal,
 * usuario), then by question id and answer key. The question list and its refined types are the
 * state the second read depends on.
 */
package com.elrero.smartinsights.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.models.Encuesta;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.Resultado;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Screen whose onCreate starts the first read; every field below is filled by Firebase callbacks,
 * which run after onCreate has returned.
 */
public class ResumenResultadosActivity extends AppCompatActivity {

    /**
     * Key of the survey node read under both "encuestas" and "resultados"; using the same value
     * for both reads is what lines questions up with their results.
     */
    String encuesta_uid = "-L84vEYbqnBJes0gl50g";
    /**
     * Questions in the order the survey's "preguntas" map was iterated; downloadResultados walks
     * this list for every submission, so it must be complete before that read starts.
     */
    private ArrayList<Question> mPreguntas = new ArrayList<>();
    /**
     * Default database instance; both reads start from its root reference.
     */
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
    /**
     * Answer options per question key, filled while parsing the survey; a question with no
     * "respuestas" node gets no entry at all rather than an empty list.
     */
    private HashMap<String, ArrayList> mRespuestas = new HashMap<>();
    /**
     * Summary tree keyed by the day string from getDateFromLong. Under each day, "general" maps
     * question id to tallies, while "region", "distrito", "sucursal" and "usuario" map that
     * scope's value from the submission to question id to tallies. The shape of a tally depends on
     * the question type, as filled in downloadResultados.
     */
    private HashMap<String, Object> mResumenObject = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen_resultados);
        // The company id comes from the app's private preferences and is passed into every
        // Question; when nothing is saved, the literal "uid" is used instead.
        SharedPreferences prefs = getSharedPreferences(
                getResources().getString(R.string.pref_name), MODE_PRIVATE);
        String empresa_uid = prefs.getString("empresa_uid", "uid");
        // One-shot read: the listener fires once with the survey node and is then removed, so
        // later edits to the survey do not re-run this parsing.
        mDatabase.getReference().child("encuestas").child(encuesta_uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing survey node gives null, in which case nothing is parsed and the
                // results read never starts.
                if (snapshot.getValue() != null) {
                    HashMap object = (HashMap) snapshot.getValue();
                    // The Encuesta is built from the raw map here for its uid, which every
                    // Question and Respuesta receives.
                    Encuesta encuesta = new Encuesta(object, snapshot.getKey());
                    // Without a "preguntas" child the callback stops here as well, so
                    // downloadResultados is reached only for surveys that have questions.
                    if (object.get("preguntas") != null) {
                        HashMap listObject = (HashMap) object.get("preguntas");
                        // Questions are visited in the map's iteration order, and mPreguntas keeps
                        // that same order.
                        Iterator itr = listObject.keySet().iterator();
                        while (itr.hasNext()) {
                            String key = itr.next().toString();
                            HashMap values = (HashMap) listObject.get(key);
                            Question question = new Question(values, encuesta.getUid(), key, empresa_uid);
                            // The stored tipo is refined in place so later branches can tell
                            // variants apart: a "smile" question whose comentario flag is set
                            // becomes "smile_comentario".
                            if (question.getTipo().equals("smile")) {
                                if (question.isComentario()) {
                                    question.setTipo("smile_comentario");
                                }
                            }
                            // Answer options may arrive as a map keyed by option id or as a list,
                            // because the database client returns a node with sequential integer
                            // keys as an ArrayList. Both shapes build the same Respuesta list.
                            if (values.get("respuestas") != null) {
                                ArrayList<Respuesta> respuestas = new ArrayList<>();
                                if (values.get("respuestas") instanceof HashMap) {
                                    HashMap respuestasObject = (HashMap) values.get("respuestas");
                                    Iterator iterator = respuestasObject.keySet().iterator();
                                    while (iterator.hasNext()) {
                                        String keyResp = iterator.next().toString();
                                        // In map form, each child key is the option id and is kept
                                        // as the Respuesta key.
                                        HashMap respuestaValues = (HashMap) respuestasObject.get(keyResp);
                                        Respuesta respuesta = new Respuesta(respuestaValues, encuesta.getUid(), key, keyResp);
                                        // One option with a non-empty url is enough to switch
                                        // "multiple" to "multipleurl" (and "unica" to "unicaurl"
                                        // below). After the switch the equals check fails, so
                                        // later options are not tested again.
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
                                        respuestas.add(respuesta);
                                    }
                                } else if (values.get("respuestas") instanceof ArrayList) {
                                    ArrayList<HashMap> listResp = (ArrayList<HashMap>) values.get("respuestas");
                                    for (int i = 0; i < listResp.size(); i++) {
                                        HashMap respuestaValues = listResp.get(i);
                                        // The list form can hold null slots for indices that have
                                        // no option; these are skipped.
                                        if (respuestaValues != null) {
                                            // List entries have no key of their own, so one is
                                            // built from the question key and the index: question
                                            // "q1" at index 2 gets "q1-2".
                                            String keyResp = key + "-" + String.valueOf(i);
                                            Respuesta respuesta = new Respuesta(respuestaValues, encuesta.getUid(), key, keyResp);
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
                                            respuestas.add(respuesta);
                                        }
                                    }
                                }
                                // Stored even when the list ends up empty, for example a list node
                                // whose slots are all null.
                                mRespuestas.put(key, respuestas);
                            }
                            // Every question is added, whether or not it has options.
                            mPreguntas.add(question);
                        }
                        // Called only once all questions are parsed, because the results pass
                        // looks up each question's id and its refined tipo.
                        downloadResultados();
                    }
                }
            }

            // On a cancelled read, nothing is parsed and downloadResultados is never called.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads every stored submission for the survey once and folds each one into mResumenObject.
     * Each child of "resultados/<survey key>" is one submission map. It carries "fecha" in epoch
     * milliseconds, the "region", "distrito", "sucursal" and "usuario" it came from, and one value
     * per answered question under that question's id. The value's runtime type (String, Long, list
     * or map) and the question's tipo decide how it becomes Resultado records. Each record is then
     * tallied into that day's buckets.
     */
    private void downloadResultados() {
        mDatabase.getReference().child("resultados").child(encuesta_uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    Iterator iterator = snapshot.getChildren().iterator();
                    while (iterator.hasNext()) {
                        DataSnapshot child = (DataSnapshot) iterator.next();
                        HashMap object = (HashMap) child.getValue();
                        // Epoch milliseconds of the submission; it is copied onto each Resultado
                        // and later turned into the day key.
                        Long fecha = (Long) object.get("fecha");
                        for (Question question : mPreguntas) {
                            // Questions the submission has no value for are skipped, so they add
                            // nothing to that day's tallies.
                            if (object.get(question.getFbid()) != null) {
                                // A single value fills resultado, while values that expand to
                                // several records (a list, or a map for multiple_acuerdo) fill
                                // resultados instead. The check after the type branches falls back
                                // to the single record when the list stayed empty.
                                Resultado resultado = new Resultado();
                                ArrayList<Resultado> resultados = new ArrayList<>();
                                // For a String value, the fields filled depend on tipo; a tipo
                                // outside the listed ones leaves only the date, survey and
                                // question id set.
                                if (object.get(question.getFbid()) instanceof String) {
                                    resultado.setFecha(fecha);
                                    resultado.setIdcuestionario(encuesta_uid);
                                    resultado.setIdpregunta(question.getFbid());
                                    // Single-choice questions store the string as the chosen
                                    // option id with empty answer text, which is the key the unica
                                    // tally uses later.
                                    if (question.getTipo().equals("unica") || question.getTipo().equals("unicaurl")) {
                                        resultado.setIdrespuesta((String) object.get(question.getFbid()));
                                        resultado.setRespuesta("");
                                        resultado.setDistrito((String) object.get("distrito"));
                                        resultado.setRegion((String) object.get("region"));
                                        resultado.setSucursal((String) object.get("sucursal"));
                                        resultado.setUsuario((String) object.get("usuario"));
                                    } else if (question.getTipo().equals("smile") || question.getTipo().equals("smile_comentario")) {
                                        resultado.setIdrespuesta("");
                                        resultado.setRespuesta((String) object.get(question.getFbid()));
                                        resultado.setDistrito((String) object.get("distrito"));
                                        resultado.setRegion((String) object.get("region"));
                                        resultado.setSucursal((String) object.get("sucursal"));
                                        resultado.setUsuario((String) object.get("usuario"));
                                    } else if (question.getTipo().equals("texto")) {
                                        resultado.setIdrespuesta("");
                                        resultado.setRespuesta((String) object.get(question.getFbid()));
                                        resultado.setDistrito((String) object.get("distrito"));
                                        resultado.setRegion((String) object.get("region"));
                                        resultado.setSucursal((String) object.get("sucursal"));
                                        resultado.setUsuario((String) object.get("usuario"));
                                    } else if (question.getTipo().equals("escala") || question.getTipo().equals("nps")) {
                                        // An empty escala or nps answer is recorded as "0", so it
                                        // is still tallied, under "p0".
                                        if (!TextUtils.isEmpty((String) object.get(question.getFbid()))) {
                                            resultado.setIdrespuesta("");
                                            resultado.setRespuesta((String) object.get(question.getFbid()));
                                            resultado.setDistrito((String) object.get("distrito"));
                                            resultado.setRegion((String) object.get("region"));
                                            resultado.setSucursal((String) object.get("sucursal"));
                                            resultado.setUsuario((String) object.get("usuario"));
                                        } else {
                                            resultado.setIdrespuesta("");
                                            resultado.setRespuesta("0");
                                            resultado.setDistrito((String) object.get("distrito"));
                                            resultado.setRegion((String) object.get("region"));
                                            resultado.setSucursal((String) object.get("sucursal"));
                                            resultado.setUsuario((String) object.get("usuario"));
                                        }
                                    }
                                } else if (object.get(question.getFbid()) instanceof Long) {
                                    // A numeric value, which the database client returns as Long,
                                    // is kept as text. For example 7 becomes "7", so scores stored
                                    // as numbers tally under the same "p7" key as scores stored as
                                    // strings.
                                    resultado.setFecha(fecha);
                                    resultado.setIdcuestionario(encuesta_uid);
                                    resultado.setIdpregunta(question.getFbid());
                                    resultado.setIdrespuesta("");
                                    resultado.setRespuesta(String.valueOf((Long) object.get(question.getFbid())));
                                    resultado.setDistrito((String) object.get("distrito"));
                                    resultado.setRegion((String) object.get("region"));
                                    resultado.setSucursal((String) object.get("sucursal"));
                                    resultado.setUsuario((String) object.get("usuario"));
                                } else if (object.get(question.getFbid()) instanceof ArrayList) {
                                    // A list value means several options were picked: one record
                                    // is made per element, with that element as the option id. A
                                    // list of two ids gives two records, each counted once.
                                    ArrayList<String> multiple = (ArrayList<String>) object.get(question.getFbid());
                                    for (int i = 0; i < multiple.size(); i++) {
                                        // A new Resultado is made per element so that each list
                                        // entry is a separate object in resultados.
                                        resultado = new Resultado();
                                        resultado.setFecha(fecha);
                                        resultado.setIdcuestionario(encuesta_uid);
                                        resultado.setIdpregunta(question.getFbid());
                                        resultado.setIdrespuesta(multiple.get(i));
                                        resultado.setRespuesta("");
                                        resultado.setDistrito((String) object.get("distrito"));
                                        resultado.setRegion((String) object.get("region"));
                                        resultado.setSucursal((String) object.get("sucursal"));
                                        resultado.setUsuario((String) object.get("usuario"));
                                        resultados.add(resultado);
                                    }
                                } else if (object.get(question.getFbid()) instanceof HashMap) {
                                    // A map value is expanded only for multiple_acuerdo: one
                                    // record per entry, with the entry key as the option id and
                                    // its value as the answer.
                                    if (question.getTipo().equals("multiple_acuerdo")) {
                                        HashMap<String, String> multiple_acuerdo = (HashMap<String, String>) object.get(question.getFbid());
                                        Iterator itr = multiple_acuerdo.keySet().iterator();
                                        while (itr.hasNext()) {
                                            String key = (String) itr.next();
                                            resultado = new Resultado();
                                            resultado.setFecha(fecha);
                                            resultado.setIdcuestionario(encuesta_uid);
                                            resultado.setIdpregunta(question.getFbid());
                                            resultado.setIdrespuesta(key);
                                            resultado.setRespuesta(multiple_acuerdo.get(key));
                                            resultado.setDistrito((String) object.get("distrito"));
                                            resultado.setRegion((String) object.get("region"));
                                            resultado.setSucursal((String) object.get("sucursal"));
                                            resultado.setUsuario((String) object.get("usuario"));
                                            resultados.add(resultado);
                                        }
                                    }
                                }
                                // When no list or map expanded into records, the single resultado
                                // built above is the one tallied.
                                if (resultados.isEmpty()) {
                                    resultados.add(resultado);
                                }
                                // Each record updates one day's tree. Existing nested maps are
                                // fetched where present and fresh ones are made otherwise. Because
                                // maps are held by reference, changes to fetched maps take effect
                                // at once. The puts at the end of this loop body are what attach
                                // newly made maps to their parents.
                                for (Resultado item : resultados) {
                                resultado = item;
                                HashMap fechaObject = new HashMap<String, Object>();
                                // Records are grouped by calendar day: all submissions whose fecha
                                // formats to the same "dd-MM-yyyy" string share one fechaObject.
                                if (mResumenObject.get(getDateFromLong(resultado.getFecha())) != null) {
                                    fechaObject = (HashMap) mResumenObject.get(getDateFromLong(resultado.getFecha()));
                                }
                                // Scope maps missing for this day start empty and are attached to
                                // fechaObject at the end of the loop body.
                                HashMap generalObject = new HashMap<String, Object>();
                                HashMap regionalObject = new HashMap<String, Object>();
                                HashMap distritalObject = new HashMap<String, Object>();
                                HashMap sucursalObject = new HashMap<String, Object>();
                                HashMap usuarioObject = new HashMap<String, Object>();
                                if (fechaObject.get("general") != null) {
                                    generalObject = (HashMap) fechaObject.get("general");
                                }
                                if (fechaObject.get("region") != null) {
                                    regionalObject = (HashMap) fechaObject.get("region");
                                }
                                if (fechaObject.get("distrito") != null) {
                                    distritalObject = (HashMap) fechaObject.get("distrito");
                                }
                                if (fechaObject.get("sucursal") != null) {
                                    sucursalObject = (HashMap) fechaObject.get("sucursal");
                                }
                                if (fechaObject.get("usuario") != null) {
                                    usuarioObject = (HashMap) fechaObject.get("usuario");
                                }
                                HashMap regionalObjectPorRegion = new HashMap<String, Object>();
                                HashMap distritalObjectPorDistrito = new HashMap<String, Object>();
                                HashMap sucursalObjectPorSucursal = new HashMap<String, Object>();
                                HashMap usuarioObjectPorUsuario = new HashMap<String, Object>();
                                // Each scope map is keyed by the submission's own value for that
                                // scope. Two submissions from different sucursales in one region
                                // therefore share the region bucket but get separate sucursal
                                // buckets.
                                if (regionalObject.get(resultado.getRegion()) != null) {
                                    regionalObjectPorRegion = (HashMap) regionalObject.get(resultado.getRegion());
                                }
                                if (distritalObject.get(resultado.getDistrito()) != null) {
                                    distritalObjectPorDistrito = (HashMap) distritalObject.get(resultado.getDistrito());
                                }
                                if (sucursalObject.get(resultado.getSucursal()) != null) {
                                    sucursalObjectPorSucursal = (HashMap) sucursalObject.get(resultado.getSucursal());
                                }
                                if (usuarioObject.get(resultado.getUsuario()) != null) {
                                    usuarioObjectPorUsuario = (HashMap) usuarioObject.get(resultado.getUsuario());
                                }
                                HashMap preguntaRegionalObject = new HashMap<String, Object>();
                                HashMap preguntaDistritalObject = new HashMap<String, Object>();
                                HashMap preguntaSucursalObject = new HashMap<String, Object>();
                                HashMap preguntaUsuarioObject = new HashMap<String, Object>();
                                // At the deepest level, each scope bucket holds one map per
                                // question id.
                                if (regionalObjectPorRegion.get(question.getFbid()) != null) {
                                    preguntaRegionalObject = (HashMap) regionalObjectPorRegion.get(question.getFbid());
                                }
                                if (distritalObjectPorDistrito.get(question.getFbid()) != null) {
                                    preguntaDistritalObject = (HashMap) distritalObjectPorDistrito.get(question.getFbid());
                                }
                                if (sucursalObjectPorSucursal.get(question.getFbid()) != null) {
                                    preguntaSucursalObject = (HashMap) sucursalObjectPorSucursal.get(question.getFbid());
                                }
                                if (usuarioObjectPorUsuario.get(question.getFbid()) != null) {
                                    preguntaUsuarioObject = (HashMap) usuarioObjectPorUsuario.get(question.getFbid());
                                }
                                // The general bucket has no scope level and keys questions
                                // directly.
                                HashMap preguntaGeneralObject = new HashMap<String, Object>();
                                if (generalObject.get(question.getFbid()) != null) {
                                    preguntaGeneralObject = (HashMap) generalObject.get(question.getFbid());
                                }
                                // Each tally branch adds one to the count for this record's answer
                                // key in all five buckets at once, starting at 1 for a key not
                                // seen yet. Counts are stored as Long, which keeps the Long casts
                                // on later reads valid.
                                if (question.getTipo().equals("multiple")|| question.getTipo().equals("multipleurl")) {
                                    Long countRespGeneral = 0L;
                                    Long countRespRegional = 0L;
                                    Long countRespDistrital = 0L;
                                    Long countRespSucursal = 0L;
                                    Long countRespUsuario = 0L;
                                    // Multiple-choice counts are keyed by the chosen answer id
                                    // (Idrespuesta) of the result.
                                    if (preguntaGeneralObject.get(resultado.getIdrespuesta()) != null) {
                                        countRespGeneral = (Long) preguntaGeneralObject.get(resultado.getIdrespuesta()) + 1;
                                    } else {
                                        countRespGeneral = 1L;
                                    }
                                    if (preguntaRegionalObject.get(resultado.getIdrespuesta()) != null) {
                                        countRespRegional = (Long) preguntaRegionalObject.get(resultado.getIdrespuesta()) + 1;
                                    } else {
                                        countRespRegional = 1L;
                                    }
                                    if (preguntaDistritalObject.get(resultado.getIdrespuesta()) != null) {
                                        countRespDistrital = (Long) preguntaDistritalObject.get(resultado.getIdrespuesta()) + 1;
                                    } else {
                                        countRespDistrital = 1L;
                                    }
                                    if (preguntaSucursalObject.get(resultado.getIdrespuesta()) != null) {
                                        countRespSucursal = (Long) preguntaSucursalObject.get(resultado.getIdrespuesta()) + 1;
                                    } else {
                                        countRespSucursal = 1L;
                                    }
                                    if (preguntaUsuarioObject.get(resultado.getIdrespuesta()) != null) {
                                        countRespUsuario = (Long) preguntaUsuarioObject.get(resultado.getIdrespuesta()) + 1;
                                    } else {
                                        countRespUsuario = 1L;
                                    }
                                    // Each bucket keeps its own count. When several regions pick
                                    // the same option on one day, each regional count is lower
                                    // than the general one; for example, one pick in each of two
                                    // regions gives 2 in general and 1 in each region.
                                    preguntaGeneralObject.put(resultado.getIdrespuesta(), countRespGeneral);
                                    preguntaRegionalObject.put(resultado.getIdrespuesta(), countRespRegional);
                                    preguntaDistritalObject.put(resultado.getIdrespuesta(), countRespDistrital);
                                    preguntaSucursalObject.put(resultado.getIdrespuesta(), countRespSucursal);
                                    preguntaUsuarioObject.put(resultado.getIdrespuesta(), countRespUsuario);
                                } else if (question.getTipo().equals("multiple_acuerdo")) {
                                    HashMap preguntaGeneralRespObject = new HashMap<String, Object>();
                                    HashMap preguntaRegionalRespObject = new HashMap<String, Object>();
                                    HashMap preguntaDistritalRespObject = new HashMap<String, Object>();
                                    HashMap preguntaSucursalRespObject = new HashMap<String, Object>();
                                    HashMap preguntaUsuarioRespObject = new HashMap<String, Object>();
                                    // Each bucket's inner map for this option id is fetched
                                    // separately, so one option's counts stay apart per scope.
                                    if (preguntaRegionalObject.get(resultado.getIdrespuesta()) != null) {
                                        preguntaRegionalRespObject = (HashMap) preguntaRegionalObject.get(resultado.getIdrespuesta());
                                    }
                                    if (preguntaDistritalObject.get(resultado.getIdrespuesta()) != null) {
                                        preguntaDistritalRespObject = (HashMap) preguntaDistritalObject.get(resultado.getIdrespuesta());
                                    }
                                    if (preguntaSucursalObject.get(resultado.getIdrespuesta()) != null) {
                                        preguntaSucursalRespObject = (HashMap) preguntaSucursalObject.get(resultado.getIdrespuesta());
                                    }
                                    if (preguntaUsuarioObject.get(resultado.getIdrespuesta()) != null) {
                                        preguntaUsuarioRespObject = (HashMap) preguntaUsuarioObject.get(resultado.getIdrespuesta());
                                    }
                                    if (preguntaGeneralObject.get(resultado.getIdrespuesta()) != null) {
                                        preguntaGeneralRespObject = (HashMap) preguntaGeneralObject.get(resultado.getIdrespuesta());
                                    }
                                    Long countRespGeneral = 0L;
                                    Long countRespRegional = 0L;
                                    Long countRespDistrital = 0L;
                                    Long countRespSucursal = 0L;
                                    Long countRespUsuario = 0L;
                                    if (preguntaGeneralRespObject.get(resultado.getRespuesta()) != null) {
                                        countRespGeneral = (Long) preguntaGeneralRespObject.get(resultado.getRespuesta()) + 1;
                                    } else {
                                        countRespGeneral = 1L;
                                    }
                                    if (preguntaRegionalRespObject.get(resultado.getRespuesta()) != null) {
                                        countRespRegional = (Long) preguntaRegionalRespObject.get(resultado.getRespuesta()) + 1;
                                    } else {
                                        countRespRegional = 1L;
                                    }
                                    if (preguntaDistritalRespObject.get(resultado.getRespuesta()) != null) {
                                        countRespDistrital = (Long) preguntaDistritalRespObject.get(resultado.getRespuesta()) + 1;
                                    } else {
                                        countRespDistrital = 1L;
                                    }
                                    if (preguntaSucursalRespObject.get(resultado.getRespuesta()) != null) {
                                        countRespSucursal = (Long) preguntaSucursalRespObject.get(resultado.getRespuesta()) + 1;
                                    } else {
                                        countRespSucursal = 1L;
                                    }
                                    if (preguntaUsuarioRespObject.get(resultado.getRespuesta()) != null) {
                                        countRespUsuario = (Long) preguntaUsuarioRespObject.get(resultado.getRespuesta()) + 1;
                                    } else {
                                        countRespUsuario = 1L;
                                    }
                                    preguntaGeneralRespObject.put(resultado.getRespuesta(), countRespGeneral);
                                    preguntaRegionalRespObject.put(resultado.getRespuesta(), countRespRegional);
                                    preguntaDistritalRespObject.put(resultado.getRespuesta(), countRespDistrital);
                                    preguntaSucursalRespObject.put(resultado.getRespuesta(), countRespSucursal);
                                    preguntaUsuarioRespObject.put(resultado.getRespuesta(), countRespUsuario);
                                    // The inner answer maps are put back under the option id,
                                    // which attaches any that were just created.
                                    preguntaGeneralObject.put(resultado.getIdrespuesta(), preguntaGeneralRespObject);
                                    preguntaRegionalObject.put(resultado.getIdrespuesta(), preguntaRegionalRespObject);
                                    preguntaDistritalObject.put(resultado.getIdrespuesta(), preguntaDistritalRespObject);
                                    preguntaSucursalObject.put(resultado.getIdrespuesta(), preguntaSucursalRespObject);
                                    preguntaUsuarioObject.put(resultado.getIdrespuesta(), preguntaUsuarioRespObject);
                                } else if (question.getTipo().equals("unica")||question.getTipo().equals("unicaurl")) {
                                    Long countRespGeneral = 0L;
                                    Long countRespRegional = 0L;
                                    Long countRespDistrital = 0L;
                                    Long countRespSucursal = 0L;
                                    Long countRespUsuario = 0L;
                                    if (preguntaGeneralObject.get(resultado.getIdrespuesta()) != null) {
                                        countRespGeneral = (Long) preguntaGeneralObject.get(resultado.getIdrespuesta()) + 1;
                                    } else {
                                        countRespGeneral = 1L;
                                    }
                                    if (preguntaRegionalObject.get(resultado.getIdrespuesta()) != null) {
                                        countRespRegional = (Long) preguntaRegionalObject.get(resultado.getIdrespuesta()) + 1;
                                    } else {
                                        countRespRegional = 1L;
                                    }
                                    if (preguntaDistritalObject.get(resultado.getIdrespuesta()) != null) {
                                        countRespDistrital = (Long) preguntaDistritalObject.get(resultado.getIdrespuesta()) + 1;
                                    } else {
                                        countRespDistrital = 1L;
                                    }
                                    if (preguntaSucursalObject.get(resultado.getIdrespuesta()) != null) {
                                        countRespSucursal = (Long) preguntaSucursalObject.get(resultado.getIdrespuesta()) + 1;
                                    } else {
                                        countRespSucursal = 1L;
                                    }
                                    if (preguntaUsuarioObject.get(resultado.getIdrespuesta()) != null) {
                                        countRespUsuario = (Long) preguntaUsuarioObject.get(resultado.getIdrespuesta()) + 1;
                                    } else {
                                        countRespUsuario = 1L;
                                    }
                                    preguntaGeneralObject.put(resultado.getIdrespuesta(), countRespGeneral);
                                    preguntaRegionalObject.put(resultado.getIdrespuesta(), countRespRegional);
                                    preguntaDistritalObject.put(resultado.getIdrespuesta(), countRespDistrital);
                                    preguntaSucursalObject.put(resultado.getIdrespuesta(), countRespSucursal);
                                    preguntaUsuarioObject.put(resultado.getIdrespuesta(), countRespUsuario);
                                } else if (question.getTipo().equals("escala")|| question.getTipo().equals("nps")) {
                                    // Scale and NPS counters start from zero before the first
                                    // lookup. They are keyed "p" + the score, as in
                                    // resumen_resultados; for example 8 counts under "p8".
                                    Long countRespGeneral = 0L;
                                    Long countRespRegional = 0L;
                                    Long countRespDistrital = 0L;
                                    Long countRespSucursal = 0L;
                                    Long countRespUsuario = 0L;
                                    if (preguntaGeneralObject.get("p" + resultado.getRespuesta()) != null) {
                                        countRespGeneral = (Long) preguntaGeneralObject.get("p" + resultado.getRespuesta()) + 1;
                                    } else {
                                        countRespGeneral = 1L;
                                    }
                                    if (preguntaRegionalObject.get("p" + resultado.getRespuesta()) != null) {
                                        countRespRegional = (Long) preguntaRegionalObject.get("p" + resultado.getRespuesta()) + 1;
                                    } else {
                                        countRespRegional = 1L;
                                    }
                                    if (preguntaDistritalObject.get("p" + resultado.getRespuesta()) != null) {
                                        countRespDistrital = (Long) preguntaDistritalObject.get("p" + resultado.getRespuesta()) + 1;
                                    } else {
                                        countRespDistrital = 1L;
                                    }
                                    if (preguntaSucursalObject.get("p" + resultado.getRespuesta()) != null) {
                                        countRespSucursal = (Long) preguntaSucursalObject.get("p" + resultado.getRespuesta()) + 1;
                                    } else {
                                        countRespSucursal = 1L;
                                    }
                                    if (preguntaUsuarioObject.get("p" + resultado.getRespuesta()) != null) {
                                        countRespUsuario = (Long) preguntaUsuarioObject.get("p" + resultado.getRespuesta()) + 1;
                                    } else {
                                        countRespUsuario = 1L;
                                    }
                                    preguntaGeneralObject.put("p" + resultado.getRespuesta(), countRespGeneral);
                                    preguntaRegionalObject.put("p" + resultado.getRespuesta(), countRespRegional);
                                    preguntaDistritalObject.put("p" + resultado.getRespuesta(), countRespDistrital);
                                    preguntaSucursalObject.put("p" + resultado.getRespuesta(), countRespSucursal);
                                    preguntaUsuarioObject.put("p" + resultado.getRespuesta(), countRespUsuario);
                                }
                                // A tipo that matches no tally branch, such as smile,
                                // smile_comentario or texto, still stores its per-question map
                                // here unchanged, so it is empty when first seen. The puts run
                                // from the inner maps outward, so every newly made map ends up
                                // reachable from mResumenObject.
                                generalObject.put(question.getFbid(), preguntaGeneralObject);
                                regionalObjectPorRegion.put(question.getFbid(), preguntaRegionalObject);
                                distritalObjectPorDistrito.put(question.getFbid(), preguntaDistritalObject);
                                sucursalObjectPorSucursal.put(question.getFbid(), preguntaSucursalObject);
                                usuarioObjectPorUsuario.put(question.getFbid(), preguntaUsuarioObject);
                                // Scope maps are filed under this record's value for each scope,
                                // then the five scopes are filed under their fixed names in the
                                // day map.
                                regionalObject.put(resultado.getRegion(), regionalObjectPorRegion);
                                distritalObject.put(resultado.getDistrito(), distritalObjectPorDistrito);
                                sucursalObject.put(resultado.getSucursal(), sucursalObjectPorSucursal);
                                usuarioObject.put(resultado.getUsuario(), usuarioObjectPorUsuario);
                                fechaObject.put("general", generalObject);
                                fechaObject.put("region", regionalObject);
                                fechaObject.put("distrito", distritalObject);
                                fechaObject.put("sucursal", sucursalObject);
                                fechaObject.put("usuario", usuarioObject);
                                // Storing the day tree again under the same key changes nothing
                                // for a day already present, and is what adds a day seen for the
                                // first time.
                                mResumenObject.put(getDateFromLong(resultado.getFecha()), fechaObject);
                                }

                            }
                        }
                    }

                }
            }

            // On a cancelled results read, mResumenObject is left as it was.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Formats epoch milliseconds as a two-digit day, two-digit month and four-digit year separated
     * by dashes, in the device's default time zone. The same instant can therefore give a
     * different day key on devices in other zones. A new formatter is made on each call. A null
     * dateLong throws NullPointerException when it is unboxed for the Date constructor.
     */
    public static String getDateFromLong(Long dateLong) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        java.util.Date resultdate = new Date(dateLong);
        String dateFormated = sdf.format(resultdate);
        return dateFormated;
    }

}
