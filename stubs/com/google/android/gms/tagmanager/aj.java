package com.google.android.gms.tagmanager;

import android.util.Log;

/** Stand-in for the Tag Manager log: a(message) logs a warning. */
final class aj {

    static void a(String message) {
        Log.w("GoogleTagManager", message);
    }
}
