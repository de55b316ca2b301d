/*
 * Callback that SaveRespuestaTask calls on its context after saving an answer.
 */
package com.elrero.smartinsights.async;

public interface SaveRespuestaListener {
    void onSaveRespuestaFinished();
}
