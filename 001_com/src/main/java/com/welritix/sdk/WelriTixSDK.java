package com.welritix.sdk;

import android.content.Context;
import android.os.HandlerThread;

import com.tendcloud.tenddata.WelriTixGA;
import com.tendcloud.tenddata.ab;
import com.tendcloud.tenddata.ak;
import com.tendcloud.tenddata.ay;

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
			// Init runs only when ay.b(appid) is false. Any Throwable is swallowed, so init never
			// throws to the caller.
			String appid = ab.getGameAnalyticsAppId();
			if (!ay.b(appid))
				WelriTixGA.init(context, appid, ab.getChannelId());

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
		return ak.a(context);
	}

	/**
	 * 获得channel
	 */
	public static String getChannelId(Context context) {
		return ab.getPartnerId(context);
	}
}
