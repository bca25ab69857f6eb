package com.tendcloud.tenddata.entity;

import com.tendcloud.tenddata.TDGAAccount;

public class EventMission extends EventBase {
    public enum MissionStatus {
        /**
         * These indices are sent under "status", not the enum names.
         */
        START(1), COMPLETED(2), FAILED(3);

        private final int index;

        MissionStatus(int n) {
            index = n;
        }

        public int index() {
            return index;
        }
    }

    private String mGameSessionID;
    private String mUserID;
    private int mLevel;
    private String mMission;
    private String mGameServer;
    private MissionStatus mStatus;
    private String mCause;
    private long mTimeConsuming;

    /**
     * Status may be null here; the failure comes only from mStatus.index at serialization.
     */
    public EventMission(final String gameSessionID,
                        TDGAAccount account,
                        final String mission,
                        final String cause,
                        final long timeConsuming,
                        final MissionStatus status) {
        super("G6");
        this.mGameSessionID = gameSessionID;
        this.mUserID = account.getAccountId();
        this.mLevel = account.getLevel();
        this.mGameServer = account.getGameServer();
        this.mMission = mission;
        this.mCause = cause;
        this.mStatus = status;
        this.mTimeConsuming = timeConsuming;
    }

    /**
     * timeConsuming is divided by 1000 and truncated, so 999 becomes 0. The cause is put even when
     * it is null.
     */
    @Override
    protected void initializeEventCustomizeMap() {
        dataMapAppendItem("gameSessionID", mGameSessionID).dataMapAppendItem("userID", mUserID)
                .dataMapAppendItem("level", mLevel).dataMapAppendItem("gameServer", mGameServer)
                .dataMapAppendItem("mission", mMission).dataMapAppendItem("cause", mCause)
                .dataMapAppendItem("status", mStatus.index).dataMapAppendItem("timeConsuming", mTimeConsuming / 1000);
    }
}
