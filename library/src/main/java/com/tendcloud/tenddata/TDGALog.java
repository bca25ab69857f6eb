/*
 * Every logger in this document forwards to this class, so the single DEBUG flag gates all of
 * their debug output.
 */
package com.tendcloud.tenddata;

import android.util.Log;

/**
 * The SDK's log: each call joins its parts into one message under the "TDGA" tag. Debug and info
 * lines show only while {@link WelriTixGA#DEBUG} is on; errors always show.
 */
public final class TDGALog {

	private TDGALog() {
	}

	public static void d(String... parts) {
		if (WelriTixGA.DEBUG) {
			Log.d(WelriTixGA.TAG, join(parts));
		}
	}

	public static void i(String... parts) {
		if (WelriTixGA.DEBUG) {
			Log.i(WelriTixGA.TAG, join(parts));
		}
	}

	public static void e(String... parts) {
		Log.e(WelriTixGA.TAG, join(parts));
	}

	/**
	 * Joins the parts with single spaces, and a null part appends "null"; for example, join("a",
	 * "b") gives "a b", and a call with no parts gives "".
	 */
	static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(part);
		}
		return sb.toString();
	}
}
