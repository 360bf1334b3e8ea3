package com.peltenia.kaleidoscope.analytics;

import android.app.Activity;

import com.google.android.gms.analytics.h;
import com.google.android.gms.analytics.k;
import com.peltenia.kaleidoscope.MyApplication;

public final class AnalyticsTracker {

    /**
     * Splits eventName on dots: "a.b.c" sends "a" under "&ec", "b" under "&ea" and "c" under
     * "&el". Missing parts go as null, and anything past the third part is dropped.
     */
    public static void trackEvent(final Activity activity, final String eventName) {
        // Any failure, including a null eventName or a non-MyApplication application, is printed
        // and swallowed.
        try {
            k tracker = ((MyApplication) activity.getApplication()).getTracker();

            if (tracker != null) {
                String[] strings = eventName.split("\\.");

                h.a hitPlainMap = new h.a();
                hitPlainMap.a("&ec", strings[0]);
                hitPlainMap.a("&ea", (strings.length > 1) ? strings[1] : null);
                hitPlainMap.a("&el", (strings.length > 2) ? strings[2] : null);
                tracker.a(hitPlainMap.a());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackScreen(final Activity activity, final String screenName) {
        try {
            k tracker = ((MyApplication) activity.getApplication()).getTracker();

            // Sends nothing when the application returns no tracker.
            if (tracker != null) {
                tracker.a("&cd", screenName);
                tracker.a(new h.d().a());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
