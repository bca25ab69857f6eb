/*
 * Owns a second background thread that uploads stored events. Every message it handles first calls
 * sendPending; only the loop message re-arms itself, every three minutes. Resume, pause and
 * right-now each add one attempt, after 3 s, after 5 s or at once. Pause removes the queued loop
 * so periodic uploads stop until resume re-arms it, and scheduleSend keeps at most one loop
 * message queued.
 */
package com.tendcloud.tenddata;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.List;

import org.json.JSONObject;

import com.welritix.android.common.NetworkProfile;

final class DataSendScheduler {
    
    private static final int LOOP_INTERVAL_MS    = 1000 * 60 * 3;
    private static final int RESUME_DELAY_MS     = 1000 * 3;
    private static final int PAUSE_DELAY_MS      = 1000 * 5;
    
    private static final int MSG_LOOP            = 1;
    private static final int MSG_RESUME          = 2;
    private static final int MSG_PAUSE           = 3;
    private static final int MSG_RIGHT_NOW       = 4;
    
    private static Handler sendHandler = null;
    private static HandlerThread sendThread;
    
    /**
     * Indexed by msg.what for logging, so each position must match the MSG_ value it names.
     */
    private static final String[] messageNames = new String[] {
        "unknow", "Loop", "Resume", "Pause", "Right Now"
    };
    
    static {
        sendThread = new HandlerThread("Send data thread");
        sendThread.start();
        
        sendHandler = new Handler(sendThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    Logger.log("Send data thread handleMessage what..." + messageNames[msg.what]);

                    // Sending happens for every message kind, so the separate kinds only decide
                    // timing and whether the loop repeats.
                    sendPending();
                    
                    switch(msg.what) {
                        case MSG_LOOP:
                            scheduleSend(LOOP_INTERVAL_MS);
                            break;
                        
                        default:
                            break;
                    }
                    
                } catch (Exception e) {
                  e.printStackTrace();
                }
            }
        };
    }
    
    
    static void startLoop() {
        scheduleSend(LOOP_INTERVAL_MS);
    }
    
    static void resume() {
        scheduleSend(LOOP_INTERVAL_MS);
        sendHandler.removeMessages(MSG_PAUSE);
        // Removing a queued pause message replaces its upload 5 s after pause with one 3 s after
        // resume.
        sendHandler.sendEmptyMessageDelayed(MSG_RESUME, RESUME_DELAY_MS);
    }
    
    static void pause() {
        // With the loop message gone, only the single delayed pause upload runs until resume
        // re-arms the loop.
        sendHandler.removeMessages(MSG_LOOP);
        sendHandler.sendEmptyMessageDelayed(MSG_PAUSE, PAUSE_DELAY_MS);
    }
    
    static void sendNow() {
        sendHandler.sendEmptyMessage(MSG_RIGHT_NOW);
    }
    
    /**
     * Synchronized so that the hasMessages check and the send happen together. For example, if
     * resume has queued a loop, a later startLoop finds it and adds nothing.
     */
    private synchronized static void scheduleSend(int millis) {
        if (!sendHandler.hasMessages(MSG_LOOP)) {
            sendHandler.sendEmptyMessageDelayed(MSG_LOOP, millis);
        }
    }
    
    /**
     * Reads all stored events, builds one batch and posts it. Only those events are cleared, and
     * only when the post returns true; on failure or an exception they stay stored for the next
     * attempt. A null payload from getPostData ends the attempt without a request.
     */
    private static void sendPending() {
        try {

            if (!NetworkProfile.isNetworkConnected(WelriTixGA.context)) {
                Logger.log("Network is not connected!");
                return;
            }
            
            if (null == WelriTixGA.context) {
                Logger.log("WelriTixGA.sContext is null...");
                return;
            }
            
            List<DBEvent> events = EventsManager.getEvents();
            PostDataPackage eventBatch = new PostDataPackage();
            String payloadString = eventBatch.getPostData(events);
            if (null == payloadString) {
                return;
            }

            boolean ok = HttpDataSender.sendData(payloadString);
            if (ok) {
                eventBatch.clearSentEventsData(events);
                Logger.log("success post:\n" + (new JSONObject(payloadString)).toString(4));
                Logger.log("send success! clear data...");
            }
        } catch (Exception e) {
        }
    }
}
