/*
 * Tests the event store across a restart, its move of events out of the old database, and uploads:
 * uploadToCollector runs one upload with a CollectorServer on port 18089 and returns what it
 * printed. onKill is what asks for the upload, and drainSender waits for the upload thread to
 * finish it before anything is checked.
 */
package com.tendcloud.tenddata;

import static com.tendcloud.tenddata.SdkTestSupport.storedEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.tendcloud.tenddata.entity.EventCustomEvent;
import com.tendcloud.tenddata.entity.EventException;
import com.welritix.android.common.FileStore;
import com.welritix.stubs.CollectorServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * The event store and the upload to the collector.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreUploadTest {

    /** Asks for an upload now, with the collector up; returns what it printed. */
    private static String uploadToCollector() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        CollectorServer collector = SdkTestSupport.collector(printed);
        try {
            WelriTixGA.onKill();
            // Waits for the upload thread, so the collector is stopped only after the post has
            // been answered.
            SdkTestSupport.drainSender();
        } finally {
            collector.stop();
        }
        return printed.toString("UTF-8");
    }

    @Test
    public void eventsSurviveARestartAndTheOldDatabaseIsMovedOver() throws Exception {
        Application app = SdkTestSupport.start();
        WelriTixGA.onEvent(app, "before_restart");
        SdkTestSupport.drain();
        // Events are saved through EventsDao, the old database, behind the running store's back.
        EventsDao old = new EventsDao();
        for (int i = 0; i < 101; i++) { // more than one read of the old store takes (100 events, 10 errors)
            old.saveTCEvent(new EventCustomEvent(null, TDGAAccount.current, "old" + i, null));
            if (i < 11) {
                EventException error = new EventException("h" + i, "left in sqlite");
                error.mAppVersionCode = "7";
                old.saveTCEvent(error);
            }
        }

        // A new FileStore on the same files plays the restart; the read after it must bring back
        // both the event stored before and every row of the old database.
        EventsManager.fileStore = new FileStore(app, "tdandroidgame");
        String all = storedEvents().toString();
        assertTrue(all, all.contains("before_restart") && all.contains("\"actionID\":\"old100\""));
        // 102 custom events: before_restart plus old0 to old100.
        assertEquals(102, SdkTestSupport.events("G8").size());
        List<JSONObject> errors = SdkTestSupport.events("G13");
        assertEquals(11, errors.size());
        // Oldest first, so index 10 is the last error saved, and it keeps its app version.
        assertEquals("7", errors.get(10).getString("appVersionCode"));
        assertFalse(app.getDatabasePath(DatabaseUtils.DatabaseFileName).exists());
    }

    @Test
    public void aFailedPostKeepsTheEventsForTheNextTry() throws Exception {
        Application app = SdkTestSupport.start();
        WelriTixGA.onEvent(app, "retry_me");
        // No collector is running yet, so this upload fails and the event must stay stored.
        WelriTixGA.onKill();
        SdkTestSupport.drainSender();
        assertTrue(storedEvents().toString().contains("retry_me"));

        String received = uploadToCollector();
        assertTrue(received, received.contains("collector received") && received.contains("\"actionID\":\"retry_me\"")
                && received.contains("\"appProfile\"") && received.contains("\"deviceProfile\""));
        // After a successful post, the event is no longer in the store.
        assertFalse(storedEvents().toString().contains("retry_me"));
    }

    @Test
    public void offlineNothingIsPosted() throws Exception {
        Application app = SdkTestSupport.start();
        // Clearing the active network makes the device look offline; the upload must then post
        // nothing and keep the event.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WelriTixGA.onEvent(app, "offline");
        assertFalse(uploadToCollector().contains("collector received"));
        assertTrue(storedEvents().toString().contains("offline"));
    }
}
