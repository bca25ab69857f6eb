/*
 * Stores events in SQLite and reads and deletes them in batches. Each operation is synchronized on
 * the instance and wraps one DBRunnable. Writes run in a transaction on the writable database,
 * reads run on the readable one, and the database is closed after every task. The helper is built
 * from WelriTixGA.context when the dao is constructed, so that context must already be set.
 */
package com.tendcloud.tenddata;

import android.database.sqlite.SQLiteDatabase;

import com.tendcloud.tenddata.entity.EventBase;
import com.tendcloud.tenddata.entity.IEventCountable;

import java.util.List;

final class EventsDao {
	
	DatabaseUtils sDBUtils = new DatabaseUtils(WelriTixGA.context);

	/**
	 * Batch caps used by GetEventsTask: up to 100 normal rows and 10 countable rows per read, 110
	 * at most.
	 */
	static final int NORMAL_EVENT_PER_SEND = 100;
	static final int NORMAL_EXCEPTION_PER_SEND = 10;

	static final String ID = "_id";
	static final String EVENT_DATA = "event_data";
	static final String EVENT_HASH_KEY = "event_hash_key";

	static final String TABLE_NORMAL_EVENT = "normal_event";
	static final String TABLE_COUNTABLE_EVENT = "exception_event";

	static final String SQL_CREATE_NORMAL_EVENT_TABLE = "CREATE TABLE " + TABLE_NORMAL_EVENT + " (" + ID
			+ " INTEGER PRIMARY KEY autoincrement," + EVENT_DATA + " TEXT)";
	static final String SQL_CREATE_COUNTABLE_EVENT_TABLE = "CREATE TABLE " + TABLE_COUNTABLE_EVENT + " (" + ID
			+ " INTEGER PRIMARY KEY autoincrement," + EVENT_DATA + " TEXT," + EVENT_HASH_KEY + " TEXT)";
	
	public EventsDao() {

	}

	synchronized void saveTCEvent(EventBase event) {
		String eventData = event.toJsonString();
		TDGALog.d("Save event data:", eventData);
		if (eventData == null)
			return;
		
		// Countable events go through StoreCountableEventTask, which merges repeats by hash key
		// instead of adding a row.
		if (!event.isEventCountable()) { // store it as normal event

			doDBWriteTask(new StoreNormalEventTask(eventData));
		} else {
			IEventCountable eventCountable = (IEventCountable) event;
			doDBWriteTask(new StoreCountableEventTask(eventData, eventCountable.eventHashKey()));
		}
	}

	synchronized List<DBEvent> getEvents() {

		GetEventsTask getEventsTask = new GetEventsTask();
		doDBReadTask(getEventsTask);

		return getEventsTask.events();
	}

	private void doDBWriteTask(DBRunnable dbTask) {
		SQLiteDatabase db = sDBUtils.getWritableDatabase();
		db.beginTransaction();
		dbTask.setDB(db);
		dbTask.run();
		// Marking success before endTransaction commits the task's changes; without it they are
		// rolled back.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	private void doDBReadTask(DBRunnable dbTask) {
		SQLiteDatabase db = sDBUtils.getReadableDatabase();
		dbTask.setDB(db);
		dbTask.run();
		db.close();
	}

	synchronized void clearSentEvents(List<DBEvent> events) {
		if (events == null || events.size() == 0) {
			return;
		}

		DeleteEventsTask dbTask = new DeleteEventsTask(events);
		doDBWriteTask(dbTask);
		events.clear();
		events = null;
	}

}
