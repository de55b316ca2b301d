/*
 * Callback that SaveQuestionTask calls on its context after saving a question.
 */
package com.elrero.smartinsights.async;

public interface SaveQuestionListener {
    void onSaveQuestionFinished();
}
