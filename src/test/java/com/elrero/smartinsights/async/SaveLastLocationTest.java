/*
 * Runs SaveLastLocation with fixed coordinates and waits until the location preference is written,
 * then checks the text stored for it.
 */
package com.elrero.smartinsights.async;

import static org.junit.Assert.assertEquals;

import com.elrero.smartinsights.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveLastLocationTest {

    @Test
    public void storesTheLocationInPrefs() {
        new SaveLastLocation(RuntimeEnvironment.getApplication(), 9.93, -84.08).execute();
        // The task runs in the background, so the test polls the preference instead of reading it
        // right after execute.
        Screens.waitFor(() -> Screens.prefs().getString("location", null) != null);

        // Robolectric's Geocoder finds no address, so only the coordinates are kept.
        assertEquals("Latitude: 9.93,  Longitud: -84.08", Screens.prefs().getString("location", null));
    }
}
