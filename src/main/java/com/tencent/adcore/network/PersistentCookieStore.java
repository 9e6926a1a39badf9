/*
 * Keeps HTTP cookies in memory, keyed by cookie domain and then by cookie name, and saves them to
 * a SharedPreferences file so they outlast the process. The constructor reloads saved entries and
 * drops any already past their expiry; each entry is a hex string of a Java-serialized
 * AdCoreSerializableCookie. add and addCookie record a cookie with a computed expiry date. get
 * returns login cookies from AdCoreStore plus stored cookies whose domain covers the request host,
 * and persistCookies writes the current set back out. Expiry is checked against the current time
 * on load, on get and on persist, and expired entries found in memory are removed.
 */
package com.tencent.adcore.network;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.service.AdCoreStore;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PersistentCookieStore implements CookieStore
{
    /**
     * The outer key is the cookie domain as given (possibly with a leading dot) and the inner key
     * the cookie name, so a later cookie with the same domain and name replaces the earlier one.
     * Both levels are concurrent maps, so iterating while removing or adding from other threads
     * does not throw.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, ExpiringCookie>> cookieMap =
            new ConcurrentHashMap<>();

    /**
     * Mode 0 is private mode; persistCookies writes each entry's key as domain plus name and its
     * value as the hex-encoded serialized cookie.
     */
    private final SharedPreferences prefs =
        AdCoreUtils.CONTEXT.getSharedPreferences("ad.CookiePrefsFile", 0);

    public PersistentCookieStore() {
        Map<String, ?> cookiesMap = prefs.getAll();
        SLog.d("AdCorePersistentCookieStore", "AdCorePersistentCookieStore, cookiesMap: "
            + (cookiesMap != null ? cookiesMap.keySet() : null));

        if (cookiesMap != null) {
            for (Map.Entry<String, ?> entry : cookiesMap.entrySet()) {
                Object value = entry.getValue();
                if (value != null && value instanceof String) {
                    // Only the stored value is used; the domain is rebuilt from the decoded cookie
                    // itself, so the preference key's text does not matter here.
                    AdCoreSerializableCookie decodedSerCookie = deserializeCookie((String)value);
                    if (decodedSerCookie != null) {
                        HttpCookie decodedCookie = decodedSerCookie.getCookie();
                        Date expiredTime = decodedSerCookie.getExpiryDate();
                        // t stays 0 when no expiry was saved, and the check below treats 0 like an
                        // expired cookie, so such entries are not loaded.
                        int t = 0;
                        if (expiredTime != null) {
                            t = expiredTime.compareTo(new Date());
                        }

                        SLog.d("AdCorePersistentCookieStore", "AdCorePersistentCookieStore, decodedCookie: "
                            + (decodedCookie != null ? decodedCookie.getName() : null) + ", t: " + t
                            + ", decodedSerCookie: " + decodedSerCookie);
                        // Only cookies whose expiry is strictly after now and whose domain is
                        // non-null are loaded; ConcurrentHashMap rejects null keys.
                        if (decodedCookie != null && t > 0 && decodedCookie != null) {
                            String domain = decodedCookie.getDomain();
                            if (domain != null) {
                                ConcurrentHashMap<String, ExpiringCookie> tempMap = cookieMap.get(domain);
                                if (tempMap == null) {
                                    tempMap = new ConcurrentHashMap<>();
                                    cookieMap.put(domain, tempMap);
                                }
                                tempMap.put(decodedCookie.getName(), new ExpiringCookie(decodedCookie, expiredTime));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The cookie's domain must be non-null because ConcurrentHashMap.get throws on a null key; add
     * ensures this by filling an empty domain with the host.
     */
    public void addCookie(HttpCookie cookie) {
        String domain = cookie.getDomain();
        String name = cookie.getName();
        ConcurrentHashMap<String, ExpiringCookie> tempMap = cookieMap.get(domain);
        if (tempMap == null) {
            tempMap = new ConcurrentHashMap<>();
            // putIfAbsent keeps a map another thread may have inserted between the get and this
            // put, so cookies added concurrently to the same domain are not lost.
            ConcurrentHashMap<String, ExpiringCookie> existing = cookieMap.putIfAbsent(domain, tempMap);
            if (existing != null) {
                tempMap = existing;
            }
        }

        // An already expired cookie acts as a deletion: any stored cookie with that name under the
        // domain is removed instead of being stored.
        boolean ifCookieExpired = cookie.hasExpired();

        SLog.d("AdCorePersistentCookieStore", "addCookie, domain: " + domain + ", name: " + name + ", hasExpired: " + ifCookieExpired);
        if (!ifCookieExpired) {
            Date expiredTime;
            // Max-age -1 marks a session cookie; it gets an expiry of Integer.MAX_VALUE seconds
            // after the epoch, so it stays until replaced or removed.
            if (cookie.getMaxAge() == -1) {
                expiredTime = new Date(Integer.MAX_VALUE * 1000L);
            } else {
                // For example, max-age 3600 gives an expiry of now plus 3,600,000 ms.
                expiredTime = new Date(System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            }
            tempMap.put(name, new ExpiringCookie(cookie, expiredTime));
        } else {
            tempMap.remove(name);
        }
    }

    /**
     * commit writes the cleared file synchronously before memory is emptied, so nothing remains in
     * either place afterwards.
     */
    public void clear() {
        SharedPreferences.Editor prefsWriter = prefs.edit();
        prefsWriter.clear();
        prefsWriter.commit();
        cookieMap.clear();
    }

    @Override
    public List<HttpCookie> getCookies() {
        return null;
    }

    /**
     * Returns null for a null cookie or when Java serialization throws; otherwise the serialized
     * bytes as an uppercase hex string, two characters per byte.
     */
    protected String serializeCookie(AdCoreSerializableCookie cookie) {
        String serializeCookie = null;
        if (cookie != null) {
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            try {
                new ObjectOutputStream(boas).writeObject(cookie);
            } catch (Exception e) {
                return serializeCookie;
            }
            serializeCookie = toHexString(boas.toByteArray());
        }

        return serializeCookie;
    }

    /**
     * Reverses serializeCookie. Any failure, including a null or odd-length string or bytes that
     * do not deserialize to an AdCoreSerializableCookie, is logged and yields null, which the
     * constructor skips.
     */
    protected AdCoreSerializableCookie deserializeCookie(String cookieString) {
        SLog.d("AdCorePersistentCookieStore", "decodeSerCookie, cookieString: "
            + (cookieString != null ? cookieString.length() : 0));
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            byte[] cookieBytes = hexToBytes(cookieString);
            bais = new ByteArrayInputStream(cookieBytes);
            ois = new ObjectInputStream(bais);
            return (AdCoreSerializableCookie)ois.readObject();
        } catch (Throwable t) {
            SLog.e("AdCorePersistentCookieStore", "decodeCookie failed", t);
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (Throwable t) {
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (Throwable t) {
                }
            }
        }

        return null;
    }

    protected String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // process each byte in the array
        for (byte theByte : bytes) {
            // Masking gives the unsigned value, e.g. byte -5 becomes 251, written as FB; values
            // below 16 get a leading 0 so each byte takes exactly two characters, e.g. 10 becomes
            // 0A.
            int singleUnsignedByte = (theByte & 0x000000FF);

            if (singleUnsignedByte < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(singleUnsignedByte));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Expects an even-length hex string; each pair becomes one byte, e.g. "0A" gives 0*16+10 = 10.
     * An odd length makes charAt(i+1) throw past the end.
     */
    protected byte[] hexToBytes(String str) {
        int len = str.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i+1), 16));
        }

        return bytes;
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        // Null arguments are ignored, and so is a URI without a host.
        if (uri == null || cookie == null) {
            return;
        }

        String host = uri.getHost();
        SLog.d("AdCorePersistentCookieStore", "add, host: " + host);
        if (!TextUtils.isEmpty(host)) {
            String cookieDomain = cookie.getDomain();
            SLog.d("AdCorePersistentCookieStore", "add, domain: " + cookieDomain);
            // A cookie whose domain does not cover the host is dropped; an empty domain always
            // matches and is replaced with the host before storing.
            if (domainMatches(host, cookieDomain)) {
                if (TextUtils.isEmpty(cookieDomain)) {
                    cookie.setDomain(host);
                }
                addCookie(cookie);
            }
        }
    }

    @SuppressLint("DefaultLocale") @Override
    public List<HttpCookie> get(URI uri) {
        SLog.d("AdCorePersistentCookieStore", "get, uri: " + uri);
        // Login cookies come first, then stored ones; the same name can appear in both, since
        // nothing removes duplicates.
        List<HttpCookie> cookieList = new ArrayList<>();
        if (uri != null) {
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host)) {
                List<HttpCookie> loginCookies = getLoginCookies(uri.toString());
                if (loginCookies != null) {
                    cookieList.addAll(loginCookies);
                }

                Set<String> keySet = cookieMap.keySet();
                for (String k : keySet) {
                    if (host != null) {
                        // Stored keys may carry a leading dot; it is dropped before matching, and
                        // domainMatches would strip it as well.
                        final String mapKey = k.startsWith(".") ? k.replaceFirst(".", "") : k;
                        if (domainMatches(host, mapKey)) {
                            ConcurrentHashMap<String, ExpiringCookie> tempMap = cookieMap.get(k);
                            if (tempMap != null) {
                                Set<Map.Entry<String, ExpiringCookie>> entrySet = tempMap.entrySet();
                                for (Map.Entry<String, ExpiringCookie> e : entrySet) {
                                    if (e != null) {
                                        ExpiringCookie richCookie = e.getValue();
                                        if (richCookie != null) {
                                            HttpCookie cookie = richCookie.getCookie();
                                            if (cookie != null) {
                                                String name = e.getKey();
                                                Date expiredTime = richCookie.getExpiryDate();
                                                int t = 0;
                                                if (expiredTime != null) {
                                                    t = expiredTime.compareTo(new Date());
                                                }
                                                SLog.d("AdCorePersistentCookieStore", "get, cookie: " + cookie.getName() + ", t: " + t);
                                                // Expired cookies are removed from memory as they
                                                // are found instead of being returned; removing
                                                // during iteration is allowed on a
                                                // ConcurrentHashMap.
                                                if (t <= 0) {
                                                    cookieMap.get(k).remove(name);
                                                } else {
                                                    cookieList.add(cookie);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return cookieList;
    }

    /**
     * Returns null unless the URL's host is within the login cookie domain. Each ';'-separated pair is
     * parsed on its own, so it becomes its own cookie and is not read as an attribute of the
     * previous one. Pairs that fail to parse are skipped.
     */
    private List<HttpCookie> getLoginCookies(String url) {
        List<HttpCookie> cookieList = null;
        // If the configured login domain is empty, domainMatches returns true and the login
        // cookies are returned for every host.
        if (url != null && domainMatches(URI.create(url).getHost(), AdCoreConfig.getLoginCookieDomain())) {
            AdCoreStore coreStore = AdCoreStore.getInstance();
            String loginCookies = coreStore.getLoginCookie();
            if (!TextUtils.isEmpty(loginCookies)) {
                // An empty stored login string also leaves the result null; get skips a null list.
                cookieList = new ArrayList<>();
                String[] strArray = loginCookies.split(";");
                for (String str : strArray) {
                    try {
                        String tempStr = str.trim();
                        if (!TextUtils.isEmpty(tempStr)) {
                            List<HttpCookie> subList = HttpCookie.parse(tempStr);
                            if (subList != null) {
                                cookieList.addAll(subList);
                            }
                        }
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        }

        return cookieList;
    }

    private static boolean domainMatches(String host, String domain) {
        if (TextUtils.isEmpty(domain)) {
            return true;
        }
        if (host == null) {
            return false;
        }
        String d = domain.startsWith(".") ? domain.substring(1) : domain;
        return host.equals(d) || host.endsWith("." + d);
    }

    @Override
    public List<URI> getURIs() {
        return null;
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // The result becomes true once any stored domain key is a suffix of the host, even if no
        // cookie of that name was stored under it.
        boolean result = false;
        String host = uri.getHost();
        Set<String> keySet = cookieMap.keySet();
        for (String k : keySet) {
            if (host.endsWith(k)) {
                if (cookieMap.get(k) != null) {
                    cookieMap.get(k).remove(cookie.getName());
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public boolean removeAll() {
        // The result is taken before clearing: true when any domain key exists, even one whose
        // cookie map is empty.
        boolean result = !cookieMap.isEmpty();
        clear();
        return result;
    }

    public void persistCookies() {
        // Nothing is saved until this method is called; it is the only one that writes cookie
        // entries to storage.
        SharedPreferences.Editor prefsWriter = prefs.edit();
        // Entries are rewritten from memory, so cookies no longer held are not kept.
        prefsWriter.clear();
        Set<String> keySet = cookieMap.keySet();
        for (String k : keySet) {
            ConcurrentHashMap<String, ExpiringCookie> domainMap = cookieMap.get(k);
            if (domainMap == null) {
                continue;
            }
            Set<Map.Entry<String, ExpiringCookie>> entrySet = domainMap.entrySet();
            for (Map.Entry<String, ExpiringCookie> e : entrySet) {
                if (e != null) {
                    String cookieName = e.getKey();
                    ExpiringCookie richCookie = e.getValue();
                    if (richCookie != null) {
                        HttpCookie cookie = richCookie.getCookie();
                        if (cookie != null) {
                            Date expiredTime = richCookie.getExpiryDate();
                            int t = 0;
                            if (expiredTime != null) {
                                t = expiredTime.compareTo(new Date());
                            }

                            SLog.d("AdCorePersistentCookieStore", "persistentCookies, name: " + cookieName
                                    + ", cookie: " + cookie.getName()
                                    + ", ExpiredTime: " + expiredTime
                                    + ", compare ret: " + t);
                            // Expired cookies are dropped from memory as well as left out of
                            // storage.
                            if (t <= 0) {
                                domainMap.remove(cookieName);
                            } else {
                                try {
                                    AdCoreSerializableCookie serCookie =
                                        new AdCoreSerializableCookie(cookie, expiredTime);
                                    // The key is the domain followed directly by the name, e.g.
                                    // domain a.com and name uid give a.comuid; the constructor
                                    // ignores keys, so only their uniqueness matters.
                                    prefsWriter.putString(k + cookieName, serializeCookie(serCookie));
                                } catch (Throwable th) {
                                    // do nothing
                                }
                            }
                        }
                    }
                }
            }
        }

        // apply writes asynchronously, unlike the commit in clear.
        prefsWriter.apply();
    }

    /**
     * Returns the value of a cookie named appuser (in any case) stored under a domain key ending
     * with AdCoreConfig.L_QQ_DOMAIN. If several match, the last one reached in map iteration order
     * wins; if none match, null. Expiry is not checked here.
     */
    public String getAppUserValue() {
        String value = null;
        Set<String> keySet = cookieMap.keySet();
        for (String k : keySet) {
            Set<Map.Entry<String, ExpiringCookie>> entrySet = cookieMap.get(k).entrySet();
            for (Map.Entry<String, ExpiringCookie> e : entrySet) {
                ExpiringCookie richCookie = e.getValue();
                if (richCookie != null) {
                    HttpCookie cookie = richCookie.getCookie();
                    if (cookie != null) {
                        if ("appuser".equalsIgnoreCase(cookie.getName())
                            && k != null && k.endsWith(AdCoreConfig.L_QQ_DOMAIN)) {
                            value = cookie.getValue();
                        }
                    }
                }
            }
        }

        return value;
    }
}
