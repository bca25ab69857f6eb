package com.tendcloud.tenddata.entity;

import com.tendcloud.tenddata.TDGAAccount;

public class EventLogout extends EventBase {
    private String mGameSessionID;
    private String mUserID;
    private long mSessionStartTime;
    private long mSessionDuration;
    private int mLevel;
    private String mGameServer;

    /**
     * Replaces the time set in the base constructor. It must be called before toJsonString, which
     * reads the field.
     */
    public void setLastEndTime(final long endTime){
        this.mEventOccurTime = endTime;
    }

    public EventLogout(final String gameSessionID, TDGAAccount account, final long sessionStartTime, final long sessionDuration) {
        super("G4");
        this.mGameSessionID = gameSessionID;
        this.mUserID = account.getAccountId();
        this.mLevel = account.getLevel();
        this.mGameServer = account.getGameServer();
        this.mSessionStartTime = sessionStartTime;
        this.mSessionDuration = sessionDuration;
    }

    /**
     * The start time is sent unchanged, while the duration is divided by 1000 with truncation, so
     * 2500 becomes 2.
     */
    @Override
    protected void initializeEventCustomizeMap() {
        dataMapAppendItem("gameSessionID", mGameSessionID).dataMapAppendItem("userID", mUserID)
                .dataMapAppendItem("level", mLevel).dataMapAppendItem("gameServer", mGameServer)
                .dataMapAppendItem("gameSessionStart", mSessionStartTime)
                .dataMapAppendItem("duration", mSessionDuration / 1000);
    }
}
