package com.peltenia.kaleidoscope.lib.classes;

import android.content.Context;

/**
 * Holds an optional context and settings, key or delay, each set by its own constructor. run does
 * nothing unless overridden.
 */
public class SettingsRunnable implements Runnable
{
	protected Context context;
	protected KaleidoscopeSettings settings;
	protected String key;
	protected long delay;
	
	public SettingsRunnable(Context context, KaleidoscopeSettings settings)
	{
		this.context = context;
		this.settings = settings;
	}
	
	public SettingsRunnable(String key)
	{
		this.key = key;
	}
	
	public SettingsRunnable(long delay)
	{
		this.delay = delay;
	}
	
	@Override
	public void run()
	{
	}
}
