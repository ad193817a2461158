/*
 * Prints the visible text of the launch screen and, if one opened, of the latest dialog, as
 * bracketed lines in depth-first view order.
 */
package com.evvenia.photomemory;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host as a launcher does on a fresh install, and prints what it shows:
 * mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Host.prepare();
		// An explicit launcher intent, so the activity sees what a home screen sends.
		Intent launcher = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER );
		StartActivity start = Robolectric.buildActivity( StartActivity.class, launcher ).setup().get();
		print( start.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if( dialog != null ) print( dialog.getWindow().getDecorView());
	}

	private static void print( View view ) {
		// Hidden text views are skipped, and every group is walked child by child, so nested text
		// prints in layout order.
		if( view instanceof TextView && view.isShown()) System.out.println( "[" + ((TextView) view).getText() + "]" );
		if( view instanceof ViewGroup )
			for( int c = 0; c < ((ViewGroup) view).getChildCount(); ++ c ) print( ((ViewGroup) view).getChildAt( c ));
	}
}
