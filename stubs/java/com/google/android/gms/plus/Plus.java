package com.google.android.gms.plus;

/**
 * Stand-in for Google+'s Plus entry point: the People and Account APIs the project calls.
 */
public final class Plus {
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	private Plus() {
	}
}
