/*
 * Runnable that turns a card view face down: it shows the shared card back bitmap and sets the
 * view's tag to false.
 */
package com.evvenia.photomemory;

import android.widget.ImageView;

/**
 * For resetting the card view.
 */
class ResetCardRunnable implements Runnable {

	final GameActivity activity;
	private final ImageView imageView;

	ResetCardRunnable(GameActivity activity,ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		imageView.setImageBitmap( GameActivity.cardBack );
		imageView.setTag( false );
	}
}
