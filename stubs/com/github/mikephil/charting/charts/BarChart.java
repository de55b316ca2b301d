// Stand-in for MPAndroidChart's BarChart: a View that keeps the data, axes, legend, description
// and marker it is given and draws plain bars (stacked bars as segments) in the data sets'
// colours, without animation, axes, labels or legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private MarkerView marker;
    private boolean pinchZoom;
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
    }

    // No animation: the chart is drawn at once.
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    // Bars are centred on their x, one x unit apart, with half a unit of margin at each end.
    // Heights are scaled to the left axis maximum if the code set one, else to the tallest bar.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float tope = Float.isNaN(axisLeft.getAxisMaximum()) ? maxY : axisLeft.getAxisMaximum();
        if (minX > maxX || tope <= 0) {
            return;
        }
        float izquierda = getPaddingLeft();
        float base = getHeight() - getPaddingBottom();
        float alto = base - getPaddingTop();
        float unidad = (getWidth() - getPaddingLeft() - getPaddingRight()) / (maxX - minX + 1);
        float mitad = data.getBarWidth() * unidad / 2;
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float centro = izquierda + (e.getX() - minX + 0.5f) * unidad;
                if (e.getYVals() == null) {
                    pincel.setColor(set.getColor(i));
                    canvas.drawRect(centro - mitad, base - e.getY() / tope * alto, centro + mitad, base, pincel);
                    continue;
                }
                // Stacked: one segment per value, from the bottom up, coloured by segment.
                float y = base;
                float[] valores = e.getYVals();
                for (int k = 0; k < valores.length; k++) {
                    float h = valores[k] / tope * alto;
                    pincel.setColor(set.getColor(k));
                    canvas.drawRect(centro - mitad, y - h, centro + mitad, y, pincel);
                    y -= h;
                }
            }
        }
    }
}
