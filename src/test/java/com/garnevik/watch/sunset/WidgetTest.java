/*
 * Places one home-screen widget through Robolectric's widget host and plays the system's part by
 * hand. Each test pulls the services the app started from the queue, runs UpdateService directly
 * and checks the views the host inflated. A shadow subclass adds partial updates, applying the
 * RemoteViews to the existing widget views and counting the calls, so a test can tell a text-only
 * update from a full one. The provider's cached clock and that counter are static, so both are
 * reset before each test. The tests cover the first draw, the minute tick relayed by TimeService,
 * a settings broadcast and a recreated service.
 */
package com.garnevik.watch.sunset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.renledor.lib.SunClock;
import com.renledor.lib.SunClockTwelveHour;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

/** The home-screen widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WithPartialUpdates.class)
public class WidgetTest {

    /** Robolectric's widget host, which also applies partial updates to the widget's views. */
    @Implements(AppWidgetManager.class)
    public static class WithPartialUpdates extends ShadowAppWidgetManager {
        /**
         * Static, so the shadow instance Robolectric creates and the tests share it; it outlives a
         * test, so placeWidget resets it.
         */
        static int partialUpdates;

        /**
         * reapply sets only what the RemoteViews changes on the views already shown, so an
         * untouched image keeps its Bitmap, which the tick test checks by identity.
         */
        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            partialUpdates++;
            for (int id : ids) {
                // getViewFor returns the host's inflated view for that widget, the same one that
                // view() reads.
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    Application app = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    int id;

    @Before
    public void placeWidget() throws Exception {
        // The provider's static clock survives between tests; without this, a twelve-hour clock
        // left by the settings test would break that test's first assertion.
        widgetClock().set(null, null);
        WithPartialUpdates.partialUpdates = 0;
        // Placing the widget is expected to queue UpdateService, which each test runs first.
        id = widgets.createWidget(SunlightAppWidgetProvider.class, R.layout.sunlight_appwidget);
    }

    /** The provider's cached clock, shared by all its widgets. */
    static Field widgetClock() throws Exception {
        Field f = SunlightAppWidgetProvider.class.getDeclaredField("clock");
        f.setAccessible(true);
        return f;
    }

    /** Runs the next service the app asked for, as the system would. */
    Intent runNextService(Class<?> expected) {
        // Dequeues the oldest started service and fails unless it is the expected class. Only
        // UpdateService is run, with start id 1; TimeService is only checked, because the tick
        // test creates its own.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        if (expected == SunlightAppWidgetProvider.UpdateService.class) {
            Robolectric.buildService(SunlightAppWidgetProvider.UpdateService.class, intent).create().startCommand(0, 1);
        }
        return intent;
    }

    View view(int viewId) {
        return widgets.getViewFor(id).findViewById(viewId);
    }

    Bitmap image() {
        // The casts assume the background is an ImageView holding a BitmapDrawable; anything else
        // throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) view(R.id.sunwidget_background)).getDrawable()).getBitmap();
    }

    @Test
    public void placedWidgetShowsClockTimeAndDateAndOpensTheApp() throws Exception {
        // Stored as floats before the service runs, so the clock's latitude is compared within
        // 1e-4, since 52.52f is not exactly 52.52.
        app.getSharedPreferences("location", 0).edit().putFloat("latitude", 52.52f).putFloat("longitude", 13.405f).commit();
        runNextService(SunlightAppWidgetProvider.UpdateService.class);

        assertFalse(TestSupport.blank(image()));
        // Two-digit hour and minute, such as 09:05, so by default the widget shows zero-padded
        // 24-hour time.
        assertTrue(((TextView) view(R.id.sunwidget_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertFalse(((TextView) view(R.id.sunwidget_date)).getText().toString().isEmpty());
        assertEquals(52.52, ((SunClock) widgetClock().get(null)).mLocation.getLatitude(), 1e-4);

        // The click fires the layout's pending intent, which must start MyActivity.
        view(R.id.sunwidget_layout).performClick();
        assertEquals(MyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void minuteTickThroughTimeServiceUpdatesOnlyTheTexts() {
        runNextService(SunlightAppWidgetProvider.UpdateService.class);
        // TimeService is the second service queued; it is not run here but built directly below.
        runNextService(TimeService.class);
        Bitmap before = image();
        ((TextView) view(R.id.sunwidget_time)).setText("");

        TimeService time = Robolectric.buildService(TimeService.class).create().get();
        // Emptied so that the next queued service can only come from the tick.
        shadowOf(app).clearStartedServices();
        // TimeService was created above, so it is present to receive the tick; idling the main
        // looper delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent tick = runNextService(SunlightAppWidgetProvider.UpdateService.class);

        assertEquals(Intent.ACTION_TIME_TICK, tick.getAction());
        // One partial update and the same Bitmap mean the tick changed the texts without redrawing
        // the image.
        assertEquals(1, WithPartialUpdates.partialUpdates);
        assertSame(before, image());
        assertFalse(((TextView) view(R.id.sunwidget_time)).getText().toString().isEmpty());
        // Destroyed by hand, as nothing else ends the service this test created.
        time.onDestroy();
    }

    @Test
    public void settingsBroadcastRebuildsTheClockWithTheNewSettings() throws Exception {
        runNextService(SunlightAppWidgetProvider.UpdateService.class);
        // Before the settings change, a freshly built clock is the 24-hour SunClock.
        assertFalse(widgetClock().get(null) instanceof SunClockTwelveHour);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_hourmode12", true).putBoolean("pref_date_enable", false).commit();
        shadowOf(app).clearStartedServices();

        // The broadcast reaches the provider once the looper idles, and the provider must then
        // queue UpdateService again.
        app.sendBroadcast(new Intent(SunlightAppWidgetProvider.ACTION_SETTINGS_UPDATED));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        runNextService(SunlightAppWidgetProvider.UpdateService.class);

        assertTrue(widgetClock().get(null) instanceof SunClockTwelveHour);
        // The date is hidden as INVISIBLE, which keeps its space in the layout, while the time
        // stays shown.
        assertEquals(View.INVISIBLE, view(R.id.sunwidget_date).getVisibility());
        assertNotEquals(View.INVISIBLE, view(R.id.sunwidget_time).getVisibility());
    }

    @Test
    public void aRecreatedServiceDrawsTheImageAgainAndThenStopsAskingForUpdates() throws Exception {
        runNextService(SunlightAppWidgetProvider.UpdateService.class);
        // A second service instance, as after the system recreates the service; its command with
        // start id 1 must draw the image again.
        ServiceController<SunlightAppWidgetProvider.UpdateService> again = Robolectric.buildService(
                SunlightAppWidgetProvider.UpdateService.class, new Intent(app, SunlightAppWidgetProvider.UpdateService.class)).create();
        again.startCommand(0, 1);
        assertNotNull(((ImageView) view(R.id.sunwidget_background)).getDrawable());

        shadowOf(app).clearBroadcastIntents();
        // A later command on the same instance, with start id 2, must send no broadcast at all.
        again.startCommand(0, 2);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
