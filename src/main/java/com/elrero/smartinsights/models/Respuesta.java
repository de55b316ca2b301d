/*
 * Holds one answer option of a question as a Sugar ORM record, built from explicit values or from
 * a key-value map. Both map constructors copy the text and the optional url. They default orden to
 * 2048 when it is missing and map siguiente the same way Question does. They also build ids that
 * chain the questionnaire id, the question key and the answer key.
 */
package com.elrero.smartinsights.models;

import com.orm.SugarRecord;

import java.util.HashMap;
import java.util.Map;

public class Respuesta extends SugarRecord {
    private String texto;
    private Integer orden;
    private String url;
    private Integer siguiente;
    private String idcuestionario;
    private String idpregunta;
    private String idrespuesta;
    private String fbid;

    public Respuesta(){
    }

    public Respuesta(Map<String, Object> data, String cuestionario, String key, String fbpregunta) {
        this.texto = (String) data.get("texto");
        // Parsed through Double, truncated and shifted by one, so 0 or 0.0 gives 1; a missing
        // orden gives 2048 with no shift.
        if (data.get("orden") != null) this.orden = Double.valueOf(data.get("orden").toString()).intValue() + 1;
        else this.orden = 2048;
        // url stays null when the key is absent.
        if (data.get("url") != null) this.url = (String) data.get("url");
        if(data.get("siguiente") != null){
            // As in Question: "f" gives 9752, "" or null gives 0, and anything else must parse as
            // an integer.
            if(data.get("siguiente").equals("f")) this.siguiente = 9752;
            else if(data.get("siguiente").equals("")) this.siguiente = 0;
            else this.siguiente = Integer.valueOf(data.get("siguiente").toString());
        }else {
            this.siguiente = 0;
        }
        this.idcuestionario = cuestionario;
        // idpregunta matches the id Question builds for the same questionnaire and key, and
        // idrespuesta adds the answer key: "c1", "p2", "r3" give "c1-p2-r3".
        this.idpregunta = cuestionario + "-" + key;
        this.idrespuesta = cuestionario + "-" + key + "-" + fbpregunta;
        this.fbid = fbpregunta;
    }

    /**
     * Picked when the argument's static type is HashMap. Unlike the Map version, orden is parsed
     * as a plain integer with no +1 shift, so "2" stays 2 and "2.0" throws NumberFormatException.
     */
    public Respuesta(HashMap<String, Object> map, String idrecuestionario, String idrepregunta, String idrespuesta) {
        this.texto = (String) map.get("texto");
        if (map.get("orden") != null) this.orden = Integer.valueOf(map.get("orden").toString());
        else this.orden = 2048;
        if (map.get("url") != null) this.url = (String) map.get("url");
        if(map.get("siguiente") != null){
            if(map.get("siguiente").equals("f")) this.siguiente = 9752;
            else if(map.get("siguiente").equals("")) this.siguiente = 0;
            else this.siguiente = Integer.valueOf(map.get("siguiente").toString());
        }else {
            this.siguiente = 0;
        }
        this.idcuestionario = idrecuestionario;
        this.idpregunta = idrecuestionario + "-" + idrepregunta;
        this.idrespuesta = idrecuestionario + "-" + idrepregunta + "-" + idrespuesta;
        this.fbid = idrespuesta;
    }

    /**
     * Copies the values as given; unlike the map constructors, it builds no composite ids.
     */
    public Respuesta(String texto, Integer orden, String url, Integer siguiente, String idcuestionario, String idpregunta, String idrespuesta, String fbid) {
        this.texto = texto;
        this.orden = orden;
        this.url = url;
        this.siguiente = siguiente;
        this.idcuestionario = idcuestionario;
        this.idpregunta = idpregunta;
        this.idrespuesta = idrespuesta;
        this.fbid = fbid;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public Integer getOrden() {
        return orden;
    }

    public void setOrden(Integer orden) {
        this.orden = orden;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getSiguiente() {
        return siguiente;
    }

    public void setSiguiente(Integer siguiente) {
        this.siguiente = siguiente;
    }

    public String getIdcuestionario() {
        return idcuestionario;
    }

    public void setIdcuestionario(String cuestionario) {
        this.idcuestionario = cuestionario;
    }

    public String getIdpregunta() {
        return idpregunta;
    }

    public void setIdpregunta(String idpregunta) {
        this.idpregunta = idpregunta;
    }

    public String getIdrespuesta() {
        return idrespuesta;
    }

    public void setIdrespuesta(String idrespuesta) {
        this.idrespuesta = idrespuesta;
    }

    public String getFbid() {
        return fbid;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

}
