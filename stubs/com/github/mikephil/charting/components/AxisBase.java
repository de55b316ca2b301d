// Stand-in for MPAndroidChart's AxisBase: common type of the x and y axes.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
}
