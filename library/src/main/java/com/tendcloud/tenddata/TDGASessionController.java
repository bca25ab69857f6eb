/*
 * Decides when the app's foreground and background transitions start a new game session, and
 * records login and logout events for it. pauseSession stores the end time, and resumeSession
 * later compares the stored start and end with the current time to keep or replace the session.
 * changeAccount closes the current session and opens one for the new account. State is shared
 * through TDGAPreference and sGameSessionId, and the entry points synchronize on the class.
 */
package com.tendcloud.tenddata;

import com.tendcloud.tenddata.entity.EventLogin;
import com.tendcloud.tenddata.entity.EventLogout;

import java.util.UUID;

/*
 * 用户session处理
 */
final class TDGASessionController {
	/**
	 * 30 seconds in milliseconds.
	 */
	private static final long NEW_SESSION_INTERVAL = 1000 * 30;
	static  String sGameSessionId;
	
	static synchronized void resumeSession() {
		long lastStart = TDGAPreference.getActiveSessionStartTime();
		long lastEnd = TDGAPreference.getActiveSessionEndTime(); 
		String lastSessionId = TDGAPreference.getActiveSessionId();
		long currtime = System.currentTimeMillis();
		int interval = 0;
		boolean newSession = false;
		// A missing start opens a new session. If both the last end and the last start are more
		// than 30 s old, or the clock now reads earlier than the start, the old session is closed
		// and a new one opened; otherwise the old one continues. Example: start 100000, end
		// 140000, now 175000 gives gaps of 35000 and 75000, so a new session opens with interval
		// (175000-140000)/1000 = 35.
		if (lastStart == TDGAPreference.DEFAULT_SESSION_START_TIME) {
			newSession = true;
			interval = 0;
		} else if((currtime - lastEnd > NEW_SESSION_INTERVAL) && (currtime - lastStart > NEW_SESSION_INTERVAL)
				||(currtime < lastStart)){
			newSession = true;
			// An end of 0 means no pause was recorded after generateGameSessionId reset it, so the
			// old session is logged with zero duration and an interval of 0.
			if(lastEnd ==TDGAPreference.DEFAULT_SESSION_END_TIME){ 
				saveSessionEnd(lastSessionId,lastStart, lastStart);
				interval = 0;
			}else {
				saveSessionEnd(lastSessionId,lastStart, lastEnd);
				interval = (int) ((currtime - lastEnd) / 1000);
			}
		}
		if (newSession) {
			generateGameSessionId(currtime, interval,TDGAAccount.current);
		}
	} 
	
	/**
	 * Only stores the end time; the next resumeSession decides whether the gap ends the session.
	 */
	static synchronized void pauseSession(){ 
		TDGAPreference.setActiveSessionEndTime(System.currentTimeMillis());
		if(TDGAAccount.current != null){
			TDGAAccount.current.updateGameDuration();
		} 
	} 

	static synchronized void changeAccount(TDGAAccount.AccountPair change){
		restartSession(change.previous, change.current);  
	}
	
	/**
	 * The duration runs from the stored start to now. The logout must be saved before
	 * generateGameSessionId overwrites the stored id and start time.
	 */
	static synchronized void restartSession(TDGAAccount preAccount, TDGAAccount nextAccount){
		long lastStart = TDGAPreference.getActiveSessionStartTime(); 
		String lastSessionId = TDGAPreference.getActiveSessionId(); 
		long currtime = System.currentTimeMillis();
		EventLogout logout = new EventLogout(lastSessionId,
				preAccount,
				TDGAPreference.getSessionStartCurrentTimeMillis(),
				currtime - lastStart);
		logout.setLastEndTime(currtime);
		//end the previous session
		EventsManager.saveTCEvent(logout);
		//New session
		generateGameSessionId(currtime, 0, nextAccount);
	}
	
	private static void generateGameSessionId(long time, int interval, TDGAAccount account){
		sGameSessionId =  UUID.randomUUID().toString();
		TDGAPreference.setActiveSessionId(sGameSessionId);
		TDGAPreference.setActiveSessionStartTime(time);
		// Resets the end to 0 so that a resume without a prior pause takes the zero-duration
		// branch.
		TDGAPreference.setActiveSessionEndTime(TDGAPreference.DEFAULT_SESSION_END_TIME);
		TDGAPreference.setSessionStartCurrentTimeMillis();
		EventsManager.saveTCEvent(new EventLogin(
				sGameSessionId, account,  interval));
	}
	
	private static void saveSessionEnd(String sessionId, long start, long end){
		TDGAPreference.setActiveSessionEndTime(end);  
		// The logout is attributed to TDGAAccount.current at the time of the call.
		EventLogout logout = new EventLogout(
				sessionId,
				TDGAAccount.current,
				TDGAPreference.getSessionStartCurrentTimeMillis(),
				end - start);	
		logout.setLastEndTime(end);
		EventsManager.saveTCEvent(logout);
	}
	
}
