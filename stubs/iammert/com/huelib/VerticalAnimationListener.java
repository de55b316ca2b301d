// Stand-in for huelib's VerticalAnimationListener: told how far (0-100) the HueSeekBar is
// raised while it is touched.
package iammert.com.huelib;

public interface VerticalAnimationListener {
    void onAnimProgressChanged(int progress);
}
