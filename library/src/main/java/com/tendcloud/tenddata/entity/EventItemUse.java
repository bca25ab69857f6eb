/*
 * An item-use event under the code "G11" that copies the account's id, level and game server at
 * construction and adds the mission, item id and item count. initializeEventCustomizeMap writes
 * all seven fields into the data map under string keys.
 */
package com.tendcloud.tenddata.entity;

import com.tendcloud.tenddata.TDGAAccount;

public class EventItemUse extends EventBase {
	private String mGameSessionID;
	private String mUserID;
	private int mLevel;
	private String mGameServer;
	private String mMission;
	private String mItemId;
	private int mItemNumber;

	public EventItemUse(String gameSessionID, TDGAAccount account, String mission, String itemId, int itemNumber) {
		super("G11");
		mGameSessionID = gameSessionID;
		mUserID = account.getAccountId();
		mLevel = account.getLevel();
		mGameServer = account.getGameServer();
		mMission = mission;
		mItemId = itemId;
		mItemNumber = itemNumber;
	}

	/**
	 * Same lower-case item keys as EventPurchase.
	 */
	@Override
	protected void initializeEventCustomizeMap() {
		dataMapAppendItem("gameSessionID", mGameSessionID).dataMapAppendItem("userID", mUserID)
				.dataMapAppendItem("level", mLevel).dataMapAppendItem("gameServer", mGameServer)
				.dataMapAppendItem("mission", mMission)
				.dataMapAppendItem("itemid", mItemId).dataMapAppendItem("itemnumber", mItemNumber);
	}
}
