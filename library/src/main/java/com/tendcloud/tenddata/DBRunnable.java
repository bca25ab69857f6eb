/*
 * Base for database tasks. EventsDao hands it an open database through setDB and then calls run,
 * so mDb is valid only inside that run. Subclasses use the two insert helpers to add rows to
 * normal_event or exception_event.
 */
package com.tendcloud.tenddata;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

abstract class DBRunnable implements Runnable {

	
	abstract public void run();

	protected SQLiteDatabase mDb;

	public void setDB(SQLiteDatabase db) {
		mDb = db;
	}

	protected void insertCountableEvent(String eventData, String hashKey) {
		ContentValues values = new ContentValues();
		values.put(EventsDao.EVENT_DATA, eventData);
		values.put(EventsDao.EVENT_HASH_KEY, hashKey);
		mDb.insert(EventsDao.TABLE_COUNTABLE_EVENT, null, values);
	}

	protected void insertNormalEvent(String eventData) {
		ContentValues values = new ContentValues();
		values.put(EventsDao.EVENT_DATA, eventData);
		mDb.insert(EventsDao.TABLE_NORMAL_EVENT, null, values);
	}

}
