package com.privedor.model;

/**
 * The figures of a live show that has ended, for its host, as the server sends them.
 */
public class HostEndInfo {
    /** A count as shown: its number and its unit ("1.2" and "k"). */
    public static class Count {
        public String number;
        public String unit;
    }

    public String name;
    public String avatarUrl;
    public int authorLevel;
    public String liveTime;
    public Count memberCount;
    public Count admireCount;
    public long income;
    public String authorId;
    public String authorName;
    public String authorIcon;
}
