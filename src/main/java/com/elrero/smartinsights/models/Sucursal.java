package com.elrero.smartinsights.models;

import com.orm.SugarRecord;

import java.util.HashMap;

/**
 * Branch of a company stored with Sugar ORM. Queried by the columns empresa, region and distrito.
 */
public class Sucursal extends SugarRecord {

    private String uid;
    private String nombre;
    private String empresa;
    private String region;
    private String distrito;

    /**
     * Sugar ORM needs the empty constructor.
     */
    public Sucursal() {
    }

    /**
     * info is the branch node of the company; nombre, region and distrito are read from it as
     * String, so a missing key leaves the field null.
     */
    public Sucursal(HashMap<String, Object> info, String uid, String empresa) {
        this.uid = uid;
        this.nombre = (String) info.get("nombre");
        this.empresa = empresa;
        this.region = (String) info.get("region");
        this.distrito = (String) info.get("distrito");
    }

    public String getUid() {
        return uid;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDistrito() {
        return distrito;
    }
}
