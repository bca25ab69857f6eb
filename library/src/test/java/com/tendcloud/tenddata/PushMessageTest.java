/*
 * Feeds the push receiver intents for each push provider it supports and checks the token and
 * arrival events it stores, the popup activity or notification it raises, and where clicks lead.
 * receive calls onReceive directly, and started activities are read back newest first through
 * Robolectric's application shadow. Messages are JSON with a type, a sign and a URL: here type 3
 * opens a popup, type 1 posts a notification and type 4 downloads a zip of web content into the
 * app's files directory. The last test builds AlertActivity with a popup extra to check that its
 * web view hands the message to the page and turns a link into a click broadcast.
 */
package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The push receiver's branches and the popup, each followed to the event it stores or the
 * screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * The application from start(), shared by every receive call.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SdkTestSupport.start();
    }

    private void receive(String action, Bundle extras) {
        // A fresh receiver gets the action and extras as a provider's broadcast would carry them.
        new WelriTixMessageReceiver().onReceive(app, new Intent(action).putExtras(extras));
    }

    private static Bundle extra(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    private static String message(int type, String sign) throws Exception {
        // A file URL, so a popup page needs no network.
        return new JSONObject().put("type", type).put("sign", sign).put("url", "file:///p.html").toString();
    }

    @Test
    public void pushIdsSendATokenEventWhenNew() throws Exception {
        // Each provider's app key comes from manifest meta-data; each token event's appId must be
        // the matching key.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        meta.putString("api_key", "bk");
        meta.putString("JPUSH_APPKEY", "jk");
        meta.putString("PUSH_APPID", "gk");
        meta.putString("MPUSH_APPKEY", "mk");
        Bundle baidu = new Bundle();
        // This provider delivers its token as bytes under "content".
        baidu.putByteArray("content", "b1".getBytes());
        receive("com.baidu.android.pushservice.action.RECEIVE", baidu);
        receive("cn.jpush.android.intent.REGISTRATION", extra("cn.jpush.android.REGISTRATION_ID", "j1"));
        Bundle getui = extra("clientid", "g1");
        getui.putInt("action", 10002);
        receive("com.igexin.sdk.action.gk", getui);
        receive("android.mpushservice.action.media.TOKEN", extra("message_string", "m1"));
        // The same registration id a second time is not sent again, leaving four tokens.
        receive("cn.jpush.android.intent.REGISTRATION", extra("cn.jpush.android.REGISTRATION_ID", "j1"));

        List<JSONObject> tokens = SdkTestSupport.events("G16");
        assertEquals("the repeated jpush id is not sent again", 4, tokens.size());
        // Per row: channel, app key and token, in the order the intents were received.
        String[][] expected = {{"baidu", "bk", "b1"}, {"jpush", "jk", "j1"}, {"getui", "gk", "g1"}, {"nick", "mk", "m1"}};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], tokens.get(i).getString("channel"));
            assertEquals(expected[i][1], tokens.get(i).getString("appId"));
            assertEquals(expected[i][2], tokens.get(i).getJSONObject("deviceToken").getString("dt"));
        }
    }

    @Test
    public void messagesReportArrivalAndShowPopupOrNotification() throws Exception {
        receive("com.baidu.android.pushservice.action.MESSAGE", extra("message_string", message(3, "s1")));
        receive("cn.jpush.android.intent.MESSAGE_RECEIVED", extra("cn.jpush.android.MESSAGE", message(3, "s2")));
        Bundle getui = new Bundle();
        getui.putInt("action", 10001);
        getui.putByteArray("payload", message(3, "s3").getBytes());
        receive("com.igexin.sdk.action.gk", getui);
        // This provider wraps the message JSON in a "content" field of its own JSON.
        receive("android.mpushservice.action.media.MESSAGE",
                extra("message_string", new JSONObject().put("content", message(3, "s4")).toString()));
        for (int i = 4; i >= 1; i--) { // the latest started comes first
            Intent popup = shadowOf(app).getNextStartedActivity();
            assertEquals(AlertActivity.class.getName(), popup.getComponent().getClassName());
            assertEquals("s" + i, new JSONObject(popup.getStringExtra("popup")).getString("sign"));
            // Popups raised from a push are marked as not opened from inside the app.
            assertFalse(popup.getBooleanExtra("isinapp", true));
        }

        // Type 1 with a title and custom data posts a notification instead of opening a popup.
        receive("cn.jpush.android.intent.MESSAGE_RECEIVED", extra("cn.jpush.android.MESSAGE",
                new JSONObject(message(1, "s5")).put("title", "T").put("custom", new JSONObject().put("a", 1)).toString()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification fires the notification-click action with the sign and custom
        // JSON, which the receiver handles in a later test.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.welritix.notification.click", tap.getAction());
        assertEquals("s5", tap.getStringExtra("sign"));
        assertEquals(1, new JSONObject(tap.getStringExtra("custom")).getInt("a"));

        // Each of the five messages is reported once, with action 0.
        List<JSONObject> arrived = SdkTestSupport.events("G17");
        assertEquals(5, arrived.size());
        for (int i = 0; i < 5; i++) {
            assertEquals("s" + (i + 1), arrived.get(i).getString("msgSign"));
            assertEquals(0, arrived.get(i).getInt("action"));
        }
    }

    @Test
    public void badMessagesAndBusyZipTaskAreDropped() throws Exception {
        String jpush = "cn.jpush.android.intent.MESSAGE_RECEIVED", key = "cn.jpush.android.MESSAGE";
        // Putting null removes the sign; the popup still opens but no arrival is reported.
        receive(jpush, extra(key, new JSONObject(message(3, "x")).put("sign", null).toString()));
        assertTrue("no sign: the popup still opens", shadowOf(app).getNextStartedActivity() != null);
        // Type 9 opens nothing, but the message is signed and so still reported.
        receive(jpush, extra(key, message(9, "s9")));
        receive(jpush, extra(key, "{not json"));
        // A zip message without a URL is reported but downloads nothing.
        receive(jpush, extra(key, new JSONObject(message(4, "z1")).put("url", null).toString()));
        // With a download marked as running, a new zip message starts none; finally restores the
        // flag so later tests are unaffected.
        TDZipDownloadTask.isRunning = true;
        try {
            receive(jpush, extra(key, message(4, "z2")));
        } finally {
            TDZipDownloadTask.isRunning = false;
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(app.getFilesDir(), "tdwebdata").exists());
        List<JSONObject> arrived = SdkTestSupport.events("G17");
        // The three reported arrivals are s9, z1 and z2.
        assertEquals("only signed messages are reported", 3, arrived.size());
        assertEquals("s9", arrived.get(0).getString("msgSign"));
    }

    @Test
    public void zipMessageUnpacksIntoWebData() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(zip);
        zos.putNextEntry(new ZipEntry("page/index.html"));
        zos.write("<html/>".getBytes());
        zos.close();
        final byte[] body = zip.toByteArray();
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/w.zip", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/w.zip";
            receive("cn.jpush.android.intent.MESSAGE_RECEIVED", extra("cn.jpush.android.MESSAGE",
                    new JSONObject(message(4, "z")).put("url", url).toString()));
            // The download runs in the background; this polls up to 100 × 50 ms = 5 s for the
            // running flag to clear.
            for (int i = 0; i < 100 && TDZipDownloadTask.isRunning; i++) {
                Thread.sleep(50);
            }
        } finally {
            server.stop(0);
        }
        assertFalse(TDZipDownloadTask.isRunning);
        // 7 is the byte length of the entry's body; the entry's folder is kept under tdwebdata.
        assertEquals(7, new File(app.getFilesDir(), "tdwebdata/page/index.html").length());
    }

    @Test
    public void clicksReportAndOpenWhatTheyName() throws Exception {
        // Both components get a launcher filter so the receiver can resolve this app's and another
        // package's launch intent.
        ComponentName main = new ComponentName(app, "com.welritix.host.Main");
        ComponentName other = new ComponentName("com.other.game", "com.other.game.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ComponentName c : new ComponentName[] {main, other}) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, launcher);
        }

        Bundle custom = extra("sign", "n1");
        // A custom "activity" name opens that activity; without one, as for n2, the app's own
        // launcher opens.
        custom.putString("custom", "{\"activity\":\"com.welritix.host.Promo\"}");
        receive("com.welritix.notification.click", custom);
        assertEquals("com.welritix.host.Promo", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        receive("com.welritix.notification.click", extra("sign", "n2"));
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());

        // Expected outcomes: uri/ opens a view intent for the embedded URL, app/ with a package
        // opens that package's launcher, app/ alone opens this app's launcher, and close opens
        // nothing.
        String[] urls = {"welritix://uri/http://example.com/p", "welritix://app/com.other.game", "welritix://app/", "welritix://close"};
        for (String url : urls) {
            Bundle click = extra("url", url);
            click.putString("sign", "m");
            receive("com.welritix.message.click", click);
        }
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent()); // latest first
        assertEquals("the other app's launcher", other, shadowOf(app).getNextStartedActivity().getComponent());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.com/p"), view.getData());
        // The close link started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        List<JSONObject> clicks = SdkTestSupport.events("G17");
        // Two notification clicks plus four message clicks make 6; the n2 click carried no url.
        assertEquals(6, clicks.size());
        assertEquals(1, clicks.get(0).getInt("action"));
        assertFalse(clicks.get(1).has("url"));
        assertEquals(urls[3], clicks.get(5).getString("url"));
    }

    @Test
    public void popupHandsTheMessageToThePageAndBroadcastsItsLink() throws Exception {
        Intent intent = new Intent(app, AlertActivity.class)
                .putExtra("popup", "{\"sign\":\"s1\",\"url\":\"file:///p.html\"}").putExtra("isinapp", true);
        // setup() takes the activity through create, start and resume; its content is a
        // RelativeLayout whose first child is the web view.
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        WebView web = (WebView) ((RelativeLayout) root.getChildAt(0)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///p.html", shadow.getLastLoadedUrl());
        // Called by hand because the shadow loads nothing; the activity then passes the popup JSON
        // to the page's parseMessage through a javascript: URL.
        shadow.getWebViewClient().onPageFinished(web, "file:///p.html");
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:parseMessage(\"{\\\"sign\\\":\\\"s1\\\""));

        // Ordinary links load in the web view; links in the SDK's own scheme are taken over, and
        // close finishes the activity.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com"));
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "welritix://close"));
        assertTrue(activity.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is the message click, carrying the url, the sign and the isinapp flag
        // from the starting intent.
        Intent click = sent.get(sent.size() - 1);
        assertEquals("com.welritix.message.click", click.getAction());
        assertEquals("welritix://close", click.getStringExtra("url"));
        assertEquals("s1", click.getStringExtra("sign"));
        assertTrue(click.getBooleanExtra("isinapp", false));
    }
}
