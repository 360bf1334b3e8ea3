/*
 * Decides whether pro content is unlocked from the kind of Context asking. Only a context that is
 * an instance of the daydream service class counts as unlocked, and that class is looked up by
 * name on API 17 and later. Every other context yields false.
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.content.Context;
import android.os.Build;

import com.peltenia.kaleidoscope.lib.CrashReportActivity;
import com.peltenia.kaleidoscope.lib.daydream.KaleidoscopeDreamSettingsActivity;

public class ProChecker
{
	public static boolean isUnlocked(Context context)
	{
		boolean unlocked = false;
		if (CrashReportActivity.class.isAssignableFrom(context.getClass()))
		{
		}
		else if (isDaydreamService(context))
		{
			unlocked = true;
		}
		else if (KaleidoscopeDreamSettingsActivity.class.isAssignableFrom(context.getClass()))
		{
		}
		else
		{
			new CrashReportActivity();
		}
		return unlocked;
	}

	private static boolean isDaydreamService(Context context)
	{
		boolean daydream = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			try
			{
				String className = "com.peltenia.kaleidoscope.lib.daydream.KaleidoscopeDreamService";
		        // Resolving the class by name means a missing class is caught and gives false
		        // instead of failing.
		        Class<?> daydreamClass = Class.forName(className);
		        daydream = daydreamClass.isAssignableFrom(context.getClass());
			}
	        catch (ClassNotFoundException e)
			{
			}
		}
		return daydream;
	}
}
