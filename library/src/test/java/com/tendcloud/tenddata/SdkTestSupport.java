/*
 * Shared by the tests in this package: prepare resets the SDK's static state onto the current
 * Robolectric app, start adds init, and the drain methods block until a handler thread has worked
 * off its queue. Reading back events always drains the controller first, so what a test just
 * reported has reached the FileStore before it is read.
 */
package com.tendcloud.tenddata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;

import com.welritix.android.common.FileStore;
import com.welritix.stubs.CollectorServer;
import com.welritix.sdk.WelriTixSDK;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helpers: start the SDK in this test's app, wait for its controller thread, and read the
 * events it stored.
 */
final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /**
     * The SDK lives for the whole JVM while Robolectric gives each test a new app, so each test
     * starts it as a new process of a new install would: the host grants the manifest's
     * permissions, the event store opens in this app's files, and init runs again.
     */
    static Application start() throws Exception {
        Application app = prepare("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        WelriTixSDK.init(app, "APPKEY1", "store");
        // Returns only after the work init queued is done, so tests can assert on its results
        // right away.
        drain();
        return app;
    }

    /**
     * As start, but stops before init and grants only the given permissions.
     */
    static Application prepare(String... permissions) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
        // Lets work still queued from the previous test finish before the statics below are reset
        // under it.
        drain();
        WelriTixGA.initialized.set(false);
        // The flag is private, so it is reset by reflection; set(null, ...) works because the
        // field is static.
        Field registered = WelriTixGA.class.getDeclaredField("lifecycleRegistered");
        registered.setAccessible(true);
        registered.set(null, false);
        WelriTixGA.context = app;
        // A new FileStore on this app's files, so the store does not keep pointing at an earlier
        // test's app.
        EventsManager.fileStore = new FileStore(app, "tdandroidgame");
        WelriTixSDK._appKey = null;
        WelriTixSDK._channel = null;
        return app;
    }

    /**
     * Returns once the upload thread has handled every message posted before this call.
     */
    static void drainSender() throws Exception {
        // sendHandler is a private static field; if it is still null, the drain below fails with a
        // NullPointerException.
        Field field = DataSendScheduler.class.getDeclaredField("sendHandler");
        field.setAccessible(true);
        drain((Handler) field.get(null));
    }

    /**
     * The collector stand-in on the port the tests' welritix.host names; what it prints goes to
     * out.
     */
    static CollectorServer collector(ByteArrayOutputStream out) throws Exception {
        return new CollectorServer(18089, null, new PrintStream(out, true)).start();
    }

    /**
     * Returns once the controller thread has handled every message posted before this call.
     */
    static void drain() throws InterruptedException {
        drain(ControllerHandler.getHandler());
    }

    static void drain(Handler handler) throws InterruptedException {
        // The runnable goes to the end of the queue, so when it runs, every undelayed message
        // posted before it has been handled; a looper that has quit drops the post, and the
        // 30-second wait then ends in the AssertionError instead of hanging the test.
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        if (!done.await(30, TimeUnit.SECONDS)) {
            throw new AssertionError("handler thread did not drain");
        }
    }

    /**
     * The eventData of each stored event with this id, oldest first.
     */
    static List<JSONObject> events(String eventId) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String json : storedEvents()) {
            JSONObject event = new JSONObject(json);
            // getString throws a JSONException if an event has no eventID, failing the test rather
            // than skipping that event.
            if (event.getString("eventID").equals(eventId)) {
                found.add(event.getJSONObject("eventData"));
            }
        }
        return found;
    }

    /**
     * The JSON of every stored event not yet confirmed as sent.
     */
    static List<String> storedEvents() throws InterruptedException {
        drain();
        List<String> out = new ArrayList<String>();
        List<DBEvent> events = EventsManager.getEvents();
        // A null from getEvents gives an empty list.
        if (events != null) {
            for (DBEvent e : events) {
                out.add(e.mData);
            }
        }
        return out;
    }
}
