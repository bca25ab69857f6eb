package com.tendcloud.tenddata.entity;

import com.welritix.android.common.UserProfile;
import com.tendcloud.tenddata.WelriTixGA;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventBase
{
	public static final String EVENT_DATA = "eventData";
	
	private static final String EVENT_ID = "eventID";
	private static final String EVENT_OCCUR_TIME = "eventOccurTime";
	public static final String LOCATION = "locations";
	
	public static final String NETWORK = "networks";

	private String mEventID;

	private Map<String, Object> mEventDataMap;
	protected long mEventOccurTime;

	/**
	 * Evaluated once when EventBase is first loaded, using the context available at that moment.
	 */
	static JSONArray accounts = UserProfile.getAccountsAsJson(WelriTixGA.getContext());
	public String getEventId() { return mEventID; }

	public EventBase(String eventID)
	{
		mEventID = eventID;
		mEventOccurTime = System.currentTimeMillis();
		// A TreeMap keeps keys sorted, rejects null keys, and replaces the value on a repeated
		// key.
		mEventDataMap = new TreeMap<String, Object>();
	}

	public EventBase dataMapAppendItem(String key, Object value)
	{
		mEventDataMap.put(key, value);
		return this;
	}
	
	protected abstract void initializeEventCustomizeMap();

	/**
	 * Rebuilds the data map on every call, so a field changed after construction shows up in the
	 * next output. Returns null on JSONException.
	 */
	public String toJsonString()
	{
		initializeEventCustomizeMap();

		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(EVENT_ID, mEventID);
			jsonObject.put(EVENT_OCCUR_TIME, mEventOccurTime);
			jsonObject.put(EVENT_DATA, getDataMapJsonObject());
			
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			
		}

		return null;
	}

	protected JSONObject getDataMapJsonObject()
	{
		return new JSONObject(mEventDataMap);
	}

	public Map<String, Object> getMap()
	{
		// Returns the live map, not a copy, so changes made here are seen by the next
		// serialization.
		return mEventDataMap;
	}

	public boolean isEventCountable()
	{
		return false;
	}
}
