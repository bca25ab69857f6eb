/*
 * Stateless static helpers. The methods that touch system services or hashing catch their own
 * exceptions and return false or null instead of throwing.
 */
package com.welritix.android.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.security.MessageDigest;

/**
 * Small helpers shared by the parts: permission and API-level checks, hex and MD5, manifest
 * meta-data.
 */
public final class Utils {

	private Utils() {
	}

	public static boolean hasPermission(Context context, String permission) {
		try {
			// checkCallingOrSelfPermission also grants when this app itself holds the permission,
			// not only the caller of an IPC.
			return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isApiLevelAbove(int level) {
		// Includes the given level: isApiLevelAbove(26) is true on API 26 itself.
		return Build.VERSION.SDK_INT >= level;
	}

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff stops sign extension, so byte -1 prints as "ff", and %02x pads
			// 0x0a to "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * The MD5 of the UTF-8 bytes as lower-case hex, or null when hashing fails.
	 */
	public static String md5(String text) {
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			return bytesToHexString(digester.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The application meta-data value under the key as a string, or null when absent.
	 */
	public static String getStringFromMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData == null || !metaData.containsKey(key)) {
				return null;
			}
			// String.valueOf formats any stored type, so an integer value 123 comes back as "123".
			return String.valueOf(metaData.get(key));
		} catch (Exception e) {
			return null;
		}
	}
}
