package com.renledor.lib.sun;

import java.time.LocalDate;
import java.time.ZoneOffset;

/**
 * A Julian day number, counted in days from noon UT of 4713 BC; JD 2440587.5 is 1970-01-01 00:00
 * UTC.
 */
public class JulianDay {

	static final double UNIX_EPOCH_JD = 2440587.5;
	static final double MILLIS_PER_DAY = 86400000.0;

	final double jd;

	/** The current instant. */
	public JulianDay() {
		jd = fromMillis(System.currentTimeMillis());
	}

	/** 00:00 UTC of the given date; month runs 1..12. */
	public JulianDay(int year, int month, int day) {
		jd = fromMillis(LocalDate.of(year, month, day).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
	}

	static double fromMillis(long millis) {
		return UNIX_EPOCH_JD + millis / MILLIS_PER_DAY;
	}

	static long toMillis(double jd) {
		return Math.round((jd - UNIX_EPOCH_JD) * MILLIS_PER_DAY);
	}
}
