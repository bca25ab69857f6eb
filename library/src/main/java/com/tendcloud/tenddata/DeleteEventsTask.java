/*
 * Deletes a batch of sent events from both tables. For each table it finds the largest mId among
 * the events flagged for that table and deletes every row with _id up to and including it. This
 * matches the batch only when the batch was read from the start of the table in ascending _id, as
 * GetEventsTask reads it. Example: normal ids 1, 2 and 5 delete rows 1 through 5.
 */
package com.tendcloud.tenddata;

import java.util.List;

class DeleteEventsTask extends DBRunnable {

	private static final int INVALID_EVENT_ID = -1;
	private List<DBEvent> mEvents;

	public DeleteEventsTask(List<DBEvent> events) {
		this.mEvents = events;
	}

	@Override
	public void run() {
		if (mEvents == null)
			return;
		removeEvents();
	}

	private void removeEvents() {
		int maxEventId = getMaxEventId(true);
		if (maxEventId != INVALID_EVENT_ID) {
			deleteEventLessThanId(maxEventId, EventsDao.TABLE_NORMAL_EVENT);
		}
		maxEventId = getMaxEventId(false);
		if (maxEventId != INVALID_EVENT_ID) {
			deleteEventLessThanId(maxEventId, EventsDao.TABLE_COUNTABLE_EVENT);
		}
		// Drops the list, so a second run returns at once.
		mEvents = null;
	}

	private int getMaxEventId(boolean isNormalEvent) {
		int maxId = INVALID_EVENT_ID;

		for (DBEvent event : mEvents) {
			if (event.mInNormalTable == isNormalEvent && event.mId > maxId) {
				maxId = event.mId;
			}
		}
		return maxId;
	}

	void deleteEventLessThanId(int id, String table) {
		mDb.delete(table, EventsDao.ID + "<=?", new String[] { String.valueOf(id) });
	}

}
