/*
 * Overrides cc's two-string a with a case-sensitive suffix test: "a.txt" against ".txt" is true,
 * against ".TXT" false.
 */
package com.google.android.gms.tagmanager;

import java.util.Map;

final class j extends cc {
	private static final String ID = com.google.android.gms.b.a.ENDS_WITH.toString();

	public j() {
		super(ID);
	}

	@Override
	protected boolean a(String value, String suffix,
			Map<String, com.google.android.gms.b.cc.a> parameters) {
		return value.endsWith(suffix);
	}
}
