/*
 * Sorts a host into one of three routes when the object is built and answers whether it may still
 * be used. The gateway host never expires, while the mirror host and any other direct host stay
 * usable for a fixed time after construction.
 */
package com.qq.reader.common.conn.endpoint;

public class HostEndpoint {
    private boolean cdnRoute = false;
    private long expireTime = -1;
    private String host;
    private String networkType;
    private String proxyHost;
    private boolean tgwRoute = false;
    /**
     * Lifetime of a cdn or direct entry: 1800000 ms, which is 30 minutes. Field initialisers run
     * before the constructor body, so this value is already set when expireTime is computed.
     */
    private int ttlMillis = 1800000;

    public HostEndpoint(String networkType, String proxyHost, String host) {
        this.networkType = networkType;
        this.proxyHost = proxyHost;
        this.host = host;
        if ("primary-gateway.example".equals(this.host)) {
            this.tgwRoute = true;
            this.cdnRoute = false;
        } else if ("edge-mirror.example".equals(this.host)) {
            this.tgwRoute = false;
            this.cdnRoute = true;
            this.expireTime = System.currentTimeMillis() + this.ttlMillis;
        } else {
            this.expireTime = System.currentTimeMillis() + this.ttlMillis;
        }
    }

    public String getHost() {
        return this.host;
    }

    public boolean isWifi() {
        // A plain, case-sensitive substring test; a null network type counts as not wifi.
        return this.networkType != null && this.networkType.indexOf("wifi") != -1;
    }

    public boolean isTgw() {
        return this.tgwRoute;
    }

    public boolean isCdn() {
        return this.cdnRoute;
    }

    public boolean isAvailable() {
        return isCdnValid() || isTgwRoute() || isDirectValid();
    }

    private boolean isTgwRoute() {
        return this.tgwRoute;
    }

    private boolean isCdnValid() {
        return this.cdnRoute && System.currentTimeMillis() < this.expireTime;
    }

    private boolean isDirectValid() {
        return (this.tgwRoute || this.cdnRoute || System.currentTimeMillis() >= this.expireTime) ? false : true;
    }
}
