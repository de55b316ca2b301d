/*
 * Checks that an idle first survey question opens the slideshow, and that the slideshow plays its
 * slides in order and closes on a tap. Each slide is seeded as the downloads screen leaves it: a
 * file in the slider folder plus a Sugar row. A survey is then started through the agent flow, and
 * the test waits for the app to launch SliderActivity. setUp resets the fake server and connects
 * the agent before each test.
 */
package com.elrero.smartinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.VideoView;

import com.elrero.smartinsights.activities.AgenteEncuestasActivityTest;
import com.elrero.smartinsights.activities.MostrarEncuestaActivityTest;
import com.elrero.smartinsights.fragments.ImageSlideFragment;
import com.elrero.smartinsights.fragments.VideoSliderFragment;
import com.elrero.smartinsights.models.Slide;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics give the decoded bitmap real pixels, so the width and colour checks read actual
 * image data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SliderActivityTest {

    @Before
    public void setUp() {
        Screens.resetServer();
        AgenteEncuestasActivityTest.agenteConectado();
    }

    /**
     * Read again after every step, because the activity swaps fragments inside this one container
     * as slides advance.
     */
    static Fragment actual(SliderActivity slider) {
        return slider.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void idleFirstQuestionOpensTheSliderWhichShowsVideoThenImageUntilTapped() throws Exception {
        // Two slides as the downloads screen leaves them: rows and files in the slider folder.
        File carpeta = new File(Environment.getExternalStorageDirectory(), "SmartInsights/slider");
        carpeta.mkdirs();
        // The video file only has to exist under its expected name. The test checks the URI handed
        // to the VideoView and fires completion by hand, so the content is never played.
        Files.write(new File(carpeta, "video_s_video.mp4").toPath(), new byte[]{0, 0, 0, 24});
        Screens.picture(new File(carpeta, "img_s_imagen.jpg"));
        // The third argument is the slide's id; the fragment receives it as "url", and the file
        // name is built from it, e.g. "s_video" gives video_s_video.mp4.
        SugarRecord.save(new Slide("video", "http://127.0.0.1:8642/promo.mp4", "s_video"));
        SugarRecord.save(new Slide("imagen", "http://127.0.0.1:8642/oferta.jpg", "s_imagen"));
        Screens.put("encuestas/enc_corta", MostrarEncuestaActivityTest.encuestaCorta(""));
        AgenteEncuestasActivityTest.tomarEncuesta("enc_corta");

        // More than 6 s without a touch on the first question.
        final Intent[] next = new Intent[1];
        // A one-slot array lets the lambda keep the intent it found while waitFor polls for a
        // started activity.
        Screens.waitFor(() -> (next[0] = Screens.nextStarted()) != null, 10);
        assertEquals(SliderActivity.class.getName(), next[0].getComponent().getClassName());

        SliderActivity slider = (SliderActivity) Screens.follow(next[0]);
        Screens.waitFor(() -> actual(slider) instanceof VideoSliderFragment);
        assertEquals("s_video", actual(slider).getArguments().getString("url"));
        VideoView video = actual(slider).getView().findViewById(R.id.videoVW);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("SmartInsights/slider/video_s_video.mp4"));
        // Ending the video by hand, then idling, lets the activity move on to the next slide.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Screens.idle();

        assertEquals(ImageSlideFragment.class, actual(slider).getClass());
        assertEquals("s_imagen", actual(slider).getArguments().getString("url"));
        // The stored picture, decoded.
        ImageView vista = actual(slider).getView().findViewById(R.id.imageIV);
        // The picture loads after the fragment appears, so the test waits for a drawable before
        // reading it.
        Screens.waitFor(() -> vista.getDrawable() != null);
        Bitmap mostrada = ((BitmapDrawable) vista.getDrawable()).getBitmap();
        assertEquals(3, mostrada.getWidth());
        assertEquals(Color.RED, mostrada.getPixel(2, 1));

        // A tap anywhere on the slide container must end the slideshow.
        slider.findViewById(R.id.fragmentContainer).performClick();
        assertTrue(slider.isFinishing());
    }
}
