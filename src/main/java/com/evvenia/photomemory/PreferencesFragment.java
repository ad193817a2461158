/*
 * Inflates the preference screen from the settings XML in onCreate, after the superclass has set
 * up the fragment's preference manager.
 */
package com.evvenia.photomemory;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Shows the preferences of res/xml/settings, which SettingsManager reads.
 */
public class PreferencesFragment extends PreferenceFragment {

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		addPreferencesFromResource( R.xml.settings );
	}
}
