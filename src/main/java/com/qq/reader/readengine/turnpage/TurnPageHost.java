package com.qq.reader.readengine.turnpage;

/**
 * The view that shows the reading pages and turns them.
 */
public interface TurnPageHost {

    /**
     * Told when a page turn starts and ends, so overlays can hide while the page moves.
     */
    interface Listener {
        void hide();

        void show();
    }
}
