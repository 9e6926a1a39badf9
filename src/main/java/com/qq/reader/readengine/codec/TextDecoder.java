package com.qq.reader.readengine.codec;

import java.io.UnsupportedEncodingException;

/**
 * Decodes the bytes of a local text book by the book's encoding code, the codes the search reads:
 * 4 and 10 UTF-8, 8 UTF-16BE, 1 and 100 UTF-16LE, 2, 12 and 14 the local (GBK) charset.
 */
public class TextDecoder {

    public static String decode(byte[] content, int encoding) {
        String charset;
        switch (encoding) {
            case 8:
                charset = "UTF-16BE";
                break;
            case 1:
            case 100:
                charset = "UTF-16LE";
                break;
            case 2:
            case 12:
            case 14:
                charset = "GBK";
                break;
            default:
                charset = "UTF-8";
                break;
        }
        try {
            return new String(content, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(content);
        }
    }
}
