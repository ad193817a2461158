package com.evvenia.photomemory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Lists deck slots 0–4 that have enough pictures for the chosen game, and opens the game, viewer
 * or editor for one of them.
 */
public class DeckActivity extends Activity
                          implements View.OnClickListener, View.OnLongClickListener {
	static SettingsManager settings;
	private static int selectedDeck, gameType;
	private static View selectedView;
	static View newDeckView;
	static Context appContext;
	Uri mediaUri;
	/**
	 * 99 matches no slot in the 0–4 loop, so no placeholder row is made unless the intent names
	 * the new deck's slot.
	 */
	int newDeckSet = 99;
	boolean generating = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deck);
		appContext = getApplicationContext();
		settings = new SettingsManager(appContext);
		settings.loadAd(findViewById(R.id.adView));
		mediaUri = settings.mediaUri;
		populateDecks();
		
		Toast.makeText(appContext, R.string.decksHelp, Toast.LENGTH_SHORT).show();	
	}
	
	private void populateDecks() {

		boolean newDeckCreated = getIntent().getBooleanExtra("newDeck", false);
		if (newDeckCreated)
			newDeckSet = getIntent().getIntExtra("cardSet", 0);
		
		// Each pair needs its own picture: game 0 has 4×5 cards (10 pairs), game 1 has 5×6 (15
		// pairs). Smaller decks are left out of the list.
		int requiredCards = 10;
		gameType = getIntent().getIntExtra("game", 0);
		TextView title = findViewById(R.id.gameTypeText);
		switch (gameType) {
		case 0:
			title.setText(R.string.game0);
			break;
		case 1: 	
			title.setText(R.string.game1);
			requiredCards = 15;
			break;
		}
		
		LinearLayout theList = findViewById(R.id.decksList);
		
		Deck deckInfo = null;
		// Create identical elements (different tags) to populate the list
		for (int n = 0; n < 5; n++) 
			if (n == newDeckSet) {
				// The new deck's row skips the size check and showDeck; its content is left to
				// DeckBuildTask.
				View anElement = getLayoutInflater().inflate(R.layout.item_deck, theList, false);
				theList.addView(anElement);
				// The tag is the deck slot; onClick and onLongClick read it back as an Integer.
				anElement.setTag(n);
				anElement.setOnClickListener(this);
				anElement.setOnLongClickListener(this);
				// Create a dummy view to be used later for select
				newDeckView = anElement;
			} else {
				deckInfo = new Deck(appContext, n);
				if (deckInfo.size >= requiredCards) {
					View anElement = getLayoutInflater().inflate(R.layout.item_deck, theList, false);
					theList.addView(anElement);
					anElement.setTag(n);
					anElement.setOnClickListener(this);
					anElement.setOnLongClickListener(this);
					deckInfo.showDeck(anElement);
				}
			}
		
		if (newDeckCreated) {
			newDeckView.requestFocus();
			ScrollView theScroll = findViewById(R.id.scrollList);
			// The row's top is known only after layout.
			theScroll.post(() -> theScroll.scrollTo(0, newDeckView.getTop()));
			// New deck requested: launch AsyncTask (dummy value may already be displayed)
			new DeckBuildTask(this).execute();
		}
		else
			generating = false;
	}
	
	/**	Handle click: call the game board
	 */
	public void onClick(View v) {
		// While generating is true, clicks and long clicks only show a toast.
		if (generating) {
			String info = getApplicationContext().getString(R.string.Tgenerating);
			Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();	
			// Don't allow click: must wait until dummy thumbnail is replaced
		} else {
			int setToPlay = (Integer) v.getTag();
			
			Intent callBoard = new Intent();
			callBoard.setClass(this, GameActivity.class);
			// Transfer data: deck number and user parameters
			callBoard.putExtra("game", gameType); // grid: 0 easy, 1 difficult
			callBoard.putExtra("cardSet", setToPlay);
			// Reassigning the current flags leaves them unchanged.
			callBoard.setFlags(callBoard.getFlags());
			startActivity(callBoard);
			// The list is finished, so a new DeckActivity is needed to see it again.
			finish();
		}		
	}
	
	private void showCopyrightDialog() {
		
		// Create dialog with custom layout
		AlertDialog.Builder theDialog = new AlertDialog.Builder(this);
		LinearLayout copyrightRoot = new LinearLayout(this);
		LayoutInflater inflater = getLayoutInflater();
		View messageLayout = inflater.inflate(R.layout.manual_copyright, copyrightRoot, false);
		theDialog.setView(messageLayout);
		// One button provided
		theDialog.setPositiveButton("OK", new DeckDialogListener(this));
		// Show the dialog
		AlertDialog copyrightDialog = theDialog.create();
		// The link views are looked up only after show(), once the dialog's content is in place.
		copyrightDialog.show();
		// Enable the clickable links
		enableLinks(copyrightDialog.findViewById(R.id.MCopyLink1));
		enableLinks(copyrightDialog.findViewById(R.id.MCopyLink2));
		enableLinks(copyrightDialog.findViewById(R.id.MCopyLink3));
	}
	
	private static void enableLinks (View layoutText) {
		// Each link id must be a TextView; LinkMovementMethod lets the links in its text respond
		// to taps.
		TextView copyrightText = (TextView) layoutText;
		copyrightText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Swaps the name label for an edit field prefilled with the current name; DeckNameListener
	 * handles the entered text.
	 */
	private void showRenameField(View selectedView) {
		
		// Replace text view with edit field
		final TextView nameDisplay = selectedView.findViewById(R.id.deckName);
		final EditText nameField = selectedView.findViewById(R.id.editDeckName);
		nameField.setText(nameDisplay.getText());
		nameDisplay.setVisibility(View.GONE);
		nameField.setVisibility(View.VISIBLE);
		nameField.requestFocus();
		// Let the listener do all the work
		nameField.setOnEditorActionListener(new DeckNameListener(this, nameDisplay, nameField, selectedView));
	}
	
	/** Long click to show a context menu
	 * added operations are handled by onContextItemSelected method 
	 */
	public boolean onLongClick(View v) {
		
		if (generating) {
			String info = getApplicationContext().getString(R.string.Tgenerating);
			Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();	
			// Don't attempt to process: must wait until dummy thumbnail is replaced
		} else {		
			// selectedView and selectedDeck are static so onContextItemSelected can act on the
			// pressed row.
			registerForContextMenu(v);
			// Save selected view for later unregistering
			DeckActivity.selectedView = v;
			// Get deck number from tag
			selectedDeck = (Integer) v.getTag();
		}
		// Returning false leaves the long click unconsumed, so the framework goes on to open the
		// context menu registered above.
		return false;
	}

	/** Create the context menu.
	 * From menu resource
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.context_deck, menu);
	}
	
	// React to the context menu items
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// Every handled item unregisters selectedView; the default branch leaves it registered.
		boolean handled = true;
		// Important: unregister before leaving method 
		// No further required here since onLongClick always re-registers
	    switch (item.getItemId()) {
	        // ShowActivity is started without finish(), so this list is still there on return.
	        case R.id.menuDeck_show:
	            // Call the presentation activity
	            Intent i = new Intent(appContext, ShowActivity.class);
	            // Set up the activity initial state
	            i.putExtra("cardSet", selectedDeck);
				i.setFlags(i.getFlags()); // Minimal set
	            startActivity(i);
	            unregisterForContextMenu(selectedView);
	            break;
	        case R.id.menuDeck_play:
	            // Call the game activity
	            Intent w = new Intent(appContext, GameActivity.class);
	            // Set up the activity initial state
	            w.putExtra("game", gameType);
	            w.putExtra("cardSet", selectedDeck);
				w.setFlags(w.getFlags()); // Minimal set
	            startActivity(w);
	            unregisterForContextMenu(selectedView);
	            finish();
	            break;
	        case R.id.menuDeck_edit:
	            // Call the edit activity
	            Intent ed = new Intent(appContext, SelectPixActivity.class);
	            // Set up the activity initial state
	            ed.putExtra("cardSet", selectedDeck);
	            ed.setFlags(ed.getFlags()); // Minimal set
	            startActivity(ed);
	            unregisterForContextMenu(selectedView);
	            finish();
	            break;
	        // The row leaves the list before the deck data is deleted.
	        case R.id.menuDeck_delete:
				LinearLayout theList = findViewById(R.id.decksList);
	            unregisterForContextMenu(selectedView);
	            theList.removeView(selectedView);
	            Deck.deleteDeck(appContext, selectedDeck);
	            break;
	        case R.id.menuDeck_changeName:
	            unregisterForContextMenu(selectedView);
	        	showRenameField(selectedView);
	            break;
	        case R.id.menuDeck_copyright:
	            unregisterForContextMenu(selectedView);
	        	showCopyrightDialog();
	            break;
	        default:
	        	handled = super.onContextItemSelected(item);
	    }
	    return handled;
	}

}
