/*
 * Reads the host app's package name, version name, version code and first-install time from
 * AppProfile when it is built. toJson writes them into one flat JSON object string together with
 * the app id, channel id, display name and fixed SDK fields. Every lookup goes through
 * WelriTixGA.getContext(), so the context must be set before construction.
 */
package com.tendcloud.tenddata;

import com.welritix.android.common.AppProfile;

public class AppInfoPayload {
    
    private static final String KEY_SEQUENCE_NUMBER = "sequenceNumber";
    private static final String KEY_APP_PACKAGE_NAME = "appPackageName";
    private static final String KEY_APP_VERSION_NAME = "appVersionName";
    private static final String KEY_SDK_VERSION = "sdkVersion";
    private static final String KEY_SDK_TYPE = "sdkType";
    private static final String KEY_PARTNER = "partner";
    private static final String KEY_APP_DISPLAY_NAME = "appDisplayName";
    private static final String KEY_IS_CRACKED = "isCracked";
    private static final String KEY_INSTALLATION_TIME = "installationTime";
    private static final String KEY_PURCHASE_TIME = "purchaseTime";
    
    /**
     * These defaults hold only until the constructor overwrites them.
     */
    String packageName = "";
    String versionName = "";
    long versionCode = 0;
    long installationTime = 0;
    
    public AppInfoPayload() {
        packageName = AppProfile.getPackageName(WelriTixGA.getContext());
        versionName = AppProfile.getAppVersionName(WelriTixGA.getContext());
        versionCode = AppProfile.getAppVersionCode(WelriTixGA.getContext());
        installationTime = AppProfile.getFirstInstallTime(WelriTixGA.getContext());
    }
    
    /**
     * The display name is looked up on each call rather than stored. isCracked is always false and
     * purchaseTime is always 0. JsonBuilder keeps entries in a HashMap, so key order in the output
     * is not fixed.
     */
    public String toJson() {
        // The app id is sent under the "sequenceNumber" key.
        JsonBuilder builder = new JsonBuilder(KEY_SEQUENCE_NUMBER, WelriTixGA.getAppId());
        builder.put(KEY_APP_PACKAGE_NAME, packageName)
               .put(KEY_APP_VERSION_NAME, versionName)
               .put(KEY_APP_DISPLAY_NAME, AppProfile.getAppName(WelriTixGA.getContext()))
               .put(KEY_IS_CRACKED, false)
               .put(KEY_INSTALLATION_TIME, installationTime)
               .put(KEY_PURCHASE_TIME, 0)
               .put(KEY_SDK_VERSION, EventKeys.SDK_VERSION)
               .put(KEY_PARTNER, WelriTixGA.getChannelId())
               .put(KEY_SDK_TYPE, "Android SDK");
        return builder.toJson();
    }
}
