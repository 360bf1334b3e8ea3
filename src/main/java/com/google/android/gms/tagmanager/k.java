/*
 * Overrides cc's two-string a with exact, case-sensitive String.equals: "Abc" against "abc" is
 * false; the parameters map is not consulted.
 */
package com.google.android.gms.tagmanager;

import java.util.Map;

public final class k extends cc {
	private static final String ID = com.google.android.gms.b.a.EQUALS.toString();

	public k() {
		super(ID);
	}

	@Override
	protected boolean a(String value, String other,
			Map<String, com.google.android.gms.b.cc.a> parameters) {
		return value.equals(other);
	}
}
