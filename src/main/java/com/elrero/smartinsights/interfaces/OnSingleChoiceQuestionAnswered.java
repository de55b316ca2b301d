/*
 * Callback receiving an answer key and its text, plus the question and questionnaire keys.
 */
package com.elrero.smartinsights.interfaces;

public interface OnSingleChoiceQuestionAnswered {

    void OnSingleChoiceQuestionAnswered(Integer respuestaKey, String textoRespuesta, String preguntaKey, String cuestionarioKey);
}
