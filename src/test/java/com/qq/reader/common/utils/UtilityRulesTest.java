/*
 * Pins down the output of shared helpers with fixed examples: counts in 万 and 亿 units, relative
 * post times, index picking for a refresh, directory deletion, address checks, and emoticon
 * parsing. Each test calls the static helpers directly, with no server or screen involved.
 */
package com.qq.reader.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The rules of the shared helpers that cards, lists and dialogs rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest {

    @Test
    public void countsSwitchToWanAndYiAtTheirThresholds() {
        assertEquals("9999", CountFormatter.format(9999));
        assertEquals("1万", CountFormatter.format(10000));
        // 12999 reads 1.2万, not 1.3万: 12999 / 10000 = 1.2999, and the decimal is cut rather than
        // rounded.
        assertEquals("1.2万", CountFormatter.format(12999L));
        // 123456789 / 100000000 = 1.23…, which is shown as 1.2亿.
        assertEquals("1.2亿", CountFormatter.format(123456789L));
        assertNull(CountFormatter.formatTime(0));
    }

    @Test
    public void postTimesReadRelativeToNow() {
        long now = System.currentTimeMillis();
        // 30 seconds back reads 刚刚. 5 minutes and 1 second back reads 5分钟前, so the leftover second
        // is dropped.
        assertEquals("刚刚", TimeUtils.formatTime(now - 30 * 1000L));
        assertEquals("5分钟前", TimeUtils.formatTime(now - 5 * 60 * 1000L - 1000L));
        // 90000 ms is written as minutes and seconds, 01:30.
        assertEquals("01:30", TimeUtils.format(90 * 1000L));
    }

    @Test
    public void refreshPicksFreshItemsBeforeRepeatingTheLastBatch() {
        int[] first = {0, 1, 2};
        // With 6 items and the last batch being 0, 1 and 2, a batch of 3 must be exactly 3, 4 and
        // 5, so no index repeats while unused ones remain.
        int[] next = DisplayUtils.generateRandomIndex(first, 6, 3);
        Set<Integer> picked = new HashSet<>();
        for (int index : next) {
            picked.add(index);
        }
        assertEquals(new HashSet<>(Arrays.asList(3, 4, 5)), picked);
        // With only 2 items the batch shrinks to 2 indexes, and with 0 items the result is null.
        assertEquals(2, DisplayUtils.generateRandomIndex(first, 2, 3).length);
        assertNull(DisplayUtils.generateRandomIndex(first, 0, 3));
    }

    @Test
    public void directoriesEmptyOrGoAndOnlyWebAddressesAreLegal() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "utils-rules-" + System.nanoTime());
        File nested = new File(dir, "a/b.txt");
        assertTrue(FileUtils.createFile(nested));
        // With false the directory itself is kept but emptied; with true it is removed as well.
        FileUtils.deleteDirectory(dir, false);
        assertTrue(dir.exists());
        assertEquals(0, dir.list().length);
        FileUtils.deleteDirectory(dir, true);
        assertFalse(dir.exists());

        // A web address passes, while a javascript: string and null are both reported illegal.
        assertFalse(FileUtils.isIllegalUrl("https://127.0.0.1/page"));
        assertTrue(FileUtils.isIllegalUrl("javascript:alert(1)"));
        assertTrue(FileUtils.isIllegalUrl(null));
    }

    /**
     * An emoticon code is drawn as one image and counts as one character; text of codes alone
     * is no text.
     */
    @Test
    public void emoticonCodesBecomeImagesAndCountAsOneCharacter() {
        // The emoticon code starts at index 2 and ends just before the final "c", which is why the
        // span below covers 2 to length minus 1.
        String text = "ab[emot=default,12/]c";
        android.text.SpannableString parsed = com.qq.reader.common.emotion.EmotionParser.parse(
                org.robolectric.RuntimeEnvironment.getApplication(), text, 30f);
        android.text.style.ImageSpan[] spans = parsed.getSpans(0, parsed.length(), android.text.style.ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, parsed.getSpanStart(spans[0]));
        assertEquals(text.length() - 1, parsed.getSpanEnd(spans[0]));
        // a, b, the emoticon and c count as 4 characters.
        assertEquals(4, com.qq.reader.common.emotion.EmotionParser.getTextLength(text));
        // The one-argument parse drops the code and leaves only the plain letters.
        assertEquals("abc", com.qq.reader.common.emotion.EmotionParser.parse(text));
        // A space followed by one code counts as no text.
        assertFalse(com.qq.reader.common.emotion.EmotionParser.hasText(" [emot=default,7/]"));
    }
}
