package com.tendcloud.tenddata;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tendcloud.tenddata.entity.EventMission;

/**
 * @brief 关卡事件,同一时刻只记录一个当前关卡
 * Static entry points for mission start, completion and failure events. Only one mission is
 * tracked as current at a time.
 */
public final class TDGAMission{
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
     * 开始任务的id
     * Holds the id passed to the last onBegin, or "" after a completion or failure.
     * "" means no mission is in progress.
     */
    static String currentMission = "";

    /**
     * 当玩家游戏中开始一个任务或关卡时,则需触发此事件.任务或关卡的定义由游戏研发商定义,也可由玩家定义.
     * 用于标记开始执行一个任务，记录当前的 ProfileID 开始执行这个任务，并且记录当前时间。
     * 任务开始.
     * @brief 标记开始关卡，事件中包含当前帐号对象
     * @param missionId :关卡id
     */
    public static void onBegin(String missionId){
        // The START event goes out with duration 0. The play-time mark and currentMission are
        // then updated, so later item, charge and reward events are tagged with this mission. A
        // second onBegin overwrites both.
        Logger.log("TDGAMission.onBegin Called.");
        if(!WelriTixGA.isInitialized()){
        	Log.d(WelriTixGA.TAG, "SDK not initialized. TDGAMission.onBegin()");
            return;
        }
        TDGALog.i("TDGAMission.onBegin()# missionId:" + missionId);
        
        Handler handler = ControllerHandler.getHandler();
        EventMission data = new EventMission(SessionManager.sessionId, TDGAAccount.current , missionId, "", 0, EventMission.MissionStatus.START);
        handler.sendMessage(Message.obtain(handler, ControllerHandler.MSG_FLUSH, data));
        // The id is persisted so that TDGAPreference.init can restore the current mission after a
        // process restart. Only one mission is tracked, so a second onBegin overwrites the first.
        TDGAPreference.setMissionId(missionId);
        if (TDGAAccount.current != null) {
          // The start mark is saved only when an account exists. Without it, the later duration is the
          // whole game total.
          TDGAAccount.current.setGameDurationByMissionStart(missionId);
        }
        currentMission = missionId;
    }

    /**
     * 当玩家在某一个游戏任务或关卡成功时,则需触发此事件.
     * 用于标记完成了一个任务，记录当前的 ProfileID 完成了这个任务，并且记录任务时长。
     * 任务完成
     * @brief 标记完成关卡。
     * @param missionId :关卡id
     */
    public static void onCompleted(String missionId){
        Logger.log("TDGAMission.onCompleted Called.");
        if(!WelriTixGA.isInitialized()){
        	Log.d(WelriTixGA.TAG, "SDK not initialized. TDGAMission.onCompleted()");
            return;
        }
        TDGALog.i("TDGAMission.onCompleted()# missionId:" + missionId);
        
        // Duration is the account's play time since onBegin of this missionId, for example
        // 70,000 - 10,000 = 60,000 ms. Without an account the duration is 0.
        long duration = TDGAAccount.current == null ? 0L : TDGAAccount.current.getMissionDuration(missionId);
        Handler handler = ControllerHandler.getHandler();
        EventMission data = new EventMission(SessionManager.sessionId, TDGAAccount.current , missionId, "", duration, EventMission.MissionStatus.COMPLETED);
        handler.sendMessage(Message.obtain(handler, ControllerHandler.MSG_FLUSH, data));
        
        // The current mission is cleared whichever missionId completed, both in memory and in
        // the store.
        // An empty id means no mission is current. Charge and reward events sent afterwards carry
        // this value.
        currentMission = "";
        TDGAPreference.setMissionId(currentMission);
    }

    /**
     * 当玩家在一个游戏任务或关卡中,因意外状况而失败时,则需要触发此事件.
     * 用于标记失败了一个任务，记录当前的ProfileID失败了这个任务，并且记录任务时长。
     * 任务失败.
     * @brief 标记失败关卡。
     * @param missionId :关卡id
     * @param cause :失败原因
     */
    public static void onFailed(String missionId, String cause){
        if(!WelriTixGA.isInitialized()){
        	Log.d(WelriTixGA.TAG, "SDK not initialized.");
            return;
        }
        TDGALog.i("TDGAMission.onFailed()# missionId:" + missionId + " cause:"
                + cause);

        // With no account the duration is reported as 0.
        long duration = TDGAAccount.current == null ? 0L : TDGAAccount.current.getMissionDuration(missionId);
        Handler handler = ControllerHandler.getHandler();
        // The cause is forwarded as given. The duration is worked out the same way as in
        // onCompleted.
        EventMission data = new EventMission(SessionManager.sessionId, TDGAAccount.current, missionId, cause, duration, EventMission.MissionStatus.FAILED);
        handler.sendMessage(Message.obtain(handler, ControllerHandler.MSG_FLUSH, data));
        
        currentMission = "";
        TDGAPreference.setMissionId(currentMission);
    }
}
