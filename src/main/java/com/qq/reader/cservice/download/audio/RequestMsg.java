package com.qq.reader.cservice.download.audio;

import java.util.HashMap;

/**
 * The request of one download: its address and the headers sent with it.
 */
public class RequestMsg {
    public final String url;
    public final HashMap<String, String> headers = new HashMap<String, String>();

    public RequestMsg(String url) {
        this.url = url;
    }
}
