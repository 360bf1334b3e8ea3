package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics tracker (no analytics service is reached): a(key, value) keeps a
 * field for later hits, a(map) sends a hit by logging it under the tag "Analytics".
 */
public final class k {

    private final Map<String, String> fields = new HashMap<String, String>();

    public void a(String key, String value) {
        fields.put(key, value);
    }

    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(fields);
        sent.putAll(hit);
        Log.i("Analytics", sent.toString());
    }
}
