/*
 * Greater-or-equal check for ay: true when left.a(right) is zero or positive.
 */
package com.google.android.gms.tagmanager;

final class q extends ay {
	private static final String ID = com.google.android.gms.b.a.GREATER_EQUALS.toString();

	public q() {
		super(ID);
	}

	@Override
	protected boolean a(ci left, ci right) {
		return left.a(right) >= 0;
	}
}
