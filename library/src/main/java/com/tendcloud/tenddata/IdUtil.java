/*
 * Delegates to DeviceUtil, so the tdudid always equals the stored device id.
 */
package com.tendcloud.tenddata;

import android.content.Context;

/**
 * The tdudid sent with the device profile is the SDK's device id.
 */
final class IdUtil {
    static String getTdudid(Context ctx) {
        return DeviceUtil.getDeviceId(ctx);
    }
}
