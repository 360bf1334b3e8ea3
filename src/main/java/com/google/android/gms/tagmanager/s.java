/*
 * Returns the fixed string "4.00" wrapped by cj.a on every call, ignoring parameters; it declares
 * no argument names.
 */
package com.google.android.gms.tagmanager;

import java.util.Map;

final class s extends o {
	private static final String ID = com.google.android.gms.b.a.GTM_VERSION.toString();

	public s() {
		super(ID);
	}

	@Override
	public com.google.android.gms.b.cc.a a(
			Map<String, com.google.android.gms.b.cc.a> parameters) {
		return cj.a("4.00");
	}

	@Override
	public boolean a() {
		return true;
	}
}
