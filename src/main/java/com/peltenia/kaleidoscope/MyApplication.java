/*
 * Hands out a single lazily created analytics Tracker; synchronization keeps concurrent first
 * calls from creating two.
 */
package com.peltenia.kaleidoscope;

import android.app.Application;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application
{
	Tracker tracker = null;

	synchronized public Tracker getTracker()
	{
		// Below Gingerbread, or after a failed creation, getTracker returns null and tries again
		// on the next call.
		if (tracker == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			try
			{
				tracker = GoogleAnalytics.getInstance(this).newTracker();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return tracker;
	}
}
