/*
 * Finishes an inline deck rename: when the name field reports Search or Done, or a key-down of
 * Enter or Back, the typed text is copied to the name label, the keyboard is hidden, the field is
 * swapped for the label, and the new name is saved to the deck whose slot number is the tag of
 * tagView.
 */
package com.evvenia.photomemory;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

class DeckNameListener implements TextView.OnEditorActionListener {
    final DeckActivity activity;
    private final TextView nameView;
    private final EditText nameEdit;
    /**
     * Its tag must hold the deck slot as an Integer, because it is cast and unboxed when the deck
     * is saved.
     */
    private final View tagView;

    DeckNameListener(DeckActivity activity, TextView nameView, EditText nameEdit, View tagView) {
        this.activity = activity;
        this.nameView = nameView;
        this.nameEdit = nameEdit;
        this.tagView = tagView;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // We listen for Search, Done, Enter and Back keys in order to
        // make typing more comfortable
        if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                (actionId == EditorInfo.IME_ACTION_DONE) ||
                ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || event.getKeyCode() == KeyEvent.KEYCODE_BACK)))
        {
            // Set new name for deck. Get pointers to EditText and TextView
            nameView.setText(view.getText());

            InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
            nameEdit.setVisibility(TextView.GONE);
            nameView.setVisibility(TextView.VISIBLE);

            Deck renamedSet = new Deck(DeckActivity.appContext, (Integer) tagView.getTag());
            renamedSet.name = view.getText().toString();
            renamedSet.save();
            // Returning true consumes the action; any other action or key returns false, so
            // default handling goes on.
            return (true);
        }
        return (false);
    }
}
