package com.google.android.gms.b;

/** Stand-in for the Tag Manager argument keys. */
public enum aa {
    ARG0, ARG1, ALGORITHM, INPUT_FORMAT
}
