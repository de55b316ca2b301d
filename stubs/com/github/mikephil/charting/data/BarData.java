// Stand-in for MPAndroidChart's BarData: the data sets of a bar chart and their shared settings.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarData {

    private final List<BarDataSet> dataSets = new ArrayList<>();
    // In x units: bars are one unit apart.
    private float barWidth = 0.8f;
    private boolean drawValues = true;
    private boolean highlightEnabled = true;
    private IValueFormatter valueFormatter;

    public BarData() {
    }

    public void addDataSet(BarDataSet d) {
        dataSets.add(d);
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    public void setBarWidth(float mBarWidth) {
        this.barWidth = mBarWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    public void setValueFormatter(IValueFormatter f) {
        this.valueFormatter = f;
    }

    // The data set holding this very entry, or null.
    public IBarDataSet getDataSetForEntry(Entry e) {
        for (BarDataSet set : dataSets) {
            if (set.contiene(e)) {
                return set;
            }
        }
        return null;
    }
}
