/*
 * An AtomicBoolean lets callers test and set the loaded flag as one step across threads.
 */
package com.tendcloud.tenddata.game;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process state of the profile part: whether the stored profile was loaded already.
 */
public final class SdkContext {
	public static final AtomicBoolean profileLoaded = new AtomicBoolean(false);

	private SdkContext() {
	}
}
