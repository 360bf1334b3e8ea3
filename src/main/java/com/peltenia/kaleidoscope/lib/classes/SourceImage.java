/*
 * Draws a source bitmap scaled to fit with a red outline over the region the kaleidoscope samples,
 * and supplies that bitmap through static helpers: a random pattern, a PNG in the app's private
 * files, a picked image or a camera photo. onDraw draws nothing until configure has given both a
 * bitmap and settings. Picking and taking a photo each take two steps: pickImage and takePhoto
 * start an activity with request code 1800 or 1801, and the caller's result handling then calls
 * loadFromIntent or loadCameraBitmap. takePhoto and loadCameraBitmap share photo.jpg in the files
 * directory, and saveImage and the saved-image loaders share the name "image".
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Previews the source image in the sliding pane with the region the kaleidoscope samples, and
 * holds everything about the source image: generating, saving, loading, picking and taking it.
 */
public class SourceImage extends View {

	public Bitmap bitmap;
	/**
	 * Supplies the mirror type, segment size, tile width and offsets that onDraw outlines; null
	 * until configure runs.
	 */
	private KaleidoscopeSettings settings;
	/**
	 * Reused by every onDraw call rather than allocated per frame.
	 */
	private final Paint paint = new Paint();

	public SourceImage(Context context) {
		super(context);
	}

	public SourceImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Neither this nor setBitmap calls invalidate, so a new bitmap or new settings show only on
	 * the next redraw.
	 */
	public void configure(Bitmap bitmap, KaleidoscopeSettings settings) {
		this.bitmap = bitmap;
		this.settings = settings;
	}

	/**
	 * Draws the bitmap scaled to fit and outlines the region at the offsets that one segment
	 * samples: 2 * segmentSize by tileWidth, segmentSize wide for type 4 and square for type 3.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// A recycled bitmap cannot be drawn, and without settings there is no region to outline,
		// so either case leaves the view blank.
		if (bitmap == null || bitmap.isRecycled() || settings == null) return;
		// The smaller ratio fits the whole bitmap in the view: a 1440-square bitmap in a 720 by
		// 1280 view gives min(0.5, 0.89) = 0.5.
		float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		canvas.save();
		// After this scale the rectangle below is in bitmap pixels, so the settings' offsets and
		// sizes are bitmap coordinates.
		canvas.scale(scale, scale);
		canvas.drawBitmap(bitmap, 0, 0, null);
		float width = (settings.mirrorType == 3 || settings.mirrorType == 4) ? settings.segmentSize : 2 * settings.segmentSize;
		float height = settings.mirrorType == 3 ? settings.segmentSize : settings.tileWidth;
		paint.setStyle(Paint.Style.STROKE);
		// Dividing by the scale keeps the outline 2 screen pixels thick; at scale 0.5 it is 4
		// bitmap pixels.
		paint.setStrokeWidth(2 / scale);
		paint.setColor(Color.RED);
		canvas.drawRect(settings.offsetX, settings.offsetY, settings.offsetX + width, settings.offsetY + height, paint);
		canvas.restore();
	}

	public static SourceImage loadSavedImage(Context context) {
		SourceImage image = new SourceImage(context);
		image.setBitmap(loadBitmap(context, "image"));
		return image;
	}

	public static Bitmap loadSavedBitmap(Activity activity) {
		return loadBitmap(activity, "image");
	}

	/** Reads a saved image back; null when the name is empty or nothing is saved under it. */
	public static Bitmap loadBitmap(Context context, String name) {
		if (name.isEmpty()) return null;
		File file = context.getFileStreamPath(name);
		// decodeFile returns null as well when the file exists but cannot be decoded as an image.
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public static void saveImage(Context context, Bitmap bitmap) {
		saveImageAs(context, bitmap, "image");
	}

	/** Writes the bitmap as PNG into the app's private files under the given name. */
	public static void saveImageAs(Context context, Bitmap bitmap, String name) {
		try {
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// A failed write is only printed, so the caller cannot tell, and a later load may find
			// no file or an older image.
			e.printStackTrace();
		}
	}

	/**
	 * A square of the display's shorter side on the background colour, covered with random shapes
	 * in the palette's colours; paintStyle picks the shape in the order of
	 * settings_image_generation_style: circles, squares, triangles, lines.
	 */
	public static Bitmap generatePattern(Context context, KaleidoscopeSettings settings) {
		Point displaySize = DisplayHelper.getDisplaySize(context);
		// For a 720 by 1280 display the pattern is 720 square.
		int size = Math.min(displaySize.x, displaySize.y);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Background.findById(context, settings.backgroundId).color);

		int[] colors = Palette.findById(context, settings.paletteId).colors;
		// Unseeded, so each call gives a different pattern.
		Random random = new Random();
		// Small patterns use three times as many shapes at half the size: at 720, 120 shapes up to
		// 120 px against 40 up to 240 px.
		int count = settings.smallPatterns ? 120 : 40;
		float maxShape = size / (settings.smallPatterns ? 6f : 3f);

		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
		outline.setStyle(Paint.Style.STROKE);
		// At 720 the outline is 3.6 px wide; Math.max keeps it at least 1.
		outline.setStrokeWidth(Math.max(1, size / 200f));
		if (settings.blur) {
			// One blur filter serves both paints, with radius maxShape / 20, such as 12 for 240.
			BlurMaskFilter soft = new BlurMaskFilter(Math.max(1, maxShape / 20), BlurMaskFilter.Blur.NORMAL);
			fill.setMaskFilter(soft);
			outline.setMaskFilter(soft);
		}
		// This width only matters for lines, the one style where the fill paint strokes: maxShape
		// / 8, 30 for 240, at least 2.
		fill.setStrokeWidth(Math.max(2, maxShape / 8));

		for (int i = 0; i < count; i++) {
			// OR-ing in 0xFF000000 makes each shape opaque whatever alpha the palette entry
			// carries.
			fill.setColor(0xFF000000 | colors[random.nextInt(colors.length)]);
			outline.setColor(settings.variantBorder ? 0xFF000000 | colors[random.nextInt(colors.length)] : Color.BLACK);
			float x = random.nextFloat() * size;
			float y = random.nextFloat() * size;
			// The radius runs from 0.1 to 0.5 of maxShape, 24 to 120 px when maxShape is 240.
			// Centres can fall near an edge, so shapes may be cut off.
			float r = (0.2f + 0.8f * random.nextFloat()) * maxShape / 2;
			Path path = new Path();
			// Any paintStyle other than 1, 2 or 3 gives circles.
			switch (settings.paintStyle) {
				case 1:
					path.addRect(new RectF(x - r, y - r, x + r, y + r), Path.Direction.CW);
					break;
				case 2:
					path.moveTo(x, y - r);
					path.lineTo(x + r, y + r);
					path.lineTo(x - r, y + r);
					path.close();
					break;
				case 3:
					// An open diagonal across the shape's box, which has no area to fill.
					path.moveTo(x - r, y - r);
					path.lineTo(x + r, y + r);
					break;
				default:
					path.addCircle(x, y, r, Path.Direction.CW);
					break;
			}
			// A line path must be stroked to show at all; the closed shapes are filled.
			fill.setStyle(settings.paintStyle == 3 ? Paint.Style.STROKE : Paint.Style.FILL);
			canvas.drawPath(path, fill);
			// The outline goes after the fill so it sits on top.
			if (settings.border) {
				canvas.drawPath(path, outline);
			}
		}
		return bitmap;
	}

	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The result returns to the activity's onActivityResult under request code 1800, and
		// loadFromIntent reads its data.
		activity.startActivityForResult(Intent.createChooser(intent, null), 1800);
	}

	public static Bitmap loadFromIntent(Activity activity, Intent data) {
		Point size = DisplayHelper.getDisplaySize(activity);
		return DisplayHelper.loadBitmapFromUri(activity, data.getData(), size.x, size.y);
	}

	private static File photoFile(Context context) {
		return new File(context.getFilesDir(), "photo.jpg");
	}

	/** Asks for the camera permission (request 100) when it is missing, else takes a photo. */
	public static void takePhoto(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Only the request is sent and no photo is taken, so takePhoto must be called again
			// once request 100 is granted.
			ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, 100);
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The authority, package name plus ".provider", must match a FileProvider declared in the
		// manifest, or getUriForFile throws.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
				activity.getPackageName() + ".provider", photoFile(activity)));
		// The grant lets the camera app write the photo into this app's private file through the
		// URI.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, 1801);
	}

	public static Bitmap loadCameraBitmap(Activity activity) {
		Point size = DisplayHelper.getDisplaySize(activity);
		// Reads the file takePhoto gave the camera, bounded by the display size, so it is only
		// useful after request 1801 succeeds.
		return DisplayHelper.loadFileBitmap(photoFile(activity).getAbsolutePath(), size.x, size.y);
	}
}
