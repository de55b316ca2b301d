/*
 * Empresa is a Sugar ORM record of eight strings: codigo, nombre, logo, empresauid and four color
 * values. Instances come either from a HashMap, whose snake_case keys are copied into the flat
 * field names, or from eight positional strings given in field order.
 */
package com.elrero.smartinsights.models;

import com.orm.SugarRecord;

import java.util.HashMap;

public class Empresa extends SugarRecord {

    private String codigo;
    private String coloracento;
    private String colorfondo;
    private String colorsecundario;
    private String colorprimario;
    private String empresauid;
    private String logo;
    private String nombre;

    /**
     * Empty constructor used by Sugar ORM when it loads rows.
     */
    public Empresa() {
    }

    /**
     * Each key is read once and cast to String: for example, "color_acento" goes to coloracento
     * and "empresa_uid" goes to empresauid. A missing key leaves the field null, because casting
     * null succeeds, but a present value of another type makes the cast throw ClassCastException.
     */
    public Empresa(HashMap<String, Object> map) {
        this.codigo = (String)map.get("codigo");
        this.coloracento = (String)map.get("color_acento");
        this.colorfondo = (String)map.get("color_fondo");
        this.colorsecundario = (String)map.get("color_secundario");
        this.colorprimario = (String)map.get("color_primario");
        this.empresauid = (String)map.get("empresa_uid");
        this.logo = (String)map.get("logo");
        this.nombre = (String)map.get("nombre");
    }

    /**
     * Arguments follow field order, so coloracento comes before colorfondo, colorsecundario and
     * colorprimario. Swapping two color arguments still compiles because they are all String.
     */
    public Empresa(String codigo, String coloracento, String colorfondo, String colorsecundario, String colorprimario, String empresauid, String logo, String nombre) {
        this.codigo = codigo;
        this.coloracento = coloracento;
        this.colorfondo = colorfondo;
        this.colorsecundario = colorsecundario;
        this.colorprimario = colorprimario;
        this.empresauid = empresauid;
        this.logo = logo;
        this.nombre = nombre;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getColoracento() {
        return coloracento;
    }

    public void setColoracento(String coloracento) {
        this.coloracento = coloracento;
    }

    public String getColorfondo() {
        return colorfondo;
    }

    public void setColorfondo(String colorfondo) {
        this.colorfondo = colorfondo;
    }

    public String getColorsecundario() {
        return colorsecundario;
    }

    public void setColorsecundario(String colorsecundario) {
        this.colorsecundario = colorsecundario;
    }

    public String getColorprimario() {
        return colorprimario;
    }

    public void setColorprimario(String colorprimario) {
        this.colorprimario = colorprimario;
    }

    public String getEmpresauid() {
        return empresauid;
    }

    public void setEmpresauid(String empresauid) {
        this.empresauid = empresauid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
