/*
 * Tests HttpRequester's get, post and download calls against local JDK HttpServers. start builds a
 * plain or TLS server whose handler echoes, gzips, fails or cuts off by path, and pem turns a
 * certificate from the test keystore into the PEM text that the pinned calls take. Each test gets
 * fresh http and https servers on ports the system picks. ConscryptMode OFF makes Robolectric use
 * the JDK's own TLS provider rather than Conscrypt.
 */
package com.tendcloud.tenddata.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tendcloud.tenddata.game.HttpRequester.HttpResponse;
import com.welritix.android.common.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * HttpRequester against servers on 127.0.0.1. pinning.p12 (password "testpass") holds a test CA
 * ("ca") and two keys it signed for the alt name localhost: "host" (CN=localhost) and "other"
 * (CN=wrong.example, which only the pinning's own host check refuses).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpRequesterTest {
    /**
     * Used both to open the keystore and as the password of every key in it.
     */
    private static final char[] PASS = "testpass".toCharArray();
    private HttpServer http;
    private HttpServer https;
    /**
     * Base URLs of the http and https servers, ending in /, using the host localhost that the
     * certificates name.
     */
    private String h;
    private String s;

    static KeyStore keys() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = HttpRequesterTest.class.getResourceAsStream("/pinning.p12")) {
            ks.load(in, PASS);
        }
        return ks;
    }

    public static String pem(String alias) throws Exception {
        // The MIME encoder breaks the base64 of the DER bytes into lines of 76 characters, as PEM
        // expects.
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(
                keys().getCertificate(alias).getEncoded()) + "\n-----END CERTIFICATE-----\n";
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until end of stream and then closes the stream, so the caller must not use it
        // afterwards.
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * A server on 127.0.0.1 (https with the key under alias, http for null). It answers "hello"
     * (a POST: its body), gzipped under /gz, 404 under /missing, with header X-Tag: t1; under /cut
     * the connection drops after part of the body.
     */
    public static HttpServer start(String alias) throws Exception {
        // Port 0 lets the system pick a free port; tests read it back from getAddress.
        InetSocketAddress local = new InetSocketAddress("127.0.0.1", 0);
        HttpServer server = HttpServer.create(local, 0);
        if (alias != null) {
            KeyStore ks = keys();
            // Only the chosen key and its chain are copied into a fresh keystore, so the key
            // manager has no other key it could present.
            KeyStore one = KeyStore.getInstance("PKCS12");
            one.load(null, null);
            one.setKeyEntry(alias, ks.getKey(alias, PASS), PASS, ks.getCertificateChain(alias));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(one, PASS);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            HttpsServer secure = HttpsServer.create(local, 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(ctx));
            server = secure;
        }
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/cut")) {
                // A length of 0 makes HttpServer send a chunked body; the exception after the
                // partial write ends the exchange without its closing chunk, so the client sees a
                // dropped connection. The newline lets a line-reading client get one full line
                // before the drop.
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write("hel\nl".getBytes());
                ex.getResponseBody().flush();
                throw new IOException("dropped");
            }
            try {
                String path = ex.getRequestURI().getPath();
                // A POST echoes its request body; any other method gets hello.
                byte[] body = "POST".equals(ex.getRequestMethod()) ? read(ex.getRequestBody()) : "hello".getBytes();
                if (path.equals("/gz")) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    // Only the body is compressed and no Content-Encoding header is sent, so the
                    // tests tell the client themselves whether to unzip.
                    try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                        gz.write(body);
                    }
                    body = zipped.toByteArray();
                }
                ex.getResponseHeaders().add("X-Tag", "t1");
                ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
                ex.getResponseBody().write(body);
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    @Before
    public void setUp() throws Exception {
        http = start(null);
        https = start("host");
        h = "http://localhost:" + http.getAddress().getPort() + "/";
        s = "https://localhost:" + https.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        http.stop(0);
        https.stop(0);
    }

    @Test
    public void getReadsBodyGzipAndStatus() throws Exception {
        assertEquals("hello", HttpRequester.get(h + "text", false));
        assertEquals("hello", HttpRequester.get(h + "gz", true));
        // A non-200 status comes back as its number in the string.
        assertEquals("404", HttpRequester.get(h + "missing", false));
        assertEquals("a body cut short is no body", "", HttpRequester.get(h + "cut", false));
        assertEquals("hello", HttpRequester.getWithHost(s + "text", pem("ca"), false));
    }

    @Test
    public void postsSendBodyAndReadReply() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        byte[] data = "ping".getBytes();
        // Replies read from /echo end in a newline, while the /gz reply below does not.
        HttpResponse r = HttpRequester.post(c, "localhost", "", h + "echo", "", data, "sig");
        assertEquals(200, r.getStatusCode());
        assertEquals("ping\n", r.getResponseMsg());
        assertEquals("ping", HttpRequester.postWithSign(c, "localhost", "", s + "gz", pem("ca"), data, "gzip", "sig").responseMsg);
        assertEquals("ping\n", HttpRequester.postWithContext(c, "localhost", "", s + "echo", pem("ca"), data, "default", "sig", "x").responseMsg);
        assertEquals("ping\n", HttpRequester.postWithHostConfig(c, new HostConfig("localhost", pem("ca")), s + "echo", data, "sig").responseMsg);
        // An empty body yields status 600, which is not an HTTP status.
        assertEquals(600, HttpRequester.post(c, "localhost", "", h + "echo", "", new byte[0], "sig").statusCode);
        assertEquals("a reply cut short is no reply", "", HttpRequester.post(c, "localhost", "", h + "cut", "", data, "sig").responseMsg);
    }

    @Test
    public void downloadsSaveFileWithMd5OrHeaders() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download");
        // download returns the MD5 of the saved content and null for a 404; downloadWithHeaders
        // puts the named response headers into responseMsg as JSON.
        assertEquals(Utils.md5("hello"), HttpRequester.download(h + "file", f));
        assertEquals("hello", new String(read(new FileInputStream(f))));
        assertEquals(Utils.md5("hello"), HttpRequester.downloadWithHost(s + "file", pem("ca"), f));
        HttpResponse r = HttpRequester.downloadWithHeaders(s + "file", pem("ca"), f, new String[] {"X-Tag"});
        assertEquals(200, r.statusCode);
        assertEquals("t1", new JSONObject(r.responseMsg).getString("X-Tag"));
        assertNull(HttpRequester.download(h + "missing", f));
        // A dropped transfer is reported as status 600.
        assertEquals("cut short", 600, HttpRequester.downloadWithHeaders(h + "cut", "", f, new String[0]).statusCode);
    }

    @Test
    public void pinningRefusesWrongIssuerAndWrongHost() throws Exception {
        HttpServer other = start("other");
        try {
            // Pinning the server's own certificate instead of the CA that issued it fails, and a
            // chain from the pinned CA also fails when the name does not match; both give an empty
            // string.
            assertEquals("", HttpRequester.getWithHost(s + "text", pem("host"), false));
            String url = "https://localhost:" + other.getAddress().getPort() + "/text";
            assertEquals("", HttpRequester.getWithHost(url, pem("ca"), false));
        } finally {
            other.stop(0);
        }
    }
}
