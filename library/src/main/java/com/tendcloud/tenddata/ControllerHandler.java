/*
 * Runs SDK requests one at a time on a dedicated looper thread. Callers post a Message whose what
 * is one of the MSG_ constants and whose obj is usually an EventBase or a TDGAAccount, and
 * dispatch routes it. Resume and pause drive DataSendScheduler and SessionManager, event messages
 * are stored through EventsManager, and a flush also starts an immediate upload. Because one
 * thread handles everything in order, session and account changes happen in the order they were
 * posted.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.tendcloud.tenddata.entity.EventAccountUpdate;
import com.tendcloud.tenddata.entity.EventBase;

final class ControllerHandler {
    static final int MSG_RESUME         = 1;
    static final int MSG_PAUSE          = 2;
    static final int MSG_3              = 3;

    static final int MSG_EVENT_4        = 4;
    static final int MSG_CUSTOM_EVENT   = 5;
    static final int MSG_FLUSH          = 6;
    static final int MSG_EVENT_7        = 7;
    static final int MSG_ITEM_PURCHASE  = 8;
    static final int MSG_ITEM_USE       = 9;
    
    static final int MSG_SET_ACCOUNT    = 10;
    static final int MSG_ACCOUNT_CHANGED = 11;
    static final int MSG_ACCOUNT_UPDATE = 12;
    static final int MSG_LEVEL_UP       = 13;

    static final int MSG_PUSH_TOKEN     = 16;
    static final int MSG_PUSH_MESSAGE   = 17;
    
    /**
     * The thread starts in the static initializer on first use of the class and then runs for the
     * rest of the process.
     */
    private static HandlerThread controllerThread = new HandlerThread("Controller Message Processing Thread");
    private static Handler controllerHandler;
    
    static {
        controllerThread.start();
        controllerHandler = new Handler(controllerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ControllerHandler.dispatch(msg);
            }
        };
    }
    
    /**
     * Callers build messages on this handler, and each message's obj must match the type its case
     * casts it to.
     */
    static final Handler getHandler() {
        return controllerHandler;
    }
        
    private static final void dispatch(Message msg) {
        try {
            // If the SDK is not yet initialized, dispatch loads the manifest config from the
            // stored resumed activity once. It then clears that reference, so later messages do
            // not retry with the same activity.
            boolean isInitialized = WelriTixGA.isInitialized();
            if (isInitialized) {
                // pass
            } else {
                if (null != WelriTixGA.resumedActivity.get()) {
                    WelriTixGA.loadManifestConfig((Activity) WelriTixGA.resumedActivity.get());
                    isInitialized = WelriTixGA.isInitialized();
                    WelriTixGA.resumedActivity.clear();
                }
            }
            // A message that reaches this point is dropped, not queued for later.
            if (!isInitialized) {
                Log.d(EventKeys.LOG_TAG, "SDK not initialized. WelriTixGAHandler.handleMessage()");
                return;
            }
            
            switch(msg.what) {
            
                case MSG_RESUME:
                    onResume(msg);
                    break;
                    
                case MSG_PAUSE:
                    onPause(msg);
                    break;
                
                // All of these cases cast obj to EventBase and store it; nothing is sent until the
                // next scheduled upload.
                case MSG_EVENT_4:
                case MSG_CUSTOM_EVENT:
                case MSG_EVENT_7:
                
                case MSG_ITEM_PURCHASE:
                case MSG_ITEM_USE:
                
                case MSG_ACCOUNT_CHANGED:
                
                case MSG_LEVEL_UP:
                case MSG_PUSH_TOKEN:
                case MSG_PUSH_MESSAGE:
                    EventsManager.saveTCEvent((EventBase)msg.obj);
                    break;
                // The event is saved first, so it is already stored when the send thread reads
                // pending events.
                case MSG_FLUSH:
                    EventsManager.saveTCEvent((EventBase)msg.obj);
                    DataSendScheduler.sendNow();
                    break;
                
                case MSG_SET_ACCOUNT:
                    onSetAccount(msg);
                    break;
                    
                case MSG_ACCOUNT_UPDATE:
                    onAccountUpdate(msg);
                    break;
            }
        } catch (Exception e) {
            // Any failure, including a ClassCastException from a wrong obj type, is logged with
            // the message code and swallowed, so the looper keeps running.
            Log.e(EventKeys.LOG_TAG, "WelriTixGAHandler.handleMessage() " + msg.what, e);
        }
    }

    private static final void onResume(Message msg) {
        DataSendScheduler.resume();
        SessionManager.refreshSession();
    }
    
    private static final void onPause(Message msg) {
        DataSendScheduler.pause();
        SessionManager.updateLastActive();
    }
    
    private static final void onSetAccount(Message msg) {
        SessionManager.switchAccount((TDGAAccount)msg.obj);
    }
    
    /**
     * SessionManager is updated before the event is built, so the event records
     * SessionManager.sessionId as it stands after onAccountChanged.
     */
    private static final void onAccountUpdate(Message msg) {
        SessionManager.onAccountChanged(TDGAAccount.current, (TDGAAccount)msg.obj);
        EventsManager.saveTCEvent(new EventAccountUpdate(SessionManager.sessionId, (TDGAAccount)msg.obj));
    }
}
