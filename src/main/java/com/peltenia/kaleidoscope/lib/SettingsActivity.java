/*
 * Settings screen together with static readers for the keys it edits. From Honeycomb on, the
 * header list in pref_headers opens the nested fragments; each inflates one XML screen, shows the
 * chosen entry as each list's summary, and enables or disables dependent options. Below Honeycomb,
 * onPostCreate inflates the single pref screen and repeats that wiring on the activity. Width and
 * height choices above 800 are refused with the pro-only dialog. While resumed, the activity hears
 * every shared preference change and passes the animation speed to KaleidoscopeSettings, and like
 * CrashReportActivity it installs itself as the default uncaught exception handler.
 */
package com.peltenia.kaleidoscope.lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;

import com.peltenia.kaleidoscope.R;
import com.peltenia.kaleidoscope.lib.classes.KaleidoscopeSettings;
import com.peltenia.kaleidoscope.lib.classes.MarketLauncher;
import com.peltenia.kaleidoscope.lib.classes.ProChecker;
import com.peltenia.kaleidoscope.lib.classes.SeekBarDialogPreference;

import java.util.List;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Thread.UncaughtExceptionHandler {

    private static final String newline = "\n";
    private static final String doubleNewline = "\n\n";
    public ProChecker tracker = new ProChecker();


    /**
     * List preferences persist their values as strings, so each numeric reader parses the stored
     * string; a stored value that is not a number throws NumberFormatException. Fullscreen mode
     * defaults to "1".
     */
    public static int getFullscreenMode(SharedPreferences sp) {
        String value = sp.getString("main_fullscreen_mode", "1");
        return Integer.valueOf(value);
    }

    /**
     * Shows the current entry label as the summary and keeps it current on change; when the key is
     * not on the screen it returns null and sets nothing.
     */
    private ListPreference bindListPreference(String preferenceName) {
        ListPreference preference = (ListPreference) findPreference(preferenceName);
        if (preference != null) {
            preference.setSummary(preference.getEntry());
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ListPreference listPreference = (ListPreference) preference;
                    // The change listener runs before the new value is stored, so setValue comes
                    // first; otherwise getEntry would still return the old label for the summary.
                    listPreference.setValue(String.valueOf(newValue));
                    preference.setSummary(listPreference.getEntry());
                    return true;
                }
            });
        }
        return preference;
    }

    /**
     * Angle mode defaults to "1"; mode "3" is the one that enables the fixed-angle choice in
     * updatePreferenceStates.
     */
    public static int getKaleidoscopeAngle(SharedPreferences sp) {
        String value = sp.getString("main_angle_kaleidoscope", "1");
        return Integer.valueOf(value);
    }

    /**
     * True below API 11, where preference fragments and headers are not available, so the
     * one-screen path is used there.
     */
    private static boolean isLegacySdk() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Fixed angle defaults to "0" and is returned even when angle mode is not "3".
     */
    public static int getFixedAngle(SharedPreferences sp) {
        String value = sp.getString("main_angle_kaleidoscope_fixed", "0");
        int angle = Integer.valueOf(value);
        return angle;
    }

    /**
     * Accelerometer and wallpaper scrolling default to off and rotation defaults to on; getBoolean
     * returns the default only when the key is absent.
     */
    public static boolean isAccelerometerEnabled(SharedPreferences sp) {
        boolean enabled = sp.getBoolean("animation_accelerometer", false);
        return enabled;
    }

    /**
     * A checked accelerometer box overrides the stored type: with it on, a stored "2" still yields
     * 99; with it off and nothing stored, the result is 3.
     */
    public static int getAnimationType(SharedPreferences sp) {
        boolean enabled = isAccelerometerEnabled(sp);
        if (enabled) {
            return 99;
        }
        String value = sp.getString("animation_type", "3");
        return Integer.valueOf(value);
    }

    public static boolean isRotationEnabled(SharedPreferences sp) {
        boolean enabled = sp.getBoolean("animation_rotation", true);
        return enabled;
    }

    public static boolean isWallpaperScrolling(SharedPreferences sp) {
        boolean enabled = sp.getBoolean("wallpaper_scrolling", false);
        return enabled;
    }

    /**
     * Image format defaults to "JPEG" and is returned as stored, without checks.
     */
    public static String getImageFormat(SharedPreferences sp) {
        String value = sp.getString("tosd_image_format", "JPEG");
        return value;
    }

    /**
     * Both dimensions default to 800, the largest value the width and height listeners accept
     * without the pro-only dialog.
     */
    public static int getWidth(SharedPreferences sp) {
        String value = sp.getString("tosd_width", "800");
        return Integer.valueOf(value).intValue();
    }

    public static int getHeight(SharedPreferences sp) {
        String value = sp.getString("tosd_height", "800");
        return Integer.valueOf(value).intValue();
    }

    /**
     * The camera-folder and app-folder flags are read separately and default to true and false, so
     * both may be on or both off.
     */
    public static boolean isSaveToCameraFolder(SharedPreferences sp) {
        boolean enabled = sp.getBoolean("tosd_save_to_camera_folder", true);
        return enabled;
    }

    public static boolean isSaveToAppFolder(SharedPreferences sp) {
        boolean enabled = sp.getBoolean("tosd_save_to_kaleidoscope_folder", false);
        return enabled;
    }

    public static boolean isShowAfterSave(SharedPreferences sp) {
        boolean enabled = sp.getBoolean("tosd_show_after_save", true);
        return enabled;
    }

    /**
     * The Daydream readers use their own keys and, unlike getAnimationType, never consult the
     * accelerometer flag.
     */
    public static int getDaydreamAnimationType(SharedPreferences sp) {
        String value = sp.getString("daydream_animation_type", "3");
        return Integer.valueOf(value);
    }

    public static boolean isDaydreamRotationEnabled(SharedPreferences sp) {
        boolean enabled = sp.getBoolean("daydream_animation_rotation", true);
        return enabled;
    }

    /**
     * Fixed angle is enabled only while angle mode is "3"; type and rotation are disabled while
     * the accelerometer is checked. findPreference returns null for keys not on the screen, so
     * this runs only on the one-screen path after pref is inflated.
     */
    public final void updatePreferenceStates() {
        findPreference("main_angle_kaleidoscope_fixed").setEnabled(((ListPreference) findPreference("main_angle_kaleidoscope")).getValue().equals("3"));
        findPreference("animation_type").setEnabled(!((CheckBoxPreference) findPreference("animation_accelerometer")).isChecked());
        findPreference("animation_rotation").setEnabled(!((CheckBoxPreference) findPreference("animation_accelerometer")).isChecked());
    }

    /**
     * Only these five nested classes may be started as fragments through this activity's headers
     * or intents; any other name is rejected.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return BasePreferenceFragment.class.getName().equals(fragmentName) ||
                MainFragment.class.getName().equals(fragmentName) ||
                AnimationFragment.class.getName().equals(fragmentName) ||
                (WallpaperFragment.class.getName().equals(fragmentName)) ||
                (ToSDFragment.class.getName().equals(fragmentName));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
        // Legacy devices get no headers; onPostCreate fills the screen directly instead.
        if (!isLegacySdk()) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    /**
     * Shared base for the header fragments; its list binding also calls the overridable
     * updatePreferenceStates after each change, so a subclass can refresh dependent options.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class BasePreferenceFragment extends PreferenceFragment {

        public final ListPreference bindListPreference(String preferenceName) {
            ListPreference preference = (ListPreference) findPreference(preferenceName);
            if (preference != null) {
                preference.setSummary(preference.getEntry());
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        ListPreference listPreference = (ListPreference) preference;
                        listPreference.setValue(String.valueOf(newValue));
                        preference.setSummary(listPreference.getEntry());
                        // Runs after the summary update, so a subclass sees the new value when it
                        // recomputes enabled states.
                        updatePreferenceStates();
                        return true;
                    }
                });
            }
            return preference;
        }

        /**
         * No-op by default, for fragments whose options have no dependencies, such as the
         * wallpaper and image-saving screens.
         */
        public void updatePreferenceStates() {

        }

    }

    @SuppressLint("NewApi")
    public static class MainFragment extends BasePreferenceFragment {

        /**
         * Same rule as the activity's updatePreferenceStates: the fixed-angle choice is enabled
         * only while angle mode is "3".
         */
        @Override
        public final void updatePreferenceStates() {
            findPreference("main_angle_kaleidoscope_fixed").setEnabled(((ListPreference) findPreference("main_angle_kaleidoscope")).getValue().equals("3"));
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_main);
            bindListPreference("main_fullscreen_mode");
    		bindListPreference("main_angle_kaleidoscope");
    		bindListPreference("main_angle_kaleidoscope_fixed");
    		// Runs after binding so that the initial enabled state matches the stored angle mode,
    		// not only later changes.
    		updatePreferenceStates();
        }
    }

    @SuppressLint("NewApi")
    public static class AnimationFragment extends BasePreferenceFragment {

        /**
         * Type and rotation are disabled while the accelerometer box is checked, matching
         * getAnimationType, which then ignores the stored type.
         */
        @Override
        public final void updatePreferenceStates() {
            findPreference("animation_type").setEnabled(!((CheckBoxPreference) findPreference("animation_accelerometer")).isChecked());
            findPreference("animation_rotation").setEnabled(!((CheckBoxPreference) findPreference("animation_accelerometer")).isChecked());
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_animation);
            ((CheckBoxPreference) findPreference("animation_accelerometer")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The checkbox is set here because the listener runs before the value is
                    // stored; without it, isChecked would still hold the old state when
                    // updatePreferenceStates reads it.
                    CheckBoxPreference listPreference = (CheckBoxPreference) preference;
                    listPreference.setChecked(Boolean.valueOf(String.valueOf(newValue)));
                    updatePreferenceStates();
                    return true;
                }
            });
            bindListPreference("animation_type");

            // Each time this screen is built, the speed held by KaleidoscopeSettings is written
            // into the animation_speed preference and its summary is refreshed, replacing whatever
            // that key held.
            KaleidoscopeSettings settings = KaleidoscopeSettings.ofDefaults(getActivity());
            SeekBarDialogPreference speedPreference = (SeekBarDialogPreference) findPreference("animation_speed");
            speedPreference.persistInt(settings.animationSpeed);
            speedPreference.updateSummary();
            // Called last so that the animation options start in the state the stored
            // accelerometer flag implies.
            updatePreferenceStates();
        }
    }

    /**
     * Inflates its screen with no list binding or enable rules.
     */
    @SuppressLint("NewApi")
    public static class WallpaperFragment extends BasePreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_wallpaper);
        }
    }

    @SuppressLint("NewApi")
    public static class ToSDFragment extends BasePreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Image format uses the plain binding, since every format may be chosen.
            addPreferencesFromResource(R.xml.pref_tosd);
            bindListPreference("tosd_image_format");
            // Width and height get their own listeners instead of bindListPreference, so that a
            // value can be refused.
            ListPreference widthPreference = (ListPreference) findPreference("tosd_width");
            widthPreference.setSummary(widthPreference.getEntry());
            widthPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ListPreference listPreference = (ListPreference) preference;
                    // Choosing "1024" gives 1024 > 800, so the pro-only dialog is shown and
                    // returning false keeps the old value and summary; "800" passes and is stored.
                    if (Integer.valueOf(String.valueOf(newValue)).intValue() > 800) {
                        getActivity();
                        MarketLauncher.showProOnlyDialog(getActivity());
                        return false;
                    }
                    listPreference.setValue(String.valueOf(newValue));
                    preference.setSummary(listPreference.getEntry());
                    return true;
                }
            });

            ListPreference heightPreference = (ListPreference) findPreference("tosd_height");
            heightPreference.setSummary(heightPreference.getEntry());
            heightPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ListPreference listPreference = (ListPreference) preference;
                    // Same 800 limit as width, applied to height.
                    if (Integer.valueOf(String.valueOf(newValue)).intValue() > 800) {
                        getActivity();
                        MarketLauncher.showProOnlyDialog(getActivity());
                        return false;
                    }
                    listPreference.setValue(String.valueOf(newValue));
                    preference.setSummary(listPreference.getEntry());
                    return true;
                }

            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, replacing any default handler an earlier activity set.
        Thread.setDefaultUncaughtExceptionHandler(this);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // One-screen path: the whole pref screen must be inflated before any findPreference call,
        // and updatePreferenceStates runs last, once every bound preference exists.
        if (isLegacySdk()) {
            addPreferencesFromResource(R.xml.pref);
            ((CheckBoxPreference) findPreference("animation_accelerometer")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    CheckBoxPreference listPreference = (CheckBoxPreference) preference;
                    listPreference.setChecked(Boolean.valueOf(String.valueOf(newValue)));
                    updatePreferenceStates();
                    return true;
                }
            });
            // Same bindings that the Main, Animation and ToSD fragments make, gathered here on the
            // activity.
            bindListPreference("main_fullscreen_mode");
            bindListPreference("main_angle_kaleidoscope");
            bindListPreference("main_angle_kaleidoscope_fixed");

            bindListPreference("animation_type");

            bindListPreference("tosd_image_format");
            ListPreference widthPreference = (ListPreference) findPreference("tosd_width");
            widthPreference.setSummary(widthPreference.getEntry());
            widthPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ListPreference listPreference = (ListPreference) preference;
                    // Same limit as the fragment listeners; the dialog is given the activity
                    // itself, since no fragment exists on this path.
                    if (Integer.valueOf(String.valueOf(newValue)).intValue() > 800) {
                        MarketLauncher.showProOnlyDialog(SettingsActivity.this);
                        return false;
                    }
                    listPreference.setValue(String.valueOf(newValue));
                    preference.setSummary(listPreference.getEntry());
                    return true;
                }
            });

            ListPreference heightPreference = (ListPreference) findPreference("tosd_height");
            heightPreference.setSummary(heightPreference.getEntry());
            heightPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ListPreference listPreference = (ListPreference) preference;
                    if (Integer.valueOf(String.valueOf(newValue)).intValue() > 800) {
                        MarketLauncher.showProOnlyDialog(SettingsActivity.this);
                        return false;
                    }
                    listPreference.setValue(String.valueOf(newValue));
                    preference.setSummary(listPreference.getEntry());
                    return true;
                }
            });

            // As in AnimationFragment, the speed from the settings overwrites the stored
            // animation_speed each time this screen is built.
            KaleidoscopeSettings settings = KaleidoscopeSettings.ofDefaults(this);
            SeekBarDialogPreference speedPreference = (SeekBarDialogPreference) findPreference("animation_speed");
            speedPreference.persistInt(settings.animationSpeed);
            speedPreference.updateSummary();
            updatePreferenceStates();
        }
        // The up arrow is enabled from API 11 on; tapping it reaches onOptionsItemSelected as
        // android.R.id.home.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up simply finishes this activity, returning to whatever launched it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so changes made while the screen
        // is hidden do not reach onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Any key change copies animation_speed, or the speed the settings hold if it is unset,
        // into the settings before load() runs.
        KaleidoscopeSettings settings = KaleidoscopeSettings.ofDefaults(this);
        settings.animationSpeed = Integer.valueOf(sp.getInt("animation_speed", settings.animationSpeed));
        settings.load();
    }

    @Override
    public boolean onIsMultiPane() {
        // Example: a large screen masks to SIZE_LARGE, which is below SIZE_XLARGE, so it gets one
        // pane; extra-large screens get two panes unless the SDK is legacy.
        return ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE) && !isLegacySdk();
    }

    /**
     * Same report and hand-off as CrashReportActivity; whichever of the two activities was created
     * last is the handler that receives a crash.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StackTraceElement[] arr = ex.getStackTrace();
        StringBuffer report = new StringBuffer(getString(R.string.app_name));
        try {
            // If the package lookup fails, the first line holds only the app name and the report
            // continues.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            report.append(" v." + pi.versionName + " (" + String.valueOf(pi.versionCode) + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        report.append(doubleNewline);
        report.append("--------- Error ---------\n");
        report.append(ex.toString());
        report.append(newline);
        report.append("--------- Stack trace ---------\n");
        for (int i = 0; i < arr.length; i++) {
            report.append("    ");
            report.append(arr[i].toString());
            report.append(newline);
        }
        report.append("--------- Cause ---------\n");
        // Only the direct cause is included; its own causes are left out.
        Throwable cause = ex.getCause();
        if (cause != null) {
            report.append(cause.toString());
            report.append(doubleNewline);
            arr = cause.getStackTrace();
            for (int i = 0; i < arr.length; i++) {
                report.append("    ");
                report.append(arr[i].toString());
                report.append(newline);
            }
        }
        report.append("--------- Device ---------\n");
        report.append("Brand: ");
        report.append(Build.BRAND);
        report.append(newline);
        report.append("Device: ");
        report.append(Build.DEVICE);
        report.append(newline);
        report.append("Model: ");
        report.append(Build.MODEL);
        report.append(newline);
        report.append("Id: ");
        report.append(Build.ID);
        report.append(newline);
        report.append("Product: ");
        report.append(Build.PRODUCT);
        report.append(newline);
        report.append("--------- Firmware ---------\n");
        report.append("SDK: ");
        report.append(Build.VERSION.SDK);
        report.append(newline);
        report.append("Release: ");
        report.append(Build.VERSION.RELEASE);
        report.append(newline);
        report.append("Incremental: ");
        report.append(Build.VERSION.INCREMENTAL);
        report.append(newline);
        report.append("-------------------------------\n");
        Log.e("Report ::", report.toString());
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.putExtra("message", report.toString());
        intent.putExtra("EXTRA_CRASHED_FLAG", "Unexpected Error occurred.");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Ends the process right after the start request for ErrorActivity.
        System.exit(0);
    }

}
