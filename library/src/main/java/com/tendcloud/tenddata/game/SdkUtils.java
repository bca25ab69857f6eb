/*
 * A check whose upper bound is included, the mirror of Utils.isApiLevelAbove: isSdkAtMost(28) is
 * true on API 28 and below.
 */
package com.tendcloud.tenddata.game;

import android.os.Build;

/**
 * API-level check that {@link com.welritix.android.common.Utils} has no twin for.
 */
public final class SdkUtils {

    private SdkUtils() {
    }

    public static boolean isSdkAtMost(int level) {
        return Build.VERSION.SDK_INT <= level;
    }
}
