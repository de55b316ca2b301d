/*
 * Plain Sugar row for one survey result not yet synced. The class has only fields and accessors,
 * and Sugar maps each field to a column when rows are saved and loaded. AdminActivity.cerrarSesion
 * counts these rows and refuses logout while any remain.
 */
package com.elrero.smartinsights.models;

import com.orm.SugarRecord;

/**
 * Sugar-persisted pending result with the same fields as ResultadoRealmPendiente. Queried by the
 * column encuesta; its uid is the pendientekey of the pending answers and comments.
 */
public class Resultadopendiente extends SugarRecord {
    private String distrito;
    private String empresa;
    private String encuesta;
    /**
     * fecha and tiempo are boxed, so a row never given them stores and returns null rather than
     * zero.
     */
    private Long fecha;
    /**
     * A primitive, so it is false until setInvalido is called.
     */
    private boolean invalido;
    private String origen;
    private String region;
    private String sucursal;
    private Double tiempo;
    /**
     * A row saved without setUid has a null uid, which links it to no pending answers or comments.
     */
    private String uid;
    private String usuario;
    /**
     * Coordinates are kept as text, exactly as given to the setters, with no parsing here.
     */
    private String latitude;
    private String longitude;

    /**
     * Sugar ORM needs a no-argument constructor to build rows it loads.
     */
    public Resultadopendiente() {
    }

    public String getDistrito() {
        return distrito;
    }

    public void setDistrito(String distrito) {
        this.distrito = distrito;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    /**
     * encuesta has a setter but no getter in this class.
     */
    public void setEncuesta(String encuesta) {
        this.encuesta = encuesta;
    }

    public Long getFecha() {
        return fecha;
    }

    public void setFecha(Long fecha) {
        this.fecha = fecha;
    }

    public boolean isInvalido() {
        return invalido;
    }

    public void setInvalido(boolean invalido) {
        this.invalido = invalido;
    }

    public String getOrigen() {
        return origen;
    }

    public void setOrigen(String origen) {
        this.origen = origen;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSucursal() {
        return sucursal;
    }

    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }

    public Double getTiempo() {
        return tiempo;
    }

    public void setTiempo(Double tiempo) {
        this.tiempo = tiempo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
