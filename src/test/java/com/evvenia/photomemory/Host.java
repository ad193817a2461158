package com.evvenia.photomemory;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part that a device would do: Robolectric's media player knows the music file.
 */
class Host {

	static void prepare() {
		ShadowMediaPlayer.addMediaInfo( DataSource.toDataSource( "android.resource://com.evvenia.photomemory/" + R.raw.lazy_susan_part ),
				new ShadowMediaPlayer.MediaInfo( 60000, 0 ));
	}
}
