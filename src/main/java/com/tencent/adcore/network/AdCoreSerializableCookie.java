/*
 * Lets a cookie and its expiry be stored by Java serialization: the default fields carry the
 * expiry, then writeObject appends the cookie's attributes, which readObject reads back in the
 * same order to build a new HttpCookie.
 */
package com.tencent.adcore.network;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;
import java.util.Date;

/**
 * A cookie and its expiry in a form Java serialization can store (HttpCookie itself is not
 * Serializable, so its fields are written one by one).
 */
public class AdCoreSerializableCookie implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient HttpCookie cookie;
    private Date expiryDate;

    public AdCoreSerializableCookie(HttpCookie cookie, Date expiryDate) {
        this.cookie = cookie;
        this.expiryDate = expiryDate;
    }

    public HttpCookie getCookie() {
        return cookie;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    /**
     * Only name, value, domain, path, max age, secure flag and version are written; other
     * HttpCookie attributes come back at their defaults.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getPath());
        out.writeLong(cookie.getMaxAge());
        out.writeBoolean(cookie.getSecure());
        out.writeInt(cookie.getVersion());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reads must match the writes' order exactly; the name is read before the value because
        // Java evaluates arguments left to right.
        cookie = new HttpCookie((String) in.readObject(), (String) in.readObject());
        cookie.setDomain((String) in.readObject());
        cookie.setPath((String) in.readObject());
        cookie.setMaxAge(in.readLong());
        cookie.setSecure(in.readBoolean());
        cookie.setVersion(in.readInt());
    }
}
