// Stand-in for MPAndroidChart's PieChart: a View that keeps the data, legend, description,
// settings and selection listener it is given and draws plain slices in the data set's
// colours, without animation, hole, labels or legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class PieChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circulo = new RectF();
    private PieData data;
    private Highlight[] highlighted;
    private OnChartValueSelectedListener selectionListener;
    private CharSequence centerText;
    private boolean drawCenterText;
    private int centerTextColor;
    private float centerTextSize;
    private boolean usePercentValues;
    private float[] extraOffsets;
    private float dragDecelerationFrictionCoef;
    private boolean drawHoleEnabled;
    private int holeColor;
    private float holeRadius;
    private int transparentCircleColor;
    private int transparentCircleAlpha;
    private float transparentCircleRadius;
    // Degrees clockwise from 3 o'clock where the first slice starts.
    private float rotationAngle;
    private boolean rotationEnabled;
    private boolean highlightPerTapEnabled;
    private boolean drawEntryLabels;
    private int entryLabelColor;
    private float entryLabelTextSize;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    /**
     * Only stored here: no slice is drawn highlighted, whereas MPAndroidChart redraws the chart
     * with the highlighted slices.
     */
    public void highlightValues(Highlight[] highs) {
        this.highlighted = highs;
    }

    /**
     * Kept but never called, since this view handles no taps; MPAndroidChart calls it when a slice
     * is selected.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        this.selectionListener = l;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }

    public void setCenterTextSize(float size) {
        this.centerTextSize = size;
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        this.extraOffsets = new float[] {left, top, right, bottom};
    }

    public void setDragDecelerationFrictionCoef(float newValue) {
        this.dragDecelerationFrictionCoef = newValue;
    }

    /**
     * Kept but never read: onDraw fills whole slices, whereas MPAndroidChart draws a hole, on by
     * default.
     */
    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHoleEnabled = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    /**
     * Stored as given and used by onDraw. MPAndroidChart starts at 270 degrees by default, and
     * this stub starts at 0.
     */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        this.entryLabelTextSize = size;
    }

    // No animation: the chart is drawn at once.
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    // One slice per entry, its angle in proportion to the entry's value.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, whereas MPAndroidChart draws its no-data text.
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += set.getEntryForIndex(i).getY();
        }
        if (total <= 0) {
            return;
        }
        float ancho = getWidth() - getPaddingLeft() - getPaddingRight();
        float alto = getHeight() - getPaddingTop() - getPaddingBottom();
        float radio = Math.min(ancho, alto) / 2;
        float cx = getPaddingLeft() + ancho / 2;
        float cy = getPaddingTop() + alto / 2;
        circulo.set(cx - radio, cy - radio, cx + radio, cy + radio);
        float angulo = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float barrido = set.getEntryForIndex(i).getY() / total * 360f;
            pincel.setColor(set.getColor(i));
            canvas.drawArc(circulo, angulo, barrido, true, pincel);
            angulo += barrido;
        }
    }
}
