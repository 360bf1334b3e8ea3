/*
 * Answers each call to a with the device's secure android_id setting, looked up afresh through the
 * stored Context; it declares no argument names.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.provider.Settings;

import java.util.Map;

final class f extends o {
	private static final String ID = com.google.android.gms.b.a.DEVICE_ID.toString();
	private final Context context;

	public f(Context context) {
		super(ID);
		this.context = context;
	}

	@Override
	public com.google.android.gms.b.cc.a a(
			Map<String, com.google.android.gms.b.cc.a> parameters) {
		String androidId = Settings.Secure.getString(this.context.getContentResolver(),
				"android_id");
		// A null setting becomes cj.f() rather than cj.a(null).
		return androidId == null ? cj.f() : cj.a(androidId);
	}

	@Override
	public boolean a() {
		return true;
	}
}
