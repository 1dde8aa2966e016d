package com.renledor.lib.sun;

import org.shredzone.commons.suncalc.MoonIllumination;

import java.time.Instant;

/**
 * The moon's phase at one instant, handed on to commons-suncalc's MoonIllumination.
 */
public class Moon {

	private final MoonIllumination illumination;

	public Moon(JulianDay day) {
		illumination = MoonIllumination.compute()
				.on(Instant.ofEpochMilli(JulianDay.toMillis(day.jd))).execute();
	}

	/** Lit part of the disc, 0..100. */
	public int illuminatedPercentage() {
		return (int) Math.round(illumination.getFraction() * 100.0);
	}

	/** The phase angle runs from -180 (new) through 0 (full) to 180 (new); past full it wanes. */
	public boolean isWaning() {
		return illumination.getPhase() > 0.0;
	}
}
