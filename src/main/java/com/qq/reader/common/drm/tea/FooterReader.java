/*
 * Reads a fixed-size footer from the end of a book file and turns it into a FooterInfo. The 4-byte
 * tag in the footer sets the format code: 101 or 102, with 101 also used as the fallback for an
 * unknown tag. A missing file or any read failure gives null.
 */
package com.qq.reader.common.drm.tea;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FooterReader {
    static byte[] buffer = new byte[128];

    // Get the footer info.
    public static FooterInfo readFooter(final String path) {
        // Stays null until every read has succeeded, so each catch block below returns null.
        FooterInfo footer = null;
        RandomAccessFile raf = null;
        int format = 0;
        final File file = new File(path);
        if (file == null || !file.exists()) {
            return footer;
        }
        try {
            raf = new RandomAccessFile(file, "r");
            // The footer fills the last 40 bytes, and 22 of them are read here in order: 16 bytes
            // of book id, one reserved byte, a 4-byte tag and one flags byte. A file shorter than
            // 40 bytes gives a negative offset, so seek throws an IOException.
            raf.seek(file.length() - 40);
            final byte[] buf_1 = new byte[16];
            raf.read(buf_1);
            // trim removes padding characters up to U+0020, NULs included, so an id shorter than
            // 16 bytes comes back without its filler.
            final String bookID = new String(buf_1, "utf-8").trim();
            // read() returns this single byte as a value from 0 to 255.
            final int reserved = raf.read();
            final byte[] buf_2 = new byte[4];
            raf.read(buf_2);
            final String magicName = new String(buf_2, "utf-8");
            final int flags = raf.read();
            // identify the format from the magic tag
            if ("epu0".equals(magicName.toLowerCase())) {
                format = 101;
            } else if ("pda0".equals(magicName.toLowerCase())) {
                format = 102;
            }
            if (format != 0) {
                footer = new FooterInfo();
                footer.setFlags(flags);
                footer.setFormat(format);
                footer.setBookId(bookID);
                footer.setReserved(reserved);
            } else {
                // An unrecognised tag still yields a footer, set to format 101 with flags 0, an
                // empty id and reserved left at 0.
                footer = new FooterInfo();
                footer.setFlags(0);
                footer.setFormat(101);
                footer.setBookId("");
            }
            return footer;
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            return footer;
        } catch (final IOException e) {
            e.printStackTrace();
            return footer;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Plain holder for the parsed footer; reserved can be set but has no getter here.
     */
    public static class FooterInfo {
        int flags;
        int format;
        String bookId;
        @SuppressWarnings("unused")
        int reserved;

        public int getFormat() {
            return format;
        }

        public void setFormat(final int format) {
            this.format = format;
        }

        public int getFlags() {
            return flags;
        }

        public void setFlags(final int flags) {
            this.flags = flags;
        }

        public String getBookId() {
            return bookId;
        }

        public void setBookId(final String bookId) {
            this.bookId = bookId;
        }

        public void setReserved(final int reserved) {
            this.reserved = reserved;
        }
    }

}
