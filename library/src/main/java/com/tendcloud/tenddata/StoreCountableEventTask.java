/*
 * Stores a countable event keyed by its hash key. When a row with that key exists, only
 * eventData.repeat in the stored JSON is incremented and written back, so the newer event's other
 * fields are dropped. Otherwise, or when the stored JSON lacks eventData or repeat, the new data
 * is inserted as its own row.
 */
package com.tendcloud.tenddata;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

class StoreCountableEventTask extends DBRunnable {

	private String mData;
	private String mHashKey;

	public StoreCountableEventTask(String data, String hashKey) {
		this.mData = data;
		this.mHashKey = hashKey;
	}

	@Override
	public void run() {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT " + EventsDao.ID + "," + EventsDao.EVENT_DATA + "," + EventsDao.EVENT_HASH_KEY + " from "
				+ EventsDao.TABLE_COUNTABLE_EVENT);
		builder.append(" where " + EventsDao.EVENT_HASH_KEY + " =?");

		Cursor cursor = null;

		try {
			cursor = mDb.rawQuery(builder.toString(), new String[] { mHashKey });
			// Only the first row with this key is examined.
			if (cursor.moveToFirst()) {
				String storedData = cursor.getString(1);
				int id = cursor.getInt(0);
				storedData = addExceptionCount(storedData);

				if (storedData != null) {
					ContentValues values = new ContentValues();
					values.put(EventsDao.EVENT_DATA, storedData);
					mDb.update(EventsDao.TABLE_COUNTABLE_EVENT, values, EventsDao.ID + "=?", new String[] { String.valueOf(id) });
					return;
				}
			}
			insertCountableEvent(mData, mHashKey);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Example: a stored repeat of 3 becomes 4. Any JSON error returns null, which makes run insert
	 * a new row.
	 */
	private static String addExceptionCount(String exceptionEventData) {
		try {
			JSONObject exceptionJSObject = new JSONObject(exceptionEventData);
			JSONObject eventDataMap = exceptionJSObject.getJSONObject("eventData");

			int count = eventDataMap.getInt("repeat");
			eventDataMap.remove("repeat");
			eventDataMap.put("repeat", ++count);

			return exceptionJSObject.toString();

		} catch (JSONException e) {
			return null;
		}
	}

}
