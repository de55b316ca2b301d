/*
 * Callback receiving an option text, an Integer value and a question string.
 */
package com.elrero.smartinsights.interfaces;

public interface OnSmileScaleQuestionAnswered {
    void OnSmileScaleQuestionAnswered(String opcionTxt, Integer valor, String pregunta);
}
