// Stand-in for MPAndroidChart's BarEntry: a bar, plain or stacked (y is then the sum of the segments).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private final float[] yVals;

    public BarEntry(float x, float y) {
        super(x, y);
        this.yVals = null;
    }

    public BarEntry(float x, float[] vals) {
        super(x, suma(vals));
        this.yVals = vals;
    }

    // The stacked values, or null for a plain bar.
    public float[] getYVals() {
        return yVals;
    }

    private static float suma(float[] vals) {
        float total = 0;
        for (float v : vals) {
            total += v;
        }
        return total;
    }
}
