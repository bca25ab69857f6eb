/*
 * Reports facts about the running app's own package: version code and name, install and update
 * times, APK size and signature, and its label. A static PackageManager and a PackageInfo fetched
 * with signatures are filled lazily by init when a getter finds them null, and later calls reuse
 * them. The version, time and size getters catch any exception and return a fallback, -1 or
 * "unknown", instead of throwing.
 */
package com.welritix.android.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

public class AppProfile {
	static PackageManager pm;
	static PackageInfo pi;

	/**
	 * If the package lookup fails, the exception is dropped and pi stays null, so the next getter
	 * that checks pi calls init again.
	 */
	static void init(Context context) {
		pm = context.getPackageManager();
		try {
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			;
		}
	}

	public static String getPackageName(Context context) {
		// no need for init
		return context.getPackageName();
	}

	public static int getAppVersionCode(Context context) {
		try {
			if (pi == null)
				init(context);
			// When init left pi null this dereference throws, and the catch turns it into -1.
			return pi.versionCode;
		} catch (Exception e) {
			return -1;
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			if (pi == null)
				init(context);
			return pi.versionName;
		} catch (Exception e) {
			return "unknown";
		}
	}

	@SuppressLint("NewApi")
	public static long getFirstInstallTime(Context context) {
		try {
			// VERSION.SDK holds the API level as a string; below Gingerbread (API 9) PackageInfo
			// has no install-time fields, so -1 is returned without touching them.
			int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
			if (sdkVersion < android.os.Build.VERSION_CODES.GINGERBREAD) {
				return -1;
			} else {
				return HelperInternalApi9.getFirstInstallTime(context);
			}
		} catch (Exception e) {
			return -1;
		}
	}

	@SuppressLint("NewApi")
	public static long getLastUpdateTime(Context context) {
		try {
			int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
			if (sdkVersion < android.os.Build.VERSION_CODES.GINGERBREAD) {
				return -1;
			} else {
				return HelperInternalApi9.getLastUpdateTime(context);
			}
		} catch (Exception e) {
			return -1;
		}
	}

	public static long getInstallFileSize(Context context) {
		try {
			// Only the PackageManager is needed here, so pm is checked instead of pi; sourceDir is
			// the installed APK's path, and its byte length is returned.
			if (pm == null)
				init(context);
			String sourceDir = pm.getApplicationInfo(context.getPackageName(),
					0).sourceDir;
			File file = new File(sourceDir);
			return file.length();
		} catch (Exception e) {
			return -1;
		}
	}

	public static String getInstallFileSignature(Context context) {
		if (pi == null)
			init(context);
		// Only the first signature is used, rendered by Signature.toCharsString.
		return pi.signatures[0].toCharsString();
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo()
				.loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * The API 9 field reads sit in their own class and are reached only after the version check.
	 */
	private static class HelperInternalApi9 {
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		static long getFirstInstallTime(Context context) {
			try {
				if (pi == null)
					init(context);
				return pi.firstInstallTime;
			} catch (Exception e) {
				return -1;
			}
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		static long getLastUpdateTime(Context context) {
			try {
				if (pi == null)
					init(context);
				return pi.lastUpdateTime;
			} catch (Exception e) {
				return -1;
			}
		}

	}

	/**
	 * Both times come from the APK file's last-modified time, so they are equal; pi must already
	 * be set, or the catch returns -1.
	 */
	private static class HelperInternalApi8 {
		static long getFirstInstallTime() {
			try {
				String sourceDir = pi.applicationInfo.sourceDir;
				File file = new File(sourceDir);

				return file.lastModified();
			} catch (Exception e) {
				return -1;
			}
		}

		static long getLastUpdateTime() {
			try {
				String sourceDir = pi.applicationInfo.sourceDir;
				File file = new File(sourceDir);

				return file.lastModified();
			} catch (Exception e) {
				return -1;
			}
		}
	}

}
