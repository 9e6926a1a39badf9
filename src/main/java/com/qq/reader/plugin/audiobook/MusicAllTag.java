package com.qq.reader.plugin.audiobook;

/**
 * A tag of the audio books' whole tag list, as the tag picker hands it to its AllTagCallback.
 */
public class MusicAllTag {
}
