/*
 * A reward event under the code "G7" that copies the account's id, level and game server when
 * built, and adds the mission, virtual currency amount and reason. initializeEventCustomizeMap
 * writes all seven fields into the data map, keeping the amount as a double.
 */
package com.tendcloud.tenddata.entity;

import com.tendcloud.tenddata.TDGAAccount;

public class EventReward extends EventBase {
	private String mGameSessionID;
	private String mUserID;
	private int mLevel;
	private String mGameServer;
	private String mMission;
	private double mVirtualCurrency;
	private String mReason;

	public EventReward(String gameSessionID, TDGAAccount account, String mission, double virtualCurrencyAmount,
			String reason) {
		super("G7");
		mGameSessionID = gameSessionID;
		mUserID = account.getAccountId();
		mLevel = account.getLevel();
		mGameServer = account.getGameServer();
		mMission = mission;
		mVirtualCurrency = virtualCurrencyAmount;
		mReason = reason;
	}

	@Override
	protected void initializeEventCustomizeMap() {
		dataMapAppendItem("gameSessionID", mGameSessionID).dataMapAppendItem("userID", mUserID)
				.dataMapAppendItem("level", mLevel).dataMapAppendItem("gameServer", mGameServer)
				.dataMapAppendItem("mission", mMission).dataMapAppendItem("virtualCurrencyAmount", mVirtualCurrency)
				.dataMapAppendItem("reason", mReason);
	}
}
