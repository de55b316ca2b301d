/*
 * Callback receiving an answer value, an Integer id, an option text and a question string.
 */
package com.elrero.smartinsights.interfaces;

public interface OnSmileTextQuestionAnswered {

    void OnSmileTextQuestionAnswered(String valorRes, Integer idres, String opcionTxt, String pregunta);

}
