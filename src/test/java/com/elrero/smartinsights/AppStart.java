package com.elrero.smartinsights;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): launches SplashActivity against the Firebase stand-in loaded
 * with its seed, follows the screens it opens, prints the one that comes up and saves a PNG of it.
 * Not part of the test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.setProperty("firebase.seed", "stubs/firebase-seed.json");
        Activity screen = Screens.start(SplashActivity.class);
        for (Intent next = Screens.nextStarted(); next != null && next.getComponent() != null; next = Screens.nextStarted()) {
            screen = Screens.follow(next);
        }
        File png = Screens.screenshot(screen, new File("target/start/" + screen.getClass().getSimpleName() + ".png"));
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Screens.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("Picture: " + png.getPath());
    }
}
