package com.google.android.gms.tagmanager;

/** Stand-in for the Tag Manager event source: a() is the current event name. */
interface bs {
    String a();
}
