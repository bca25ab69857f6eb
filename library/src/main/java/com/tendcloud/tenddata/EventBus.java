/*
 * Holds one singleton list of registered objects; register adds an object only once, using equals
 * to skip duplicates, under the instance lock.
 */
package com.tendcloud.tenddata;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide list of the modules that registered themselves.
 */
final class EventBus {

	private static final EventBus instance = new EventBus();
	private final List<Object> subscribers = new ArrayList<Object>();

	private EventBus() {
	}

	static EventBus getInstance() {
		return instance;
	}

	synchronized void register(Object subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}
}
