/*
 * Writes TXT books to temporary files and reads them back through TxtParser. The encoding is
 * detected when the parser is built and stored on the BookTxt. Each readNext call fills
 * getCurrentState() with one block until it returns false, and locatePosition reopens the parser
 * at a saved offset. The cases are UTF-8 and UTF-16LE files with CRLF lines, a file with no line
 * break at all, and a UTF-8 sample that ends partway through a character.
 */
package com.qq.reader.readengine.fileparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.model.BookTxt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A local TXT book opens: its encoding is found, it is read block by block with no character or
 * line split between blocks, and a saved place reopens at the start of its line.
 */
@RunWith(RobolectricTestRunner.class)
public class TxtParserTest {

    @Test
    public void txtBookOpensAndReadsThrough() throws Exception {
        StringBuilder content = new StringBuilder();
        for (int i = 1; i <= 600; i++) {
            content.append("第").append(i).append("行，夜色很深。\r\n");
        }
        File file = File.createTempFile("book", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.toString().getBytes("UTF-8"));
        out.close();

        BookTxt book = new BookTxt("book", file.getPath(), "", 4, "", 0L);
        TxtParser parser = new TxtParser(book);
        assertEquals("UTF-8", book.getEncodingStr());

        StringBuilder read = new StringBuilder();
        int blocks = 0;
        // readNext returns false once the file is used up. Every block must end in a line feed,
        // and the blocks joined must equal the written text exactly, so nothing may be lost or
        // repeated at a block edge.
        while (parser.readNext()) {
            ParseState state = parser.getCurrentState();
            assertTrue(state.text.endsWith("\n"));
            read.append(state.text);
            blocks++;
        }
        // More than one block shows that the file did not fit in a single read.
        assertTrue(blocks > 1);
        assertEquals(content.toString(), read.toString());
        assertFalse(parser.hasMore());
        assertTrue(parser.isAtLastFile(parser.getEndState(), 0));

        TextPosition place = new TextPosition();
        place.setChapterOffset(0, file.length() / 2);
        assertTrue(parser.locatePosition(place));
        assertTrue(parser.getCurrentState().text.startsWith("第"));
        // A place in mid-file leaves text before it, so hasPrevious must be true.
        assertTrue(parser.hasPrevious());
        file.delete();
    }

    @Test
    public void utf16BookReadsThroughAndReopensAtALine() throws Exception {
        StringBuilder content = new StringBuilder();
        for (int i = 1; i <= 600; i++) {
            content.append("第").append(i).append("行，上弦月很亮。\r\n");
        }
        File file = File.createTempFile("moon", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        // The BOM is written as the first character, and the text read back must still start with
        // it.
        out.write(("\ufeff" + content).getBytes("UTF-16LE"));
        out.close();

        BookTxt book = new BookTxt("moon", file.getPath(), "", 4, "", 0L);
        TxtParser parser = new TxtParser(book);
        assertEquals("UTF-16LE", book.getEncodingStr());
        StringBuilder read = new StringBuilder();
        while (parser.readNext()) {
            read.append(parser.getCurrentState().text);
        }
        assertEquals("\ufeff" + content, read.toString());

        TextPosition place = new TextPosition();
        // Each line has 11 characters plus its digits, so with the BOM the file holds 8293 UTF-16
        // units, or 16586 bytes. Half is byte 8293, an odd offset in the middle of a two-byte
        // unit, yet the block found must start at a line's first character.
        place.setChapterOffset(0, file.length() / 2);
        assertTrue(parser.locatePosition(place));
        assertTrue(parser.getCurrentState().text.startsWith("第"));
        file.delete();
    }

    @Test
    public void utf8BookWithALongLineReadsThrough() throws Exception {
        StringBuilder content = new StringBuilder();
        // The file holds DEFAULT_BUFFER_SIZE copies of a three-byte character with no line break
        // anywhere, so no block can end at a line feed, and the text must still come back whole.
        for (int i = 0; i < ParseState.DEFAULT_BUFFER_SIZE; i++) {
            content.append("雪");
        }
        File file = File.createTempFile("snowfield", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.toString().getBytes("UTF-8"));
        out.close();

        TxtParser parser = new TxtParser(new BookTxt("snowfield", file.getPath(), "", 4, "", 0L));
        StringBuilder read = new StringBuilder();
        while (parser.readNext()) {
            read.append(parser.getCurrentState().text);
        }
        assertEquals(content.toString(), read.toString());
        file.delete();
    }

    @Test
    public void utf8SampleEndingOnALeadByteIsUtf8() throws Exception {
        StringBuilder content = new StringBuilder();
        for (int i = 1; i < ParseState.DEFAULT_BUFFER_SIZE; i++) {
            content.append('a');
        }
        // the sample's last byte is the first of this character's three
        content.append("雪");
        File file = File.createTempFile("snow", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.toString().getBytes("UTF-8"));
        out.close();

        BookTxt book = new BookTxt("snow", file.getPath(), "", 4, "", 0L);
        new TxtParser(book);
        // Detection has to accept the sample even though its last multibyte sequence is cut short.
        assertEquals("UTF-8", book.getEncodingStr());
        file.delete();
    }
}
