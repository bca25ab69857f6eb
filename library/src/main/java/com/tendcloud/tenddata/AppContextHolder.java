/*
 * Keeps one process-wide Context in a public static field, which stays null until it is first set.
 */
package com.tendcloud.tenddata;

import android.content.Context;

/**
 * The application context of the codeless part; CodelessDatabase.open sets it.
 */
public final class AppContextHolder {

	public static Context appContext;

	private AppContextHolder() {
	}
}
