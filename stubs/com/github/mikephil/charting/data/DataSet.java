// Stand-in for MPAndroidChart's DataSet: entries, label and colours of one data set.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    // Colour of the entries when the code sets none.
    private static final int COLOR_POR_DEFECTO = Color.BLUE;

    private final List<T> entries;
    private final String label;
    protected final List<Integer> colors = new ArrayList<>();

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColors(int... colors) {
        this.colors.clear();
        for (int color : colors) {
            this.colors.add(color);
        }
    }

    public int getEntryCount() {
        return entries.size();
    }

    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    // The colours repeat when there are fewer colours than entries (or stack segments).
    public int getColor(int index) {
        if (colors.isEmpty()) {
            return COLOR_POR_DEFECTO;
        }
        return colors.get(index % colors.size());
    }

    boolean contiene(Entry e) {
        for (T entry : entries) {
            if (entry == e) {
                return true;
            }
        }
        return false;
    }
}
