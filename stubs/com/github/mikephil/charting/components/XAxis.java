// Stand-in for MPAndroidChart's XAxis: keeps the settings and label formatter it is given
// (the axis is not drawn here).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private boolean drawGridLines = true;
    private IAxisValueFormatter valueFormatter;
    private float granularity;
    private XAxisPosition position;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setPosition(XAxisPosition pos) {
        this.position = pos;
    }
}
