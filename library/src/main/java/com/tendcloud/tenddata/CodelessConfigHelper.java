/*
 * Keeps a static list of parsed event rules that two threads share. clearConfig empties the list
 * and addConfigFromString appends the rules it parses. findEventRule passes the whole list to
 * ViewPathTracker to match against a view.
 */
package com.tendcloud.tenddata;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

/**
 * The rules in force for the resumed activity, loaded on the codeless thread and read by the
 * callbacks on the UI thread.
 */
final class CodelessConfigHelper {

	/**
	 * Copy-on-write, so that the UI thread can iterate the list while another thread clears it or
	 * appends to it, without a ConcurrentModificationException.
	 */
	private static final List<EventRule> rules = new CopyOnWriteArrayList<EventRule>();

	private CodelessConfigHelper() {
	}

	static void clearConfig() {
		rules.clear();
	}

	/**
	 * Adds the rules of a JSON array as CodelessConfigSaver stores it; a rule that does not parse
	 * is left out.
	 */
	static void addConfigFromString(String config) {
		// On an exception the error is logged, and any rules added before it stay in the list.
		try {
			JSONArray array = new JSONArray(config);
			for (int i = 0; i < array.length(); i++) {
				EventRule rule = EventRule.fromJson(array.optJSONObject(i));
				if (rule != null) {
					rules.add(rule);
				}
			}
		} catch (Throwable t) {
			CodelessLogger.eForInternal(t);
		}
	}

	static EventRule findEventRule(View view, boolean matchSame) {
		return ViewPathTracker.matchEvent(view, rules, matchSame);
	}
}
