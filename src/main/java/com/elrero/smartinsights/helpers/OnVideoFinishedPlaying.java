/*
 * Callbacks that VideoSliderFragment invokes on its activity: one for playback end, one for a
 * failure.
 */
package com.elrero.smartinsights.helpers;

public interface OnVideoFinishedPlaying {

    void OnVideoFinishedPlaying();

    void OnVideoError();
}
