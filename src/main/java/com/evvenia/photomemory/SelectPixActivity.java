package com.evvenia.photomemory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Selecting pictures from gallery course.
 */

public class SelectPixActivity extends Activity {
    static GridView pictureGrid;
    static TextView pixCountView;
    static Bitmap frameBitmap;
    static Cursor cursor;
    /**
     * Holds media store image IDs as Integer; it is passed on with putIntegerArrayListExtra.
     */
    static ArrayList selectedIds;
    static int thumbSize, idColumn, orientationColumn;
    private static PixAdapter adapter;
    private static int cardSet;
    private static Context appContext;
    private static Deck deck;
    private static SettingsManager helper;
    File photoFile;
    Uri mediaUri;

    /**
     * Set up click handler.
     */

    private void setupGridClick() {
        pictureGrid.setOnItemClickListener(new PixItemClickListener(this));
    }

    /**
     * Select the pictures that are already in this card set.
     */

    private void loadSelection() {
        // What card set do we want to modify?
        cardSet = this.getIntent().getIntExtra("cardSet", 0);
        deck = new Deck(this, cardSet);

        String[] photoCols = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};

        // Set images what are currently selected
        for (int i = 0; i < deck.size; i++) {
            // Each card source is a file path; it is turned back into its media store ID so the
            // grid can mark it.
            String currentPath = (String) deck.sources.get(i);

            Cursor exists = this.getContentResolver().query(mediaUri, photoCols,
                    MediaStore.Images.ImageColumns.DATA + "=?", new String[]{currentPath}, null);

            // Paths with no media store entry are skipped, so the selection can hold fewer
            // pictures than the deck.
            if (exists.moveToFirst()) {
                Integer currentId = exists.getInt(exists.getColumnIndex(MediaStore.Images.ImageColumns._ID));

                selectedIds.add(currentId);
            }
            exists.close();
        }
        // Redraws the grid so the preselected pictures show as selected.
        pictureGrid.invalidateViews();
    }

    /**
     * Calculates a thumbnail size that depends on the screen width of the device:
     * a quarter of the width, reduced by 10%.
     */

    public final int thumbWidth() {
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;

        // Integer division comes first: a 1080 px wide screen gives 1080/4 = 270, then 270/1.1 =
        // 245.
        return ((int) (width / 4 / 1.1f));
    }

    /**
     * Called when user clicks cancel button.
     */

    public void buttonCancel(View action) {
        selectedIds.clear();
        finish();
    }

    /**
     * Called when user wants to save the deck.
     */

    public void buttonSave(View action) {
        // A deck needs at least 10 pictures.
        if (selectedIds.size() >= 10) {
            Intent newDeckback = new Intent();
            newDeckback.setClass(this, DeckActivity.class);
                    // Tell DeckActivity that a new deck was made
            newDeckback.putExtra("newDeck", true);
                    // Put the selected pictures to the Intent
            newDeckback.putIntegerArrayListExtra("selected", selectedIds);
            newDeckback.putExtra("cardSet", cardSet);
            newDeckback.setFlags(newDeckback.getFlags());
            startActivity(newDeckback);
            finish();
        } else {
            String toastText = this.getApplicationContext().getString(R.string.TnotEnoughCards);
            Toast.makeText(this.getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called when the camera returns.
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // IMAGE_CAPTURE
        if (requestCode == 1) {
            // Request code 1 is the one takePicture starts the camera with.
            if (resultCode == RESULT_OK) {
                String[] filename = {photoFile.toString()};
                // Scan the new picture so it shows up in the media store
                String toastText = this.getApplicationContext().getString(R.string.Tupdating);
                Toast.makeText(appContext, toastText, Toast.LENGTH_SHORT).show();
                MediaScannerConnection.scanFile(appContext, filename, null,
                        new MediaScanListener(this, filename));
            }
        }
    }

    /**
     * What to do when this activity is created.
     */

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_selectpix);
        appContext = this.getApplicationContext();
        // The system may destroy this screen while the camera is open.
        if (icicle != null) photoFile = (File) icicle.getSerializable("photoFile");

        thumbSize = thumbWidth();
        selectedIds = new ArrayList<>();

        // Load the frame picture unscaled, at the device's density.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the decoder from resizing the frame for screen density.
        options.inScaled = false;
        options.inDensity = appContext.getResources().getDisplayMetrics().densityDpi;
        frameBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.frame, options);

        helper = new SettingsManager(getApplicationContext());
        helper.loadAd(findViewById(R.id.adView));

        // mediaUri, selectedIds and the adapter must be set before loadSelection, which queries
        // and redraws with them.
        mediaUri = helper.mediaUri;

        pictureGrid = findViewById(R.id.pictureGrid);
        adapter = new PixAdapter(this, this);
        pictureGrid.setAdapter(adapter);
        pixCountView = findViewById(R.id.pixCount);
        loadSelection();
        setupGridClick();
    }

    /**
     * Keeps the camera's file for onActivityResult when the activity is recreated.
     */

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putSerializable("photoFile", photoFile);
    }

    /**
     * Runs a delayed task after 1.5 seconds.
     */

    @Override
    protected void onResume() {
        super.onResume();

        Handler h = new Handler();
        h.postDelayed(new FullscreenRunnable(this), 1500);
    }

    /**
     * Called when user wants to take a new picture. Create an intent for
     * capturing pictures. Open at it, activity result will be handled elsewhere.
     */

    public void takePicture(View button) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Without a camera app to handle the intent, nothing is started.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            // Create the directory where the pic should be saved
            File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            pictureDir.mkdir();

            // Name the pic with a time stamp so it doesn't conflict with others.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            // Locale.US keeps the time stamp in ASCII digits whatever the device locale is.
            String photoFileName = "photomemory" + timeStamp + ".jpg";
            photoFile = new File(pictureDir, photoFileName);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

            // Open the camera
            startActivityForResult(takePictureIntent, 1);
        }
    }
}
