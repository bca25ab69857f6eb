/*
 * Builds the upload body as text: {"appProfile":…,"deviceProfile":…,"events":[…]}. Each event's
 * stored string is placed in the array as is, so stored data must already be valid JSON. Null or
 * empty input, or any exception while building, yields null.
 */
package com.tendcloud.tenddata;

import java.util.List;

import org.json.JSONException;

final class PostDataPackage {

	private static DeviceInfo dp = new DeviceInfo();
	private static AppInfoPayload ap = new AppInfoPayload();

	String getPostData(List<DBEvent> events) {
		if (events == null || events.size() == 0) {
			TDGALog.d("PostDataPackage.getPostData() events size is 0");
			return null;
		}

		try {

			StringBuilder builder = new StringBuilder();
			builder.append("{");
			builder.append(getAppProfileString());
			builder.append(",");
			builder.append(getDeviceProfileString());
			builder.append(",");
			builder.append(getEventsString(events));
			builder.append("}");
			return builder.toString();
		} catch (Exception e) {
			TDGALog.e("PostDataPackage.getPostData() message : " + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Ignores the list and calls EventsManager.SendSuccess.
	 */
	void clearSentEventsData(List<DBEvent> events) {
		EventsManager.SendSuccess();
	}

	/**
	 * Does nothing, so after a failed send the list is left as it is.
	 */
	void sentEventsDataFailed(List<DBEvent> events) {
	}

	private String getAppProfileString() throws JSONException {
		StringBuilder builder = new StringBuilder();
		builder.append("\"appProfile\":");
		builder.append(ap.toJson());
		return builder.toString();
	}

	private String getDeviceProfileString() throws JSONException {
		StringBuilder builder = new StringBuilder();
		builder.append("\"deviceProfile\":");
		builder.append(dp.toJson());
		return builder.toString();
	}

	private String getEventsString(List<DBEvent> events) {
		StringBuilder builder = new StringBuilder();
		builder.append("\"events\":[");
		boolean hasPreEvent = false;
		// Commas go only between items: events A and B give [A,B], and one event gives [A].
		for (DBEvent e : events) {
			if (hasPreEvent) {
				builder.append(",");
			}
			builder.append(e.mData);
			hasPreEvent = true;
		}
		builder.append("]");
		return builder.toString();
	}

	
	
}
