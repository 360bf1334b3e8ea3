package com.google.android.gms.ads;

/** Stand-in for the ads banner size, in dp. */
public final class c_2 {

    public static final c_2 a = new c_2(320, 50);

    public final int width;
    public final int height;

    c_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
