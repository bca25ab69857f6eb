package com.tendcloud.tenddata.entity;

import com.tendcloud.tenddata.TDGAAccount;

public class EventPurchase extends EventBase {
    private String mGameSessionID;
    private String mUserID;
    private int mLevel;
    private String mGameServer;
    private String mMission;
    private double mVirtualCurrency;
    private String mItemId;
    private int mItemNumber;

    /**
     * Account fields are copied at construction. A null account throws.
     */
    public EventPurchase(final String gameSessionID, TDGAAccount account, final String mission,
                         final double virtualCurrencyAmount, final String itemId, int itemNumber) {
        super("G10");
        this.mGameSessionID = gameSessionID;
        this.mUserID = account.getAccountId();
        this.mLevel = account.getLevel();
        this.mGameServer = account.getGameServer();
        this.mMission = mission;
        this.mVirtualCurrency = virtualCurrencyAmount;
        this.mItemId = itemId;
        this.mItemNumber = itemNumber;
    }

    /**
     * "itemid" and "itemnumber" are lower-case, unlike the camelCase keys elsewhere; renaming them
     * changes the payload.
     */
    @Override
    protected void initializeEventCustomizeMap() {
        dataMapAppendItem("gameSessionID", mGameSessionID).dataMapAppendItem("userID", mUserID)
                .dataMapAppendItem("level", mLevel).dataMapAppendItem("gameServer", mGameServer)
                .dataMapAppendItem("mission", mMission)
                .dataMapAppendItem("virtualCurrencyAmount", mVirtualCurrency)
                .dataMapAppendItem("itemid", mItemId).dataMapAppendItem("itemnumber", mItemNumber);
    }


}
