/*
 * Only BANNER and its height exist here, computed as 50 dp times the density and cut to an int.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad library's banner size: AdSize.BANNER.getHeightInPixels gives the height in
 * pixels of a standard 50 dp banner, which GameActivity keeps free below the board.
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize();

	public int getHeightInPixels( Context context ) {
		return (int) ( 50 * context.getResources().getDisplayMetrics().density );
	}
}
