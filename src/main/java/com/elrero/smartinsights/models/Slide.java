/*
 * Slide record persisted through Sugar ORM by extending SugarRecord. It holds a type, a URL and a
 * key. Instances are built either from explicit values or from a loosely typed map, such as one
 * read from a remote data tree.
 */
package com.elrero.smartinsights.models;

import com.orm.SugarRecord;

import java.util.HashMap;

public class Slide extends SugarRecord {
    private String tipo;
    private String url;
    private String fbkey;

    public Slide() {
    }

    public Slide(String tipo, String url, String fbkey) {
        this.tipo = tipo;
        this.url = url;
        this.fbkey = fbkey;
    }

    /**
     * Reads "tipo" and "url" from the map, and takes the key as a separate argument. A missing
     * entry leaves its field null. A value that is not a String throws ClassCastException at the
     * cast.
     */
    public Slide(HashMap<String, Object> slide, String fbkey) {
        this.tipo = (String) slide.get("tipo");
        this.url = (String) slide.get("url");
        this.fbkey = fbkey;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFbkey() {
        return fbkey;
    }

    public void setFbkey(String fbkey) {
        this.fbkey = fbkey;
    }
}
