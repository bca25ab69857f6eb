/*
 * Forwards fragment visibility changes and view-creation events to a single static callback
 * installed through setCallback; while none is set, both events are ignored. The fragment arrives
 * as a plain Object, so any fragment class can be reported. A Throwable from the callback is
 * logged and not passed back to the caller.
 */
package com.tendcloud.dot;

import android.os.Bundle;
import android.view.View;

import com.tendcloud.tenddata.CodelessLogger;

public class DotFragmentManager {

	public interface DotFragmentManagerCallback {

		void onFragmentVisibilityChanged(Object fragment, boolean isVisible, boolean isVisibleToUser);

		void onViewCreated(Object object, View view, Bundle savedInstanceState);
	}

	private static DotFragmentManagerCallback callback;

	public static void setCallback(DotFragmentManagerCallback callback) {
		DotFragmentManager.callback = callback;
	}

	public static void onVisibilityChangedToUser(Object fragment, boolean isVisible, boolean isVisibleToUser) {
		try {
			if (callback != null) {
				callback.onFragmentVisibilityChanged(fragment, isVisible, isVisibleToUser);
			}
		} catch (Throwable t) {
			CodelessLogger.eForInternal(t);
		}
	}

	public static void onViewCreated(Object object, View view, Bundle savedInstanceState) {
		try {
			if (callback != null) {
				callback.onViewCreated(object, view, savedInstanceState);
			}
		} catch (Throwable t) {
			CodelessLogger.eForInternal(t);
		}
	}

}
