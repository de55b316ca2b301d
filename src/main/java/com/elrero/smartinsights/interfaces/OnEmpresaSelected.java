/*
 * Single-method callback that delivers a Bundle of arguments to the implementer.
 */
package com.elrero.smartinsights.interfaces;

import android.os.Bundle;

public interface OnEmpresaSelected {
     void OnEmpresaSelected(Bundle args);
}
