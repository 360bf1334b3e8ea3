/*
 * A Robolectric test of a first start with no stored tutorial preference. MainActivity builds its
 * pattern, saves it as "image" in its private files and draws it, and the tutorial shows its
 * clouds in order until the last button stores false and hides it.
 */
package com.peltenia.kaleidoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;

import com.peltenia.kaleidoscope.lib.classes.Draw2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    @Test
    public void startGeneratesSavesAndDrawsThePatternThenWalksTheTutorial() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Draw2D draw = activity.findViewById(R.id.draw2D);
        // Nothing is checked until Draw2D holds its bitmap.
        Wait.until(draw::hasBitmap);

        // "image" is the name SourceImage.saveImage writes through openFileOutput.
        assertTrue(activity.getFileStreamPath("image").exists());
        // The whole view: a small corner can fall on the pattern's plain background.
        Bitmap frame = draw.renderBitmap(draw.getWidth(), draw.getHeight());
        Set<Integer> colours = new HashSet<>();
        // Samples every 20th pixel on both axes, and more than 10 distinct colours passes.
        for (int x = 0; x < frame.getWidth(); x += 20)
            for (int y = 0; y < frame.getHeight(); y += 20)
                colours.add(frame.getPixel(x, y));
        assertTrue("a pattern, not one colour", colours.size() > 10);

        View begin = activity.findViewById(R.id.cloudTutorial_begin);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTutorial).getVisibility());
        assertEquals(View.VISIBLE, begin.getVisibility());
        // Each button shows the next cloud: yes shows cloud 1, button 1 shows cloud 2, and buttons
        // 2 and 3 lead to the end cloud.
        activity.findViewById(R.id.bTutorial_yes).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cloudTutorial_1).getVisibility());
        activity.findViewById(R.id.bTutorial_1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cloudTutorial_2).getVisibility());
        activity.findViewById(R.id.bTutorial_2).performClick();
        activity.findViewById(R.id.bTutorial_3).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cloudTutorial_end).getVisibility());
        // Before the end button the preference still reads true. Because true is also the default,
        // only the false read afterwards shows that something was stored.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("tutorial", true));
        activity.findViewById(R.id.bTutorial_end).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("tutorial", true));
        // Finishing also hides the whole tutorial layout.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutTutorial).getVisibility());
    }
}
