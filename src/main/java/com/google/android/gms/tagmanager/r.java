package com.google.android.gms.tagmanager;

final class r extends ay {
	private static final String ID = com.google.android.gms.b.a.GREATER_THAN.toString();

	public r() {
		super(ID);
	}

	@Override
	protected boolean a(ci left, ci right) {
		return left.a(right) > 0;
	}
}
