/*
 * Tests SecureHttpClient, built from a PEM certificate, a host and a port, against the https
 * server that HttpRequesterTest.start("host") runs, pinned to the CA that signed its key. Each
 * test gets its own server on a port the system picks.
 */
package com.welritix.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.tendcloud.tenddata.game.HttpRequesterTest;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** SecureHttpClient against the test https server of {@link HttpRequesterTest}. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SecureHttpClientTest {
    private HttpServer server;
    private int port;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = HttpRequesterTest.start("host");
        port = server.getAddress().getPort();
        url = "https://localhost:" + port + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getsAndPostsThroughPinnedChain() throws Exception {
        SecureHttpClient client = new SecureHttpClient(HttpRequesterTest.pem("ca"), "localhost", port);
        assertEquals("hello", client.getUrlAsString(url + "text"));
        // Failures differ by call: the string getter gives null, while the post calls give 600 for
        // a refused or failed exchange and 601 for a plain http URL.
        assertNull(client.getUrlAsString(url + "missing"));
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "file");
        assertEquals(Utils.md5("hello"), client.getUrlToFile(url + "file", f));
        assertEquals(200, client.post(url + "echo", "ping".getBytes()));
        assertEquals(200, client.sslPost(url + "echo"));
        assertEquals(601, client.sslPost("http://localhost:" + port + "/echo"));
    }

    @Test
    public void chainNotLeadingToPinnedCertificateIsRefused() throws Exception {
        // Pinning the other key, which did not sign the server's chain, makes every call fail.
        SecureHttpClient client = new SecureHttpClient(HttpRequesterTest.pem("other"), "localhost", port);
        assertNull(client.getUrlAsString(url + "text"));
        assertEquals(600, client.sslPost(url + "echo", "ping".getBytes()));
    }
}
