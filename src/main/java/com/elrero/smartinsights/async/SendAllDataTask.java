/*
 * Copies every survey stored locally in Realm, with its questions and answer options from the SQL
 * tables, into the Firebase Realtime Database under monitoreo_encuestas, keyed by the signed-in
 * user's uid and the survey uid. All of the work runs inside the constructor. For each survey it
 * builds a map of survey fields, then a preguntas map keyed by question fbid whose shape depends
 * on the question's tipo, and sends both with one updateChildren call. Questions of tipo
 * multiple_acuerdo take a separate path. Their map is first given opcion_1 to opcion_5 values read
 * asynchronously from the encuestas node, then updatePreguntaMultipleAcuerdo writes it on its own
 * and sets the user's enviar_datos flag to false.
 */
package com.elrero.smartinsights.async;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.helpers.Utils;
import com.elrero.smartinsights.models.Encuesta;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Respuesta;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.List;

public class SendAllDataTask extends AsyncTask<Void, Void, Void> {

    Context mContex;

    public SendAllDataTask(Context context) {
        this.mContex = context;

        // The Realm instance stays open until after the loop because RealmResults and the objects
        // read from it are live views, valid only while their instance is open.
        final Realm realm = Realm.getDefaultInstance();
        // Every survey in the default Realm is sent, with no filter on estado or owner; an empty
        // result sends nothing.
        RealmResults<Encuesta> encuestaRealmResults = realm.where(Encuesta.class).findAll();

        for (int x = 0; x < encuestaRealmResults.size(); x++)
        {
            // Survey fields are copied one to one, but the map keys are the database field names,
            // which differ from the getters in places: getEmailcreador goes to email_creador,
            // getFechavigencia to final_vigencia and getUid to id.
            final HashMap<String, Object> mEncuestaMap = new HashMap<>();

            mEncuestaMap.put("descripcion",encuestaRealmResults.get(x).getDescripcion());
            mEncuestaMap.put("distrito",encuestaRealmResults.get(x).getDistrito());
            mEncuestaMap.put("email_creador",encuestaRealmResults.get(x).getEmailcreador());
            mEncuestaMap.put("empresa_uid",encuestaRealmResults.get(x).getEmpresuid());
            mEncuestaMap.put("estado",encuestaRealmResults.get(x).getEstado());
            mEncuestaMap.put("fecha_creacion",encuestaRealmResults.get(x).getFechacreacion());
            mEncuestaMap.put("final_vigencia",encuestaRealmResults.get(x).getFechavigencia());
            mEncuestaMap.put("id",encuestaRealmResults.get(x).getUid());
            mEncuestaMap.put("imagen",encuestaRealmResults.get(x).getImagen());
            mEncuestaMap.put("inicio_vigencia",encuestaRealmResults.get(x).getIniciovigencia());
            mEncuestaMap.put("nombre",encuestaRealmResults.get(x).getNombre());
            mEncuestaMap.put("region",encuestaRealmResults.get(x).getRegion());
            mEncuestaMap.put("sucursal",encuestaRealmResults.get(x).getSucursal());

            // Collects every sent question except multiple_acuerdo ones, keyed by question fbid,
            // and becomes the survey's preguntas child.
            HashMap<String, Object> mPreguntaMaps = new HashMap<>();

            // Questions belong to the survey when idcuestionario equals the survey uid and are
            // read in ascending orden; that order is lost once they go into the HashMap, so the
            // receiver sees order only through each question's orden field.
            List<Question> listQuestions = Select.from(Question.class)
                    .where(Condition.prop("idcuestionario").eq(encuestaRealmResults.get(x).getUid()))
                    .orderBy("orden")
                    .list();

            // Questions are sent only when the survey has at least one. With none,
            // "preguntas" goes out as an empty map, which still replaces any questions already
            // stored at that node.
            if (listQuestions.size() > 0)
            {
                for (int y = 0; y < listQuestions.size(); y++)
                {
                    // A fresh map for each question is required because, for multiple_acuerdo, the
                    // listener below captures it and fills it in later; reusing one map across
                    // iterations would mix questions.
                    final HashMap<String, Object> mPreguntaObject = new HashMap<>();

                    // getTipo must not be null, since equals is called on it. caratula questions,
                    // and any tipo that no branch below matches, produce no entry; the empty map
                    // is simply dropped.
                    if (!listQuestions.get(y).getTipo().equals("caratula"))
                    {
                        // unica and multiple share one layout: a respuestas map of options plus
                        // orden, texto and tipo, with tipo copied unchanged.
                        if (listQuestions.get(y).getTipo().equals("unica") || listQuestions.get(y).getTipo().equals("multiple"))
                        {
                            HashMap<String, Object> mPreguntasObject = new HashMap<>();

                            // Options belong to a question through idpregunta, the local question
                            // id, not its fbid. Each option is keyed by its own fbid in
                            // respuestas, so two options with the same fbid leave only the later
                            // one.
                            List<Respuesta> listRespuestas = Select.from(Respuesta.class)
                                    .where(Condition.prop("idpregunta").eq(listQuestions.get(y).getIdpregunta()))
                                    .orderBy("orden")
                                    .list();

                            for (Respuesta respuesta : listRespuestas)
                            {
                                HashMap<String, Object> mRespuestasObject = new HashMap<>();

                                // Option orden is sent unchanged, unlike the question orden, which
                                // is shifted down by one.
                                mRespuestasObject.put("orden", respuesta.getOrden());
                                mRespuestasObject.put("texto", respuesta.getTexto());

                                // a local value of 9752 is sent as "f", 0 as an empty target
                                if(respuesta.getSiguiente() == 9752)
                                    mRespuestasObject.put("siguiente", "f");
                                else if (respuesta.getSiguiente() == 0)
                                    mRespuestasObject.put("siguiente", "");
                                else
                                    mRespuestasObject.put("siguiente", respuesta.getSiguiente().toString());


                                mPreguntasObject.put(respuesta.getFbid(), mRespuestasObject);
                            }

                            mPreguntaObject.put("respuestas", mPreguntasObject);
                            // The question orden is sent one lower than stored, so a question with
                            // local orden 1 goes out as 0 and orden 3 as 2.
                            mPreguntaObject.put("orden", listQuestions.get(y).getOrden()-1);
                            mPreguntaObject.put("texto", listQuestions.get(y).getTexto());
                            mPreguntaObject.put("tipo", listQuestions.get(y).getTipo());

                            mPreguntaMaps.put(listQuestions.get(y).getFbid(), mPreguntaObject);
                        }
                        else if (listQuestions.get(y).getTipo().equals("unicaurl") || listQuestions.get(y).getTipo().equals("multipleurl"))
                        {
                            // The url variants use the same layout as unica and multiple plus a
                            // url on each option, and they are renamed to their base tipo, so
                            // unicaurl arrives as unica and multipleurl as multiple.
                            HashMap<String, Object> mPreguntasObject = new HashMap<>();

                            List<Respuesta> listRespuestas = Select.from(Respuesta.class)
                                    .where(Condition.prop("idpregunta").eq(listQuestions.get(y).getIdpregunta()))
                                    .orderBy("orden")
                                    .list();

                            for (Respuesta respuesta : listRespuestas)
                            {
                                HashMap<String, Object> mRespuestasObject = new HashMap<>();

                                mRespuestasObject.put("orden", respuesta.getOrden());
                                mRespuestasObject.put("texto", respuesta.getTexto());
                                mRespuestasObject.put("url", respuesta.getUrl());

                                // Same siguiente mapping as for the other option lists: 9752
                                // becomes "f", 0 becomes an empty string and any other number
                                // becomes its decimal string, so 4 is sent as "4".
                                if(respuesta.getSiguiente() == 9752)
                                    mRespuestasObject.put("siguiente", "f");
                                else if (respuesta.getSiguiente() == 0)
                                    mRespuestasObject.put("siguiente", "");
                                else
                                    mRespuestasObject.put("siguiente", respuesta.getSiguiente().toString());


                                mPreguntasObject.put(respuesta.getFbid(), mRespuestasObject);
                            }

                            mPreguntaObject.put("respuestas", mPreguntasObject);
                            mPreguntaObject.put("orden", listQuestions.get(y).getOrden()-1);
                            mPreguntaObject.put("texto", listQuestions.get(y).getTexto());

                            if (listQuestions.get(y).getTipo().equals("unicaurl"))
                                mPreguntaObject.put("tipo", "unica");
                            else if (listQuestions.get(y).getTipo().equals("multipleurl"))
                                mPreguntaObject.put("tipo", "multiple");

                            mPreguntaMaps.put(listQuestions.get(y).getFbid(), mPreguntaObject);


                        }
                        else if (listQuestions.get(y).getTipo().equals("multiple_acuerdo"))
                        {
                            // multiple_acuerdo builds the same respuestas, orden, texto and tipo
                            // as unica, but its map is never added to mPreguntaMaps; only the
                            // listener below sends it.
                            HashMap<String, Object> mPreguntasObject = new HashMap<>();

                            List<Respuesta> listRespuestas = Select.from(Respuesta.class)
                                    .where(Condition.prop("idpregunta").eq(listQuestions.get(y).getIdpregunta()))
                                    .orderBy("orden")
                                    .list();

                            for (Respuesta respuesta : listRespuestas)
                            {
                                HashMap<String, Object> mRespuestasObject = new HashMap<>();

                                mRespuestasObject.put("orden", respuesta.getOrden());
                                mRespuestasObject.put("texto", respuesta.getTexto());

                                if(respuesta.getSiguiente() == 9752)
                                    mRespuestasObject.put("siguiente", "f");
                                else if (respuesta.getSiguiente() == 0)
                                    mRespuestasObject.put("siguiente", "");
                                else
                                    mRespuestasObject.put("siguiente", respuesta.getSiguiente().toString());


                                mPreguntasObject.put(respuesta.getFbid(), mRespuestasObject);


                            }

                            mPreguntaObject.put("respuestas", mPreguntasObject);
                            mPreguntaObject.put("orden", listQuestions.get(y).getOrden()-1);
                            mPreguntaObject.put("texto", listQuestions.get(y).getTexto());
                            mPreguntaObject.put("tipo", listQuestions.get(y).getTipo());

                            // the options are read from the survey first and the question is sent on its own
                            DatabaseReference mPreguntasReference = FirebaseDatabase.getInstance().getReference()
                                    .child("encuestas").child(encuestaRealmResults.get(x).getUid())
                                    .child("preguntas").child(listQuestions.get(y).getFbid());

                            // Copies of the loop counters and survey uid so the callback can pick the
                            // survey and question again after the loops have moved on.
                            final int finalX = x;
                            final int finalY = y;
                            final String finalUidEncuesta = encuestaRealmResults.get(x).getUid();
                            // The node is read once, and the question is written from the
                            // callback. That write goes under the same preguntas child that the
                            // survey's updateChildren replaces as a whole, so the question stays
                            // there only if its write lands after the survey update.
                            mPreguntasReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    // A missing node gives a null value, and the question is then
                                    // written without any opcion_ keys.
                                    if (dataSnapshot.getValue() != null)
                                    {
                                        // A node with children comes back as a map, so each
                                        // opcion_ value is looked up by its key.
                                        HashMap<String, Object> mPreRespuestaOpciones = (HashMap<String, Object>) dataSnapshot.getValue();

                                        // A key is copied only when it exists and is not an empty
                                        // string, so opcion_1 "Yes" and opcion_2 "" copy just
                                        // opcion_1.
                                        if (mPreRespuestaOpciones.get("opcion_1") != null && !mPreRespuestaOpciones.get("opcion_1").equals(""))
                                            mPreguntaObject.put("opcion_1", mPreRespuestaOpciones.get("opcion_1"));

                                        if (mPreRespuestaOpciones.get("opcion_2") != null && !mPreRespuestaOpciones.get("opcion_2").equals(""))
                                            mPreguntaObject.put("opcion_2", mPreRespuestaOpciones.get("opcion_2"));

                                        if (mPreRespuestaOpciones.get("opcion_3") != null && !mPreRespuestaOpciones.get("opcion_3").equals(""))
                                            mPreguntaObject.put("opcion_3", mPreRespuestaOpciones.get("opcion_3"));

                                        if (mPreRespuestaOpciones.get("opcion_4") != null && !mPreRespuestaOpciones.get("opcion_4").equals(""))
                                            mPreguntaObject.put("opcion_4", mPreRespuestaOpciones.get("opcion_4"));

                                        if (mPreRespuestaOpciones.get("opcion_5") != null && !mPreRespuestaOpciones.get("opcion_5").equals(""))
                                            mPreguntaObject.put("opcion_5", mPreRespuestaOpciones.get("opcion_5"));
                                    }

                                    // The question fbid is looked up again through finalY in the
                                    // same local list, which nothing changes after the loops
                                    // finish.
                                    updatePreguntaMultipleAcuerdo(finalUidEncuesta, listQuestions.get(finalY).getFbid(), mPreguntaObject);

                                }

                                // A cancelled read still writes this question, without any
                                // opcion_ keys, and resets enviar_datos.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    updatePreguntaMultipleAcuerdo(finalUidEncuesta, listQuestions.get(finalY).getFbid(), mPreguntaObject);
                                }
                            });

                        }
                        else if (listQuestions.get(y).getTipo().equals("smile"))
                        {
                            mPreguntaObject.put("orden", listQuestions.get(y).getOrden()-1);
                            mPreguntaObject.put("texto", listQuestions.get(y).getTexto());
                            mPreguntaObject.put("tipo", listQuestions.get(y).getTipo());

                            // gran, mediana and ninguna are each added only when greater than
                            // zero, as "f" for 9752 or as their decimal string otherwise, so gran
                            // 2 with mediana 0 sends gran "2" and no mediana key.
                            if (listQuestions.get(y).getGran() > 0)
                            {
                                if (listQuestions.get(y).getGran() == 9752)
                                    mPreguntaObject.put("gran", "f");
                                else
                                    mPreguntaObject.put("gran", listQuestions.get(y).getGran().toString());
                            }

                            if (listQuestions.get(y).getMediana() > 0)
                            {
                                if (listQuestions.get(y).getMediana() == 9752)
                                    mPreguntaObject.put("mediana", "f");
                                else
                                    mPreguntaObject.put("mediana", listQuestions.get(y).getMediana().toString());
                            }

                            if (listQuestions.get(y).getNinguna() > 0)
                            {
                                if (listQuestions.get(y).getNinguna() == 9752)
                                    mPreguntaObject.put("ninguna", "f");
                                else
                                    mPreguntaObject.put("ninguna", listQuestions.get(y).getNinguna().toString());
                            }

                            mPreguntaMaps.put(listQuestions.get(y).getFbid(), mPreguntaObject);

                        }
                        else if (listQuestions.get(y).getTipo().equals("smile_comentario"))
                        {
                            // smile_comentario is sent as tipo smile with comentario set to true
                            // and follows the same gran, mediana and ninguna rules as smile.
                            mPreguntaObject.put("orden", listQuestions.get(y).getOrden()-1);
                            mPreguntaObject.put("texto", listQuestions.get(y).getTexto());
                            mPreguntaObject.put("tipo", "smile");
                            mPreguntaObject.put("comentario", true);

                            if (listQuestions.get(y).getGran() > 0)
                            {
                                if (listQuestions.get(y).getGran() == 9752)
                                    mPreguntaObject.put("gran", "f");
                                else
                                    mPreguntaObject.put("gran", listQuestions.get(y).getGran().toString());
                            }

                            if (listQuestions.get(y).getMediana() > 0)
                            {
                                if (listQuestions.get(y).getMediana() == 9752)
                                    mPreguntaObject.put("mediana", "f");
                                else
                                    mPreguntaObject.put("mediana", listQuestions.get(y).getMediana().toString());
                            }

                            if (listQuestions.get(y).getNinguna() > 0)
                            {
                                if (listQuestions.get(y).getNinguna() == 9752)
                                    mPreguntaObject.put("ninguna", "f");
                                else
                                    mPreguntaObject.put("ninguna", listQuestions.get(y).getNinguna().toString());
                            }

                            mPreguntaMaps.put(listQuestions.get(y).getFbid(), mPreguntaObject);

                        }
                        else if (listQuestions.get(y).getTipo().equals("texto"))
                        {
                            // texto, escala, nps and mensaje carry only orden, texto and tipo; no
                            // answer options are read for them.
                            mPreguntaObject.put("orden", listQuestions.get(y).getOrden()-1);
                            mPreguntaObject.put("texto", listQuestions.get(y).getTexto());
                            mPreguntaObject.put("tipo", listQuestions.get(y).getTipo());

                            mPreguntaMaps.put(listQuestions.get(y).getFbid(), mPreguntaObject);

                        }
                        else if (listQuestions.get(y).getTipo().equals("escala"))
                        {
                            mPreguntaObject.put("orden", listQuestions.get(y).getOrden()-1);
                            mPreguntaObject.put("texto", listQuestions.get(y).getTexto());
                            mPreguntaObject.put("tipo", listQuestions.get(y).getTipo());

                            mPreguntaMaps.put(listQuestions.get(y).getFbid(), mPreguntaObject);
                        }
                        else if (listQuestions.get(y).getTipo().equals("nps"))
                        {
                            mPreguntaObject.put("orden", listQuestions.get(y).getOrden()-1);
                            mPreguntaObject.put("texto", listQuestions.get(y).getTexto());
                            mPreguntaObject.put("tipo", listQuestions.get(y).getTipo());

                            mPreguntaMaps.put(listQuestions.get(y).getFbid(), mPreguntaObject);
                        }
                        else if (listQuestions.get(y).getTipo().equals("accion"))
                        {
                            // "accion" questions are not sent
                        }
                        else if (listQuestions.get(y).getTipo().equals("mensaje"))
                        {
                            mPreguntaObject.put("orden", listQuestions.get(y).getOrden()-1);
                            mPreguntaObject.put("texto", listQuestions.get(y).getTexto());
                            mPreguntaObject.put("tipo", listQuestions.get(y).getTipo());



                            mPreguntaMaps.put(listQuestions.get(y).getFbid(), mPreguntaObject);
                        }
                        else if (listQuestions.get(y).getTipo().equals("feeling"))
                        {
                            // feeling is sent as a unica question whose options each carry an
                            // animacion chosen from the option orden.
                            HashMap<String, Object> mPreguntasObject = new HashMap<>();

                            List<Respuesta> listRespuestas = Select.from(Respuesta.class)
                                    .where(Condition.prop("idpregunta").eq(listQuestions.get(y).getIdpregunta()))
                                    .orderBy("orden")
                                    .list();

                            for (Respuesta respuesta : listRespuestas)
                            {
                                HashMap<String, Object> mRespuestasObject = new HashMap<>();

                                mRespuestasObject.put("orden", respuesta.getOrden());
                                mRespuestasObject.put("texto", respuesta.getTexto());

                                if(respuesta.getSiguiente() == 9752)
                                    mRespuestasObject.put("siguiente", "f");
                                else if (respuesta.getSiguiente() == 0)
                                    mRespuestasObject.put("siguiente", "");
                                else
                                    mRespuestasObject.put("siguiente", respuesta.getSiguiente().toString());


                                // Only option orden 0 to 4 get an animacion, running from party at
                                // 0 to angry at 4; an option at orden 5 or above, or below 0, is
                                // sent without one.
                                if (respuesta.getOrden() == 0)
                                    mRespuestasObject.put("animacion", "party");
                                else if (respuesta.getOrden() == 1)
                                    mRespuestasObject.put("animacion", "happy");
                                else if (respuesta.getOrden() == 2)
                                    mRespuestasObject.put("animacion", "skeptic");
                                else if (respuesta.getOrden() == 3)
                                    mRespuestasObject.put("animacion", "sad");
                                else if (respuesta.getOrden() == 4)
                                    mRespuestasObject.put("animacion", "angry");

                                mPreguntasObject.put(respuesta.getFbid(), mRespuestasObject);
                            }

                            mPreguntaObject.put("respuestas", mPreguntasObject);
                            mPreguntaObject.put("orden", listQuestions.get(y).getOrden()-1);
                            mPreguntaObject.put("texto", listQuestions.get(y).getTexto());
                            mPreguntaObject.put("tipo", "unica");

                            mPreguntaMaps.put(listQuestions.get(y).getFbid(), mPreguntaObject);

                        }
                    }
                }
            }

            // preguntas is always set, even when empty, and never contains multiple_acuerdo
            // questions, which arrive through their own write.
            mEncuestaMap.put("preguntas", mPreguntaMaps);

            FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
            // The target path is monitoreo_encuestas, then the current user's uid passed through
            // Utils.encodeEmail, then the survey uid. A signed-in user is expected here, because
            // getUid is called on getCurrentUser directly.
            DatabaseReference reference = mFirebaseDatabase.getReference("monitoreo_encuestas")
                    .child(Utils.encodeEmail(FirebaseAuth.getInstance().getCurrentUser().getUid()))
                    .child(encuestaRealmResults.get(x).getUid());


            // updateChildren replaces each listed key below the survey node, including preguntas
            // as a whole, leaves that node's other keys alone and returns before the write
            // completes.
            reference.updateChildren(mEncuestaMap);
        }

        // Closing here invalidates encuestaRealmResults, but the listeners keep only the copied
        // survey uid and never touch Realm objects afterwards.
        realm.close();
    }

    /**
     * Writes one multiple_acuerdo question under its survey's preguntas node, at the same user
     * path as the survey upload, then sets the user's enviar_datos to false. It runs once per
     * multiple_acuerdo question, from either listener callback, so a survey with none of them
     * never changes enviar_datos.
     */
    private void updatePreguntaMultipleAcuerdo(String uidSurvey, String uidPregunta, HashMap<String, Object> mPreguntaObject)
    {
        FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        DatabaseReference reference = mDatabase.getReference("monitoreo_encuestas")
                .child(Utils.encodeEmail(FirebaseAuth.getInstance().getCurrentUser().getUid()))
                .child(uidSurvey)
                .child("preguntas")
                .child(uidPregunta);

        // updateChildren merges into the node, so any key stored there but missing from the map,
        // such as an opcion_ left out because it was empty, keeps its old value.
        reference.updateChildren(mPreguntaObject);


        // The usuarios node is keyed by the raw uid, whereas monitoreo_encuestas uses the uid
        // after Utils.encodeEmail.
        DatabaseReference mUsuariosReferencia = mDatabase.getReference("usuarios");
        mUsuariosReferencia.child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("enviar_datos").setValue(false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
