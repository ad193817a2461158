/*
 * Lays out every image of the deck whose slot comes in the cardSet extra as square tiles, three
 * per row, and shows the deck's name and card count above them.
 */
package com.evvenia.photomemory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Class for showing a course (ShowActivity).
 */

public class ShowActivity extends Activity {
    SettingsManager helper;

    /**
     * Shows all cards in the selected course.
     */

    public void showCards() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;

        // Integer division comes first, then the result is shrunk by 1.04, and the leftover width
        // is split into four equal gaps: left, two between, and right. For a width of 1080, 360 /
        // 1.04 gives 346, and (1080 - 1038) / 4 gives 10.
        int card = (int) (width / 3 / 1.04f);
        int margin = (width - card*3) / 4;

        // What card set should be shown?
        int cardSet = this.getIntent().getIntExtra("cardSet", 0);
        Deck deck = new Deck(this, cardSet);

        int count = deck.size;

        TextView setName = findViewById(R.id.deckName);
        setName.setText(deck.name);

        TextView numLabel = findViewById(R.id.cardNum);
        numLabel.setText(count + "");

        RelativeLayout cardLayout = findViewById(R.id.RLshow);
        // create cards on GUI and show their images on them
        for (int i = 0; i < count; i++) {
            ImageView pictureView = new ImageView(this);
            // Card i goes to column i % 3 and row i / 3; with the numbers above, card 4 lands at
            // column 1, row 1, with an offset of 10 + 356 = 366 on both axes.
            int x = i % 3;
            int y = i / 3;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(card, card);
            params.topMargin = margin + y*(card + margin);
            params.leftMargin = margin + x*(card + margin);
            cardLayout.addView(pictureView, params);

            Bitmap bitmap = deck.loadImage(i);
            pictureView.setImageBitmap(bitmap);
        }
    }

    /**
     * Closes this screen.
     */

    public void backButton(View quitButton) {
        finish();
    }

    /**
     * When activity is born.
     */

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_show);
        helper = new SettingsManager(getApplicationContext());
        helper.loadAd(findViewById(R.id.adView));
        showCards();
    }
}
