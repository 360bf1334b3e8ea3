package com.google.android.gms.tagmanager;

/** Stand-in for the Tag Manager number: a(other) compares. */
final class ci {

    private final double value;

    ci(double value) {
        this.value = value;
    }

    int a(ci other) {
        return Double.compare(value, other.value);
    }
}
