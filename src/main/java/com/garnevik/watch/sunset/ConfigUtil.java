/*
 * Keeps the last known coordinates in private shared preferences and in static fields, and builds
 * an integer day stamp from the calendar. loadPrefValue fills lat and lon from the strings that
 * saveLastLocation stored.
 */
package com.garnevik.watch.sunset;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class ConfigUtil {

	public static final String PREF_CONFIG = "pref_watch_face";
	public static final String PREF_LOCATION_LAT = "pref_location_lat";
	public static final String PREF_LOCATION_LON = "pref_location_lon";

	public static double lat = 0.0;
	public static double lon = 0.0;


	public static void loadPrefValue(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				ConfigUtil.PREF_CONFIG, Context.MODE_PRIVATE);

		// Missing keys fall back to "45" and "-120". A stored string that is not a number makes
		// Double.valueOf throw NumberFormatException.
		lat = Double.valueOf(sharedPref.getString(ConfigUtil.PREF_LOCATION_LAT, "45"));
		lon = Double.valueOf(sharedPref.getString(ConfigUtil.PREF_LOCATION_LON, "-120"));


	}



	public static void saveLastLocation(Context context, String lat, String lon) {
		saveSharedPref(context, true, ConfigUtil.PREF_LOCATION_LAT, lat);
		saveSharedPref(context, true, ConfigUtil.PREF_LOCATION_LON, lon);
	}
	
	// Save one preference
	private static void saveSharedPref(Context context, boolean isString,
			String key, String val) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				PREF_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		if (!isString) {
			// Integer parsing throws on non-integer text; saveLastLocation always takes the string
			// branch.
			editor.putInt(key, Integer.valueOf(val));
		} else {
			editor.putString(key, val);
		}
		editor.commit();
	}

	public static String LPad(String sChar, String sPad, int len) {
		String result = sChar;
		// Prepends one sPad per missing character, so LPad("7", "0", 2) gives "07"; an input
		// already at len or longer comes back unchanged.
		for (int i = result.length(); i < len; i++) {
			result = sPad + result;
		}
		return new String(result);
	}

	public static int getToday() {
		Calendar c = Calendar.getInstance();
		// The year keeps all its digits while month and day are padded to two, so month 3 and day
		// 9 make the number end in 0309.
		return Integer.valueOf(LPad("" + c.get(Calendar.YEAR), "0", 2)
				+ LPad("" + (c.get(Calendar.MONTH) + 1), "0", 2)
				+ LPad("" + c.get(Calendar.DAY_OF_MONTH), "0", 2));

	}

}
