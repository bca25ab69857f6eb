/*
 * Developer and internal errors both go to TDGALog.e and always show; iForDeveloper and
 * dForInternal show only while debug logging is on.
 */
package com.tendcloud.tenddata.game;

import com.tendcloud.tenddata.TDGALog;

/**
 * The profile part's log: lines for the game developer and internal lines, handed on to
 * {@link TDGALog}.
 */
public final class Logger {

	private Logger() {
	}

	public static void eForDeveloper(String msg) {
		TDGALog.e(msg);
	}

	public static void iForDeveloper(String msg) {
		TDGALog.i(msg);
	}

	public static void dForInternal(String... parts) {
		TDGALog.d(parts);
	}

	public static void eForInternal(String msg) {
		TDGALog.e(msg);
	}
}
