package com.elrero.smartinsights;

import com.elrero.smartinsights.models.ComentarioRealmPendiente;
import com.elrero.smartinsights.models.Comentariopendiente;
import com.elrero.smartinsights.models.RespuestaRealmPendiente;
import com.elrero.smartinsights.models.Respuestapendiente;
import com.elrero.smartinsights.models.ResultadoRealmPendiente;
import com.elrero.smartinsights.models.Resultadopendiente;
import com.google.firebase.auth.FirebaseAuth;
import com.orm.SugarRecord;

import io.realm.Realm;

/** Test data for the sync jobs: a survey on the server and pending rows as saveResultados stores them. */
public final class ResultadosDePrueba {

    /** An active survey of emp1: single choice, multiple choice, scale and smile with comment. */
    public static final String ENCUESTA = "{'empresa_uid':'emp1','estado':'ACTIVO','nombre':'Tienda',"
            + "'region':'1','distrito':'1','sucursal':'1','preguntas':{"
            + "'p_volveria':{'tipo':'unica','orden':1,'texto':'Volveria?','respuestas':{"
            + "'r_si':{'texto':'Si','orden':0,'siguiente':''},'r_no':{'texto':'No','orden':1,'siguiente':''}}},"
            + "'p_canales':{'tipo':'multiple','orden':2,'texto':'Canales','respuestas':{"
            + "'r_caja':{'texto':'Caja','orden':0,'siguiente':''},'r_web':{'texto':'Web','orden':1,'siguiente':''}}},"
            + "'p_escala':{'tipo':'escala','orden':3,'texto':'Del 1 al 10'},"
            + "'p_limpieza':{'tipo':'smile','orden':4,'texto':'Limpieza','comentario':true}}}";

    private ResultadosDePrueba() {
    }

    /** Signs the agent in and stores the company in prefs, as the login does. */
    public static void entrar() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("usuario@demo.test", "usuario123");
        Screens.idle();
        Screens.prefs().edit().putString("empresa_uid", "emp1").commit();
    }

    /** Offline result: Sugar rows, as saveResultados writes them without network. */
    public static void sugar(String uid, String encuesta) {
        Resultadopendiente pendiente = new Resultadopendiente();
        pendiente.setDistrito("dis1");
        pendiente.setEncuesta(encuesta);
        pendiente.setEmpresa("emp1");
        pendiente.setFecha(1700000000000L);
        pendiente.setInvalido(false);
        pendiente.setOrigen("Centro");
        pendiente.setRegion("reg1");
        pendiente.setSucursal("suc1");
        pendiente.setTiempo(12.5);
        pendiente.setUid(uid);
        pendiente.setUsuario("usuario@demo.test");
        pendiente.setLatitude("1.5");
        pendiente.setLongitude("2.5");
        SugarRecord.save(pendiente);
        SugarRecord.save(new Respuestapendiente("p_volveria", "r_si", "", 2048, encuesta, uid));
        SugarRecord.save(new Respuestapendiente("p_canales", "r_caja", "", 2048, encuesta, uid));
        SugarRecord.save(new Respuestapendiente("p_canales", "r_web", "", 2048, encuesta, uid));
        SugarRecord.save(new Respuestapendiente("p_escala", "", "", 8, encuesta, uid));
        SugarRecord.save(new Respuestapendiente("p_limpieza", "", "gran", 2048, encuesta, uid));
        SugarRecord.save(new Comentariopendiente("p_limpieza", "Muy limpia", encuesta, uid));
    }

    /** Online result: the Realm copies, as saveResultados writes them. */
    public static void realm(String uid, String encuesta, long fecha) {
        final ResultadoRealmPendiente pendiente = new ResultadoRealmPendiente("dis1", "emp1", encuesta, fecha, false,
                "Centro", "reg1", "suc1", 12.5, uid, "usuario@demo.test", "1.5", "2.5");
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(pendiente);
                realm.insertOrUpdate(respuesta("p_volveria", "r_si", "", 2048, encuesta, uid));
                realm.insertOrUpdate(respuesta("p_canales", "r_caja", "", 2048, encuesta, uid));
                realm.insertOrUpdate(respuesta("p_escala", "", "", 8, encuesta, uid));
                ComentarioRealmPendiente comentario = new ComentarioRealmPendiente();
                comentario.setPreguntakey("p_limpieza");
                comentario.setRespuesta("Muy limpia");
                comentario.setEncuestakey(encuesta);
                comentario.setPendientekey(uid);
                realm.insertOrUpdate(comentario);
            }
        });
    }

    private static RespuestaRealmPendiente respuesta(String pregunta, String respuestakey, String respuesta,
                                                     int numero, String encuesta, String uid) {
        RespuestaRealmPendiente fila = new RespuestaRealmPendiente();
        fila.setEncuestakey(encuesta);
        fila.setPendientekey(uid);
        fila.setPreguntakey(pregunta);
        fila.setRespuestakey(respuestakey);
        fila.setRespuestaNumero(numero);
        fila.setRespuesta(respuesta);
        return fila;
    }
}
