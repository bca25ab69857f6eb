package com.welritix.sdk;

import android.content.Context;
import android.os.HandlerThread;

import android.text.TextUtils;

import com.tendcloud.tenddata.WelriTixGA;
import com.welritix.android.common.Utils;

public class WelriTixSDK {
	public static final String domain = "app";

	public static String _appKey = null;
	public static String _channel = null;

	public static Context sContext;

	/**
	 * The thread starts once, when the class loads, so it is already running before any init call.
	 */
	static HandlerThread handlerThread = new HandlerThread("WelriTixMain");
	static {
		handlerThread.start();
	}

	public static void init(Context context) {
		try {
			// Init runs only when the app key is not empty: the key given to init, else the manifest
			// meta-data; the channel likewise. Any Throwable is swallowed, so init never throws to
			// the caller.
			String appid = _appKey != null ? _appKey : Utils.getStringFromMetaData(context, "TDGA_APP_ID");
			if (!TextUtils.isEmpty(appid))
				WelriTixGA.init(context, appid, _channel != null ? _channel : Utils.getStringFromMetaData(context, "TDGA_CHANNEL_ID"));

		} catch (Throwable t) {
		}
	}

	/**
	 * 将appKey手动传入
	 */
	public static void init(Context context, String appKey) {
		_appKey = appKey;
		init(context);
	}

	/**
	 * 将appKey与channel接口手动传入
	 */
	public static void init(Context context, String appKey, String channel) {
		// The channel is stored before delegating, so both static fields are set by the time
		// init(context) runs.
		_channel = channel;
		init(context, appKey);
	}

	public static String getDeviceId(Context context) {
		return WelriTixGA.getDeviceId(context);
	}

	/**
	 * 获得channel
	 */
	public static String getChannelId(Context context) {
		return WelriTixGA.getChannelId();
	}
}
