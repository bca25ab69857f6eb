package com.tendcloud.tenddata.entity;

import com.tendcloud.tenddata.TDGAAccount;

public final class EventCharge extends EventBase {
	public enum ChargeStatus {
		/**
		 * These index values, not the names, are what goes out under "status".
		 */
		REQUEST(1), SUCCESS(2);

		private final int index;

		ChargeStatus(int n) {
			index = n;
		}

		public int index() {
			return index;
		}
	}

	private String mGameSessionID;
	private String mUserID;
	private int mLevel;
	private String mGameServer;
	private String mMission;

	private String mOrderId;
	private String mIapId;
	private double mCurrencyAmount;
	private String mCurrencyType;
	private double mVirtualCurrency;
	private String mPaymentType;
	private ChargeStatus mStatus;

	/**
	 * Account id, level and server are copied now, so later account changes do not reach this
	 * event. A null account throws here.
	 */
	public EventCharge(String gameSessionID, TDGAAccount account, String mission, String orderId, String iapId,
			double currencyAmount, String currencyType, double virtualCurrencyAmount, String paymentType, ChargeStatus status) {
		super("G9");
		mGameSessionID = gameSessionID;
		mUserID = account.getAccountId();
		mLevel = account.getLevel();
		mGameServer = account.getGameServer();
		mMission = mission;

		mOrderId = orderId;
		mIapId = iapId;
		mCurrencyAmount = currencyAmount;
		mCurrencyType = currencyType;
		mVirtualCurrency = virtualCurrencyAmount;
		mPaymentType = paymentType;
		mStatus = status;
	}

	/**
	 * A null status throws only here, at serialization, not in the constructor.
	 */
	@Override
	protected void initializeEventCustomizeMap() {
		dataMapAppendItem("gameSessionID", mGameSessionID).dataMapAppendItem("userID", mUserID)
				.dataMapAppendItem("level", mLevel).dataMapAppendItem("gameServer", mGameServer)
				.dataMapAppendItem("mission", mMission)

				.dataMapAppendItem("orderId", mOrderId)
				.dataMapAppendItem("iapId", mIapId)
				.dataMapAppendItem("currencyAmount", mCurrencyAmount)
				.dataMapAppendItem("virtualCurrencyAmount", mVirtualCurrency)
				.dataMapAppendItem("currencyType", mCurrencyType)
				.dataMapAppendItem("paymentType", mPaymentType)
				.dataMapAppendItem("status", mStatus.index);
	}

	/**
	 * The map is rebuilt in toJsonString, so a status set here before serializing replaces the one
	 * given at construction.
	 */
	public void setStatus(final ChargeStatus status) {
		mStatus = status;
	}
}
