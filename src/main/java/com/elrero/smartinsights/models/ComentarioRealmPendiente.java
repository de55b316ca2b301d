/*
 * ComentarioRealmPendiente stores a pending respuesta in Realm together with the three string keys
 * preguntakey, encuestakey and pendientekey. It has the same four fields as Comentariopendiente,
 * which keeps that shape in Sugar ORM instead.
 */
package com.elrero.smartinsights.models;

import io.realm.RealmObject;

public class ComentarioRealmPendiente extends RealmObject {

    private String preguntakey;
    private String respuesta;
    private String encuestakey;
    private String pendientekey;

    /**
     * Realm needs this public no-argument constructor to create managed instances, so it must stay
     * even though it sets nothing.
     */
    public ComentarioRealmPendiente() {
    }

    public ComentarioRealmPendiente(String preguntakey, String respuesta, String encuestakey, String pendientekey) {
        this.preguntakey = preguntakey;
        this.respuesta = respuesta;
        this.encuestakey = encuestakey;
        this.pendientekey = pendientekey;
    }


    public String getPreguntakey() {
        return preguntakey;
    }

    public void setPreguntakey(String preguntakey) {
        this.preguntakey = preguntakey;
    }

    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }

    public String getEncuestakey() {
        return encuestakey;
    }

    public void setEncuestakey(String encuestakey) {
        this.encuestakey = encuestakey;
    }

    public String getPendientekey() {
        return pendientekey;
    }

    public void setPendientekey(String pendientekey) {
        this.pendientekey = pendientekey;
    }
}
