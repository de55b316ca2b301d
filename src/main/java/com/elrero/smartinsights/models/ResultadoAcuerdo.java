/*
 * Plain holder, not a Sugar ORM record, for one answer text with five integer values Op1 to Op5
 * and a total. It has no logic, and nothing keeps total equal to the sum of the five values.
 */
package com.elrero.smartinsights.models;

public class ResultadoAcuerdo {
    private String respuestaTexto;
    private Integer Op1;
    private Integer Op2;
    private Integer Op3;
    private Integer Op4;
    private Integer Op5;
    private Integer total;

    public ResultadoAcuerdo() {
    }

    /**
     * Assigns Op1 to Op5 without "this." This works only because the fields are capitalised and
     * the parameters are not; giving both the same name would make each assignment set the
     * parameter to itself.
     */
    public ResultadoAcuerdo(String respuestaTexto, Integer op1, Integer op2, Integer op3, Integer op4, Integer op5, Integer total) {
        this.respuestaTexto = respuestaTexto;
        Op1 = op1;
        Op2 = op2;
        Op3 = op3;
        Op4 = op4;
        Op5 = op5;
        this.total = total;
    }

    public String getRespuestaTexto() {
        return respuestaTexto;
    }

    public void setRespuestaTexto(String respuestaTexto) {
        this.respuestaTexto = respuestaTexto;
    }

    public Integer getOp1() {
        return Op1;
    }

    public void setOp1(Integer op1) {
        Op1 = op1;
    }

    public Integer getOp2() {
        return Op2;
    }

    public void setOp2(Integer op2) {
        Op2 = op2;
    }

    public Integer getOp3() {
        return Op3;
    }

    public void setOp3(Integer op3) {
        Op3 = op3;
    }

    public Integer getOp4() {
        return Op4;
    }

    public void setOp4(Integer op4) {
        Op4 = op4;
    }

    public Integer getOp5() {
        return Op5;
    }

    public void setOp5(Integer op5) {
        Op5 = op5;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
