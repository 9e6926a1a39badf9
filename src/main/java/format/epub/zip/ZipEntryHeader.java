package format.epub.zip;

/**
 * One entry of a zip archive's central directory: its name, compression method, sizes and where
 * its data starts in the archive.
 */
public class ZipEntryHeader {
    public String fileName;
    public int method;
    public int compressedSize;
    public int uncompressedSize;
    public int dataOffset;
}
