package com.evvenia.photomemory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class for main menu activity (StartActivity).
 */

public class StartActivity extends Activity {
    private static AlertDialog welcomeDialog;
    private static boolean firstRun = false;
    private static Context appContext;
    SettingsManager helper;

    /**
     * Make hyperlinks in manual clickable.
     */

    private static void enableLinks (View textView) {
        TextView text = (TextView) textView;
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Copies the cards from assets folder on the first run.
     */

    private void copyAssets() {
        AssetManager assetManager = getAssets();

        // Now scan the Pictures folder so we can access the new files
        String[] picturePath = new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()};
        // Scans the public Pictures folder so its files get media store entries.
        MediaScannerConnection.scanFile(appContext, picturePath, null, new StartScanListener(this));

        // Empty cards folder in external storage should be created first
        File cardsFolder = new File(helper.storagePath, "photomemory");
        cardsFolder.mkdir();
        // Deck 0 gets its own folder before the deck is rebuilt from the assets.
        File deckFolder =  new File(helper.storagePath, "Set" + 0);
        deckFolder.mkdir();

        // Deck files for the first group of cards needs to be overwritten
        if (Deck.deckExists(appContext, 0)) Deck.deleteDeck(appContext, 0);
        // Deck 0 is deleted first, so after the copy it lists exactly the files copied this time.
        Deck aDeck = new Deck(appContext, 0);

        // Copy cards to external storage card folder and add them to Deck
        try {
            String[] files = assetManager.list("");
            // Root asset entries that cannot be opened or copied throw inside the loop and are
            // left out of the deck.
            for (String filename : files) {
                File outFile = new File(cardsFolder.getAbsolutePath(), filename);
                try (InputStream in = assetManager.open(filename);
                     OutputStream out = new FileOutputStream(outFile)) {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) break;
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    out.flush();
                    out.close();
                    // Added only after the stream is closed, so the deck never points to a
                    // half-written file.
                    aDeck.addImage(outFile.toString(), 0);
                } catch(Exception e) {
                    // Entries that cannot be copied are skipped
                }
            }
            // The deck is saved once after all files; if listing the assets fails, nothing is
            // saved.
            aDeck.name = "Photo-Memory";
            aDeck.save();
        } catch (IOException e) { }
    }

    /**
     * The welcome manual is created and displayed here.
     */

    private void showManual() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater thisInflater = getLayoutInflater();
        View manualLayout = thisInflater.inflate(R.layout.manual_start, new LinearLayout(this), false);
        builder.setView(manualLayout);
        builder.setPositiveButton("OK", new StartDialogListener(this));
        welcomeDialog = builder.create();
        // The dialog must be shown before findViewById, since its content view is only installed
        // then.
        welcomeDialog.show();

        enableLinks(welcomeDialog.findViewById(R.id.MLink1));
        enableLinks(welcomeDialog.findViewById(R.id.MLink2));

        TextView version = welcomeDialog.findViewById(R.id.version);
        try {
            version.setText("PhotoMemory (" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        CheckBox checkSkip = welcomeDialog.findViewById(R.id.skipWelcome);
        // The checkbox starts in the stored welcomeShown state.
        checkSkip.setChecked(helper.welcomeShown);
    }

    /**
     * Private method to see if the "do not load welcome dialog again" checkbox has been
     * checked or not.
     */

    final boolean isSkipChecked() {
        // Reads from the last dialog created by showManual, so it may be called only after that.
        CheckBox check = welcomeDialog.findViewById(R.id.skipWelcome);
        return check.isChecked();
    }

    /**
     * Find out the first unused deck slot.
     */

    public int findFreeSlot() {
        int slot = 0;
        // Checks slots 0..4. When all are taken, slot ends at 5, which is returned unless it
        // exists too, in which case 99 is returned.
        while ((slot < 5) && (Deck.deckExists(appContext, slot))) {
            slot++;
        }
        if (Deck.deckExists(appContext, slot)) return 99;
        return slot;
    }

    /**
     * When someone clicks on create deck button.
     */

    public void buttonDesign (View design) {
        // No more than 5 decks; the message joins two strings around the limit.
        if (SettingsManager.countDecks(this) >= 5) {
            String toastText = this.getApplicationContext().getString(R.string.TStart1) +
                    5 + this.getApplicationContext().getString(R.string.TStart1a);
            Toast.makeText(this.getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
        } else {
            Intent deckSelector = new Intent();
            deckSelector.setClass(this, SelectPixActivity.class);
            int slot = findFreeSlot();
            deckSelector.putExtra("cardSet", slot);
            startActivity(deckSelector);
        }
    }

    /**
     * If user wants to open the Android menu.
     */

    public void buttonMenu(View menuButton) {
        this.openOptionsMenu();
    }

    /**
     * When someone clicks on the first play button.
     */

    public void buttonPlay0 (View button) {
        Intent choseCards = new Intent();
        choseCards.setClass(this, DeckActivity.class);
        choseCards.putExtra("game", 0);
        choseCards.setFlags(choseCards.getFlags());
        startActivity(choseCards);
    }

    /**
     * When someone clicks on the second play button.
     */

    public void buttonPlay1 (View button) {
        Intent choseCards = new Intent();
        choseCards.setClass(this, DeckActivity.class);
        choseCards.putExtra("game", 1);
        choseCards.setFlags(choseCards.getFlags());
        startActivity(choseCards);
    }

    /**
     * When activity starts:
     */

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_start);
        appContext = this.getApplicationContext();
        helper = new SettingsManager(appContext);
        // appContext and helper must be set here, before copyAssets uses them.
        firstRun = helper.checkCardVersion();

        // If this is first run, copy assets (new version) on top of local card folder
        if (firstRun) {
            String toastText = this.getApplicationContext().getString(R.string.copyCards);
            Toast.makeText(this.getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
            copyAssets();
            Deck.countDecks(appContext);
        }
        // Show the welcome manual unless it is to be skipped
        if (!helper.welcomeShown) showManual();

    }

    /**
     * Called when the menu for the first time:
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    /**
     * When someone clicks on a menu item:
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.menuStart_highscores:
                Intent menuToHof = new Intent();
                // Game 99 tells HighscoresActivity to show the lists without a score and without
                // saving.
                menuToHof.putExtra("game", 99);
                menuToHof.setClass(this, HighscoresActivity.class);
                startActivity(menuToHof);
                break;
            case R.id.menuStart_settings:
                Intent showSettings = new Intent();
                showSettings.setClass(this, SettingsActivity.class);
                startActivity(showSettings);
                break;
            case R.id.menuStart_facebook:
                Intent browserBook = new Intent();
                browserBook.setAction(Intent.ACTION_VIEW);
                browserBook.addCategory(Intent.CATEGORY_BROWSABLE);
                browserBook.setData(Uri.parse("https://social.example/pages/app-page"));
                startActivity(browserBook);
                break;
            case R.id.menuStart_about:
                showManual();
                break;
            case R.id.menuStart_exit:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return (result);
    }
}
