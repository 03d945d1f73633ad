/*
 * Builds the settings screen from the settings XML resource and routes clicks on the sendFeedback
 * entry to Utils.sendFeedback.
 */
package com.melvevik.privshot.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.melvevik.privshot.R;
import com.melvevik.privshot.ui.Utils;

/**
 * The upload network setting (key networkSettings, read by Preferences), change code and send
 * feedback.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        findPreference("sendFeedback").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Utils.sendFeedback(SettingsActivity.this);
                // Returning true marks the click as handled.
                return true;
            }
        });
    }
}
