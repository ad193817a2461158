/*
 * loadAd does nothing here, while the real AdView requests an ad and shows it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google's ad banner view, whose ads need Google's ad server: a plain empty view that
 * takes the banner's place in the layouts and shows no ad.
 */
public class AdView extends View {

	public AdView( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	public void loadAd( AdRequest request ) {
	}
}
