/*
 * Grid click handler that toggles the clicked picture's id in the shared selection list, asks the
 * adapter to redraw that cell so its frame appears or disappears, and shows the new selection
 * count.
 */
package com.evvenia.photomemory;

import android.view.View;
import android.widget.AdapterView;

/**
 * HIDE/SHOW the frame
 */
class PixItemClickListener implements AdapterView.OnItemClickListener {
	final SelectPixActivity activity;

	PixItemClickListener(SelectPixActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Toggle selection
		SelectPixActivity.cursor.moveToPosition( position );
		// idColumn is set in PixAdapter.
		int imageId = SelectPixActivity.cursor.getInt( SelectPixActivity.idColumn );
		if( SelectPixActivity.selectedIds != null && SelectPixActivity.selectedIds.contains( imageId )) {
			// Removing by index avoids remove(int), which would treat the id as a list position.
			SelectPixActivity.selectedIds.remove(SelectPixActivity.selectedIds.indexOf(imageId));
		} else {
			SelectPixActivity.selectedIds.add(imageId);
		}
		// Refresh frame
		SelectPixActivity.pictureGrid.getAdapter().getView(position, v, SelectPixActivity.pictureGrid);
		// Refresh count
		SelectPixActivity.pixCountView.setText("" + SelectPixActivity.selectedIds.size());
	}
}
