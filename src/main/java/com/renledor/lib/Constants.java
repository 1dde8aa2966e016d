package com.renledor.lib;

public class Constants {

	/*
	 * Set of constants for config component
	 */
	private Constants() {
		// hide the implicit one
	}

	// Message path for sunlight config
	public static final String PATH_WITH_SUNLIGHT = "/watch_face_config/CONFIG_SUNLIGHT";
	/**
	 * Keys of the display settings carried in config messages; they must match on both sides of
	 * the exchange.
	 */
	public static final String	KEY_DISPLAY_DATE = "display_date";
	public static final String	KEY_DISPLAY_TIME = "display_time";
	public static final String	KEY_DISPLAY_MONTH = "display_month";
	public static final String	KEY_HOUR12_FORMAT = "hour12format";
	public static final String	KEY_WHOLE_DOWN = "wholedown";
}
