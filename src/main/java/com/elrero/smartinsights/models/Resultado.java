/*
 * Holds one recorded answer as a Sugar ORM record: questionnaire, question and answer ids, the
 * answer value, the fields distrito, sucursal, region and usuario, and fecha as a Long. It also
 * implements Parcelable so it can be passed between Android components. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, and a null fecha becomes 0 on the
 * way.
 */
package com.elrero.smartinsights.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

public class Resultado extends SugarRecord implements Parcelable {
    private String idcuestionario;
    private String idpregunta;
    private String idrespuesta;
    private String respuesta;
    private String distrito;
    private String sucursal;
    private String region;
    private String usuario;
    /**
     * Null when built with the no-argument constructor or given null; getFecha and writeToParcel
     * both read null as 0.
     */
    private Long fecha;

    public Resultado() {
    }

    public Resultado(String idcuestionario, String idpregunta, String idrespuesta, String respuesta, String distrito, String sucursal, String region, Long fecha, String usuario) {
        this.idcuestionario = idcuestionario;
        this.idpregunta = idpregunta;
        this.idrespuesta = idrespuesta;
        this.respuesta = respuesta;
        this.distrito = distrito;
        this.sucursal = sucursal;
        this.region = region;
        this.fecha = fecha;
        this.usuario = usuario;
    }

    public String getIdcuestionario() {
        return idcuestionario;
    }

    public void setIdcuestionario(String idcuestionario) {
        this.idcuestionario = idcuestionario;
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

    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }

    public String getDistrito() {
        return distrito;
    }

    public void setDistrito(String distrito) {
        this.distrito = distrito;
    }

    public String getSucursal() {
        return sucursal;
    }

    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Long getFecha() {
        // Returns 0 instead of null, so callers can unbox the value without a null check.
        if(fecha == null) return 0L;
        return fecha;
    }

    public void setFecha(Long fecha) {
        this.fecha = fecha;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    //region métodos para comportamiento de parcelable
    protected Resultado(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them; reordering either side
        // shifts every later value into the wrong field.
        idcuestionario = in.readString();
        idpregunta = in.readString();
        idrespuesta = in.readString();
        respuesta = in.readString();
        distrito = in.readString();
        sucursal = in.readString();
        region = in.readString();
        usuario = in.readString();
        // fecha is read last as a primitive long, so a null written as 0 comes back as 0, not
        // null.
        fecha = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the nine declared fields are written; nothing inherited from SugarRecord travels in
        // the parcel.
        dest.writeString(idcuestionario);
        dest.writeString(idpregunta);
        dest.writeString(idrespuesta);
        dest.writeString(respuesta);
        dest.writeString(distrito);
        dest.writeString(sucursal);
        dest.writeString(region);
        dest.writeString(usuario);
        // writeLong takes a primitive, so null has to be replaced before unboxing, or the unboxing
        // would throw NullPointerException.
        if(fecha == null) dest.writeLong(0L);
        else dest.writeLong(fecha);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild Resultado objects and arrays from a
     * parcel.
     */
    public static final Creator<Resultado> CREATOR = new Creator<Resultado>() {
        @Override
        public Resultado createFromParcel(Parcel in) {
            return new Resultado(in);
        }

        @Override
        public Resultado[] newArray(int size) {
            return new Resultado[size];
        }
    };

    //endregion
}
