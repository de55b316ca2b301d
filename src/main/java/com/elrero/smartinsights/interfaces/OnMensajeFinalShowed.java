/*
 * MensajeFinalFragment calls this on its activity after its delay when no tap occurred.
 */
package com.elrero.smartinsights.interfaces;

public interface OnMensajeFinalShowed {

    public void onMensajeFinal();
}
