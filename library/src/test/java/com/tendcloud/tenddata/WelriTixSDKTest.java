/*
 * Checks that after start a custom event is stored under eventID G8, with its name as actionID and
 * its params kept as given.
 */
package com.tendcloud.tenddata;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WelriTixSDKTest {

    @Test
    public void initThenCustomEventIsStored() throws Exception {
        Application app = SdkTestSupport.start();
        // The param is passed as a String, so the stored JSON must hold "stage":"1" with quotes.
        WelriTixGA.onEvent(app, "level_start", Collections.<String, Object>singletonMap("stage", "1"));

        String all = SdkTestSupport.storedEvents().toString();
        assertTrue(all, all.contains("\"eventID\":\"G8\"") && all.contains("\"actionID\":\"level_start\"")
                && all.contains("\"stage\":\"1\""));
    }
}
