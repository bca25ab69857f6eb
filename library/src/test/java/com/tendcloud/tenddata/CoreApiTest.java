/*
 * Drives the analytics core's public API under Robolectric and checks, through SdkTestSupport, the
 * events each call stores, looked up by event id. prepare resets state with the given permissions,
 * start also brings the SDK up, and drain flushes queued work so stored events can be read, so
 * each test calls these before it asserts. It covers init refusals and manifest fallbacks, session
 * timing across pauses and a simulated reboot, custom events, accounts and their saved values,
 * missions, virtual currency and items, and the device id and channel getters.
 */
package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import com.welritix.sdk.WelriTixSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/**
 * The public API of the analytics core, each call followed to the event it stores.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreApiTest {

    @Test
    public void initFormsAndTheirRefusals() throws Exception {
        // No permissions are granted here, so init must refuse while INTERNET is missing.
        Application app = SdkTestSupport.prepare();
        WelriTixSDK.init(app, "APPKEY1");
        assertFalse("no INTERNET permission, no start", WelriTixGA.isInitialized());

        SdkTestSupport.prepare("android.permission.INTERNET");
        WelriTixSDK.init(app, "");
        assertFalse("an empty key starts nothing", WelriTixGA.isInitialized());

        SdkTestSupport.prepare("android.permission.INTERNET");
        // No key passed: app id and channel come from the manifest meta-data that prepare sets up.
        WelriTixSDK.init(app);
        assertTrue(WelriTixGA.isInitialized());
        assertEquals("HOSTAPPID", WelriTixGA.getAppId());
        assertEquals("hostchannel", WelriTixSDK.getChannelId(app));
        assertEquals("first launch is sent once per install", 1, SdkTestSupport.events("G2").size());

        // Clearing the initialized flag allows a second init in the same process; the explicit
        // channel replaces the manifest one, and the G2 count stays at 1 because that event goes
        // once per install.
        WelriTixGA.initialized.set(false);
        WelriTixSDK.init(app, "HOSTAPPID", "store");
        assertEquals("store", WelriTixSDK.getChannelId(app));
        assertEquals(1, SdkTestSupport.events("G2").size());
    }

    @Test
    public void onResumeBeforeInitTakesTheManifestMetaData() throws Exception {
        Application app = SdkTestSupport.prepare("android.permission.INTERNET");
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // onResume on an SDK that was never started starts it from the manifest; drain waits for
        // that queued start.
        WelriTixGA.onResume(activity);
        SdkTestSupport.drain();
        assertTrue(WelriTixGA.isInitialized());
        assertEquals("HOSTAPPID", WelriTixGA.getAppId());
        assertEquals("hostchannel", WelriTixGA.getChannelId());

        SdkTestSupport.prepare("android.permission.INTERNET");
        // With TDGA_CHANNEL_ID removed from the package's meta-data, the next start must fall back
        // to the default channel.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("TDGA_CHANNEL_ID");
        WelriTixGA.onResume(activity);
        SdkTestSupport.drain();
        assertEquals("no channel meta-data: the default channel", "WelriTix", WelriTixGA.getChannelId());
    }

    @Test
    public void sessionEndsAfterThirtySecondsAway() throws Exception {
        SdkTestSupport.start();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        SdkTestSupport.drain();
        // Robolectric's SystemClock.sleep moves the simulated clock forward at once, so these
        // waits take no real time.
        SystemClock.sleep(5000);
        screen.pause();
        SdkTestSupport.drain();
        SystemClock.sleep(10000);
        // Away 10 s, under the 30 s limit, so no second G3 is stored.
        screen.resume();
        assertEquals("back within 30 s: same session", 1, SdkTestSupport.events("G3").size());
        screen.pause();
        SdkTestSupport.drain();
        // 31 s away passes the limit, so this resume ends the first session and starts a new one.
        SystemClock.sleep(31000);
        screen.resume();

        List<JSONObject> starts = SdkTestSupport.events("G3");
        List<JSONObject> ends = SdkTestSupport.events("G4");
        assertEquals(2, starts.size());
        assertEquals(1, ends.size());
        assertEquals(starts.get(0).getString("gameSessionID"), ends.get(0).getString("gameSessionID"));
        // Trace: start at 0 s, pause at 5 s, resume and pause again at 15 s, so start to last
        // pause is 15; the 31 s before the next resume becomes the new start's interval.
        assertEquals("seconds from start to the last pause", 15, ends.get(0).getLong("duration"));
        assertEquals("seconds away", 31, starts.get(1).getInt("interval"));

        screen.pause();
        SdkTestSupport.drain();
        long now = SystemClock.elapsedRealtime(); // then a reboot restarts this clock
        // Saved start and end times later than the current clock read as a restarted clock; the
        // old session then ends at its saved end, 160000 − 100000 ms = 60 s, and the new start
        // gets interval 0.
        TDGAPreference.setActiveSessionStartTime(now + 100000);
        TDGAPreference.setActiveSessionEndTime(now + 160000);
        screen.resume();
        ends = SdkTestSupport.events("G4");
        assertEquals("after a reboot the session ends at its last pause", 60, ends.get(1).getLong("duration"));
        assertEquals(0, SdkTestSupport.events("G3").get(2).getInt("interval"));
    }

    @Test
    public void customEventsInAllThreeFormsAndNoneBeforeInit() throws Exception {
        Application app = SdkTestSupport.prepare("android.permission.INTERNET");
        // Sent before start(), so it is dropped and only the next three events are stored.
        WelriTixGA.onEvent("early", null);
        SdkTestSupport.start();
        WelriTixGA.onEvent(app, "a");
        WelriTixGA.onEvent(app, "b", Collections.<String, Object>singletonMap("k", "v"));
        // The three onEvent forms: context and id, context with id and map, id and map alone; map
        // values keep their type, so 2 reads back as an int.
        WelriTixGA.onEvent("c", Collections.<String, Object>singletonMap("n", 2));

        List<JSONObject> custom = SdkTestSupport.events("G8");
        assertEquals(3, custom.size());
        assertEquals("a", custom.get(0).getString("actionID"));
        assertEquals("v", custom.get(1).getJSONObject("actionData").getString("k"));
        assertEquals(2, custom.get(2).getJSONObject("actionData").getInt("n"));
    }

    @Test
    public void accountsSwitchSessionsAndKeepTheirValues() throws Exception {
        Application app = SdkTestSupport.start();
        // An empty account id is refused with null.
        assertNull(TDGAAccount.setAccount(""));
        TDGAAccount p1 = TDGAAccount.setAccount("p1");
        // The same id again returns the same instance instead of a new account.
        assertSame(p1, TDGAAccount.setAccount("p1"));
        // A real sleep, so the level event's timeConsuming, in milliseconds, is at least 1100.
        Thread.sleep(1100);
        p1.setLevel(3);
        // Repeating level 3 must not send a second G5.
        p1.setLevel(3);
        p1.setAccountName("hero");
        p1.setAccountType(TDGAAccount.AccountType.REGISTERED);
        p1.setGender(TDGAAccount.Gender.FEMALE);
        p1.setAge(30);

        List<JSONObject> levels = SdkTestSupport.events("G5");
        assertEquals("an unchanged level sends nothing", 1, levels.size());
        assertEquals(0, levels.get(0).getInt("preLevel"));
        assertEquals(3, levels.get(0).getInt("level"));
        assertTrue("play time since the last level-up", levels.get(0).getInt("timeConsuming") >= 1100);
        // The fourth G12 is expected to carry the name, accountType 1 for REGISTERED and sex 2 for
        // FEMALE as set above.
        JSONObject update = SdkTestSupport.events("G12").get(3);
        assertEquals("hero", update.getString("account"));
        assertEquals(1, update.getInt("accountType"));
        assertEquals(2, update.getInt("sex"));

        // Switching ends p1's session and starts p2's; the drain lets those queued events land.
        TDGAAccount p2 = TDGAAccount.setAccount("p2");
        SdkTestSupport.drain();
        assertSame(p2, TDGAAccount.current);
        List<JSONObject> ends = SdkTestSupport.events("G4");
        assertEquals("p1", ends.get(ends.size() - 1).getString("userID"));
        List<JSONObject> starts = SdkTestSupport.events("G3");
        assertEquals("p2", starts.get(starts.size() - 1).getString("userID"));

        p2.setGameServer("s1");
        SdkTestSupport.drain();
        List<JSONObject> updates = SdkTestSupport.events("G12");
        assertEquals("s1", updates.get(updates.size() - 1).getString("gameServer"));

        // Going back to p1 restores its saved level, name and age.
        TDGAAccount back = TDGAAccount.setAccount("p1");
        assertEquals(3, back.getLevel());
        assertEquals("hero", back.getAccountName());
        assertEquals(30, back.getAge());

        SdkTestSupport.drain();
        TDGAPreference.setAccountId(""); // a restart that finds no last account recorded
        // Reloading the current account with no last id on record; setAccount("p1") must still
        // find p1's saved level 3.
        TDGAAccount.current = TDGAAccount.loadCurrentAccount(app);
        assertEquals("the first id takes what was saved for it", 3, TDGAAccount.setAccount("p1").getLevel());
    }

    @Test
    public void missionsCurrencyAndItems() throws Exception {
        SdkTestSupport.start();
        // m1 starts before the 1.1 s sleep, so its completion reports at least 1 s.
        TDGAMission.onBegin("m1");
        Thread.sleep(1100);
        // Bought while m1 runs, so the purchase records m1; the later onUse, after m1 completed,
        // records an empty mission.
        TDGAItem.onPurchase("sword", 2, 9.5);
        TDGAMission.onCompleted("m1");
        TDGAMission.onFailed("m2", "boss");
        TDGAVirtualCurrency.onChargeRequest("o1", "gems", 6.0, "CNY", 60, "card");
        // A repeated order id is stored once, and so is the repeated success below, leaving
        // statuses 1 and 2.
        TDGAVirtualCurrency.onChargeRequest("o1", "gems", 6.0, "CNY", 60, "card");
        SdkTestSupport.drain();
        TDGAVirtualCurrency.onChargeSuccess("o1");
        TDGAVirtualCurrency.onChargeSuccess("o1");
        TDGAVirtualCurrency.onReward(5, "daily");
        TDGAItem.onUse("potion", 1);

        List<JSONObject> missions = SdkTestSupport.events("G6");
        assertEquals(3, missions.size());
        assertEquals(1, missions.get(0).getInt("status"));
        assertEquals(2, missions.get(1).getInt("status"));
        assertTrue("play time since onBegin, in seconds", missions.get(1).getLong("timeConsuming") >= 1);
        assertEquals(3, missions.get(2).getInt("status"));
        assertEquals("boss", missions.get(2).getString("cause"));

        List<JSONObject> charges = SdkTestSupport.events("G9");
        assertEquals("a repeated order id is sent once", 2, charges.size());
        assertEquals(1, charges.get(0).getInt("status"));
        assertEquals(2, charges.get(1).getInt("status"));
        assertEquals("daily", SdkTestSupport.events("G7").get(0).getString("reason"));
        JSONObject purchase = SdkTestSupport.events("G10").get(0);
        assertEquals("m1", purchase.getString("mission"));
        assertEquals(2, purchase.getInt("itemnumber"));
        JSONObject use = SdkTestSupport.events("G11").get(0);
        assertEquals("potion", use.getString("itemid"));
        assertEquals("", use.getString("mission"));
    }

    @Test
    public void missionDurationGoesOnAfterARestart() throws Exception {
        Application app = SdkTestSupport.start();
        TDGAMission.onBegin("dungeon-3");
        Thread.sleep(1100);
        // onKill saves the mission's play time; drainSender flushes sending and reloading the
        // account stands in for a restart, so completion still counts at least 1 s.
        WelriTixGA.onKill();
        SdkTestSupport.drainSender();
        TDGAAccount.current = TDGAAccount.loadCurrentAccount(app);
        TDGAMission.onCompleted("dungeon-3");

        List<JSONObject> missions = SdkTestSupport.events("G6");
        assertTrue("play time saved at the pause counts", missions.get(1).getLong("timeConsuming") >= 1);
    }

    @Test
    public void deviceIdAndChannel() throws Exception {
        Application app = SdkTestSupport.start();
        // The id must be non-empty and equal from all three getters, with channel "store" as
        // start() sets it.
        String id = WelriTixSDK.getDeviceId(app);
        assertFalse(id.isEmpty());
        assertEquals(id, WelriTixGA.getDeviceId(app));
        assertEquals(id, WelriTixGA.getDeviceId());
        assertEquals("store", WelriTixSDK.getChannelId(app));
    }
}
