/*
 * Bridges the codeless code to TDGALog; an error is logged as its full stack trace text after a
 * "codeless:" prefix.
 */
package com.tendcloud.tenddata;

import android.util.Log;

/**
 * Log of the codeless part, handed on to TDGALog: debug lines show only while WelriTixGA.DEBUG is
 * on, errors always.
 */
public final class CodelessLogger {

	private CodelessLogger() {
	}

	public static void dForInternal(String... parts) {
		TDGALog.d(parts);
	}

	public static void eForInternal(Throwable t) {
		TDGALog.e("codeless:", Log.getStackTraceString(t));
	}
}
