/*
 * Builds a chapter's text in memory as a list of paragraph entries. Every append method writes
 * into the current entry. appendMarker and appendEntry start a new one; close() ends it, so the
 * next write opens a kind-0 entry. Readers get paragraph offsets from a cached array of cumulative
 * text lengths, which is rebuilt when entries change.
 */
package format.epub.common.text.model;

import format.epub.common.image.ZLImageMap;
import format.epub.common.text.model.entry.ModelEntry;
import format.epub.view.Paragraph;

import java.util.ArrayList;
import java.util.List;

/**
 * The text model of one chapter file, kept in memory as a list of paragraph entries.
 */
public class BookTextModel implements MutableTextModel {
    private final String id;
    private final String language;
    private final ZLImageMap imageMap;
    private final List<ModelEntry> entries = new ArrayList<ModelEntry>();
    /**
     * The entry that writes go into; null before the first write and after close().
     */
    private ModelEntry last;
    /** Cumulative text lengths, rebuilt when entries were added or the last one grew since. */
    private int[] lengths = new int[0];

    public BookTextModel(String id, String language, ZLImageMap imageMap) {
        this.id = id;
        this.language = language;
        this.imageMap = imageMap;
    }

    /**
     * Opens a kind-0 entry when none is open, so a write never lands nowhere.
     */
    private ModelEntry current() {
        if (last == null) {
            appendMarker((byte) 0);
        }
        return last;
    }

    @Override
    public void appendMarker(byte kind) {
        last = new ModelEntry(kind);
        entries.add(last);
    }

    @Override
    public void appendHyperlink(byte kind, byte type, String target) {
        current().add(new ModelEntry.Hyperlink(kind, type, target));
    }

    @Override
    public void appendByte(byte kind, boolean open) {
        current().add(new ModelEntry.Control(kind, open));
    }

    @Override
    public void appendEntry(ModelEntry entry) {
        entries.add(entry);
        // Later writes go into this entry until the next marker or close.
        last = entry;
    }

    @Override
    public void appendElement(TextElement element, int length) {
        // Elements add no text length; only text and spacing count.
        current().add(element);
    }

    @Override
    public void appendStyledText(String text, short attribute) {
        char[] data = text.toCharArray();
        current().addText(data, 0, data.length);
    }

    @Override
    public void appendSpacing(short count) {
        // A negative count gives an empty item that adds no length.
        char[] spaces = new char[Math.max(0, count)];
        java.util.Arrays.fill(spaces, ' ');
        current().addText(spaces, 0, spaces.length);
    }

    @Override
    public void appendFlag(boolean flag) {
        current().add(Boolean.valueOf(flag));
    }

    @Override
    public void appendChars(char[] data, int offset, int length) {
        current().addText(data, offset, length);
    }

    @Override
    public void close() {
        last = null;
    }

    @Override
    public ElementKind getElement(int index) {
        return entries.get(index);
    }

    @Override
    public String getName() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public int getLength() {
        // Sum of all paragraphs; an empty model gives index -1, so 0.
        return getTextLength(entries.size() - 1);
    }

    @Override
    public int getElementOffset(int index) {
        // The sum of the paragraphs before index: for lengths 5, 3, 4 the sums are 5, 8, 12, so
        // paragraph 2 starts at 8.
        return getTextLength(index - 1);
    }

    @Override
    public int getElementLength(int index) {
        return entries.get(index).getTextLength();
    }

    @Override
    public int getParagraphCount() {
        return entries.size();
    }

    @Override
    public EpubParagraph getParagraph(int index) {
        return Paragraph.obtain(this, index);
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public ModelEntry getEntry(int index) {
        return entries.get(index);
    }

    private synchronized int[] lengths() {
        int n = entries.size();
        // Rebuilds when the entry count changed or the last entry's length differs from the last
        // step of the sums. Writes reach only the last entry, so earlier sums stay valid.
        if (lengths.length != n || (n > 0 && lengths[n - 1] - (n > 1 ? lengths[n - 2] : 0)
                != entries.get(n - 1).getTextLength())) {
            int[] sums = new int[entries.size()];
            int sum = 0;
            for (int i = 0; i < sums.length; i++) {
                sum += entries.get(i).getTextLength();
                sums[i] = sum;
            }
            lengths = sums;
        }
        return lengths;
    }

    @Override
    public int getTextLength(int index) {
        int[] sums = lengths();
        if (index < 0 || sums.length == 0) {
            return 0;
        }
        // Indexes past the end are clamped to the total.
        return sums[Math.min(index, sums.length - 1)];
    }

    @Override
    public int findParagraphIndex(int offset) {
        int[] sums = lengths();
        for (int i = 0; i < sums.length; i++) {
            // Returns the first paragraph whose running sum passes offset: with sums 5, 8, 12,
            // offset 5 gives 1 and offset 12 gives 2 (the last). An empty model gives 0.
            if (offset < sums[i]) {
                return i;
            }
        }
        return Math.max(0, sums.length - 1);
    }

    @Override
    public ZLImageMap getImageMap() {
        return imageMap;
    }
}
