/*
 * Returns the name read from the bs given at construction, wrapped by cj.a, or cj.f() when that
 * name is null.
 */
package com.google.android.gms.tagmanager;

import java.util.Map;

final class n extends o {
	private static final String ID = com.google.android.gms.b.a.EVENT.toString();
	private final bs source;

	public n(bs source) {
		super(ID);
		this.source = source;
	}

	@Override
	public com.google.android.gms.b.cc.a a(
			Map<String, com.google.android.gms.b.cc.a> parameters) {
		String eventName = this.source.a();
		return eventName == null ? cj.f() : cj.a(eventName);
	}

	@Override
	public boolean a() {
		// Returns false here, where f, g, s and t return true.
		return false;
	}
}
