/*
 * Callback receiving an Integer answer key, its text and a question key.
 */
package com.elrero.smartinsights.interfaces;

public interface OnScaleOneTenQuestionAnswered {

    void OnScaleOneTenQuestionAnswered(Integer respuestaKey, String textoRespuesta, String preguntaKey);
}
