/*
 * Single callback that hands over a string-to-string map named respuestas.
 */
package com.elrero.smartinsights.async;

import java.util.HashMap;

public interface BackupsInterface {
    void onSuccess(HashMap<String, String> respuestas);
}
