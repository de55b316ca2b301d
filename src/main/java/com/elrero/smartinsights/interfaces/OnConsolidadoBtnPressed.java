/*
 * Single-method callback passing a Bundle of arguments to its implementer.
 */
package com.elrero.smartinsights.interfaces;

import android.os.Bundle;

public interface OnConsolidadoBtnPressed {

    public void OnConsolidadoBtnPressed(Bundle args);
}
