package com.google.android.gms.tagmanager;

import java.util.Map;

/**
 * Stand-in for the Tag Manager string predicate: a(value, other, parameters) over ARG0 and ARG1
 * as strings, false when one is missing.
 */
abstract class cc extends o {
    private static final String ARG0 = com.google.android.gms.b.aa.ARG0.toString();
    private static final String ARG1 = com.google.android.gms.b.aa.ARG1.toString();

    cc(String name) {
        super(name, ARG0, ARG1);
    }

    @Override
    public com.google.android.gms.b.cc.a a(Map<String, com.google.android.gms.b.cc.a> parameters) {
        com.google.android.gms.b.cc.a left = parameters.get(ARG0);
        com.google.android.gms.b.cc.a right = parameters.get(ARG1);
        boolean result = left != null && right != null && a(cj.a(left), cj.a(right), parameters);
        return new com.google.android.gms.b.cc.a(result);
    }

    protected abstract boolean a(String value, String other, Map<String, com.google.android.gms.b.cc.a> parameters);

    @Override
    public boolean a() {
        return true;
    }
}
