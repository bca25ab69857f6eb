/*
 * Drives ExampleGameActivity through a round of play, a codeless tap and a player switch, with a
 * CollectorServer on port 18089 capturing the uploads. It prints what the server received once the
 * server is stopped.
 */
package com.welritix.example;

import static org.robolectric.Shadows.shadowOf;

import com.tendcloud.dot.DotActivityLifeCycleManager;
import com.tendcloud.tenddata.CodelessInstrumentation;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.WelriTixGA;
import com.welritix.stubs.CollectorServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs the example game under Robolectric (the host) against the collector stand-in on
 * 127.0.0.1:18089, then prints what the collector received. Started by the README's example
 * command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        CollectorServer collector = new CollectorServer(18089, null, new PrintStream(printed, true)).start();
        try {
            // Granted before the activity is built, since its onCreate runs init.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
            // setup() runs the activity through create, start and resume.
            ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            game.get().playRound();
            // The host hands over a codeless rule; a tap on the Shop button then sends its event.
            CodelessInstrumentation.getInstance().onSaveConfig(new JSONObject(
                    "{\"native\":{\"com.welritix.example.ExampleGameActivity\":[{\"eventId\":\"shop_tap\",\"eventValue\":\"Shop\"}]}}"));
            // Sends the resume again now that the rule is saved; the sleeps give background work
            // time, as nothing here drains the SDK's threads.
            DotActivityLifeCycleManager.getInstance().dispatchActivityResumed(game.get());
            Thread.sleep(500);
            game.get().shop.performClick();
            Thread.sleep(500);
            // The same order id as the charge request in playRound.
            TDGAVirtualCurrency.onChargeSuccess("order-42");
            game.get().switchPlayer();
            game.pause();
            // Asks for the upload; the loop then waits up to 100 × 100 ms = 10 s for the second
            // player's id to appear in the output.
            WelriTixGA.onKill();
            for (int i = 0; i < 100 && !printed.toString("UTF-8").contains("player-2"); i++) {
                Thread.sleep(100);
            }
        } finally {
            collector.stop();
        }
        System.out.println("===== what the collector printed =====");
        System.out.println(printed.toString("UTF-8"));
    }
}
