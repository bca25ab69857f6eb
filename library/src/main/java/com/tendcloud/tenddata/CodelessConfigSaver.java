/*
 * Writes a JSON config into CodelessDatabase as rows keyed by a row key and a type. The database
 * is opened before the writes and released after them. For each of the three known types it walks
 * the row keys, tries an update first and inserts only when no row was updated. Types outside
 * TYPES are ignored.
 */
package com.tendcloud.tenddata;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the rules handed to CodelessInstrumentation.onSaveConfig in CodelessDatabase.
 */
final class CodelessConfigSaver {

	private static final CodelessConfigSaver instance = new CodelessConfigSaver();
	private static final String[] TYPES = { CodelessDatabase.TYPE_NATIVE, CodelessDatabase.TYPE_CURRENT_ELEMENTS,
			CodelessDatabase.TYPE_HYBRID };

	private CodelessConfigSaver() {
	}

	static CodelessConfigSaver getInstance() {
		return instance;
	}

	/**
	 * Each type key ("native", "currentElements", "hybrid") holds an object that maps a row key
	 * (an activity's class name, "native_value", a page url) to its array of rules. A row already
	 * stored has its rules replaced.
	 */
	void saveConfig(JSONObject config) throws JSONException {
		CodelessDatabase database = CodelessDatabase.getInstance();
		database.ensureOpened();
		try {
			for (String type : TYPES) {
				JSONObject rows = config.optJSONObject(type);
				if (rows == null) {
					continue;
				}
				Iterator<String> keys = rows.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// toString stores the value as its JSON text, the form that
					// CodelessConfigHelper.addConfigFromString later parses.
					String events = rows.get(key).toString();
					// An update count below 1 means no row exists yet for this key and type.
					if (database.updateConfig(key, events, type) < 1) {
						database.saveConfig(key, events, type);
					}
				}
			}
		} finally {
			// In finally, so that a JSONException in the middle of the loop still releases the
			// database; rows written before the exception stay written.
			database.release();
		}
	}
}
