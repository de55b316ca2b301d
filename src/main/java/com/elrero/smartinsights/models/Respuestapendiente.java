/*
 * Stores one pending answer as a Sugar ORM record, keyed by survey, question, answer and
 * pending-entry keys, and holding the answer both as text and as a number. Its fields and
 * constructor parameter order match RespuestaRealmPendiente, so values map between the two one to
 * one.
 */
package com.elrero.smartinsights.models;

import com.orm.SugarRecord;

public class Respuestapendiente extends SugarRecord {
    private String preguntakey;
    private String respuestakey;
    private Integer respuestaNumero;
    private String encuestakey;
    private String pendientekey;
    private String respuesta;


    /**
     * Sugar ORM needs this empty constructor to build records when loading rows.
     */
    public Respuestapendiente() {
    }

    /**
     * Takes respuesta before respuestaNumero and pendientekey last. Swapping two String arguments
     * compiles but stores keys in the wrong fields.
     */
    public Respuestapendiente(String preguntakey, String respuestakey, String respuesta, Integer respuestaNumero, String encuestakey, String pendientekey) {
        this.preguntakey = preguntakey;
        this.respuestakey = respuestakey;
        this.respuestaNumero = respuestaNumero;
        this.encuestakey = encuestakey;
        this.pendientekey = pendientekey;
        this.respuesta = respuesta;
    }

    public String getPreguntakey() {
        return preguntakey;
    }

    public void setPreguntakey(String preguntakey) {
        this.preguntakey = preguntakey;
    }

    public String getRespuestakey() {
        return respuestakey;
    }

    public void setRespuestakey(String respuestakey) {
        this.respuestakey = respuestakey;
    }

    public Integer getRespuestaNumero() {
        return respuestaNumero;
    }

    public void setRespuestaNumero(Integer respuestaNumero) {
        this.respuestaNumero = respuestaNumero;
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

    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }
}
