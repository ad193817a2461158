/*
 * SettingsManager keeps the app's settings in the default shared preferences and plays the looping
 * background music. The constructor loads stored values when PrefVersion is 53, otherwise it
 * writes the current defaults and stores that version. savePrefs writes only the sound, welcome,
 * run number, deck count and storage path values, while loadPrefs also reads the tablecloth, mark,
 * card back, music, keepPairs and flashCards keys. The "storage" path written here is the root
 * Deck uses for deck directories. setSoundView must run before soundToggle, which uses the icon it
 * stores.
 */
package com.evvenia.photomemory;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class SettingsManager {

	private static short adVariant = 1;
	private SharedPreferences prefs;
	Context context;
	int tableclothId = R.drawable.table_orange;
	int	markId = R.drawable.mark1;
	int cardbackId = R.drawable.cardback1;
	boolean soundOn = true;
	boolean playing = false;
	int musicId = R.raw.lazy_susan_part;
	int runNumber = 0;
	boolean keepPairs = false;
	boolean flashCards = false;
	boolean welcomeShown = false;
	boolean externalStorage = true;
	String storagePath;
	MediaPlayer player;
	ImageView soundIcon;
	int deckCount;
	Uri mediaUri;

	public SettingsManager(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		//Store the defaults when the preference version differs.
		if( prefs.getInt( "PrefVersion", 0 ) == 53 ) {
			loadPrefs();
		} else {
			this.savePrefs();
			prefs.edit().putInt("PrefVersion", 53).commit();
		}
	}

	/**
	 * Unlike Deck.countDecks, this only counts index files and deletes nothing.
	 */
	public static int countDecks( Context context ) {
		int num = 0;
		for( int set = 0; set < 5; ++ set ) {
			if( Deck.deckExists( context, set )) {
				++ num;
			}
		}
		return num;
	}

	private File storageDir() {
		// getExternalFilesDir returns null when external storage is unavailable; the internal
		// files directory is then used and externalStorage records that.
		File storageDir = context.getExternalFilesDir( null );
		if( storageDir == null ) {
			externalStorage = false;
			storageDir = context.getFilesDir();
		}
		return storageDir;
	}

	private Uri defaultMediaUri() {
		Uri mu = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		if( mu == null ) {
			mu = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		}
		return mu;
	}

	public void loadPrefs() {
		storagePath = prefs.getString( "storage", context.getFilesDir().getAbsolutePath());
		mediaUri = defaultMediaUri();
		tableclothId = prefs.getInt("tablecloth", R.drawable.table_orange);
		markId = prefs.getInt("mark", R.drawable.mark1);
		cardbackId = prefs.getInt("cardback", R.drawable.cardback1);
		soundOn = prefs.getBoolean("sound", true);
		String musicName = prefs.getString("music", "lazy_susan_part");
		// getIdentifier returns 0 when no raw resource has this name.
		musicId = context.getResources().getIdentifier(musicName, "raw", context.getPackageName());
		welcomeShown = prefs.getBoolean("welcome",false);
		keepPairs = prefs.getBoolean("keepPairs",false);
		flashCards = prefs.getBoolean("flashCards", false);
		runNumber = prefs.getInt("RunNumber", 0);
		// The count comes from the deck files, not from the stored "numOfDecks" value.
		deckCount = countDecks( context );
	}

	/**
	 * Load an ad into the provided view
	 * @param view	The ad view.
	 */
	public void loadAd(View view) {
		try {
			// Loads the AsyncTask class before the ad request; any failure is ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
		// Only adVariant 2 adds the test devices; the value 1 set here builds a plain request.
		AdRequest adRequest = adVariant == 2 ? new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice( "YOUR_TEST_DEVICE_ID" ).build() : new AdRequest.Builder().build();
		((AdView)view).loadAd( adRequest );
	}

	/**
	 * 	Sets callback for sound icon and if sound on, starts music
	 * @param soundView	The sound icon view.
	 */
	public void setSoundView(ImageView soundView) {
		soundIcon = soundView;
		if( soundOn ) {
			soundIcon.setImageResource( R.drawable.sound );
			startMusic();
		} else {
			soundIcon.setImageResource(R.drawable.nosound);
			stopMusic();
		}
	}

	/**
	 * Each value is committed separately, and the storage path is worked out again on every save.
	 */
	public void savePrefs() {
		prefs.edit().putBoolean("sound", this.soundOn).commit();
		prefs.edit().putBoolean("welcome", this.welcomeShown).commit();
		prefs.edit().putInt( "RunNumber", this.runNumber ).commit();
		prefs.edit().putInt( "numOfDecks", deckCount ).commit();
		storagePath = storageDir().toString();
		prefs.edit().putString( "storage", storagePath ).commit();
		mediaUri = defaultMediaUri();
	}

	/**
	 * Turn on the music.
	 */
	public void startMusic() {
		// Each start creates a new player; playing lets stopMusic release only when a player was
		// started.
		player = MediaPlayer.create(context, musicId);
		player.setLooping(true);
		player.start();
		playing = true;
	}

	/**
	 * Turn off the music.
	 */
	public void stopMusic() {
		if( playing ) {
			player.release();
			playing = false;
		}
	}

	/**
	 * Increase the number of completed game runs.
	 * @return  true if the third run was just completed.
	 */
	public boolean incrementRunNumber() {
		++ runNumber;
		savePrefs();
		// True only when the count reaches exactly 3, so later runs return false.
		if( runNumber == 3 ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if the card version changed and store the current one.
	 * @return  true if version changed
	 */
	public boolean checkCardVersion() {
		// Stores 91 at once, so only the first call after the stored value differs returns true.
		boolean refresh = prefs.getInt( "cardVersion", 0 ) != 91;
		prefs.edit().putInt( "cardVersion", 91 ).commit();
		return refresh;
	}

	/**
	 * Turns music on and off and returns new flag.
	 */
	public boolean soundToggle() {
		if( soundOn ) {
			stopMusic();
			soundIcon.setImageResource( R.drawable.nosound );
			soundOn = false;
		} else {
			soundOn = true;
			soundIcon.setImageResource( R.drawable.sound );
			startMusic();
		}
		savePrefs();
		return soundOn;
	}
	}
