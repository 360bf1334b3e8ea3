/*
 * Holds one kaleidoscope configuration. The constructor reads it field by field from a named
 * private SharedPreferences file, with a default per key, and save writes it back under the same
 * keys. computeLayout fits the loaded values to a bitmap and the display: it wraps angle and
 * offsets, clamps segment size or mirror count, and derives bitmapWidth, bitmapHeight and
 * tileWidth for the mirrorType. The store keys, not the field names, link the constructor and
 * save, so both sides must change together.
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.util.Random;

public final class KaleidoscopeSettings
{
	public Context context;
	private String prefsName;

	public float angle;
	public int mirrorType;
	public int mirrorCount;
	public int segmentSize;
	public float offsetX;
	public float offsetY;
	public int colorBackground;
	public int colorForeground;
	public int colorVariance;
	public int colorTheme;
	public int paintStyle;
	public boolean animation;
	public int animationSpeed;
	public boolean border;
	public boolean variantBorder;
	public boolean blur;
	public boolean smallPatterns;
	public int paletteId;
	public int backgroundId;
	public boolean fullScreen;

	public static KaleidoscopeSettings ofDefaults(Context context)
	{
		// Uses the configuration stored in the preferences file named "default".
		return new KaleidoscopeSettings(context, "default");
	}

	@SuppressLint("NewApi")
	public static Point getDisplaySize(Context context)
	{
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);	
		Display display = wm.getDefaultDisplay();
		Point size = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			size = new Point(display.getWidth(), display.getHeight());
		}
		else
		{
			size = new Point();
			display.getSize(size);
		}
		return size;
	}

	KaleidoscopeSettings(Context context, String prefsName)
	{
		this.context = context;
		this.prefsName = prefsName;

		SharedPreferences prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);

		// Keys are short names such as "s", "x0" and "y0". Each must match the key used in save,
		// or the value resets to its default on the next read.
		this.angle = prefs.getFloat("angle", 0.0f);
		this.mirrorType = prefs.getInt("mirrorType", 1);
		this.mirrorCount = prefs.getInt("mirrorCount", 20);
		this.segmentSize = prefs.getInt("s", 50);
		this.offsetX = prefs.getFloat("x0", 0);
		this.offsetY = prefs.getFloat("y0", 0);
		this.colorBackground = prefs.getInt("colorB", 0xFF000000);
		this.colorForeground = prefs.getInt("colorF", 0xFFFFFFFF);
		this.colorVariance = prefs.getInt("colorVar", 80);
		this.colorTheme = prefs.getInt("colorTheme", 0);
		this.paintStyle = prefs.getInt("paintStyle", 0);
		this.animation = prefs.getBoolean("animation", false);
		this.animationSpeed = prefs.getInt("animationSpeed", 6);
		this.border = prefs.getBoolean("border", true);
		this.variantBorder = prefs.getBoolean("variantBorder", true);
		this.blur = prefs.getBoolean("blur", true);
		this.smallPatterns = prefs.getBoolean("smallPatterns", true);
		this.paletteId = prefs.getInt("idPalette", 11);
		this.backgroundId = prefs.getInt("idBackground", 1);
		this.fullScreen = prefs.getBoolean("fullScreen", false);
	}

	public void load()
	{
		// Writes the current fields back to the preferences file this instance was read from.
		save(prefsName);
	}

	private Random random = new Random();
	private SensorManager sensorManager = null;
	private float scratchX = 0, scratchY = 0, scratchZ = 0;

	private float initialOffset = random.nextFloat() / 2 - 0.25f;

	private int reserved1 = 0, reserved2 = 0;

	public float tileWidth;

	public float bitmapWidth;
	public float bitmapHeight;

	public void computeLayout(Context context, Bitmap bitmap, int minWidth, int minHeight)
	{
		// Without both a context and a bitmap nothing happens, and every derived field keeps its
		// previous value.
		if ((context != null) && (bitmap != null))
		{
			Point displaySize = getDisplaySize(context);

			// Only one 360 correction is applied, so angles in (-360, 720] end up in [0, 360]. For
			// example, 400 becomes 40 and -90 becomes 270.
			if (angle > 360)
				angle -= 360;
			if (angle < 0)
				angle += 360;
	
			int width = 0, height = 0;
	
			// For type 1, the working width and height come from the display, at least minWidth by
			// minHeight, while bitmapWidth and bitmapHeight still come from the bitmap. For other
			// type values the bitmap sizes keep their previous values.
			switch (mirrorType)
			{
			case 0:
			case 2:
			case 3:
			case 4:
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				bitmapWidth = width;
				bitmapHeight = height;
				break;
			case 1:
				width = Math.max(displaySize.x, minWidth);
				height = Math.max(displaySize.y, minHeight);
				bitmapWidth = bitmap.getWidth();
				bitmapHeight = bitmap.getHeight();
				break;
			}
	
			// Offsets wrap into the range 0 to the bitmap size. For example, with a 100-pixel
			// bitmap, offsetX -30 becomes 70 and 250 becomes 50.
			while (offsetX > bitmapWidth)
				offsetX -= bitmapWidth;
			while (offsetY > bitmapHeight)
				offsetY -= bitmapHeight;
			while (offsetX < 0)
				offsetX += bitmapWidth;
			while (offsetY < 0)
				offsetY += bitmapHeight;
	
			switch (mirrorType)
			{
			// Segment size is raised to at least 20, then shrunk so three segments fit along each
			// display side. For example, 200 on a 480×800 display becomes 160. The display clamp
			// runs last, so a tiny display can push it below 20.
			case 3:
				if (segmentSize < 20)
					segmentSize = 20;
				if (displaySize.x < segmentSize * 3)
					segmentSize = displaySize.x / 3;
				if (displaySize.y < segmentSize * 3)
					segmentSize = displaySize.y / 3;
				
				tileWidth = segmentSize;
				break;
	
			case 2:
				if (segmentSize < 20)
					segmentSize = 20;
				if (displaySize.x < segmentSize * 4)
					segmentSize = displaySize.x / 4;
				if (displaySize.y < segmentSize * 4)
					segmentSize = displaySize.y / 4;
				
				tileWidth = segmentSize;
				break;
	
			// tileWidth is segmentSize × tan 60°, about 1.732 × segmentSize, so a segment size of
			// 100 gives about 173.2.
			case 0:
			case 4:
				if (segmentSize < 20)
					segmentSize = 20;
				if (displaySize.x < segmentSize * 4)
					segmentSize = displaySize.x / 4;
				if (displaySize.y < segmentSize * 4)
					segmentSize = displaySize.y / 4;
				
				tileWidth = (float)(segmentSize * Math.tan(Math.PI / 3));
				break;
	
			// mirrorCount is clamped to 5..40. segmentSize becomes 1 plus a quarter of the working
			// diagonal, rounded. tileWidth is 2 × segmentSize × tan(180°/mirrorCount). For
			// example, 1080×1920 has a diagonal of about 2202.9, so segmentSize is 552, and 20
			// mirrors give tileWidth ≈ 2 × 552 × tan 9° ≈ 174.9.
			case 1:
				if (mirrorCount < 5)
					mirrorCount = 5;
				if (mirrorCount > 40)
					mirrorCount = 40;
				segmentSize = (int)(1 + Math.round(Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2)) / 4));
				tileWidth = 2 * segmentSize * (float)Math.tan(Math.PI * (2 * 180.0f / (2 * mirrorCount)) / 180.0f);
				break;
			}
		}
	}

	public void save(String prefsName)
	{
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putFloat("angle", this.angle);
		prefsEditor.putInt("mirrorType", this.mirrorType);
		prefsEditor.putInt("mirrorCount", this.mirrorCount);
		prefsEditor.putInt("s", this.segmentSize);
		prefsEditor.putFloat("x0", this.offsetX);
		prefsEditor.putFloat("y0", this.offsetY);
		prefsEditor.putInt("colorB", this.colorBackground);
		prefsEditor.putInt("colorF", this.colorForeground);
		prefsEditor.putInt("colorVar", this.colorVariance);
		prefsEditor.putInt("colorTheme", this.colorTheme);
		prefsEditor.putInt("paintStyle", this.paintStyle);
		prefsEditor.putBoolean("animation", this.animation);
		prefsEditor.putInt("animationSpeed", this.animationSpeed);
		prefsEditor.putBoolean("border", this.border);
		prefsEditor.putBoolean("variantBorder", this.variantBorder);
		prefsEditor.putBoolean("blur", this.blur);
		prefsEditor.putBoolean("smallPatterns", this.smallPatterns);
		prefsEditor.putInt("idPalette", this.paletteId);
		prefsEditor.putInt("idBackground", this.backgroundId);
		prefsEditor.putBoolean("fullScreen", this.fullScreen);
		// commit writes synchronously and returns a success flag, which is not checked here.
		prefsEditor.commit();
	}
}
