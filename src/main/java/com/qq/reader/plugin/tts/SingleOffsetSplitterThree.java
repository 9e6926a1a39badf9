/*
 * Splits a resource item's text into sentence chunks at the characters findBreak reports, and
 * enqueues each on the DataSource as a TtsChunk. The bounds are set only as char offsets: the
 * origin's char offset plus byte lengths of the text in the item's coding, so each chunk ends
 * where the next begins. Break characters in a row stay with the sentence before them. That
 * sentence is flushed when an ordinary character follows or the text ends.
 */
package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.ResourceItem;
import com.qq.reader.plugin.tts.model.TtsChunk;
import com.qq.reader.readengine.kernel.TextPosition;
import java.io.UnsupportedEncodingException;

public class SingleOffsetSplitterThree extends TextProcessor {
    
    public SingleOffsetSplitterThree() {
        // The body matches SingleOffsetSplitterTwo. Only this inherited position value differs: 3
        // here, 2 there.
        this.position = 3;
    }

    @Override
    protected void processItem(ResourceItem resourceItem, DataSource source) {
        // 通过offset
        String text = resourceItem.getName();
        String coding = resourceItem.getPath();
        TextPosition origin = resourceItem.getSource();
        // Records whether the previous character was a break. findBreak receives it, and an
        // ordinary character arriving while it is true flushes the buffer first.
        boolean isLinked = false;
        StringBuffer buffer = new StringBuffer();
        
        if (text != null && text.length() > 0) {
            for (int i = 0; i < text.length(); i++) {
                try {
                    // Example, assuming findBreak reports only "." and trimLeading leaves these
                    // strings unchanged, in ASCII: "Hi.Yo" flushes "Hi." when 'Y' arrives, with
                    // bounds 0 to 3. Then "Yo" gets 3 to 5 at the end, both added to the origin
                    // char offset.
                    if (findBreak(text.substring(i, i + 1), isLinked)) {
                        isLinked = true;
                        buffer.append(text.charAt(i));
                        if(i == text.length() -1){
                        	TextPosition start = new TextPosition();
                            TextPosition end = new TextPosition();
                            String sentence = trimLeading(buffer.toString(), coding);
                            // The whole text's byte length marks the end of the final chunk, and
                            // the start is that end minus the sentence's byte length.
                            int all = trimLeading(text,coding).getBytes(coding).length;
                            int startOffset = sentence.getBytes(coding).length;
                            start.setCharOffset(origin.getCharOffset() + all - startOffset);
                            end.setCharOffset(origin.getCharOffset() + all);
                            // A zero byte length means the sentence trimmed to nothing, so no
                            // chunk is made.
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
                            // Only the text before index i is measured, since character i belongs
                            // to the next sentence.
                            int all = trimLeading(text.substring(0, i),coding).getBytes(coding).length;
                            String sentence = trimLeading(buffer.toString(), coding);
                            int startOffset = sentence.getBytes(coding).length;
                            start.setCharOffset(origin.getCharOffset() + all - startOffset);
                            end.setCharOffset(origin.getCharOffset() + all);
                            
                            if(startOffset > 0){
                        		TtsChunk data = new TtsChunk();
                                data.setContent(sentence, start, end);
                            	source.enqueue(data);
                        	}
                            
                            // The new buffer starts with this character. If it is the last one,
                            // the block below flushes it alone.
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
                            start.setCharOffset(origin.getCharOffset() + all - startOffset);
                            end.setCharOffset(origin.getCharOffset() + all);
                            
                            if(startOffset > 0){
                        		TtsChunk data = new TtsChunk();
                                data.setContent(sentence, start, end);
                            	source.enqueue(data);
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    // A coding that getBytes rejects is only logged, so that flush is skipped and
                    // the loop continues.
                    e.printStackTrace();
                }
            }
        }
    }
}
