package com.google.android.gms.b;

/** Stand-in for the Tag Manager value holder: a is a value, a string, number or boolean. */
public final class cc {

    public static final class a {

        public final Object value;

        public a(Object value) {
            this.value = value;
        }
    }
}
