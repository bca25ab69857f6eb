/*
 * An immutable pair of host name and certificate text, set once in the constructor and read
 * through getters.
 */
package com.tendcloud.tenddata.game;

/**
 * A server to post to: its host name and the PEM certificate pinned for it ("" for none).
 */
public class HostConfig {
    private final String host;
    private final String cert;

    public HostConfig(String host, String cert) {
        this.host = host;
        this.cert = cert;
    }

    public String getHost() {
        return host;
    }

    public String getCert() {
        return cert;
    }
}
