package com.evvenia.photomemory;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Selects the newly scanned photo and refreshes the picture cursor.
 */
class ThumbnailQueryRunnable implements Runnable {

	final MediaScanListener parent;
	private final String[] paths;

	ThumbnailQueryRunnable( MediaScanListener parent, String[] paths ) {
		this.parent = parent;
		this.paths = paths;
	}

	@Override
	public void run() {
		String[] tempCols = { "_id", "_data" };
		// paths supplies the argument for the single _data=? placeholder.
		Cursor tempCursor = parent.activity.getContentResolver().query( parent.activity.mediaUri, tempCols, "_data=?", paths, null );
		if( tempCursor.getCount() > 0 ) {
			tempCursor.moveToFirst();
			int idColumn = tempCursor.getColumnIndex( "_id" );
			int photoId = tempCursor.getInt( idColumn );
			// The return value is discarded. The call is made so the micro thumbnail exists before
			// the grid asks for it.
			MediaStore.Images.Thumbnails.getThumbnail( parent.activity.getContentResolver(), photoId, MediaStore.Images.Thumbnails.MICRO_KIND, null );
			String[] mediaCols = { "_id", "_data", "orientation" };
			// Requeried so the new photo is counted. It uses the same columns as PixAdapter, so
			// SelectPixActivity.idColumn and orientationColumn stay valid.
			SelectPixActivity.cursor.close();
			SelectPixActivity.cursor = parent.activity.getContentResolver().query( parent.activity.mediaUri, mediaCols, null, null, null );
			SelectPixActivity.selectedIds.add( photoId );
			// Selecting position getCount() scrolls the grid to its end.
			SelectPixActivity.pictureGrid.setSelection( SelectPixActivity.pictureGrid.getCount() );
			SelectPixActivity.pixCountView.setText( "" + SelectPixActivity.selectedIds.size() );
		}
		tempCursor.close();
	}
}
