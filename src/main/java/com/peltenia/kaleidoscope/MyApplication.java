package com.peltenia.kaleidoscope;

import android.app.Application;
import android.os.Build;

import com.google.android.gms.analytics.g;
import com.google.android.gms.analytics.k;

public class MyApplication extends Application
{
	k tracker = null;

	/**
	 * Creation is synchronized and lazy. The tracker stays null below Gingerbread, and after a
	 * failed attempt it is retried on the next call.
	 */
	synchronized public k getTracker()
	{
		if (tracker == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			try
			{
				tracker = g.a(this).b();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return tracker;
	}
}
