/*
 * Drives MyActivity through Robolectric against the platform GPS shadow. Most tests set a last
 * known location, start the screen with start(), and compare its table cells with a DaySchedule
 * that Scheduler computes on its own for the same place and today. The cells are read through
 * cell() and formatted with amPm. Other tests cover the coordinates and widget broadcast after a
 * new location, and the 12/24-hour switch. The last test sends settings chosen in SettingsActivity
 * to the clock, to the widget, and to WatchProbe, a listener service that records what the phone
 * sends.
 */
package com.garnevik.watch.sunset;

import static com.garnevik.watch.sunset.TestSupport.place;
import static com.garnevik.watch.sunset.TestSupport.platformGps;
import static com.garnevik.watch.sunset.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.renledor.lib.SunClockTwelveHour;
import com.renledor.lib.sun.DaySchedule;
import com.renledor.lib.sun.Scheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The phone's main screen, its location updates and its settings. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    static MyActivity start() {
        MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
        // A first try before the clock has its time is retried a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    /**
     * The cast makes the test fail with an exception if the id does not name a TextView in the
     * layout.
     */
    static String cell(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The device's default here is the 12-hour clock. */
    static String amPm(int minutes) {
        // Example: 780 minutes gives h = 13, shown as "01:00 pm". 0 gives "12:00 am" and 720 gives
        // "12:00 pm", because an hour of 0 mod 12 prints as 12. Hours are zero-padded to match the
        // screen.
        int h = minutes / 60;
        return String.format("%s:%02d %s", h % 12 == 0 ? "12" : String.format("%02d", h % 12),
                minutes % 60, h >= 12 ? "pm" : "am");
    }

    static void assertTableShows(MyActivity a, Location where) {
        // The expected schedule uses the calendar at the moment of the assert, so it matches the
        // screen only while both fall on the same day.
        DaySchedule expected = Scheduler.ComputeDaySchedule(Calendar.getInstance(), where);
        assertEquals(amPm(expected.getTimeSunrise()), cell(a, R.id.txtSRv));
        assertEquals(amPm(expected.getTimeSunSet()), cell(a, R.id.txtSSv));
        assertEquals(amPm(expected.getTimeND()), cell(a, R.id.txtBNTv));
        assertEquals(amPm(expected.getTimeMoonRise()), cell(a, R.id.txtMRv));
        // The sign of the percentage carries the phase: -40 must read "40% full and waning", and
        // 40 must read "40% full and waxing".
        int moon = expected.getPercentMoon();
        assertEquals("The moon is " + Math.abs(moon) + "% full and " + (moon < 0 ? "waning" : "waxing"),
                cell(a, R.id.txtMoonP));
    }

    @Test
    public void mainScreenShowsTheClockAndTheDayOfTheCurrentFix() {
        Location berlin = place(52.52, 13.405);
        // Berlin is the last known location, so the screen has a place as soon as it starts.
        platformGps(berlin);
        MyActivity a = start();

        // With no hour-mode preference set, the 24-hour clock is shown and the 12-hour one is
        // hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.AnalogClock).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.AnalogClock12).getVisibility());
        assertEquals(berlin, a.sunClock.mLocation);
        assertTableShows(a, berlin);
    }

    @Test
    public void withoutAnyFixTheSavedCoordinatesAreShownInTheTwelveHourClock() {
        // commit() writes the preference before the activity starts, so MyActivity already sees
        // 12-hour mode in its setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_hourmode12", true).commit();
        // With no last known location and nothing saved in this test's fresh app, the clock must
        // end up at 45, -120, as asserted below.
        platformGps(null);
        MyActivity a = start();

        assertTrue(a.sunClock instanceof SunClockTwelveHour);
        assertEquals(View.GONE, a.findViewById(R.id.AnalogClock).getVisibility());
        assertEquals(45.0, a.sunClock.mLocation.getLatitude(), 1e-6);
        assertEquals(-120.0, a.sunClock.mLocation.getLongitude(), 1e-6);
        assertTableShows(a, a.sunClock.mLocation);
    }

    @Test
    public void aNewFixUpdatesAddressTableSavedCoordinatesAndWidget() {
        platformGps(place(52.52, 13.405));
        MyActivity a = start();
        Location paris = place(48.8566, 2.3522);

        // Paris becomes the last known location, and the same manager delivers it to the screen's
        // listeners.
        shadowOf(TestSupport.platformGps(paris)).simulateLocation(paris);
        // The address text is the signal waited for before the other checks; waitUntil gives any
        // background work up to 5 s.
        waitUntil("the address line", () -> cell(a, R.id.txtLocation).equals("No address found"));

        assertEquals(paris, a.sunClock.mLocation);
        assertTableShows(a, paris);
        // Coordinates are saved as floats in the "location" preferences file, hence the float
        // tolerance of 1e-4.
        SharedPreferences saved = a.getSharedPreferences("location", 0);
        assertEquals(48.8566f, saved.getFloat("latitude", 0), 1e-4f);
        assertEquals(2.3522f, saved.getFloat("longitude", 0), 1e-4f);
        // The shadow application records sent broadcasts, so the widget notice can be found among
        // them by its action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> SunlightAppWidgetProvider.ACTION_LOCATION_UPDATED.equals(i.getAction())));
    }

    @Test
    public void timesFollowTheDeviceClockFormatAndTheMoonSentenceItsSign() {
        Location berlin = place(52.52, 13.405);
        platformGps(berlin);
        MyActivity a = start();
        // A hand-made schedule fixes the expected strings: 0 gives "12:00 am", 720 gives "12:00
        // pm", 787 (13*60+7) gives "01:07 pm", and -40 gives waning.
        DaySchedule ds = new DaySchedule();
        ds.setTimeSunrise(0);
        ds.setTimeSunSet(12 * 60);
        ds.setTimeSolarNoon(13 * 60 + 7);
        ds.setPercentMoon(-40);
        a.sunClock.setDaySchedule(ds);

        // These asserts require displaySunMoonData to show the schedule held by the clock rather
        // than one computed for berlin.
        a.displaySunMoonData(berlin);
        assertEquals("12:00 am", cell(a, R.id.txtSRv));
        assertEquals("12:00 pm", cell(a, R.id.txtSSv));
        assertEquals("01:07 pm", cell(a, R.id.txtSTv));
        assertEquals("The moon is 40% full and waning", cell(a, R.id.txtMoonP));

        // The same DaySchedule object is changed in place, and the next display must show it as
        // waxing.
        ds.setPercentMoon(40);
        // Writing "24" to TIME_12_24 switches the format, so 0 must show "00:00" and 720 must show
        // "12:00".
        Settings.System.putString(a.getContentResolver(), Settings.System.TIME_12_24, "24");
        a.displaySunMoonData(berlin);
        assertEquals("00:00", cell(a, R.id.txtSRv));
        assertEquals("12:00", cell(a, R.id.txtSSv));
        assertEquals("The moon is 40% full and waxing", cell(a, R.id.txtMoonP));
    }

    /** Stands for the watch: hears what the phone sends over the link. */
    public static class WatchProbe extends WearableListenerService {
        /**
         * The test thread polls this list while onMessageReceived may add to it from another
         * thread.
         */
        final List<DataMap> received = new CopyOnWriteArrayList<DataMap>();

        @Override
        public void onMessageReceived(MessageEvent event) {
            // Only config messages are kept; each payload is decoded as a DataMap.
            if (event.getPath().equals("/watch_face_config/CONFIG_SUNLIGHT")) {
                received.add(DataMap.fromByteArray(event.getData()));
            }
        }
    }

    @Test
    public void settingsChosenInSettingsActivityReachClockWatchAndWidget() {
        platformGps(place(52.52, 13.405));
        MyActivity a = start();
        ShadowActivity shadow = shadowOf(a);
        // The settings menu item must open SettingsActivity for a result; the returned record
        // carries the intent used.
        shadow.clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), opened.intent.getComponent().getClassName());

        // Building the screen from that intent and toggling the switches changes the values the
        // phone passes on. The other asserts rely on the switches writing to the preferences
        // MyActivity reads.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();
        ((SwitchPreference) settings.findPreference("pref_hourmode12")).setChecked(true);
        ((SwitchPreference) settings.findPreference("pref_date_enable")).setChecked(false);
        ((SwitchPreference) settings.findPreference("pref_flip_down")).setChecked(true);
        // The probe is created before the result arrives, so it is listening when the phone sends.
        ServiceController<WatchProbe> watch = Robolectric.buildService(WatchProbe.class).create();
        try {
            // Delivering RESULT_OK is what makes MyActivity apply the settings; four messages are
            // expected, one per setting key checked below.
            shadow.receiveResult(opened.intent, Activity.RESULT_OK, null);
            waitUntil("four settings at the watch", () -> watch.get().received.size() == 4);
        } finally {
            // Destroying the probe in finally releases it even when the wait times out.
            watch.destroy();
        }

        assertTrue(a.sunClock instanceof SunClockTwelveHour);
        assertEquals(View.VISIBLE, a.sunClock.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.AnalogClock).getVisibility());
        assertTrue(a.sunClock.isFlipDown());
        DataMap sent = new DataMap();
        // Each message may carry its own keys, so all of them are merged into one map; a later
        // message overwrites an earlier one on the same key.
        for (DataMap m : watch.get().received) {
            sent.putAll(m);
        }
        // The 12-hour mode travels as the int 1, and display_time must arrive as true although
        // this test never touched it.
        assertEquals(1, sent.getInt("hour12format", -1));
        assertEquals(false, sent.getBoolean("display_date", true));
        assertEquals(true, sent.getBoolean("display_time", false));
        assertEquals(true, sent.getBoolean("wholedown", false));
        // The widget must also be told, through a broadcast with ACTION_SETTINGS_UPDATED.
        Intent widgetTold = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> SunlightAppWidgetProvider.ACTION_SETTINGS_UPDATED.equals(i.getAction()))
                .findFirst().orElse(null);
        assertTrue(widgetTold != null);
    }
}
