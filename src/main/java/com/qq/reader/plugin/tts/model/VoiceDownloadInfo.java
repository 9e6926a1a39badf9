/*
 * Mutable record of a downloadable voice file with its path, url, md5 and size, and a downloaded
 * flag that starts false.
 */
package com.qq.reader.plugin.tts.model;

public class VoiceDownloadInfo {
    public String path;
    public String url;
    public String name;
    public String id;
    public String md5;
    public int size;
    public boolean downloaded = false;
}
