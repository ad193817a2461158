/*
 * Media scan callback that, when the activity's photo file exists, posts a ThumbnailQueryRunnable
 * with the stored paths to the UI thread, where views may be changed.
 */
package com.evvenia.photomemory;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Finds the new photo in the library.
 */
class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

	final SelectPixActivity activity;
	private final String[] paths;

	MediaScanListener( SelectPixActivity activity, String[] paths ) {
		this.activity = activity;
		this.paths = paths;
	}

	@Override
	public void onScanCompleted( String path, Uri uri ) {
		if( activity.photoFile.exists() ) {
			activity.runOnUiThread( new ThumbnailQueryRunnable( this, paths ) );
		}
	}
}
