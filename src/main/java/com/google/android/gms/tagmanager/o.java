/*
 * Base for named functions: subclasses pass a name and argument names to the constructor, then
 * implement a(Map) to compute a value and a() to return a flag; duplicate argument names collapse
 * in the set.
 */
package com.google.android.gms.tagmanager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

abstract class o {
	final Set<String> argNames;
	private final String name;

	public o(String name, String... argNames) {
		this.name = name;
		this.argNames = new HashSet<String>(argNames.length);
		for (int i = 0; i < argNames.length; ++i)
			this.argNames.add(argNames[i]);
	}

	public abstract com.google.android.gms.b.cc.a a(
			Map<String, com.google.android.gms.b.cc.a> parameters);

	public String b() {
		return this.name;
	}

	public Set<String> c() {
		return this.argNames;
	}

	public abstract boolean a();
}
