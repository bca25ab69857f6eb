package com.tendcloud.tenddata;

import com.tendcloud.tenddata.game.AppState;
import com.tendcloud.tenddata.game.EventDispatcher;
import com.tendcloud.tenddata.game.Logger;
import com.tendcloud.tenddata.game.ProductType;

/**
 * Static entry points for mission start, completion and failure events. Only one mission is
 * tracked as current at a time.
 */
public final class TDGAMission {
	public static enum MissionEvent {
		START(1), // 执行了任务
		COMPLETED(2), // 完成了任务
		FAILED(3); // 任务失败
		public final int index;

		private MissionEvent(int index) {
			this.index = index;
		}

		public int index() {
			return this.index;
		}
	};
	/**
	 * Holds the id passed to the last onBegin, or "" after a completion or failure.
	 * TDGAProfile.setLevel attaches it to level-up events.
	 */
	public static String currentMissionId = "";

	/**
	 * 用于标记开始执行一个任务，记录当前的 ProfileID 开始执行这个任务，并且记录当前时间。
	 * 
	 * @param missionId
	 *            MissionId
	 */
	public static void onBegin(String missionId) {
		if (!EventDispatcher.isInitialized()) {
			Logger.eForDeveloper("TDGAMission.onBegin()#SDK not initialized. ");
			return;
		}

		Logger.iForDeveloper("TDGAMission.onBegin()# missionId:" + missionId);

		// A start event carries no cause and a zero duration. The duration is reported only when
		// the mission ends.
		EventDispatcher.trackMission(missionId, "", TDGAProfile.currentProfile,
				MissionEvent.START, 0l, ProductType.GAME);
		AppState.setMissionId(missionId);

		// Stores the game-duration snapshot that getMissionDuration later subtracts. Without a
		// profile no snapshot exists, and the end event reports 0.
		if (TDGAProfile.currentProfile != null)
			TDGAProfile.currentProfile.setMissionStart(missionId);

		TDGAMission.currentMissionId = missionId;
	}

	/**
	 * 用于标记完成了一个任务，记录当前的 ProfileID 完成了这个任务，并且记录任务时长。
	 * 
	 * @param missionId
	 *            MissionId
	 */
	public static void onCompleted(String missionId) {
		if (!EventDispatcher.isInitialized()) {
			Logger.eForDeveloper("TDGAMission.onCompleted()#SDK not initialized. ");
			return;
		}

		Logger.iForDeveloper("TDGAMission.onCompleted()# missionId:" + missionId);

		long mDuration = 0;
		if (TDGAProfile.currentProfile == null) {
			mDuration = 0;
		} else {
			mDuration = TDGAProfile.currentProfile
					.getMissionDuration(missionId);
		}
		EventDispatcher.trackMission(missionId, "", TDGAProfile.currentProfile,
				MissionEvent.COMPLETED, mDuration, ProductType.GAME);
		// Cleared whatever missionId was passed, even if a different mission was begun.
		TDGAMission.currentMissionId = "";
		AppState.setMissionId(TDGAMission.currentMissionId);
	}

	/**
	 * 用于标记失败了一个任务，记录当前的ProfileID失败了这个任务，并且记录任务时长。
	 * 
	 * @param missionId
	 *            MissionId
	 * @param cause
	 *            失败的原因
	 */
	public static void onFailed(String missionId, String cause) {
		if (!EventDispatcher.isInitialized()) {
			Logger.eForDeveloper("TDGAMission.onFailed#SDK not initialized. ");
			return;
		}

		Logger.iForDeveloper("TDGAMission.onFailed()# missionId:" + missionId
				+ " cause:" + cause);

		long mDuration = 0;
		if (TDGAProfile.currentProfile == null) {
			mDuration = 0;
		} else {
			mDuration = TDGAProfile.currentProfile
					.getMissionDuration(missionId);
		}
		EventDispatcher.trackMission(missionId, cause, TDGAProfile.currentProfile,
				MissionEvent.FAILED, mDuration, ProductType.GAME);

		TDGAMission.currentMissionId = "";
		AppState.setMissionId(TDGAMission.currentMissionId);
	}
}
