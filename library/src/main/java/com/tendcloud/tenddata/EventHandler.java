/*
 * Dispatches each Message to a CodelessInstrumentation method by its what code, so all of that
 * work runs in order on the given looper's thread.
 */
package com.tendcloud.tenddata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

/**
 * Runs CodelessInstrumentation's messages on its thread: 1 sends an event, 4 loads the rules of
 * the resumed activity, 7 saves rules; any other goes to handleOtherMessage.
 */
final class EventHandler extends Handler {

	private final CodelessInstrumentation instrumentation;

	EventHandler(CodelessInstrumentation instrumentation, Looper looper) {
		super(looper);
		this.instrumentation = instrumentation;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			instrumentation.handleEventMessage(msg);
			break;
		case 4:
			instrumentation.handleActivityResume(msg);
			break;
		case 7:
			// For code 7 the sender must put a JSONObject in obj; any other type fails this cast
			// with a ClassCastException.
			instrumentation.handleCodelessConfigSave((JSONObject) msg.obj);
			break;
		default:
			instrumentation.handleOtherMessage(msg);
			break;
		}
	}
}
