package com.tendcloud.tenddata;

import android.os.Handler;
import android.os.Message;

import com.tendcloud.tenddata.entity.EventMission;

/**
 * @brief 关卡事件,同一时刻只记录一个当前关卡
 */
public final class TDGAMission{ 
	/**
	 * 开始任务的id
	 */
	static String sMissionId = "";
	/**
	 * @brief 标记开始关卡，事件中包含当前帐号对象
	 * @param missionId :关卡id
	 */
	public static void onBegin(String missionId) {
		if (!WelriTixGA.isSDKInitialized()) {
			TDGALog.e("TDGAMission.onBegin()#SDK not initialized. ");
			return;
		}

		TDGALog.i("TDGAMission.onBegin()# missionId:" + missionId);
		Handler handler = WelriTixGAHandler.getMainHandler();
		EventMission m = new EventMission(
				TDGASessionController.sGameSessionId, TDGAAccount.sAccount,
				missionId, "", 0,EventMission.MissionStatus.START );
		// Begin, completion and failure all go to the main handler under the same message code 9.
		// Only the status stored in the event tells them apart.
		Message msg = Message.obtain(handler, 9, m);
		handler.sendMessage(msg);

		// The id is persisted so that TDGAPreference.init can restore the current mission after a
		// process restart. Only one mission is tracked, so a second onBegin overwrites the first.
		TDGAPreference.setMissionId(missionId);

		if (TDGAAccount.sAccount != null) {
			TDGAAccount.sAccount.setGameDurationByMissionStart(missionId);
		}

		sMissionId = missionId;
	}

	/**
	 * @brief 标记完成关卡。
	 * @param missionId :关卡id
	 */
	public static void onCompleted(String missionId) {
		if (!WelriTixGA.isSDKInitialized()) {
			TDGALog.e("TDGAMission.onCompleted()#SDK not initialized. ");
			return;
		}

		TDGALog.i("TDGAMission.onCompleted()# missionId:" + missionId);

		// With no account the duration is reported as 0.
		long missionDuration = TDGAAccount.sAccount == null ? 0
				: TDGAAccount.sAccount.getMissionDuration(missionId);

		Handler handler = WelriTixGAHandler.getMainHandler();
		EventMission m = new EventMission(
				TDGASessionController.sGameSessionId, TDGAAccount.sAccount,
				missionId, "", missionDuration,EventMission.MissionStatus.COMPLETED);
		Message msg = Message.obtain(handler, 9, m);
		handler.sendMessage(msg);

		// An empty id means no mission is current. Charge and reward events sent afterwards carry
		// this value.
		sMissionId = "";
		TDGAPreference.setMissionId(sMissionId);
	}

	/**
	 * @brief 标记失败关卡。 
	 * @param missionId :关卡id
	 * @param cause :失败原因
	 */
	public static void onFailed(String missionId, String cause) {
		if (!WelriTixGA.isSDKInitialized()) {
			TDGALog.e("TDGAMission.onFailed#SDK not initialized. ");
			return;
		}

		TDGALog.i("TDGAMission.onFailed()# missionId:" + missionId + " cause:"
				+ cause);

		long missionDuration = TDGAAccount.sAccount == null ? 0
				: TDGAAccount.sAccount.getMissionDuration(missionId);

		Handler handler = WelriTixGAHandler.getMainHandler();
		EventMission m = new EventMission(
				TDGASessionController.sGameSessionId, TDGAAccount.sAccount,
				missionId, cause, missionDuration,EventMission.MissionStatus.FAILED);
		Message msg = Message.obtain(handler, 9, m);
		handler.sendMessage(msg);

		sMissionId = "";
		TDGAPreference.setMissionId(sMissionId);
	}
}
