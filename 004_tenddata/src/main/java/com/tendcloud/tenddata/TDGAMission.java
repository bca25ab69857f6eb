package com.tendcloud.tenddata;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class TDGAMission{

    static String currentMission = "";

    /**
     * 当玩家游戏中开始一个任务或关卡时,则需触发此事件.任务或关卡的定义由游戏研发商定义,也可由玩家定义.
     * @param missionId missionId
     */
    public static void onBegin(String missionId){
        // The START event goes out with duration 0. The stored start time and currentMission are
        // then updated, so later item, charge and reward events are tagged with this mission. A
        // second onBegin overwrites both.
        Logger.log("TDGAMission.onBegin Called.");
        if(!WelriTixGA.isInitialized()){
        	Log.d(WelriTixGA.TAG, "SDK not initialized. TDGAMission.onBegin()");
            return;
        }
        
        Handler handler = ControllerHandler.getHandler();
        MissionEvent data = new MissionEvent(SessionManager.sessionId, TDGAAccount.current , missionId, "", 0, MissionEvent.Status.START);
        handler.sendMessage(Message.obtain(handler, 6, data));
        PreferenceStore.setCurrentMission(missionId);
        PreferenceStore.setMissionStartTime(PreferenceStore.getCurrentTime());
        currentMission = missionId;
    }

    /**
     * 当玩家在某一个游戏任务或关卡成功时,则需触发此事件.
     * @param missionId
     */
    public static void onCompleted(String missionId){
        Logger.log("TDGAMission.onCompleted Called.");
        if(!WelriTixGA.isInitialized()){
        	Log.d(WelriTixGA.TAG, "SDK not initialized. TDGAMission.onCompleted()");
            return;
        }
        
        // Duration is now minus the stored start, for example 70,000 - 10,000 = 60,000 ms.
        // missionId is not compared with currentMission.
        long start = PreferenceStore.getMissionStartTime();
        Handler handler = ControllerHandler.getHandler();
        MissionEvent data = new MissionEvent(SessionManager.sessionId, TDGAAccount.current , missionId, "", (int)(PreferenceStore.getCurrentTime() - start), MissionEvent.Status.COMPLETED);
        handler.sendMessage(Message.obtain(handler, 6, data));
        
        // Clears the mission both in memory and in the store. The stored start time is left as is.
        currentMission = "";
        PreferenceStore.setCurrentMission(currentMission);
    }

    /**
     * 当玩家在一个游戏任务或关卡中,因意外状况而失败时,则需要触发此事件.
     * @param missionId missionId
     * @param cause casuse
     */
    public static void onFailed(String missionId, String cause){
        if(!WelriTixGA.isInitialized()){
        	Log.d(WelriTixGA.TAG, "SDK not initialized.");
            return;
        }
        
        long start = PreferenceStore.getMissionStartTime();
        Handler handler = ControllerHandler.getHandler();
        // The cause is forwarded as given. The duration is worked out the same way as in
        // onCompleted.
        MissionEvent data = new MissionEvent(SessionManager.sessionId, TDGAAccount.current, missionId, cause, (int)(PreferenceStore.getCurrentTime() - start), MissionEvent.Status.FAILED);
        handler.sendMessage(Message.obtain(handler, 6, data));
        
        currentMission = "";
        PreferenceStore.setCurrentMission(currentMission);
    }
}
