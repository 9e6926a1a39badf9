package com.qq.reader.common.conn.endpoint;

/**
 * The app's connection to its server: the online state the server last pushed ("online" push
 * action).
 */
public class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();

    private volatile String onlineState = "";

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public void setOnlineState(String state) {
        onlineState = state == null ? "" : state;
    }

    public String getOnlineState() {
        return onlineState;
    }
}
