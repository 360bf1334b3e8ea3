/*
 * Help screen subclass that installs a DefaultTracker in the inherited tracker field and reports a
 * screen view through AnalyticsTracker each time the activity starts.
 */
package com.peltenia.kaleidoscope;

import com.peltenia.kaleidoscope.analytics.AnalyticsTracker;
import com.peltenia.kaleidoscope.analytics.DefaultTracker;

public class HelpActivity extends com.peltenia.kaleidoscope.lib.HelpActivity
{

	public HelpActivity()
	{
		tracker = new DefaultTracker();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		AnalyticsTracker.trackScreen(this, "Kaleidoscope Lime: Help");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

}
