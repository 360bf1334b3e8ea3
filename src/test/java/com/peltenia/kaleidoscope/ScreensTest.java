/*
 * Drives the settings screens, the help page and the crash report the way MainActivity reaches
 * them, under Robolectric with native graphics. Each test starts from a fresh MainActivity and
 * turns menu choices into the intents that activity starts. It then builds the target activity
 * from that intent, so the intent's extras reach it unchanged. Preference screens are opened
 * straight to one fragment, and their change listeners are called directly. A test therefore sees
 * both whether a choice is accepted and what ends up in the default shared preferences.
 */
package com.peltenia.kaleidoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peltenia.kaleidoscope.lib.ErrorActivity;
import com.peltenia.kaleidoscope.lib.SettingsActivity;
import com.peltenia.kaleidoscope.lib.classes.KaleidoscopeSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Settings, help and the crash report, opened from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * Rebuilt before every test by start(); the helpers below read the intents it has started.
     */
    private MainActivity main;

    @Before
    public void start() {
        // commit writes synchronously, so the flag is stored before the activity below is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorial", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Feeds a menu id through the activity's own handler and pops the intent it started. The
     * result is null if the item started nothing, and each call consumes one queued intent.
     */
    private Intent opened(int menuItem) {
        main.onOptionsItemSelected(new RoboMenuItem(menuItem));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens one settings screen the way its header does. */
    private PreferenceFragment screen(Class<? extends Fragment> fragment) {
        // EXTRA_SHOW_FRAGMENT makes PreferenceActivity open that fragment directly instead of its
        // header list.
        Intent intent = opened(R.id.settings).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The chosen fragment is the only one attached at this point, so index 0 is the screen
        // under test.
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    /**
     * Calls the listener without any dialog UI; true means the value is accepted and false means
     * it is refused. A preference with no listener fails here with a NullPointerException.
     */
    private static boolean choose(Preference preference, Object value) {
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    @Test
    public void settingsShowFourHeadersAndListSummariesAndTheFixedAngleFollowTheChoice() {
        Intent intent = opened(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The header list has one entry per settings screen; header 0 is opened just below.
        assertEquals(4, settings.getListAdapter().getCount());
        // Opening a screen stores its defaults while Settings listens: the speed stays.
        settings.onHeaderClick((PreferenceActivity.Header) settings.getListAdapter().getItem(0), 0);
        Wait.until(() -> true);
        assertEquals(6, KaleidoscopeSettings.ofDefaults(settings).animationSpeed);

        PreferenceFragment main = screen(SettingsActivity.MainFragment.class);
        ListPreference angle = (ListPreference) main.findPreference("main_angle_kaleidoscope");
        Preference fixed = main.findPreference("main_angle_kaleidoscope_fixed");
        assertFalse(fixed.isEnabled());
        // Choosing "3" switches the summary to the Fixed entry, enables the fixed-angle preference
        // and makes getKaleidoscopeAngle return 3. Choosing "2" disables that preference again.
        assertTrue(choose(angle, "3"));
        assertEquals("Fixed", angle.getSummary());
        assertTrue(fixed.isEnabled());
        assertEquals(3, SettingsActivity.getKaleidoscopeAngle(PreferenceManager.getDefaultSharedPreferences(main.getActivity())));
        assertTrue(choose(angle, "2"));
        assertFalse(fixed.isEnabled());

        // Only checks that the wallpaper screen inflates with its scrolling key.
        assertTrue(screen(SettingsActivity.WallpaperFragment.class).findPreference("wallpaper_scrolling") != null);
    }

    @Test
    public void theAccelerometerLocksTypeAndRotationAndTheSpeedDialogStoresZeroBasedValues() {
        PreferenceFragment animation = screen(SettingsActivity.AnimationFragment.class);
        Preference accelerometer = animation.findPreference("animation_accelerometer");
        assertTrue(animation.findPreference("animation_type").isEnabled());
        // Turning the accelerometer on disables both animation type and rotation, and the stored
        // type then reads as 99.
        assertTrue(choose(accelerometer, true));
        assertFalse(animation.findPreference("animation_type").isEnabled());
        assertFalse(animation.findPreference("animation_rotation").isEnabled());
        assertEquals(99, SettingsActivity.getAnimationType(PreferenceManager.getDefaultSharedPreferences(animation.getActivity())));

        Preference speed = animation.findPreference("animation_speed");
        // The summary shows the speed one-based, so the stored default 6 is shown as "7".
        assertEquals("7", speed.getSummary());
        // Preference.onClick is protected, so reflection invokes it to open the speed dialog as a
        // tap would.
        ReflectionHelpers.callInstanceMethod(speed, "onClick");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar bar = dialog.findViewById(R.id.seekBar);
        // Max 19 gives 20 steps, 0 to 19, shown as 1 to 20. Progress 4 shows "5" and, after OK, is
        // stored as 4 while the summary reads "5".
        assertEquals(19, bar.getMax());
        bar.setProgress(4);
        assertEquals("5", ((TextView) dialog.findViewById(R.id.currentValue)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> true);
        assertEquals("5", speed.getSummary());
        assertEquals(4, KaleidoscopeSettings.ofDefaults(animation.getActivity()).animationSpeed);
    }

    @Test
    public void sizesAbove800AreRefusedWithTheProDialog() {
        // Width and height share one rule, so the same checks run on both keys.
        PreferenceFragment tosd = screen(SettingsActivity.ToSDFragment.class);
        for (String key : new String[]{"tosd_width", "tosd_height"}) {
            ListPreference size = (ListPreference) tosd.findPreference(key);
            // 1024 is above the 800 limit, so the listener returns false and shows the pro-only
            // message, and the stored value stays "800". 480 is accepted and becomes the summary.
            assertFalse(choose(size, "1024"));
            assertEquals(main.getString(R.string.googleplay_proonlytext), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertEquals("800", size.getValue());
            assertTrue(choose(size, "480"));
            assertEquals("480", size.getSummary());
        }
        // After the loop both sizes are 480; getWidth reads the width key.
        assertEquals(480, SettingsActivity.getWidth(PreferenceManager.getDefaultSharedPreferences(main)));
    }

    @Test
    public void helpShowsNameVersionAndProLinkAndItsLinksMailOrOpenTheStore() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, opened(R.id.settings_help)).setup().get();
        WebView page = help.findViewById(R.id.webView1);
        // The page is loaded as a string with a base URL, so the test reads that string rather
        // than a rendered page.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Kaleidoscope Lime 1.0"));
        assertTrue(html.contains("<a href=\"market://details?id=com.peltenia.kaleidoscope.pro\">Get the Pro version</a>"));

        // A store link starts an intent with that URI and leaves help open. A mail link starts an
        // intent that wraps the mail intent under EXTRA_INTENT with the address in EXTRA_EMAIL,
        // and it finishes help.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.peltenia.kaleidoscope.pro");
        assertEquals(Uri.parse("market://details?id=com.peltenia.kaleidoscope.pro"), shadowOf(help).getNextStartedActivity().getData());
        assertFalse(help.isFinishing());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:developer@kaleidoscope.example");
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("developer@kaleidoscope.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(help.isFinishing());

        // Built without a starting intent; the home (up) item alone finishes it.
        HelpActivity again = Robolectric.buildActivity(HelpActivity.class).setup().get();
        again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(again.isFinishing());
    }

    @SuppressWarnings("removal")
    @Test
    public void anUncaughtExceptionBuildsTheReportThatErrorActivityShowsAndMails() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // MainActivity installs itself as the process-wide uncaught exception handler when it is
        // created.
        assertSame(main, handler);
        // The handler ends with System.exit, and this manager turns that exit into a
        // SecurityException carrying the status, so the test JVM survives. checkPermission allows
        // everything else, including removing the manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("broken", new ArithmeticException("cause")));
            // Reached only if the handler returns without exiting.
            fail("the process should exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored even when an assertion fails, so later tests run with exits allowed again.
            System.setSecurityManager(null);
        }
        // Before exiting, the handler starts a report intent. Its "message" extra holds a version
        // header followed by error, cause and firmware blocks, the last with the SDK level.
        Intent report = shadowOf(main).getNextStartedActivity();
        String message = report.getStringExtra("message");
        assertTrue(message.startsWith("Kaleidoscope Lime v.1.0 (1)\n\n--------- Error ---------\njava.lang.IllegalStateException: broken\n"));
        assertTrue(message.contains("--------- Cause ---------\njava.lang.ArithmeticException: cause\n\n"));
        assertTrue(message.contains("--------- Firmware ---------\nSDK: 35\n"));

        // ErrorActivity shows the message text unchanged. Its send button starts a mail intent
        // carrying the same text in EXTRA_TEXT.
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, report).setup().get();
        assertEquals(message, ((TextView) error.findViewById(R.id.errorMessage)).getText().toString());
        error.findViewById(R.id.butSend).performClick();
        Intent mail = shadowOf(error).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(message, mail.getStringExtra(Intent.EXTRA_TEXT));

        // Without a report intent ErrorActivity finishes at once. SettingsActivity, once created,
        // replaces MainActivity as the default handler.
        assertTrue(Robolectric.buildActivity(ErrorActivity.class).setup().get().isFinishing());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertSame(settings, Thread.getDefaultUncaughtExceptionHandler());
    }
}
