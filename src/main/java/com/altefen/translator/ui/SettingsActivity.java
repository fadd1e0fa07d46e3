package com.altefen.translator.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.altefen.espt.R;

/**
 * The settings screen: text size and whether the keyboard opens at start, written to the default
 * shared preferences that Preferences reads.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Changed values go to the default shared preferences, where Preferences reads them; the
        // keys in the XML must match its constants.
        addPreferencesFromResource(R.xml.preferences);
    }
}
