package com.garnevik.watch.sunset;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The five clock settings, kept in the default shared preferences that MyActivity and the widget
 * read.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
