/*
 * Builds a device name from Build.MANUFACTURER and Build.MODEL on every call, ignoring the
 * parameters.
 */
package com.google.android.gms.tagmanager;

import android.os.Build;

import java.util.Map;

final class g extends o {
	private static final String ID = com.google.android.gms.b.a.DEVICE_NAME.toString();

	public g() {
		super(ID);
	}

	@Override
	public com.google.android.gms.b.cc.a a(
			Map<String, com.google.android.gms.b.cc.a> parameters) {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Example: MANUFACTURER "M" and MODEL "X" give "M X"; MODEL "M X" or MANUFACTURER
		// "unknown" gives the model alone, so the maker is never doubled.
		return cj.a(!model.startsWith(manufacturer) && !manufacturer.equals("unknown") ? manufacturer + " " + model
				: model);
	}

	@Override
	public boolean a() {
		return true;
	}
}
