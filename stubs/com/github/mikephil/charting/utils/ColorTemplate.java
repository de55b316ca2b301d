// Stand-in for MPAndroidChart's ColorTemplate: the colour palettes (ARGB) that the chart fragments
// pick from at random, with colours of its own.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {
            0xFFD32F2F, 0xFFF57C00, 0xFFFBC02D, 0xFF388E3C, 0xFF1976D2, 0xFF7B1FA2
    };

    public static final int[] LIBERTY_COLORS = {
            0xFF2E4A62, 0xFF4F7C8A, 0xFF7FA7A3, 0xFFB5CFC6, 0xFF1F3B4D
    };

    public static final int[] JOYFUL_COLORS = {
            0xFFFF6F91, 0xFFFF9671, 0xFFFFC75F, 0xFF00C9A7, 0xFF845EC2
    };

    public static final int[] VORDIPLOM_COLORS = {
            0xFF9CCC65, 0xFFFFEE58, 0xFFFFB74D, 0xFF4FC3F7, 0xFFF06292
    };

    public static final int[] PASTEL_COLORS = {
            0xFF8EA9DB, 0xFFA8D5BA, 0xFFF7C59F, 0xFFE59EA8, 0xFFC3B1E1
    };

    public static final int[] MATERIAL_COLORS = {
            0xFF009688, 0xFF3F51B5, 0xFFFF5722, 0xFF795548, 0xFF607D8B
    };
}
