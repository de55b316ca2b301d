/*
 * Callback with one method that receives a Bundle of arguments.
 */
package com.elrero.smartinsights.interfaces;

import android.os.Bundle;

public interface OnEncuestaSelected {
    public void OnEncuestaSelected(Bundle args);
}
