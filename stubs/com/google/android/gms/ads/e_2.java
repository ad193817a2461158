package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad library's banner size helper: e_2.g.a gives the height in pixels of a
 * standard 50 dp banner, which GameActivity keeps free below the board.
 */
public class e_2 {
	public static final e_2 g = new e_2();

	public int a( Context context ) {
		return (int) ( 50 * context.getResources().getDisplayMetrics().density );
	}
}
