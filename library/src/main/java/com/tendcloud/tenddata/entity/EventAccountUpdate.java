/*
 * A snapshot of an account under the code "G12". The constructor copies eight attributes, storing
 * gender and account type as their index values. initializeEventCustomizeMap writes them into the
 * data map under fixed string keys. Later account changes do not touch an event that is already
 * built.
 */
package com.tendcloud.tenddata.entity;

import com.tendcloud.tenddata.TDGAAccount;

/**
 * The account's attributes after a change: type, name, gender, age, level or game server.
 */
public class EventAccountUpdate extends EventBase {
	private String mGameSessionID;
	private String mUserID;
	private int mLevel;
	private int mGender;
	private String mAccount;
	private int mAccountType;
	private String mGameServer;
	private int mAge;

	public EventAccountUpdate(String gameSessionID, TDGAAccount account) {
		super("G12");
		mGameSessionID = gameSessionID;
		mUserID = account.getAccountId();
		mLevel = account.getLevel();
		mGender = account.getGender().index();
		mAccountType = account.getAccountType().index();
		mGameServer = account.getGameServer();
		mAccount = account.getAccountName();
		mAge = account.getAge();
	}

	@Override
	protected void initializeEventCustomizeMap() {
		// Gender goes out under the key "sex" as its index number.
		dataMapAppendItem("gameSessionID", mGameSessionID).dataMapAppendItem("userID", mUserID)
				.dataMapAppendItem("level", mLevel).dataMapAppendItem("sex", mGender)
				.dataMapAppendItem("account", mAccount).dataMapAppendItem("accountType", mAccountType)
				.dataMapAppendItem("gameServer", mGameServer).dataMapAppendItem("age", mAge);
	}
}
