package com.qq.reader.common.utils.codec;

/**
 * Reads an online chapter's file in the form that this build's chapter download
 * (OnlineChapterDownloadTask) writes it: the chapter's plain UTF-8 text, its title on the first
 * line. That form needs no decoding, so the bytes come back as they are; no key or cipher is
 * applied.
 */
public class DataDecoder {

    public static byte[] decode(byte[] data) {
        return data;
    }
}
