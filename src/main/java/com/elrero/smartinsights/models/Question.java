/*
 * Holds one survey question as a Sugar ORM record, built either from explicit values or from a
 * key-value map. The two map constructors run the same steps. They copy type, order and text. They
 * fill the length limit only for "texto" questions and the three smile fields only for "smile" or
 * "smile_comentario" questions. They default the flags, button and next-step values. Finally they
 * derive the composite question id from the questionnaire id and the map key. Fields that a
 * question's type does not use stay null.
 */
package com.elrero.smartinsights.models;

import com.orm.SugarRecord;

import java.util.HashMap;
import java.util.Map;

public class Question extends SugarRecord {
    private String tipo;
    private Integer orden;
    private String texto;
    /**
     * Set only by the map constructors for type "texto"; null for every other type.
     */
    private Integer maxima;
    private String idpregunta;
    private String idcuestionario;
    private boolean forzar;
    private String accion;
    private String boton;
    private boolean comentario;

    /**
     * gran, mediana and ninguna are set only for "smile" and "smile_comentario" questions and stay
     * null otherwise.
     */
    private Integer gran;
    private Integer mediana;
    private Integer ninguna;
    private String fbid;
    /**
     * The map constructors always set this: 0 when absent or empty, 9752 for "f", otherwise the
     * parsed number.
     */
    private Integer siguiente;
    private String empresauid;

    /**
     * Leaves every field except tipo null or false; the no-argument constructor below is the one
     * Sugar ORM needs to load rows.
     */
    public Question(String tipo) {
        this.tipo = tipo;
    }

    public Question() {
    }

    /**
     * Copies the values as given; gran, mediana, ninguna and siguiente have no parameter here and
     * stay null.
     */
    public Question(String tipo, Integer orden, String texto, Integer maxima, String idpregunta, String idcuestionario, boolean forzar, String accion, String boton, boolean comentario, String fbid, String empresauid) {
        this.tipo = tipo;
        this.orden = orden;
        this.texto = texto;
        this.maxima = maxima;
        this.idpregunta = idpregunta;
        this.idcuestionario = idcuestionario;
        this.forzar = forzar;
        this.accion = accion;
        this.boton = boton;
        this.comentario = comentario;
        this.fbid = fbid;
        this.empresauid = empresauid;
    }

    /**
     * Chosen by overload resolution whenever the argument's static type is HashMap, over the Map
     * version below. tipo and orden must be present: a missing tipo makes tipo.equals throw
     * NullPointerException, and a missing orden makes toString throw.
     */
    public Question(HashMap<String,Object> data, String cuestionario, String key, String empresauid){
        this.tipo = (String) data.get("tipo");
        // orden is shifted by one, so "0" gives 1. The text must be a plain integer: "2.0" makes
        // Integer.valueOf throw NumberFormatException, unlike the Map constructor.
        this.orden = Integer.valueOf(data.get("orden").toString()) + 1;
        this.texto = (String) data.get("texto");
        if(this.tipo.equals("texto")) {
            // Only a non-empty String is accepted; a value stored as a number rather than text
            // falls to 0.
            if(data.get("maxima") != null && data.get("maxima") instanceof String && !data.get("maxima").equals("")) {
                // Digits only, so "120" gives 120 while "12a" or "-5" gives 0; a digit string past
                // Integer.MAX_VALUE still throws NumberFormatException.
                if(((String)data.get("maxima")).matches("[0-9]+")) {
                    this.maxima = Integer.valueOf(data.get("maxima").toString());
                }else{
                    this.maxima = 0;
                }
            } else{
                this.maxima = 0;
            }
        }
        if(this.tipo.equals("smile") || this.tipo.equals("smile_comentario")){
            // Each smile field maps null or "" to 0 and "f" to 9752. Anything else must parse as
            // an integer, e.g. "3" gives 3, or NumberFormatException is thrown.
            if(data.get("gran") != null && !data.get("gran").equals("")){
                if(data.get("gran").toString().equals("f")) this.gran = 9752;
                else this.gran = Integer.valueOf(data.get("gran").toString());
            }else{
                this.gran = 0;
            }
            if(data.get("mediana") != null && !data.get("mediana").equals("")) {
                if(data.get("mediana").toString().equals("f")) this.mediana = 9752;
                else this.mediana = Integer.valueOf(data.get("mediana").toString());
            }else{
                this.mediana = 0;
            }
            if(data.get("ninguna") != null && !data.get("ninguna").equals("")) {
                if(data.get("ninguna").toString().equals("f")) this.ninguna = 9752;
                else this.ninguna = Integer.valueOf(data.get("ninguna").toString());
            }else{
                this.ninguna = 0;
            }
        }

        // forzar and comentario must hold Boolean values, and accion and boton must hold String
        // values, or the casts throw ClassCastException. Absent keys fall back to false, "" and
        // "SIGUIENTE".
        if(data.get("forzar") != null) this.forzar = (Boolean) data.get("forzar");
        else this.forzar = false;
        if(data.get("accion") != null) this.accion = (String) data.get("accion");
        else this.accion = "";
        if(data.get("boton") != null) this.boton = (String) data.get("boton");
        else this.boton = "SIGUIENTE";
        if(data.get("comentario") != null) this.comentario = (Boolean) data.get("comentario");
        else this.comentario = false;
        // equals compares the raw value, so only the Strings "f" and "" match; a number stored as
        // a Long skips both tests and is parsed from its text.
        if(data.get("siguiente") != null){
            if(data.get("siguiente").equals("f")) this.siguiente = 9752;
            else if(data.get("siguiente").equals("")) this.siguiente = 0;
            else this.siguiente = Integer.valueOf(data.get("siguiente").toString());
        }else {
            this.siguiente = 0;
        }
        this.idcuestionario = cuestionario;
        // Composite id: questionnaire "c1" and key "k7" give "c1-k7", while the bare key is kept
        // in fbid.
        this.idpregunta = cuestionario + "-" + key;
        this.fbid = key;
        this.empresauid = empresauid;
    }


    /**
     * Same steps as the HashMap constructor; only the parsing of orden differs.
     */
    public Question(Map<String, Object> data, String cuestionario, String key, String empresa) {
        this.tipo = (String) data.get("tipo");
        // Parses through Double and truncates before adding one, so 2, 2.0 and 2.7 all give 3;
        // non-numeric text throws NumberFormatException.
        this.orden = Double.valueOf(data.get("orden").toString()).intValue() + 1;
        this.texto = (String) data.get("texto");

        if(this.tipo.equals("texto")) {
            if(data.get("maxima") != null && data.get("maxima") instanceof String && !data.get("maxima").equals("")) {
                if(((String)data.get("maxima")).matches("[0-9]+")) {
                    this.maxima = Integer.valueOf(data.get("maxima").toString());
                }else{
                    this.maxima = 0;
                }
            } else{
                this.maxima = 0;
            }
        }

        if(this.tipo.equals("smile") || this.tipo.equals("smile_comentario")){
            if(data.get("gran") != null && !data.get("gran").equals("")){
                if(data.get("gran").toString().equals("f")) this.gran = 9752;
                else this.gran = Integer.valueOf(data.get("gran").toString());
            }else{
                this.gran = 0;
            }
            if(data.get("mediana") != null && !data.get("mediana").equals("")) {
                if(data.get("mediana").toString().equals("f")) this.mediana = 9752;
                else this.mediana = Integer.valueOf(data.get("mediana").toString());
            }else{
                this.mediana = 0;
            }
            if(data.get("ninguna") != null && !data.get("ninguna").equals("")) {
                if(data.get("ninguna").toString().equals("f")) this.ninguna = 9752;
                else this.ninguna = Integer.valueOf(data.get("ninguna").toString());
            }else{
                this.ninguna = 0;
            }
        }
        if(data.get("forzar") != null) this.forzar = (Boolean) data.get("forzar");
        else this.forzar = false;
        if(data.get("accion") != null) this.accion = (String) data.get("accion");
        else this.accion = "";
        if(data.get("boton") != null) this.boton = (String) data.get("boton");
        else this.boton = "SIGUIENTE";
        if(data.get("comentario") != null) this.comentario = (Boolean) data.get("comentario");
        else this.comentario = false;
        if(data.get("siguiente") != null){
            if(data.get("siguiente").equals("f")) this.siguiente = 9752;
            else if(data.get("siguiente").equals("")) this.siguiente = 0;
            else this.siguiente = Integer.valueOf(data.get("siguiente").toString());
        }else {
            this.siguiente = 0;
        }
        this.idcuestionario = cuestionario;
        this.idpregunta = cuestionario + "-" + key;
        this.fbid = key;
        this.empresauid = empresa;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Integer getOrden() {
        return orden;
    }

    public void setOrden(Integer orden) {
        this.orden = orden;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public Integer getMaxima() {
        return maxima;
    }

    public void setMaxima(Integer maxima) {
        this.maxima = maxima;
    }

    public String getIdpregunta() {
        return idpregunta;
    }

    public void setIdpregunta(String id) {
        this.idpregunta = id;
    }

    public String getIdcuestionario() {
        return idcuestionario;
    }

    public void setIdcuestionario(String cuestionario) {
        this.idcuestionario = cuestionario;
    }

    public boolean isForzar() {
        return forzar;
    }

    public void setForzar(boolean forzar) {
        this.forzar = forzar;
    }

    public String getAccion() {
        return accion;
    }

    public void setAccion(String accion) {
        this.accion = accion;
    }

    public String getBoton() {
        return boton;
    }

    public void setBoton(String boton) {
        this.boton = boton;
    }

    public boolean isComentario() {
        return comentario;
    }

    public void setComentario(boolean comentario) {
        this.comentario = comentario;
    }

    public Integer getGran() {
        return gran;
    }

    public void setGran(Integer gran) {
        this.gran = gran;
    }

    public Integer getMediana() {
        return mediana;
    }

    public void setMediana(Integer mediana) {
        this.mediana = mediana;
    }

    public Integer getNinguna() {
        return ninguna;
    }

    public void setNinguna(Integer ninguna) {
        this.ninguna = ninguna;
    }

    public String getFbid() {
        return fbid;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public Integer getSiguiente() {
        return siguiente;
    }

    public void setSiguiente(Integer siguiente) {
        this.siguiente = siguiente;
    }

    public String getEmpresauid() {
        return empresauid;
    }

    public void setEmpresauid(String empresauid) {
        this.empresauid = empresauid;
    }
}
