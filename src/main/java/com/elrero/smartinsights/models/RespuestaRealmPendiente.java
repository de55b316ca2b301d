/*
 * Holds one pending answer as a Realm object, with keys for the pending entry, survey, question
 * and answer, plus the answer as text and as a number. It carries the same six fields and the same
 * constructor parameter order as the Sugar ORM class Respuestapendiente.
 */
package com.elrero.smartinsights.models;

import io.realm.RealmObject;

public class RespuestaRealmPendiente extends RealmObject {

    private String pendientekey;

    private String encuestakey;

    private String preguntakey;

    private String respuestakey;

    private String respuesta;

    /**
     * Boxed, so it can hold null when only the text form of the answer is given.
     */
    private Integer respuestaNumero;

    /**
     * Parameter order differs from field order: the answer text comes before its number and the
     * pending key comes last. Positional arguments must follow this list, because swapping two
     * String arguments still compiles.
     */
    public RespuestaRealmPendiente(String preguntakey, String respuestakey, String respuesta, Integer respuestaNumero, String encuestakey, String pendientekey) {
        this.preguntakey = preguntakey;
        this.respuestakey = respuestakey;
        this.respuestaNumero = respuestaNumero;
        this.encuestakey = encuestakey;
        this.pendientekey = pendientekey;
        this.respuesta = respuesta;
    }

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public RespuestaRealmPendiente() {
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

    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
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
}
