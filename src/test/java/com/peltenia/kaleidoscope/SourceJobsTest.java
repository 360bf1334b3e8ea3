/*
 * Runs each way of replacing the source image from MainActivity as a user would: the generation
 * dialog, installed collection packs, the camera and the gallery, plus the sliding pane and the
 * back key. start() builds the activity and waits until its Draw2D holds a bitmap. Each job is
 * then judged by waiting for Draw2D's sourceBitmap to become a new object and checking its pixels
 * and the saved copy. Collection packs are faked by writing a zip with assets, registering its
 * package and an activity, and mapping its Resources in ShadowPackageManager.
 */
package com.peltenia.kaleidoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.peltenia.kaleidoscope.lib.classes.Draw2D;
import com.peltenia.kaleidoscope.lib.classes.MainSlidingPaneLayout;
import com.peltenia.kaleidoscope.lib.classes.Palette;
import com.peltenia.kaleidoscope.lib.classes.SourceImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The source image, run from MainActivity as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SourceJobsTest {

    /**
     * Set by start(), which a test may call twice; the second call replaces all three with those
     * of a new activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Draw2D draw;

    @Before
    public void noTutorial() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorial", false).commit();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        draw = activity.findViewById(R.id.draw2D);
        // Later jobs compare against this first bitmap, so no test may act before one exists.
        Wait.until(draw::hasBitmap);
    }

    private void waitForNewSource(Bitmap old) {
        // Compares by identity, so a reload with equal content still counts as new. The new bitmap
        // must not be recycled, so pixel reads after this succeed.
        Wait.until(() -> draw.sourceBitmap != old && !draw.sourceBitmap.isRecycled());
    }

    private static Bitmap solid(int colour) {
        // 40 by 40 pixels of one colour, large enough that pixel (5, 5) lies well inside it.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private static void writeJpeg(Bitmap bitmap, OutputStream out) throws IOException {
        // JPEG at quality 100 is still lossy, so tests check that one channel is above 200 rather
        // than an exact colour. The stream is closed here because callers pass it without keeping
        // a reference.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    private static View row(ListView list, int position) {
        // Rows exist only after layout, so this waits until the row at that position is present.
        Wait.until(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** Installs a collection package whose assets hold a red 01.jpg, listed first, and a text file. */
    private static void installCollection(String packageName) throws IOException {
        File apk = File.createTempFile("collection", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Entry order puts 01.jpg first, and the text file is one the image grid must leave
            // out.
            zip.putNextEntry(new ZipEntry("assets/01.jpg"));
            solid(Color.RED).compress(Bitmap.CompressFormat.JPEG, 100, zip);
            zip.putNextEntry(new ZipEntry("assets/notes.txt"));
            zip.write("not an image".getBytes());
        }
        // The zip is read as an asset path, the same way an installed apk's assets would be.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getAbsolutePath());
        Resources own = RuntimeEnvironment.getApplication().getResources();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(pm).installPackage(info);
        // Registers the package, an activity in it, and its Resources, so code asking the package
        // manager for that package's resources gets these assets.
        shadowOf(pm).addActivityIfNotPresent(new ComponentName(packageName, "com.peltenia.kaleidoscope.collection.MainActivity"));
        ShadowPackageManager.resources.put(packageName, new Resources(assets, own.getDisplayMetrics(), own.getConfiguration()));
    }

    @Test
    public void generationDialogRegeneratesFromItsChoicesAndKeepsALockedPalette() {
        start();
        Bitmap old = draw.sourceBitmap;
        activity.findViewById(R.id.settings_image_generation).performClick();
        // The dialog fragment appears only after the click's work runs, so the test waits for it
        // before reading its dialog.
        Wait.until(() -> activity.getFragmentManager().findFragmentByTag("") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("")).getDialog();

        Spinner palettes = dialog.findViewById(R.id.sPalette);
        // Palette 14 is locked, so selecting it opens a second dialog titled with the store
        // string. The wait ends when the latest dialog is no longer the generation dialog.
        palettes.setSelection(Palette.indexOf(activity, 14));
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals(activity.getString(R.string.googleplay), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((Spinner) dialog.findViewById(R.id.sStyle)).setSelection(2);
        // Style 2 is set above and the blur box gets one click; the wait lets that work run before
        // OK regenerates.
        dialog.findViewById(R.id.cbBlur).performClick();
        Wait.until(() -> true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForNewSource(old);

        // The new state has style 2, blur off and palette 11, not the locked 14. The saved file
        // has the same width as the new source.
        assertEquals(2, draw.state.paintStyle);
        assertEquals(11, draw.state.paletteId);
        assertFalse(draw.state.blur);
        assertEquals(draw.sourceBitmap.getWidth(), SourceImage.loadSavedBitmap(activity).getWidth());
    }

    @Test
    public void collectionsListTheThreePacksOpenAnInstalledOneAndTakeItsImage() throws IOException {
        // Only the mosaic pack is installed, yet the list still shows three packs. Row 0 is not
        // installed and opens its store page, while row 1 is the installed pack.
        installCollection("com.peltenia.kaleidoscope.collection.mosaic");
        start();
        View button = activity.findViewById(R.id.settings_image_collection);
        button.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collectionsContainer).getVisibility());
        ListView list = activity.findViewById(R.id.collections);
        assertEquals(3, list.getAdapter().getCount());

        View missing = row(list, 0);
        missing.performClick();
        assertEquals(Uri.parse("market://details?id=com.peltenia.kaleidoscope.collection.pattern"),
                shadowOf(activity).getNextStartedActivity().getData());

        row(list, 1).performClick();
        GridView grid = activity.findViewById(R.id.collectionImages);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The grid has two entries: position 0 returns to the pack list and position 1 is the red
        // image; the text file adds none.
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Reopens the pack so its image can be taken.
        row(list, 1).performClick();

        Bitmap old = draw.sourceBitmap;
        grid.performItemClick(null, 1, 0);
        waitForNewSource(old);
        // Taking the image replaces both the source and the saved copy with red, hides the
        // collections panel and deselects the toolbar button.
        assertTrue(Color.red(draw.sourceBitmap.getPixel(5, 5)) > 200);
        assertTrue(Color.red(SourceImage.loadSavedBitmap(activity).getPixel(5, 5)) > 200);
        assertEquals(View.GONE, activity.findViewById(R.id.collectionsContainer).getVisibility());
        assertFalse(button.isSelected());
    }

    @Test
    public void cameraAsksForThePermissionThenTheTakenPhotoBecomesTheSource() throws IOException {
        start();
        // Without the camera feature the camera button is hidden. start() runs again after the
        // feature is set, so a new activity sees it.
        assertEquals(View.GONE, activity.findViewById(R.id.settings_image_camera).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        start();
        View camera = activity.findViewById(R.id.settings_image_camera);
        assertEquals(View.VISIBLE, camera.getVisibility());
        camera.performClick();
        // The first click only asks for the permission, with request code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by hand. The activity then starts the capture intent for result
        // with code 1801 and an EXTRA_OUTPUT URI.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1801, request.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Fills the output URI with a blue JPEG, as a camera app would, before the result arrives.
        writeJpeg(solid(Color.BLUE), activity.getContentResolver().openOutputStream(output));

        Bitmap old = draw.sourceBitmap;
        // The result carries no data intent, so the photo is read from the output URI.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitForNewSource(old);
        assertTrue(Color.blue(draw.sourceBitmap.getPixel(5, 5)) > 200);
    }

    @Test
    public void galleryPickBecomesTheSourceAndAFailedLoadKeepsTheSavedImage() throws IOException {
        start();
        activity.findViewById(R.id.settings_image_gallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery pick is started for result with code 1800.
        assertEquals(1800, request.requestCode);

        File picture = new File(activity.getCacheDir(), "picked.jpg");
        writeJpeg(solid(Color.GREEN), new FileOutputStream(picture));
        Bitmap old = draw.sourceBitmap;
        // The picked file's URI comes back as the result data.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForNewSource(old);
        assertTrue(Color.green(draw.sourceBitmap.getPixel(5, 5)) > 200);

        Bitmap green = draw.sourceBitmap;
        // A URI to a file that does not exist still yields a new source bitmap object, and that
        // bitmap is the saved green image again.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "missing.jpg"))));
        waitForNewSource(green);
        assertTrue(Color.green(draw.sourceBitmap.getPixel(5, 5)) > 200);
    }

    @Test
    public void upOpensAndClosesThePaneThatPreviewsTheSource() {
        start();
        MainSlidingPaneLayout pane = activity.findViewById(R.id.slidingLayout);
        // The pane starts closed, and each home (up) item toggles it.
        assertFalse(pane.isOpen());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(pane.isOpen());
        SourceImage preview = activity.findViewById(R.id.sourceImage);
        // When the pane is open, the preview shows the very same bitmap object as Draw2D.
        assertSame(draw.sourceBitmap, preview.getBitmap());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(pane.isOpen());
    }

    @Test
    public void backUnwindsGridListPanelAndPaneAndRecreationKeepsPanelAndGrid() throws IOException {
        // Only the newyear pack is installed; it is row 2, so that row opens its grid.
        installCollection("com.peltenia.kaleidoscope.collection.newyear");
        start();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        activity.findViewById(R.id.settings_image_collection).performClick();
        ListView list = activity.findViewById(R.id.collections);
        row(list, 2).performClick();

        // Recreation must restore the open panel, the visible grid and the selected collection
        // button. All views are looked up again in the new activity.
        controller.recreate();
        activity = controller.get();
        View container = activity.findViewById(R.id.collectionsContainer);
        GridView grid = activity.findViewById(R.id.collectionImages);
        list = activity.findViewById(R.id.collections);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertTrue(activity.findViewById(R.id.settings_image_collection).isSelected());

        MainSlidingPaneLayout pane = activity.findViewById(R.id.slidingLayout);
        // Opened here so the unwinding starts from a known pane state.
        pane.openPane();
        // Each back press closes one layer in turn: the grid back to the list, then the panel,
        // then the pane. Only the fourth press finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, container.getVisibility());
        assertTrue(pane.isOpen());
        activity.onBackPressed();
        assertFalse(pane.isOpen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
