package com.qq.reader.liveshow.model;

/** The live room the user is in: its topic, which the room sets when it is entered. */
public class LiveRoomInfo {
    private static String topic;

    public static String getTopic() {
        return topic;
    }

    public static void setTopic(String roomTopic) {
        topic = roomTopic;
    }
}
