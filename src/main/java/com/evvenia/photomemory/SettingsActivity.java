package com.evvenia.photomemory;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Preferences activity.
 */

@SuppressWarnings("ALL")
public class SettingsActivity extends PreferenceActivity {

    /**
     * In Android SDKs before 3.0 this is very simple:
     * Just load resource and it is shown.
     */

    @SuppressWarnings("deprecation")
    private void loadPreferences() {
        addPreferencesFromResource(R.xml.settings);
    }

    /**
     * In SDKs from 3.0 on (API-11) we use a preference fragment.
     */

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showPreferenceFragment(Bundle savedInstanceState) {
        // On recreation the framework restores the fragment already added, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            PreferencesFragment fragment = new PreferencesFragment();
            transaction.replace(android.R.id.content, fragment);

            transaction.commit();
        }
    }

    /**
     * Picks the method that fits the SDK version.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 11 (Honeycomb) is the first level with fragments.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) loadPreferences();
        else showPreferenceFragment(savedInstanceState);
    }
}
