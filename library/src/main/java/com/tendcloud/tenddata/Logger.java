/*
 * Two static pass-throughs: log goes to TDGALog.d and shows only in debug mode, while logError
 * goes to TDGALog.e and always shows.
 */
package com.tendcloud.tenddata;

/**
 * The analytics core's log; it hands each line on to {@link TDGALog}.
 */
final class Logger {

    private Logger() {
    }

    static void log(String... parts) {
        TDGALog.d(parts);
    }

    static void logError(String where, String message) {
        TDGALog.e(where, message);
    }
}
