/*
 * Renders a kaleidoscope from a source bitmap into a custom View and lets touch gestures pan,
 * scale and rotate the pattern. init chooses a settings object and an image name from the view's
 * tag, loads the image and passes it to setBitmap. Both draw and renderBitmap go through
 * drawKaleidoscope, which reads state.mirrorType, builds masked tiles with createTile, places them
 * with drawTile (directly, through an assembled tileBitmap, or through drawLayer), and then
 * recycles every temporary bitmap. onTouchEvent writes offsets, segmentSize, mirrorCount and angle
 * back into the shared state and calls invalidate, so the next draw picks them up.
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;

import com.peltenia.kaleidoscope.R;
import com.peltenia.kaleidoscope.lib.SettingsActivity;

/**
 * The tile bitmap fields are reassigned and recycled inside every drawKaleidoscope call, so they
 * hold usable bitmaps only while a draw is running.
 */
public class Draw2D extends View {
	
	private SharedPreferences prefs;
	
	int defaultSegments = 3;
	
	/**
	 * Set on ACTION_DOWN and cleared as soon as a second pointer goes down, so ACTION_UP treats a
	 * gesture as a tap candidate only if it stayed single-finger throughout.
	 */
	boolean touching = false;
	/**
	 * Pan anchor: where the single pointer went down, or where the remaining pointer was when a
	 * two-finger gesture ended. ACTION_MOVE measures the drag from here.
	 */
	float touchX, touchY;
	
	/**
	 * Copies of state.offsetX/offsetY taken whenever the anchor is set. ACTION_MOVE adds the
	 * finger delta to these copies rather than to the live offsets, so repeated move events do not
	 * accumulate.
	 */
	float startOffsetX, startOffsetY;
	/**
	 * segmentSize at the moment the second finger went down; pinch scaling multiplies this value,
	 * not the current size.
	 */
	float startSize;
	/**
	 * mirrorCount captured on ACTION_DOWN; in Rotor mode a pinch divides this value by the spread
	 * ratio.
	 */
	int startSegments;
	 
	/**
	 * Finger distance when the second pointer went down, truncated to whole pixels; it is the
	 * denominator of every pinch ratio.
	 */
	float startDistance;
	/**
	 * state.angle minus the finger-line angle at pinch start. Adding the current finger-line angle
	 * gives the new angle; for example, state 30° with fingers at 10° gives 20, and turning the
	 * fingers to 40° yields 60°.
	 */
	float startAngle;
	
	/**
	 * init creates it only for the tags default, daydream and wallpapers; for any other tag it
	 * stays null.
	 */
	public KaleidoscopeSettings state;
	
	/**
	 * Shared by all tile blits. drawKaleidoscope resets its flags on each call and clears its
	 * xfermode at the end.
	 */
	Paint paint = new Paint();
	/**
	 * Reused by createTile; each setScale call replaces the previous contents, so no earlier flip
	 * carries over.
	 */
	Matrix matrix = new Matrix();
	
	/**
	 * Per-draw tile variants. In modes 0, 3 and 4 flippedBitmap is the mirrored tile and
	 * normalBitmap the plain one; in mode 1 flippedBitmap is flipped vertically. In mode 2 they
	 * are the X+Y, X-only, Y-only and unflipped variants, in that order.
	 */
	Bitmap flippedBitmap, normalBitmap, verticalBitmap, baseBitmap;
	/**
	 * Composite patch of rotated tiles used by modes 0, 3 and 4, which is then stamped across the
	 * canvas as a grid.
	 */
	Bitmap tileBitmap;
	
	/**
	 * Thrown by drawKaleidoscope when a tile could not be built. Because it extends Error,
	 * handlers for Exception do not catch it.
	 */
	@SuppressWarnings("serial")
	public final class BitmapError extends Error {
		public BitmapError(String message) {
			super(message);
		}
	}
	
	/**
	 * Inflation constructor. init reads getTag(), so the layout must supply a tag, for example
	 * through the android:tag attribute.
	 */
	public Draw2D(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init();
	}

	public Draw2D(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init();
	}

	/**
	 * The tag is set before init because init chooses the settings and image name from it.
	 */
	public Draw2D(Context context) {
	    super(context);
		setTag("default");
	    init();
	}
	
	/**
	 * Any tag other than the three that init recognises leaves state null.
	 */
	public Draw2D(Context context, String tag) {
		super(context);
		setTag(tag);
	    init();
	}
	
	@SuppressLint("WrongCall")
	public final Bitmap renderBitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawKaleidoscope(canvas, width, height);
		return bitmap;
	}
	
	public final void init() {
		Log.i("Kaleidoscope", "Draw2D.init: 1");

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		// The settings object is keyed by the tag, so each of the three contexts keeps its own
		// kaleidoscope state.
		String tag = getTag().toString();
		if (tag.equals("default") || tag.equals("daydream") || tag.equals("wallpapers"))
			state = new KaleidoscopeSettings(getContext(), tag);
		else
			state = null;

		Log.i("Kaleidoscope", "Draw2D.init: 2");
		String filename = "";
		tag = getTag().toString();
		// Only the default and daydream tags get a stored image name here.
		if (tag.equals("default"))
			filename = "image";
		else if (tag.equals("daydream"))
			filename = "image_daydream";

		Bitmap sourceBitmap = SourceImage.loadBitmap(getContext(), filename);
		// A missing or zero-width image is ignored. sourceBitmap then stays null and draw renders
		// nothing.
		if (sourceBitmap != null && sourceBitmap.getWidth() > 0)
			setBitmap(sourceBitmap);

		Log.i("Kaleidoscope", "Draw2D.init: 99");
	}
    
    /**
     * Owned by this view: setBitmap recycles the previous bitmap before storing a new one.
     */
    public Bitmap sourceBitmap;
    
    /**
     * Guards draw against a nested call while drawKaleidoscope is still running.
     */
    boolean drawing = false; 
    
    public final boolean hasBitmap() {
    	return sourceBitmap != null && sourceBitmap.getWidth() > 0;
    }

    /**
     * Nothing from View.draw runs here, so the whole content of the view comes from
     * drawKaleidoscope.
     */
    @Override  public void draw(Canvas canvas) {
		if (sourceBitmap != null && !drawing) {
			drawing = true;
			drawKaleidoscope(canvas, getWidth(), getHeight());
			drawing = false;
		}
	}

	/**
	 * Builds one segment bitmap for the current mirror type. It copies a window of the source
	 * starting at the given offset, adds extra draws from the left and top of the source where
	 * that window runs past the right or bottom edge, then cuts away triangular parts with a CLEAR
	 * paint. It returns null on OutOfMemoryError or any Exception.
	 */
	private Bitmap createTile(int segmentSize, float sourceOffsetX, float sourceOffsetY, boolean flipX, boolean flipY) {
		Bitmap bitmap;

		try {
			final int sourceWidth = this.sourceBitmap.getWidth();
			final int sourceHeight = this.sourceBitmap.getHeight();
			
			Paint segmentPaint = new Paint();
			segmentPaint.setAntiAlias(true);
			segmentPaint.setFilterBitmap(true);
			segmentPaint.setDither(true);
			switch (state.mirrorType) {
			case 0:
				//Mirror Crystal
				bitmap = Bitmap.createBitmap(2 * segmentSize + 1, (int) (state.tileWidth + 2),
						Bitmap.Config.ARGB_8888);

				// Wrap example: with source width 1000, segmentSize 100 and offsetX 900, the
				// window 900..1100 overflows because 900 > 1000 - 200. The right-overflow draw
				// below therefore copies source x 0..200 into tile x 100..300, so the pattern
				// continues seamlessly.
				Canvas canvas = new Canvas(bitmap);
				// Mirrors horizontally around x = segmentSize, the centre of the 2 * segmentSize +
				// 1 wide tile. The flip has to be set before any drawBitmap call so that every
				// wrap draw is mirrored too.
				if (flipX) {
					matrix.setScale(-1, 1, segmentSize, segmentSize);
					canvas.concat(matrix);
				}

				// Render the central tile
				canvas.drawBitmap(sourceBitmap, new Rect((int) sourceOffsetX, (int) sourceOffsetY,
						(int) (2 * segmentSize + sourceOffsetX), (int) (state.tileWidth + sourceOffsetY + 1)),
						new RectF(0, 0, 2 * segmentSize, state.tileWidth + 1), segmentPaint);

				// Render the segments that overflow to the right
				if (sourceOffsetX > sourceWidth - 2 * segmentSize)
					canvas.drawBitmap(sourceBitmap, new Rect(0, (int) sourceOffsetY, 2 * segmentSize,
							(int) (state.tileWidth + sourceOffsetY + 1)),
							new RectF(sourceWidth - sourceOffsetX, 0, sourceWidth - sourceOffsetX + 2 * segmentSize,
									state.tileWidth + 1),
							segmentPaint);

				// Render the segments that overflow to the bottom
				if (sourceOffsetY > sourceHeight - state.tileWidth)
					canvas.drawBitmap(sourceBitmap, new Rect((int) sourceOffsetX, 0,
							(int) (2 * segmentSize + sourceOffsetX), (int) (state.tileWidth + 1)),
							new RectF(0, sourceHeight - sourceOffsetY, 2 * segmentSize,
									state.tileWidth + sourceHeight - sourceOffsetY + 1),
							segmentPaint);

				// Render the corner that overflows to the bottom right
				if (sourceOffsetX > sourceWidth - 2 * segmentSize && sourceOffsetY > sourceHeight - state.tileWidth)
					canvas.drawBitmap(sourceBitmap, new Rect(0, 0, 2 * segmentSize, (int) (state.tileWidth + 1)),
							new RectF(sourceWidth - sourceOffsetX, sourceHeight - sourceOffsetY,
									sourceWidth - sourceOffsetX + 2 * segmentSize,
									sourceHeight - sourceOffsetY + state.tileWidth + 1),
							segmentPaint);

				// Shift added to every mask vertex; at zero the paths stay exactly where they are
				// written.
				int mask = 0;

				// CLEAR sets the pixels under the path to fully transparent. Anti-aliasing is
				// turned off so the cut has a hard edge.
				segmentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				segmentPaint.setColor(0);
				segmentPaint.setAntiAlias(false);

				// Mask the left border of the tile
				Path path = new Path();
				// Together with the right mask, this clears both lower corners. What remains is a
				// triangle whose base is the top edge and whose apex is at (segmentSize,
				// tileWidth). The -1.5 and +1.5 push the cut just past the bitmap border so edge
				// pixels are cleared too.
				path.moveTo(-1.5f + mask, 0 + mask);
				path.lineTo(segmentSize + mask, state.tileWidth + 1.5f + mask);
				path.lineTo(-1.5f + mask, state.tileWidth + 1.5f + mask);
				path.lineTo(-1.5f + mask, 0 + mask);
				canvas.drawPath(path, segmentPaint);

				// Mask the right border of the tile
				path = new Path();
				path.moveTo(2 * segmentSize + 1.5f + mask, 0 + mask);
				path.lineTo(segmentSize + mask, state.tileWidth + 1.5f + mask);
				path.lineTo(2 * segmentSize + 1.5f + mask, state.tileWidth + 1.5f + mask);
				path.lineTo(2 * segmentSize + 1.5f + mask, 0 + mask);
				canvas.drawPath(path, segmentPaint);
				break;
			// Rotor: flipY mirrors around the tile's horizontal centre line, y = tileWidth / 2.
			case 1:
				//Rotor
				bitmap = Bitmap.createBitmap(2 * segmentSize + 1, (int) (state.tileWidth + 2), Bitmap.Config.ARGB_8888);
				Canvas canvas2 = new Canvas(bitmap);
				if (flipY) {
					matrix.setScale(1, -1, segmentSize, state.tileWidth / 2);
					canvas2.concat(matrix);
				}
				// Repeats the same centre and wrap draws, each shifted right by i source widths,
				// for i = 0..3.
				for (int i = 0; i <= 3; i++) {
					canvas2.drawBitmap(sourceBitmap, new Rect((int) sourceOffsetX, (int) sourceOffsetY,
							(int) (2 * segmentSize + sourceOffsetX) + 1, (int) (state.tileWidth + sourceOffsetY + 1)),
							new RectF(0 + sourceWidth * i + 0, 0, +2 * segmentSize + sourceWidth * i + 1,
									state.tileWidth + 1),
							segmentPaint);

					if (sourceOffsetX > sourceWidth - 2 * segmentSize)
						canvas2.drawBitmap(sourceBitmap, new Rect(0, (int) sourceOffsetY, 2 * segmentSize + 1,
								(int) (state.tileWidth + sourceOffsetY + 1)),
								new RectF(sourceWidth - sourceOffsetX + sourceWidth * i + -i, 0, sourceWidth
										- sourceOffsetX + 2 * segmentSize + sourceWidth * i + 1, state.tileWidth + 1),
								segmentPaint);

					if (sourceOffsetY > sourceHeight - state.tileWidth)
						canvas2.drawBitmap(sourceBitmap, new Rect((int) sourceOffsetX, 0,
								(int) (2 * segmentSize + sourceOffsetX) + 1, (int) (state.tileWidth + 1)),
								new RectF(0 + sourceWidth * i, sourceHeight - sourceOffsetY, 2 * segmentSize
										+ sourceWidth * i + 1, state.tileWidth + sourceHeight - sourceOffsetY + 1),
								segmentPaint);

					if (sourceOffsetX > sourceWidth - 2 * segmentSize && sourceOffsetY > sourceHeight
							- state.tileWidth)
						canvas2.drawBitmap(sourceBitmap, new Rect(0, 0, 2 * segmentSize + 1, (int) (state.tileWidth + 1)),
								new RectF(sourceWidth - sourceOffsetX + sourceWidth * i + -i, sourceHeight
										- sourceOffsetY,
										(sourceWidth - sourceOffsetX) + 2 * segmentSize + sourceWidth * i + 1,
										state.tileWidth + (sourceHeight - sourceOffsetY) + 1),
								segmentPaint);
				}
				// Clears everything below the diagonal from (0, 2) to the bottom-right corner,
				// leaving the upper-right triangle. Anti-aliasing stays on for this cut.
				segmentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				segmentPaint.setColor(0);
				Path path2 = new Path();
				path2.moveTo(0, 0 + 2);
				path2.lineTo(2 * segmentSize + 1, state.tileWidth + 2);
				path2.lineTo(0, state.tileWidth + 2);
				path2.lineTo(0, 0 + 2);
				canvas2.drawPath(path2, segmentPaint);
				break;
			// Crystal: no mask, so the whole rectangle is kept. X and Y flips are combined around
			// the tile centre, giving the four variants that mode 2 needs.
			case 2:
				// Crystal
				bitmap = Bitmap.createBitmap(2 * segmentSize + 1, (int) state.tileWidth + 1, Bitmap.Config.ARGB_8888);
				Canvas canvas3 = new Canvas(bitmap);

				if (flipX || flipY) {
					matrix.setScale(flipX ? -1 : 1, flipY ? -1 : 1, segmentSize, state.tileWidth / 2);
					canvas3.concat(matrix);
				}

				canvas3.drawBitmap(sourceBitmap, new Rect((int) sourceOffsetX, (int) sourceOffsetY,
						(int) (2 * segmentSize + sourceOffsetX) + 1, (int) (state.tileWidth + sourceOffsetY + 1)),
						new RectF(0, 0, 2 * segmentSize + 1, state.tileWidth + 1), segmentPaint);

				if (sourceOffsetX > sourceWidth - 2 * segmentSize)
					canvas3.drawBitmap(sourceBitmap, new Rect(0, (int) sourceOffsetY, 2 * segmentSize + 1,
							(int) (state.tileWidth + sourceOffsetY + 1)),
							new RectF(sourceWidth - sourceOffsetX, 0, sourceWidth - sourceOffsetX + 2 * segmentSize
									+ 1, state.tileWidth + 1),
							segmentPaint);

				if (sourceOffsetY > sourceHeight - state.tileWidth)
					canvas3.drawBitmap(sourceBitmap, new Rect((int) sourceOffsetX, 0,
							(int) (2 * segmentSize + sourceOffsetX) + 1, (int) (state.tileWidth + 1)),
							new RectF(0, sourceHeight - sourceOffsetY, 2 * segmentSize + 1, state.tileWidth
									+ sourceHeight - sourceOffsetY + 1),
							segmentPaint);

				if (sourceOffsetX > sourceWidth - 2 * segmentSize && sourceOffsetY > sourceHeight - state.tileWidth)
					canvas3.drawBitmap(sourceBitmap, new Rect(0, 0, 2 * segmentSize + 1, (int) (state.tileWidth + 1)),
							new RectF(sourceWidth - sourceOffsetX, sourceHeight - sourceOffsetY, sourceWidth
									- sourceOffsetX + 2 * segmentSize + 1, sourceHeight - sourceOffsetY + state.tileWidth
									+ 1),
							segmentPaint);

				break;
			// 45° Mirror Crystal: tile of segmentSize + 1 by segmentSize + 2. Despite the flag
			// name, flipX mirrors vertically here, around y = segmentSize / 2 with integer
			// division.
			case 3:
				// 45° Mirror Crystal
				bitmap = Bitmap.createBitmap(segmentSize + 1, segmentSize + 2, Bitmap.Config.ARGB_8888);

				Canvas canvasElement = new Canvas(bitmap);
				if (flipX) {
					matrix.setScale(1, -1, segmentSize / 2, segmentSize / 2);
					canvasElement.concat(matrix);
				}

				// Render the central tile
				canvasElement.drawBitmap(sourceBitmap, new Rect((int) sourceOffsetX, (int) sourceOffsetY,
						(int) (segmentSize + sourceOffsetX + 1), (int) (segmentSize + sourceOffsetY + 2)), new RectF(0,
						0, segmentSize + 1, segmentSize + 2), segmentPaint);

				// Render the segments that overflow to the right
				if (sourceOffsetX > sourceWidth - segmentSize)
					canvasElement.drawBitmap(sourceBitmap,
							new Rect(0, (int) sourceOffsetY, segmentSize + 1, (int) (segmentSize + sourceOffsetY + 2)),
							new RectF(sourceWidth - sourceOffsetX, 0, sourceWidth - sourceOffsetX + segmentSize + 1, segmentSize + 2),
							segmentPaint);

				// Render the segments that overflow to the bottom
				if (sourceOffsetY > sourceHeight - segmentSize)
					canvasElement.drawBitmap(sourceBitmap, new Rect((int) sourceOffsetX, 1,
							(int) (segmentSize + sourceOffsetX + 1), segmentSize + 2),
							new RectF(0, sourceHeight - sourceOffsetY, segmentSize + 1, segmentSize + sourceHeight
									- sourceOffsetY + 2), segmentPaint);

				// Render the corner that overflows to the bottom right
				if (sourceOffsetX > sourceWidth - segmentSize && sourceOffsetY > sourceHeight - segmentSize)
					canvasElement.drawBitmap(sourceBitmap, new Rect(0, 1, segmentSize + 1, segmentSize + 2),
							new RectF(sourceWidth - sourceOffsetX, sourceHeight - sourceOffsetY, sourceWidth
									- sourceOffsetX + segmentSize + 1, sourceHeight - sourceOffsetY + segmentSize + 2),
							segmentPaint);

				// Clears the lower-left triangle under the diagonal from (0, 2) to (segmentSize,
				// segmentSize + 2).
				segmentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				segmentPaint.setColor(0);
				Path pathElement = new Path();
				pathElement.moveTo(0, 0 + 2);
				pathElement.lineTo(segmentSize, segmentSize + 2);
				pathElement.lineTo(0, segmentSize + 2);
				pathElement.lineTo(0, 0 + 2);
				canvasElement.drawPath(pathElement, segmentPaint);
				break;
			// 60° Mirror Crystal: half-width tile of segmentSize + 1 by tileWidth + 2. flipX
			// mirrors it around x = segmentSize / 2 with integer division.
			case 4:
				// 60° Mirror Crystal

				bitmap = Bitmap.createBitmap(segmentSize + 1, (int) (state.tileWidth + 2), Bitmap.Config.ARGB_8888);

				Canvas canvasElement2 = new Canvas(bitmap);
				if (flipX) {
					matrix.setScale(-1, 1, segmentSize / 2, segmentSize);
					canvasElement2.concat(matrix);
				}

				// Render the central tile
				canvasElement2.drawBitmap(sourceBitmap, new Rect((int) sourceOffsetX, (int) sourceOffsetY,
						(int) (segmentSize + sourceOffsetX) + 1, (int) (state.tileWidth + sourceOffsetY + 2)),
						new RectF(0, 0, segmentSize + 1, state.tileWidth + 2), segmentPaint);

				// Render the segments that overflow to the right
				if (sourceOffsetX > sourceWidth - segmentSize)
					canvasElement2.drawBitmap(sourceBitmap, new Rect(0, (int) sourceOffsetY, segmentSize + 1,
							(int) (state.tileWidth + sourceOffsetY + 2)),
							new RectF(sourceWidth - sourceOffsetX, 0, sourceWidth - sourceOffsetX + segmentSize + 1,
									state.tileWidth + 2),
							segmentPaint);

				// Render the segments that overflow to the bottom
				if (sourceOffsetY > sourceHeight - state.tileWidth)
					canvasElement2.drawBitmap(sourceBitmap, new Rect((int) sourceOffsetX, 0,
							(int) (segmentSize + sourceOffsetX) + 1, (int) (state.tileWidth + 2)),
							new RectF(0, sourceHeight - sourceOffsetY, segmentSize + 1, state.tileWidth + sourceHeight
									- sourceOffsetY + 2),
							segmentPaint);

				// Render the corner that overflows to the bottom right
				if (sourceOffsetX > sourceWidth - segmentSize && sourceOffsetY > sourceHeight - state.tileWidth)
					canvasElement2.drawBitmap(sourceBitmap, new Rect(0, 0, segmentSize + 1, (int) (state.tileWidth + 2)),
							new RectF(sourceWidth - sourceOffsetX, sourceHeight - sourceOffsetY, sourceWidth
									- sourceOffsetX + segmentSize + 1, sourceHeight - sourceOffsetY + state.tileWidth
									+ 2),
							segmentPaint);

				int maskElement = 0;

				segmentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				segmentPaint.setColor(0);
				segmentPaint.setAntiAlias(false);

				// Mask the left border of the tile
				Path pathElement2 = new Path();
				// Only the left side is cut, leaving a right-angled triangle whose hypotenuse runs
				// from the top-left corner to the bottom-right corner.
				pathElement2.moveTo(-1.5f + maskElement, 0 + maskElement);
				pathElement2.lineTo(segmentSize + maskElement, state.tileWidth + 2 + maskElement);
				pathElement2.lineTo(-1.5f + maskElement, state.tileWidth + 2 + maskElement);
				pathElement2.lineTo(-1.5f + maskElement, 0 + maskElement);
				canvasElement2.drawPath(pathElement2, segmentPaint);
				break;
			// Unknown mirror types get a 1×1 placeholder, so callers see a non-null result.
			default:
				bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
				break;
			}
		} catch (OutOfMemoryError e) {
			// A failed allocation makes the method return null; drawKaleidoscope then throws
			// BitmapError.
			e.printStackTrace();
			bitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * Blits the tile variant chosen by the flags. For flipped variants it shifts the position so
	 * the mirror image lines up against the unflipped one at the same (x, y). It depends on tiles
	 * that createTile built for the current mirror type during the same drawKaleidoscope call.
	 */
	private void drawTile(Canvas canvas, double x, double y, boolean flipX, boolean flipY) {
		switch (state.mirrorType) {
		// Flipped tiles are moved left by 2 * segmentSize, so they end at x instead of starting
		// there.
		case 0:
			// Mirror Crystal
			canvas.drawBitmap(flipX ? flippedBitmap : normalBitmap, (float)x - (flipX ? 2 * state.segmentSize : 0), (float)y, paint);
			break;
		// The flipped tile is lifted by tileWidth, so it sits above y while the normal tile hangs
		// below.
		case 1:
			// Rotor
			canvas.drawBitmap(flipY ? flippedBitmap : normalBitmap, (float)x, (float)y + (flipY ? -state.tileWidth : 0), paint);
			break;
		// Picks one of the four variants: X+Y gives flipped, X only gives normal, Y only gives
		// vertical, and neither gives base.
		case 2:
			//Crystal
			canvas.drawBitmap(flipX ? (flipY ? flippedBitmap : normalBitmap) : (flipY ? verticalBitmap : baseBitmap), (float)x, (float)y, paint);
			break;
		// The flipped tile is lifted by segmentSize.
		case 3:
			// 45° Mirror Crystal
			canvas.drawBitmap(flipX ? flippedBitmap : normalBitmap, (float)x, (float)y - (flipX ? state.segmentSize : 0), paint);
			break;
		// The flipped half is moved right by segmentSize, next to the normal half.
		case 4:
			// 60° Mirror Crystal
			canvas.drawBitmap(flipX ? flippedBitmap : normalBitmap, (float)x + (flipX ? state.segmentSize : 0), (float)y, paint);
			break;
		}
	}

	/**
	 * Does nothing without a source image. Otherwise it paints a white background, rotates by
	 * state.angle around the centre, tiles the pattern for the current mode, and frees all
	 * temporary tiles.
	 */
	private void drawKaleidoscope(Canvas canvas, int width, int height) {
		// Synchronized because draw and renderBitmap share the tile fields, the paint and the
		// matrix.
		if (sourceBitmap != null) {
			//Kaleidoscope
			synchronized (this) {

				// Snapping or fixing the angle must happen before the rotation below reads
				// state.angle.
				applyRotationSetting();

				canvas.save();
				canvas.clipRect(new Rect(0, 0, width, height));

				paint.setAntiAlias(true);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
				paint.setStyle(Paint.Style.FILL);
				paint.setFilterBitmap(true);
				paint.setDither(true);
				// -1 is opaque white in ARGB. drawPaint fills the clipped area with it as the
				// background.
				paint.setColor(-1);

				canvas.drawPaint(paint);

				// Layout is recomputed for the target size on each call, so renderBitmap at a
				// different size gets its own layout.
				state.computeLayout(getContext(), sourceBitmap, width, height);

				// Every tile drawn after this point is rotated as a whole around the canvas
				// centre.
				canvas.rotate(state.angle, width / 2f, height / 2f);

				switch (state.mirrorType) {
				// Mirror Crystal: six triangles around (2 * segmentSize + 1, tileWidth + 1) form a
				// hexagon. Angles 0, 120 and 240 each draw a normal tile and a flipped tile 60°
				// further on. The 0.2 px nudges make neighbours overlap slightly.
				case 0:
					// Mirror Crystal
					flippedBitmap = createTile(state.segmentSize, state.offsetX, state.offsetY, true, false);
					normalBitmap = createTile(state.segmentSize, state.offsetX, state.offsetY, false, false);
					if (flippedBitmap == null || normalBitmap == null) throw new BitmapError("bmp1 or bmp2 == null");

					tileBitmap = Bitmap.createBitmap(state.segmentSize * 4 + 2, (int) (2 * state.tileWidth + 2),
							Bitmap.Config.ARGB_8888);
					Canvas tileCanvas = new Canvas(tileBitmap);
					if (tileBitmap == null) throw new BitmapError("bmp0 == null");

					for (float angle = 0; angle < 359; angle = angle + 120) {
						tileCanvas.save();
						tileCanvas.rotate(angle, 2 * state.segmentSize + 1, state.tileWidth + 1);
						drawTile(tileCanvas, 2 * state.segmentSize + 1 - 0.2, 1 + state.tileWidth - 0.2 + 0, false, false);
						tileCanvas.restore();

						tileCanvas.save();
						tileCanvas.rotate(60 + angle, 2 * state.segmentSize + 1, state.tileWidth + 1);
						drawTile(tileCanvas, 2 * state.segmentSize + 1 - 0.2, 1 + state.tileWidth - 0.2 + -0, true, false);
						tileCanvas.restore();
					}

					// The grid has to cover the screen diagonal, because the canvas is rotated.
					// Example: at 1080×1920 the diagonal is 2202. With segmentSize 100, xCount is
					// round(1101 / 600) + 1 = 3, so coordX = 540 - 2000 = -1460.
					int diag = (int) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
					int xCount = Math.round(diag / 2 / (6f * state.segmentSize)) + 1;
					int yCount = Math.round(diag / 2 / (2 * state.tileWidth)) + 1;
					int coordX = width / 2 - (xCount * 6 * state.segmentSize + 2 * state.segmentSize);
					int coordY = height / 2 - (int) (yCount * 2 * state.tileWidth + state.tileWidth);
					for (float j = coordY; j < diag; j = j + 2 * state.tileWidth)
						for (float i = coordX; i < diag; i = i + 6 * state.segmentSize) {
							// Each step stamps two hexagons. The second is offset by 3 *
							// segmentSize and tileWidth, which staggers the rows into a hexagonal
							// packing.
							canvas.drawBitmap(tileBitmap, i - 1, j - 1, paint);
							canvas.drawBitmap(tileBitmap, i - 1 + 3 * state.segmentSize, j - 1 + state.tileWidth, paint);
						}
					break;

				// Rotor: one pair of mirrored segments for each of mirrorCount angles. For
				// example, mirrorCount 6 gives angles 0, 60 … 300, which is twelve drawLayer
				// calls.
				case 1:
					//Rotor
					flippedBitmap = createTile(state.segmentSize, state.offsetX, state.offsetY, false, true);
        			normalBitmap = createTile(state.segmentSize, state.offsetX, state.offsetY, false, false);
        			if (flippedBitmap == null || normalBitmap == null) throw new BitmapError("bmp1 or bmp2 == null");

					// If mirrorCount is 0, the float step is infinite, so the loop runs exactly
					// once, at angle 0.
					for (float angle = 0; angle < 359; angle = angle + 360f / state.mirrorCount) {
						drawLayer(canvas, width, height, angle, false);
						drawLayer(canvas, width, height, angle, true);
					}
					break;
				// Crystal: four flip variants laid out as a checkerboard grid, with no composite
				// tile.
				case 2:
					// Crystal
					flippedBitmap = createTile(state.segmentSize, state.offsetX, state.offsetY, true, true);
					normalBitmap = createTile(state.segmentSize, state.offsetX, state.offsetY, true, false);
					verticalBitmap = createTile(state.segmentSize, state.offsetX, state.offsetY, false, true);
					baseBitmap = createTile(state.segmentSize, state.offsetX, state.offsetY, false, false);
					if (flippedBitmap == null || normalBitmap == null || verticalBitmap == null || baseBitmap == null) throw new BitmapError("bmp1 or bmp2 or bmp3 or bmp4 == null");

					int xCount1 = (int) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
					int xCountSp = Math.round(xCount1 / 2f / (2 * state.segmentSize)) + 1;
					int yCountSp = Math.round(xCount1 / 2f / state.tileWidth) + 1;
					int coordXSp = width / 2 - (xCountSp * 2 * state.segmentSize + state.segmentSize);
					int coordYSp = height / 2 - (int) (yCountSp * state.tileWidth + state.tileWidth / 2f);
					// Row parity starts from yCountSp and flips each row; column parity starts
					// from xCountSp and flips each column. The unflipped axis is shifted by half a
					// pixel.
					boolean offsetSp = (yCountSp%2 == 0);
					// The row step is truncated to whole pixels, so with a fractional tileWidth
					// the rows advance by its integer part.
					for (int j1 = coordYSp; j1 < xCount1; j1 = (int) (j1 + state.tileWidth)) {
						boolean offsetSpi = (xCountSp%2 == 0);
						for (int i1 = coordXSp; i1 < xCount1; i1 += state.segmentSize * 2) {
							drawTile(canvas, i1 + (offsetSpi? 0 : - 0.5f), j1 + (offsetSp? 0: -0.5f), offsetSpi, offsetSp);
							offsetSpi = !offsetSpi;
						}
						offsetSp = !offsetSp;
					}

					break;

				// 45° Mirror Crystal: four 90° rotations around (segmentSize, segmentSize), each
				// drawing a flipped and a normal tile offset by ±0.7 px, form a square patch of
				// eight triangles.
				case 3:
					// 45° Mirror Crystal
					flippedBitmap = createTile(state.segmentSize, state.offsetX, state.offsetY, true, false);
					normalBitmap = createTile(state.segmentSize, state.offsetX, state.offsetY, false, false);
					if (flippedBitmap == null || normalBitmap == null) throw new BitmapError("bmp1 or bmp2 == null");

					tileBitmap = Bitmap.createBitmap(state.segmentSize * 2 + 1, state.segmentSize * 2 + 1, Bitmap.Config.ARGB_8888);
					if (tileBitmap == null) throw new BitmapError("bmp0 == null");

					Canvas tileCanvasSp = new Canvas(tileBitmap);
					for (float angleSp = 0; angleSp < 359; angleSp += 90) {
						tileCanvasSp.save();
						tileCanvasSp.rotate(angleSp, state.segmentSize, state.segmentSize);
						drawTile(tileCanvasSp, state.segmentSize - 0.0, state.segmentSize + 0.7, true, false);
						tileCanvasSp.restore();

						tileCanvasSp.save();
						tileCanvasSp.rotate(angleSp, state.segmentSize, state.segmentSize);
						drawTile(tileCanvasSp, state.segmentSize - 0.0, state.segmentSize + -0.7, false, false);
						tileCanvasSp.restore();
					}

					// The square patch is repeated every 2 * segmentSize in both directions,
					// starting far enough up and to the left that the rotated diagonal is covered.
					int diagSp = (int) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
					int sizeSp = Math.round(diagSp / 2f / (2 * state.segmentSize)) + 1;
					int sizeSp2 = Math.round(diagSp / 2f / (2 * state.segmentSize));
					int coordXSp2 = width / 2 - (sizeSp * 2 * state.segmentSize + state.segmentSize);
					int coordYSp2 = height / 2 - (sizeSp * 2 * state.segmentSize + state.segmentSize);
					//(coordXSp2, coordYSp2) - top-left corner

					for (int j = coordYSp2; j < diagSp; j += 2 * state.segmentSize)
						for (int i = coordXSp2; i < diagSp; i += 2 * state.segmentSize)
							canvas.drawBitmap(tileBitmap, i, j, paint);

					break;
				// 60° Mirror Crystal: six 60° rotations around (2 * segmentSize + 1, tileWidth +
				// 1). Each draws a normal half and a mirrored half side by side, offset by ±0.2
				// px, to build the hexagon.
				case 4:
					// 60° Mirror Crystal
					flippedBitmap = createTile(state.segmentSize, state.offsetX, state.offsetY, true, false);
					normalBitmap = createTile(state.segmentSize, state.offsetX, state.offsetY, false, false);
					if (flippedBitmap == null || normalBitmap == null) throw new BitmapError("bmp1 or bmp2 == null");

					tileBitmap = Bitmap.createBitmap(state.segmentSize * 4 + 2, (int) (2 * state.tileWidth + 2),
							Bitmap.Config.ARGB_8888);
					Canvas tileCanvas2 = new Canvas(tileBitmap);
					if (tileBitmap == null) throw new BitmapError("bmp0 == null");

					for (float angle = 0; angle < 359; angle += 60.0f) {
						tileCanvas2.save();
						tileCanvas2.rotate(angle, 2 * state.segmentSize + 1, state.tileWidth + 1);
						drawTile(tileCanvas2, state.segmentSize + 1 - 0.2, 0.4, false, false);
						tileCanvas2.restore();

						tileCanvas2.save();
						tileCanvas2.rotate(angle, 2 * state.segmentSize + 1, state.tileWidth + 1);
						drawTile(tileCanvas2, state.segmentSize + 1 + 0.2, 0.4, true, false);
						tileCanvas2.restore();
					}

					// The grid sizing and staggered placement are the same as in mode 0, so the
					// same worked numbers apply.
					int diag2 = (int) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
					int xCount2 = Math.round(diag2 / 2 / (6f * state.segmentSize)) + 1;
					int yCount2 = Math.round(diag2 / 2 / (2 * state.tileWidth)) + 1;
					int coordX2 = width / 2 - (xCount2 * 6 * state.segmentSize + 2 * state.segmentSize);
					int coordY2 = height / 2 - (int) (yCount2 * 2 * state.tileWidth + state.tileWidth);
					for (float j = coordY2; j < diag2; j = j + 2 * state.tileWidth)
						for (float i = coordX2; i < diag2; i = i + 6 * state.segmentSize) {
							canvas.drawBitmap(tileBitmap, i - 1, j - 1, paint);
							canvas.drawBitmap(tileBitmap, i - 1 + 3 * state.segmentSize, j - 1 + state.tileWidth, paint);
						}
					break;
				}

				// Temporary tiles are recycled and nulled after every draw. The next call rebuilds
				// them from the current state, and modes that do not set a field cannot reuse a
				// stale bitmap.
				if (tileBitmap != null) {
					tileBitmap.recycle();
					tileBitmap = null;
				}

				if (flippedBitmap != null) {
					flippedBitmap.recycle();
					flippedBitmap = null;
				}

				if (normalBitmap != null) {
					normalBitmap.recycle();
					normalBitmap = null;
				}

				if (verticalBitmap != null) {
					verticalBitmap.recycle();
					verticalBitmap = null;
				}

				if (baseBitmap != null) {
					baseBitmap.recycle();
					baseBitmap = null;
				}

				// restore pairs with the save above and undoes both the clip and the global
				// rotation.
				paint.setXfermode(null);
				canvas.restore();
			}
		}
	}

	/**
	 * Draws one rotated layer for the current mirror type. drawKaleidoscope calls it for Rotor
	 * mode with flip false and true at each angle.
	 */
	private void drawLayer(Canvas canvas, int width, int height, float angle, boolean flip) {
		int maxDim = width > height ? width : height;

		switch (state.mirrorType) {
		case 0:
            // Mirror Crystal
			float basePoint1 = (width / 2 - state.segmentSize);
			float basePoint2 = (height / 2 - state.tileWidth / 2f);
			// Loops over enough grid cells to cover maxDim on each side, plus a margin of two
			// cells, rotating each tile around its own anchor point.
			for (int j = -(int) (maxDim / (2 * state.tileWidth) / 2) - 2; j < (maxDim / (2 * state.tileWidth) / 2 + 2); j++)
				for (int i = -(maxDim / (6 * state.segmentSize) / 2 + 2); i < (maxDim / (6 * state.segmentSize) / 2 + 2); i++) {
					canvas.save();
					canvas.rotate(angle, basePoint1 + i * (6 * state.segmentSize), basePoint2 + j * 2 * state.tileWidth);
					drawTile(canvas, basePoint1 + i * (6 * state.segmentSize), basePoint2 + j * 2 * state.tileWidth - 1, flip, false);
					canvas.restore();

					canvas.save();
					canvas.rotate(angle, basePoint1 + (state.segmentSize * 3) + i * (6 * state.segmentSize), state.tileWidth + j * 2 * state.tileWidth + basePoint2);
					drawTile(canvas, (basePoint1 + (state.segmentSize * 3) + i * (6 * state.segmentSize)), (state.tileWidth + j * 2 * state.tileWidth + basePoint2) - 1,
							flip, false);
					canvas.restore();
				}
			break;
		// Rotor: both halves hang from the view centre. The normal tile starts 1 px above the
		// centre and extends down; drawTile lifts the flipped one so it ends 1 px below the
		// centre, giving a 2 px overlap.
		case 1:
			//Rotor
			float centerX = width / 2;
			float centerY = height / 2;
			canvas.save();
			canvas.rotate(angle, centerX, centerY);
			drawTile(canvas, centerX, centerY + (flip ? 1 : -1), false, flip);
			canvas.restore();
			break;

		// 45° Mirror Crystal: square grid with pitch 2 * segmentSize; the flipped and normal tiles
		// are nudged 0.6 px down and up respectively.
		case 3: // 45° Mirror Crystal
			float bp1 = (width / 2 - state.segmentSize);
			float bp2 = (height / 2 - state.segmentSize);
			for (int j = -(maxDim / (2 * state.segmentSize)) - 2; j < (maxDim / (2 * state.segmentSize) + 2); j++)
				for (int i = -((maxDim / (2 * state.segmentSize))) - 2; i < (maxDim / (2 * state.segmentSize)) + 2; i++) {
					canvas.save();
					canvas.rotate(angle, bp1 + i * (2 * state.segmentSize), bp2 + j * (2 * state.segmentSize));
					drawTile(canvas, bp1 + i * (2 * state.segmentSize) - 0.3, 0 + bp2 + j * (2 * state.segmentSize)
							+ (flip ? 0.6 : -0.6), flip, false);
					canvas.restore();
				}

			break;
		}
	}

	/**
	 * Applies the angle preference to state.angle; any value other than 2 or 3 leaves the angle
	 * free.
	 */
	private void applyRotationSetting() {
		int rotationStr = SettingsActivity.getKaleidoscopeAngle(prefs);
		switch (rotationStr) {
		case 2:
			// Snaps to the nearest 15°: 37° becomes round(2.47) * 15, which is 30°.
			state.angle = Math.round(state.angle / 15.0f) * 15;
			break;
		case 3:
			state.angle = SettingsActivity.getFixedAngle(prefs);
			break;
		}
	}

    /**
     * Touch is disabled while the sliding pane layout is open. The view counts as enabled when
     * that layout is not in the hierarchy.
     */
    @Override
    @ViewDebug.ExportedProperty
    public boolean isEnabled() {
        View context = getRootView();
		MainSlidingPaneLayout layout = (MainSlidingPaneLayout) context.findViewById(R.id.slidingLayout);
		if (layout == null)
		    return true;
        return !layout.isOpen();
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the event go to other views while the pane is open.
		if (!isEnabled())
			return false;

		int pointerCount = event.getPointerCount();

		// Masking removes the pointer index bits, so multi-touch actions compare cleanly.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// Returning true here is what makes Android deliver the rest of the gesture to this view.
		case MotionEvent.ACTION_DOWN:
			touching = true;
			startOffsetX = state.offsetX;
			startOffsetY = state.offsetY;
			touchX = event.getX(0);
			touchY = event.getY(0);
			startSegments = state.mirrorCount;
			return true;

		case MotionEvent.ACTION_POINTER_DOWN:
			touching = false;
			// Anchors are set only when the second finger arrives; a third finger leaves the pinch
			// baseline unchanged.
			if (pointerCount == 2) {
				startSize = state.segmentSize;
				startDistance = (int) Math.sqrt(Math.pow(event.getX(1) - event.getX(0), 2)
						+ Math.pow(event.getY(1) - event.getY(0), 2));
				startAngle = -(float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)) * 180
						/ (float) Math.PI + state.angle;
			}
			return true;

		case MotionEvent.ACTION_MOVE:
			// One-finger pan: offset is the anchor copy plus the finger delta from the anchor.
			if (pointerCount == 1) {
				state.offsetX = startOffsetX + (event.getX(0) - touchX);
				state.offsetY = startOffsetY + (event.getY(0) - touchY);
				state.computeLayout(getContext(), sourceBitmap, getWidth(), getHeight());
			} else if (pointerCount == 2) {
				// Rotor pinch changes mirrorCount inversely to the spread: startSegments 6 with
				// the fingers twice as far apart gives 3. Other modes scale segmentSize by the
				// spread, so 100 at 1.5× becomes 150.
				if (state.mirrorType == 1) {//"Rotor"
					state.mirrorCount = (int) ((float) startSegments / (Math.sqrt(Math.pow(event.getX(1) - event.getX(0), 2)
							+ Math.pow(event.getY(1) - event.getY(0), 2)) / startDistance));
				} else {
					state.segmentSize = (int) (startSize * Math.sqrt(Math.pow(event.getX(1) - event.getX(0), 2)
							+ Math.pow(event.getY(1) - event.getY(0), 2)) / startDistance);
				}
				state.angle = (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)) * 180
						/ (float) Math.PI + startAngle;
				// Snap or fixed-angle preferences override the gesture angle immediately.
				applyRotationSetting();
				state.computeLayout(getContext(), sourceBitmap, getWidth(), getHeight());
			}
			// With three or more pointers neither branch runs, but the view is still redrawn.
			invalidate();
			return true;

		case MotionEvent.ACTION_POINTER_UP:
			touching = false;
			// getPointerCount still includes the pointer being lifted, so 2 here means exactly one
			// finger stays down.
			if (pointerCount == 2) {
				// Moves the pan anchor to the pointer that stays down and the start offset to the
				// current one, so a following single-finger move is measured from there.
				int active = event.getActionIndex() == 0 ? 1 : 0;
				touchX = event.getX(active);
				touchY = event.getY(active);
				startOffsetX = state.offsetX;
				startOffsetY = state.offsetY;
			}
			return true;

		case MotionEvent.ACTION_UP:
			// Lets the view with id sourceImage redraw after each gesture.
			View parent = getRootView().findViewById(R.id.sourceImage);
			if (parent != null) {
				parent.invalidate();
			}

			if (touching) {
				touching = false;
				if (pointerCount == 1) {
					Context context = getContext();
					float distanceThreshold = DisplayHelper.dpToPx(context, 2);
					// A tap is a single-finger release within 2 dp of the anchor on both axes,
					// reported only when the hosting Context implements TapListener.
					if (Math.abs(event.getX() - touchX) < distanceThreshold &&
						Math.abs(event.getY() - touchY) < distanceThreshold &&
						context instanceof TapListener) {

						((TapListener)context).onTap();
					}
				}
			}
			break;


		}
		// ACTION_UP and any unhandled actions fall through to here and report the event as not
		// consumed.
		return false;
	}

	/**
	 * A null bitmap is ignored. Otherwise the old bitmap is recycled before being replaced, so
	 * callers must not use it afterwards. Layout is recomputed and a redraw is requested.
	 */
	public void setBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			if (sourceBitmap != null) {
				sourceBitmap.recycle();
				sourceBitmap = null;
			}
			sourceBitmap = bitmap;

			state.computeLayout(getContext(), sourceBitmap, getWidth(), getHeight());
			invalidate();
		}
	}

	public int getMirrorType() {
		return state.mirrorType;
	}

	/**
	 * There is no range check: a type outside 0–4 makes drawKaleidoscope paint only the white
	 * background.
	 */
	public void setMirrorType(int mirrorType) {
		state.mirrorType = mirrorType;
		invalidate();
	}

	/**
	 * Implemented by the hosting Context; onTouchEvent calls it on a short single-finger tap.
	 */
	public interface TapListener {
		void onTap();
	}
}
