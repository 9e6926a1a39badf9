package com.qq.reader.plugin.audiobook.core;

/**
 * The audio book player: service is the player service while one is bound, else null.
 */
public class AudioBookPlayer {

    public static PlayerService service;

    public interface PlayerService {
        int getPlayState();

        SongInfo getCurrentItem();
    }
}
