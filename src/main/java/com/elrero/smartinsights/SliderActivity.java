/*
 * Full-screen slideshow of every stored Slide that alternates image and video fragments until the
 * screen is tapped or a video fails. A Timer fires every 10 seconds, starting immediately; while
 * isActive is true it shows the slide at contador and advances the index. Showing a video clears
 * isActive, so timer ticks do nothing until OnVideoFinishedPlaying resumes the cycle. Index
 * updates and slide changes run while holding the activity's monitor.
 */
package com.elrero.smartinsights;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.elrero.smartinsights.fragments.ImageSlideFragment;
import com.elrero.smartinsights.fragments.VideoSliderFragment;
import com.elrero.smartinsights.helpers.OnVideoFinishedPlaying;
import com.elrero.smartinsights.models.Slide;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SliderActivity extends AppCompatActivity implements OnVideoFinishedPlaying {
    ArrayList<Slide> mSlides = new ArrayList<>();
    FrameLayout fragmentContainer;
    boolean isActive = true;
    /**
     * Index of the next slide to show, wrapping to 0 after the last; with 3 slides it goes 0, 1,
     * 2, 0.
     */
    Integer contador = 0;

    Timer updateTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);

        fragmentContainer = findViewById(R.id.fragmentContainer);

        List<Slide> list = Slide.listAll(Slide.class);
        for (Slide item : list) {
            mSlides.add(item);
        }

        fragmentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs on the Timer's own thread. With no slides, mSlides.get throws
        // IndexOutOfBoundsException on each tick and the catch prints it.
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (SliderActivity.this) {
                try {
                    if (isActive) {
                        replaceFragment();

                        contador = contador + 1;

                        if (contador > mSlides.size() - 1) {
                            contador = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
            }
        }, 0, 10000);

    }

    private void replaceFragment() {
        if (!isFinishing() && !isChangingConfigurations()) {
            Slide item = mSlides.get(contador);

            // A tipo other than imagen or video shows nothing, but the caller still advances
            // contador.
            if (item.getTipo().equals("imagen")) {
                Fragment rewardFragment = new ImageSlideFragment();
                Bundle arguments = new Bundle();
                arguments.putString("url", item.getFbkey());
                rewardFragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, rewardFragment).commit();
            } else if(item.getTipo().equals("video")) {
                Fragment rewardFragment = new VideoSliderFragment();
                Bundle arguments = new Bundle();
                arguments.putString("url", item.getFbkey());
                rewardFragment.setArguments(arguments);

                if (!isFinishing() && !isChangingConfigurations()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, rewardFragment).commitAllowingStateLoss();
                    // Pauses rotation here. The increment that follows this call already points
                    // contador at the next slide, which OnVideoFinishedPlaying then shows.
                    isActive = false;
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Halts rotation while the activity is not visible; onRestart turns it back on.
        isActive = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        synchronized (this) {
            isActive = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the timer thread so that no tick runs after the activity is gone.
        updateTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void OnVideoFinishedPlaying() {
        synchronized (this) {
        isActive = true;
        replaceFragment();

        contador = contador + 1;

        if (contador > mSlides.size() - 1) {
            contador = 0;
        }
        }
    }

    @Override
    public void OnVideoError() {
        finish();
    }
}
