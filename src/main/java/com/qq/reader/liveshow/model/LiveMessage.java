/*
 * Chat message record whose six string fields map to same-named JSON keys, written out with Gson.
 */
package com.qq.reader.liveshow.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class LiveMessage {

    @SerializedName("content")
    public String content;
    @SerializedName("userId")
    public String userId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("level")
    public String level;
    @SerializedName("timeStamp")
    public String timeStamp;
    @SerializedName("msgType")
    public String msgType;

    /**
     * Builds a new Gson on each call and writes every non-null field under its SerializedName key.
     */
    public String toJson2() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
