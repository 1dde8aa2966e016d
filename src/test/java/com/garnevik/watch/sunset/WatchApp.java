/*
 * Creates SunlightWatchFaceService and its engine, and gives the engine a 400 px bitmap surface
 * with round or square insets from -Dround. It makes the engine visible, idles the main looper,
 * and asks for a frame. The frame is saved as a PNG, and the DaySchedule the service holds is
 * printed as clock times.
 */
package com.garnevik.watch.sunset;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;

import com.renledor.lib.sun.DaySchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the watch app in its host here: the 24-hour watch face's engine, with a fix at the place
 * given as -Dplace=lat,lon, draws a frame into target/watchface.png, and the schedule it drew is
 * printed. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchApp {

    /**
     * Minutes are not wrapped: 1439 gives "23:59", and -5 gives "00:-5".
     */
    static String hhmm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    @Test
    public void run() throws Exception {
        String[] place = System.getProperty("place", "45,-120").split(",");
        TestSupport.platformGps(TestSupport.place(Double.parseDouble(place[0]), Double.parseDouble(place[1])));
        SunlightWatchFaceService face = Robolectric.buildService(SunlightWatchFaceService.class).create().get();
        CanvasWatchFaceService.Engine engine = face.onCreateEngine();
        TestSupport.BitmapHolder surface = new TestSupport.BitmapHolder(400);
        // Handing the engine the BitmapHolder sends everything it draws into surface.bitmap.
        engine.onCreate(surface);
        // Any value other than "true" (case ignored) gives square insets.
        engine.onApplyWindowInsets(new WindowInsets.Builder()
                .setRound(Boolean.parseBoolean(System.getProperty("round", "true"))).build());
        engine.onVisibilityChanged(true);
        // Idling runs the work posted while the engine was created and made visible, before the
        // frame is requested.
        shadowOf(Looper.getMainLooper()).idle();
        engine.invalidate();

        File png = new File("target/watchface.png");
        // try-with-resources closes the file; FileOutputStream fails if the target directory does
        // not exist.
        try (OutputStream out = new FileOutputStream(png)) {
            surface.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DaySchedule s = face.schedule;
        System.out.println();
        System.out.println("Place: " + place[0] + ", " + place[1] + "  frame: " + png.getAbsolutePath());
        System.out.println("Dawn (astronomical, nautical, civil): " + hhmm(s.getTimeAD()) + " " + hhmm(s.getTimeND()) + " " + hhmm(s.getTimeCD()));
        System.out.println("Sunrise, noon, sunset:                " + hhmm(s.getTimeSunrise()) + " " + hhmm(s.getTimeSolarNoon()) + " " + hhmm(s.getTimeSunSet()));
        System.out.println("Dusk (civil, nautical, astronomical): " + hhmm(s.getTimeCT()) + " " + hhmm(s.getTimeNT()) + " " + hhmm(s.getTimeAT()));
        System.out.println("Moonrise, transit, moonset:           " + hhmm(s.getTimeMoonRise()) + " " + hhmm(s.getTimeMoonTransit()) + " " + hhmm(s.getTimeMoonSet()));
        System.out.println("Moon: " + s.getPercentMoon() + "% (negative while waning)");
        System.out.println();
    }
}
