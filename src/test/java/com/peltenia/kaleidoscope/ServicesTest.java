/*
 * Checks the services around the main screen: analytics hits, the ad banner, the daydream and its
 * settings screen. Analytics output is read back from the log under the "Analytics" tag. Play
 * services are made present by installing a package of that name into Robolectric's package
 * manager. The dream is started with Launch.startDream and watched through its drawing view, first
 * until its animation runs and then until it stops.
 */
package com.peltenia.kaleidoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.peltenia.kaleidoscope.analytics.AnalyticsTracker;
import com.peltenia.kaleidoscope.lib.classes.Draw2D;
import com.peltenia.kaleidoscope.lib.classes.ProChecker;
import com.peltenia.kaleidoscope.lib.daydream.KaleidoscopeDreamService;
import com.peltenia.kaleidoscope.lib.daydream.KaleidoscopeDreamSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** Analytics, ads, the daydream and its settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServicesTest {

    @Before
    public void noTutorial() {
        // Stored synchronously with commit, before any activity in a test is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorial", false).commit();
    }

    /**
     * Each analytics hit is logged under the "Analytics" tag. This returns their messages in log
     * order, including hits from earlier in the same test.
     */
    private static List<String> hits() {
        return ShadowLog.getLogsForTag("Analytics").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void screensAndDottedEventsGoOutThroughTheApplicationsTracker() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Creating MainActivity sends a screen view whose cd parameter names the main screen.
        assertTrue(hits().stream().anyMatch(hit -> hit.contains("&cd=Kaleidoscope Lime: Main") && hit.contains("&t=screenview")));

        // The generation toolbar button sends an event with category source-image, action toolbar
        // and label generation.
        activity.findViewById(R.id.settings_image_generation).performClick();
        assertTrue(hits().stream().anyMatch(hit -> hit.contains("&ec=source-image") && hit.contains("&ea=toolbar") && hit.contains("&el=generation")));

        // A null event sends nothing, so the hit count must stay the same.
        int sent = hits().size();
        AnalyticsTracker.trackEvent(activity, null);
        assertEquals(sent, hits().size());
    }

    @Test
    public void withPlayServicesABannerFollowsTheActivityAndWithoutThemThereIsNone() {
        // With no Play services package installed, the banner container stays empty.
        ActivityController<MainActivity> plain = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, ((RelativeLayout) plain.get().findViewById(R.id.banner)).getChildCount());

        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        // Installing a package under the Play services name is enough for the next MainActivity to
        // add an AdView as the banner's first child. That view carries the publisher id and a
        // request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AdView ad = (AdView) ((RelativeLayout) controller.get().findViewById(R.id.banner)).getChildAt(0);
        assertEquals(controller.get().getString(R.string.admob_publisher_id), ad.adUnitId);
        assertTrue(ad.request != null);
        // The ad follows the activity lifecycle: pause and resume toggle its paused flag, and
        // destroy marks it destroyed.
        controller.pause();
        assertTrue(ad.paused);
        controller.resume();
        assertFalse(ad.paused);
        controller.pause().stop().destroy();
        assertTrue(ad.destroyed);
    }

    @Test
    public void theDreamGeneratesItsImageThenHidesTheProgressBarAndAnimatesUntilItEnds() throws InterruptedException {
        KaleidoscopeDreamService dream = Launch.startDream();
        // The dream's drawing view carries the tag "daydream", which sets it apart from the main
        // screen's view.
        Draw2D draw = dream.getWindow().findViewById(R.id.draw2D);
        assertEquals("daydream", draw.getTag());
        // Once the view is visible, the progress bar is gone and both the shared image file and
        // the dream's own copy are written.
        Wait.until(() -> draw.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dream.getWindow().findViewById(R.id.progressBar).getVisibility());
        assertTrue(dream.getFileStreamPath("image").exists());
        assertTrue(dream.getFileStreamPath("image_daydream").exists());

        // Any change in either offset shows that the animation is ticking.
        float x = draw.state.offsetX, y = draw.state.offsetY;
        Wait.until(() -> draw.state.offsetX != x || draw.state.offsetY != y);
        // Detaching stops the animation, so the offset read after the settle must be unchanged 200
        // ms later.
        dream.onDetachedFromWindow();
        // A tick posted while the timer was being cancelled runs here, before the check starts.
        Thread.sleep(100);
        Wait.until(() -> true);
        float stopped = draw.state.offsetX;
        Thread.sleep(200);
        Wait.until(() -> true);
        assertEquals(stopped, draw.state.offsetX, 0);
        // The dream counts as unlocked, while a MainActivity built without setup does not.
        assertTrue(ProChecker.isUnlocked(dream));
        assertFalse(ProChecker.isUnlocked(Robolectric.buildActivity(MainActivity.class).get()));
    }

    @Test
    public void daydreamSettingsSummaryFollowsTheTypeAndImportPreparesTheDream() {
        KaleidoscopeDreamSettingsActivity settings = Robolectric.buildActivity(KaleidoscopeDreamSettingsActivity.class).setup().get();
        ListPreference type = (ListPreference) settings.findPreference("daydream_animation_type");
        // The summary shows the chosen type's entry: "Shake" by default and "Drift" for value "1".
        assertEquals("Shake", type.getSummary());
        type.getOnPreferenceChangeListener().onPreferenceChange(type, "1");
        assertEquals("Drift", type.getSummary());

        Preference load = settings.findPreference("daydream_config_import");
        // Import asks for confirmation first. After OK the test waits for the success toast, and
        // the dream image file must then exist.
        load.getOnPreferenceClickListener().onPreferenceClick(load);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> settings.getString(R.string.settings_daydream_importMessageOK).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(settings.getFileStreamPath("image_daydream").exists());
    }
}
