/*
 * Joins queued chunks before handing them out. take blocks for one chunk, then drains chunks
 * already waiting until the joined text reaches 100 characters. The result spans the first chunk's
 * start to the last chunk's end.
 */
package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.TtsChunk;
import com.qq.reader.readengine.kernel.TextPosition;

public class SegmentMerger extends DataSourceBase {

    @Override
    TtsChunk take() throws InterruptedException {
        TtsChunk orig = dataQueue.take();
        StringBuilder sb = new StringBuilder();
        TextPosition startPosition = orig.getStart();
        sb.append(orig.getText());
        // merge queued chunks until about 100 characters are collected
        while(orig != null && sb.length() < 100){
        	if(dataQueue.size() > 0){
        		orig = dataQueue.take();
        		sb.append(orig.getText());
        	} else {
        		break;
        	}
        }
        // The last chunk's sequence is saved across setContent, so the merged chunk keeps it.
        int sequence = orig.getSequence();
        orig.setContent(sb.toString(), startPosition, orig.getEnd());
        orig.setSequence(sequence);
        return orig;
    }

}
