/*
 * Reports whether the device's time setting uses 24-hour format, via Android's DateFormat.
 */
package com.garnevik.watch.sunset.unit;

import android.content.Context;
import android.text.format.DateFormat;

public class CommonFunction {
    public static boolean is24HourFormat(Context ctx) {
        return DateFormat.is24HourFormat(ctx);
    }
}
