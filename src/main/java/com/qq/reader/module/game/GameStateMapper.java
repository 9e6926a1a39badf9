package com.qq.reader.module.game;

/**
 * The state of a game's download as the game pages know it.
 */
public class GameStateMapper {
    public static final int NONE = 0;
    public static final int DOWNLOADING = 1;
    public static final int PAUSED = 2;
    public static final int DOWNLOADED = 3;
    public static final int FAILED = 4;

    /** a download task's status (10 running, 30 stopped, 40 completed, 50 failed) to the page's state */
    public static int mapState(int status) {
        switch (status) {
            case 10:
                return DOWNLOADING;
            case 30:
                return PAUSED;
            case 40:
                return DOWNLOADED;
            case 50:
                return FAILED;
            default:
                return NONE;
        }
    }
}
