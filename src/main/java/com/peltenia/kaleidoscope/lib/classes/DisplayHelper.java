/*
 * Static helpers for Android screen work: converting between pixels and dp, decoding bitmaps from
 * a content URI, an asset or a file path at reduced size, reading the default display size, and
 * pinning or releasing an activity's orientation. Each bitmap loader decodes twice: a bounds-only
 * pass reads the image size, then an inSampleSize is chosen from the ratio to the requested size
 * before the real decode. The progress dialog methods share one static dialog field and wrap the
 * orientation methods, so showProgressDialog locks rotation and hideProgressDialog releases it;
 * call them as a pair.
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.peltenia.kaleidoscope.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class DisplayHelper {
	/**
	 * Shared by showProgressDialog and hideProgressDialog; null means no dialog is up, so a second
	 * show while one is visible creates nothing new.
	 */
	static ProgressDialog progressDialog = null;
	
	
	public static float pxToDp(Context context, float px)
	{
		// densityDpi / 160 is the density scale, so at 320 dpi, 100 px gives 50 dp.
		float dp = px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
		return dp;
	}
	
	/** loads bitmap from the content uri with resizing to avoid OOM errors
    Objects: Activity
    */
    public static Bitmap loadBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight){
    	// Asks the runtime to collect garbage before the large pixel allocation below.
    	System.gc();
   	 	Bitmap b = null;
   	 	try
   	 	{
   	 		// First decode with inJustDecodeBounds=true to check dimensions
   	 		final BitmapFactory.Options options = new BitmapFactory.Options();
   	 		// Bounds-only decode allocates no pixels and only fills outWidth and outHeight; the
   	 		// stream is read through, so a fresh one is opened for the real decode.
   	 		options.inJustDecodeBounds = true;
   	 		InputStream is = context.getContentResolver().openInputStream(uri);
   	 		BitmapFactory.decodeStream(is, null, options);
   	 		is.close();
   	 		
   	 		int photoWidth = options.outWidth;
   	 		int photoHeight = options.outHeight;
   	 		 
   	 		// Calculate inSampleSize;
   	 		BitmapFactory.Options newOptions = new BitmapFactory.Options();
   	 		newOptions.inJustDecodeBounds = false;
   	 		
   	 		// Downscales only when a side exceeds the request; otherwise inSampleSize keeps its
   	 		// default and the image decodes at full size.
   	 		if (photoWidth > reqWidth || photoHeight > reqHeight)
   	 		{
   	 			int widthRatio = Math.round((float)photoWidth/reqWidth);
   	 			int heightRatio = Math.round((float)photoHeight/reqHeight);
   	 			// The larger ratio makes both sides fit: 4000x3000 requested at 1000x1000 gives
   	 			// round(4.0)=4 and round(3.0)=3, so sample 4 and about 1000x750.
   	 			newOptions.inSampleSize = Math.max(heightRatio, widthRatio);
   	 		}

   	 		is = context.getContentResolver().openInputStream(uri);
   	 		b = BitmapFactory.decodeStream(is, null, newOptions);
   	 		is.close();
		 } 
		 catch (FileNotFoundException e) 
		 { 
			e.printStackTrace();
			// The error dialog is posted to the UI thread because this method may run off it, and
			// the cast needs the context to be an Activity; b stays null, so the caller gets null.
			final Context finalContext = context;
			final String message = finalContext.getString(R.string.error_loadimage_filenotfound);
			((Activity)context).runOnUiThread(new Runnable() { @Override public final void run() {
				new AlertDialog.Builder(finalContext) 
				.setTitle(finalContext.getString(R.string.error)) 
				.setMessage(message) 
				.setNegativeButton(finalContext.getString(R.string.ok), new DialogInterface.OnClickListener() { @Override public final void onClick(DialogInterface dialog, int which) { } }) 
				.setCancelable(true) 
				.show(); } });
		} 
		catch (OutOfMemoryError e)
		{ 
			e.printStackTrace();
			final Context finalContext = context;
			final String message = finalContext.getString(R.string.error_loadimage_outofmemory);
			((Activity)context).runOnUiThread(new Runnable() { @Override public final void run() {
				new AlertDialog.Builder(finalContext) 
				.setTitle(finalContext.getString(R.string.error)) 
				.setMessage(message) 
				.setNegativeButton(finalContext.getString(R.string.ok), new DialogInterface.OnClickListener() { @Override public final void onClick(DialogInterface dialog, int which) { } }) 
				.setCancelable(true) 
				.show(); } });
		}
		catch (Exception e) 
		{ 
			e.printStackTrace();  
			// Any other exception is rethrown wrapped in an unchecked Error.
			throw new Error(e);
		} 
		 
		// Null when the file was not found or memory ran out, after the matching dialog was
		// queued.
		return b;
    }
    
    /** loads bitmap from the asset file with resizing to avoid OOM errors
    Objects: AssetManager
    */
    public static Bitmap loadAssetBitmap(AssetManager am, String sourceFileName, int reqWidth, int reqHeight) throws IOException
    {
    	 BitmapFactory.Options options = new BitmapFactory.Options();
    	 options.inJustDecodeBounds = true;
    	 
    	 // IOException from opening or closing the asset propagates to the caller.
    	 InputStream is = am.open(sourceFileName);
    	 BitmapFactory.decodeStream(is, null, options);
    	 is.close();
    	 int photoWidth = options.outWidth;
    	 int photoHeight = options.outHeight;
    	 options.inSampleSize = 1;
    	 
    	 if(photoWidth > reqWidth || photoHeight > reqHeight)
    	 {
    		 int heightRatio = Math.round((float) photoHeight / reqHeight);
    		 int widthRatio = Math.round((float) photoWidth / reqWidth);
    		 // Unlike loadBitmapFromUri this takes the smaller ratio, so one side may stay larger
    		 // than requested: 4000x3000 at 1000x1000 gives min(3, 4)=3, about 1333x1000.
    		 options.inSampleSize = Math.min(heightRatio, widthRatio);
    	 }

    	 options.inJustDecodeBounds = false;
    	 is = am.open(sourceFileName);
    	 Bitmap res = BitmapFactory.decodeStream(is, null, options);
    	 is.close();
    	 
    	 return res;
    }
    
    /** loads bitmap from the specified file with resizing to avoid OOM errors
    */
    public static Bitmap loadFileBitmap(String path, int reqWidth, int reqHeight)
    {
    	System.gc();
    	BitmapFactory.Options options = new BitmapFactory.Options();
   	 	options.inJustDecodeBounds = true;
   	 	BitmapFactory.decodeFile(path, options);
   	 	int photoWidth = options.outWidth;
   	 	int photoHeight = options.outHeight;
   	 	double scale;
   	 	// Both sides within the request means no subsampling.
   	 	if(photoWidth <= reqWidth && photoHeight <= reqHeight)
   	 	{
   	 		options.inSampleSize = 1;
   	 	}
   	 	else
   	 	{
   	 		double heightRatio = Math.ceil((float) photoHeight / reqHeight);
   	 		double widthRatio = Math.ceil((float) photoWidth / reqWidth);
   	 		// Ratios are rounded up before taking the smaller: 2500x1200 at 1000x1000 gives
   	 		// ceil(2.5)=3 and ceil(1.2)=2, so sample 2 and about 1250x600.
   	 		scale = Math.min(heightRatio, widthRatio);
   	 		options.inSampleSize = (int)scale;
   	 	}

   	 	options.inJustDecodeBounds = false;
   	 	Bitmap b = BitmapFactory.decodeFile(path, options);

   	 	return b;	

    }
    
    /* gets the size of the default display */
    @SuppressWarnings("deprecation")
	public static Point getDisplaySize(Context context)
    {
    	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	Point res = new Point();
    	// These deprecated getters report size in the current rotation, so width and height swap
    	// between portrait and landscape.
    	res.x = display.getWidth();
    	res.y = display.getHeight();
    	return res;
    }
    
    public static float dpToPx(Context context, float dp)
	{
		// Inverse of pxToDp: at 320 dpi, 50 dp gives 100 px.
		float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
		return (dp * scale);
	}
	
    /**
     * Locks the device window in current orientation
     */
    @SuppressLint("InlinedApi")
	public static void lockOrientation(Context context) 
    {
    	int currentOrientation;
    	int currentRotation;
    	int lockLS;
    	int lockLP;
    	int lockPS;
    	int lockPP;
    	
    	// Only an Activity can request an orientation; any other context makes this a no-op.
    	if(Activity.class.isAssignableFrom(context.getClass()))
    	{
	        Activity activity = (Activity) context;
	    	currentOrientation = activity.getResources().getConfiguration().orientation;
	        currentRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
	        
	    	lockLS = 0;
	    	lockLP = 8;
	    	lockPS = 1;
	    	lockPP = 9;
	    	
	    	// At or below Froyo the values for rotations 180 and 270 are set equal to those for 0
	    	// and 90, so both rotation groups request the same values.
	    	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
	        {
	        	lockLS = 0;
	        	lockLP = 0;
	        	lockPS = 1;
	        	lockPP = 1;
	        }

	        // Rotation picks the value pair and the configuration orientation picks within it; an
	        // orientation that is neither portrait nor landscape leaves the request unchanged.
	        if (currentRotation == Surface.ROTATION_0 || currentRotation == Surface.ROTATION_90)
	        {
	            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
	                activity.setRequestedOrientation(lockPS);
	            else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
	                activity.setRequestedOrientation(lockLS);
	        }

	        else if (currentRotation == Surface.ROTATION_180 || currentRotation == Surface.ROTATION_270)
	        {
	            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
	                activity.setRequestedOrientation(lockPP);
	            else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
	                activity.setRequestedOrientation(lockLP);
	        }
    	}
    }
    
    /**
     * Unlocks the device window from a locked orientation
     */
    public static void unlockOrientation(Context context)
    {
    	if(Activity.class.isAssignableFrom(context.getClass()))
    	{
    		Activity activity = (Activity) context;
    		// Unspecified hands the orientation choice back to the system.
    		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    	}
    }
    
    public static void showProgressDialog(Context context)
    { 	
    	// Locking happens on every call, even when a dialog already exists, so the screen cannot
    	// rotate while it is up.
    	lockOrientation(context);
    	if(progressDialog == null)
    	{
    		// The last argument makes the dialog indeterminate, a spinner with no progress value.
    		progressDialog = ProgressDialog.show(context, context.getString(R.string.processdialog_title), context.getString(R.string.processdialog_message), true);
    	}
    }
    
    public static void hideProgressDialog(Context context)
    {
    	// Unlocking runs even when no dialog is shown; the field is cleared so the next show
    	// creates a new dialog.
    	unlockOrientation(context);
    	if(progressDialog != null)
    	{
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    }
}
