/*
 * Sends Google Analytics hits through the tracker that the application object supplies: dotted
 * event names become event hits and screen names become screen views. Both methods skip sending
 * when no tracker exists, and they print any exception instead of throwing it.
 */
package com.peltenia.kaleidoscope.analytics;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.peltenia.kaleidoscope.MyApplication;

public final class AnalyticsTracker {

    public static void trackEvent(final Activity activity, final String eventName) {
        try {
            Tracker tracker = ((MyApplication) activity.getApplication()).getTracker();

            if (tracker != null) {
                // Example: "menu.share.png" gives category "menu", action "share" and label "png",
                // while "start" gives only a category, with action and label null. A null name
                // throws here and lands in the catch.
                String[] strings = eventName.split("\\.");

                HitBuilders.EventBuilder hitPlainMap = new HitBuilders.EventBuilder();
                hitPlainMap.set("&ec", strings[0]);
                hitPlainMap.set("&ea", (strings.length > 1) ? strings[1] : null);
                hitPlainMap.set("&el", (strings.length > 2) ? strings[2] : null);
                tracker.send(hitPlainMap.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackScreen(final Activity activity, final String screenName) {
        try {
            Tracker tracker = ((MyApplication) activity.getApplication()).getTracker();

            if (tracker != null) {
                tracker.set("&cd", screenName);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
