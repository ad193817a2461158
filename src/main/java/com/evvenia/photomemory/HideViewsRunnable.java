/*
 * Runnable that makes two card views invisible when run; INVISIBLE keeps their layout space, so
 * surrounding views do not move.
 */
package com.evvenia.photomemory;

import android.view.View;
import android.widget.ImageView;

/**
 * For making the current cards disappear.
 */
class HideViewsRunnable implements Runnable {
	private final ImageView firstView;
	private final ImageView secondView;

	HideViewsRunnable( ImageView firstView, ImageView secondView ) {
		this.firstView = firstView;
		this.secondView = secondView;
	}

	@Override
	public void run() {
		firstView.setVisibility( View.INVISIBLE);
		secondView.setVisibility( View.INVISIBLE);
	}
}
