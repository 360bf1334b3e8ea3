package com.google.android.gms.tagmanager;

import java.util.Map;

/**
 * Stand-in for the Tag Manager number predicate: a(left, right) over ARG0 and ARG1 as numbers,
 * false when one is missing or not a number.
 */
abstract class ay extends cc {

    ay(String name) {
        super(name);
    }

    @Override
    protected boolean a(String value, String other, Map<String, com.google.android.gms.b.cc.a> parameters) {
        try {
            return a(new ci(Double.parseDouble(value)), new ci(Double.parseDouble(other)));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    protected abstract boolean a(ci left, ci right);
}
