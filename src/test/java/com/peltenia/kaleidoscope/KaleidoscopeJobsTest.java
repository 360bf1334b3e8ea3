/*
 * Robolectric tests that drive MainActivity's Draw2D with synthetic touch events, menu items, a
 * dialog, a fake accelerometer and volume keys, then check the fields of draw.state that each
 * input changes. Each test starts from a fresh activity with the tutorial preference cleared, and
 * waits for Draw2D's bitmap. The touch helper builds gestures from pointer coordinates, and
 * pinchAndTurn gives a fixed spread of 1.5 times turned by 45 degrees. The qualifiers give a
 * 720-pixel-wide screen at xhdpi's factor of 2, which the expected segment size 720 / 7 relies on.
 */
package com.peltenia.kaleidoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SubMenu;

import com.peltenia.kaleidoscope.lib.classes.Draw2D;
import com.peltenia.kaleidoscope.lib.classes.MainSlidingPaneLayout;
import com.peltenia.kaleidoscope.lib.dialogs.MirrorTypeDialog;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Touch, mirror type and animation on MainActivity, and the rules beneath. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KaleidoscopeJobsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Draw2D draw;

    @Before
    public void start() {
        // Clears the same preference the tutorial's last step clears, so the activity starts as it
        // does once the tutorial is finished.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorial", false).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        draw = activity.findViewById(R.id.draw2D);
        Wait.until(draw::hasBitmap);
    }

    private static void setting(String key, String value) {
        // commit writes synchronously, so the value is stored before the next gesture or menu
        // action reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /**
     * xy holds x then y for each pointer, and pointer i gets id i. The return tells whether Draw2D
     * consumed the event.
     */
    private boolean touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time, event time, meta state and flags are 0 and precision is 1, so only the
        // action, pointer count, ids and coordinates vary.
        return draw.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Puts pointer index 1 into the action's index bits: ACTION_POINTER_DOWN 5 plus 1 << 8 gives
     * 261, and SECOND_UP gives 6 + 256 = 262.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Two fingers from a horizontal spread of 100 to a spread of 150 turned by 45 degrees. */
    private void pinchAndTurn() {
        touch(MotionEvent.ACTION_DOWN, 300, 600);
        touch(SECOND_DOWN, 300, 600, 400, 600);
        // Moving the second finger by 106.07 in x and in y gives a spread of 106.07 × √2 ≈ 150,
        // which is 1.5 times the start, at atan(1) = 45 degrees.
        touch(MotionEvent.ACTION_MOVE, 300, 600, 300 + 106.07f, 600 + 106.07f);
    }

    @Test
    public void oneFingerPansTwoScaleAndTurnATapGoesFullscreenAndAnOpenPaneBlocksTouches() {
        // Resetting the angle lets the 45-degree turn be checked as an absolute value.
        draw.state.angle = 0;
        float x = draw.state.offsetX;
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 110, 100);
        assertEquals(x + 10, draw.state.offsetX, 0.01);
        // A second finger that comes and goes leaves the pan where it was.
        touch(SECOND_DOWN, 110, 100, 200, 100);
        touch(SECOND_UP, 110, 100, 200, 100);
        // Moving the first finger from 110 to 115 adds 5 to the earlier 10, giving 15 in total.
        touch(MotionEvent.ACTION_MOVE, 115, 100);
        assertEquals(x + 15, draw.state.offsetX, 0.01);
        // A Draw2D built in code rather than from the layout carries the tag "default".
        assertEquals("default", new Draw2D(activity).getTag());

        int mirrors = draw.state.mirrorCount;
        pinchAndTurn();
        // On the starting type 1 a spread divides the mirror count by its ratio; with 20 mirrors,
        // (int) (20 / 1.5) = 13.
        assertEquals(1, draw.state.mirrorType);
        assertEquals((int) (mirrors / 1.5f), draw.state.mirrorCount);
        assertEquals(45, draw.state.angle, 0.1);

        // On type 0 the same pinch scales segmentSize by 1.5 instead.
        activity.setMirror(0);
        int segment = draw.state.segmentSize;
        pinchAndTurn();
        assertEquals(1.5 * segment, draw.state.segmentSize, 1);

        assertFalse(draw.state.fullScreen);
        // A down and up at one point with no move counts as a tap, which turns fullScreen on.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        assertTrue(draw.state.fullScreen);

        ((MainSlidingPaneLayout) activity.findViewById(R.id.slidingLayout)).openPane();
        // With the sliding pane open, Draw2D declines the touch and dispatchTouchEvent returns
        // false.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 100, 100));
    }

    @Test
    public void theAngleSettingSnapsToFifteenDegreesOrFixesTheAngle() {
        // Setting "2" snaps to 15-degree steps: the move to (400, 637) turns atan(37 / 100) ≈ 20.3
        // degrees, which snaps to 15.
        setting("main_angle_kaleidoscope", "2");
        draw.state.angle = 0;
        touch(MotionEvent.ACTION_DOWN, 300, 600);
        touch(SECOND_DOWN, 300, 600, 400, 600);
        touch(MotionEvent.ACTION_MOVE, 300, 600, 400, 637);
        assertEquals(15, draw.state.angle, 0.001);

        setting("main_angle_kaleidoscope", "3");
        // Setting "3" applies the fixed angle, so the 45-degree turn still ends at 60.
        setting("main_angle_kaleidoscope_fixed", "60");
        pinchAndTurn();
        assertEquals(60, draw.state.angle, 0.001);
    }

    @Test
    public void aRotorPinchKeepsBetweenFiveAndFortyMirrors() {
        touch(MotionEvent.ACTION_DOWN, 100, 600);
        touch(SECOND_DOWN, 100, 600, 200, 600);
        // A sixfold spread from 100 to 600 divides the count below 5, and narrowing to 5 pushes it
        // far above 40, so the count clamps at each end.
        touch(MotionEvent.ACTION_MOVE, 100, 600, 700, 600);
        assertEquals(5, draw.state.mirrorCount);
        touch(MotionEvent.ACTION_MOVE, 100, 600, 105, 600);
        assertEquals(40, draw.state.mirrorCount);
    }

    @Test
    public void theMirrorSubmenuAppliesFreeTypesAndShowsTheProDialogForTypesTwoThreeAndFour() {
        // optionsMenu is private to MainActivity, so reflection reads the menu it built.
        Menu menu = (Menu) ReflectionHelpers.getField(activity, "optionsMenu");
        menu.performIdentifierAction(R.id.settings_mirror, 0);
        SubMenu types = menu.findItem(R.id.settings_mirror).getSubMenu();
        assertEquals(5, types.size());

        // Submenu item ids equal the mirror type numbers.
        types.performIdentifierAction(0, 0);
        assertEquals(0, draw.getMirrorType());
        // The 720-pixel width divided by 7 in integer arithmetic is 102.
        assertEquals(720 / 7, draw.state.segmentSize);

        // For types 2 to 4 the type stays 0 and the pro-only dialog shows; each dialog is
        // dismissed before the next try.
        for (int locked = 2; locked <= 4; locked++) {
            types.performIdentifierAction(locked, 0);
            assertEquals(0, draw.getMirrorType());
            AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.googleplay_proonlytext), shadowOf(pro).getMessage());
            pro.dismiss();
        }
    }

    @Test
    public void theMirrorTypeDialogMapsPositionsToTypes() {
        // List positions do not follow type order: type 4 is checked at position 2, and position 1
        // selects type 1.
        MirrorTypeDialog.newInstance(4).show(activity.getSupportFragmentManager(), "title");
        Wait.until(() -> activity.getFragmentManager().findFragmentByTag("title") != null);
        AlertDialog dialog = (AlertDialog) ((MirrorTypeDialog) activity.getFragmentManager().findFragmentByTag("title")).getDialog();
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(1);
        assertEquals(1, draw.getMirrorType());
    }

    @Test
    public void startAndStopSwapAndEachModeMovesThePatternUntilPaused() {
        for (String mode : new String[]{"1", "2", "3"}) {
            setting("animation_type", mode);
            float x = draw.state.offsetX, y = draw.state.offsetY;
            // Starting hides the start item and shows stop, and stopping swaps them back, for each
            // of the three animation types.
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings_animationstart));
            Menu menu = (Menu) ReflectionHelpers.getField(activity, "optionsMenu");
            assertFalse(menu.findItem(R.id.settings_animationstart).isVisible());
            assertTrue(menu.findItem(R.id.settings_animationstop).isVisible());
            // Any change in either offset shows the mode is moving the pattern.
            Wait.until(() -> draw.state.offsetX != x || draw.state.offsetY != y);
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings_animationstop));
            assertTrue(menu.findItem(R.id.settings_animationstart).isVisible());
        }
        activity.startAnimation();
        // Pausing stops the animation and clears the private animationTimer field, which
        // reflection reads.
        controller.pause();
        assertFalse(draw.state.animation);
        assertNull(ReflectionHelpers.getField(activity, "animationTimer"));
    }

    @Test
    public void theAccelerometerModeMovesWithTheDevice() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("animation_accelerometer", true).commit();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        activity.startAnimation();
        // With the accelerometer preference set, startAnimation registers a listener on the sensor
        // added above; the event is sent only once a listener is registered.
        Wait.until(() -> shadowOf(sensors).getListeners().size() > 0);
        float x = draw.state.offsetX;
        // An x reading of 3 must raise offsetX.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{3, 0, 0}).build());
        Wait.until(() -> draw.state.offsetX > x);
        controller.pause();
        // Pausing leaves no sensor listener registered.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void volumeKeysChangeTheSpeedWithinZeroToNineteenOnlyWhileAnimating() {
        int speed = draw.state.animationSpeed;
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Before animation starts, the volume key leaves the speed unchanged.
        assertEquals(speed, draw.state.animationSpeed);

        activity.startAnimation();
        // While animating each press is consumed, and 25 presses up and then 25 down reach the
        // limits 19 and 0 and stay there.
        for (int i = 0; i < 25; i++)
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(19, draw.state.animationSpeed);
        for (int i = 0; i < 25; i++)
            activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, draw.state.animationSpeed);
    }
}
