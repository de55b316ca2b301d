/*
 * Plain holder for one tabulated answer row: the answer text, how many times it occurred, and its
 * share as a percentage.
 */
package com.elrero.smartinsights.models;

//resultados tabulados
public class ResultadoTabulado {
    private String respuestaTexto;
    private Integer numero;
    /**
     * Nothing here derives this from numero. It matches the count only if whoever builds the row
     * sets both values together.
     */
    private Double porcentaje;

    public ResultadoTabulado() {
    }

    /**
     * Stores all three values as given, with no checks.
     */
    public ResultadoTabulado(String respuestaTexto, Integer numero, Double porcentaje) {
        this.respuestaTexto = respuestaTexto;
        this.numero = numero;
        this.porcentaje = porcentaje;
    }

    public String getRespuestaTexto() {
        return respuestaTexto;
    }

    public void setRespuestaTexto(String respuestaTexto) {
        this.respuestaTexto = respuestaTexto;
    }

    public Integer getNumero() {
        return numero;
    }

    public void setNumero(Integer numero) {
        this.numero = numero;
    }

    public Double getPorcentaje() {
        return porcentaje;
    }

    public void setPorcentaje(Double porcentaje) {
        this.porcentaje = porcentaje;
    }
}
