package com.tencent.tads.data;

/**
 * The splash index of one channel as a response names it.
 */
public class SplashAdItem {
    private final String channel;
    private final TadLocItem locItem;

    public SplashAdItem(String channel, TadLocItem locItem) {
        this.channel = channel;
        this.locItem = locItem;
    }

    public String getChannel() {
        return channel;
    }

    public TadLocItem getLocItem() {
        return locItem;
    }
}
