/*
 * Callback for a video task: success, integer progress updates, or error.
 */
package com.elrero.smartinsights.async;

public interface VideoInterface {
    void onSucces();
    void setProgres(int progreso);
    void onError();
}
