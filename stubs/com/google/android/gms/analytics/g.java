package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for the analytics entry point: a(context) is the instance, b() a new tracker. */
public final class g {

    public static g a(Context context) {
        return new g();
    }

    public k b() {
        return new k();
    }
}
