/*
 * Two logging helpers over TDGALog: errors always log, while a successful request shows only at
 * debug level; String.valueOf turns a null argument into "null".
 */
package com.tendcloud.tenddata.game;

import com.tendcloud.tenddata.TDGALog;

import java.util.Map;

/**
 * Reports the SDK's own faults and the outcome of each request to the SDK log.
 */
public final class SdkReporter {

    private SdkReporter() {
    }

    public static void postSDKError(Throwable e) {
        TDGALog.e("SDK error:", String.valueOf(e));
    }

    public static void reportNetworkResult(boolean isOk, Map<String, Object> msgMap) {
        if (isOk) {
            TDGALog.d("request done:", String.valueOf(msgMap));
        } else {
            TDGALog.e("request failed:", String.valueOf(msgMap));
        }
    }
}
