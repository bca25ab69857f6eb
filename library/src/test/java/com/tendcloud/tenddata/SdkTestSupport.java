package com.tendcloud.tenddata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;

import com.welritix.android.common.FileStore;
import com.welritix.sdk.WelriTixSDK;

import org.robolectric.RuntimeEnvironment;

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
    static Application start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        drain();
        WelriTixGA.initialized.set(false);
        WelriTixGA.context = app;
        EventsManager.fileStore = new FileStore(app, "tdandroidgame");
        WelriTixSDK.init(app, "APPKEY1", "store");
        drain();
        return app;
    }

    /**
     * Returns once the controller thread has handled every message posted before this call.
     */
    static void drain() throws InterruptedException {
        drain(ControllerHandler.getHandler());
    }

    static void drain(Handler handler) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("handler thread did not drain");
        }
    }

    /**
     * The JSON of every stored event not yet confirmed as sent.
     */
    static List<String> storedEvents() throws InterruptedException {
        drain();
        List<String> out = new ArrayList<String>();
        List<DBEvent> events = EventsManager.getEvents();
        if (events != null) {
            for (DBEvent e : events) {
                out.add(e.mData);
            }
        }
        return out;
    }
}
