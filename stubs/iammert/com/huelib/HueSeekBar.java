// Stand-in for huelib's HueSeekBar: a plain SeekBar (max 100 by default) without the vertical animation.
// Progress changes go to the ProgressListener; touching it reports it fully raised (100)
// to the VerticalAnimationListener, and letting go reports it lowered (0).
package iammert.com.huelib;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HueSeekBar extends SeekBar {

    private ProgressListener progressListener;
    private VerticalAnimationListener verticalAnimationListener;

    public HueSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progressListener != null) {
                    progressListener.onProgressChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (verticalAnimationListener != null) {
                    verticalAnimationListener.onAnimProgressChanged(100);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (verticalAnimationListener != null) {
                    verticalAnimationListener.onAnimProgressChanged(0);
                }
            }
        });
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setVerticalAnimationListener(VerticalAnimationListener verticalAnimationListener) {
        this.verticalAnimationListener = verticalAnimationListener;
    }

    // Colour of the filled part of the bar.
    public void setPaintFilColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }
}
