/*
 * Comentariopendiente keeps a pending respuesta with the string keys preguntakey, encuestakey and
 * pendientekey as a Sugar ORM table. It mirrors the fields of ComentarioRealmPendiente, which
 * stores the same shape in Realm, and beyond its constructors it has only plain getters and
 * setters.
 */
package com.elrero.smartinsights.models;

import com.orm.SugarRecord;

public class Comentariopendiente extends SugarRecord {

    private String preguntakey;
    private String respuesta;
    private String encuestakey;
    private String pendientekey;

    /**
     * Empty constructor that Sugar ORM uses when it loads rows, before it assigns the fields.
     */
    public Comentariopendiente() {

    }

    public Comentariopendiente(String preguntakey, String respuesta, String encuestakey, String pendientekey) {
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
