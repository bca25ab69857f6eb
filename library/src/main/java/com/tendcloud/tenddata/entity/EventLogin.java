package com.tendcloud.tenddata.entity;

import com.tendcloud.tenddata.TDGAAccount;

public class EventLogin extends EventBase {
    private String mGameSessionID;
    private String mAccountId;
    private int mLevel;
    private int mGender;
    private String mAccount;
    private int mAccountType;
    private String mGameServer;
    private int mAge;
    private int mInterval;

    /**
     * A null gender or account type throws here, because index() is read at construction.
     */
    public EventLogin(String gameSessionID, TDGAAccount account, int interval) {
        super("G3");
        mGameSessionID = gameSessionID;
        mAccountId = account.getAccountId();
        mLevel = account.getLevel();
        mGender = account.getGender().index();
        mAccountType = account.getAccountType().index();
        mGameServer = account.getGameServer();
        mAccount = account.getAccountName();
        mAge = account.getAge();
        mInterval = interval;
    }

    /**
     * The account id is sent as "userID", and gender and account type go out as their int indices.
     */
    @Override
    protected void initializeEventCustomizeMap() {
        dataMapAppendItem("gameSessionID", mGameSessionID).dataMapAppendItem("userID", mAccountId)
                .dataMapAppendItem("level", mLevel).dataMapAppendItem("sex", mGender)
                .dataMapAppendItem("account", mAccount).dataMapAppendItem("accountType", mAccountType)
                .dataMapAppendItem("gameServer", mGameServer).dataMapAppendItem("age", mAge)
                .dataMapAppendItem("interval", mInterval);
    }
}
