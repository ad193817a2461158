package com.evvenia.photomemory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

/** Game interface
 * Display according to preferences
 * Settings also loaded from preferences
 *
 */
public class GameActivity extends Activity 
                           implements View.OnClickListener, 
                                      Chronometer.OnChronometerTickListener {

	// User interface and aux. data
	private static SettingsManager settings;
	/**
	 * Static state is rebuilt by setupBoard on each onCreate.
	 */
	private static int gameType, pairCount, cols, rows, partnerCardId;
	/**
	 * Each entry holds the two slot ids of one pair, encoded as row*10 + column; the largest, 54
	 * on the 5×6 board, fits in a byte.
	 */
	private static byte cardIds[][]; // Store card IDs in pairs
	private static Chronometer gameTimer;
	private static TextView tryDisplay;
	static Bitmap cardBack;
	/**
	 * Indexed [column][row]; both cards of a pair share one Bitmap.
	 */
	private static Bitmap cardBitmaps[][]; // both images of a pair for the same ID
	private static Runnable hideFirstRunnable = null; // Task: hide first card of a pair
	private static Runnable hideSecondRunnable = null; // Task: hide second card of a pair
	private static Runnable matchRunnable = null; // Task: make a matched pair disappear
	
	private List usedNumbers = new ArrayList();
	private boolean started = false,
	                settingsOpen = false,
	                paused = false,
	                awaitingFirst = true,
	                awaitingSecond = false;
	private ImageView firstView = null, secondView = null;
	private List matchedViews = new ArrayList();
	private int matchedPairs = 0, turns = 0, elapsedSeconds = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		settings = new SettingsManager(getApplicationContext());
		settings.loadAd(findViewById(R.id.adView));
		setupBoard();
	}
	
	private void setupBoard() {
		gameType = getIntent().getIntExtra("game", 0); // Default game type (or recall passed option)
		switch (gameType) {
		case 0:
			cols = 4;
			rows = 5;
			break;
		case 1:
			cols = 5;
			rows = 6;
			break;
		}
		
		cardBitmaps = new Bitmap[cols][rows];
		// 4×5 gives 10 pairs, 5×6 gives 15; the cell count is even, so every cell gets exactly one
		// card.
		pairCount = (cols * rows) / 2;
		cardIds = new byte[pairCount][2];
		
		tryDisplay = findViewById(R.id.tryDisplay);
		tryDisplay.setText("0");
		
		// Resources used for computation
		int square = 0;
		int displayHeight = (int) getResources().getDimension(R.dimen.displayHeight);
		// Find available width and height, minus the control display and the ad, for the grid
		int adHeight = AdSize.BANNER.getHeightInPixels(this); 
		int gridHeight = getResources().getDisplayMetrics().heightPixels - displayHeight - adHeight; 
 
		int gridWidth = getResources().getDisplayMetrics().widthPixels;
		
		// Table image as background source
		ImageView gameTable = findViewById(R.id.gameTable);
		// Create bitmap & canvas from the table image
		Bitmap scaledTable = Bitmap.createBitmap(gridWidth, gridHeight, Bitmap.Config.ARGB_8888);
		Canvas tableCanvas = new Canvas(scaledTable);
		
		int maxWidth = gridWidth / cols;
		int maxHeight = gridHeight / rows; 
		// The square uses the tighter of the two cell sizes divided by 1.04, leaving room for
		// gaps. Example: width 1080, 4 columns → 270 / 1.04 = 259 px; hMargins = (1080 − 4×259) /
		// 5 = 8 px.
		if (maxWidth < maxHeight) { // For thin cards use max square dimensions
			square = (int) (gridWidth / cols / 1.04F);
		} else { // For thumbhail cards use vertical size
			square = (int) (gridHeight / rows / 1.04F);
		}
		// Calculate gaps for center display: vertical and horizontal
		int hMargins = (gridWidth - cols * square) / (cols + 1);
		int vMargins = (gridHeight - rows * square) / (rows + 1);
		// Draw patterns to form a table
		Bitmap scaledPattern = BitmapFactory.decodeResource(
									getResources(), settings.markId);
        for (int verticalIndex = 0; verticalIndex < rows; verticalIndex++)  
            for (int horizontalIndex = 0; horizontalIndex < cols; horizontalIndex++) {
            	int left = horizontalIndex * (square + hMargins) + hMargins;
            	int top = verticalIndex * (square + vMargins) + vMargins;
            	Rect cell = new Rect(left,
            					top,
            					left + square,
            					top + square);
            	tableCanvas.drawBitmap(scaledPattern, null, cell, null);
            }
        // The table is ready for display, after resources cleanup
        gameTable.setImageBitmap(scaledTable);
        // The pattern is already drawn into scaledTable, so its own bitmap is no longer needed.
        scaledPattern.recycle();
        
		// Deck data
		int chosenDeck = getIntent().getIntExtra("cardSet", 0); 
		Deck playdeck = new Deck(this, chosenDeck);
		
		// Build arrays of random pairs for the board
		for (int l = 0; l < pairCount; l++) {
			// Fresh pic for each pair of identical cards
			Bitmap oriPic = playdeck.loadImage(pickCardIndex(playdeck));
			// Resize pictures to match grid size
			Bitmap scaledPic = Bitmap.createScaledBitmap(oriPic, square, square, true);
			// Place a pair of identical cards in a free random location: 2 pairs of IDs to use further
			int freeSlot = pickFreeSlot();
			cardIds[l][0] = (byte) freeSlot;
			// The tens digit is the grid row and the units digit the grid column. Example: slot
			// 23 → cardBitmaps[3][2].
			int row = freeSlot / 10;
			int column = freeSlot - row * 10;
			cardBitmaps[column][row] = scaledPic;
			// Add second card of the pair
			freeSlot = pickFreeSlot();
			cardIds[l][1] = (byte) freeSlot;
			row = freeSlot / 10;
			column = freeSlot - row * 10;
			cardBitmaps[column][row] = scaledPic;
		}
		
		// Show cardbacks, or faces while hidden: initial mechanisms set up here 
		// Scale and show the card back used to cover each chosen card
		cardBack = BitmapFactory.decodeResource(
				getResources(), settings.cardbackId);
		cardBack = Bitmap.createScaledBitmap(cardBack, square, square, true);
		// Sketch the playing board
		RelativeLayout playBoard = findViewById(R.id.RLgame);
        for (int vi = 0; vi < rows; vi++)  
        	for (int hi = 0; hi < cols; hi++) {
        		ImageView aCard = new ImageView(this);
        		// Same row*10 + column encoding as pickFreeSlot; ids stay unique because there are
        		// fewer than 10 columns.
        		aCard.setId(vi * 10 + hi); 
        		aCard.setOnClickListener(this);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(square, square);
                // Cards sit displayHeight lower than the cells drawn in the table bitmap, with the
                // same square and margins.
                lp.topMargin = displayHeight + vMargins + (vMargins + square) * vi;
                lp.leftMargin = hi * (square + hMargins) + hMargins;
                playBoard.addView(aCard, lp); // Card added at position
                // Initial display sketched
                aCard.setTag(false);
                // The tag tracks whether the face shows; clicks on face-up cards are ignored. With
                // flashCards every face shows for 3 seconds at start.
                if (settings.flashCards) {
                	showCard(aCard);
                	scheduleHide(aCard);
                } else
                	aCard.setImageBitmap(cardBack);
            }	
		
		// Timer preparation
        gameTimer = findViewById(R.id.gameTime);
        String timeReadout = (String) gameTimer.getText();
        // Aim for 4 digits (minutes max = one digit)
        if (timeReadout.length() > 4) {
            	// Keeps the last four characters, e.g. "00:45" → "0:45"; one minute digit is
            	// enough because play stops at 5:00.
            	gameTimer.setText(timeReadout.substring(timeReadout.length() - 4));
        }
        gameTimer.setOnChronometerTickListener(this);
	}

	/** Select a free slot on the board
	 * Board seen as being a flat sequence of cells
	 * Determine an acceptable cell at random then scan for an empty one
	 */
	private int pickFreeSlot() {
		// Needs at least one free cell, otherwise the wrapping scan never ends; setupBoard calls
		// it exactly cols*rows times.
		int hi = (int) (Math.random() * cols);
		int vi = (int) (Math.random() * rows);
		if (cardBitmaps[hi][vi] != null) { // Occupied: try one more random cell before scanning
			hi = (int) (Math.random() * cols);
			vi = (int) (Math.random() * rows);
		}
		// Scans forward along the row, wrapping to the next row and from the last row back to the
		// first.
		while (cardBitmaps[hi][vi] != null) {
			hi++;
			if (hi >= cols) {
				hi -= cols;
				vi++;
				if (vi >= rows)
					vi -= rows;
			}
		}
		return (vi * 10 + hi);
	}
	
	/** Pick card pictures at random from the deck
	 * under control of the used numbers list: each picture is used once
	 */
	private int pickCardIndex(Deck playdeck) {
		// Random starting index
		int index = (int) (Math.random() * playdeck.size);
		// Search next free number (wrapping around the deck)
		while (usedNumbers.contains(index)) {
			// Wraps to 0; the scan ends only while some index is unused, so the deck needs at
			// least pairCount pictures.
			index++;
			if (index >= playdeck.size)
				index = 0;
		}
		// Important to remember used value
		usedNumbers.add(index);
		
		return index;
	}
	
	private static Runnable scheduleMatchFade(ImageView v1, ImageView v2) {
		// The Runnable is returned so stopGame can cancel it with removeCallbacks.
		HideViewsRunnable aTask = new HideViewsRunnable(v1, v2);
		// Let the pair of views show for one more second
		v1.postDelayed(aTask, 1000);
		return aTask;
	}
	
	private void showCard(ImageView v1) {
		// Find the absolute matrix location from the view id
		int vi = v1.getId() / 10;
		int hi = v1.getId() - vi * 10;
		// Display the right card
		v1.setImageBitmap(cardBitmaps[hi][vi]); 
		v1.setTag(true);
	}
	
	private Runnable scheduleHide(ImageView v1) {
		// Show: schedule hide and save the Runnable
		ResetCardRunnable aTask = new ResetCardRunnable(this, v1);
		// A shown card turns back after 3 seconds unless this task is removed first.
		v1.postDelayed(aTask, 3000);
		return aTask;
	}

	private int partnerOf(int cardId) {
		// After setupBoard every slot is in exactly one pair, so the loop finds it; the 0 default,
		// itself a valid slot, is returned only for an id in no pair.
		byte partnerId = 0;
		for (int i = 0; i < pairCount; i++) {
			if (cardId == cardIds[i][0]) {
				partnerId = cardIds[i][1];
				break;
			}
			if (cardId == cardIds[i][1]) {
				partnerId = cardIds[i][0];
				break;
			}
		}
		return partnerId;
	}
	
	public void onClick(View v) {
		// Allow start or restart while paused
		if (paused) {
			// Any card click also ends a pause.
			paused = false;
			startTimer();
			if (settings.soundOn && !settings.playing)
				settings.startMusic();
		}
		// Access the view properties
		int id = v.getId();
		boolean visible = (Boolean) v.getTag();
		// If face not visible show the face
		if (!visible) {
			// A mismatched pair is still face up: turn both down now and cancel their pending
			// hides before showing the new card.
			if (awaitingSecond) {
				// Next card clicked but first and second one not done
				// Flip back and allow new card click
				awaitingSecond = false;
				// => current tasks done: make first card blank
				firstView.setImageBitmap(cardBack);
				firstView.setTag(false);
				firstView.removeCallbacks(hideFirstRunnable);
				// => second blank too
				secondView.setImageBitmap(cardBack);
				secondView.setTag(false);
				secondView.removeCallbacks(hideSecondRunnable);
			}
			showCard((ImageView) v);
			// Is this the first or second card clicked:
			if (awaitingFirst) {
				// Is first card of pair
				awaitingFirst = false;
				firstView = (ImageView) v;
				// Find the other card of the pair
				partnerCardId = partnerOf(id);
			} else {
				// Is second card of pair => compare with first
				awaitingSecond = true;
				awaitingFirst = true;
				secondView = (ImageView) v;
				// Update user display
				turns++;
				tryDisplay.setText(turns + ""); // converted to string
				// See if right card selected
				if (id == partnerCardId) {
					// Present a compliment to the player
					String info = getApplicationContext().getString(R.string.TWellDone);
					Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
					// A match means the second card's id equals the first card's partner slot.
					awaitingSecond = false;
					// Remember the views so they can be hidden or shown on resume
					matchedViews.add(firstView);
					matchedViews.add(secondView);
					matchedPairs++;
					// Remove the cards from the display a bit later unless pairs are kept
					if (!settings.keepPairs)
						matchRunnable = scheduleMatchFade(firstView, secondView);
				} else {
					// Failure same as start: hide card in a moment, or immediately next time
					hideFirstRunnable = scheduleHide(firstView);
					// Both hide tasks are kept so a third click or stopGame can cancel them.
					hideSecondRunnable = scheduleHide(secondView);
				}
			}
			// Check for game finished
			if (matchedPairs == pairCount) {
				// Present a compliment to the player
				String info = getApplicationContext().getString(R.string.TCongrats);
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
				// Pending card tasks are cancelled before this activity finishes.
				stopGame();
				// Start new activity and pass win factors
	            Intent i = new Intent();
	            i.setClass(this, HighscoresActivity.class);
	            i.putExtra("game", gameType);
	            i.putExtra("turns", turns);
	            i.putExtra("time", elapsedSeconds);
	            startActivity(i);
	            finish();
			}
			// The clock starts with the first face-down card clicked.
			if (!started) {
				startTimer();
				started = true;
			}
		} 	
	}

	private void startTimer() {
		// Backdating the base by elapsedSeconds resumes the clock where it stopped; only whole
		// seconds are kept, so under a second can be lost per pause.
		gameTimer.setBase(SystemClock.elapsedRealtime() - elapsedSeconds*1000);
		gameTimer.start();
	}
	
	private void stopGame() {
		gameTimer.stop();
		settings.stopMusic();
		// Remove displayed pair cancellation tasks
		if (firstView != null) {
			firstView.removeCallbacks(hideFirstRunnable);
			firstView.removeCallbacks(matchRunnable);
		}
		// Second may not have been started
		if (secondView != null)
			secondView.removeCallbacks(hideSecondRunnable);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Preferences are reloaded because SettingsActivity may have changed them.
		settings.loadPrefs();
		// Display cards according to preferences
		if (settings.keepPairs) {
			showMatchedCards();
		} else {
			hideMatchedCards();
		}		
		settings.setSoundView(findViewById(R.id.sound));
		// When back from settings: restart timer
		if (started  && !settingsOpen && !paused) // Don't allow child and pause to disturb
			startTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		gameTimer.stop();
		settings.stopMusic();
	}
	
	private void showMatchedCards() {
		for (Object e: matchedViews)
			((ImageView) e).setVisibility(View.VISIBLE);
	}
	private void hideMatchedCards() {
		for (Object e: matchedViews)
			((ImageView) e).setVisibility(View.INVISIBLE);
	}
	
	// Toggle pause: stop or restart timer and music
	public void pauseButton(View v){
		// Ignore until started (incl. if repeated later)
		if (started) {
			if (paused) {
				if (settings.soundOn && !settings.playing)
					settings.startMusic();
				startTimer();
				paused = false;
			} else {
				settings.stopMusic();
				gameTimer.stop();
				paused = true;
			}
		}
	}
	public void settingsDialog(View v) {
		// Stop the timer
		gameTimer.stop(); 
		// Flag for avoiding player disturbing activities
		settingsOpen = true;
	    Intent i = new Intent();
	    i.setClass(this, SettingsActivity.class);
	    startActivity(i);
	    settingsOpen = false;
	    // Restart timer (but leave paused state unchanged)
	    startTimer(); 
	}
	
	public void soundToggle(View v) {
		settings.soundToggle();
	}
	
	// Back key quits the game
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {	
		 boolean done;
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 stopGame();
			 finish();
			 done = true;
		 } else 
			 done = super.onKeyDown(keyCode, event);
		 return done;
	 }
	
	@Override
	public void onChronometerTick(Chronometer chronometer) {
		
		// 4*60+30 = 270 s turns the clock red; 300 s ends the game as lost.
		elapsedSeconds = (int) (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
		if (elapsedSeconds == 4 * 60 + 30)
			chronometer.setTextColor(Color.RED);
		
		// Keep time readout at 4 digits
        String timeReadout = (String) chronometer.getText();
    	if (timeReadout.length() > 4 ) {
    		chronometer.setText(timeReadout.substring(timeReadout.length() - 4));
    	}
    	
    	// Stop if time up
		if (elapsedSeconds >= 5 * 60) {
			chronometer.stop();
			String info = getApplicationContext().getString(R.string.TTimeUp);
			Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
			stopGame();
			// Start new activity and pass loss factors
            Intent i = new Intent();
            i.setClass(getApplicationContext(), HighscoresActivity.class);
            i.putExtra("game", gameType);
            i.putExtra("turns", 999); // Code for time up message
            i.putExtra("time", elapsedSeconds);
            startActivity(i);
            finish();
		}
	}
}
