/*
 * Runnable that, when run, sets the fullscreen flag on the given activity's window, hiding the
 * status bar.
 */
package com.evvenia.photomemory;

import android.view.WindowManager;

/**
 * For switching to fullscreen mode.
 */
class FullscreenRunnable implements Runnable {

	final SelectPixActivity activity;

	FullscreenRunnable(SelectPixActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
