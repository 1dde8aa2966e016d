/*
 * Exercises the SunClock view and its twelve-hour subclass on their own, inside a Robolectric
 * activity. The tests check that the clock takes the time while attached and follows the minute
 * tick broadcast only until it is removed. They also check that the time text uses the zone of the
 * calendar it was given, that the clock draws before any time is set, and that every combination
 * of dial, shape and mode draws something. One test overrides drawCut to record where the
 * twelve-hour clock places its ambient cuts instead of drawing them.
 */
package com.renledor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.garnevik.watch.sunset.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The SunClock view keeps its own time and draws the day. */
@RunWith(RobolectricTestRunner.class)
public class SunClockTest {

    @Test
    public void clockHasTheTimeWhileAttachedAndFollowsTheMinuteTick() {
        // Attaching the clock to a window in a started activity and then idling lets its attach
        // work run, so it has a time.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        SunClock clock = new SunClock(activity);
        root.addView(clock);
        ShadowLooper.idleMainLooper();
        assertNotNull(clock.getTime());

        // With the time cleared, only the tick can bring it back.
        clock.setTime(null);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertNotNull(clock.getTime());

        // Once removed from the window, the clock no longer answers the tick, so the time stays
        // null.
        root.removeView(clock);
        clock.setTime(null);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertNull(clock.getTime());
    }

    @Test
    public void timeIsDrawnInTheZoneOfTheTimeGiven() {
        SunClock clock = new SunClock(Robolectric.buildActivity(Activity.class).setup().get());
        clock.layout(0, 0, 300, 300);
        // 19,800,000 ms is 5.5 hours, so this asks whether the default zone is already +05:30 and,
        // if so, picks -03:00 instead, keeping the calendar's zone different from the default.
        boolean india = TimeZone.getDefault().getRawOffset() == 19800000;
        Calendar there = Calendar.getInstance(TimeZone.getTimeZone(india ? "GMT-03:00" : "GMT+05:30"));
        clock.onTimeChanged(there);
        clock.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // The expected text comes from the calendar's own fields, so the check passes only when
        // tformat formats in that calendar's zone: at 10:00 UTC it must print 15:30.
        assertEquals(String.format("%d:%02d", there.get(Calendar.HOUR_OF_DAY), there.get(Calendar.MINUTE)),
                clock.tformat.format(there.getTime()));
    }

    @Test
    public void aClockDrawsBeforeItIsGivenATime() {
        SunClock clock = new SunClock(Robolectric.buildActivity(Activity.class).setup().get());
        // The clock is laid out but has had no onTimeChanged, yet the draw must still produce
        // pixels without failing.
        clock.layout(0, 0, 300, 300);
        Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        clock.draw(new Canvas(frame));
        assertFalse(TestSupport.blank(frame));
    }

    @Test
    public void twelveHourAmbientCutsSitOnTheHalfDayDial() {
        List<Integer> cuts = new ArrayList<>();
        SunClock clock = new SunClockTwelveHour(Robolectric.buildActivity(Activity.class).setup().get()) {
            @Override
            protected void drawCut(Canvas canvas, int r, int minuteStart, Paint paint) {
                cuts.add(minuteStart);
            }
        };
        // In minutes after midnight, 990, 1020, 1060 and 1100 are 16:30, 17:00, 17:40 and 18:20.
        // Minus 720 and doubled, they give 540, 600, 680 and 760.
        clock.schedule.setTimeSunSet(990);
        clock.schedule.setTimeCT(1020);
        clock.schedule.setTimeNT(1060);
        clock.schedule.setTimeAT(1100);
        Calendar afternoon = Calendar.getInstance();
        // 15:00 puts the clock on its afternoon half, where these evening events fall.
        afternoon.set(Calendar.HOUR_OF_DAY, 15);
        clock.onTimeChanged(afternoon);
        // false selects ambient mode, where the cuts are drawn.
        clock.onActiveStateChanged(false);
        clock.layout(0, 0, 300, 300);
        clock.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // 16:30 is 4:30 on the half-day dial: 270 minutes past noon, doubled for drawCut's 24 h scale.
        assertEquals(List.of(540, 600, 680, 760), cuts);
    }

    @Test
    public void bothClocksDrawRoundAndSquareActiveAndAmbient() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (SunClock clock : new SunClock[] {new SunClock(activity), new SunClockTwelveHour(activity)}) {
            clock.setLocation(TestSupport.place(52.52, 13.405));
            clock.onTimeChanged(Calendar.getInstance());
            // Plain 300 values read as MeasureSpecs of mode UNSPECIFIED and size 300, since their
            // top mode bits are zero.
            clock.measure(300, 300);
            clock.layout(0, 0, 300, 300);
            for (boolean round : new boolean[] {true, false}) {
                for (boolean active : new boolean[] {true, false}) {
                    clock.setRound(round);
                    clock.onActiveStateChanged(active);
                    // A fresh bitmap for each case, so pixels left by an earlier draw cannot hide
                    // a blank one.
                    Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                    clock.draw(new Canvas(frame));
                    String what = clock.getClass().getSimpleName() + " round=" + round + " active=" + active;
                    assertFalse(what, TestSupport.blank(frame));
                }
            }
        }
    }
}
