/*
 * A daydream that plays an animated kaleidoscope. On attach it shows a non-interactive full-screen
 * layout with a progress bar and a hidden drawing view, then readies the source image on a
 * background task. When that finishes on the UI thread, it hides the progress bar, initialises the
 * view at a random offset, starts a timer that runs KaleidoscopeAnimator, and reveals the view;
 * detaching cancels the timer.
 */
package com.peltenia.kaleidoscope.lib.daydream;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.service.dreams.DreamService;
import android.view.View;
import android.widget.ProgressBar;

import com.peltenia.kaleidoscope.R;
import com.peltenia.kaleidoscope.lib.SettingsActivity;
import com.peltenia.kaleidoscope.lib.classes.Draw2D;
import com.peltenia.kaleidoscope.lib.classes.KaleidoscopeAnimator;
import com.peltenia.kaleidoscope.lib.classes.ProChecker;

import java.util.Random;
import java.util.Timer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class KaleidoscopeDreamService extends DreamService {
	Timer timer;
	ProgressBar progressBar;
    Draw2D drawView;
    public ProChecker params = new ProChecker();
    SharedPreferences preferences;
    
    @Override
    public void onAttachedToWindow()
    {
    	super.onAttachedToWindow();
    	preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	setInteractive(false);
    	setFullscreen(true);
    	setContentView(R.layout.daydream_main);
   	 	drawView = (Draw2D)findViewById(R.id.draw2D);
   	 	progressBar = (ProgressBar)findViewById(R.id.progressBar);
   	 	// Kept hidden until the source image is ready, so no unprepared frame appears.
   	 	drawView.setVisibility(View.INVISIBLE);
   	 
     	new AsyncTask()
   	 	{
     		private Boolean prepareDream()
     		{
     			synchronized (this) 
     			{
     				Boolean res = true;
     				try
     				{
     					// Preparation runs only when the view lacks state or a bitmap.
     					if(drawView.state == null || drawView.sourceBitmap == null)
     					{
     						KaleidoscopeDreamSettingsActivity.prepareSourceImage(KaleidoscopeDreamService.this);
	    				}
     				}
     				catch(Exception e)
     				{
     					e.printStackTrace();
     					// Any failure yields false, so onPostExecute removes the progress bar but
     					// starts no animation.
     					res = false;
     				}
     				return res;
     			}
     		}
     		
	    	@Override
			protected final Object doInBackground(Object[] params) {
				
				return prepareDream();
			}

			@Override
			protected final void onPostExecute(Object result)
			{
				Boolean res = (Boolean)result;
				progressBar.setVisibility(View.GONE);
		    	if(res)
		    	{
		    		// init must leave state and sourceBitmap non-null, as both are used just
		    		// below.
		    		drawView.init();
		    		
		    		// randomly moves coordinates system origin
					Random rand = new Random();
					// nextInt gives a start in [0, width) and [0, height), so each dream begins
					// elsewhere; it throws if the bitmap has zero width or height.
					drawView.state.offsetX = rand.nextInt(drawView.sourceBitmap.getWidth());
					drawView.state.offsetY = rand.nextInt(drawView.sourceBitmap.getHeight());
		    		timer = new Timer();
		    		// First tick after 100 ms, then every 50 ms (about 20 per second); animation
		    		// type and rotation come from preferences.
		    		timer.schedule(new KaleidoscopeAnimator(KaleidoscopeDreamService.this, getWindow().getDecorView(), SettingsActivity.getDaydreamAnimationType(preferences), SettingsActivity.isDaydreamRotationEnabled(preferences)), 100, 50);
		    		drawView.setVisibility(View.VISIBLE);
			    	
		    	}
			}
   	 	}.execute();
   	 	
    }

    @Override
    public void onDetachedFromWindow()
    {
    	// The animation ends with the dream.
    	if (timer != null)
    		timer.cancel();
    	super.onDetachedFromWindow();
    }
    

}
