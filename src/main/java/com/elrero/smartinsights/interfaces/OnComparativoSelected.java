/*
 * Single-method callback that hands its implementer a Bundle of arguments.
 */
package com.elrero.smartinsights.interfaces;

import android.os.Bundle;

public interface OnComparativoSelected {
    public void OnComparativoSelected(Bundle args);
}
