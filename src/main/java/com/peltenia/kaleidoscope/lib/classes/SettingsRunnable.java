package com.peltenia.kaleidoscope.lib.classes;

import android.content.Context;

/**
 * Holds an optional context and settings, message or id, each set by its own constructor. run does
 * nothing unless overridden.
 */
public class SettingsRunnable implements Runnable
{
	protected Context context;
	protected KaleidoscopeSettings settings;
	protected String message;
	protected long id;
	
	public SettingsRunnable(Context context, KaleidoscopeSettings settings)
	{
		this.context = context;
		this.settings = settings;
	}
	
	public SettingsRunnable(String message)
	{
		this.message = message;
	}
	
	public SettingsRunnable(long id)
	{
		this.id = id;
	}
	
	@Override
	public void run()
	{
	}
}
