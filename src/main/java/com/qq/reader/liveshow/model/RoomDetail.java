package com.qq.reader.liveshow.model;

/**
 * A live room's details: its id, title, host and how many watch.
 */
public class RoomDetail {
    public int roomId;
    public String title;
    public String hostName;
    public String hostAvatar;
    public int memberCount;
}
