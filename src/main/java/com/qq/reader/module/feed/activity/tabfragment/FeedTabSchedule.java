/*
 * Holds a tab's scheduled time window and classifies it against the current clock; a zero start or
 * end leaves that side of the window open.
 */
package com.qq.reader.module.feed.activity.tabfragment;

//频道排期规划
public class FeedTabSchedule {
    private long startTime;
    private long endTime;

    private String id;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * If both times are zero, the tab is always active; a start one hour ahead makes isPending
     * true and isActive false.
     */
    public boolean isPending(){
        return startTime != 0 && startTime > System.currentTimeMillis();
    }

    public boolean isEnded(){
        return endTime != 0 && endTime < System.currentTimeMillis();
    }

    public boolean isActive(){
        return !isEnded() && !isPending();
    }

}
