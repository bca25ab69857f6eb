package com.tendcloud.tenddata;

import android.os.SystemClock;

import com.tendcloud.tenddata.entity.EventLogout;

import java.util.UUID;

final class SessionManager{
    /**
     * 30,000 ms.
     */
    private static final long SESSION_TIMEOUT_MS = 30 * 1000;
    static String sessionId;

    /**
     * All times here use elapsedRealtime. The resume time is stored first. A new session starts
     * only when both the pause and the session start are more than 30 s old, or when the clock is
     * below the session start, as after a reboot. For example, a pause at 100,000 and a resume at
     * 125,000 keep the same session.
     */
    static synchronized void refreshSession(){
        long oldStartTimeMs = TDGAPreference.getActiveSessionStartTime();
        long oldPauseTimeMs = TDGAPreference.getActiveSessionEndTime();
        String oldSessionId = TDGAPreference.getActiveSessionId();
        long nowMs = SystemClock.elapsedRealtime();
        TDGAPreference.setResumeTime(nowMs);

        boolean startNewSession = false;
        int endPrevSessionDurationSec = 0;
        // the marker start time (no session yet) always opens a new session
        if(oldStartTimeMs == TDGAPreference.DEFAULT_SESSION_START_TIME){
            startNewSession = true;
            endPrevSessionDurationSec = 0;

        }

        else if(nowMs < oldStartTimeMs){
            // the since-boot clock restarted: the old session ends at its last pause, and the
            // offline time, which this clock can't tell, is sent as 0
            startNewSession = true;
            endSession(oldSessionId, oldStartTimeMs, Math.max(oldPauseTimeMs, oldStartTimeMs));
        }

        else if(((nowMs - oldPauseTimeMs) > SESSION_TIMEOUT_MS)
            && (nowMs - oldStartTimeMs) > SESSION_TIMEOUT_MS){
            startNewSession = true;
            if(oldPauseTimeMs == TDGAPreference.DEFAULT_SESSION_END_TIME){
                //oldPauseTimeMs:从前台退到后台时间点,startNewSession为true且oldPauseTime为0,则表明APP从未被放置到后台
                //上一个session时长用session开始时间至当前时长
                endPrevSessionDurationSec = 0;
                endSession(oldSessionId, oldStartTimeMs, nowMs);
            }
            else{
                //上一个session时长用session开始时间至后台退回时间
                endSession(oldSessionId, oldStartTimeMs, oldPauseTimeMs);
                //前一个session离线时间,用后台退回时间至当前时间的差值
                endPrevSessionDurationSec = (int) ((nowMs - oldPauseTimeMs) / 1000);
            }
        }

        if(startNewSession){
            startNewSession(nowMs, endPrevSessionDurationSec, TDGAAccount.current);
        }

    }

    /**
     * The pause time uses elapsedRealtime. The last-active time uses TDGAPreference's own clock.
     * The current account's play time is saved too, so the next launch goes on from it.
     */
    static synchronized void updateLastActive(){
        long nowMs = SystemClock.elapsedRealtime();
        TDGAPreference.setActiveSessionEndTime(nowMs);
        TDGAPreference.setLastActiveTime(TDGAPreference.getCurrentTime());
        if(TDGAAccount.current != null){
            TDGAAccount.current.updateGameDuration();
        }
    }

    /**
     * The old session is ended under the old account before current is replaced, so the end event
     * is credited to that account.
     */
    static synchronized void switchAccount(TDGAAccount account){
        onAccountChanged(TDGAAccount.current, account);
        TDGAAccount.current = account;
    }

    /**
     * Ends the session at once, ignoring any pause. The duration goes out in milliseconds and the
     * event sends floor seconds, for example 61,900 ms gives 61. The new session reports 0 s of
     * offline time.
     */
    static synchronized void onAccountChanged(TDGAAccount oldAccount, TDGAAccount newAccount){
        long oldStartTimeMs = TDGAPreference.getActiveSessionStartTime();
        String oldSessionId = TDGAPreference.getActiveSessionId();
        long nowMs = SystemClock.elapsedRealtime();
        long durationMs = nowMs - oldStartTimeMs;
        EventLogout session = new EventLogout(oldSessionId, oldAccount, oldStartTimeMs, durationMs);
        EventsManager.saveTCEvent(session);
        startNewSession(nowMs, 0, newAccount);
    }

    /**
     * Resetting the pause time to 0 marks the session as never backgrounded, which refreshSession
     * reads.
     */
    private static void startNewSession(long startTimeMs, int endPrevSessionDurationSec, TDGAAccount account){
        sessionId = UUID.randomUUID().toString();
        TDGAPreference.setActiveSessionId(sessionId);
        TDGAPreference.setActiveSessionStartTime(startTimeMs);
        TDGAPreference.setActiveSessionEndTime(TDGAPreference.DEFAULT_SESSION_END_TIME);
        AccountEvent session = new AccountEvent(sessionId, account, endPrevSessionDurationSec);
        EventsManager.saveTCEvent(session);
    }


    /**
     * Also stores the end time as the pause time. Duration goes out in milliseconds; the event sends
     * floor seconds, for example 45,999 ms gives 45. The event uses the current account.
     */
    private static void endSession(String sessionId, long sessionStartTimeMs, long sessionEndTimeMs){
        TDGAPreference.setActiveSessionEndTime(sessionEndTimeMs);
        long durationMs = sessionEndTimeMs - sessionStartTimeMs;
        EventLogout session = new EventLogout(sessionId, TDGAAccount.current, sessionStartTimeMs, durationMs);
        EventsManager.saveTCEvent(session);
    }
}
