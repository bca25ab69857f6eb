/*
 * Keeps the SDK's state across launches in one private SharedPreferences file: the account id,
 * per-account game server, mission id, session id and session timestamps, and upload and init
 * times. init must run before any other method, because every getter and setter reads the shared
 * sPref field. init also copies the saved session id and mission id back into SessionManager and
 * TDGAMission. Each setter writes one key with commit, and each getter returns a fixed default
 * when the key is absent.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;

public final class TDGAPreference {
	/**
	 * Assigned only in init; every accessor dereferences it, so calling one before init throws a
	 * NullPointerException.
	 */
	private static SharedPreferences sPref;

	private static final String SESSION_START_CURRENT_TIME_MILLIS = "TDGApref.session.startsystem.key";

	private static final String ACCOUNT_ID_KEY = "pref.accountid.key",
			ACCOUNT_GAME_KEY = "pref.accountgame.key",
			SESSION_START_TIME_LONG = "TDGApref.session.start.key",
			SESSION_END_TIME_LONG = "TDGApref.session.end.key",
			PREF_INIT_KEY = "pref.init.key",
			ACTIVE_SESSION_ID_KEY = "TDGApref.activesessionid.key",
			MISSION_ID = "TDGApref.missionid.key",
			APPLIST_SEND_TIME = "pref.applisttime.key",
			CELL_UPLOAD_TIME = "TDGApref.cellupload.key",
			RESUME_TIME = "TDGApref.resume.key",
			LAST_ACTIVE_TIME = "TDGApref.lastactive.key";

	static final String PREF_FILE = "pref_file";

	/**
	 * DEFAULT_SESSION_START_TIME also serves as the "no start recorded" marker:
	 * TDGASessionController.resumeSession treats a stored start equal to it as the first launch.
	 * It is the default for the app-list send time as well.
	 */
	static final long DEFAULT_INIT_TIME = 0,
			DEFAULT_SESSION_END_TIME = 0,
			DEFAULT_SESSION_START_TIME = 868;

	/**
	 * sPref has to be assigned before the two reads below, since they go through it to restore the
	 * in-memory session and mission from disk.
	 */
	static final void init(Context context) {
		sPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

		SessionManager.sessionId = getActiveSessionId();
		TDGAMission.currentMission = getMissionId();
	}

	/**
	 * The account id is prefixed to the key, so each account keeps its own game server entry; for
	 * example, account "a1" reads the key "a1pref.accountgame.key". An unknown account yields an
	 * empty string.
	 */
	static String getAccountGameServer(String accountId) {
		return getConfigString(sPref, accountId + ACCOUNT_GAME_KEY, "");
	}

	static void setAccountGameServer(String accountId, String gameServer) {
		setConfigString(sPref, accountId + ACCOUNT_GAME_KEY, gameServer);
	}

	static String getAccountId() {
		return getConfigString(sPref, ACCOUNT_ID_KEY, "");
	}

	static void setAccountId(String accountId) {
		setConfigString(sPref, ACCOUNT_ID_KEY, accountId);
	}
	
	static long getSendAppListTime() {
		return getConfigLong(sPref, APPLIST_SEND_TIME, DEFAULT_SESSION_START_TIME);
	}

	static void setSendAppListTime(long time) {
		setConfigLong(sPref, APPLIST_SEND_TIME, time);
	}

	static String getMissionId() {
		return getConfigString(sPref, MISSION_ID, "");
	}

	static void setMissionId(String missionId) {
		setConfigString(sPref, MISSION_ID, missionId);
	}

	static long getActiveSessionStartTime() {
		return getConfigLong(sPref, SESSION_START_TIME_LONG,
				DEFAULT_SESSION_START_TIME);
	}

	static void setActiveSessionStartTime(long time) {
		setConfigLong(sPref, SESSION_START_TIME_LONG, time);
	}

	static long getSessionStartCurrentTimeMillis() {
		return getConfigLong(sPref,
				SESSION_START_CURRENT_TIME_MILLIS,
				DEFAULT_SESSION_START_TIME);
	}

	/**
	 * Stores the wall-clock time at the moment of the call, separate from the start time passed to
	 * setActiveSessionStartTime; logout events read it back as their start stamp.
	 */
	static void setSessionStartCurrentTimeMillis() {
		setConfigLong(sPref, SESSION_START_CURRENT_TIME_MILLIS,
				System.currentTimeMillis());
	}

	static long getActiveSessionEndTime() {
		return getConfigLong(sPref, SESSION_END_TIME_LONG,
				DEFAULT_SESSION_END_TIME);
	}

	static void setActiveSessionEndTime(long time) {
		setConfigLong(sPref, SESSION_END_TIME_LONG, time);
	}

	/**
	 * The default is null, while clearActiveSessionId stores an empty string, so callers can tell
	 * "never stored" apart from "cleared".
	 */
	static String getActiveSessionId() {
		return getConfigString(sPref, ACTIVE_SESSION_ID_KEY, null);
	}

	static void setActiveSessionId(String sid) {
		setConfigString(sPref, ACTIVE_SESSION_ID_KEY, sid);
	}

	static void clearActiveSessionId() {
		setActiveSessionId("");
	}

	private static long getConfigLong(SharedPreferences preference,
			String key, long defValue) {
		return preference.getLong(key, defValue);
	}

	/**
	 * commit writes synchronously and blocks the caller until the file is updated; each call opens
	 * its own editor, so every value is a separate write.
	 */
	private static void setConfigLong(SharedPreferences preference,
			String key, long value) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	private static String getConfigString(SharedPreferences preference,
			String key, String defvalue) {
		return preference.getString(key, defvalue);
	}

	private static void setConfigString(SharedPreferences preference,
			String key, String value) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, value);
		editor.commit();
	}

	static long getLastCellUploadTime() {
		return getConfigLong(sPref, CELL_UPLOAD_TIME, DEFAULT_INIT_TIME);
	}

	static void setLastCellUploadTime(long time) {
		setConfigLong(sPref, CELL_UPLOAD_TIME, time);
	}

	static void setResumeTime(long time) {
		setConfigLong(sPref, RESUME_TIME, time);
	}

	static void setLastActiveTime(long time) {
		setConfigLong(sPref, LAST_ACTIVE_TIME, time);
	}

	/**
	 * Wall-clock milliseconds, the clock of the last-active time.
	 */
	static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * The key is suffixed with WelriTixGA.appId, so each app id keeps its own init time;
	 * getInitTime returns DEFAULT_INIT_TIME (0) when none is stored.
	 */
	static void setInitTime(Context context, long start) {
		setConfigLong(sPref, PREF_INIT_KEY + WelriTixGA.appId, start);
	}

	public static long getInitTime(Context context) {
		return getConfigLong(sPref, PREF_INIT_KEY + WelriTixGA.appId,
				DEFAULT_INIT_TIME);
	}

}
