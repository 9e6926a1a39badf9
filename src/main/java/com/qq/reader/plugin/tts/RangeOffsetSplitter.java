/*
 * Splits a resource item's text into sentence chunks at the characters findBreak reports, and
 * enqueues each on the DataSource as a TtsChunk placed in the item's chapter. Each position is a
 * byte length of the text in the item's coding, added to the origin's offset, so each chunk ends
 * where the next one begins. A run of break characters stays with the sentence before it. That
 * sentence is flushed only when an ordinary character follows or the text ends.
 */
package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.ResourceItem;
import com.qq.reader.plugin.tts.model.TtsChunk;
import com.qq.reader.readengine.kernel.TextPosition;
import java.io.UnsupportedEncodingException;

public class RangeOffsetSplitter extends TextProcessor {
    
    public RangeOffsetSplitter() {
        this.position = 4;
    }

    @Override
    protected void processItem(ResourceItem resourceItem, DataSource source) {
        // 通过offset
        String text = resourceItem.getName();
        String coding = resourceItem.getPath();// 编码
        TextPosition origin = resourceItem.getSource();
        // True while the previous character was a break. It is passed to findBreak and decides
        // whether an ordinary character must first flush the buffer.
        boolean isLinked = false;
        StringBuffer buffer = new StringBuffer();

        if (text != null && text.length() > 0) {
            for (int i = 0; i < text.length(); i++) {
                try {
                    // Example, assuming findBreak reports only "。" and trimLeading leaves these
                    // strings unchanged, in UTF-8: "ab。cd" gives chunk "ab。" when 'c' arrives,
                    // with end 5 and start 5 − 5 = 0. Then "cd" at the end gets end 7 and start 7
                    // − 2 = 5, each added to the origin offset.
                    if (findBreak(text.substring(i, i + 1), isLinked)) {
                        isLinked = true;
                        buffer.append(text.charAt(i));
                        if(i == text.length() -1){
                        	TextPosition start = new TextPosition();
                            TextPosition end = new TextPosition();
                            String sentence = trimLeading(buffer.toString(), coding);
                            // At the last character the end is the byte length of the whole text,
                            // and the start lies the sentence's byte length before it.
                            int all = trimLeading(text,coding).getBytes(coding).length;
                            int startOffset = sentence.getBytes(coding).length;
                            start.setChapterOffset(origin.getChapterIndex(), origin.getOffset()+all - startOffset);
                            end.setChapterOffset(origin.getChapterIndex(), origin.getOffset()+all);
                            // Sentences that are empty after trimLeading are not enqueued.
                            if(startOffset > 0){
                        		TtsChunk data = new TtsChunk();
                                data.setContent(sentence, start, end);
                            	source.enqueue(data);
                        	}
                        }
                    } else {
                    	if (isLinked) {
                            // 没找到标点，输出标点
                            TextPosition start = new TextPosition();
                            TextPosition end = new TextPosition();
                            // The end is the byte length of the text before the current character,
                            // because that character already starts the next sentence.
                            int all = trimLeading(text.substring(0, i),coding).getBytes(coding).length;
                            String sentence = trimLeading(buffer.toString(), coding);
                            int startOffset = sentence.getBytes(coding).length;
                            start.setChapterOffset(origin.getChapterIndex(), origin.getOffset()+all - startOffset);
                            end.setChapterOffset(origin.getChapterIndex(), origin.getOffset()+all);
                            
                            if(startOffset > 0){
                        		TtsChunk data = new TtsChunk();
                                data.setContent(sentence, start, end);
                            	source.enqueue(data);
                        	}
                            
                            // If this character is also the last one, the block below emits it as
                            // its own chunk right after this flush.
                            buffer = new StringBuffer();
                            buffer.append(text.charAt(i));
                        } else {
                            // 一般的字符
                            buffer.append(text.charAt(i));
                        }
                        isLinked = false;
                        //最后一个字符是标点或者不是标点的情况都在这里处理
                        if(i == text.length() -1){
                        	TextPosition start = new TextPosition();
                            TextPosition end = new TextPosition();
                            String sentence = trimLeading(buffer.toString(), coding); 
                        	int all = trimLeading(text,coding).getBytes(coding).length;
                            int startOffset = sentence.getBytes(coding).length;
                            start.setChapterOffset(origin.getChapterIndex(), origin.getOffset()+all - startOffset);
                            end.setChapterOffset(origin.getChapterIndex(), origin.getOffset()+all);
                            
                            if(startOffset > 0){
                        		TtsChunk data = new TtsChunk();
                                data.setContent(sentence, start, end);
                            	source.enqueue(data);
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    // An unsupported coding is only logged and the loop goes on, so a flush that
                    // throws enqueues no chunk.
                    e.printStackTrace();
                }
            }
        }
    }
}
