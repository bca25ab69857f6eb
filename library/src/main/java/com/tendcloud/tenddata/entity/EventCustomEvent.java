package com.tendcloud.tenddata.entity;

import com.tendcloud.tenddata.TDGAAccount;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCustomEvent extends EventBase {
	private String mGameSessionID;
	private String mUserID;
	private int mLevel;
	private String mGameServer;
	private String mActionID;
	private Map<String, Object> mActionData;

	public EventCustomEvent(String sessionId, TDGAAccount account, String actionID, Map<String, Object> actionData) {
		super("G8");
		mGameSessionID = sessionId;
		mUserID = account.getAccountId();
		mLevel = account.getLevel();
		mGameServer = account.getGameServer();
		mActionID = actionID;
		mActionData = actionData;
		// A null map becomes empty, so "actionData" is always serialized as an object.
		if (mActionData == null)
			mActionData = new HashMap<String, Object>();
	}

	/**
	 * Left empty because getDataMapJsonObject builds the payload directly.
	 */
	@Override
	protected void initializeEventCustomizeMap() {
	}

	@Override
	protected JSONObject getDataMapJsonObject() {
		try {
			return new JSONObject().put("gameSessionID", mGameSessionID).put("userID", mUserID)
					.put("level", mLevel).put("gameServer", mGameServer).put("actionID", mActionID)
					.put("actionData", new JSONObject(mActionData));
		} catch (JSONException e) {
		}

		// On JSONException the event data is null.
		return null;
	}

	public String getActionId() {
		return mActionID;
	}

	/**
	 * Returns the action data, not the base data map.
	 */
	@Override
	public Map<String, Object> getMap() {
		return mActionData;
	}
}
