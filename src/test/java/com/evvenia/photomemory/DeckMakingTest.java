/*
 * Drives deck making through the real screens: StartActivity opens SelectPixActivity, grid taps
 * build a selection, and saving hands over to DeckActivity, whose background generation the tests
 * poll. Every test starts from eleven coloured PNGs in the public Pictures folder, which the app
 * sees through the media store provider that Host registers, and the Scanner shadow makes media
 * scans end at once.
 */
package com.evvenia.photomemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeckMakingTest.Scanner.class)
public class DeckMakingTest {
	File pictures;
	StartActivity start;

	/**
	 * The device's media scanner: it reports each scanned file as done.
	 */
	@Implements(MediaScannerConnection.class)
	public static class Scanner {
		@Implementation
		protected static void scanFile( Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener callback ) {
			// Calls back synchronously, once per path and with a null Uri, so code waiting on a
			// scan goes on before scanFile returns.
			for( String path : paths ) callback.onScanCompleted( path, null );
		}
	}

	@Before
	public void setUp() throws Exception {
		// Runs before StartActivity is built, so the provider and the music file are registered
		// when it starts.
		Host.prepare();
		start = Robolectric.buildActivity( StartActivity.class ).setup().get();
		pictures = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES );
		// Writes photo10.png to photo20.png: even p gives 320x240, odd p gives 240x320, and the
		// hue is p times 30, so p = 3 makes photo13.png, 240x320, hue 90.
		for( int p = 0; p < 11; ++ p ) Host.photo( pictures, "photo" + ( p + 10 ) + ".png", p % 2 == 0 ? 320 : 240, p % 2 == 0 ? 240 : 320, p * 30 );
	}

	private static void idle() {
		shadowOf( Looper.getMainLooper()).idle();
	}

	private static void tap( SelectPixActivity select, int position ) {
		GridView grid = select.findViewById( R.id.pictureGrid );
		// Builds the cell for the position and clicks it, reaching the grid's item listener as a
		// tap would.
		grid.performItemClick( grid.getAdapter().getView( position, null, grid ), position, 0 );
	}

	private static String count( SelectPixActivity select ) {
		return ((TextView) select.findViewById( R.id.pixCount )).getText().toString();
	}

	private static DeckActivity save( SelectPixActivity select ) throws InterruptedException {
		select.buttonSave( null );
		DeckActivity decks = Host.follow( select, DeckActivity.class );
		// Polls up to 200 rounds of 50 ms, ten seconds in all, idling the looper each round so
		// that what the generation posts gets delivered.
		for( int wait = 0; wait < 200 && decks.generating; ++ wait ) {
			Thread.sleep( 50 );
			idle();
		}
		assertFalse( decks.generating );
		return decks;
	}

	@Test
	public void tappedPhotosBecomeANewDeck() throws Exception {
		// A deck left unsaved, and a damaged file among the photos.
		new Deck( start, 3 ).addImage( new File( pictures, "photo10.png" ).getPath(), 0 );
		// Nine bytes under an image name: the provider lists files by name, so the grid has twelve
		// entries, the eleven PNGs and this file.
		Files.write( new File( pictures, "photo21.jpg" ).toPath(), new byte[ 9 ] );
		start.buttonDesign( null );
		SelectPixActivity select = Host.follow( start, SelectPixActivity.class );
		GridView grid = select.findViewById( R.id.pictureGrid );
		assertEquals( 12, grid.getAdapter().getCount());
		for( int p = 0; p < 9; ++ p ) tap( select, p );
		tap( select, 9 );
		tap( select, 9 );
		assertEquals( "9", count( select ));
		// Nine cards are too few: saving only shows a toast and the screen stays open.
		select.buttonSave( null );
		assertEquals( select.getString( R.string.TnotEnoughCards ), ShadowToast.getTextOfLatestToast());
		assertFalse( select.isFinishing());
		// The selection reaches eleven, yet the deck below holds ten, so one selected file gives
		// no card.
		tap( select, 10 );
		tap( select, 11 );
		DeckActivity decks = save( select );
		View row = ((LinearLayout) decks.findViewById( R.id.decksList )).findViewWithTag( 1 );
		assertEquals( "10", ((TextView) row.findViewById( R.id.deckSize )).getText().toString());
		Deck deck = new Deck( decks, 1 );
		assertEquals( 10, deck.size );
		assertTrue( deck.imageFile( 9 ).exists());
		assertTrue( deck.sources.contains( new File( pictures, "photo20.png" ).getPath()));
	}

	@Test
	public void cameraPhotoJoinsTheGridAndTheSelection() throws Exception {
		// Registers an activity answering ACTION_IMAGE_CAPTURE in the default category, so the
		// capture intent resolves and takePicture can start it.
		ComponentName camera = new ComponentName( "camera", "camera.Capture" );
		IntentFilter capture = new IntentFilter( MediaStore.ACTION_IMAGE_CAPTURE );
		capture.addCategory( Intent.CATEGORY_DEFAULT );
		shadowOf( start.getPackageManager()).addActivityIfNotPresent( camera );
		shadowOf( start.getPackageManager()).addIntentFilterForActivity( camera, capture );
		start.buttonDesign( null );
		ActivityController<SelectPixActivity> controller = Robolectric.buildActivity( SelectPixActivity.class, shadowOf( start ).getNextStartedActivity()).setup();
		SelectPixActivity select = controller.get();
		Intent shot = shoot( select );
		assertEquals( pictures, select.photoFile.getParentFile());
		// No data Intent comes back, so the app must find the photo through its own photoFile.
		shadowOf( select ).receiveResult( shot, Activity.RESULT_OK, null );
		idle();
		assertEquals( "1", count( select ));
		GridView grid = select.findViewById( R.id.pictureGrid );
		// The grid grew from eleven to twelve; the new photo sits at position 11, selected, and
		// tapping it deselects it.
		assertEquals( 12, grid.getCount());
		tap( select, 11 );
		assertEquals( "0", count( select ));
		// The system destroys the screen while the camera is open.
		shot = shoot( select );
		// Recreating while the camera is out: a count of 1 after the result shows that the pending
		// photo outlived the old instance.
		select = controller.recreate().get();
		shadowOf( select ).receiveResult( shot, Activity.RESULT_OK, null );
		idle();
		assertEquals( "1", count( select ));
	}

	private static Intent shoot( SelectPixActivity select ) throws IOException {
		select.takePicture( null );
		Intent shot = shadowOf( select ).getNextStartedActivityForResult().intent;
		// Writes a real JPEG through whatever Uri the app put in EXTRA_OUTPUT, as a camera app
		// would.
		try( OutputStream out = select.getContentResolver().openOutputStream( shot.getParcelableExtra( MediaStore.EXTRA_OUTPUT ))) {
			Bitmap.createBitmap( 240, 320, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.JPEG, 90, out );
		}
		return shot;
	}

	private DeckActivity menu( int item ) {
		// Opens the easy list, long-presses the slot 1 row, and sends the item straight to
		// onContextItemSelected, which then acts on that deck.
		start.buttonPlay0( null );
		DeckActivity decks = Host.follow( start, DeckActivity.class );
		decks.findViewById( R.id.decksList ).findViewWithTag( 1 ).performLongClick();
		decks.onContextItemSelected( new RoboMenuItem( item ));
		return decks;
	}

	@Test
	public void deckMenuShowsPlaysEditsRenamesAndDeletes() throws Exception {
		Deck mine = new Deck( start, 1 );
		// Uses photo10.png to photo19.png, leaving one grid photo unselected for the edit step.
		for( int p = 0; p < 10; ++ p ) mine.addImage( new File( pictures, "photo" + ( p + 10 ) + ".png" ).getPath(), 0 );
		mine.name = "Mine";
		mine.save();

		ShowActivity show = Host.follow( menu( R.id.menuDeck_show ), ShowActivity.class );
		assertEquals( "Mine 10", ((TextView) show.findViewById( R.id.deckName )).getText() + " " + ((TextView) show.findViewById( R.id.cardNum )).getText());
		assertEquals( 10, ((RelativeLayout) show.findViewById( R.id.RLshow )).getChildCount());

		DeckActivity decks = menu( R.id.menuDeck_play );
		assertTrue( decks.isFinishing());
		assertEquals( 1, shadowOf( decks ).getNextStartedActivity().getIntExtra( "cardSet", 0 ));

		SelectPixActivity edit = Host.follow( menu( R.id.menuDeck_edit ), SelectPixActivity.class );
		// An unselected position, so the count goes from ten to eleven.
		tap( edit, 10 );
		assertEquals( "11", count( edit ));
		save( edit );
		assertEquals( "Mine", new Deck( start, 1 ).name );
		assertEquals( 11, new Deck( start, 1 ).size );

		decks = menu( R.id.menuDeck_changeName );
		TextView name = decks.findViewById( R.id.decksList ).findViewWithTag( 1 ).findViewById( R.id.editDeckName );
		assertEquals( View.VISIBLE, name.getVisibility());
		name.setText( "Ours" );
		name.onEditorAction( EditorInfo.IME_ACTION_NEXT );
		name.onEditorAction( EditorInfo.IME_ACTION_DONE );
		assertEquals( "Ours", new Deck( start, 1 ).name );

		ShadowDialog.reset();
		menu( R.id.menuDeck_copyright );
		assertTrue( ShadowDialog.getLatestDialog().findViewById( R.id.MCopyLink3 ).isShown());

		decks = menu( R.id.menuDeck_delete );
		assertEquals( null, decks.findViewById( R.id.decksList ).findViewWithTag( 1 ));
		assertFalse( mine.deckDir.exists());
	}

	@Test
	public void decksFillFiveSlotsAtMost() throws Exception {
		// Slot 0 holds the deck built on first start, so with slot 2 taken, the first free slot is
		// 1.
		Host.deck( start, 2, 10 );
		assertEquals( 1, start.findFreeSlot());
		// An empty Set1 folder is no deck: countDecks gives 2, for slots 0 and 2, and removes the
		// folder.
		new File( new SettingsManager( start ).storagePath, "Set1" ).mkdir();
		assertEquals( 2, Deck.countDecks( start ));
		assertFalse( new File( new SettingsManager( start ).storagePath, "Set1" ).exists());
		Host.deck( start, 1, 10 );
		Host.deck( start, 3, 10 );
		Host.deck( start, 4, 10 );
		// Slots 0 to 4 are now full, so a sixth deck is refused with a toast and nothing starts.
		start.buttonDesign( null );
		assertEquals( "No more than 5 decks: delete one first.", ShadowToast.getTextOfLatestToast());
		assertEquals( null, shadowOf( start ).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "w480dp")
	public void cardsAreFramedOnTheFrontForTheScreenWidth() throws Exception {
		Deck deck = Host.deck( start, 1, 12 );
		Deck read = new Deck( start, 1 );
		assertEquals( deck.name + deck.size + deck.imageNames + deck.sources, read.name + read.size + read.imageNames + read.sources );
		Bitmap card = read.loadImage( 0 );
		assertEquals( 112, card.getWidth());
		// Card 0's photo has hue 0, pure red, so (2, 2) falls on the white frame and (55, 55) on
		// the photo.
		assertEquals( Color.WHITE, card.getPixel( 2, 2 ));
		assertEquals( Color.RED, card.getPixel( 4 + 51, 4 + 51 ));
	}
}
