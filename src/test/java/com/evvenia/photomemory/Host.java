/*
 * Prepares the process for the app the way a device would, and offers helpers to the tests:
 * prepare must run first in each test, photo writes solid-colour PNGs, deck saves a deck built
 * from such photos, and follow turns the next started intent into a running activity.
 */
package com.evvenia.photomemory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part that a device would do: Robolectric's media player knows the music file, and
 * the media store stand-in serves the photos of the Pictures folder.
 * The rest helps the tests: photos made on the spot, decks built from them, and following the
 * intent an activity sends.
 */
class Host {

	static void prepare() throws ReflectiveOperationException {
		// A fresh process: the high score counts start at zero.
		Field counts = HighscoresActivity.class.getDeclaredField( "scoreCounts" );
		counts.setAccessible( true );
		counts.set( null, new int[ 2 ] );
		// Gives Robolectric's media player a 60000 ms entry for the music resource; without it,
		// the player has no info for that source.
		ShadowMediaPlayer.addMediaInfo( DataSource.toDataSource( "android.resource://com.evvenia.photomemory/" + R.raw.lazy_susan_part ),
				new ShadowMediaPlayer.MediaInfo( 60000, 0 ));
		Robolectric.setupContentProvider( MediaStoreProvider.class, "media" );
	}

	static File photo( File dir, String name, int width, int height, int hue ) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		// The hue is in degrees, at full saturation and value, so hue 0 is red and hue 120 is
		// green.
		bitmap.eraseColor( Color.HSVToColor( new float[]{ hue, 1, 1 }));
		dir.mkdirs();
		File file = new File( dir, name );
		try( FileOutputStream out = new FileOutputStream( file )) {
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		return file;
	}

	static Deck deck( Context context, int slot, int cards ) throws IOException {
		// Each slot gets its own photos folder under the app's storage path, so decks share no
		// files.
		File dir = new File( new SettingsManager( context ).storagePath, "photos" + slot );
		Deck deck = new Deck( context, slot );
		// Card c is a 40x30 PNG of hue c times 20, so card 3 has hue 60.
		for( int c = 0; c < cards; ++ c ) deck.addImage( photo( dir, c + ".png", 40, 30, c * 20 ).getPath(), 0 );
		deck.name = "Deck" + slot;
		deck.save();
		return deck;
	}

	static <T extends Activity> T follow( Activity from, Class<T> target ) {
		// Takes the intent off the shadow's queue, so each started activity is followed only once.
		Intent intent = shadowOf( from ).getNextStartedActivity();
		assertEquals( target.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity( target, intent ).setup().get();
	}
}
