/*
 * Comentario is a Sugar ORM record, since it extends SugarRecord, holding one respuesta tied to an
 * idcuestionario and an idpregunta, plus distrito, sucursal, region, usuario and a Long fecha. It
 * also implements Parcelable so it can travel inside Android Intents or Bundles. writeToParcel
 * flattens the fields, and the Parcel constructor, reached through CREATOR, rebuilds them in the
 * same order.
 */
package com.elrero.smartinsights.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

public class Comentario extends SugarRecord implements Parcelable {
    private String idcuestionario;
    private String idpregunta;
    private String respuesta;
    private String distrito;
    private String sucursal;
    private String region;
    private Long fecha;
    private String usuario;

    /**
     * Empty no-argument constructor that Sugar ORM uses to create instances when it loads rows,
     * before it fills the fields.
     */
    public Comentario() {

    }

    public Comentario(String idcuestionario, String idpregunta, String respuesta, String distrito, String sucursal, String region, Long fecha, String usuario) {
        this.idcuestionario = idcuestionario;
        this.idpregunta = idpregunta;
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

    /**
     * Returns 0 because the flattened form carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // fecha goes first and is written as a primitive long, followed by the seven strings. The
        // Parcel constructor reads in exactly this order, so reordering either side shifts every
        // value into the wrong field.
        parcel.writeLong(fecha);
        parcel.writeString(idcuestionario);
        parcel.writeString(idpregunta);
        parcel.writeString(respuesta);
        parcel.writeString(distrito);
        parcel.writeString(sucursal);
        parcel.writeString(region);
        parcel.writeString(usuario);
    }

    /**
     * CREATOR calls this constructor to rebuild an instance from a Parcel written by
     * writeToParcel, reading fecha first and then the strings.
     */
    protected Comentario(Parcel in) {
        super();
        fecha = in.readLong();
        idcuestionario = in.readString();
        idpregunta = in.readString();
        respuesta = in.readString();
        distrito = in.readString();
        sucursal = in.readString();
        region = in.readString();
        usuario = in.readString();
    }

    /**
     * Android looks up this public static field by name when unparceling, and newArray lets it
     * allocate typed arrays for parcelled lists.
     */
    public static final Parcelable.Creator<Comentario> CREATOR = new Parcelable.Creator<Comentario>() {
        @Override
        public Comentario createFromParcel(Parcel in) {
            return new Comentario(in);
        }

        @Override
        public Comentario[] newArray(int size) {
            return new Comentario[size];
        }
    };
}
