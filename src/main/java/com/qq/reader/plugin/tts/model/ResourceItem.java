/*
 * Base type for speech resources. Each one holds a name, the text position where it starts, a
 * local file path and a download progress value. Name, source and path are set once by the
 * constructor, and subclasses choose what to pass. Only setProgress changes state after
 * construction.
 */
package com.qq.reader.plugin.tts.model;

import com.qq.reader.readengine.kernel.TextPosition;

public abstract class ResourceItem {

    /**
     * 下载进度
     */
    private int progress;

    private String name; //资源名称

    private TextPosition source; //资源开始的位置

    private String path; //资源文件的本地地址

    public ResourceItem(String name,TextPosition source,String path){
        super();
        this.name = name;
        this.source = source;
        this.path = path;
    }

    public void setProgress(int progress){
        this.progress = progress;
    }
    
    public String getName(){
        return this.name;
    }
    
    public TextPosition getSource(){
        return this.source;
    }
    
    public String getPath(){
        return this.path;
    }
}
