/*
 * Shows the app's settings screen from R.xml.settings, reading and writing the preference file
 * named by pref_appname.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The app's settings, kept in the preferences file XvideoMainActivity.sharedPref reads.
 */
public class XvideoSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before addPreferencesFromResource so the preferences load from and save to
        // that named file, not the default one.
        getPreferenceManager().setSharedPreferencesName(getResources().getString(R.string.pref_appname));
        addPreferencesFromResource(R.xml.settings);
    }
}
