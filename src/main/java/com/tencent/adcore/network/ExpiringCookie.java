/*
 * Pairs a cookie with its expiry date in final fields, without the custom serialization of
 * AdCoreSerializableCookie; neither value is checked for null.
 */
package com.tencent.adcore.network;

import java.net.HttpCookie;
import java.util.Date;

/**
 * A cookie with the moment it expires.
 */
public class ExpiringCookie {
    private final HttpCookie cookie;
    private final Date expiryDate;

    public ExpiringCookie(HttpCookie cookie, Date expiryDate) {
        this.cookie = cookie;
        this.expiryDate = expiryDate;
    }

    public HttpCookie getCookie() {
        return cookie;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }
}
