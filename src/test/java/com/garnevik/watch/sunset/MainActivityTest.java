/*
 * Checks two things with Robolectric. For MainActivity and its TwelveHourActivity subclass, the
 * view at R.id.AnalogClock is the activity's sunClock, it has a time, and a location simulated on
 * the platform GPS provider reaches sunClock.mLocation. Location listeners present after setup are
 * gone after pause. Each step first primes the shadow LocationManager through
 * TestSupport.platformGps, then idles the main looper so that work posted by the activity has run
 * before the asserts.
 */
package com.garnevik.watch.sunset;

import static com.garnevik.watch.sunset.TestSupport.place;
import static com.garnevik.watch.sunset.TestSupport.platformGps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The watch screen shows the SunClock and feeds it fused locations. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void watchScreensShowTheClockAndPassItEachFix() {
        for (Class<? extends MainActivity> screen : java.util.List.of(MainActivity.class, TwelveHourActivity.class)) {
            // With no last known location, the only way mLocation can equal sydney below is
            // through the simulated update.
            platformGps(null);
            MainActivity a = Robolectric.buildActivity(screen).setup().get();
            // Runs the tasks the activity posted during setup before its fields are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(screen.getSimpleName(), a.sunClock);
            assertEquals(a.findViewById(R.id.AnalogClock), a.sunClock);
            assertNotNull(a.sunClock.getTime());

            Location sydney = place(-33.87, 151.21);
            // platformGps is called again only to reach the application's LocationManager;
            // simulateLocation hands sydney to the listeners registered on it.
            shadowOf(platformGps(null)).simulateLocation(sydney);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(sydney, a.sunClock.mLocation);
        }
    }

    @Test
    public void updatesRequestedBeforeTheDisplayTurnsOnAreRemovedOnPause() {
        // A last known location makes the activity request updates at once, so listeners exist
        // before any display event.
        LocationManager lm = platformGps(place(-33.87, 151.21));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        // A display change comes before pause, so the check covers requests made before the
        // display turns on.
        screen.get().onDisplayChanged(Display.DEFAULT_DISPLAY);
        screen.pause();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
