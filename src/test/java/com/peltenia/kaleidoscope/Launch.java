/*
 * Starts MainActivity and then the screensaver dream under Robolectric, and saves a PNG of each
 * window into target/screens. Before each save it waits for content: Draw2D's bitmap in the
 * activity, and a visible Draw2D in the dream. startDream is public and static, so other tests can
 * start the dream the same way.
 */
package com.peltenia.kaleidoscope;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.internal.policy.PhoneWindow;
import com.peltenia.kaleidoscope.lib.classes.Draw2D;
import com.peltenia.kaleidoscope.lib.daydream.KaleidoscopeDreamService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part of starting the app (mvn -q test -Dtest=Launch): starts MainActivity and the
 * dream under Robolectric on a phone-sized screen and saves what each shows in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    /** Starts the dream the way the system does: a window of its own, attached, then shown. */
    public static KaleidoscopeDreamService startDream() {
        // create runs only the service's onCreate, so the dream has no window until the steps
        // below.
        KaleidoscopeDreamService service = Robolectric.buildService(KaleidoscopeDreamService.class).create().get();
        WindowManager windowManager = (WindowManager) service.getSystemService(WindowManager.class);
        PhoneWindow window = new PhoneWindow(service);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // The window needs its window manager before its decor view can be added to that manager.
        window.setWindowManager(windowManager, null, "dream");
        // DreamService keeps its window in the private field mWindow, which getWindow returns, so
        // the field is set by reflection.
        ReflectionHelpers.setField(service, "mWindow", window);
        windowManager.addView(window.getDecorView(), window.getAttributes());
        // Called after the decor view has been added, so the dream is attached to a real window
        // when it builds its content.
        service.onAttachedToWindow();
        return service;
    }

    @Test
    public void launch() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Draw2D draw = activity.findViewById(R.id.draw2D);
        Wait.until(draw::hasBitmap);
        save(activity.getWindow().getDecorView(), "main.png");

        KaleidoscopeDreamService dream = startDream();
        Wait.until(() -> dream.getWindow().findViewById(R.id.draw2D).getVisibility() == View.VISIBLE);
        save(dream.getWindow().getDecorView(), "daydream.png");
    }

    private static void save(View view, String name) throws IOException {
        // The bitmap takes the laid-out view's size, so a view of width or height 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The relative path resolves from the directory the tests run in.
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }
}
