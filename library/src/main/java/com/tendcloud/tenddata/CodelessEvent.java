/*
 * Holds one event's id, name and parameter map; the map reference is kept as given, so later
 * changes to that map show through.
 */
package com.tendcloud.tenddata;

import java.util.Map;

/**
 * A matched rule's event on its way to WelriTixGA.onEvent.
 */
final class CodelessEvent {

	final String eventId;
	final String eventName;
	final Map<String, Object> eventParams;

	CodelessEvent(String eventId, String eventName, Map<String, Object> eventParams) {
		this.eventId = eventId;
		this.eventName = eventName;
		this.eventParams = eventParams;
	}
}
