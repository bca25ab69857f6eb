/*
 * Static getters that read device facts from Build, the default Locale and TimeZone, the display
 * metrics and TelephonyManager. Nothing is cached, so a change of locale or time zone shows on the
 * next call.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import com.welritix.android.common.Utils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The device facts that NetworkProfile has no twin for: model, OS, screen, locale and cell id.
 */
final class PhoneUtil {

    static String getMobileModel() {
        return Build.MODEL;
    }

    /**
     * The API level as an integer, for example 30 on Android 11.
     */
    static int getOsSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Width*height*density of the default display, for example "1080*1920*480".
     */
    static String getPixel(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // densityDpi is the density bucket in dots per inch, not a scale factor.
        return dm.widthPixels + "*" + dm.heightPixels + "*" + dm.densityDpi;
    }

    static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The default time zone's raw offset in whole hours, for example 8 for UTC+8.
     */
    static int getTimezone() {
        // getRawOffset leaves out daylight saving, and integer division truncates toward zero, so
        // UTC+5:30 gives 5 and UTC-3:30 gives -3.
        return TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
    }

    /**
     * The GSM cell id, or -1 without a location permission or a GSM cell.
     */
    @SuppressWarnings("deprecation")
    static int getCellId(Context ctx) {
        try {
            if (Utils.hasPermission(ctx, "android.permission.ACCESS_COARSE_LOCATION")
                    || Utils.hasPermission(ctx, "android.permission.ACCESS_FINE_LOCATION")) {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                // On a network whose cell location is not a GsmCellLocation, the method falls
                // through to -1; an exception, such as a null TelephonyManager, also ends at -1.
                if (tm.getCellLocation() instanceof GsmCellLocation) {
                    return ((GsmCellLocation) tm.getCellLocation()).getCid();
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }
}
