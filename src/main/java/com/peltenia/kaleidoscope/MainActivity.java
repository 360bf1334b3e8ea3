/*
 * Adds analytics and a banner ad to the inherited main activity. Each toolbar and feature override
 * reports an event through AnalyticsTracker before delegating to the superclass, so the event is
 * sent even if the inherited action throws. onCreate builds the banner only when Play Services
 * reports success, and the pause, resume and destroy hooks touch the ad view only if it exists.
 */
package com.peltenia.kaleidoscope;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.peltenia.kaleidoscope.analytics.AnalyticsTracker;
import com.peltenia.kaleidoscope.analytics.DefaultTracker;
import com.peltenia.kaleidoscope.lib.SettingsActivity;

public class MainActivity extends com.peltenia.kaleidoscope.lib.MainActivity
{
	/**
	 * Stays null until onCreate creates it; every lifecycle hook checks for null before use.
	 */
	private AdView adView = null;

	public MainActivity()
	{
		// Set in the constructor, so the inherited code finds a tracker before any lifecycle
		// callback runs.
		tracker = new DefaultTracker();
	}

	@Override
	public void openHelp()
	{
		// Opens this package's HelpActivity, so help screen views are tracked too.
		startActivity(new Intent(this, HelpActivity.class));
	}

	@Override
	public void showGenerationDialog()
	{
		AnalyticsTracker.trackEvent(this, "source-image.toolbar.generation");
		super.showGenerationDialog();
	}

	@Override
	public void takePhoto()
	{
		AnalyticsTracker.trackEvent(this, "source-image.toolbar.camera");
		super.takePhoto();
	}

	@Override
	public void pickFromGallery()
	{
		AnalyticsTracker.trackEvent(this, "source-image.toolbar.gallery");
		super.pickFromGallery();
	}

	@Override
	public void startAnimation()
	{
		AnalyticsTracker.trackEvent(this, "function.animation.start");
		super.startAnimation();
	}

	@Override
	public void onAnimationStopped()
	{
		AnalyticsTracker.trackEvent(this, "function.animation.stop");
		super.onAnimationStopped();
	}

	@Override
	public void saveToSdCard()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The event name carries the configured output size: width 1920 and height 1080 give
		// function.save.to-sd-1920x1080.
		AnalyticsTracker.trackEvent(this, "function.save.to-sd-" +
				SettingsActivity.getWidth(preferences) + "x" +
				SettingsActivity.getHeight(preferences));
		super.saveToSdCard();
	}

	@Override
	public void setAsWallpaper()
	{
		AnalyticsTracker.trackEvent(this, "function.wallpaper");
		super.setAsWallpaper();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Ads and storage events run only when GooglePlayServicesUtil.isGooglePlayServicesAvailable
		// returns 0.
		// Otherwise adView stays null and the lifecycle hooks skip it.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0)
		{
			{
				// Requires the content view to hold a RelativeLayout with id banner; otherwise
				// addView is called on null.
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.banner);

				adView = new AdView(this);
				adView.setAdUnitId(getString(R.string.admob_publisher_id));
				adView.setAdSize(AdSize.BANNER);
				layout.addView(adView);

				// Requests from the emulator and the listed device ID are marked as test devices.
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.addTestDevice("TEST_DEVICE_ID")
						.build();
				adView.loadAd(adRequest);
			}

			// SECONDARY_STORAGE may be unset, so that event is sent only when present; the
			// external storage path is always reported.
			String secondaryStorage = System.getenv("SECONDARY_STORAGE");
			if (secondaryStorage != null)
				AnalyticsTracker.trackEvent(this, "info.SECONDARY_STORAGE." + secondaryStorage);
			AnalyticsTracker.trackEvent(this, "info.getExternalStorageDirectory." + Environment.getExternalStorageDirectory());
		}
	}

	@Override
	protected void onDestroy()
	{
		// Destroys the ad before the superclass tears down the activity.
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Mirrors onPause: the activity resumes first, then the ad.
		super.onResume();
		if (adView != null)
			adView.resume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		AnalyticsTracker.trackScreen(this, "Kaleidoscope Lime: Main");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onToolbarCollectionClick(View view)
	{
		AnalyticsTracker.trackEvent(this, "source-image.toolbar.collection");
		super.onToolbarCollectionClick(view);
	}
}
