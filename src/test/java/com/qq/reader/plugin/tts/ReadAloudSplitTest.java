package com.qq.reader.plugin.tts;

import static org.junit.Assert.assertEquals;

import com.qq.reader.plugin.tts.model.BasicResource;
import com.qq.reader.plugin.tts.model.TtsChunk;
import com.qq.reader.readengine.kernel.TextPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Read-aloud: the producer thread splits a text item at its line breaks into chunks positioned by
 * byte offsets, and the data source hands them to the speaker merged into one.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudSplitTest {

    @Test
    public void textIsSplitIntoPositionedChunks() throws Exception {
        PlaybackThread producer = new PlaybackThread();
        producer.setProcessorType(2);
        SegmentMerger source = new SegmentMerger();
        source.setProducer(producer);
        producer.start();

        TextPosition origin = new TextPosition();
        origin.setCharOffset(20);
        producer.enqueue(new BasicResource("\u4f60\u597d\u3002\n\u518d\u89c1\uff01", origin, "UTF-8"));
        long deadline = System.currentTimeMillis() + 5000;
        while (source.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        producer.shutdown();
        assertEquals(2, source.size());

        TtsChunk merged = source.getNextResult().getVoice();
        assertEquals("\u4f60\u597d\u3002\n\u518d\u89c1\uff01", merged.getText());
        // "你好。\n" is 10 bytes in UTF-8 and "再见！" 9: the chunks cover bytes 20..30 and 30..39.
        assertEquals(20, merged.getStart().getCharOffset());
        assertEquals(39, merged.getEnd().getCharOffset());
    }
}
