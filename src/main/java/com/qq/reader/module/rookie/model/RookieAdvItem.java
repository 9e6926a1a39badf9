package com.qq.reader.module.rookie.model;

/**
 * A new-reader offer shown at one place in the app; type tells which offer it is (31: free
 * reading for signing in).
 */
public class RookieAdvItem {
    public int type;
}
