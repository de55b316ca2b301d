package com.elrero.smartinsights.models;

import com.orm.SugarRecord;

/**
 * Region of a company stored with Sugar ORM. Queried by the column empresa.
 */
public class Region extends SugarRecord {

    private String uid;
    private String nombre;
    private String empresa;

    /**
     * Sugar ORM needs the empty constructor.
     */
    public Region() {
    }

    public Region(String uid, String nombre, String empresa) {
        this.uid = uid;
        this.nombre = nombre;
        this.empresa = empresa;
    }

    public String getUid() {
        return uid;
    }

    public String getNombre() {
        return nombre;
    }
}
