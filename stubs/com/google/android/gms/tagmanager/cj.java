package com.google.android.gms.tagmanager;

/**
 * Stand-in for the Tag Manager value helpers: a(String) wraps, f() is the empty value, a(value)
 * is the string form.
 */
final class cj {

    private static final com.google.android.gms.b.cc.a EMPTY = new com.google.android.gms.b.cc.a("");

    static com.google.android.gms.b.cc.a a(String value) {
        return new com.google.android.gms.b.cc.a(value);
    }

    static com.google.android.gms.b.cc.a f() {
        return EMPTY;
    }

    static String a(com.google.android.gms.b.cc.a value) {
        return String.valueOf(value.value);
    }
}
