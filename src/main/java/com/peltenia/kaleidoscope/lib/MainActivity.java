/*
 * Hosts the kaleidoscope screen: a Draw2D view renders the current settings, and a sliding pane
 * holds a toolbar for choosing a new source image from generated patterns, bundled collections,
 * the camera or the gallery. Each source path loads or builds a bitmap off the UI thread, stores
 * it with SourceImage.saveImage, hands it to drawView and calls refreshView, which reapplies
 * full-screen mode, animation, the source preview, the first-run tutorial and the collection
 * views. The options menu saves, shares, sets a wallpaper, exports for the daydream, changes the
 * mirror type and starts or stops a Timer-driven animation. drawView.state is the shared settings
 * object that all of these paths read and change.
 */
package com.peltenia.kaleidoscope.lib;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.peltenia.kaleidoscope.R;
import com.peltenia.kaleidoscope.lib.classes.CollectionAdapter;
import com.peltenia.kaleidoscope.lib.classes.CollectionImageAdapter;
import com.peltenia.kaleidoscope.lib.classes.CollectionRegistry;
import com.peltenia.kaleidoscope.lib.classes.Draw2D;
import com.peltenia.kaleidoscope.lib.classes.DisplayHelper;
import com.peltenia.kaleidoscope.lib.classes.KaleidoscopeAnimator;
import com.peltenia.kaleidoscope.lib.classes.KaleidoscopeSettings;
import com.peltenia.kaleidoscope.lib.classes.MainSlidingPaneLayout;
import com.peltenia.kaleidoscope.lib.classes.SettingsRunnable;
import com.peltenia.kaleidoscope.lib.classes.SourceImage;
import com.peltenia.kaleidoscope.lib.classes.ToolbarImageButton;
import com.peltenia.kaleidoscope.lib.daydream.KaleidoscopeDreamSettingsActivity;
import com.peltenia.kaleidoscope.lib.dialogs.ImageGenerationDialog;
import com.peltenia.kaleidoscope.lib.dialogs.MirrorTypeDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;

/**
 * Kaleidoscope activity for displaying and manipulating image.
 */
public class MainActivity extends CrashReportActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener,
        ImageGenerationDialog.GenerationListener,
        MirrorTypeDialog.MirrorListener, Draw2D.TapListener {

    /**
     * The kaleidoscope view. Its state field is the settings object every handler here reads and
     * writes, and refreshView looks the view up again before using it.
     */
    Draw2D drawView;

    SourceImage sourceImage;

    /**
     * Non-null exactly while an animation runs: startAnimation creates it only when it is null,
     * and stopAnimation cancels it and sets it back to null.
     */
    Timer animationTimer;
    KaleidoscopeAnimator animationTask;

    SharedPreferences preferences;

    MainSlidingPaneLayout slidingLayout;

    RelativeLayout collectionsContainer;
    ListView collectionList;
    GridView collectionGrid;

    /**
     * Stored by updateAnimationMenuItem when onCreateOptionsMenu runs, so later calls with a null
     * menu and the share permission result can reach the menu items.
     */
    Menu optionsMenu;
    /**
     * Assigned only on Ice Cream Sandwich and later, where the share item carries a
     * ShareActionProvider. Earlier versions share through a chooser instead.
     */
    ShareActionProvider shareProvider;

    /**
     * The four toolbar buttons stay null until bindToolbarButtons runs from onPostCreate or
     * onRestoreInstanceState. onSaveInstanceState reads their selected flags.
     */
    private ToolbarImageButton generationButton;
    private ToolbarImageButton collectionButton;
    private ToolbarImageButton cameraButton;
    private ToolbarImageButton galleryButton;

    /**
     * Asks the user to confirm, then runs KaleidoscopeDreamSettingsActivity.prepareSourceImage on
     * an AsyncTask behind a progress dialog. The export flag only chooses which question, success
     * and error strings are shown. The method is static and needs only a Context, so other screens
     * can call it too.
     */
    public static void showImportExportDialog(final Context context, final boolean export) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.settings_daydream_alertTitle));
        dialog.setMessage(context.getString((export) ? R.string.settings_daydream_exportMessageQuest : R.string.settings_daydream_importMessageQuest));
        dialog.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                DisplayHelper.showProgressDialog(context);

                System.gc();



                // The work runs on the task's background thread. Its Boolean result reaches
                // onPostExecute on the UI thread, where the toast is shown and the progress dialog
                // is closed.
                new AsyncTask() {

                    private Boolean performImportExport() {
                        synchronized (this) {

                            Boolean performed;

                            try {

                                KaleidoscopeDreamSettingsActivity.prepareSourceImage(context);

                                performed = true;

                            } catch (Exception e) {
                                // Any exception from the preparation is printed and reported as
                                // false, which selects the error toast instead of letting the task
                                // fail.
                                e.printStackTrace();
                                performed = false;
                            }

                            return performed;

                        }
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return performImportExport();
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        boolean performed = (Boolean) result;

                        if (performed) {
                            Toast.makeText(context, (export) ?
                                    R.string.settings_daydream_exportMessageOK :
                                    R.string.settings_daydream_importMessageOK, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, (export) ?
                                    R.string.settings_daydream_exportMessageError :
                                    R.string.settings_daydream_importMessageError, Toast.LENGTH_LONG).show();
                        }

                        // Closed after either toast, so the dialog opened when the user confirmed
                        // is dismissed on success and on failure.
                        DisplayHelper.hideProgressDialog(context);
                    }

                }.execute();

            }
        });
        // "No" only closes the dialog, and nothing is prepared.
        dialog.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Back unwinds one level per press. When isOpen() is false, the system handles it. Otherwise an
     * open image grid returns to the collection list; next, an open collections panel closes and
     * its button is deselected. Only when neither is showing is closePane() called.
     */
    @Override
    public void onBackPressed() {
        if (!slidingLayout.isOpen()) {
            super.onBackPressed();
        } else if (collectionsContainer.getVisibility() == View.VISIBLE) {
            if (collectionGrid.getVisibility() == View.VISIBLE) {
                collectionGrid.setVisibility(View.GONE);
                collectionList.setVisibility(View.VISIBLE);
            } else {
                collectionsContainer.setVisibility(View.GONE);
                collectionButton.setSelected(false);
            }
        } else {
            slidingLayout.closePane();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Records which toolbar button is selected: 0 generation, 1 collection, 2 camera, 3
        // gallery, and -1 when none is. The checks run in that order, so the first selected button
        // wins.
        int pressedButtonIndex = -1;

        if (generationButton.isSelected()) {
            pressedButtonIndex = 0;
        } else if (collectionButton.isSelected()) {
            pressedButtonIndex = 1;
        } else if (cameraButton.isSelected()) {
            pressedButtonIndex = 2;
        } else if (galleryButton.isSelected()) {
            pressedButtonIndex = 3;
        }

        outState.putInt("sliding_toolbar_button_pressed", pressedButtonIndex);

        // A visible image grid means a collection is open, and its title is saved so the grid can
        // be reopened. Otherwise null is stored, and onRestoreInstanceState then skips reopening.
        if (collectionGrid.getVisibility() == View.VISIBLE) {
            CollectionImageAdapter adapter = (CollectionImageAdapter) collectionGrid.getAdapter();
            outState.putString("selected_collection_name", adapter.collection.title);
        } else {
            outState.putString("selected_collection_name", null);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // The framework calls onRestoreInstanceState before onPostCreate, so the buttons are bound
        // here first. Without this, the collection button would still be null below.
        bindToolbarButtons();

        // Only index 1 is restored: the collection button is reselected and its panel shown again.
        // The other saved indexes leave the toolbar unselected.
        switch (savedInstanceState.getInt("sliding_toolbar_button_pressed", -1)) {
            case 1:
                collectionButton.setSelected(true);
                collectionsContainer.setVisibility(View.VISIBLE);
                break;
        }

        String selectedCollectionName = savedInstanceState.getString("selected_collection_name");

        if (selectedCollectionName != null) {

            // Creates the grid adapter if needed, then finds the saved title among the registered
            // collections. Each match calls setCollection, so with duplicate titles the last one
            // stays. If no title matches, the adapter keeps whatever collection it had.
            initCollectionViews();

            CollectionImageAdapter imageAdapter = (CollectionImageAdapter) collectionGrid.getAdapter();

            for (CollectionRegistry.CollectionInfo collection : CollectionRegistry.getCollections(imageAdapter.context)) {
                if (collection.title.equals(selectedCollectionName)) {
                    imageAdapter.setCollection(collection);
                }
            }

            // Shows the image grid in place of the collection list, the same state onBackPressed
            // unwinds one step at a time.
            collectionList.setVisibility(View.GONE);
            collectionGrid.setVisibility(View.VISIBLE);
        }

    }

    private void updateAnimationMenuItem(Menu menu) {

        // A non-null menu (from onCreateOptionsMenu) is remembered, and a null one means "use the
        // remembered menu". A null call before the menu exists therefore has nothing to update.
        if (menu != null) optionsMenu = menu;
        else menu = optionsMenu;

        // Exactly one of the two items is visible: start while stopped, stop while animating.
        menu.findItem(R.id.settings_animationstart).setVisible(!drawView.state.animation);
        menu.findItem(R.id.settings_animationstop).setVisible(drawView.state.animation);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((drawView != null) && (drawView.state != null)) {

            // Volume keys change speed only while animating. Otherwise, or when drawView or its
            // state is missing, the key goes to the default handling and still changes the volume.
            if ((drawView.state.animation) && ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))) {

                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    drawView.state.animationSpeed++;
                    // Speed is clamped to 0..19. For example, at 19 a volume-up press computes 20,
                    // which is set back to 19. At 0 a volume-down press computes -1, which becomes
                    // 0. Returning true consumes the key, so the system volume does not change.
                    if (drawView.state.animationSpeed > 19) {
                        drawView.state.animationSpeed = 19;
                    }
                    drawView.state.load();
                    return true;
                } else {
                    drawView.state.animationSpeed--;
                    if (drawView.state.animationSpeed < 0) {
                        drawView.state.animationSpeed = 0;
                    }
                    drawView.state.load();
                    return true;
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /// Rendering / generation

    private void renderImage(KaleidoscopeSettings state) {
        // The progress dialog opens on the UI thread. The Runnable then generates, saves and
        // displays the pattern on a new thread and closes the dialog through runOnUiThread.
        DisplayHelper.showProgressDialog(this);

        SettingsRunnable r = new SettingsRunnable(this, state) {
            @Override
            public void run() {
                synchronized (this) {

                    // state.load() runs first, then SourceImage.generatePattern builds the bitmap
                    // from the runnable's context and settings. This work is on a background
                    // thread, so it does not block the UI.
                    drawView.state.load();

                    final Bitmap bitmap = SourceImage.generatePattern(context, settings);

                    // Saved before the UI update, because refreshView reloads the saved image.
                    SourceImage.saveImage(MainActivity.this, bitmap);

                    // View changes must happen on the UI thread. setBitmap runs before
                    // refreshView, so refreshView sees the new bitmap when it configures the
                    // source preview.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            drawView.setBitmap(bitmap);
                            refreshView();
                            DisplayHelper.hideProgressDialog(MainActivity.this);
                        }
                    });

                }
            }
        };

        // A plain thread per call. Nothing here prevents two renders from overlapping if the
        // dialog is confirmed twice.
        Thread t = new Thread(r);
        t.start();
    }

    @Override
    public void apply(int newOrigin, int newPaletteRandomization,
                      int newPalette, int newBorder, int newInnerBorder,
                      int newOuterBorder, int newGeneratorStyle,
                      boolean addExternalSourceMix, boolean addIntermediate,
                      boolean useBlackAsBackgroundColor, boolean saveSourcesInLayers) {
        // Copies the eleven values from the generation dialog into drawView.state fields in
        // parameter order, then renders a new pattern from that state through renderImage.
        drawView.state.paintStyle = newOrigin;
        drawView.state.colorTheme = newPaletteRandomization;
        drawView.state.paletteId = newPalette;
        drawView.state.backgroundId = newBorder;
        drawView.state.colorBackground = newInnerBorder;
        drawView.state.colorForeground = newOuterBorder;
        drawView.state.colorVariance = newGeneratorStyle;
        drawView.state.smallPatterns = addExternalSourceMix;
        drawView.state.border = addIntermediate;
        drawView.state.variantBorder = useBlackAsBackgroundColor;
        drawView.state.blur = saveSourcesInLayers;
        renderImage(drawView.state);
    }

    public void showGenerationDialog() {
        // Closes the collections panel first, so the dialog does not open over it.
        hideCollections();
        new ImageGenerationDialog().show(getSupportFragmentManager(), "");
    }

    /// Activity life cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            preferences = PreferenceManager.getDefaultSharedPreferences(this);

            Log.i("Kaleidoscope", "MainActivity: 1");

            // Before Honeycomb, a left icon is placed in the title bar. requestWindowFeature must
            // come before setContentView, and setFeatureDrawableResource after it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                requestWindowFeature(Window.FEATURE_LEFT_ICON);
            }

            setContentView(R.layout.activity_main);

            // On Honeycomb and later, the action bar's home button toggles the sliding pane (see
            // onOptionsItemSelected). From Jelly Bean MR2, it shows a navigation-drawer icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                final ActionBar actionBar = getActionBar();

                actionBar.setDisplayHomeAsUpEnabled(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                    actionBar.setHomeAsUpIndicator(R.drawable.ic_navigation_drawer);

                }

            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
            }

            drawView = (Draw2D) findViewById(R.id.draw2D);

            sourceImage = (SourceImage) findViewById(R.id.sourceImage);

            slidingLayout = (MainSlidingPaneLayout) findViewById(R.id.slidingLayout);

            // In the listener callback a, the sliding pane is removed from its parent
            // RelativeLayout and re-added at index 0. A RelativeLayout draws its children in index
            // order, so index 0 is drawn first, beneath its siblings.
            slidingLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {

                @Override
                public void a() {

                    // Move the sliding pane to the bottom of the root layout's children

                    RelativeLayout root = (RelativeLayout) slidingLayout.getParent();

                    root.removeView(slidingLayout);
                    root.addView(slidingLayout, 0);

                }
            });

            collectionsContainer = (RelativeLayout) findViewById(R.id.collectionsContainer);
            // Starting layout: the collections panel is hidden, and inside it the list is shown
            // and the grid hidden. onBackPressed and initCollectionViews rely on this pairing.
            collectionsContainer.setVisibility(View.GONE);

            collectionList = (ListView) findViewById(R.id.collections);
            collectionList.setVisibility(View.VISIBLE);
            collectionGrid = (GridView) findViewById(R.id.collectionImages);
            collectionGrid.setVisibility(View.GONE);

            // Force the overflow menu even on devices with a hardware menu key
            Log.i("Kaleidoscope", "MainActivity: 2");
            // Clearing the static flag makes the overflow menu appear even on devices with a menu
            // key. Reflection may fail on some platform builds, and any failure is ignored,
            // leaving the default menu behaviour.
            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception ex) {
                // Ignore
            }

            Log.i("Kaleidoscope", "MainActivity: 3");
            // On first start with no bitmap, a pattern is rendered from the stored settings.
            // Returning early skips the remaining log line, and the render's own refreshView call
            // then sets up the view.
            if (!drawView.hasBitmap()) {
                drawView.state.load();
                renderImage(drawView.state);
                return;
            }

            Log.i("Kaleidoscope", "MainActivity: 4");
        } catch (Exception e) {
            // Setup errors are printed and creation continues, so a later lifecycle call may meet
            // fields left null.
            e.printStackTrace();
        }

        Log.i("Kaleidoscope", "MainActivity: 99");
    }

    @Override
    protected void onPause() {

        super.onPause();

        // state.load() is called before stopAnimation sets state.animation to false, so it sees
        // the animation flag still as it was while running.
        drawView.state.load();

        stopAnimation();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns, so full-screen mode, animation and the tutorial are
        // reapplied from drawView.state and the preferences.
        refreshView();
    }

    @Override
    public void onClick(View v) {
        // The single click listener for all four toolbar buttons, chosen by view id. Clicks from
        // any other id are ignored.
        int id = v.getId();
        if (id == R.id.settings_image_collection) {
            onToolbarCollectionClick(v);
        } else if (id == R.id.settings_image_generation) {
            showGenerationDialog();
        } else if (id == R.id.settings_image_camera) {
            takePhoto();
        } else if (id == R.id.settings_image_gallery) {
            pickFromGallery();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Covers the case where onCreate failed before slidingLayout was assigned.
        if (slidingLayout == null) {
            slidingLayout = (MainSlidingPaneLayout) findViewById(R.id.slidingLayout);
        }
        bindToolbarButtons();
    }

    private void bindToolbarButtons() {
        generationButton = (ToolbarImageButton) findViewById(R.id.settings_image_generation);
        collectionButton = (ToolbarImageButton) findViewById(R.id.settings_image_collection);
        cameraButton = (ToolbarImageButton) findViewById(R.id.settings_image_camera);
        galleryButton = (ToolbarImageButton) findViewById(R.id.settings_image_gallery);

        generationButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);

        // The camera button is hidden unless the device reports a camera and one can actually be
        // opened (see hasCamera).
        if (!hasCamera()) {
            cameraButton.setVisibility(View.GONE);
        }

    }

    private boolean hasCamera() {
        // First checks the declared camera feature, then opens and releases a camera to confirm it
        // works. If opening throws, the exception is printed and the feature result is returned
        // unchanged.
        boolean hasSystemFeature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        if (hasSystemFeature) {
            try {

                Camera camera = Camera.open();

                hasSystemFeature = camera != null;

                camera.release();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return hasSystemFeature;
    }

    /// Toolbar related

    private void hideCollections() {
        // Called before the generation dialog, the camera and the gallery, so the collections
        // panel and its selected button never stay open behind another source.
        collectionButton.setSelected(false);
        collectionsContainer.setVisibility(View.GONE);
    }

    /// On click handlers for activity sliding toolbar

    public void onToolbarCollectionClick(View v) {

        // Toggles the collections panel with the button's selected flag. Opening also (re)creates
        // the collection adapters through initCollectionViews.
        if (v.isSelected()) {
            collectionsContainer.setVisibility(View.GONE);
            v.setSelected(false);
        } else {
            collectionsContainer.setVisibility(View.VISIBLE);
            initCollectionViews();
            v.setSelected(true);
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result counts, and an empty result array (a cancelled request) does
        // nothing. 100 retries the photo, 101 and 102 the save, and 103 the share.
        switch (requestCode) {
            case 100: {
                // If request is granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SourceImage.takePhoto(this);
                }
                return;
            }
            case 101:
            case 102: {
                // If request is granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveToSdCard();
                }
                return;
            }
            case 103: {
                // If request is granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After permission is granted, the share image is written and attached to the
                    // provider, and then the share item is triggered as if tapped.
                    shareProvider.setShareIntent(createShareIntent());
                    optionsMenu.performIdentifierAction(R.id.settings_share, 0);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present. Its context is a
        // ContextThemeWrapper around this activity, as MirrorActionProvider expects.
        new android.view.MenuInflater(new android.view.ContextThemeWrapper(this, android.R.style.Theme_Holo)).inflate(R.menu.main, menu);

        // On Ice Cream Sandwich and later, the share item's provider gets its intent right away,
        // so building the menu writes the share image (see createShareIntent).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MenuItem item = menu.findItem(R.id.settings_share);
            shareProvider = (ShareActionProvider) item.getActionProvider();
            shareProvider.setShareIntent(createShareIntent());
        }

        // The daydream item stays only on Jelly Bean MR1 and later, the first version with
        // daydreams.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            MenuItem item2 = menu.findItem(R.id.settings_daydream);
            item2.setVisible(false);
        }

        // Also stores this menu for later updates that pass null.
        updateAnimationMenuItem(menu);

        return true;
    }

    @SuppressLint("InlinedApi")
    final void refreshView() {

        try {

            // Reapplies the stored full-screen choice. Any exception is ignored, so bar handling
            // cannot stop the refresh.
            if (drawView.state.fullScreen) {
                hideSystemBars();
            } else {
                showSystemBars();
            }
        } catch (Exception ex) {
            // Ignore any exceptions at this point.
        }

        // drawView is looked up again and re-initialised before its state is read below.
        drawView = (Draw2D) findViewById(R.id.draw2D);

        drawView.init();

        // Resumes the animation if the state says it was running. startAnimation does nothing if a
        // timer already exists.
        if (drawView.state.animation) {
            startAnimation();
        }

        // The source preview is configured only when drawView has a bitmap that has not been
        // recycled.
        if ((drawView.hasBitmap()) && (!drawView.sourceBitmap.isRecycled())) {

            sourceImage = (SourceImage) findViewById(R.id.sourceImage);

            sourceImage.configure(drawView.sourceBitmap, drawView.state);

            sourceImage.invalidate();

        }

        final View tutorialLayout = findViewById(R.id.layoutTutorial);

        // The tutorial shows until its final button stores "tutorial" as false (default true), and
        // only once an image exists. Every refresh restarts it at the first cloud, because the
        // visibilities are reset below.
        if ((preferences.getBoolean("tutorial", true)) && (drawView.hasBitmap())) {

            tutorialLayout.setVisibility(View.VISIBLE);

            final View cloudBegin = findViewById(R.id.cloudTutorial_begin);
            final View cloud1 = findViewById(R.id.cloudTutorial_1);
            final View cloud2 = findViewById(R.id.cloudTutorial_2);
            final View cloud3 = findViewById(R.id.cloudTutorial_3);
            final View cloudEnd = findViewById(R.id.cloudTutorial_end);
            final Button bYesTutorial = (Button) findViewById(R.id.bTutorial_yes);
            final Button bNoTutorial = (Button) findViewById(R.id.bTutorial_no);
            final Button b1Tutorial = (Button) findViewById(R.id.bTutorial_1);
            final Button b2Tutorial = (Button) findViewById(R.id.bTutorial_2);
            final Button b3Tutorial = (Button) findViewById(R.id.bTutorial_3);
            final Button bEndTutorial = (Button) findViewById(R.id.bTutorial_end);

            cloudBegin.setVisibility(View.VISIBLE);
            cloud1.setVisibility(View.GONE);
            cloud2.setVisibility(View.GONE);
            cloud3.setVisibility(View.GONE);
            cloudEnd.setVisibility(View.GONE);

            // The tutorial starts with the pane closed. Later steps open the pane to point at the
            // toolbar and close it again.
            slidingLayout.closePane();



            // The second cloud is pushed below the action bar by its height plus 48dp. For
            // example, a 56dp action bar on a density-2 screen gives 112 px, plus 96 px, for a
            // margin of 208 px. Before Honeycomb only the 48dp part applies.
            int actionBarHeight = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                TypedValue tv = new TypedValue();
                if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = actionBarHeight + TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                }
            }

            final int margin = (int) (actionBarHeight + DisplayHelper.dpToPx(this, 48.0F));

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cloud2.getLayoutParams();

            layoutParams.topMargin = margin;

            cloud2.setLayoutParams(layoutParams);

            // Clouds advance in a chain: yes goes to step 1, step 1 to 2 (opening the pane), 2 to
            // 3, and 3 to the end (closing the pane). No jumps straight to the end. The listeners
            // are set again on each refresh, which replaces the previous ones.
            bYesTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cloudBegin.setVisibility(View.GONE);
                    cloud1.setVisibility(View.VISIBLE);
                }
            });

            bNoTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cloudBegin.setVisibility(View.GONE);
                    cloudEnd.setVisibility(View.VISIBLE);
                }
            });

            b1Tutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slidingLayout.openPane();
                    cloud1.setVisibility(View.GONE);
                    cloud2.setVisibility(View.VISIBLE);
                }
            });

            b2Tutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cloud2.setVisibility(View.GONE);
                    cloud3.setVisibility(View.VISIBLE);
                }
            });

            b3Tutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slidingLayout.closePane();
                    cloud3.setVisibility(View.GONE);
                    cloudEnd.setVisibility(View.VISIBLE);
                }
            });

            bEndTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slidingLayout.closePane();
                    cloudEnd.setVisibility(View.GONE);
                    // Persisting false here is what stops later refreshes from showing the
                    // tutorial again.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("tutorial", false);
                    editor.commit();
                    tutorialLayout.setVisibility(View.GONE);
                }
            });

        } else {

            tutorialLayout.setVisibility(View.GONE);

        }

        // Rebuilds the collection list adapter on every refresh, but only while the list is
        // visible (see initCollectionViews).
        initCollectionViews();

        // The toolbar offset view is given the action bar's height, or 0 before Honeycomb or when
        // the attribute does not resolve, so the toolbar sits below the action bar.
        int actionBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
        }

        // Fix toolbar size
        RelativeLayout toolbarOffsetLayout = (RelativeLayout) findViewById(R.id.toolbar_offset);
        LinearLayout.LayoutParams toolbarOffsetLayoutParameters = (LinearLayout.LayoutParams) toolbarOffsetLayout.getLayoutParams();
        toolbarOffsetLayoutParameters.height = actionBarHeight;
        toolbarOffsetLayout.setLayoutParams(toolbarOffsetLayoutParameters);
    }

    private void initCollectionViews() {
        collectionList = (ListView) findViewById(R.id.collections);
        collectionGrid = (GridView) findViewById(R.id.collectionImages);

        // Nothing is rebuilt while the grid is showing, so an open collection is not reset under
        // the user.
        if (collectionList.getVisibility() == View.VISIBLE) {
            try {

                collectionList.setAdapter(new CollectionAdapter(this));

                // The grid adapter and its click handler are created only once. Later calls keep
                // the same adapter, and onRestoreInstanceState switches its collection.
                if (collectionGrid.getAdapter() == null) {

                    final CollectionImageAdapter imageAdapter = new CollectionImageAdapter(this);
                    final Draw2D draw2D = (Draw2D) findViewById(R.id.draw2D);

                    collectionGrid.setAdapter(imageAdapter);

                    collectionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v, int position, final long id) {

                            // Grid position 0 acts as a back cell that returns to the collection
                            // list. Every other cell loads that image as the new source.
                            if (position == 0) {

                                collectionGrid.setVisibility(View.GONE);
                                collectionList.setVisibility(View.VISIBLE);

                            } else {

                                DisplayHelper.showProgressDialog(MainActivity.this);

                                // The load runs on a new thread. The bitmap is saved before the UI
                                // update, because refreshView works from the saved image, the same
                                // order renderImage uses.
                                SettingsRunnable next = new SettingsRunnable(id) {
                                    @Override
                                    public void run() {

                                        final Bitmap bitmap = imageAdapter.loadBitmap((int) id, -1, -1);

                                        SourceImage.saveImage(MainActivity.this, bitmap);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // On the UI thread: the new bitmap is shown,
                                                // state.load() is called and the view refreshed.
                                                // Then the panel closes and its button is
                                                // deselected, as on back.
                                                draw2D.setBitmap(bitmap);
                                                draw2D.state.load();
                                                refreshView();
                                                collectionsContainer.setVisibility(View.GONE);
                                                MainActivity.this.findViewById(R.id.settings_image_collection).setSelected(false);
                                                DisplayHelper.hideProgressDialog(MainActivity.this);
                                            }
                                        });
                                    }
                                };

                                Thread t = new Thread(next);
                                t.start();

                            }
                        }
                    });

                }

            } catch (PackageManager.NameNotFoundException e) {
                // A NameNotFoundException from building the adapters is printed and ignored, so
                // the views keep any adapters they already had.
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int itemId = item.getItemId();

        if (itemId == R.id.settings_saveToSD) {

            // Saving needs write access to external storage. Without it, permission is requested
            // with code 102, and onRequestPermissionsResult resumes the save once granted.
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {

                saveToSdCard();

            } else {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);

            }

            return true;

        } else if (itemId == R.id.settings_share) {

            // On Ice Cream Sandwich and later, the provider's intent is refreshed so the share
            // holds the current image. Without permission, code 103 repeats this and opens the
            // share after the grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    shareProvider.setShareIntent(createShareIntent());
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
                }
            } else {

                // Before Ice Cream Sandwich there is no provider, so a chooser is started. It is
                // skipped when createShareIntent returned null after a file error.
                Intent shareIntent = createShareIntent();

                if (shareIntent != null) {
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.settings_share)));
                }
            }

            return true;

        } else if (itemId == R.id.settings_wallpaper) {

            setAsWallpaper();

            return true;

        } else if (itemId == R.id.settings_daydream) {

            // The export copies the stored state, so the gestures' state is stored first.
            drawView.state.load();
            showImportExportDialog(this, true);

            return true;

        } else if (itemId == R.id.settings_mirror) {

            // On Ice Cream Sandwich and later, returning false leaves this item to the framework's
            // default handling, and the dialog is used only on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return false;
            }

            // The dialog starts at the current mirror type and reports the choice back through
            // setMirror.
            MirrorTypeDialog.newInstance(drawView.getMirrorType()).show(getSupportFragmentManager(), "title");

            return true;

        } else if (itemId == R.id.settings_animationstart || itemId == R.id.settings_animationstop) {

            // One handler serves both items, toggling on the current state. The menu is then
            // updated so the opposite item is shown.
            if (drawView.state.animation) {
                stopAnimation();
            } else {
                startAnimation();
            }

            updateAnimationMenuItem(null);

            return true;

        } else if (itemId == R.id.settings_help) {

            openHelp();

            return true;

        } else if (itemId == R.id.settings) {

            openSettings();

            return true;

        } else if (itemId == android.R.id.home) {

            // Respond to the action bar's Up/Home button
            if (slidingLayout.isOpen()) {
                // The home button toggles the sliding pane.
                slidingLayout.closePane();
            } else {
                slidingLayout.openPane();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by stopAnimation before it changes any state. It has no effect here.
     */
    public void onAnimationStopped() {
        // Do nothing
    }

    public void pickFromGallery() {
        hideCollections();
        SourceImage.pickImage(this);
    }

    public void takePhoto() {
        hideCollections();
        SourceImage.takePhoto(this);
    }

    /**
     * Only 1800 and 1801 are handled, and only on RESULT_OK. The request code is passed to the
     * task as params[0]: 1800 loads from the returned intent and 1801 loads the camera image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request code and the result intent travel to the task as params, and other result
        // codes are ignored. The progress dialog is closed in onPostExecute.
        switch (requestCode) {

            case 1800:
            case 1801: {

                if (resultCode == RESULT_OK) {

                    DisplayHelper.showProgressDialog(this);

                    new AsyncTask() {

                        @Override
                        protected Object doInBackground(Object[] params) {
                            int requestCode = (Integer) params[0];
                            Intent data = (Intent) params[1];

                            Bitmap bitmap = null;

                            switch (requestCode) {
                                case 1800:
                                    bitmap = SourceImage.loadFromIntent(MainActivity.this, data);
                                    break;
                                case 1801:
                                    bitmap = SourceImage.loadCameraBitmap(MainActivity.this);
                                    break;
                            }

                            // If loading yields nothing, the previously saved bitmap is reloaded,
                            // so the view keeps its image. A new bitmap is saved first, so
                            // refreshView works from it.
                            if (bitmap == null) {
                                bitmap = SourceImage.loadSavedBitmap(MainActivity.this);
                            } else {
                                SourceImage.saveImage(MainActivity.this, bitmap);
                            }

                            return bitmap;
                        }

                        @Override
                        protected void onPostExecute(Object o) {

                            Bitmap bitmap = (Bitmap) o;

                            // Back on the UI thread, the loaded bitmap is shown and the whole view
                            // refreshed, as after the other sources.
                            drawView.setBitmap(bitmap);

                            refreshView();

                            DisplayHelper.hideProgressDialog(MainActivity.this);

                        }

                    }.execute(requestCode, data);
                }
            }

        }

    }

    public void saveToSdCard() {

        Thread t = new Thread(new Runnable() {
            public void run() {

                // The file name combines a timestamp in the form yyyyMMdd-HHmmss with the
                // lower-cased format, so a "JPEG" setting ends in ".jpeg".
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
                String datePart = sdf.format(cal.getTime());
                String alertMessage = "";

                Uri lastSavedFileUri = null;
                Uri imageUri = null;

                try {

                    File sourceDir = null;
                    File appDir = null;

                    // Either folder or both may be chosen in settings. A null folder means that
                    // target is skipped in the write loop below.
                    if (SettingsActivity.isSaveToCameraFolder(preferences)) {
                        File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        sourceDir = new File(f, "Camera");
                    }

                    if (SettingsActivity.isSaveToAppFolder(preferences)) {

                        File rootDirPath = Environment.getExternalStorageDirectory();

                        // SECONDARY_STORAGE may list several mount points separated by colons, and
                        // only the first is used. For example, "/storage/a:/storage/b" puts the
                        // folder under "/storage/a". Without the variable, primary external
                        // storage is used.
                        String secondaryStoragePath = System.getenv("SECONDARY_STORAGE");

                        if (secondaryStoragePath != null && !secondaryStoragePath.isEmpty()) {

                            String[] paths = secondaryStoragePath.split(":");

                            rootDirPath = new File(paths[0]);

                        }

                        appDir = new File(rootDirPath, "KaleidoscopeLime");
                    }

                    String fileFormat = SettingsActivity.getImageFormat(preferences);

                    String filename = "kaleidoscopeLime-" + datePart + "." + fileFormat.toLowerCase();

                    // With no folder chosen, only a message is shown, and nothing is rendered or
                    // written.
                    if ((sourceDir == null) && (appDir == null)) {

                        alertMessage = MainActivity.this.getString(R.string.settings_saveToSD_folderNotSelected_message);

                    } else {
                        Bitmap bitmap;

                        // The image is rendered once at the size set in settings and written to
                        // each chosen folder. This large render is what can raise the
                        // OutOfMemoryError handled below.
                        bitmap = drawView.renderBitmap(SettingsActivity.getWidth(preferences), SettingsActivity.getHeight(preferences));

                        File imageFile;
                        FileOutputStream fos;

                        // Pass 1 writes to the camera folder and pass 2 to the app folder. A pass
                        // whose folder is null continues to the next one, and each pass creates
                        // its folder before writing.
                        for (int i = 1; i <= 2; i++) {

                            switch (i) {
                                case 1:
                                    if (sourceDir == null)  continue;
                                    imageFile = new File(sourceDir, filename);
                                    try {
                                        sourceDir.mkdirs();
                                    } catch(Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    break;
                                case 2:
                                    if (appDir == null) continue;
                                    imageFile = new File(appDir, filename);
                                    appDir.mkdirs();
                                    break;
                                default:
                                    continue;
                            }

                            fos = new FileOutputStream(imageFile);

                            // The format setting picks the compressor at quality 100.
                            switch (fileFormat) {
                                case "JPEG":
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    break;
                                case "PNG":
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    break;
                            }

                            fos.flush();
                            fos.close();

                            lastSavedFileUri = Uri.parse("file://" + imageFile.getAbsolutePath());
                            imageUri = FileProvider.getUriForFile(MainActivity.this,
                                    MainActivity.this.getApplicationContext().getPackageName() + ".provider", imageFile);

                            // Each successful pass overwrites the message, so with both folders
                            // chosen the app-folder message with its path is the one shown.
                            switch (i) {
                                case 1:
                                    alertMessage = MainActivity.this.getString(R.string.settings_saveToSD_savedToCameraFolder_message);
                                    // The camera-folder copy is announced so galleries list it.
                                    // KitKat and later scan the single file, while older versions
                                    // broadcast a remount of the whole external storage.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, lastSavedFileUri));
                                    } else {
                                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                                                + Environment.getExternalStorageDirectory())));
                                    }
                                    break;
                                case 2:
                                    alertMessage = MainActivity.this.getString(R.string.settings_saveToSD_alertMessage) + "\n" + imageFile.getAbsolutePath();
                                    break;
                                default:
                                    continue;
                            }
                        }

                        // The rendered bitmap is recycled after every pass has used it.
                        bitmap.recycle();
                    }
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    final String finalAlertMessage = alertMessage;
                    // Out of memory gets a dialog instead of a toast, offering to open settings,
                    // where the save size is set. The dialog is posted to the UI thread because
                    // this code runs on the worker thread.
                    runOnUiThread(new SettingsRunnable(finalAlertMessage) {
                        @Override
                        public void run() {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                            dialog.setTitle(MainActivity.this.getString(R.string.error));
                            dialog.setMessage(MainActivity.this.getString(R.string.error_savetosd_outofmemory));
                            dialog.setPositiveButton(R.string.button_goto_settings, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.this.openSettings();
                                }
                            });
                            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            dialog.setCancelable(true);
                            dialog.show();

                        }
                    });
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                    // File and other errors replace any earlier success message with the error
                    // text.
                    alertMessage = MainActivity.this.getString(R.string.settings_saveToSD_alertMessageError);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    alertMessage = MainActivity.this.getString(R.string.settings_saveToSD_alertMessageError);
                }

                // The toast is posted through runOnUiThread because this code runs on the worker
                // thread.
                if (alertMessage != "") {
                    final String finalAlertMessage = alertMessage;
                        runOnUiThread(new SettingsRunnable(finalAlertMessage) {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        });
                }

                // When showing after save is enabled, the last written file opens in a viewer
                // through its content URI, with read permission granted to that viewer.
                if ((lastSavedFileUri != null) && (SettingsActivity.isShowAfterSave(preferences))) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);

                }
            }
        });
        t.start();
    }

    public void setAsWallpaper() {
        // Asks for confirmation, then renders and sets the wallpaper in an AsyncTask behind a
        // progress dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.settings_wallpaper_alertTitle));
        dialog.setMessage(getString(R.string.settings_wallpaper_alertMessageQuest));
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                DisplayHelper.showProgressDialog(MainActivity.this);

                System.gc();

                new AsyncTask() {

                    @SuppressLint("NewApi")
                    private Bitmap renderWallpaper() {
                        synchronized (this) {
                            Bitmap bitmap = null;

                            try {

                                // For a scrolling wallpaper, the short side is doubled to give the
                                // width and the long side becomes the height. For example, a
                                // 1080x1920 display renders 2160x1920. Otherwise the display size
                                // is used as is.
                                Point size = DisplayHelper.getDisplaySize(MainActivity.this);

                                int sizeX = size.x;
                                int sizeY = size.y;

                                android.app.WallpaperManager wallpaperManager = android.app.WallpaperManager.getInstance(getApplicationContext());

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                    wallpaperManager.forgetLoadedWallpaper();
                                }

                                if (SettingsActivity.isWallpaperScrolling(preferences)) {
                                    bitmap = drawView.renderBitmap(Math.min(sizeX, sizeY) * 2, Math.max(sizeX, sizeY));
                                } else {
                                    bitmap = drawView.renderBitmap(sizeX, sizeY);
                                }

                                // The desired size is suggested both before and after setBitmap,
                                // each time using the rendered bitmap's size.
                                wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
                                wallpaperManager.setBitmap(bitmap);
                                wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failure returns null, which selects the error toast in
                                // onPostExecute.
                                bitmap = null;
                            }

                            return bitmap;
                        }
                    }

                    @SuppressLint("NewApi")
                    @Override
                    protected Object doInBackground(Object[] params) {
                        return renderWallpaper();
                    }

                    @Override
                    protected void onPostExecute(Object o) {

                        Bitmap bitmap = (Bitmap) o;

                        // After the wallpaper is set, the rendered bitmap is recycled and success
                        // is reported. A null result means the render or the set failed.
                        if (bitmap != null) {
                            bitmap.recycle();
                            Toast.makeText(MainActivity.this, R.string.settings_wallpaper_alertMessageOK, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MainActivity.this, R.string.settings_wallpaper_alertMessageError, Toast.LENGTH_LONG).show();
                        }

                        DisplayHelper.hideProgressDialog(MainActivity.this);
                    }
                }.execute();

            }
        });
        dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    public final void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    public void startAnimation() {

        // Only starts when no timer exists, so repeated calls (for example from refreshView) do
        // not stack timers.
        if (animationTimer == null) {

            drawView.state.animation = true;

            // With the accelerometer enabled, the orientation is locked so tilting does not rotate
            // the screen mid-animation. stopAnimation unlocks it.
            if (SettingsActivity.isAccelerometerEnabled(preferences)) {
                DisplayHelper.lockOrientation(this);
            }

            animationTimer = new Timer();

            KaleidoscopeAnimator task = new KaleidoscopeAnimator(this, drawView.getRootView(),
                    SettingsActivity.getAnimationType(preferences),
                    SettingsActivity.isRotationEnabled(preferences));

            // The animator runs at once and then every 50 ms, about 20 frames a second, at a fixed
            // rate.
            animationTimer.scheduleAtFixedRate(task, 0, 50);
            animationTask = task;

            // Keeps the screen on while animating, and stopAnimation clears the flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

    }

    private void stopAnimation() {

        if (animationTimer != null) {

            // Undoes startAnimation in reverse: the state flag is cleared, the orientation
            // unlocked, the task and timer cancelled, and keep-screen-on cleared.
            onAnimationStopped();

            drawView.state.animation = false;

            DisplayHelper.unlockOrientation(this);

            if (animationTimer != null) {
                animationTask.cancel();
                // Setting the timer to null is what allows startAnimation to create a new one
                // later.
                animationTimer.cancel();
                animationTimer = null;
            }

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

    }

    /// System bar visibility

    @SuppressLint("NewApi")
    private void hideSystemBars() {

        // Full-screen mode 0 turns full screen off, so the bars are shown and the state flag stays
        // false. Any other mode hides them.
        switch (SettingsActivity.getFullscreenMode(preferences)) {

            case 0:

                drawView.state.fullScreen = false;

                showSystemBars();

                break;
            default:

                drawView.state.fullScreen = true;

                // KitKat and later use sticky immersive mode, which hides both the status and
                // navigation bars. Ice Cream Sandwich up to KitKat can only dim the bars with
                // low-profile mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }

                // On Honeycomb and later, the action bar is hidden, the window made full screen
                // and the toolbar offset removed, so the content fills the freed space.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    android.app.ActionBar actionBar = getActionBar();

                    if (actionBar != null)
                        actionBar.hide();

                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    );
                    getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                    );

                    findViewById(R.id.toolbar_offset).setVisibility(View.GONE);
                } else {
                    // Before Honeycomb, the title bar is hidden through the grandparent of the
                    // window's title view.
                    View l = (View) findViewById(android.R.id.title).getParent().getParent();
                    l.setVisibility(View.GONE);
                    findViewById(R.id.toolbar_offset).setVisibility(View.GONE);
                }

        }

    }

    @SuppressLint("NewApi")
    private void showSystemBars() {

        // Clears the flag first, so onTap and refreshView see the bars as shown.
        drawView.state.fullScreen = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        // Reverses hideSystemBars on Honeycomb and later: the window leaves full screen, the
        // action bar returns and the toolbar offset is shown again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            );
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            android.app.ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.show();

            findViewById(R.id.toolbar_offset).setVisibility(View.VISIBLE);
        } else {
            // Before Honeycomb, the title bar is shown again while the toolbar offset stays
            // hidden, as in the full-screen case.
            View l = (View) findViewById(android.R.id.title).getParent().getParent();
            l.setVisibility(View.VISIBLE);
            findViewById(R.id.toolbar_offset).setVisibility(View.GONE);
        }

    }

    /// Share helper

    @SuppressLint("WorldReadableFiles")
    private Intent createShareIntent() {
        try {

            // Renders a 600x600 JPEG at quality 80 and overwrites share.jpg in the
            // KaleidoscopeLime folder on primary external storage. Each call replaces the previous
            // share image.
            File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KaleidoscopeLime/");
            sdCard.mkdirs();

            File imageFile = new File(sdCard, "share.jpg");

            FileOutputStream fos = new FileOutputStream(imageFile);

            Bitmap bitmap = drawView.renderBitmap(600, 600);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);

            fos.close();

            bitmap.recycle();

            // A content URI from the FileProvider, plus the read-permission flag, lets the
            // receiving app open the file.
            Uri imageUri = FileProvider.getUriForFile(this,
                    this.getApplicationContext().getPackageName() + ".provider", imageFile);

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            return shareIntent;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when writing the file fails, and callers must handle the null intent.
        return null;
    }

    @Override
    public void onTap() {
        // A tap on the drawing toggles the system bars, based on the state's full-screen flag.
        if (drawView.state.fullScreen) {
            showSystemBars();
        } else {
            hideSystemBars();
        }
    }

    @Override
    public void setMirror(int mirrorType) {
        // After the type is set, the switch reads state.mirrorType to choose how many cells must
        // fit across each screen side.
        drawView.setMirrorType(mirrorType);

        // Shrink the pattern cell so that the selected mirror layout still fits the screen
        KaleidoscopeSettings state = drawView.state;
        Point screenSize = KaleidoscopeSettings.getDisplaySize(state.context);

        // Types 0, 2 and 4 need 7 cells per side and type 3 needs 4. Other types keep the current
        // size. For example, on a 720x1280 screen with a cell size of 120, type 0 has 720 < 840,
        // so the size becomes 720 / 7 = 102. Since 1280 ≥ 714, it stays at 102.
        switch (state.mirrorType) {
            case 0:
            case 4:
                if (screenSize.x < state.segmentSize * 7) {
                    state.segmentSize = screenSize.x / 7;
                }
                if (screenSize.y < state.segmentSize * 7) {
                    state.segmentSize = screenSize.y / 7;
                }
                break;
            case 2:
                if (screenSize.x < state.segmentSize * 7) {
                    state.segmentSize = screenSize.x / 7;
                }
                if (screenSize.y < state.segmentSize * 7) {
                    state.segmentSize = screenSize.y / 7;
                }
                break;
            case 3:
                if (screenSize.x < state.segmentSize * 4) {
                    state.segmentSize = screenSize.x / 4;
                }
                if (screenSize.y < state.segmentSize * 4) {
                    state.segmentSize = screenSize.y / 4;
                }
                break;
        }

        // The source preview is reconfigured with the new mirror type and cell size and redrawn.
        sourceImage.configure(drawView.sourceBitmap, drawView.state);

        sourceImage.invalidate();
    }

}
