/*
 * Robolectric tests of MainActivity's output menu items: saving a picture to external storage,
 * sharing through a FileProvider, setting the system wallpaper and exporting the settings and
 * image for the dream. Each test starts with the tutorial preference cleared and waits for
 * Draw2D's bitmap. Saving and sharing first request WRITE_EXTERNAL_STORAGE, with codes 102 and
 * 103, and the tests grant it on the application shadow before acting again. Wallpaper and
 * daydream ask a yes or no question first, and the results are checked through toasts, written
 * files and started intents.
 */
package com.peltenia.kaleidoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ShareActionProvider;

import com.peltenia.kaleidoscope.lib.classes.Draw2D;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Save, share, wallpaper and daydream export from the options menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OutputJobsTest {

    private MainActivity activity;

    @Before
    public void start() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorial", false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Draw2D draw = activity.findViewById(R.id.draw2D);
        Wait.until(draw::hasBitmap);
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The one picture that saving wrote into the folder. */
    private static File saved(File folder) {
        // Only names with the kaleidoscopeLime- prefix count, and exactly one such file must
        // exist.
        File[] files = folder.listFiles((dir, name) -> name.startsWith("kaleidoscopeLime-"));
        assertEquals(1, files.length);
        return files[0];
    }

    private static void answerYes() {
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Waits for a dialog to appear, then clicks its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void saveAsksForStorageThenWritesAJpegAtTheSettingsSizeAndOpensIt() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings_saveToSD));
        // Without the permission, choosing save only sends request 102.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);

        grantStorage();
        // Delivers the grant as the system would, which carries on with the save.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The camera-folder toast marks the save as finished, so the file is looked for only after
        // it.
        Wait.until(() -> activity.getString(R.string.settings_saveToSD_savedToCameraFolder_message).equals(ShadowToast.getTextOfLatestToast()));

        File saved = saved(camera);
        // Eight digits, a dash and six digits, then the .jpeg of the default format.
        assertTrue(saved.getName().matches("kaleidoscopeLime-\\d{8}-\\d{6}\\.jpeg"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getAbsolutePath(), bounds);
        // 800 is the default width setting; decoding only the bounds reads the size and type
        // without loading any pixels.
        assertEquals(800, bounds.outWidth);
        assertEquals("image/jpeg", bounds.outMimeType);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The saved picture is opened by content URI, not by file path.
        assertEquals("content", viewer.getData().getScheme());
    }

    @Test
    public void theFolderSettingsChooseWhereThePngGoesOrOnlyAMessageShows() {
        grantStorage();
        // With the camera folder turned off and the other folder left at its default, no folder is
        // chosen: only a message shows and no viewer starts.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("tosd_save_to_camera_folder", false).commit();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings_saveToSD));
        Wait.until(() -> activity.getString(R.string.settings_saveToSD_folderNotSelected_message).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The app's own folder, PNG and a width of 480 produce a 480 by 800 PNG, so the height
        // stays at 800.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("tosd_save_to_kaleidoscope_folder", true)
                .putString("tosd_image_format", "PNG").putString("tosd_width", "480").commit();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings_saveToSD));
        Wait.until(() -> ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.settings_saveToSD_alertMessage)));
        File saved = saved(new File(Environment.getExternalStorageDirectory(), "KaleidoscopeLime"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved.getAbsolutePath()));
        Bitmap png = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertEquals(480, png.getWidth());
        assertEquals(800, png.getHeight());
        assertTrue(saved.getName().endsWith(".png"));
        // With the camera folder off, DCIM/Camera is never even created.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").exists());
    }

    @Test
    public void shareSendsA600SquareJpegThroughTheFileProvider() throws Exception {
        Menu menu = (Menu) ReflectionHelpers.getField(activity, "optionsMenu");
        // share.jpg already exists after startup, before the share item is used.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "KaleidoscopeLime/share.jpg").exists());
        menu.performIdentifierAction(R.id.settings_share, 0);
        // Without storage granted, the share item only sends request 103.
        assertEquals(103, shadowOf(activity).getLastRequestedPermission().requestCode);

        grantStorage();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings_share));
        ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.settings_share).getActionProvider();
        // ShareActionProvider has no getter for its intent, so the test looks up the
        // ActivityChooserModel for the provider's context and history file and asks that model for
        // the intent.
        Intent share = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.callStaticMethod(Class.forName("android.widget.ActivityChooserModel"), "get",
                        ReflectionHelpers.ClassParameter.from(android.content.Context.class, ReflectionHelpers.getField(provider, "mContext")),
                        ReflectionHelpers.ClassParameter.from(String.class, ReflectionHelpers.getField(provider, "mShareHistoryFileName"))),
                "getIntent");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus ".provider", the same FileProvider authority that
        // takePhoto uses.
        assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
        Bitmap sent = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream));
        assertEquals(600, sent.getWidth());
        assertEquals(600, sent.getHeight());
    }

    private BitmapFactory.Options wallpaperSize() {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Only the bounds of the system wallpaper file are decoded.
        BitmapFactory.decodeFileDescriptor(WallpaperManager.getInstance(activity)
                .getWallpaperFile(WallpaperManager.FLAG_SYSTEM).getFileDescriptor(), null, bounds);
        return bounds;
    }

    @Test
    public void wallpaperIsSetAtDisplaySizeAfterYesAndTwiceTheShortSideWhenScrolling() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings_wallpaper));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // Answering no sets nothing, so afterwards there is no system wallpaper file.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> true);
        assertNull(WallpaperManager.getInstance(activity).getWallpaperFile(WallpaperManager.FLAG_SYSTEM));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings_wallpaper));
        answerYes();
        Wait.until(() -> activity.getString(R.string.settings_wallpaper_alertMessageOK).equals(ShadowToast.getTextOfLatestToast()));
        BitmapFactory.Options wallpaper = wallpaperSize();
        // 720 by 1280 is the screen in pixels: 360 by 640 dp at xhdpi's factor of 2.
        assertEquals(720, wallpaper.outWidth);
        assertEquals(1280, wallpaper.outHeight);

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("wallpaper_scrolling", true).commit();
        // Clearing the toasts stops the wait below from matching the OK toast left by the first
        // wallpaper.
        ShadowToast.reset();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings_wallpaper));
        answerYes();
        Wait.until(() -> activity.getString(R.string.settings_wallpaper_alertMessageOK).equals(ShadowToast.getTextOfLatestToast()));
        // With scrolling on, the width is twice the short side: 2 × 720 = 1440.
        assertEquals(1440, wallpaperSize().outWidth);
    }

    @Test
    public void daydreamExportSavesTheSettingsAndImageForTheDream() {
        // As a pinch and turn leave it: changed in memory, not yet stored.
        Draw2D draw = activity.findViewById(R.id.draw2D);
        draw.state.mirrorCount = 10;
        draw.state.angle = 345;
        // The stored values can only match if the export reads mirror count and angle from
        // draw.state in memory.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings_daydream));
        answerYes();
        Wait.until(() -> activity.getString(R.string.settings_daydream_exportMessageOK).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.getFileStreamPath("image_daydream").exists());
        // The settings go to a separate preferences file named "daydream", next to the
        // image_daydream file.
        assertEquals(10, activity.getSharedPreferences("daydream", 0).getInt("mirrorCount", 0));
        assertEquals(345, activity.getSharedPreferences("daydream", 0).getFloat("angle", 0), 0.01);
    }
}
