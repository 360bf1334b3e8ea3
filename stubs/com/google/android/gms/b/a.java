package com.google.android.gms.b;

/** Stand-in for the Tag Manager function names. */
public enum a {
    DEVICE_ID, DEVICE_NAME, ENDS_WITH, EQUALS, EVENT, GREATER_EQUALS, GREATER_THAN, GTM_VERSION, HASH
}
