/*
 * Packs four ints into one long. The getters read first from bits 48 and up, second from 24 bits
 * at bit 24, third from 16 bits at bit 8, and fourth from the low 8 bits.
 */
package format.epub.common.utils;

public class PackedInts {
    public static int getFirst(long code) {
        return (int) (code >> 48);
    }

    public static long pack(int first, int second, int third, int fourth) {
        // Only fourth is masked, so second and third must fit 24 and 16 bits to read back intact.
        return ((long) first) << 48 | (((long) second) << 24) | (((long) third) << 8) | ((long) fourth & 0xFF);
    }

    public static int getSecond(long code) {
        return (int) ((code >> 24) & 0xFFFFFF);
    }


    public static int getThird(long code) {
        return (int) ((code >> 8) & 0xFFFF);
    }

    public static int getFourth(long code) {
        return (int) (code & 0xFF);
    }

}
