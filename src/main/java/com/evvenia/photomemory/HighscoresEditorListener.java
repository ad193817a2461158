package com.evvenia.photomemory;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 *	Return and enter cause onEditorAction
 */
class HighscoresEditorListener implements TextView.OnEditorActionListener {

	final HighscoresActivity activity;

	HighscoresEditorListener( HighscoresActivity activity ) {
		this.activity = activity;
	}

	/**
	 * 	Set the name in the view when editing is done.
	 * @param v		Input name view.
	 * @param actionId	Id of action.
	 * @param event	Key event.
	 * @return	true if action completed.
	 */
	@Override
	public boolean onEditorAction( TextView v, int actionId, KeyEvent event) {
		//React to the done and search actions or any press of the enter or back button.
		boolean handled = false;
		// Done and search are matched by action id alone. Otherwise the key event decides, and
		// only its down press counts, so one keystroke is handled once.
		if( actionId == EditorInfo.IME_ACTION_DONE ||
			actionId == EditorInfo.IME_ACTION_SEARCH ) {
			handled = true;
		} else if( event != null && event.getAction() == KeyEvent.ACTION_DOWN ) {
			int k = event.getKeyCode();
			if( k == KeyEvent.KEYCODE_ENTER  ||
				k == KeyEvent.KEYCODE_BACK ) {
				handled = true;
			}
		}
		if( handled ) {
			// Copies the typed name into the current view and hides the keyboard. Returning true
			// consumes the event.
			activity.currentView.setText( v.getText() );
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow( activity.nameInput.getWindowToken(), 0);
		}
		return handled;
	}
}
