/*
 * Contract for an over-the-air updatable component: its version and update URLs, whether a check
 * is due, and callbacks after checking and updating.
 */
package com.welritix.android.common;

import android.content.Context;

public interface OTAUpdatable {

    public void initialize(Context sContext, String prefName);

    public String getVersion();

    public boolean needToCheck();

    public String getUpdateUrl();

    public String getDownloadUrl();

    public void onVersionChecked(String version);

    public void onUpdated();
}
