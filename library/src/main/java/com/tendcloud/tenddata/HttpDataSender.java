/*
 * Uploads event payloads over plain HTTP. sendData gzips the JSON string; postData computes a
 * CRC32 of the compressed bytes, appends it in hex to the upload path as the crc query value, and
 * posts the bytes with a newly built HttpClient. The host is the cached IP address once
 * resolveHost has succeeded, and otherwise the configured host name. Only status 200 counts as
 * success, and every exception turns into false, which leaves the events stored for a later try.
 */
package com.tendcloud.tenddata;

import android.net.Proxy;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import com.welritix.android.common.NetworkProfile;

@SuppressWarnings("deprecation")
final class HttpDataSender {
    private static final String uploadPath = "/g/d?crc=";
    /**
     * The collector's host[:port]; the system property welritix.host points it at another server.
     */
    private static final String defaultHost = System.getProperty("welritix.host", "collector.example");
    private static final String httpScheme = "http://";
    private static final String methodPost = "POST";
    private static final int connectTimeoutMs = 60 * 1000;
    /**
     * Shared by all calls, which is why postData is synchronized: reset and update from two
     * threads must not interleave.
     */
    private static final CRC32 crc = new CRC32();
    /**
     * Null until resolveHost succeeds; a later failed lookup keeps the last resolved value.
     */
    private static String resolvedHost = null;
    
    /**
     * Fast networks get 60 s connect and read timeouts and slow ones get 180 s. Only on a slow
     * network is the system default proxy used, and only when one is set. Each call builds its own
     * connection manager, and postData shuts it down in its finally block.
     */
    private static DefaultHttpClient createClient() {
        boolean fastNetwork = NetworkProfile.isFastNetwork(WelriTixGA.context);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setConnectionTimeout(params, fastNetwork ? connectTimeoutMs : 180000);
        HttpConnectionParams.setSoTimeout(params, fastNetwork ? connectTimeoutMs : 180000);
        ThreadSafeClientConnManager m = new ThreadSafeClientConnManager(params,
                schemeRegistry);

        DefaultHttpClient client = new DefaultHttpClient(m, params);
        if (!fastNetwork && hasProxy()) {
           HttpHost proxy = proxyHost();
           if (null != proxy) {
               client.getParams().setParameter("http.route.default-proxy", proxy);
           }
        }
        return client;
    }

    private static void prepareRequest(HttpUriRequest request) {
        // Nothing to adjust before sending.
    }

    private static synchronized boolean postData(String path, String method, byte[] data) {
        Logger.log("post data begin.");
        crc.reset();
        crc.update(data);

        DefaultHttpClient client = createClient();

        try {
            StringBuilder sb = new StringBuilder(httpScheme + (null == resolvedHost ? defaultHost : resolvedHost));
            sb.append(path);
            // Long.toHexString has no leading zeros, so a CRC value of 0x0a2b3c4d gives the path
            // "/g/d?crc=a2b3c4d".
            sb.append(Long.toHexString(crc.getValue()));
            HttpUriRequest hr = null;
            if (methodPost.equals(method)) {
                HttpPost post = new HttpPost(sb.toString());
                ByteArrayEntity bae = new ByteArrayEntity(data);
                bae.setContentEncoding("UTF-8");
                bae.setContentType("application/json");
                post.setEntity(bae);
                hr = post;
            }
            prepareRequest(hr);
            Logger.log(method + ": " + hr.getURI().toString());
            HttpResponse resp = client.execute(hr);
            int code = resp.getStatusLine().getStatusCode();
            Logger.log("Post data operation status code: " + code);
            // Any other status, including other 2xx codes, counts as failure.
            if (code == 200) {
                return true;
            } else {
                return false;
            }
            
        } catch (SocketException e) {
            e.printStackTrace();
            return false;
            
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return false;
            
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
            
        } catch (Exception e) {
            e.printStackTrace();
            return false;
            
        } finally {
            // Each call makes its own client, so shutting down its manager here releases that
            // call's connections.
            client.getConnectionManager().shutdown();
        }
    }


    static boolean sendData(String data) {
        byte[] payload = gzip(data);
        return postData(uploadPath, methodPost, payload);
    }

    /**
     * Resolves the default host once and caches the address, so later requests go straight to the
     * IP without a DNS lookup. A failed lookup is only logged.
     */
    static void resolveHost() {
        try {
            InetAddress address = InetAddress.getByName(defaultHost);
            resolvedHost = address.getHostAddress();

        } catch (Exception e) {
            Logger.log("resolveDNS()", e.getMessage());
        } 
    }
    
    private static boolean hasProxy() {
        return !TextUtils.isEmpty(Proxy.getDefaultHost());
    }
    
    private static HttpHost proxyHost() {
        return new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
    }
    
    /**
     * The string is encoded as UTF-8 before compression. Closing gzos writes the gzip trailer,
     * which must happen before toByteArray, while closing the ByteArrayOutputStream first leaves
     * its buffer intact. On an IOException whatever bytes were written are still returned.
     */
    private static byte[] gzip(String eventData) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzos = new GZIPOutputStream(baos);
            
            gzos.write(eventData.getBytes("UTF-8"));
            
            baos.close();
            gzos.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        
        return baos.toByteArray();
    }
}
