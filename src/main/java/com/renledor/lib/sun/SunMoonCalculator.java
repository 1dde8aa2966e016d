package com.renledor.lib.sun;

import org.shredzone.commons.suncalc.MoonPosition;
import org.shredzone.commons.suncalc.MoonTimes;
import org.shredzone.commons.suncalc.SunTimes;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * Sun and moon events of the day that holds a given UTC instant at a given place, as Julian days.
 * The day is the place's mean solar day, from one local midnight of the sun to the next, so its
 * events keep their daily order. The astronomy is handed on to commons-suncalc.
 */
public class SunMoonCalculator {

	/** What sunRise and sunSet mean: the true sunrise and sunset, or a twilight's dawn and dusk. */
	public enum TWILIGHT {
		TWILIGHT_ASTRONOMICAL(SunTimes.Twilight.ASTRONOMICAL),
		TWILIGHT_NAUTICAL(SunTimes.Twilight.NAUTICAL),
		TWILIGHT_CIVIL(SunTimes.Twilight.CIVIL);

		final SunTimes.Twilight twilight;

		TWILIGHT(SunTimes.Twilight twilight) {
			this.twilight = twilight;
		}
	}

	/** Events as Julian days, -1 where the event does not happen. */
	public double sunRise = -1, sunSet = -1, sunTransit = -1, moonRise = -1, moonSet = -1, moonTransit = -1;

	private final double latDeg, lonDeg;
	private final ZonedDateTime dayStart;
	private SunTimes.Twilight twilight = SunTimes.Twilight.VISUAL;

	/** The time is UTC, month 1..12; longitude and latitude in radians, east and north positive. */
	public SunMoonCalculator(int year, int month, int day, int hour, int minute, int second,
			double lonRadians, double latRadians) {
		latDeg = Math.toDegrees(latRadians);
		lonDeg = Math.toDegrees(lonRadians);
		// Local mean time runs 4 minutes (240 s) ahead of UTC for each degree east.
		long solarShift = Math.round(lonDeg * 240.0);
		ZonedDateTime utc = ZonedDateTime.of(year, month, day, hour, minute, second, 0, ZoneOffset.UTC);
		dayStart = utc.plusSeconds(solarShift).toLocalDate().atStartOfDay(ZoneOffset.UTC).minusSeconds(solarShift);
	}

	public void setTwilight(TWILIGHT t) {
		twilight = t.twilight;
	}

	public void calcSunAndMoon() {
		SunTimes sun = SunTimes.compute().on(dayStart).at(latDeg, lonDeg)
				.limit(Duration.ofDays(1)).twilight(twilight).execute();
		sunRise = toJulian(sun.getRise());
		sunSet = toJulian(sun.getSet());
		sunTransit = toJulian(sun.getNoon());

		// The moon does not depend on the twilight, so a later call keeps the first one's moon.
		if (moonTransit == -1) {
			// A day without a moonrise or moonset shows the next one.
			MoonTimes moon = MoonTimes.compute().on(dayStart).at(latDeg, lonDeg)
					.limit(Duration.ofDays(30)).execute();
			moonRise = toJulian(moon.getRise());
			moonSet = toJulian(moon.getSet());
			moonTransit = toJulian(highestMoon());
		}
	}

	/** The moment of the day when the moon stands highest: ten-minute steps, then minutes. */
	private ZonedDateTime highestMoon() {
		ZonedDateTime best = dayStart;
		for (int step : new int[] {10, 1}) {
			ZonedDateTime from = step == 10 ? dayStart : best.minusMinutes(10);
			ZonedDateTime to = step == 10 ? dayStart.plusDays(1) : best.plusMinutes(10);
			double highest = -Double.MAX_VALUE;
			for (ZonedDateTime t = from; !t.isAfter(to); t = t.plusMinutes(step)) {
				double altitude = MoonPosition.compute().on(t).at(latDeg, lonDeg).execute().getAltitude();
				if (altitude > highest) {
					highest = altitude;
					best = t;
				}
			}
		}
		return best;
	}

	private static double toJulian(ZonedDateTime time) {
		return time == null ? -1 : JulianDay.fromMillis(time.toInstant().toEpochMilli());
	}

	/** {year, month, day, hour, minute, second} in UTC, to the nearest second. */
	public static int[] getDate(double jd) {
		ZonedDateTime t = ZonedDateTime.ofInstant(
				java.time.Instant.ofEpochSecond(Math.round(JulianDay.toMillis(jd) / 1000.0)), ZoneOffset.UTC);
		return new int[] {t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()};
	}
}
