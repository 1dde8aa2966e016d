package com.renledor.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.garnevik.watch.sunset.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** Job 9: the SunClock view keeps its own time and draws the day. */
@RunWith(RobolectricTestRunner.class)
public class SunClockTest {

    @Test
    public void clockHasTheTimeWhileAttachedAndFollowsTheMinuteTick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        SunClock clock = new SunClock(activity);
        root.addView(clock);
        ShadowLooper.idleMainLooper();
        assertNotNull(clock.getTime());

        clock.setTime(null);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertNotNull(clock.getTime());

        root.removeView(clock);
        clock.setTime(null);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertNull(clock.getTime());
    }

    @Test
    public void aClockDrawsBeforeItIsGivenATime() {
        SunClock clock = new SunClock(Robolectric.buildActivity(Activity.class).setup().get());
        clock.layout(0, 0, 300, 300);
        Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        clock.draw(new Canvas(frame));
        assertFalse(TestSupport.blank(frame));
    }

    @Test
    public void bothClocksDrawRoundAndSquareActiveAndAmbient() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (SunClock clock : new SunClock[] {new SunClock(activity), new SunClockTwelveHour(activity)}) {
            clock.setLocation(TestSupport.place(52.52, 13.405));
            clock.onTimeChanged(Calendar.getInstance());
            clock.measure(300, 300);
            clock.layout(0, 0, 300, 300);
            for (boolean round : new boolean[] {true, false}) {
                for (boolean active : new boolean[] {true, false}) {
                    clock.setRound(round);
                    clock.onActiveStateChanged(active);
                    Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                    clock.draw(new Canvas(frame));
                    String what = clock.getClass().getSimpleName() + " round=" + round + " active=" + active;
                    assertFalse(what, TestSupport.blank(frame));
                }
            }
        }
    }
}
