/*
 * Accepts a TLS host only when it equals, ignoring case, one of the names in the list given at
 * construction; an empty list rejects every host, and there is no wildcard or subdomain matching.
 */
package com.qq.ads.downloader.core;

import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class HostnameWhitelistVerifier implements HostnameVerifier {
    final List hosts;

    HostnameWhitelistVerifier(List hostList) {
        this.hosts = hostList;
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        for (String allowed : (List<String>) hosts) {
            if (allowed.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }
}
