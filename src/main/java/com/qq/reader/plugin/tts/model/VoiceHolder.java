/*
 * Holds one speech chunk and an integer status. Storing a chunk forces the status to 2. The
 * validity and type checks fall back to false and 0 when no chunk is held.
 */
package com.qq.reader.plugin.tts.model;

public class VoiceHolder {

    private TtsChunk voice;
    private int status;

    public TtsChunk getVoice(){
    	return voice;
    }
    public void setVoice(TtsChunk voice){
    	this.status = 2;
    	this.voice = voice;
    }
    
    public int getStatus(){
        return status;
    }
    
    /**
     * This can overwrite the 2 that setVoice stored, and setVoice overwrites any earlier status,
     * so whichever runs last decides the value.
     */
    public void setStatus(int status){
        this.status = status;
    }
    
    public boolean isVoiceValid(){
    	return this.voice == null ? false : this.voice.isValid();
    }
    
    public int getVoiceType(){   
    	return this.voice == null ? 0 : this.voice.getType();
    }
}
