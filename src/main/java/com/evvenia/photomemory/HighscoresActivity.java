/*
 * Shows two ten-row high score tables, one per game type, and keeps them in a text file in the
 * storage path. initScreen builds the rows, computes the score of the game just played from the
 * intent's time and turns, and loads the saved lists; insertScore then places the new score,
 * highlights it and opens a name field in that row. The arrays scores and scoreViews are indexed
 * [row][game type] and must stay in step with the row texts, because saveScores writes back what
 * the views show. Leaving through the Back key or button saves, unless the screen was opened only
 * to view the lists (game type 99).
 */
package com.evvenia.photomemory;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Highscores screen class.
 */

public class HighscoresActivity extends Activity {
    /**
     * Number of filled rows per game type, at most 10; it decides how many rows are read and
     * written.
     */
    private static int[] scoreCounts = new int[2];
    private static View[][] scoreViews;
    private static int gameType;
    private static File scoreFile;
    /**
     * Eleven rows for ten visible places: row 10 stays 0 and stops the search in insertScore.
     */
    private static int[][] scores;
    SettingsManager helper;
    TextView currentView, otherView;
    EditText nameInput;

    /**
     * Put new highscore into list.
     */

    private int insertScore (int type, int score, int time, int turns) {
        // Finds the first row whose score is not greater than the new one, so a tie goes above the
        // older entry. The only caller passes scores above 0 and row 10 is always 0, so the search
        // ends by row 10, which means the score did not place.
        int position = 0;

        while (score < scores[position][type]) position++;
        if (position < 10) {
                // Slide lower scores down the list
            for (int p = 9; p > position; p--) {
                // Copies run from the bottom up so each row is overwritten only after it has been
                // copied down; row 9's old entry is dropped, and the new score then fills row
                // position.
                scores[p][type] = scores[p - 1][type];
                currentView = scoreViews[p][type].findViewById(R.id.score);
                currentView.setText(scores[p][type] + "");
                currentView = scoreViews[p][type].findViewById(R.id.time);
                otherView = scoreViews[p - 1][type].findViewById(R.id.time);
                currentView.setText(otherView.getText());
                currentView = scoreViews[p][type].findViewById(R.id.turns);
                otherView = scoreViews[p - 1][type].findViewById(R.id.turns);
                currentView.setText(otherView.getText());
                currentView = scoreViews[p][type].findViewById(R.id.playerName);
                otherView = scoreViews[p - 1][type].findViewById(R.id.playerName);
                currentView.setText(otherView.getText());
            }

            // Focuses the row three below the new entry, capped at row 9: position 8 gives scroll
            // 1 and row 9, and position 2 gives scroll 3 and row 5.
            int scroll;
            if (position > 6) {
                scroll = 10 - position - 1;
            } else {
                scroll = 3;
            }

            // Put the current score into the list
            // Focus a row below the new entry so the list scrolls to it
            currentView = scoreViews[scroll + position][type].findViewById(R.id.rank);
            currentView.requestFocus();
            currentView = scoreViews[position][type].findViewById(R.id.rank);
            currentView.setTextColor(0xFFFF3333);

            // Only the score goes into the array; time, turns and name live only in the row views,
            // which is where saveScores reads them from.
            scores[position][type] = score;
            currentView = scoreViews[position][type].findViewById(R.id.score);
            currentView.setText(score + "");
            currentView.setTextColor(0xFFFF3333);

            currentView = scoreViews[position][type].findViewById(R.id.time);
            currentView.setText(formatTime(time));
            currentView.setTextColor(0xFFFF3333);

            currentView = scoreViews[position][type].findViewById(R.id.turns);
            currentView.setText(turns + "");
            currentView.setTextColor(0xFFFF3333);

            currentView = scoreViews[position][type].findViewById(R.id.playerName);
            currentView.setTextColor(0xFFFF3333);

            // Show EditText for player name. Listens for Done or Return key.
            nameInput = scoreViews[position][type].findViewById(R.id.typeName);
            nameInput.setTextColor(0xFFFF3333);
            // The name label is hidden and the EditText shown in its place, and the listener set
            // below receives the typed name.
            currentView.setVisibility(TextView.GONE);
            nameInput.setVisibility(EditText.VISIBLE);
            nameInput.clearFocus();
            nameInput.setOnEditorActionListener(new HighscoresEditorListener(this));

            // A full list stays at 10 because its lowest entry was pushed out.
            if (scoreCounts[type] < 10) scoreCounts[type]++;
        }
        // Returns the row used, or 10 when the score did not reach the table.
        return position;
    }

    /**
     * Helper method to pretty-format time. Returns time in M:SS format, with the
     * seconds always having two digits.
     */

    private static String formatTime (int time) {
        String result;
        // For example, 75 seconds gives minutes 1 and seconds 15, so "015" is trimmed to its last
        // two characters and the result is "1:15"; 5 seconds gives "0:05".
        int minutes = time / 60;
        int seconds = time - minutes*60;

        String secondsStr = "0" + seconds;
        secondsStr = secondsStr.substring(secondsStr.length() - 2);
        result = minutes + ":" + secondsStr;

        return result;
    }

    /**
     * Called when "Back" button is pressed.
     */

    private void saveAndExit() {
        helper.stopMusic();
        // Type 99 means the list is only being viewed, so nothing is saved and no rating dialog is
        // shown.
        if (gameType != 99) {
            saveScores();
            // When incrementRunNumber returns true, a rating dialog is shown instead of finishing
            // at once; its buttons get a RateClickListener and a HighscoresDialogListener bound to
            // this activity.
            if (helper.incrementRunNumber()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View rateLayout = inflater.inflate(R.layout.dialog_rate, new LinearLayout(this), false);

                builder.setView(rateLayout);
                builder.setPositiveButton(getApplicationContext().getString(R.string.rate), new RateClickListener(this));
                builder.setNegativeButton(getApplicationContext().getString(R.string.cancelButton), new HighscoresDialogListener(this));

                AlertDialog rateDialog = builder.create();
                rateDialog.show();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void initScreen () {
        // This activity can be called with a score to display ("normal" case,
        // after a game) or without a score ("extra" case, when player pressed the
        // trophy button on the start screen).
        helper.setSoundView(findViewById(R.id.sound));

        // Add list items
        scoreViews = new View[10][2];
        scores = new int[11][2];
        for (int set = 0; set < 2; set++) {
            // Index 0 fills the first table layout and index 1 the second, matching the game type
            // column.
            int[] scoreLL = {R.id.LLhof, R.id.LLhof2};
            LinearLayout scoreLayout = findViewById(scoreLL[set]);

            for (int i = 0; i < 10; i++) {
                scoreViews[i][set] = getLayoutInflater().inflate(R.layout.item_highscore, scoreLayout, false);
                TextView rankView = scoreViews[i][set].findViewById(R.id.rank);
                rankView.setText((i + 1) + "");
                scoreLayout.addView(scoreViews[i][set]);
                // Every row starts at 0, so unfilled rows never outrank a new score.
                scores[i][set] = 0;
            }
        }

        SettingsManager styleHelper = new SettingsManager(getApplicationContext());
        styleHelper.loadPrefs();
        RelativeLayout tableCloth = findViewById(R.id.RLHighscores);
        tableCloth.setBackgroundResource(styleHelper.tableclothId);

        // Absent extras read as 0, so a missing game type is treated as the first game.
        gameType = getIntent().getIntExtra("game", 0);
        int time = getIntent().getIntExtra("time", 0);
        int turns = getIntent().getIntExtra("turns", 0);

        // Score grows with the time and turns left over
        int score;
        // Fewer seconds and turns than the limits give more points; for example, type 0 with time
        // 100 and turns 30 gives 3.6764705 * 80 + 22.727272 * 15, about 635.03, which is cut to
        // 635. Any type other than 0, 99 included, uses the second formula.
        if (gameType == 0) score = (int) (3.6764705f * (180 - time) + 22.727272f * (45 - turns));
        else score = (int) (3.125f * (240 - time) + 12.5f * (80 - turns));
        // Going past the limits makes the sum negative, so it is held at 0, and a score of 0 is
        // never inserted.
        if (score < 0) score = 0;

        scoreFile = new File(styleHelper.storagePath, "HoF.txt");
        // The lists are loaded before insertScore so that the new score is compared against saved
        // entries.
        loadScores();

        if (gameType != 99) {
            TextView txt = findViewById(R.id.yourScore);
            txt.setText(score + "");
            txt = findViewById(R.id.yourTime);
            txt.setText(HighscoresActivity.formatTime(time));
            txt = findViewById(R.id.yourTurns);
            txt.setText(turns + "");
            if (score > 0) insertScore(gameType, score, time, turns);
        } else {
            LinearLayout txt = findViewById(R.id.yourData);
            txt.setVisibility(LinearLayout.GONE);
        }
    }

    private void loadScores () {
        boolean scoreFileExists = scoreFile.exists();

        try {
            if (scoreFileExists) {
                // Per game type, the file holds one character whose code is the row count, then
                // for each row one character whose code is the score, followed on the same line by
                // the time text, then a line for turns and a line for the name.
                BufferedReader inputStream = new BufferedReader(new FileReader(scoreFile));
                for (int game = 0; game < 2; game++) {
                    scoreCounts[game] = inputStream.read();
                    for (int number = 0; number < scoreCounts[game]; number++) {
                        int s;
                        TextView dataView = scoreViews[number][game].findViewById(R.id.score);
                        s = inputStream.read();
                        scores[number][game] = s;
                        dataView.setText(scores[number][game] + "");
                        dataView = scoreViews[number][game].findViewById(R.id.time);
                        dataView.setText(inputStream.readLine());
                        dataView = scoreViews[number][game].findViewById(R.id.turns);
                        dataView.setText(inputStream.readLine());
                        dataView = scoreViews[number][game].findViewById(R.id.playerName);
                        dataView.setText(inputStream.readLine());
                    }
                }
                inputStream.close();
            }
        } catch (IOException e) {
            // A read failure is only logged, and rows read before it stay on screen.
            e.printStackTrace();
        }
    }

    /**
     * Save high score list to file.
     */

    void saveScores () {
        if (!scoreFile.exists()) {
            try {
                scoreFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The FileWriter truncates the file, so every save rewrites both lists in full, in the
        // format loadScores reads.
        try (BufferedWriter outputStream = new BufferedWriter(new FileWriter(scoreFile))) {

            for (int game = 0; game < 2; game++) {
                // The count is written as one character, not as decimal digits.
                outputStream.write(scoreCounts[game]);
                for (int number = 0; number < scoreCounts[game]; number++) {
                    outputStream.write(scores[number][game]);
                    // Time, turns and name are read back from the row TextViews, not from the name
                    // EditText.
                    currentView = scoreViews[number][game].findViewById(R.id.time);
                    outputStream.write(currentView.getText().toString());
                    outputStream.newLine();
                    currentView = scoreViews[number][game].findViewById(R.id.turns);
                    outputStream.write(currentView.getText().toString());
                    outputStream.newLine();
                    currentView = scoreViews[number][game].findViewById(R.id.playerName);
                    outputStream.write(currentView.getText().toString());
                    outputStream.newLine();
                }
            }
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for "Back" button.
     */

    public void backButton(View action) {
        saveAndExit();
    }

    /**
     * Sets up the screen.
     */

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_highscores);
        // helper must exist before initScreen, which hands it the sound view, and before any exit
        // path stops its music.
        helper = new SettingsManager(getApplicationContext());
        helper.loadAd(findViewById(R.id.adView));
        initScreen();
    }

    /**
     * Handles back key.
     */

    @Override
    public boolean onKeyDown(int kc, KeyEvent theEvent) {
        boolean handled;
        // Back is consumed here, so leaving by that key goes through saving and the rating check.
        if (kc == KeyEvent.KEYCODE_BACK) {
            saveAndExit();
            handled = true;
        } else {
            handled = super.onKeyDown(kc, theEvent);
        }
        return handled;
    }

    /**
     * If called by the OS the activity should stop playing music.
     */

    @Override
    protected void onPause() {
        super.onPause();
        helper.stopMusic();
    }

    /**
     * Restarts background music if needed.
     */

    @Override
    protected void onResume() {
        super.onResume();
        if ((helper.soundOn) && (!helper.playing))
            helper.startMusic();
    }

    /**
     * Listens for sound button.
     */

    public void soundToggle(View action) {
        helper.soundToggle();
    }
}
