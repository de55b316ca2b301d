// Stand-in for MPAndroidChart's YAxis: keeps its range and colours; BarChart scales its bars
// to the left axis maximum when one is set.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float axisMaximum = Float.NaN;
    private float axisMinimum = Float.NaN;
    private int gridColor;

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    // NaN until setAxisMaximum is called.
    public float getAxisMaximum() {
        return axisMaximum;
    }
}
