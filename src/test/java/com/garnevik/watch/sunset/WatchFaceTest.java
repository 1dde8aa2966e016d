/*
 * Runs the two watch face services under Robolectric by driving their engines through the
 * CanvasWatchFaceService.Engine callbacks, the way a Wear OS host would: create the engine, give
 * it a bitmap-backed surface holder, apply insets and make it visible. The tests then feed
 * location fixes through the platform location manager, advance the main looper's clock, change
 * the default time zone and send configuration maps. After each change they check the face's
 * fields and the pixels of the last drawn frame. Shared static state is reset around each test:
 * FaceConfig's cached config before it, and the default zone after it, since makeItHour changes
 * the zone for the whole process.
 */
package com.garnevik.watch.sunset;

import static com.garnevik.watch.sunset.TestSupport.place;
import static com.garnevik.watch.sunset.TestSupport.platformGps;
import static com.garnevik.watch.sunset.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;

import com.google.android.gms.wearable.DataMap;
import com.renledor.lib.sun.DaySchedule;
import com.renledor.lib.sun.Scheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.TimeZone;

/** The two watch faces, as the Wear OS host runs them. */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceTest {

    /**
     * JUnit makes a new instance for each test, so this holds the zone in force before that test
     * and lets restoreZone undo any makeItHour call.
     */
    final TimeZone zone = TimeZone.getDefault();
    /**
     * Passed to each engine as its SurfaceHolder; the tests read its bitmap for the last frame and
     * its frame count to tell whether drawing happened.
     */
    TestSupport.BitmapHolder holder = new TestSupport.BitmapHolder(320);

    @Before
    public void freshConfig() throws Exception {
        // Clears FaceConfig's static config by reflection, so each face builds its config anew
        // instead of keeping one from an earlier test in the same process.
        Field single = FaceConfig.class.getDeclaredField("config");
        single.setAccessible(true);
        single.set(null, null);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Creates the face and its engine, hands it a surface and shows it, as the host does. */
    static CanvasWatchFaceService.Engine show(SunlightWatchFaceService face, TestSupport.BitmapHolder holder,
                                              boolean round) {
        CanvasWatchFaceService.Engine engine = face.onCreateEngine();
        engine.onCreate(holder);
        // The round flag in these insets is what the tests later read back as mRound.
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        engine.onVisibilityChanged(true);
        // The base Engine's onVisibilityChanged only records the flag, so the first frame must
        // come from the face's own code; this waits until the holder has counted one.
        waitUntil("a frame", () -> holder.frames > 0);
        return engine;
    }

    /**
     * Gives today's expected sunrise in the default zone from the same library call, so the tests
     * compare against the face's schedule without fixed times.
     */
    static int sunrise(double lat, double lon) {
        Location l = place(lat, lon);
        return Scheduler.ComputeDaySchedule(Calendar.getInstance(), l).getTimeSunrise();
    }

    @Test
    public void dayFaceDrawsTheSavedPlaceThenTheFixAndAnOutlineInAmbient() {
        // Saved before the service exists, so the first schedule checked below must come from this
        // stored place rather than from a fix.
        ConfigUtil.saveLastLocation(RuntimeEnvironment.getApplication(), "48.8566", "2.3522");
        shadowOf(platformGps(null));
        SunlightWatchFaceService face = Robolectric.buildService(SunlightWatchFaceService.class).create().get();
        CanvasWatchFaceService.Engine engine = show(face, holder, true);

        assertTrue(face.mRound);
        assertFalse(TestSupport.blank(holder.bitmap));
        assertEquals(sunrise(48.8566, 2.3522), face.schedule.getTimeSunrise());
        // In active mode the corner pixel carries the background colour; after the switch to
        // ambient below, the same pixel must be black.
        assertTrue(Color.BLACK != holder.bitmap.getPixel(1, 1));

        Location berlin = place(52.52, 13.405);
        // Delivers a fix, and the idle call below runs the queued listener, so both the schedule
        // and the stored location must reflect Berlin.
        shadowOf(platformGps(null)).simulateLocation(berlin);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sunrise(52.52, 13.405), face.schedule.getTimeSunrise());
        // Reloads the stored place into ConfigUtil's static lat, showing that the fix was also
        // saved.
        ConfigUtil.loadPrefValue(RuntimeEnvironment.getApplication());
        assertEquals(52.52, ConfigUtil.lat, 1e-6);

        engine.onAmbientModeChanged(true);
        assertEquals(Color.BLACK, holder.bitmap.getPixel(1, 1));
        // The corner is black but the frame is not blank, so ambient mode still draws the outline.
        assertFalse(TestSupport.blank(holder.bitmap));

        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(false).build());
        assertFalse(face.mRound);

        // Moves the device zone seven hours on, for example from 10 to 17 local, and redraws. The
        // assert then needs tformat and mTime to agree on hour and minute, with the hour unpadded,
        // as in 17:05 or 7:05.
        makeItHour((face.mTime.get(Calendar.HOUR_OF_DAY) + 7) % 24);
        engine.invalidate();
        assertEquals(String.format("%d:%02d", face.mTime.get(Calendar.HOUR_OF_DAY), face.mTime.get(Calendar.MINUTE)),
                face.tformat.format(face.mTime.getTime()));
    }

    /** Sets the device's zone so that it is now the given hour here. */
    static void makeItHour(int hour) {
        // The offset is the target hour minus the current UTC hour, then wrapped into -12..+14. At
        // 20 UTC, hour 6 gives -14, which wraps to +10, so "GMT+10:00". At 2 UTC, hour 18 gives
        // 16, which wraps to -8, so "GMT-08:00". Only whole hours shift, so the minute stays.
        int offset = hour - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        offset = offset < -12 ? offset + 24 : offset > 14 ? offset - 24 : offset;
        // %+03d writes a sign and two digits, such as +10 or -08.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @Test
    public void halfDayFaceDrawsTheMorningAndTheAfternoon() {
        platformGps(null);
        ServiceTwelveHour face = Robolectric.buildService(ServiceTwelveHour.class).create().get();
        // Set before show, so the first frame is the morning half.
        makeItHour(6);
        CanvasWatchFaceService.Engine engine = show(face, holder, false);
        assertTrue(face.mHour < 12);
        // Read before the zone change, since the same bitmap is redrawn for the afternoon below.
        int morningTop = holder.bitmap.getPixel(165, 2);

        makeItHour(18);
        engine.invalidate();
        assertTrue(face.mHour >= 12);
        int afternoonTop = holder.bitmap.getPixel(165, 2);

        // Midnight, at the top of the morning face, is night; noon, at the top of the afternoon, is day.
        assertTrue(brightness(morningTop) < 80);
        // Brightness runs from 0 to 255; below 80 counts as dark and above 160 as light.
        assertTrue(brightness(afternoonTop) > 160);
    }

    /**
     * A plain mean of the three colour channels with alpha ignored; red 255, green 200 and blue
     * 100 give 185.
     */
    static int brightness(int color) {
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
    }

    @Test
    public void faceKeepsItsScheduleForSmallMovesAndRecomputesOnANewDay() throws Exception {
        platformGps(null);
        SunlightWatchFaceService face = Robolectric.buildService(SunlightWatchFaceService.class).create().get();
        CanvasWatchFaceService.Engine engine = show(face, holder, true);
        shadowOf(platformGps(null)).simulateLocation(place(52.52, 13.405));
        shadowOf(Looper.getMainLooper()).idle();
        // The schedule from the first fix; the checks below compare by identity, so any
        // recomputation shows up as a different object.
        DaySchedule berlin = face.schedule;
        // 37 km north, 20 minutes on: enough for the request (30 km), too near for a new schedule (50 km).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        // 0.33 degrees of latitude at about 111 km a degree is roughly 37 km.
        shadowOf(platformGps(null)).simulateLocation(place(52.85, 13.405));
        shadowOf(Looper.getMainLooper()).idle();
        // The same object means the move was stored, as the next lines show, but did not rebuild
        // the schedule.
        assertSame(berlin, face.schedule);
        ConfigUtil.loadPrefValue(RuntimeEnvironment.getApplication());
        assertEquals(52.85, ConfigUtil.lat, 1e-6);

        // Redrawing on the same day also keeps the schedule.
        engine.invalidate();
        assertSame(berlin, face.schedule);
        // Winding the engine's private mDayOfYear back by one makes the next draw see a new day,
        // which must bring a new schedule.
        Field day = engine.getClass().getDeclaredField("mDayOfYear");
        day.setAccessible(true);
        day.setInt(engine, day.getInt(engine) - 1);
        engine.invalidate();
        assertNotSame(berlin, face.schedule);
    }

    @Test
    public void minuteTimerRunsOnlyWhileVisibleAndNotAmbient() {
        platformGps(null);
        SunlightWatchFaceService face = Robolectric.buildService(SunlightWatchFaceService.class).create().get();
        CanvasWatchFaceService.Engine engine = show(face, holder, true);
        int frames = holder.frames;
        // 61 seconds covers one full minute, so the minute timer has fired at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(holder.frames > frames);

        engine.onAmbientModeChanged(true);
        frames = holder.frames;
        // Nothing in this test calls onTimeTick, so a frame here could only come from the engine's
        // own timer, which must be stopped in ambient mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(frames, holder.frames);

        engine.onAmbientModeChanged(false);
        // The face is active again but hidden, and the timer must stay stopped, so each condition
        // is checked on its own.
        engine.onVisibilityChanged(false);
        frames = holder.frames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(frames, holder.frames);
    }

    @Test
    public void hourFormatFollowsTheDeviceUnlessSetToTwelveOrTwentyFour() {
        platformGps(null);
        SunlightWatchFaceService face = Robolectric.buildService(SunlightWatchFaceService.class).create().get();
        // The engine also implements FaceConfig.ConfigurationUpdateCallbacks; the cast reaches the
        // method that configuration changes go through.
        FaceConfig.ConfigurationUpdateCallbacks engine = (FaceConfig.ConfigurationUpdateCallbacks) show(face, holder, true);
        Settings.System.putString(face.getContentResolver(), Settings.System.TIME_12_24, "24");

        // A value of -1 follows the device setting, "24" here and "12" next. A value of 0 forces
        // 24-hour time and 1 forces 12-hour time; the last two checks show each winning against
        // the opposite device setting.
        engine.onConfigurationUpdate(hour12(-1));
        assertFalse(face.is12HourFormat);
        Settings.System.putString(face.getContentResolver(), Settings.System.TIME_12_24, "12");
        engine.onConfigurationUpdate(hour12(-1));
        assertTrue(face.is12HourFormat);
        engine.onConfigurationUpdate(hour12(0));
        assertFalse(face.is12HourFormat);
        Settings.System.putString(face.getContentResolver(), Settings.System.TIME_12_24, "24");
        engine.onConfigurationUpdate(hour12(1));
        assertTrue(face.is12HourFormat);
    }

    /**
     * A config map carrying only the hour12format key, which onConfigurationUpdate reads.
     */
    static DataMap hour12(int value) {
        DataMap m = new DataMap();
        m.putInt("hour12format", value);
        return m;
    }
}
