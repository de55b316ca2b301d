// Stand-in for huelib's ProgressListener: told the HueSeekBar progress (0-100) when it changes.
package iammert.com.huelib;

public interface ProgressListener {
    void onProgressChange(int progress);
}
