/*
 * Callback with one method that receives a Bundle of arguments.
 */
package com.elrero.smartinsights.interfaces;

import android.os.Bundle;

public interface OnQuestionSelected  {
    public void OnQuestionSelected(Bundle args);
}
