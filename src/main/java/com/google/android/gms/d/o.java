package com.google.android.gms.d;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

abstract class o {
	final Set<String> a_4;
	private final String b;

	/**
	 * b() returns name, and c() returns the argNames set. Duplicate argument names collapse into
	 * one entry.
	 */
	public o(String name, String... argNames) {
		this.b = name;
		this.a_4 = new HashSet<String>(argNames.length);
		int count = argNames.length;
		for (int i = 0; i < count; ++i)
			this.a_4.add(argNames[i]);
	}

	public abstract com.google.android.gms.b.cc.a a(
			Map<String, com.google.android.gms.b.cc.a> parameters);

	public String b() {
		return this.b;
	}

	public Set<String> c() {
		return this.a_4;
	}

	public abstract boolean a();
}
