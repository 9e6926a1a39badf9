/*
 * Turns a ByteSource into a stream of single chars for the search loop. readChar uses the
 * encoding, and for UTF-8 and GBK the lead byte, to work out how many bytes make up the next
 * character. It pulls exactly that many bytes from the source and decodes them with a
 * CharsetDecoder into a one-char buffer. Both buffers are reused across calls, so each call resets
 * them first.
 */
package com.qq.reader.readengine.search;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class CharDecoder {
    private CharsetDecoder decoder;

    private CharBuffer charBuf;

    private ByteBuffer byteBuf;

    private ByteSource source = null;

    private String encoding;

    public CharDecoder(ByteSource psource, String encoding) {
        source = psource;
        decoder = Charset.forName(encoding).newDecoder();
        charBuf = CharBuffer.allocate(1);
        byteBuf = ByteBuffer.allocate(10);
        this.encoding = encoding;
    }

    /**
     * The previous call left both buffers' positions moved; without this reset, the puts and the
     * decode would start after stale data.
     */
    public char readChar() throws IOException {
        ((Buffer) charBuf).position(0);
        ((Buffer) charBuf).limit(1);
        ((Buffer) byteBuf).position(0);
        ((Buffer) byteBuf).limit(10);

        // UTF-16 text is read as exactly two bytes per char.
        if (encoding.equals("UTF-16BE") || encoding.equals("UTF-16LE")) {
            byte bte = source.readByte();
            byte bte2 = source.readByte();

            byteBuf.put(bte);
            byteBuf.put(bte2);
        } else if (encoding.equals("GBK")) {
            byte bte = source.readByte();
            byteBuf.put(bte);
            // Masking with 0xFF turns the signed byte into 0–255; lead bytes of 0x81 and up take
            // one trail byte, and lower ones stand alone.
            int ibte = bte & 0xFF;
            if (ibte >= 0x81) {
                byte bte2 = source.readByte();
                byteBuf.put(bte2);
            }
        } else if (encoding.equals("UTF-8")) {
            byte bte = source.readByte();
            int ibte = bte & 0xFF;
            // The lead byte's high bits give the sequence length: 0xxxxxxx is one byte, 110xxxxx
            // two, 1110xxxx three, and so on up to six. For example, 0xE4 & 0xF0 == 0xE0 selects
            // three bytes.
            if (ibte <= 0x7F) {
                byteBuf.put(bte);
            } else if ((ibte & 0xE0) == 0xC0) {
                byte bte2 = source.readByte();
                byteBuf.put(bte);
                byteBuf.put(bte2);
            } else if ((ibte & 0xF0) == 0xE0) { // 3 bytes
                byte bte2 = source.readByte();
                byte bte3 = source.readByte();
                byteBuf.put(bte);
                byteBuf.put(bte2);
                byteBuf.put(bte3);
            } else if ((ibte & 0xF8) == 0xF0) { // 4 bytes
                byte bte2 = source.readByte();
                byte bte3 = source.readByte();
                byte bte4 = source.readByte();
                byteBuf.put(bte);
                byteBuf.put(bte2);
                byteBuf.put(bte3);
                byteBuf.put(bte4);

            } else if ((ibte & 0xFC) == 0xF8) { // 5 bytes
                byte bte2 = source.readByte();
                byte bte3 = source.readByte();
                byte bte4 = source.readByte();
                byte bte5 = source.readByte();
                byteBuf.put(bte);
                byteBuf.put(bte2);
                byteBuf.put(bte3);
                byteBuf.put(bte4);
                byteBuf.put(bte5);

            } else if ((ibte & 0xFE) == 0xFC) { // 6 bytes
                byte bte2 = source.readByte();
                byte bte3 = source.readByte();
                byte bte4 = source.readByte();
                byte bte5 = source.readByte();
                byte bte6 = source.readByte();
                byteBuf.put(bte);
                byteBuf.put(bte2);
                byteBuf.put(bte3);
                byteBuf.put(bte4);
                byteBuf.put(bte5);
                byteBuf.put(bte6);
            }
        }

        ((Buffer) byteBuf).flip();

        // The flip above limits the buffer to the bytes just put; end of input is passed as true
        // because each call holds one whole character.
        decoder.decode(byteBuf, charBuf, true);
        ((Buffer) charBuf).position(0);
        // charAt is relative to the buffer position, so the position is set back to 0 first to
        // reach the decoded char.
        return charBuf.charAt(0);

    }
}
