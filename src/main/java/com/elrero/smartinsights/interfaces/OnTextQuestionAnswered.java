/*
 * Callback receiving the answer text, a question key and an Integer option count.
 */
package com.elrero.smartinsights.interfaces;

public interface OnTextQuestionAnswered {

    void OnTextQuestionAnswered(String respuesta, String preguntaKey, Integer numOpciones);
}
