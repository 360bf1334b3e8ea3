package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the analytics hit builders: a for events, d for screen views. */
public final class h {

    public static class a {

        private final Map<String, String> hit = new HashMap<String, String>();

        public a() {
            hit.put("&t", "event");
        }

        public a a(String key, String value) {
            hit.put(key, value);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class d {

        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
