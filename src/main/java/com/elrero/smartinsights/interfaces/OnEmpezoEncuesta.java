/*
 * No-argument callback whose one method, mostroEncuesta, carries no data.
 */
package com.elrero.smartinsights.interfaces;

public interface OnEmpezoEncuesta {

    public void mostroEncuesta();
}
