/*
 * One event record: its row id, its JSON text, and a flag for the source table, which is used when
 * deleting.
 */
package com.tendcloud.tenddata;

class DBEvent {

	public int mId;
	public String mData;

	// not a column, used to mark this event is store in normal_event or
	// exception_event table
	public boolean mInNormalTable;

	public DBEvent() {

	}

	public DBEvent(String data) {
		this.mData = data;
	}

}
