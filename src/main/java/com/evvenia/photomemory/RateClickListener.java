/*
 * Handles the rate dialog's positive button: it opens the market Uri built from the app's package
 * name, then hands the click to the parent listener.
 */
package com.evvenia.photomemory;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page, then saves the scores and closes the activity as the cancel button
 * does.
 */
class RateClickListener extends HighscoresDialogListener {

	RateClickListener( HighscoresActivity activity ) {
		super( activity );
	}

	@Override
	public void onClick( DialogInterface dialogInterface, int i ) {
		activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + activity.getPackageName())));
		super.onClick( dialogInterface, i );
	}
}
