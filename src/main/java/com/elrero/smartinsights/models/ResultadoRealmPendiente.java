/*
 * Realm-managed record for one result, with thirteen fields covering place, company, survey, time,
 * user and coordinates. Extending RealmObject lets Realm store instances. Values come in through
 * the full constructor or the setters, and the getters return them unchanged.
 */
package com.elrero.smartinsights.models;

import io.realm.RealmObject;

//pendiente de enviar
public class ResultadoRealmPendiente extends RealmObject {
    private String distrito;
    private String empresa;
    private String encuesta;
    /**
     * Boxed Long, so an unset timestamp stays null rather than zero.
     */
    private Long fecha;
    /**
     * Primitive flag, so a record built with the no-arg constructor starts as false.
     */
    private boolean invalido;
    private String origen;
    private String region;
    private String sucursal;
    /**
     * Boxed Double, so this may be null when it was never supplied.
     */
    private Double tiempo;
    private String uid;
    private String usuario;
    /**
     * Coordinates are kept as text. Nothing in this class parses or range-checks them.
     */
    private String latitude;
    private String longitude;

    /**
     * Realm needs a public no-argument constructor to create managed instances itself.
     */
    public ResultadoRealmPendiente() {
    }

    /**
     * Assigns each argument to the field of the same name, in parameter order, with no validation
     * or null checks. Callers must pass the values in exactly this order, because several
     * neighbouring parameters share the type String.
     */
    public ResultadoRealmPendiente(String distrito, String empresa, String encuesta, Long fecha, boolean invalido, String origen, String region, String sucursal, Double tiempo, String uid, String usuario, String latitude, String longitude) {
        this.distrito = distrito;
        this.empresa = empresa;
        this.encuesta = encuesta;
        this.fecha = fecha;
        this.invalido = invalido;
        this.origen = origen;
        this.region = region;
        this.sucursal = sucursal;
        this.tiempo = tiempo;
        this.uid = uid;
        this.usuario = usuario;
        this.latitude = latitude;
        this.longitude = longitude;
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

    public String getEncuesta() {
        return encuesta;
    }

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
