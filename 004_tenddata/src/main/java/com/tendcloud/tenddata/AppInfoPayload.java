package com.tendcloud.tenddata;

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
    
    String packageName = "";
    String versionName = "";
    long versionCode = 0;
    long installationTime = 0;
    
    public AppInfoPayload() {
        packageName = AppUtil.getPackageName(WelriTixGA.getContext());
        versionName = AppUtil.getVersionName(WelriTixGA.getContext());
        versionCode = PackageUtil.getVersionCode(WelriTixGA.getContext());
        installationTime = AppUtil.getInstallationTime(WelriTixGA.getContext());
    }
    
    public String toJson() {
        JsonBuilder builder = new JsonBuilder(KEY_SEQUENCE_NUMBER, WelriTixGA.getAppId());
        builder.put(KEY_APP_PACKAGE_NAME, packageName)
               .put(KEY_APP_VERSION_NAME, versionName)
               .put(KEY_APP_DISPLAY_NAME, AppUtil.getAppDisplayName(WelriTixGA.getContext()))
               .put(KEY_IS_CRACKED, false)
               .put(KEY_INSTALLATION_TIME, installationTime)
               .put(KEY_PURCHASE_TIME, 0)
               .put(KEY_SDK_VERSION, EventKeys.SDK_VERSION)
               .put(KEY_PARTNER, WelriTixGA.getChannelId())
               .put(KEY_SDK_TYPE, "Android SDK");
        return builder.toJson();
    }
}
