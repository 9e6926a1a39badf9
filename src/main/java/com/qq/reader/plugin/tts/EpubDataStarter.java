/*
 * Feeds the read-aloud producer one whole page at a time: loadNext and loadPrevious both enqueue
 * the text between the layout's current start and end positions, so which page is read depends on
 * where the layout stands when they are called. startPlayer must run first, since enqueuePage does
 * nothing while player is null.
 */
package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.BasicResource;
import com.qq.reader.readengine.kernel.LayoutEngine;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.kernel.TtsController;

/**
 * Reads an EPUB aloud: each chunk is the text of the page shown, from its start to its end.
 */
public class EpubDataStarter extends PlayerController {

    public EpubDataStarter(LayoutEngine context) {
        super(context);
    }

    private void enqueuePage() {
        if (player != null && document != null) {
            TextPosition start = readEngine.getStartPosition();
            TextPosition end = readEngine.getEndPosition();
            // The item carries the page's text and its start position, the offset its sentences
            // are measured from.
            player.enqueue(new BasicResource(readEngine.getRangeText(start, end), start, null));
        }
    }

    @Override
    public boolean loadNext() {
        enqueuePage();
        return true;
    }

    @Override
    public boolean loadPrevious() {
        enqueuePage();
        return true;
    }

    @Override
    public void startPlayer(TtsController readPlayer) {
        // The processor type and the controller are set before start(), so the thread runs with
        // both in place.
        player = new PlaybackThread();
        player.setProcessorType(3);
        player.startPlayer(readPlayer);
        player.start();
    }
}
