/*
 * Dialog click handler that stores whether the activity's skip box is checked as welcomeShown in
 * the helper settings and saves the preferences in either case.
 */
package com.evvenia.photomemory;

import android.content.DialogInterface;

/**
 * Checks the welcome preference.
 */
class StartDialogListener implements DialogInterface.OnClickListener {

	final StartActivity activity;

	StartDialogListener( StartActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( DialogInterface dialogInterface, int which) {
		if( activity.isSkipChecked()) {
			activity.helper.welcomeShown = true;
			activity.helper.savePrefs();
		} else {
			activity.helper.welcomeShown = false;
			activity.helper.savePrefs();
		}
	}
}
