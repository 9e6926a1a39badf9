package com.qq.reader.plugin.tts.model;

/**
 * A voice the speech engine offers: its id (to set it by) and its name.
 */
public class VoiceInfo {
    private final String id;
    private final String name;

    public VoiceInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
