/*
 * Checks the in-app message path end to end: a CollectorServer on port 18089 answers rule fetches
 * with the JSON in RULES, the SDK keeps the rule version in its preferences, and events are
 * matched against the rules on the controller and push threads. drainPush follows every step so
 * that the assertions see finished work. getNextStartedActivity takes one started intent off
 * Robolectric's queue, so each check sees only what the latest events opened.
 */
package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.welritix.stubs.CollectorServer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;

/**
 * In-app message rules: fetched from the stand-in server at init, kept with their version, and an
 * event that matches a rule opens the popup in-app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    /**
     * Two rules at version 7: r1 needs event buy, platform android and a coin param between 1 and
     * 10, and carries a page url; r2 needs event open and the platform only, with an empty params
     * list.
     */
    private static final String RULES = "{\"code\":101,\"data\":{\"version\":7,\"msgs\":[{\"rule\":{\"event\":\"buy\","
            + "\"system\":[{\"key\":\"platform\",\"op\":\"in\",\"val\":[\"android\"]}],"
            + "\"params\":[{\"key\":\"coin\",\"op\":\"between\",\"val\":[1,10]}]},\"msg\":{\"sign\":\"r1\",\"url\":\"file:///android_asset/boss_offer.html\"}},"
            + "{\"rule\":{\"event\":\"open\",\"system\":[{\"key\":\"platform\",\"op\":\"in\",\"val\":[\"android\"]}],"
            + "\"params\":[]},\"msg\":{\"sign\":\"r2\"}}]}}";

    private static void drainPush() throws Exception {
        SdkTestSupport.drain();
        // The controller is drained first, so anything it hands on to the push thread while
        // finishing earlier work is already queued when the push thread is drained.
        SdkTestSupport.drain(new Handler(WelriTixGA.sPushMessage.getLooper()));
    }

    @Test
    public void rulesFromServerOpenThePopupOnAMatchingEvent() throws Exception {
        File rules = File.createTempFile("rules", ".json");
        Files.write(rules.toPath(), RULES.getBytes("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CollectorServer server = new CollectorServer(18089, rules.getPath(), new PrintStream(out, true)).start();
        try {
            Application app = SdkTestSupport.start();
            drainPush();
            // With no version kept yet, the first fetch path ends in -1; the reply then stores 7.
            assertTrue(out.toString(), out.toString().contains("/api/inappMsg/APPKEY1/-1"));
            assertEquals("7", WelriTixGameWaper.getPreferences(app, WelriTixGameWaper.ruleVersionKey));
            WelriTixGameWaper.fetchRules();
            drainPush();
            assertTrue("the next fetch names the kept version", out.toString().contains("/api/inappMsg/APPKEY1/7"));

            // coin 50 lies outside 1..10 and no rule names sell, so neither call may open
            // anything.
            WelriTixGA.onEvent(app, "buy", Collections.singletonMap("coin", 50));
            WelriTixGA.onEvent(app, "sell", Collections.singletonMap("coin", 5));
            drainPush();
            assertNull("params or event do not match: no popup", shadowOf(app).getNextStartedActivity());

            WelriTixGA.onEvent(app, "buy", Collections.singletonMap("coin", 5));
            drainPush();
            Intent popup = shadowOf(app).getNextStartedActivity();
            assertEquals(AlertActivity.class.getName(), popup.getComponent().getClassName());
            assertTrue(popup.getBooleanExtra("isinapp", false));
            assertTrue(popup.getStringExtra("popup").contains("\"r1\""));
            assertEquals("file:///android_asset/boss_offer.html",
                    new JSONObject(popup.getStringExtra("popup")).getString("url"));

            WelriTixGA.onEvent(app, "open");
            drainPush();
            assertTrue("a rule with system conditions alone", shadowOf(app).getNextStartedActivity().getStringExtra("popup").contains("\"r2\""));
        } finally {
            server.stop();
            rules.delete();
        }
    }
}
