// Stand-in for MPAndroidChart's Easing: the easing option the pie charts name (no animation is run).
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
