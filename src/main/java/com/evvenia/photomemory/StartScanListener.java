/*
 * Scan completion callback whose body is empty; it only holds the activity it was created with.
 */
package com.evvenia.photomemory;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * 	Ignores the completion of the media scan.
 */
class StartScanListener implements MediaScannerConnection.OnScanCompletedListener {

	final StartActivity activity;

	StartScanListener( StartActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onScanCompleted( String s, Uri uri ) {
	}
}
