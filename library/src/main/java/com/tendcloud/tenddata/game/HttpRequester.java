/*
 * Sends HTTP and HTTPS requests: POSTs of a byte body, GETs that return text, and downloads into a
 * file, with optional pinning of HTTPS to a certificate given as a string. Each public entry point
 * hands off to a private worker that opens the connection through doOpenConnection. For https URLs
 * with a certificate, the worker first records the current thread's expected host in
 * threadHostMap, then applyTlsPinning installs a CertPinningTrustManager that reads that entry
 * during the handshake. Failures are reported to SdkReporter and become null, an empty string or
 * status 600 instead of exceptions; POSTs also reset the shared timeouts and report timing.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.welritix.android.common.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class HttpRequester {
    // Expected host of the TLS connection made by each thread, keyed by thread id; threads put
    // and read it at once, so access is synchronized.
    public static volatile Map threadHostMap = Collections.synchronizedMap(new HashMap());
    private static volatile HashMap pendingHostMap = new HashMap();
    private static Context context = null;
    /**
     * Shared by every thread and read when a connection is opened; sendPost puts both timeouts
     * back to 60000 ms after each POST, so a raised value lasts only until the next POST finishes.
     */
    public static int connectTimeout = 60000;
    public static int readTimeout = 60000;
    private static final int defaultConnectTimeout = 60000;
    private static final int defaultReadTimeout = 60000;
    /**
     * Lies outside the standard HTTP status range, so callers can tell a local failure (exception,
     * no connection, nothing to send) from a status the server returned.
     */
    private static final int errorStatusCode = 600;

    /**
     * The "default" content type is never sent as a header; it only makes readResponse read the
     * body as text lines, because any non-empty value other than "gzip" does.
     */
    public static HttpResponse post(Context context, String host, String serverIp, String strUrl, String certString, byte[] postData, String sign) {
        return postWithSign(context, host, serverIp, strUrl, certString, postData, "default", sign);
    }

    /**
     * Host and pinned certificate both come from the HostConfig, so the host checked against the
     * certificate is the configured one and not necessarily the URL's host.
     */
    public static HttpResponse postWithHostConfig(Context context, HostConfig hostConfig, String strUrl, byte[] postData, String sign) {
        HttpRequester.context = context;
        return postInternal(hostConfig.getHost(), "", strUrl, hostConfig.getCert(), postData, "default", hostConfig, sign, null);
    }

    public static HttpResponse postWithSign(Context context, String host, String serverIp, String strUrl, String certString, byte[] postData, String contentType, String sign) {
        return postWithContext(context, host, serverIp, strUrl, certString, postData, contentType, sign, null);
    }

    public static HttpResponse postWithContext(Context context, String host, String serverIp, String strUrl, String certString, byte[] postData, String contentType, String sign, String authHeader) {
        HttpRequester.context = context;
        return postInternal(host, serverIp, strUrl, certString, postData, contentType, null, sign, authHeader);
    }

    /**
     * With no certificate there is no pinning, and the connection uses the platform's default
     * trust.
     */
    public static String get(String strUrl, boolean gzipped) {
        return doGet(strUrl, null, gzipped);
    }

    public static String getWithHost(String strUrl, String certString, boolean gzipped) {
        return doGet(strUrl, certString, gzipped);
    }

    /**
     * With useCa and a certificate, the factory trusts only servers that CertPinningTrustManager
     * accepts; otherwise init with null managers uses the platform defaults. The current thread
     * must already have an entry in threadHostMap, or every pinned handshake is rejected with "No
     * valid host provided!". Returns null if the TLS context cannot be created or initialised.
     */
    public static SSLSocketFactory createSslSocketFactory(boolean useCa, X509Certificate cert) {
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            try {
                if (useCa && null != cert) {
                    CertPinningTrustManager trust = new CertPinningTrustManager(cert);
                    sslContext.init(null, new TrustManager[]{trust}, null);
                } else {
                    sslContext.init(null, null, null);
                }
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (Throwable e) {
                SdkReporter.postSDKError(e);
            }
            return sslSocketFactory;
        } catch (Throwable e1) {
            SdkReporter.postSDKError(e1);
            return sslSocketFactory;
        }
    }

    // gzipped: the response body is gzip-compressed and decoded as UTF-8.
    private static String doGet(String strUrl, String certString, boolean gzipped) {
        // A null or empty URL returns null, while any later failure returns an empty string, so
        // callers can tell the two cases apart.
        if (TextUtils.isEmpty(strUrl)) {
            return null;
        }
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();
        try {
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) openConnection(url, null, false, null);
            // The host is put in the map before pinning because the handshake happens later, at
            // getResponseCode, and the trust manager looks up this thread's entry then. If pinning
            // fails it returns null, the next call throws, and the result is "".
            if (strUrl.toLowerCase().startsWith("https") && !TextUtils.isEmpty(certString)) {
                threadHostMap.put(Long.valueOf(Thread.currentThread().getId()), url.getHost());
                connection = applyTlsPinning(connection, certString);
            }
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            // Any status other than 200 is returned as its decimal text, so a 404 yields "404"
            // instead of a body.
            if (code != 200) {
                return String.valueOf(code);
            }
            if (gzipped) {
                response.append(new String(gunzipToBytes(connection.getInputStream()), "utf-8"));
            } else {
                // Uses the platform default charset, and readLine drops the line terminators, so a
                // body of "a\nb" comes back as "ab".
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    response.append(line);
                    // 104857600 is 100 × 1024 × 1024 characters, checked after each appended line,
                    // so the text can pass the limit by up to one line before the exception.
                    if (response.length() > 104857600) {
                        throw new RuntimeException("Input stream more than 100 MB size limit");
                    }
                }
            }
        } catch (Throwable e) {
            SdkReporter.postSDKError(e);
            // a body cut short is not returned as if it were whole
            response.setLength(0);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable ignored) {
            }
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Throwable ignored) {
            }
        }
        return response.toString();
    }

    /**
     * Returns null if the stream is not valid gzip or a read fails. Both callers pass the result
     * to new String, which then throws inside their own try, so they end up with an empty string.
     */
    private static byte[] gunzipToBytes(InputStream is) {
        byte[] result = null;

        GZIPInputStream gzin = null;
        ByteArrayOutputStream out = null;
        try {
            gzin = new GZIPInputStream(is);
            byte[] buffer = new byte[1024];
            out = new ByteArrayOutputStream();
            while (true) {
                int count = gzin.read(buffer, 0, buffer.length);
                if (count == -1) {
                    break;
                }
                out.write(buffer, 0, count);
            }
            result = out.toByteArray();
            out.flush();
        } catch (Throwable e) {
            SdkReporter.postSDKError(e);
        } finally {
            // If the GZIPInputStream constructor throws, out and gzin are still null; the
            // resulting NullPointerExceptions from close are swallowed here.
            try {
                out.close();
            } catch (Throwable e) {
            }
            try {
                gzin.close();
            } catch (Throwable e) {
            }
        }
        return result;
    }

    /**
     * Accepts a server only if its leaf certificate (chain[0]) names the pinned certificate's
     * subject as issuer, is signed by the pinned key, is within its validity period, and has a
     * common name matching the host stored in threadHostMap for the calling thread. Later entries
     * in the chain are never examined.
     */
    static class CertPinningTrustManager implements X509TrustManager {
        X509Certificate cert = null;

        CertPinningTrustManager(X509Certificate cert) {
            this.cert = cert;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (chain.length == 0) {
                throw new CertificateException("Empty server certificate chain!");
            }
            // The cheap DN comparison rejects certificates from other issuers before any signature
            // work. If the pinned certificate is null, this line throws NullPointerException, so
            // every handshake fails.
            if (!chain[0].getIssuerDN().equals(this.cert.getSubjectDN())) {
                throw new CertificateException("Server certificate has incorrect issuer!");
            }
            try {
                // Extracts the CN value from the subject DN: "CN=api.example.com, O=X" gives
                // "api.example.com". With no "CN=", the whole DN string is compared instead.
                String commonName = chain[0].getSubjectDN().getName();
                int cnStart = commonName.indexOf("CN=");
                if (cnStart >= 0) {
                    commonName = commonName.substring(cnStart + 3);
                    int cnEnd = commonName.indexOf(",");
                    if (cnEnd >= 0) {
                        commonName = commonName.substring(0, cnEnd);
                    }
                }
                // Compare only the last two labels of the certificate's common name.
                String[] items = commonName.split("\\.");
                if (items.length >= 2) {
                    commonName = items[items.length - 2] + "." + items[items.length - 1];
                }
                // Entries are only ever put and never removed, so a thread's entry holds the host
                // from its latest request that set one.
                if (HttpRequester.threadHostMap.containsKey(Long.valueOf(Thread.currentThread().getId()))) {
                    String expectedHost = ((String) HttpRequester.threadHostMap.get(Long.valueOf(Thread.currentThread().getId()))).toLowerCase();
                    String certDomain = commonName.toLowerCase();
                    // With certDomain "example.com", the host "example.com" passes by equality and
                    // "x.example.com" passes by suffix, but "badexample.com" fails because the
                    // suffix must start with a dot. An empty name is always rejected.
                    if (certDomain.isEmpty() || !(expectedHost.equals(certDomain) || expectedHost.endsWith("." + certDomain))) {
                        throw new CertificateException("Server certificate has incorrect host name!");
                    }
                    // verify throws if chain[0] was not signed with the pinned key, and
                    // checkValidity throws if it has expired or is not yet valid; either aborts
                    // the handshake.
                    chain[0].verify(this.cert.getPublicKey());
                    chain[0].checkValidity();
                    return;
                }
                throw new CertificateException("No valid host provided!");
            } catch (Throwable e) {
                SdkReporter.postSDKError(e);
                if (e instanceof CertificateException) {
                    throw (CertificateException) e;
                }
                throw new CertificateException(e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    /**
     * Returns the MD5 hex digest of the saved bytes, or null if the status is not 200 or any step
     * fails.
     */
    public static String download(String strUrl, File saveFile) {
        return doDownloadWithMd5(strUrl, null, saveFile);
    }

    public static String downloadWithHost(String strUrl, String certString, File saveFile) {
        return doDownloadWithMd5(strUrl, certString, saveFile);
    }

    /**
     * On status 200, the result's responseMsg holds a JSON object of the requested response
     * headers instead of a body.
     */
    public static HttpResponse downloadWithHeaders(String strUrl, String certString, File saveFile, String[] headers) {
        return doDownloadWithHeaders(strUrl, certString, saveFile, headers);
    }

    private static HttpResponse doDownloadWithHeaders(String strUrl, String certString, File saveFile, String[] headers) {
        HttpResponse result = new HttpResponse(errorStatusCode);
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) openConnection(url, null, false, null);
            if (strUrl.toLowerCase().startsWith("https") && !TextUtils.isEmpty(certString)) {
                threadHostMap.put(Long.valueOf(Thread.currentThread().getId()), url.getHost());
                connection = applyTlsPinning(connection, certString);
            }
            // A status other than 200 is returned as is, with responseMsg "" and no file written.
            result.statusCode = connection.getResponseCode();
            if (result.statusCode == 200) {
                JSONObject responseObj = new JSONObject();
                // headers must not be null. A header the response lacks is left out, because
                // JSONObject.put with a null value removes the key.
                for (String header : headers) {
                    responseObj.put(header, connection.getHeaderField(header));
                }
                result.responseMsg = responseObj.toString();
                InputStream inputStream = connection.getInputStream();
                // The file is created only after a 200 status. A failure during the copy leaves
                // the partly written file behind and sets the status to 600.
                FileOutputStream outputStream = new FileOutputStream(saveFile);
                try {
                    byte[] buf = new byte[4096];
                    while (true) {
                        int length = inputStream.read(buf);
                        if (length == -1) {
                            break;
                        }
                        outputStream.write(buf, 0, length);
                    }
                } finally {
                    outputStream.close();
                    inputStream.close();
                }
            }
        } catch (Throwable e) {
            SdkReporter.postSDKError(e);
            result.statusCode = errorStatusCode;
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Throwable ignored) {
            }
        }
        return result;
    }

    /**
     * The body is written to the file and fed to the digest in the same loop, so the hash matches
     * the bytes written without reading the file again.
     */
    private static String doDownloadWithMd5(String strUrl, String certString, File saveFile) {
        HttpURLConnection connection = null;
        String md5 = null;
        try {
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) openConnection(url, null, false, null);
            if (strUrl.toLowerCase().startsWith("https") && !TextUtils.isEmpty(certString)) {
                threadHostMap.put(Long.valueOf(Thread.currentThread().getId()), url.getHost());
                connection = applyTlsPinning(connection, certString);
            }
            int responseCode = connection.getResponseCode();
            if (200 == responseCode) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    inputStream = connection.getInputStream();
                    outputStream = new FileOutputStream(saveFile);
                    byte[] buf = new byte[4096];
                    while (true) {
                        int length = inputStream.read(buf);
                        if (length == -1) {
                            break;
                        }
                        outputStream.write(buf, 0, length);
                        digest.update(buf, 0, length);
                    }
                } finally {
                    // Close errors are swallowed, but a read or write exception still propagates
                    // to the outer catch after the closes, so a partial download returns null.
                    try {
                        outputStream.close();
                    } catch (Throwable ignored) {
                    }
                    try {
                        inputStream.close();
                    } catch (Throwable ignored) {
                    }
                }
                md5 = Utils.bytesToHexString(digest.digest());
            }
        } catch (Throwable e) {
            SdkReporter.postSDKError(e);
            md5 = null;
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Throwable ignored) {
            }
        }
        return md5;
    }

    /**
     * Catches anything that escapes the worker and turns it into status 600 with an empty body;
     * result is used only on that path.
     */
    private static HttpResponse postInternal(String host, String serverIp, String strUrl, String certString, byte[] postData, String contentType, HostConfig hostConfig, String signHeader, String authHeader) {
        HttpResponse result = new HttpResponse(errorStatusCode);
        try {
            return postInternalWithConfig(strUrl, certString, postData, host, contentType, hostConfig, signHeader, authHeader);
        } catch (Throwable e) {
            SdkReporter.postSDKError(e);
            return result;
        }
    }

    /**
     * The map stores the host argument, not the URL's host, so the URL can name a server by
     * address while the certificate is matched against the logical host.
     */
    private static HttpResponse postInternalWithConfig(String strUrl, String certString, byte[] postData, String host, String contentType, HostConfig hostConfig, String signHeader, String authHeader) {
        try {
            if (strUrl.startsWith("https://")) {
                threadHostMap.put(Long.valueOf(Thread.currentThread().getId()), host);
            }
            URL url = new URL(strUrl);
            URLConnection urlConnection = openConnectionWithConfig(url, host, true, hostConfig, contentType, signHeader, authHeader);
            if (null == urlConnection) {
                // A null connection means doOpenConnection failed and has already reported the
                // error.
                return new HttpResponse(errorStatusCode, "");
            }
            if (strUrl.toLowerCase().startsWith("https")) {
                // certString must not be null (a null throws and becomes status 600); an empty or
                // blank string skips pinning and leaves default trust in place.
                if (!certString.trim().isEmpty()) {
                    urlConnection = applyTlsPinning(urlConnection, certString);
                }
            }
            return sendPost(postData, urlConnection, contentType);
        } catch (Throwable e) {
            SdkReporter.postSDKError(e);
            return new HttpResponse(errorStatusCode, "");
        }
    }

    private static URLConnection openConnection(URL url, String host, boolean isForPost, String authHeader) {
        return doOpenConnection(url, host, isForPost, null, null, "", authHeader);
    }

    private static URLConnection openConnectionWithConfig(URL url, String host, boolean isForPost, HostConfig hostConfig, String contentType, String signHeader, String authHeader) {
        return doOpenConnection(url, host, isForPost, hostConfig, contentType, signHeader, authHeader);
    }

    /**
     * Sends Accept-Encoding and User-Agent as empty values on every request, and sets Host and an
     * empty Content-Type only when a host is given. Returns null, after reporting, if the
     * connection cannot be opened.
     */
    private static URLConnection doOpenConnection(URL url, String host, boolean isForPost, HostConfig hostConfig, String contentType, String signHeader, String authHeader) {
        try {
            URLConnection openConnection = url.openConnection();
            openConnection.setRequestProperty("Accept-Encoding", "");
            openConnection.setRequestProperty("User-Agent", "");
            if (host != null) {
                openConnection.setRequestProperty("Host", host);
                openConnection.setRequestProperty("Content-Type", "");
            }
            // When both version checks pass, "Connection: close" is sent so the connection is not
            // kept alive for reuse.
            if (Utils.isApiLevelAbove(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && SdkUtils.isSdkAtMost(Build.VERSION_CODES.KITKAT)) {
                openConnection.setRequestProperty("Connection", "close");
            }
            openConnection.setDoInput(true);
            if (isForPost) {
                openConnection.setDoOutput(true);
            }
            openConnection.setConnectTimeout(connectTimeout);
            openConnection.setReadTimeout(readTimeout);
            return openConnection;
        } catch (Throwable e) {
            SdkReporter.postSDKError(e);
            return null;
        }
    }

    /**
     * Returns null if the connection is not HTTPS (the cast throws) or if TLS setup fails. Callers
     * then fail on their next call and fall into their own error path.
     */
    private static HttpsURLConnection applyTlsPinning(URLConnection urlConnection, String certString) {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) urlConnection;
            SSLContext context;
            // TLSv1.2 is requested only when Utils.isApiLevelAbove(JELLY_BEAN) holds, and TLSv1
            // otherwise.
            if (Utils.isApiLevelAbove(Build.VERSION_CODES.JELLY_BEAN)) {
                context = SSLContext.getInstance("TLSv1.2");
            } else {
                context = SSLContext.getInstance("TLSv1");
            }
            CertPinningTrustManager trust = new CertPinningTrustManager(parseCertificate(certString));
            context.init(null, new TrustManager[]{trust}, null);
            connection.getHostnameVerifier();
            // Only the socket factory changes, so the connection's own hostname verifier still
            // runs after the trust manager accepts the chain.
            connection.setSSLSocketFactory(context.getSocketFactory());
            return connection;
        } catch (Throwable e) {
            SdkReporter.postSDKError(e);
            return null;
        }
    }

    /**
     * Null or empty data, or a null connection, returns 600 with "" without touching the network.
     */
    private static HttpResponse sendPost(byte[] data, URLConnection urlConnection, String contentType) {
        if (data != null) {
            if (data.length != 0 && urlConnection != null) {
                long startAt = SystemClock.elapsedRealtime();
                InputStream inputStream = null;
                OutputStream outputStream = null;
                HttpURLConnection connection = (HttpURLConnection) urlConnection;
                StringBuffer response = new StringBuffer();
                int responseCode = errorStatusCode;
                try {
                    connection.setRequestMethod("POST");
                    // getOutputStream opens the connection, so the TLS handshake and the
                    // trust-manager check happen here.
                    outputStream = connection.getOutputStream();
                    outputStream.write(data);
                    outputStream.close();
                    responseCode = connection.getResponseCode();
                    // For status 400 and above the body comes from the error stream, so the
                    // server's error text is still captured and reported.
                    if (responseCode >= 400) {
                        inputStream = connection.getErrorStream();
                    } else {
                        inputStream = connection.getInputStream();
                    }
                    response.append(readResponse(contentType, inputStream));
                } catch (Throwable e) {
                    // Ignored; the request outcome is still reported below.
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (Throwable ignored) {
                    }
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Throwable ignored) {
                    }
                    try {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Throwable e) {
                        SdkReporter.postSDKError(e);
                    }
                    // Runs on every path, success or failure, so timeouts a caller raised for this
                    // POST do not carry over to later requests.
                    connectTimeout = defaultConnectTimeout;
                    readTimeout = defaultReadTimeout;
                    // Reporting happens in finally, so even failed POSTs are recorded, with
                    // whatever text was read before the failure.
                    reportRequest(connection, data.length, startAt, response);
                }
                // responseCode stays 600 if the write or the status read throws. If a later read
                // fails, the real status is returned with an empty or partial body.
                return new HttpResponse(responseCode, response.toString());
            }
        }
        return new HttpResponse(errorStatusCode, "");
    }

    /**
     * An empty or null contentType returns "" without reading the stream. "gzip" decompresses with
     * the platform default charset. Any other value reads lines and ends each with '\n', so
     * "a\r\nb" becomes "a\nb\n".
     */
    private static String readResponse(String contentType, InputStream inputStream) {
        StringBuffer response = new StringBuffer();
        BufferedReader reader = null;
        try {
            if (!TextUtils.isEmpty(contentType)) {
                switch (contentType) {
                    case "gzip":
                        response.append(new String(gunzipToBytes(inputStream)));
                        break;
                    default:
                        reader = new BufferedReader(new InputStreamReader(inputStream));
                        while (true) {
                            String line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            response.append(line);
                            response.append('\n');
                            if (response.length() > 104857600) {
                                throw new RuntimeException("Input stream more than 100 MB size limit");
                            }
                        }
                        break;
                }
            }
        } catch (Throwable e) {
            SdkReporter.postSDKError(e);
            response.setLength(0);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable ignored) {
            }
        }
        return response.toString();
    }

    /**
     * Keys go into a TreeMap, so the report lists them in sorted order. Resolving the host can
     * fail; then the exception is reported and no network result is sent.
     */
    private static void reportRequest(HttpURLConnection connection, long reqSize, long startAt, StringBuffer response) {
        try {
            if (connection != null) {
                Map<String, Object> msgMap = new TreeMap();
                URL url = connection.getURL();
                msgMap.put("targetUrl", url.toString());
                msgMap.put("targetIP", InetAddress.getByName(url.getHost()).getHostAddress());
                boolean isOk = false;
                // A 200 reports the request size in bytes and the elapsed time in milliseconds;
                // any other status reports the response text and the code.
                if (connection.getResponseCode() == 200) {
                    msgMap.put("reqSize", Long.valueOf(reqSize));
                    msgMap.put("respTime", Long.valueOf(SystemClock.elapsedRealtime() - startAt));
                    isOk = true;
                } else {
                    msgMap.put("errorMsg", response.toString());
                    msgMap.put("statusCode", Integer.valueOf(connection.getResponseCode()));
                }
                SdkReporter.reportNetworkResult(isOk, msgMap);
            }
        } catch (Throwable e) {
            SdkReporter.postSDKError(e);
        }
    }

    /**
     * Null or blank input returns null without parsing. The string is turned into bytes with the
     * platform default charset and parsed by the X.509 CertificateFactory.
     */
    private static X509Certificate parseCertificate(String certString) {
        X509Certificate cert = null;
        if (!(certString == null || certString.trim().isEmpty())) {
            InputStream inStream = new ByteArrayInputStream(certString.getBytes());
            try {
                cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(inStream);
            } catch (Exception e) {
                // An unparsable certificate yields null.
            } finally {
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return cert;
    }

    static class IpSource {
        static final int resolvedIp = 1;
        static final int successIp = 2;
        static final int savedIp = 3;
        static final int staticIp = 4;

        IpSource() {
        }
    }

    static class HostIpInfo {
        String staticIp = null;
        String resolveIp = null;
        String savedIp = null;
        String successIp = null;
        String host = null;

        HostIpInfo() {
        }
    }

    /**
     * statusCode is either the server's HTTP status or 600 for a local failure. responseMsg is the
     * body text, or for downloadWithHeaders a JSON object of headers.
     */
    public static class HttpResponse {
        public int statusCode;
        public String responseMsg;

        HttpResponse(int statusCode, String responseMsg) {
            this.statusCode = statusCode;
            this.responseMsg = responseMsg;
        }

        HttpResponse(int statusCode) {
            this(statusCode, "");
        }

        public int getStatusCode() {
            return this.statusCode;
        }

        public String getResponseMsg() {
            return this.responseMsg;
        }
    }

    /**
     * These values differ from the ones readResponse acts on: it reads nothing for an empty type
     * and gunzips only for "gzip". Passing EMPTY as the contentType therefore returns no body.
     */
    public class ContentType {
        public static final String FORM = "application/x-www-form-urlencoded";
        public static final String EMPTY = "";
        public static final String UNIVERSAL_STREAM = "application/octet-stream";
        public static final String JSON = "application/json";

        public ContentType() {
        }
    }

    private static void configureHttps(HttpsURLConnection securedConnection) {
    }
}
