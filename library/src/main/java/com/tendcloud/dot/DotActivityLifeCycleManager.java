/*
 * Fans activity lifecycle events out to listeners registered on one shared instance obtained
 * through getInstance. Each dispatch method copies the current listener list into an array under
 * the list's lock, then calls the matching method on each listener in registration order outside
 * the lock. A listener can therefore register or unregister listeners mid-dispatch without
 * changing the pass in progress. A Throwable from any listener is logged and skips the listeners
 * after it for that event only.
 */
package com.tendcloud.dot;

import android.app.Activity;
import android.os.Bundle;

import com.tendcloud.tenddata.CodelessLogger;

import java.util.ArrayList;

public class DotActivityLifeCycleManager {

	public interface DotActivityLifecycleCallbacks {

		void onActivityCreated(Activity activity, Bundle savedInstanceState);

		void onActivityStarted(Activity activity);

		void onActivityResumed(Activity activity);

		void onActivityPaused(Activity activity);

		void onActivityStopped(Activity activity);

		void onActivityDestroyed(Activity activity);
	}

	/**
	 * Guarded by synchronizing on the list itself. Duplicates are kept, so a listener registered
	 * twice is called twice per event, and unregistering removes only its first occurrence.
	 */
	private ArrayList<DotActivityLifecycleCallbacks> lifecycleCallbacks = new ArrayList<DotActivityLifecycleCallbacks>();

	private static DotActivityLifeCycleManager instance;

	/**
	 * Lazily creates the single instance; the method-level lock stops two threads from each
	 * creating one on first use.
	 */
	public static synchronized DotActivityLifeCycleManager getInstance() {
		if (instance == null) {
			instance = new DotActivityLifeCycleManager();
		}
		return instance;
	}

	public void dispatchActivityCreated(Activity activity, Bundle savedInstanceState) {
		try {
			Object[] callbacks = snapshotCallbacks();
			// Null means no listeners are registered, or the copy failed, so the event is dropped
			// without calling anyone.
			if (callbacks == null) {
				return;
			}
			for (int i = 0; i < callbacks.length; i++) {
				((DotActivityLifecycleCallbacks) callbacks[i]).onActivityCreated(activity, savedInstanceState);
			}
		} catch (Throwable t) {
			CodelessLogger.eForInternal(t);
		}
	}

	public void dispatchActivityStarted(Activity activity) {
		try {
			Object[] callbacks = snapshotCallbacks();
			if (callbacks == null) {
				return;
			}
			for (int i = 0; i < callbacks.length; i++) {
				((DotActivityLifecycleCallbacks) callbacks[i]).onActivityStarted(activity);
			}
		} catch (Throwable t) {
			CodelessLogger.eForInternal(t);
		}
	}

	public void dispatchActivityResumed(Activity activity) {
		try {
			Object[] callbacks = snapshotCallbacks();
			if (callbacks == null) {
				return;
			}
			for (int i = 0; i < callbacks.length; i++) {
				((DotActivityLifecycleCallbacks) callbacks[i]).onActivityResumed(activity);
			}
		} catch (Throwable t) {
			CodelessLogger.eForInternal(t);
		}
	}

	public void dispatchActivityPaused(Activity activity) {
		try {
			Object[] callbacks = snapshotCallbacks();
			if (callbacks == null) {
				return;
			}
			for (int i = 0; i < callbacks.length; i++) {
				((DotActivityLifecycleCallbacks) callbacks[i]).onActivityPaused(activity);
			}
		} catch (Throwable t) {
			CodelessLogger.eForInternal(t);
		}

	}

	public void dispatchActivityStopped(Activity activity) {
		try {
			Object[] callbacks = snapshotCallbacks();
			if (callbacks == null) {
				return;
			}
			for (int i = 0; i < callbacks.length; i++) {
				((DotActivityLifecycleCallbacks) callbacks[i]).onActivityStopped(activity);
			}
		} catch (Throwable t) {
			CodelessLogger.eForInternal(t);
		}
	}

	public void dispatchActivityDestroyed(Activity activity) {
		try {
			Object[] callbacks = snapshotCallbacks();
			if (callbacks == null) {
				return;
			}
			for (int i = 0; i < callbacks.length; i++) {
				((DotActivityLifecycleCallbacks) callbacks[i]).onActivityDestroyed(activity);
			}
		} catch (Throwable t) {
			CodelessLogger.eForInternal(t);
		}
	}

	/**
	 * Returns a copy of the listeners as an Object[], or null when the list is empty, so callers
	 * never iterate a zero-length array. The lock is held only while copying, not while listeners
	 * run.
	 */
	private Object[] snapshotCallbacks() {
		try {
			synchronized (lifecycleCallbacks) {
				if (lifecycleCallbacks.size() > 0) {
					return lifecycleCallbacks.toArray();
				}
			}
		} catch (Throwable t) {
			CodelessLogger.eForInternal(t);
		}
		return null;
	}

	/**
	 * Callers should pair each register with one unregister of the same object, since removal
	 * matches by equals and drops one entry per call.
	 */
	public void registerDotActivityLifecycleCallbacks(DotActivityLifecycleCallbacks callback) {
		synchronized (lifecycleCallbacks) {
			lifecycleCallbacks.add(callback);
		}
	}

	public void unregisterDotActivityLifecycleCallbacks(DotActivityLifecycleCallbacks callback) {
		synchronized (lifecycleCallbacks) {
			lifecycleCallbacks.remove(callback);
		}
	}
}
