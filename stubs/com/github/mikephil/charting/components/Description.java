// Stand-in for MPAndroidChart's Description: the chart description (never drawn here).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
