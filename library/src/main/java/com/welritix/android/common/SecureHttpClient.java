/*
 * Sends HTTP GET and POST requests through an HttpClient whose https scheme accepts only
 * certificate chains that lead to one pinned X.509 certificate. The constructor parses the
 * certificate, builds the client with timeouts and a header-rewriting interceptor, registers the
 * pinned socket factory on sslPort, and then resolves the host name into staticIp. Each request
 * method swaps the URL host for staticIp through replaceHostWithIP, while the interceptor puts the
 * original name back in the Host header. Errors are swallowed: the GET methods return null, post
 * returns 600, and sslPost returns 601 for a URL that is not https or cannot be parsed.
 */
package com.welritix.android.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class SecureHttpClient {
    private static final int CONNECT_TIMEOUT = 60000;
    private static final int READ_TIMEOUT = 60000;

    final String host;
    final int sslPort;
    HttpClient client;
    /**
     * Target address that replaces the URL host; resolveDNS overwrites the constructor value
     * whenever the lookup succeeds, so a given static IP only remains if resolution fails.
     */
    String staticIp;

    public SecureHttpClient(String cer, String host, int sslPort) {
        this(readCert(cer), host, null, sslPort);
    }

    public SecureHttpClient(String cer, String host, String staticIP, int sslPort) {
        this(readCert(cer), host, staticIP, sslPort);
    }

    /**
     * Any exception during setup is swallowed, so client can stay null; later calls then throw
     * inside their own try blocks and return null or 600.
     */
    public SecureHttpClient(X509Certificate cert, String host, String staticIp, int sslPort) {
        this.host = host;
        this.sslPort = sslPort;
        this.staticIp = staticIp;

        try {

            SSLSocketFactory sf = new PinnedSSLSocketFactory(cert);
            // Requests go to the resolved IP, so the host name cannot be verified; the pinned certificate is checked instead
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

            Scheme scheme = new Scheme("https", sf, sslPort);

            // The scheme must be registered on this client's own registry after it is built,
            // because the requests use it for every https URL.
            client = prepareHttpClient(host);
            client.getConnectionManager().getSchemeRegistry().register(scheme);

            resolveDNS(this.host);

        } catch (Exception e) {
        }
    }

    public HttpClient getHttpClient() {
        return client;
    }

    /**
     * Returns the body as text only for status 200, read in 64-char chunks with the platform
     * default charset; any other status or any error gives null.
     */
    public final String getUrlAsString(String url) {
        try {
            HttpGet get = new HttpGet(replaceHostWithIP(url));
            HttpResponse resp = getHttpClient().execute(get);
            try {
                if (resp.getStatusLine().getStatusCode() == 200) {
                    InputStream in = resp.getEntity().getContent();
                    Reader reader = new InputStreamReader(in);
                    StringBuilder sb = new StringBuilder();
                    char[] buf = new char[64];
                    int len;
                    while ((len = reader.read(buf)) != -1) {
                        sb.append(buf, 0, len);
                    }
                    return sb.toString();
                }
            } finally {
                // Consuming the entity in finally releases the connection even on non-200
                // responses; a response with no entity throws here and ends in null.
                resp.getEntity().consumeContent();
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Streams a 200 response into file while feeding the same bytes to an MD5 digest, so the
     * returned hex string matches the file contents; for any other status the file is never
     * opened.
     */
    public final String getUrlToFile(String url, File file) {
        try {
            HttpGet get = new HttpGet(replaceHostWithIP(url));
            HttpResponse resp = getHttpClient().execute(get);
            try {
                if (resp.getStatusLine().getStatusCode() == 200) {
                    InputStream in = resp.getEntity().getContent();
                    FileOutputStream fos = new FileOutputStream(file);

                    MessageDigest digester = MessageDigest.getInstance("MD5");
                    try {
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            digester.update(buf, 0, len);
                        }
                    } finally {
                        fos.close();
                    }

                    return Utils.bytesToHexString(digester.digest());
                }
            } finally {
                resp.getEntity().consumeContent();
            }
        } catch (Exception e) {
        }

        return null;
    }

    public int post(String url) {
        return post(url, null);
    }

    public int sslPost(String url) {
        return sslPost(url, null);
    }

    public int sslPost(String url, byte[] content) {
        try {
            URL httpsUrl = new URL(url);

            if (!"https".equalsIgnoreCase(httpsUrl.getProtocol())) {
                return 601;
            }

            return post(url, content);
        } catch (MalformedURLException e) {
            return 601;
        }
    }

    /**
     * A null or zero-length content array sends no entity at all, so both are treated the same.
     */
    public int post(String url, byte[] content) {
        try {
            HttpPost post = new HttpPost(replaceHostWithIP(url));
            if (content != null && content.length > 0) {
                post.setEntity(new ByteArrayEntity(content));
            }

            HttpResponse resp = getHttpClient().execute(post);
            // Draining the entity returns the connection to the manager before the status is read.
            if (resp.getEntity() != null) {
                resp.getEntity().consumeContent();
            }
            return resp.getStatusLine().getStatusCode();
        } catch (Exception e) {
            return 600;
        }
    }

    /**
     * Both timeouts are 60000 ms; host is captured by the interceptor, so each request carries the
     * constructor's host name even though its URL holds an IP.
     */
    private HttpClient prepareHttpClient(final String host) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
        HttpConnectionParams.setTcpNoDelay(params, true);

        DefaultHttpClient client = new DefaultHttpClient(params);
        client.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest req, HttpContext ctx)
                    throws HttpException, IOException {
                // Strip every header except Content-Length and send the original host name
                for (Header header : req.getAllHeaders()) {
                    if (!"Content-Length".equalsIgnoreCase(header.getName())) {
                        req.removeHeader(header);
                    }
                }
                // Set after stripping, so this is the only header besides Content-Length that goes
                // out.
                req.setHeader("Host", host);
            }
        });
        return client;
    }

    /**
     * The text is turned into bytes with the default charset and parsed as X.509; a parse failure
     * returns null, which later makes checkServerTrusted reject every chain.
     */
    private static X509Certificate readCert(String cer) {

        InputStream caInput = new ByteArrayInputStream(cer.getBytes());
        try {
            try {

                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) cf.generateCertificate(caInput);
                caInput = null;
                return cert;

            } catch (Exception e) {
                caInput = null;
            }

        } finally {
            caInput = null;
        }
        return null;
    }

    protected void resolveDNS(String host) {
        try {
            // Only the first address returned for the name is kept.
            InetAddress addr = InetAddress.getByName(host);
            this.staticIp = addr.getHostAddress();
        } catch (UnknownHostException e) {
            // resolve ip error
        }
    }

    protected URI replaceHostWithIP(String httpUrl)
            throws MalformedURLException, URISyntaxException {
        URL url = new URL(httpUrl);
        URL replaced = new URL(url.getProtocol(), staticIp, url.getPort(), url.getFile());
        return replaced.toURI();
    }

    static class PinnedSSLSocketFactory extends SSLSocketFactory {
        /**
         * Field initializers run after the super call, so this context exists before the
         * constructor body initializes it; getInstance can throw NoSuchAlgorithmException, which
         * the constructor declares.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        PinnedSSLSocketFactory(X509Certificate cert) throws NoSuchAlgorithmException,
                KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            // The parent gets no trust store; both createSocket overrides send sockets through
            // sslContext instead, so only PinnedTrustManager decides trust.
            super((KeyStore) null);

            TrustManager tm = new PinnedTrustManager(cert);

            sslContext.init(null, new TrustManager[]{tm}, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

    }

    static class PinnedTrustManager implements X509TrustManager {
        X509Certificate cert;

        PinnedTrustManager(X509Certificate cert) {
            this.cert = cert;
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // not implemented
        }

        /**
         * Walks the chain from the leaf: a certificate equal to the pin ends the check with
         * success, otherwise it must verify against the next certificate, and the last one against
         * the pin. For [leaf, intermediate] pinned to a root, the leaf is checked with the
         * intermediate key, then the intermediate with the root key, and the method returns; a
         * chain [leaf] pinned to that same leaf returns on the first equality check.
         */
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (chain == null || chain.length == 0 || this.cert == null) {
                throw new CertificateException("no trusted cert");
            }
            try {
                // Every certificate must be signed by the next one, up to the pinned certificate
                for (int i = 0; i < chain.length; i++) {
                    if (chain[i].equals(this.cert))
                        return;
                    X509Certificate issuer = i + 1 < chain.length ? chain[i + 1] : this.cert;
                    chain[i].verify(issuer.getPublicKey());
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException("no trusted cert", e);
            }
        }


        public X509Certificate[] getAcceptedIssuers() {
            // not implemented
            return null;
        }

    }
}
