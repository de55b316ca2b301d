// Stand-in for MPAndroidChart's BarDataSet: bar entries with their colours and value settings.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private boolean drawIcons = true;
    private boolean drawValues = true;
    private String[] stackLabels;
    private int valueTextColor;
    private float valueTextSize;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setColor(int color) {
        setColors(color);
    }

    public void setDrawIcons(boolean enabled) {
        this.drawIcons = enabled;
    }

    /**
     * Stored only: the bar chart here draws no values or icons, while MPAndroidChart draws them
     * when enabled.
     */
    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setStackLabels(String[] labels) {
        this.stackLabels = labels;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }
}
