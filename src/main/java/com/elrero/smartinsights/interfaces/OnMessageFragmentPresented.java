/*
 * MensajeFinalFragment calls this on its activity when its next button is tapped.
 */
package com.elrero.smartinsights.interfaces;

public interface OnMessageFragmentPresented {
    public void OnMessageFragmentPresented();
}
