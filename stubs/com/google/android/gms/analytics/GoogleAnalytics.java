package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for the analytics entry point: getInstance(context) is the instance, newTracker() a new tracker. */
public final class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker() {
        return new Tracker();
    }
}
