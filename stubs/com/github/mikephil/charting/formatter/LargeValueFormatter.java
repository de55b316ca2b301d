// Stand-in for MPAndroidChart's LargeValueFormatter: large values shortened with a suffix,
// e.g. 1500 -> "1.5k", 2000000 -> "2m".
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Unlike the library's class, it implements only IValueFormatter, not IAxisValueFormatter.
 */
public class LargeValueFormatter implements IValueFormatter {

    private static final String[] SUFIJOS = {"", "k", "m", "b", "t"};

    private final DecimalFormat mFormat = new DecimalFormat("###.#");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        double valor = value;
        int sufijo = 0;
        while (Math.abs(valor) >= 1000 && sufijo < SUFIJOS.length - 1) {
            valor = valor / 1000;
            sufijo++;
        }
        return mFormat.format(valor) + SUFIJOS[sufijo];
    }
}
