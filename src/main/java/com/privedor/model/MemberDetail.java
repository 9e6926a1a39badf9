package com.privedor.model;

/**
 * A member of a live room as the server sends it: state 5 and up is shut up; role 1 is an admin,
 * 2 the host; gender 0 male, 1 female; readTime in milliseconds.
 */
public class MemberDetail {
    public int state;
    public int role;
    public int gender;
    public int monthStatus;
    public int vipLevel;
    public int rankLevel;
    public long readTime;
    public long praiseCount;
    public long contribution;
}
