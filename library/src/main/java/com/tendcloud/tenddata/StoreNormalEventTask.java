/*
 * Database task that inserts one event string into normal_event unchanged.
 */
package com.tendcloud.tenddata;

class StoreNormalEventTask extends DBRunnable {

	private String mData;

	public StoreNormalEventTask(String data) {
		mData = data;
	}

	@Override
	public void run() {
		insertNormalEvent(mData);
	}

}
