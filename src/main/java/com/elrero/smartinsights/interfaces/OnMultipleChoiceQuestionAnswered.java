/*
 * Callback receiving a list of answer strings together with a key string.
 */
package com.elrero.smartinsights.interfaces;

import java.util.ArrayList;

public interface OnMultipleChoiceQuestionAnswered {
    void OnMultipleChoiceQuestionAnswered(ArrayList<String> respuestas, String key);
}
