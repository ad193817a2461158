/*
 * DeckBuildTask builds a deck in the background and reports progress on the activity's progress
 * bar. onPreExecute shows the bar and sets the activity's generating flag. doInBackground runs
 * buildDeck, which empties the target slot, adds each selected picture through Deck.addImage,
 * saves the deck and increments the saved deck count. onPostExecute hides the bar, shows the deck
 * in newDeckView and clears the flag.
 */
package com.evvenia.photomemory;

import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * Builds a new deck from the selected images in the background.
 */
class DeckBuildTask extends AsyncTask {

	final DeckActivity activity;
	ProgressBar progressBar;
	int progress;

	DeckBuildTask( DeckActivity activity ) {
		this.activity = activity;
	}

	protected Deck buildDeck( Void... params ) {
		// Keep the old name before deleting the existing deck.
		String name = "";
		if( Deck.deckExists( DeckActivity.appContext, activity.newDeckSet )) {
			name = new Deck( DeckActivity.appContext, activity.newDeckSet ).name;
			Deck.deleteDeck( DeckActivity.appContext, activity.newDeckSet );
		}
		// The old directory is gone, so this deck finds no index and starts empty with the kept
		// name.
		Deck newDeck = new Deck( DeckActivity.appContext, activity.newDeckSet );
		newDeck.name = name;

		// Put together the image cursor
		String[] mediaCols = { "_id", "_data", "orientation" };
		Cursor mediaCursor = activity.getContentResolver().query(
			activity.mediaUri, mediaCols, null, null, null);
		// These indexes are reused on the per-image cursors below, which are queried with the same
		// columns.
		int pathColumn = mediaCursor.getColumnIndex("_data");
		int orientationColumn = mediaCursor.getColumnIndex("orientation");

		// Fill the new Deck.
		ArrayList<Integer> selectedImages = activity.getIntent().getIntegerArrayListExtra("selected");
		String path;
		int orientationCode;
		// Each image adds two chunks, so the bar ends near 100; with 3 images the chunk is 16 and
		// the bar ends at 96.
		int chunkSize = 50 / selectedImages.size();
		for( int id : selectedImages ) {
			progress += chunkSize;
			publishProgress( new Integer[]{ progress } );
			// Each pass closes the previous cursor before querying a single row; the first pass
			// closes the full-list cursor.
			mediaCursor.close();
			mediaCursor = activity.getContentResolver().query(activity.mediaUri, mediaCols, "_id=" + id, null, null );
			mediaCursor.moveToFirst();
			progress += chunkSize;
			publishProgress( new Integer[]{ progress } );
			path = mediaCursor.getString( pathColumn );
			orientationCode = mediaCursor.getInt( orientationColumn );
			newDeck.addImage( path, orientationCode );
		}

		// Save and close.
		newDeck.save();
		mediaCursor.close();
		++ DeckActivity.settings.deckCount;
		DeckActivity.settings.savePrefs();
		return  newDeck;
	}

	protected void finishDeck( Deck newDeck ) {
		progressBar.setVisibility( ProgressBar.INVISIBLE );
		newDeck.showDeck( DeckActivity.newDeckView );
		activity.generating = false;
	}

	protected void updateProgress( Integer... prog ) {
		progressBar.setProgress( prog[0] );
	}

	@Override
	protected Object doInBackground(Object... params) {
		// buildDeck takes no arguments from params.
		return buildDeck();
	}

	@Override
	protected void onPostExecute(Object result) {
		finishDeck((Deck)result);
	}

	@Override
	protected void onPreExecute() {
		progressBar = activity.findViewById(R.id.progressBar1);
		progressBar.setVisibility( ProgressBar.VISIBLE );
		progressBar.setProgress( 0 );
		progress = 0;
		activity.generating = true;
	}

	@Override
	protected void onProgressUpdate(Object ... progress) {
		// publishProgress is given Integer arrays, so the array received here is cast back to
		// Integer[].
		updateProgress( (Integer[])progress );
	}
}
//end class DeckBuildTask
