/*
 * Encuesta is a Realm object keyed by uid. It holds strings such as nombre, descripcion,
 * mensajefinal, sucursal, region and distrito, and Long values such as fechacreacion, tiempo_min,
 * tiempo_max, hora_in and hora_fin. Three constructors fill it: one from positional arguments, one
 * from a HashMap whose numbers are already Long, and one from any other Map whose numeric entries
 * are converted through their text form. Both map constructors take the uid from a separate
 * argument rather than from the map, and they replace missing optional entries with empty strings
 * or zero.
 */
package com.elrero.smartinsights.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.HashMap;
import java.util.Map;

public class Encuesta extends RealmObject {

    private String descripcion;
    private String emailcreador;
    private String empresuid;
    private String estado;
    private Long fechacreacion;
    private Long fechavigencia;
    /**
     * Realm keeps uid unique among stored Encuesta objects, and both map constructors set it from
     * llaveencuesta rather than from a map entry.
     */
    @PrimaryKey
    private String uid;
    private String imagen;
    private Long iniciovigencia;
    private String nombre;
    private String sucursal;
    private String region;
    private String distrito;
    private String mensajefinal;
    /**
     * Both map constructors set tiempo_min, tiempo_max, hora_in and hora_fin to 0 when their key
     * is absent, so a 0 can mean either a stored zero or a missing value.
     */
    private Long tiempo_min;
    private Long tiempo_max;
    private Long hora_in;
    private Long hora_fin;


    /**
     * Realm requires this public no-argument constructor to build managed instances.
     */
    public Encuesta() {
    }

    /**
     * The signature takes hora_fin before hora_in, which differs from the field order, so callers
     * must pass the hora_fin value first. The body assigns each parameter by name, so the values
     * land in the right fields.
     */
    public Encuesta(String descripcion, String emailcreador, String empresuid, String estado, Long fechacreacion, Long fechavigencia, String uid, String imagen, Long iniciovigencia, String nombre, String sucursal, String region, String distrito, String mensajefinal, Long tiempo_min, Long tiempo_max, Long hora_fin, Long hora_in) {
        this.descripcion = descripcion;
        this.emailcreador = emailcreador;
        this.empresuid = empresuid;
        this.estado = estado;
        this.fechacreacion = fechacreacion;
        this.fechavigencia = fechavigencia;
        this.uid = uid;
        this.imagen = imagen;
        this.iniciovigencia = iniciovigencia;
        this.nombre = nombre;
        this.sucursal = sucursal;
        this.region = region;
        this.distrito = distrito;
        this.mensajefinal = mensajefinal;
        this.tiempo_min = tiempo_min;
        this.tiempo_max = tiempo_max;
        this.hora_in = hora_in;
        this.hora_fin = hora_fin;
    }

    /**
     * Java picks this overload over the Map one whenever the argument's static type is HashMap,
     * because it is the more specific parameter type. Numeric entries are cast straight to Long,
     * so each must already be boxed as Long; an Integer or Double there throws ClassCastException.
     * descripcion, email_creador, empresa_uid, estado, nombre, fecha_creacion, final_vigencia and
     * inicio_vigencia stay null when missing, while the optional keys get defaults.
     */
    public Encuesta(HashMap<String, Object> map, String llaveencuesta) {
        this.descripcion = (String)map.get("descripcion");
        this.emailcreador = (String)map.get("email_creador");
        this.empresuid = (String)map.get("empresa_uid");
        this.estado = (String)map.get("estado");
        this.fechacreacion = (Long)map.get("fecha_creacion");
        this.fechavigencia = (Long)map.get("final_vigencia");
        this.uid = llaveencuesta;
        // From here on, each optional string key that is absent becomes "" instead of null; for
        // example, a map with no "region" entry gives region = "".
        if (map.get("imagen")!=null){
            this.imagen = (String)map.get("imagen");
        }else{
            this.imagen = "";
        }
        this.iniciovigencia = (Long)map.get("inicio_vigencia");
        this.nombre = (String)map.get("nombre");
        if (map.get("sucursal")!=null){
            this.sucursal = (String)map.get("sucursal");
        }else{
            this.sucursal = "";
        }
        if (map.get("distrito")!=null){
            this.distrito = (String)map.get("distrito");
        }else{
            this.distrito = "";
        }
        if (map.get("region")!=null){
            this.region = (String)map.get("region");
        }else{
            this.region = "";
        }
        // The map key mensaje_felicitaciones feeds the field mensajefinal, so renaming either name
        // means updating this mapping as well.
        if (map.get("mensaje_felicitaciones")!=null){
            this.mensajefinal = (String)map.get("mensaje_felicitaciones");
        }else{
            this.mensajefinal = "";
        }
        // An absent timing key becomes Long 0; for example, a map without "tiempo_max" gives
        // tiempo_max = 0.
        if (map.get("tiempo_max")!=null){
            this.tiempo_max = (Long)map.get("tiempo_max");
        }else{
            this.tiempo_max = Long.valueOf(0);
        }
        if (map.get("tiempo_min")!=null){
            this.tiempo_min = (Long)map.get("tiempo_min");
        }else{
            this.tiempo_min = Long.valueOf(0);
        }
        if (map.get("hora_in")!=null){
            this.hora_in = (Long) map.get("hora_in");
        }else{
            this.hora_in = Long.valueOf(0);
        }
        if (map.get("hora_fin")!=null){
            this.hora_fin = (Long) map.get("hora_fin");
        }else{
            this.hora_fin = Long.valueOf(0);
        }
    }
    /**
     * Se hace el caso especial con el Map porque el Numero en el Map se esta leyendo como Double entonces se parsea como Long
     * @param map
     * @param llaveencuesta
     */
    public Encuesta(Map<String, Object> map, String llaveencuesta) {
        this.descripcion = (String)map.get("descripcion");
        this.emailcreador = (String)map.get("email_creador");
        this.empresuid = (String)map.get("empresa_uid");
        this.estado = (String)map.get("estado");
        // This overload ignores any fecha_creacion, final_vigencia and inicio_vigencia entries and
        // always stores 0 in fechacreacion, fechavigencia and iniciovigencia.
        this.fechacreacion = Long.valueOf(0);
        this.fechavigencia = Long.valueOf(0);
        this.uid = llaveencuesta;
        if (map.get("imagen")!=null){
            this.imagen = (String)map.get("imagen");
        }else{
            this.imagen = "";
        }
        this.iniciovigencia = Long.valueOf(0);
        this.nombre = (String)map.get("nombre");
        if (map.get("sucursal")!=null){
            this.sucursal = (String)map.get("sucursal");
        }else{
            this.sucursal = "";
        }
        if (map.get("distrito")!=null){
            this.distrito = (String)map.get("distrito");
        }else{
            this.distrito = "";
        }
        if (map.get("region")!=null){
            this.region = (String)map.get("region");
        }else{
            this.region = "";
        }
        if (map.get("mensaje_felicitaciones")!=null){
            this.mensajefinal = (String)map.get("mensaje_felicitaciones");
        }else{
            this.mensajefinal = "";
        }
        if (map.get("tiempo_max")!=null){
            // Each timing value is turned into text, parsed as a Double and truncated toward zero.
            // So 30.0 becomes "30.0", then 30.0, then 30, and 12.9 becomes 12. A Long input also
            // works: 30 gives "30", which parses to 30. Text that does not parse as a number
            // throws NumberFormatException.
            this.tiempo_max = Double.valueOf(map.get("tiempo_max").toString()).longValue();
        }else{
            this.tiempo_max = Long.valueOf(0);
        }
        if (map.get("tiempo_min")!=null){
            this.tiempo_min = Double.valueOf(map.get("tiempo_min").toString()).longValue();
        }else{
            this.tiempo_min = Long.valueOf(0);
        }
        if (map.get("hora_in")!=null){
            this.hora_in = Double.valueOf(map.get("hora_in").toString()).longValue();
        }else{
            this.hora_in = Long.valueOf(0);
        }
        if (map.get("hora_fin")!=null){
            this.hora_fin = Double.valueOf(map.get("hora_fin").toString()).longValue();
        }else{
            this.hora_fin = Long.valueOf(0);
        }
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getEmailcreador() {
        return emailcreador;
    }

    public void setEmailcreador(String emailcreador) {
        this.emailcreador = emailcreador;
    }

    public String getEmpresuid() {
        return empresuid;
    }

    public void setEmpresuid(String empresuid) {
        this.empresuid = empresuid;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public Long getFechacreacion() {
        return fechacreacion;
    }

    public void setFechacreacion(Long fechacreacion) {
        this.fechacreacion = fechacreacion;
    }

    public Long getFechavigencia() {
        return fechavigencia;
    }

    public void setFechavigencia(Long fechavigencia) {
        this.fechavigencia = fechavigencia;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public Long getIniciovigencia() {
        return iniciovigencia;
    }

    public void setIniciovigencia(Long iniciovigencia) {
        this.iniciovigencia = iniciovigencia;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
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

    public String getDistrito() {
        return distrito;
    }

    public void setDistrito(String distrito) {
        this.distrito = distrito;
    }

    public String getMensajefinal() {
        return mensajefinal;
    }

    public void setMensajefinal(String mensajefinal) {
        this.mensajefinal = mensajefinal;
    }

    /**
     * The getters return the boxed Long fields as stored. Values set by the positional constructor
     * may be null, while instances built from either map always have non-null tiempo and hora
     * values.
     */
    public Long getTiempo_min() {
        return tiempo_min;
    }

    public void setTiempo_min(Long tiempo_min) {
        this.tiempo_min = tiempo_min;
    }

    public Long getTiempo_max() {
        return tiempo_max;
    }

    public void setTiempo_max(Long tiempo_max) {
        this.tiempo_max = tiempo_max;
    }

    public Long getHora_in() {
        return hora_in;
    }

    public void setHora_in(Long hora_in) {
        this.hora_in = hora_in;
    }

    public Long getHora_fin() {
        return hora_fin;
    }

    public void setHora_fin(Long hora_fin) {
        this.hora_fin = hora_fin;
    }
}
