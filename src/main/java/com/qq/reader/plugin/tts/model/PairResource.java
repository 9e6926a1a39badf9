/*
 * A resource marked by a start and an end position in the text, with no local path.
 */
package com.qq.reader.plugin.tts.model;

import com.qq.reader.readengine.kernel.TextPosition;

public class PairResource extends ResourceItem {
    //起止位置
    private TextPosition first;
    private TextPosition second;
    
    public PairResource(String resourceName,TextPosition first,TextPosition second){
        // The start position is also the base-class source, so getSource() and getFirst() return
        // the same object, and getPath() returns null.
        super(resourceName,first,null);
        this.first = first;
        this.second = second;
    }
    
    public TextPosition getFirst(){
        return this.first;
    }
    
    public TextPosition getSecond(){
        return this.second;
    }
}
