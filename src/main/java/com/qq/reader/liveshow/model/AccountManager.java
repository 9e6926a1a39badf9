package com.qq.reader.liveshow.model;

/**
 * The account in the live room: the user's id there and whether the user hosts the room. The room
 * sets them when it is entered.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    private String userId = "";
    private boolean host;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public boolean isHost() {
        return host;
    }

    public void setHost(boolean host) {
        this.host = host;
    }
}
