/*
 * Plays through the game, its settings and the high-score board on the real screens. Each test
 * starts with three decks: the 15-card deck 0 built on first start, Deck1 with 12 cards in slot 1
 * and Deck2 with 16 in slot 2, and games are started on slot 2. Time is driven by idling the main
 * looper for whole seconds, so the flash, turn-back and clock delays all happen on command.
 */
package com.evvenia.photomemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
	StartActivity start;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		start = Robolectric.buildActivity( StartActivity.class ).setup().get();
		// Drops the start screen's dialog so that later checks see only their own.
		ShadowDialog.reset();
		Host.deck( start, 1, 12 );
		Host.deck( start, 2, 16 );
	}

	private static void idle( int seconds ) {
		// Moves the looper clock forward and runs every task that falls due.
		shadowOf( Looper.getMainLooper()).idleFor( Duration.ofSeconds( seconds ));
	}

	private GameActivity game( int type ) {
		// Type 0 starts the easy game; any other type starts the hard one.
		if( type == 0 ) start.buttonPlay0( null );
		else start.buttonPlay1( null );
		DeckActivity decks = Host.follow( start, DeckActivity.class );
		decks.findViewById( R.id.decksList ).findViewWithTag( 2 ).performClick();
		return Host.follow( decks, GameActivity.class );
	}

	private static List<ImageView> cards( GameActivity game ) {
		RelativeLayout board = game.findViewById( R.id.RLgame );
		List<ImageView> cards = new ArrayList<>();
		for( int c = 0; c < board.getChildCount(); ++ c )
			if( board.getChildAt( c ).getTag() instanceof Boolean ) cards.add( (ImageView) board.getChildAt( c ));
		return cards;
	}

	private static Bitmap face( ImageView card ) {
		// Paired cards share one Bitmap, and Bitmap keeps Object's equals, so faces group by
		// identity.
		return ((BitmapDrawable) card.getDrawable()).getBitmap();
	}

	private static boolean playing( GameActivity game ) throws Exception {
		// settings is private to GameActivity, so it is read by reflection.
		Field settings = GameActivity.class.getDeclaredField( "settings" );
		settings.setAccessible( true );
		return ((SettingsManager) settings.get( game )).playing;
	}

	private static void flash() {
		// With flashCards on, a new game shows its cards and turns them down within three seconds.
		PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication()).edit().putBoolean( "flashCards", true ).commit();
	}

	private static HighscoresActivity scores( int game, int time, int turns ) {
		// Starts the board directly with the extras that a finished game sends.
		Intent intent = new Intent( RuntimeEnvironment.getApplication(), HighscoresActivity.class );
		intent.putExtra( "game", game ).putExtra( "time", time ).putExtra( "turns", turns );
		return Robolectric.buildActivity( HighscoresActivity.class, intent ).setup().get();
	}

	private static String text( View row, int id ) {
		return ((TextView) row.findViewById( id )).getText().toString();
	}

	@Test
	public void deckListsShowDecksBigEnoughForTheGame() {
		start.buttonPlay0( null );
		DeckActivity easy = Host.follow( start, DeckActivity.class );
		LinearLayout list = easy.findViewById( R.id.decksList );
		// Three decks fit the easy game: 0, 1 and 2.
		assertEquals( 3, list.getChildCount());
		View row = list.findViewWithTag( 1 );
		assertEquals( "Deck1", ((TextView) row.findViewById( R.id.deckName )).getText().toString());
		assertEquals( "12", ((TextView) row.findViewById( R.id.deckSize )).getText().toString());
		assertNotNull( ((ImageView) row.findViewById( R.id.pix4 )).getDrawable());
		row.performClick();
		Intent play = shadowOf( easy ).getNextStartedActivity();
		assertEquals( GameActivity.class.getName(), play.getComponent().getClassName());
		assertEquals( 1, play.getIntExtra( "cardSet", -1 ));

		start.buttonPlay1( null );
		LinearLayout hard = Host.follow( start, DeckActivity.class ).findViewById( R.id.decksList );
		// The hard list drops Deck1 with its 12 cards and keeps the 15- and 16-card decks.
		assertEquals( 2, hard.getChildCount());
		assertEquals( null, hard.findViewWithTag( 1 ));
	}

	@Test
	public void flashedCardsArePairsAndFindingAllEndsTheGame() {
		flash();
		GameActivity game = game( 1 );
		List<ImageView> cards = cards( game );
		// The hard game lays out 30 cards with 15 distinct faces, so 15 pairs come from the
		// 16-card deck.
		assertEquals( 30, cards.size());
		Map<Bitmap, List<ImageView>> pairs = new HashMap<>();
		for( ImageView card : cards ) pairs.computeIfAbsent( face( card ), b -> new ArrayList<>()).add( card );
		assertEquals( 15, pairs.size());
		idle( 3 );
		assertFalse( (Boolean) cards.get( 0 ).getTag());
		List<List<ImageView>> found = new ArrayList<>( pairs.values());
		for( List<ImageView> pair : found ) {
			assertEquals( 2, pair.size());
			pair.get( 0 ).performClick();
			pair.get( 1 ).performClick();
			// A second after each pair lets it be cleared before the next.
			idle( 1 );
		}
		// Without keepPairs, a found card ends invisible.
		assertEquals( View.INVISIBLE, found.get( 0 ).get( 1 ).getVisibility());
		Intent scores = shadowOf( game ).getNextStartedActivity();
		assertEquals( HighscoresActivity.class.getName(), scores.getComponent().getClassName());
		// Each pair took exactly one turn, and 14 seconds stood on the clock.
		assertEquals( 15, scores.getIntExtra( "turns", 0 ));
		assertEquals( 14, scores.getIntExtra( "time", 0 ));
		assertEquals( 1, scores.getIntExtra( "game", 0 ));
	}

	@Test
	public void mismatchTurnsBackAndTheClockEndsTheGameAtFiveMinutes() {
		flash();
		GameActivity game = game( 0 );
		List<ImageView> cards = cards( game );
		assertEquals( 20, cards.size());
		ImageView first = cards.get( 0 ), other = null, third = null;
		// other is the first card unlike first, and third is the last card unlike both, so the
		// three faces differ.
		for( ImageView card : cards ) if( face( card ) != face( first )) {
			if( other == null ) other = card;
			else if( face( card ) != face( other )) third = card;
		}
		idle( 3 );
		// The back is one shared bitmap, so == tells a face-down card.
		assertTrue( face( first ) == GameActivity.cardBack );
		first.performClick();
		other.performClick();
		assertEquals( "1", text( game.getWindow().getDecorView(), R.id.tryDisplay ));
		assertTrue( (Boolean) other.getTag());
		// Three seconds after a mismatch, both cards are down again.
		idle( 3 );
		assertFalse( (Boolean) first.getTag());
		assertTrue( face( other ) == GameActivity.cardBack );
		// A third click before the delay turns the open pair down at once and shows only the new
		// card.
		first.performClick();
		other.performClick();
		third.performClick();
		assertFalse( (Boolean) first.getTag());
		assertFalse( (Boolean) other.getTag());
		assertTrue( (Boolean) third.getTag());

		TextView clock = game.findViewById( R.id.gameTime );
		// With the 6 s already idled, the clock is red by 273 s and the game has ended by 304 s,
		// past five minutes.
		idle( 267 );
		assertEquals( Color.RED, clock.getCurrentTextColor());
		idle( 31 );
		Intent lost = shadowOf( game ).getNextStartedActivity();
		assertEquals( HighscoresActivity.class.getName(), lost.getComponent().getClassName());
		// 999 turns marks a lost game.
		assertEquals( 999, lost.getIntExtra( "turns", 0 ));
		assertTrue( game.isFinishing());
	}

	@Test
	public void pauseSoundSettingsAndBackControlTheGame() throws Exception {
		GameActivity game = game( 0 );
		assertTrue( playing( game ));
		TextView clock = game.findViewById( R.id.gameTime );
		cards( game ).get( 0 ).performClick();
		idle( 5 );
		game.pauseButton( null );
		assertFalse( playing( game ));
		String paused = clock.getText().toString();
		idle( 5 );
		// The clock stays frozen for five seconds while paused, and runs again after a second
		// press.
		assertEquals( paused, clock.getText().toString());
		game.pauseButton( null );
		assertTrue( playing( game ));
		idle( 2 );
		assertNotEquals( paused, clock.getText().toString());

		ImageView icon = game.findViewById( R.id.sound );
		icon.performClick();
		// The sound icon also sets playing false, shows the nosound drawable and saves soundOn as
		// false.
		assertFalse( playing( game ));
		assertEquals( R.drawable.nosound, shadowOf( icon.getDrawable()).getCreatedFromResId());
		assertFalse( new SettingsManager( game ).soundOn );

		game.settingsDialog( null );
		assertEquals( SettingsActivity.class.getName(), shadowOf( game ).getNextStartedActivity().getComponent().getClassName());
		game.onKeyDown( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ));
		assertTrue( game.isFinishing());
	}

	@Test
	public void keepPairsSetInSettingsKeepsFoundPairsShown() {
		shadowOf( start ).clickMenuItem( R.id.menuStart_settings );
		SettingsActivity settings = Host.follow( start, SettingsActivity.class );
		PreferencesFragment fragment = (PreferencesFragment) settings.getFragmentManager().findFragmentById( android.R.id.content );
		assertNotNull( fragment.findPreference( "flashCards" ));
		ListView list = fragment.getView().findViewById( android.R.id.list );
		// Clicks the first two rows of the preference list; afterwards keepPairs reads true.
		list.performItemClick( list.getAdapter().getView( 0, null, list ), 0, 0 );
		list.performItemClick( list.getAdapter().getView( 1, null, list ), 1, 1 );
		assertTrue( new SettingsManager( start ).keepPairs );

		GameActivity game = game( 0 );
		List<ImageView> cards = cards( game );
		idle( 3 );
		// Turns up card 0 and its twin.
		for( ImageView card : cards ) if( card != cards.get( 0 ) && face( card ) == face( cards.get( 0 ))) {
			cards.get( 0 ).performClick();
			card.performClick();
		}
		idle( 2 );
		// With keepPairs, the found card stays shown and face up.
		assertEquals( View.VISIBLE, cards.get( 0 ).getVisibility());
		assertTrue( (Boolean) cards.get( 0 ).getTag());
	}

	@Test
	public void scoresAreRankedNamedSavedAndReadBack() {
		HighscoresActivity first = scores( 0, 60, 20 );
		// The board sets playing when opened and clears it on back.
		assertTrue( first.helper.playing );
		View board = first.getWindow().getDecorView();
		// An easy game of 60 s and 20 turns scores 1009; the hard game below, 120 s and 40 turns,
		// scores 875, and a lost one scores 0.
		assertEquals( "1009", text( board, R.id.yourScore ));
		LinearLayout easy = first.findViewById( R.id.LLhof );
		// On an empty board the new score takes row 0, which holds the name editor.
		TextView name = easy.getChildAt( 0 ).findViewById( R.id.typeName );
		name.setText( "Ann" );
		name.onEditorAction( EditorInfo.IME_ACTION_NEXT );
		name.onEditorAction( EditorInfo.IME_ACTION_DONE );
		assertEquals( "Ann", text( easy.getChildAt( 0 ), R.id.playerName ));
		first.backButton( null );
		assertFalse( first.helper.playing );
		assertTrue( first.isFinishing());

		HighscoresActivity hard = scores( 1, 120, 40 );
		assertEquals( "875", text( hard.getWindow().getDecorView(), R.id.yourScore ));
		hard.backButton( null );
		HighscoresActivity lost = scores( 0, 300, 999 );
		assertEquals( "0", text( lost.getWindow().getDecorView(), R.id.yourScore ));
		// The lost game's 0 is not ranked: row 1 of the easy board stays empty.
		assertEquals( "", text( ((LinearLayout) lost.findViewById( R.id.LLhof )).getChildAt( 1 ), R.id.score ));
		HighscoresActivity better = scores( 0, 30, 15 );
		// Back saves too: 30 s and 15 turns ranks first with 1233, moving Ann to row 1.
		better.onKeyDown( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ));

		shadowOf( start ).clickMenuItem( R.id.menuStart_highscores );
		HighscoresActivity view = Host.follow( start, HighscoresActivity.class );
		// Opened from the menu, without extras, the board hides the player's own result.
		assertEquals( View.GONE, view.findViewById( R.id.yourData ).getVisibility());
		View second = ((LinearLayout) view.findViewById( R.id.LLhof )).getChildAt( 1 );
		assertEquals( "1233", text( ((LinearLayout) view.findViewById( R.id.LLhof )).getChildAt( 0 ), R.id.score ));
		assertEquals( "1009 1:00 20 Ann", text( second, R.id.score ) + " " + text( second, R.id.time ) + " " + text( second, R.id.turns ) + " " + text( second, R.id.playerName ));
		assertEquals( "875", text( ((LinearLayout) view.findViewById( R.id.LLhof2 )).getChildAt( 0 ), R.id.score ));
		File hof = new File( view.helper.storagePath, "HoF.txt" );
		// HoF.txt is the board file; after it is deleted, back from a view-only board does not
		// write it again.
		assertTrue( hof.delete());
		view.backButton( null );
		assertFalse( hof.exists());
	}

	@Test
	public void onlyTheThirdSavedGameAsksToRate() {
		scores( 0, 60, 20 ).backButton( null );
		scores( 0, 60, 20 ).backButton( null );
		assertNull( ShadowDialog.getLatestDialog());
		HighscoresActivity third = scores( 0, 60, 20 );
		third.backButton( null );
		AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
		// The third save asks for a rating and holds the screen open until a button is pressed.
		assertFalse( third.isFinishing());
		rate.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		// Lets the dialog's click handling run.
		idle( 0 );
		assertEquals( Intent.ACTION_VIEW, shadowOf( third ).getNextStartedActivity().getAction());
		assertTrue( third.isFinishing());
		ShadowDialog.reset();
		HighscoresActivity fourth = scores( 0, 60, 20 );
		fourth.backButton( null );
		assertNull( ShadowDialog.getLatestDialog());
		assertTrue( fourth.isFinishing());

		// With RunNumber set to 2, the next save asks again, so the prompt follows this
		// preference.
		PreferenceManager.getDefaultSharedPreferences( start ).edit().putInt( "RunNumber", 2 ).commit();
		HighscoresActivity again = scores( 1, 60, 20 );
		again.backButton( null );
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton( AlertDialog.BUTTON_NEGATIVE ).performClick();
		idle( 0 );
		assertTrue( again.isFinishing());
		// Game 99 only opens the board; the hard list's top time, 1:00, belongs to the game saved
		// just before.
		assertEquals( "1:00", text( ((LinearLayout) scores( 99, 0, 0 ).findViewById( R.id.LLhof2 )).getChildAt( 0 ), R.id.time ));
	}

	@Test
	public void startMenuOpensEveryEntry() {
		shadowOf( start ).clickMenuItem( R.id.menuStart_facebook );
		// The first entry opens a link through a view intent, about opens a dialog, and exit
		// finishes the activity.
		assertEquals( Intent.ACTION_VIEW, shadowOf( start ).getNextStartedActivity().getAction());
		ShadowDialog.reset();
		shadowOf( start ).clickMenuItem( R.id.menuStart_about );
		assertTrue( ShadowDialog.getLatestDialog().isShowing());
		shadowOf( start ).clickMenuItem( R.id.menuStart_exit );
		assertTrue( start.isFinishing());
	}
}
