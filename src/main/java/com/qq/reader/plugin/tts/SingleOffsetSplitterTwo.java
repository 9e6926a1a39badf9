/*
 * Splits a resource item's text into sentence chunks wherever findBreak reports a break character,
 * and enqueues each on the DataSource as a TtsChunk. Start and end are char offsets: the origin's
 * char offset plus the byte length, in the item's coding, of the text up to each bound.
 * Consecutive break characters join the sentence before them. That sentence is emitted once an
 * ordinary character follows or the text ends.
 */
package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.ResourceItem;
import com.qq.reader.plugin.tts.model.TtsChunk;
import com.qq.reader.readengine.kernel.TextPosition;
import java.io.UnsupportedEncodingException;

public class SingleOffsetSplitterTwo extends TextProcessor {

    public SingleOffsetSplitterTwo() {
        // Same body as SingleOffsetSplitterThree. This inherited position value is 2 here and 3
        // there.
        this.position = 2;
    }

    @Override
    protected void processItem(ResourceItem resourceItem, DataSource source) {
        // 通过offset
        String text = resourceItem.getName();
        String coding = resourceItem.getPath();// 编码
        TextPosition origin = resourceItem.getSource();
        // Set after a break character and cleared after an ordinary one. findBreak gets it, and it
        // triggers the flush when ordinary text resumes.
        boolean isLinked = false;
        StringBuffer buffer = new StringBuffer();
        if (text != null && text.length() > 0) {
            for (int i = 0; i < text.length(); i++) {
                try {
                    // Example, assuming findBreak reports only "。" and trimLeading leaves these
                    // strings unchanged, in UTF-8: "你好。再见" flushes "你好。" at '再' with bounds 0 to
                    // 9. Then "再见" at the end gets 9 to 15, added to the origin char offset.
                    if (findBreak(text.substring(i, i + 1), isLinked)) {
                        isLinked = true;
                        buffer.append(text.charAt(i));
                        if (i == text.length() - 1) {
                            TextPosition start = new TextPosition();
                            TextPosition end = new TextPosition();
                            String sentence = trimLeading(buffer.toString(), coding);
                            // For the final character the end is the whole text's byte length, and
                            // the start is that end minus the sentence's bytes.
                            int all = trimLeading(text, coding).getBytes(coding).length;
                            int startOffset = sentence.getBytes(coding).length;
                            start.setCharOffset(origin.getCharOffset() + all - startOffset);
                            end.setCharOffset(origin.getCharOffset() + all);

                            // A sentence with no bytes after trimLeading is not enqueued.
                            if (startOffset > 0) {
                                TtsChunk data = new TtsChunk();
                                data.setContent(sentence, start, end);
                                source.enqueue(data);
                            }
                        }
                    } else {
                        if (isLinked) {
                            TextPosition start = new TextPosition();
                            TextPosition end = new TextPosition();
                            // Measures only text before index i, since character i opens the next
                            // sentence.
                            int all = trimLeading(text.substring(0, i), coding).getBytes(coding).length;
                            String sentence = trimLeading(buffer.toString(), coding);
                            int startOffset = sentence.getBytes(coding).length;
                            start.setCharOffset(origin.getCharOffset() + all - startOffset);
                            end.setCharOffset(origin.getCharOffset() + all);

                            if (startOffset > 0) {
                                TtsChunk data = new TtsChunk();
                                data.setContent(sentence, start, end);
                                source.enqueue(data);
                            }
                            // Restarting the buffer with this character means a last ordinary
                            // character is emitted by itself just below.
                            buffer = new StringBuffer();
                            buffer.append(text.charAt(i));
                        } else {
                            // 一般的字符
                            buffer.append(text.charAt(i));
                        }
                        isLinked = false;
                        if (i == text.length() - 1) {
                            TextPosition start = new TextPosition();
                            TextPosition end = new TextPosition();
                            String sentence = trimLeading(buffer.toString(), coding);
                            int all = trimLeading(text, coding).getBytes(coding).length;
                            int startOffset = sentence.getBytes(coding).length;
                            start.setCharOffset(origin.getCharOffset() + all - startOffset);
                            end.setCharOffset(origin.getCharOffset() + all);

                            if (startOffset > 0) {
                                TtsChunk data = new TtsChunk();
                                data.setContent(sentence, start, end);
                                source.enqueue(data);
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    // A rejected coding is printed and the loop carries on, so that flush enqueues
                    // nothing.
                    e.printStackTrace();
                }
            }
        }
    }
}
