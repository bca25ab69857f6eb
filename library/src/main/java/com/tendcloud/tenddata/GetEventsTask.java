/*
 * Database task that reads one batch into a fresh list on each run. It takes the first rows of
 * normal_event by ascending _id, up to 100, then the first rows of exception_event, up to 10.
 * events() returns null until run has completed.
 */
package com.tendcloud.tenddata;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

class GetEventsTask extends DBRunnable {

	private List<DBEvent> mEvents;

	public List<DBEvent> events() {
		return mEvents;
	}

	@Override
	public void run() {
		mEvents = new ArrayList<DBEvent>();
		getTableEvents(EventsDao.TABLE_NORMAL_EVENT, EventsDao.NORMAL_EVENT_PER_SEND);
		getTableEvents(EventsDao.TABLE_COUNTABLE_EVENT, EventsDao.NORMAL_EXCEPTION_PER_SEND);
	}

	private void getTableEvents(String table, int rowsLimit) {
		Cursor cursor = null;
		try {
			cursor = mDb.query(table, null, null, null, null, null, EventsDao.ID, String.valueOf(rowsLimit));
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					DBEvent event = new DBEvent();
					// Column 0 is _id and column 1 is event_data, because a null column list
					// returns every column in table order.
					event.mId = cursor.getInt(0);
					event.mData = cursor.getString(1);
					event.mInNormalTable = table.equals(EventsDao.TABLE_NORMAL_EVENT);
					mEvents.add(event);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
