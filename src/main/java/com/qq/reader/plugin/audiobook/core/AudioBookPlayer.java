package com.qq.reader.plugin.audiobook.core;

/**
 * The audio book player: service is the player service while one is bound, else null.
 */
public class AudioBookPlayer {

    /**
     * Stops the player service's playing and the service itself.
     */
    public static void stopPlay(android.content.Context context) {
        context.sendBroadcast(new android.content.Intent(PlayerActions.SERVICE_EXIT_ACTION).setPackage(context.getPackageName()));
    }

    public static PlayerService service;

    public interface PlayerService {
        int getPlayState();

        SongInfo getCurrentItem();
    }
}
