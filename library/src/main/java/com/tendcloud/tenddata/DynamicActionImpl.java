/*
 * Implements the update hooks and throttles version checks using the last check time saved in
 * pref_file. action and onUpdated do nothing, and getVersion is empty. initialize must run first,
 * because needToCheck and onVersionChecked both read ctx.
 */
package com.tendcloud.tenddata;

import android.content.Context;

import com.welritix.android.common.PreferenceUtil;

public class DynamicActionImpl implements DynamicAction {
	
    private static final String PREF_LAST_CHECK_UPDATE = "dyn_update_check_ts";

	Context ctx;

	@Override
	public void initialize(Context ctx, String oem) {
	   this.ctx = ctx;
	}

	@Override
	public void action() {
		
	}

	@Override
	public String getVersion() {
		return "";
	}

	@Override
	public boolean needToCheck() {
		long lastCheckUpdate = PreferenceUtil.getPrefAsLong(ctx, "pref_file", PREF_LAST_CHECK_UPDATE, 0);
		// Counts whole days since the last saved check, truncated; abs covers a clock set back.
		// With no saved time, days is huge, so the first call returns true. Up to 7 days the
		// result is random*days > 2: never true for 0 to 2 days, true half the time at 4 days.
		long days = (System.currentTimeMillis() - lastCheckUpdate)/86400000;
		days = Math.abs(days);
		// always check after a week, otherwise randomly with growing chance
		return ((!(days <= 7 && !((Math.random() * days) > 2))));
	}

	@Override
	public String getUpdateUrl() {
		return "https://ota.vendor.example/ota/b/android/dynamic/ver";
	}

	@Override
	public String getDownloadUrl() {
		return "https://ota.vendor.example/ota/b/android/dynamic/sdk.zip";
	}

	@Override
	public void onVersionChecked(String version) {
		PreferenceUtil.savePref(ctx, "pref_file", PREF_LAST_CHECK_UPDATE, System.currentTimeMillis());
	}

	@Override
	public void onUpdated() {
		
	}
}
