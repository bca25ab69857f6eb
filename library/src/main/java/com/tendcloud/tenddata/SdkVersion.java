/*
 * Package-private wrappers: isAtLeast uses Utils.isApiLevelAbove, which includes the given level,
 * and isEmpty is true for null or "".
 */
package com.tendcloud.tenddata;

import android.text.TextUtils;

import com.welritix.android.common.Utils;

final class SdkVersion {

	private SdkVersion() {
	}

	static boolean isAtLeast(int apiLevel) {
		return Utils.isApiLevelAbove(apiLevel);
	}

	static boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}
}
