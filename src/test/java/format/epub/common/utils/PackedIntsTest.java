/*
 * Checks that four values packed into one long by PackedInts come back through its getters, the
 * fourth only in its low eight bits.
 */
package format.epub.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PackedIntsTest {
    @Test
    public void packedPositionComesBackWhole() {
        long code = PackedInts.pack(-3, 0xABCDEF, 0x1234, 0x1FF);
        assertEquals(-3, PackedInts.getFirst(code));
        assertEquals(0xABCDEF, PackedInts.getSecond(code));
        assertEquals(0x1234, PackedInts.getThird(code));
        assertEquals(0xFF, PackedInts.getFourth(code));
    }
}
