package com.evvenia.photomemory;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page and closes the activity, as the cancel button does.
 */
class RateClickListener implements DialogInterface.OnClickListener {

	final HighscoresActivity activity;

	RateClickListener( HighscoresActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( DialogInterface dialogInterface, int i ) {
		activity.saveScores();
		activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + activity.getPackageName())));
		activity.finish();
	}
}
