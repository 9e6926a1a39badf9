/*
 * Walks the item's text one char at a time and cuts a piece after each end mark or break, and at
 * the last char, so trailing text with no end mark still becomes a chunk. Each piece is passed
 * through trimLeading; pieces that are blank after trimming are dropped, but their bytes still
 * count toward later offsets.
 */
package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.ResourceItem;
import com.qq.reader.plugin.tts.model.TtsChunk;
import com.qq.reader.readengine.kernel.TextPosition;

import java.io.UnsupportedEncodingException;

/**
 * Splits the text into sentences at line breaks and sentence-ending punctuation, each chunk
 * keeping its end mark. Positions are byte offsets in the item's charset added to the item's
 * char offset.
 */
public class SentenceProcessor extends TextProcessor {

    private static final String SENTENCE_ENDS = "\u3002\uff01\uff1f\uff1b!?;\u2026";

    public SentenceProcessor() {
        this.position = 1;
    }

    @Override
    protected void processItem(ResourceItem item, DataSource source) {
        String text = item.getName();
        String coding = item.getPath();
        TextPosition origin = item.getSource();
        // Null or empty text enqueues nothing.
        if (text == null || text.length() == 0) {
            return;
        }
        try {
            int byteOffset = 0;
            int from = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // A char ends a sentence when it is in SENTENCE_ENDS or findBreak takes it as a
                // break.
                boolean end = SENTENCE_ENDS.indexOf(c) >= 0 || findBreak(String.valueOf(c), false);
                if (end || i == text.length() - 1) {
                    String piece = text.substring(from, i + 1);
                    // getPath() supplies the charset name the byte counts are taken in.
                    int pieceBytes = piece.getBytes(coding).length;
                    String sentence = trimLeading(piece, coding);
                    int sentenceBytes = sentence.getBytes(coding).length;
                    if (sentence.trim().length() > 0) {
                        TextPosition start = new TextPosition();
                        TextPosition stop = new TextPosition();
                        // The start skips the bytes trimLeading removed: with origin offset 100,
                        // byteOffset 20, an 11-byte piece and a 9-byte sentence, start is
                        // 100+20+11-9 = 122 and stop is 131.
                        start.setCharOffset(origin.getCharOffset() + byteOffset + pieceBytes - sentenceBytes);
                        stop.setCharOffset(origin.getCharOffset() + byteOffset + pieceBytes);
                        TtsChunk data = new TtsChunk();
                        data.setContent(sentence, start, stop);
                        source.enqueue(data);
                    }
                    // Advanced even for a dropped piece, so later positions stay aligned with the
                    // text.
                    byteOffset += pieceBytes;
                    from = i + 1;
                }
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset ends the item here; chunks already enqueued stay in the source.
            e.printStackTrace();
        }
    }
}
