package com.elrero.smartinsights.models;

import com.orm.SugarRecord;

/**
 * District of a company region stored with Sugar ORM. Queried by the columns empresa and region
 * (the region uid).
 */
public class Distrito extends SugarRecord {

    private String uid;
    private String nombre;
    private String region;
    private String empresa;

    /**
     * Sugar ORM needs the empty constructor.
     */
    public Distrito() {
    }

    public Distrito(String uid, String nombre, String region, String empresa) {
        this.uid = uid;
        this.nombre = nombre;
        this.region = region;
        this.empresa = empresa;
    }

    public String getUid() {
        return uid;
    }

    public String getNombre() {
        return nombre;
    }
}
