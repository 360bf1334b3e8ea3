package com.peltenia.kaleidoscope;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part: Robolectric 4.18.1's own wallpaper shadow names a class that SDK 35 lacks, so
 * this one keeps the system wallpaper that is set as a PNG file.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {

    private static File wallpaper;

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCrop, boolean allowBackup, int which) throws IOException {
        wallpaper = File.createTempFile("wallpaper", ".png");
        try (FileOutputStream out = new FileOutputStream(wallpaper)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return 1;
    }

    @Implementation
    protected ParcelFileDescriptor getWallpaperFile(int which) throws FileNotFoundException {
        return wallpaper == null ? null : ParcelFileDescriptor.open(wallpaper, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Resetter
    public static void reset() {
        wallpaper = null;
    }
}
