// Stand-in for MPAndroidChart's IBarDataSet: what BarData hands out for an entry.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {

    BarEntry getEntryForIndex(int index);
}
