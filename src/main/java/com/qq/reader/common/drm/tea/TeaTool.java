/*
 * Decrypts 8-byte blocks with a 16-round TEA-style cipher, using 128-bit keys built from a key
 * string that a native library supplies. The static block loads that library before getTeaKey can
 * run. The string is fetched once and cached in teaKey, and getKeyInts also caches its four-int
 * form. keyInts instead mixes a caller-given suffix into the key through BytesCodec on each call.
 * Keys and data blocks are both read as little-endian ints.
 */
package com.qq.reader.common.drm.tea;

import android.annotation.TargetApi;

import com.qq.reader.common.utils.codec.BytesCodec;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TeaTool {

    static {
        System.loadLibrary("epub");
    }

    private static String teaKey;
    private static int[] teaKeyInts;

    /**
     * Only the first 16 bytes of the encoded suffix-plus-key are used, and fewer than 16 make
     * bytesToInts throw.
     */
    public static int[] keyInts(final String suffix) {
        if (teaKey == null) {
            teaKey = getTeaKey();
        }
        try {
            final byte[] data = BytesCodec.encode((suffix + teaKey).getBytes("utf-8"));
            return bytesToInts(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return bytesToInts(null);
        }
    }

    public static int[] getKeyInts() {
        if (teaKey == null) {
            teaKey = getTeaKey();
        }
        if (teaKeyInts == null) {
            try {
                teaKeyInts = bytesToInts(teaKey.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                return bytesToInts(null);
            }
        }
        return teaKeyInts;
    }

    // 解密
    public static byte[] teaDecrypt(final byte[] encrypt, final int[] k) {
        return teaDecryptRounds(encrypt, 16, k);
    }

    /**
     * Only the first 8 bytes of encrypt are decrypted and the result is always 8 bytes long; k
     * needs at least four entries.
     */
    private static byte[] teaDecryptRounds(final byte[] encrypt,
                                           final int rounds, final int[] k) {
        final int[] x = bytesToIntPair(encrypt);
        int y = x[0];
        int z = x[1];
        final int k0 = k[0];
        final int k1 = k[1];
        final int k2 = k[2];
        final int k3 = k[3];
        final int delta = 0x9e3779b9;
        int sum = 0;
        // sum starts at delta times rounds, wrapped to 32 bits: 0x9e3779b9 * 16 = 0x9e3779b90,
        // whose low 32 bits are 0xe3779b90.
        if (rounds == 32) {
            sum = 0xc6ef3720;
        } else if (rounds == 16) {
            sum = 0xe3779b90;
        } else {
            sum = delta * rounds;
        }
        // Each pass undoes one encryption round in reverse order: z is restored before y, then sum
        // steps back by delta.
        for (int i = 0; i < rounds; i++) {
            z -= ((y << 4) + k2) ^ (y + sum) ^ ((y >> 5) + k3);
            y -= ((z << 4) + k0) ^ (z + sum) ^ ((z >> 5) + k1);
            sum -= delta;
        }
        x[0] = y;
        x[1] = z;
        return intsToBytes(x);
    }

    private static native String getTeaKey();

    /**
     * Reads exactly 16 bytes as four little-endian ints, so 01 00 00 00 becomes 1; shorter input
     * throws BufferUnderflowException.
     */
    public static int[] bytesToInts(final byte[] data) {
        final ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        final int[] k = new int[4];
        for (int i = 0; i < k.length; i++) {
            k[i] = bb.getInt();
        }
        return k;
    }

    private static int[] bytesToIntPair(final byte[] data) {
        final ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        final int i1 = bb.getInt();
        final int i2 = bb.getInt();
        final int[] a = { i1, i2 };
        return a;
    }

    @TargetApi(11)
    private static byte[] intsToBytes(final int[] ks) {
        // Mirrors bytesToIntPair, so a decrypted block keeps the byte order it was read in.
        final ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(ks[0]);
        bb.putInt(ks[1]);
        return bb.array();
    }

}
