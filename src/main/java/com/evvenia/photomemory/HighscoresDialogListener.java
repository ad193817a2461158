package com.evvenia.photomemory;

import android.content.DialogInterface;

/**
 * Saves the scores and closes the activity when the dialog is confirmed.
 */
class HighscoresDialogListener implements DialogInterface.OnClickListener {

	final HighscoresActivity activity;

	HighscoresDialogListener( HighscoresActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( DialogInterface dialogInterface, int i ) {
		// Scores are saved before finish() so they are written while the activity is still open.
		activity.saveScores();
		activity.finish();
	}
}
