/*
 * Callback receiving a map from String keys to Integer values, plus a question key.
 */
package com.elrero.smartinsights.interfaces;

import java.util.HashMap;

public interface OnMultipleAcuerdoAnswered {
    void OnMultipleAcuerdoAnswered(HashMap<String, Integer> respusetas, String preguntaKey);
}
