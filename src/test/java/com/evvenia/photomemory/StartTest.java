/*
 * Checks the first launch: StartActivity builds deck 0, Photo-Memory, with 15 cards and shows the
 * welcome dialog, and a stored skip keeps that dialog away on the next launch while deck 0 keeps
 * its 15 cards.
 */
package com.evvenia.photomemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		// Resets the score counts and registers the music file and the photo provider before any
		// activity starts.
		Host.prepare();
	}

	@Test
	public void firstStartBuildsDeckZeroAndSkipIsStored() {
		StartActivity start = Robolectric.buildActivity( StartActivity.class, new Intent( Intent.ACTION_MAIN )).setup().get();
		Deck deck = new Deck( start, 0 );
		assertEquals( "Photo-Memory", deck.name );
		assertEquals( 15, deck.size );
		assertTrue( deck.imageFile( 14 ).exists());

		AlertDialog manual = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue( manual.isShowing());
		// The dialog shows the app's name with its version.
		assertEquals( "PhotoMemory (1.0)", ((TextView) manual.findViewById( R.id.version )).getText().toString());
		((CheckBox) manual.findViewById( R.id.skipWelcome )).setChecked( true );
		manual.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		shadowOf( Looper.getMainLooper()).idle();
		ShadowDialog.reset();

		Robolectric.buildActivity( StartActivity.class ).setup();
		assertNull( ShadowDialog.getLatestDialog());
		assertEquals( 15, new Deck( start, 0 ).size );
	}
}
