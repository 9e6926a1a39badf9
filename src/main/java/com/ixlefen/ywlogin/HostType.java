package com.ixlefen.ywlogin;

/**
 * The account server the SDK talks to: the release server, or the test server (which also turns on
 * the SDK's log, Urls.isDebug).
 */
public enum HostType {
    RELEASE,
    TEST
}
