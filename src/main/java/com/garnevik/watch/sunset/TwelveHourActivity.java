/*
 * Subclass of MainActivity that exposes the main layout resource id as a constant.
 */
package com.garnevik.watch.sunset;

public class TwelveHourActivity extends MainActivity {
    public static final int ACTIVITY_MAIN = R.layout.activity_main;
}
