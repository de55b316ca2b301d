/*
 * Single-method callback handing a Bundle of arguments to its implementer.
 */
package com.elrero.smartinsights.interfaces;

import android.os.Bundle;

public interface OnFiltersSelected {
    public void  OnFiltersSelected(Bundle args);
}
