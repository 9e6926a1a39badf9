package com.qq.reader.plugin.audiobook;

/**
 * A tag of the online audio books, as the tag picker hands it to its OnlineTagCallback.
 */
public class MusicOnlineTag {
}
