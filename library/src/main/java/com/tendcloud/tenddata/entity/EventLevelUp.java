package com.tendcloud.tenddata.entity;

import com.tendcloud.tenddata.TDGAAccount;

public class EventLevelUp extends EventBase {
    private String mGameSessionID;
    private String mUserID;
    private int mLevel;
    private int mPreLevel;
    private String mGameServer;
    private String mMission;
    private long mTimeConsuming;

    /**
     * Level comes from the account at construction, while preLevel comes from the caller.
     */
    public EventLevelUp(String gameSessionID, TDGAAccount account, final String mission, final int preLevel, final long timeConsuming) {
        super("G5");
        mGameSessionID = gameSessionID;
        mUserID = account.getAccountId();
        mLevel = account.getLevel();
        mGameServer = account.getGameServer();
        mMission = mission;
        mTimeConsuming = timeConsuming;
        this.mPreLevel = preLevel;
    }

    /**
     * timeConsuming is divided by 1000 with truncation, so 1999 becomes 1.
     */
    @Override
    protected void initializeEventCustomizeMap() {
        dataMapAppendItem("gameSessionID", mGameSessionID).dataMapAppendItem("userID", mUserID)
                .dataMapAppendItem("level", mLevel).dataMapAppendItem("gameServer", mGameServer)
                .dataMapAppendItem("mission", mMission)
                .dataMapAppendItem("preLevel", mPreLevel)
                .dataMapAppendItem("timeConsuming", mTimeConsuming / 1000);
    }
}
