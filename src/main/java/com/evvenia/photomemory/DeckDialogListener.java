/*
 * Dialog click listener whose onClick ignores the click; it only holds the activity it was created
 * with.
 */
package com.evvenia.photomemory;

import android.content.DialogInterface;

/**
 *	Does nothing
 */
class DeckDialogListener implements DialogInterface.OnClickListener {

	final DeckActivity activity;

	DeckDialogListener( DeckActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( DialogInterface dialog, int which ) {
	}

}
