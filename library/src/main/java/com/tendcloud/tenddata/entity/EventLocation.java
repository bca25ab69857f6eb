/*
 * An event under the code "G15" that holds three strings formatted elsewhere;
 * initializeEventCustomizeMap adds them to the data map under "dbm", "mcc" and "mnc".
 */
package com.tendcloud.tenddata.entity;

/**
 * The cell towers seen at init: signal strengths, MCCs and MNCs, each as a list string.
 */
public class EventLocation extends EventBase {
	private String mDbm;
	private String mMcc;
	private String mMnc;

	public EventLocation(String dbm, String mcc, String mnc) {
		super("G15");
		mDbm = dbm;
		mMcc = mcc;
		mMnc = mnc;
	}

	@Override
	protected void initializeEventCustomizeMap() {
		dataMapAppendItem("dbm", mDbm).dataMapAppendItem("mcc", mMcc).dataMapAppendItem("mnc", mMnc);
	}
}
