/*
 * Checks Scheduler.ComputeDaySchedule on fixed days and places, reading the DaySchedule it returns
 * in minutes after local midnight. The schedule helper builds a calendar at noon in a named zone
 * plus a bare Location, so results depend on the date, zone and coordinates given rather than on
 * the machine. The tests cover sunrise and sunset times and event order, the clamped values for
 * events that do not happen, and the sign of the moon percentage. A last test checks the
 * neighbouring-day moonrise and moonset fields under the default zone, since it uses the current
 * time.
 */
package com.renledor.lib.sun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

/** The day's schedule from Scheduler.ComputeDaySchedule. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

    static DaySchedule schedule(String zone, double lat, double lon, int year, int month, int day) {
        Calendar noon = Calendar.getInstance(TimeZone.getTimeZone(zone));
        // clear drops the current seconds and milliseconds, so the calendar is exactly noon on the
        // given day; months are 1-based here, while Calendar counts from 0.
        noon.clear();
        noon.set(year, month - 1, day, 12, 0, 0);
        Location place = new Location("test");
        place.setLatitude(lat);
        place.setLongitude(lon);
        return Scheduler.ComputeDaySchedule(noon, place);
    }

    @Test
    public void berlinMidsummerHasItsPublishedTimesInDayOrder() {
        DaySchedule ds = schedule("Europe/Berlin", 52.52, 13.405, 2024, 6, 21);
        // 283 and 1293 minutes, each within 2 minutes.
        assertEquals(4 * 60 + 43, ds.getTimeSunrise(), 2);
        assertEquals(21 * 60 + 33, ds.getTimeSunSet(), 2);
        // The nine events in day order, from getTimeAD to getTimeAT; each must come strictly later
        // than the one before.
        int[] order = {ds.getTimeAD(), ds.getTimeND(), ds.getTimeCD(), ds.getTimeSunrise(),
                ds.getTimeSolarNoon(), ds.getTimeSunSet(), ds.getTimeCT(), ds.getTimeNT(), ds.getTimeAT()};
        for (int i = 1; i < order.length; i++) {
            assertTrue("event " + i + " of " + java.util.Arrays.toString(order), order[i - 1] < order[i]);
        }
        // The sun stays above -18 degrees all night in Berlin at midsummer.
        assertEquals(0, ds.getTimeAD());
        // 0 and 1439, the first and last minute of the day, stand for an event that does not
        // happen.
        assertEquals(1439, ds.getTimeAT());
    }

    @Test
    public void polarSummerTakesTheNoEventBranches() {
        // At 69.65 degrees north on the solstice none of these six events comes, so the three
        // fields ending in D clamp to 0 and the three ending in T clamp to 1439.
        DaySchedule ds = schedule("Europe/Oslo", 69.65, 18.96, 2024, 6, 21);
        assertEquals(0, ds.getTimeAD());
        assertEquals(0, ds.getTimeND());
        assertEquals(0, ds.getTimeCD());
        assertEquals(1439, ds.getTimeCT());
        assertEquals(1439, ds.getTimeNT());
        assertEquals(1439, ds.getTimeAT());
    }

    @Test
    public void moonPercentageIsNegativeWhileWaning() {
        // Full moon on 2024-06-22.
        int waxing = schedule("UTC", 0, 0, 2024, 6, 18).getPercentMoon();
        // Four days before and after, at latitude and longitude zero; the waxing value must lie
        // between 50 and 100, and the waning one must have the same size but a negative sign.
        int waning = schedule("UTC", 0, 0, 2024, 6, 26).getPercentMoon();
        assertTrue("waxing " + waxing, waxing > 50 && waxing < 100);
        assertTrue("waning " + waning, waning < -50 && waning > -100);
    }

    @Test
    public void tomorrowsMoonriseAndYesterdaysMoonsetComeFromTheNeighbouringDays() {
        // The test changes the process default zone, so the finally block restores it even when an
        // assert fails.
        TimeZone saved = TimeZone.getDefault();
        try {
            // One of the two zones holds the hours at which local fields read as UTC fall on another day.
            for (int east : new int[] {1, -1}) {
                // Etc zone names invert the sign: Etc/GMT-12 is twelve hours ahead of UTC and
                // Etc/GMT+12 twelve hours behind, matching longitude 180 east and west.
                TimeZone.setDefault(TimeZone.getTimeZone(east > 0 ? "Etc/GMT-12" : "Etc/GMT+12"));
                Location place = new Location("test");
                place.setLongitude(180 * east);
                // Uses the current time, so which of the two zones reaches the day-boundary case
                // depends on when the test runs.
                DaySchedule today = Scheduler.ComputeDaySchedule(Calendar.getInstance(), place);
                // add keeps the time of day, so next and previous differ from today only in the
                // date.
                Calendar next = Calendar.getInstance();
                next.add(Calendar.DATE, 1);
                Calendar previous = Calendar.getInstance();
                previous.add(Calendar.DATE, -1);
                assertEquals("zone " + east, Scheduler.ComputeDaySchedule(next, place).getTimeMoonRise(),
                        today.getTimeMoonRiseFD());
                assertEquals("zone " + east, Scheduler.ComputeDaySchedule(previous, place).getTimeMoonSet(),
                        today.getTimeMoonSetPD());
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
