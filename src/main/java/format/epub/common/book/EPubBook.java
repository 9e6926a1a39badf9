/*
 * Models an EPUB book on top of BookInfo, opened from a path through Resource and checked by
 * readMetaInfo with a parser from MetaParserFactory. Title and encoding setters copy changed
 * values into BookInfo, authors and tags gather in lazily created lists without duplicates, and
 * readCover decodes a down-sampled cover. setEPubChapter must run before getChapter can find
 * anything, since it builds the html-index map that lookup reads.
 */
package format.epub.common.book;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.qq.reader.readengine.model.BookInfo;
import com.qq.reader.readengine.layout2.StringUtils;

import format.epub.common.b.FileResource;
import format.epub.common.b.Resource;
import format.epub.common.chapter.EPubChapter;
import format.epub.common.image.FileImage;
import format.epub.common.image.ImageStream;
import format.epub.common.archive.BookMetaParser;
import format.epub.common.archive.MetaParserFactory;
import format.epub.common.utils.TextUtils2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/***
 * Epub图书类
 *
 */
public class EPubBook extends BookInfo implements BookApi {
    private String title;
    /**
     * 图书语言
     */
    private String language;
    private String encoding;
    private List<EPubChapter> chapters = new ArrayList<EPubChapter>();
    private SparseArray<EPubChapter> chaptersByHtmlIndex = new SparseArray<EPubChapter>();
    /**
     * Transient, so left out of Java serialization; both lists stay null until the first entry is
     * added.
     */
    private transient List<BookAuthor> authors;
    private transient List<BookTag> tags;
    private transient Resource epubFile;


    private EPubBook(Resource file) {
        epubFile = file;
        setBookPath(file.getPath());
        setLength(file.getSize());
    }

    /**
     * Returns null only when Resource.fromPath gives null or no candidate passes fromFile; if the
     * archive's own resource fails, its children are tried in turn and the first that passes wins.
     */
    public static EPubBook open(final String path) {
        final Resource file = Resource.fromPath(path);
        if (file == null) {
            return null;
        }
        EPubBook book = fromFile(file);
        if (book == null && file.isArchive()) {
            for (Resource entry : file.listChildren()) {
                book = fromFile(entry);
                if (book != null) {
                    break;
                }
            }
        }
        return book;
    }

    /**
     * The book at the path with its online book id; null like open.
     */
    public static EPubBook createBookForFile(String path, long bookNetId) {
        EPubBook book = open(path);
        if (book != null) {
            book.setBookNetId(bookNetId);
        }
        return book;
    }

    /**
     * Accepts a resource that has no backing FileResource or whose FileResource exists; the
     * content itself is not examined here.
     */
    private static EPubBook fromFile(Resource URL) {
        if (URL == null) {
            return null;
        }
        final FileResource resource = URL.getFileResource();
        if ((resource == null) || (resource.exists())) {
            return new EPubBook(URL);
        }
        return null;
    }

    /**
     * False when the factory has no parser for this file; otherwise the parser's isValidBook
     * verdict for this book.
     */
    public boolean readMetaInfo() {
        final BookMetaParser parser =
                MetaParserFactory.getInstance().getParser(epubFile);
        return (parser != null) && parser.isValidBook(this);
    }

    /**
     * 返回epub作者列表
     *
     * @return
     */
    private List<BookAuthor> getAuthors() {
        return (authors != null)
                ? Collections.unmodifiableList(authors) : Collections.<BookAuthor>emptyList();
    }

    @Override
    public String getAuthor() {
        List<BookAuthor> authorList = getAuthors();
        // The first author added wins, so the order of addAuthor calls decides the value; with no
        // authors the result is an empty string.
        return authorList.size() > 0 ? authorList.get(0).displayName : "";
    }

    @Override
    public String getCover() {
        return "";
    }

    private void addAuthorEntry(BookAuthor author) {
        if (author != null) {
            if (authors == null) {
                 authors = new ArrayList();
                authors.add(author);
            } else if (!authors.contains(author)) {
                authors.add(author);
            }
        }
    }

    @Override
    public void addAuthor(String name) {
        addAuthorWithName(name, "");
    }

    /**
     * Both arguments must be non-null since they are trimmed first; a blank name adds nothing.
     */
    public void addAuthorWithName(String name, String sortKey) {
        name = name.trim();
        if (name.length() == 0) {
            return;
        }
        sortKey = sortKey.trim();
        // With no sort key the last word becomes the key and the run of spaces before it collapses
        // to one, e.g. "John  Smith" gives lastIndexOf 5, key "Smith", the loop steps back from 5
        // to 3 and the name becomes "John Smith"; a single-word name is its own key.
        if (sortKey.length() == 0) {
            final int index = name.lastIndexOf(' ');
            if (index == -1) {
                sortKey = name;
            } else {
                sortKey = name.substring(index + 1);
                int firstNameStartIndex = index;
                while ((firstNameStartIndex >= 0)
                        && (name.charAt(firstNameStartIndex) == ' ')) {
                    --firstNameStartIndex;
                }
                name = name.substring(0, firstNameStartIndex + 1) + ' ' + sortKey;
            }
        }
        addAuthorEntry(new BookAuthor(name, sortKey));
    }

    /**
     * 封面图片
     */
    public Bitmap readCover(int maxWidth, int maxHeight) {
        final BookMetaParser parser =
                MetaParserFactory.getInstance().getParser(epubFile);
        if (parser != null) { //如果解析器不为空
            final FileImage coverFile = (FileImage) parser.findCoverImage(epubFile);
            if (coverFile != null) {
                final ImageStream coverStream = coverFile.getStream();
                if (coverStream != null) {
                    InputStream stream = null;
                    try {
                        stream = coverStream.getInputStream();//打开封面输入流
                        final BitmapFactory.Options opt = new BitmapFactory.Options();//图片解码选项
                        opt.inJustDecodeBounds = true;//返回一个空的图片不为其分配内存
                        opt.inPurgeable = true;
                        //解码数据
                        BitmapFactory.decodeStream(stream, new Rect(), opt);
                        // This stream was consumed by the bounds pass, so it is closed here and a
                        // fresh one is opened for the real decode.
                        stream.close();
                        final int w = opt.outWidth;//图片原始宽度
                        final int h = opt.outHeight;//图片原始高度

                        opt.inJustDecodeBounds = false;//返回给定大小的缩略图并分配内存

                        // Picks the smallest whole factor that fits both bounds, e.g. 1200x1600
                        // into 300x400 tries 1, 2, 3 and stops at 4, since 1600 is not above 400*4
                        // and 1200 is not above 300*4.
                        int sc = 1;
                        //计算缩放倍数
                        while ((h > maxHeight * sc) || (w > maxWidth * sc)) {
                            sc++;
                        }

                        opt.inSampleSize = sc;
                        stream = coverStream.getInputStream();
                        return BitmapFactory.decodeStream(stream, new Rect(), opt);
                    } catch (Exception e) {
                        // Any failure is logged and falls through to return null, as does a
                        // missing parser, cover image or stream.
                        Log.e("BookModel", "readCover error : " + e.toString());
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Exception e) {
                                Log.e("BookModel", "readCover error : " + e.toString());
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 设置图书的名字
     */
    public void setTitle(String title) {
        // Only a changed title, as judged by TextUtils2.isSame, is copied to BookInfo via
        // setBookName; encoding follows the same rule below.
        if (!TextUtils2.isSame(this.title, title)) {
            this.title = title;
            setBookName(this.title);
        }
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        if (!TextUtils2.isSame(this.language, language)) {
            this.language = language;
        }
    }

    public void setEncoding(String encoding) {
        if (!TextUtils2.isSame(this.encoding, encoding)) {
            this.encoding = encoding;
            setEncodingStr(this.encoding);
        }
    }

    /**
     * 返回图书的标签
     *
     * @return
     */
    public List<BookTag> getTags() {
        return (tags != null) ? Collections.unmodifiableList(tags) : Collections.<BookTag>emptyList();
    }

    /**
     * 添加标签
     *
     * @param tag
     */
    public void addTagEntry(BookTag tag) {
        if (tag != null) {
            if (tags == null) {
                tags = new ArrayList();
            }
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
        }
    }

    @Override
    public void addTag(String tagString) {
        // Creates a top-level tag; a null or blank string gives a null tag, which addTagEntry
        // ignores, and a repeated string yields an equal tag that is stored once.
        addTagEntry(BookTag.intern(null, tagString));
    }

    /**
     * 返回图书文件
     *
     * @return
     */
    public Resource getFile() {
        return epubFile;
    }

    public String getBookPath() {
        return super.getBookPath();
    }

    @Override
    public String getBookCacheDir() {
        // Prefixes the path's String hashCode to the extensionless file name, so same-named files
        // in different folders usually get different directories; the hash can be negative, adding
        // a leading minus.
        return getBookPath().hashCode() + StringUtils.getFileNameWithoutExtension(getBookPath());
    }

    public long getFileLength() {
        return super.getLength();
    }

    @Override
    public void createBookCover() {

    }

    @Override
    public void setEPubChapter(List<EPubChapter> chapterList) {
        // Replaces the list with the caller's elements and rebuilds the html-index map from
        // scratch.
        chapters.clear();
        chapters.addAll(chapterList);
        chaptersByHtmlIndex.clear();
        // Walking backwards keeps, for each html index, the last chapter in list order; e.g.
        // chapters at positions 0, 1, 2 sharing html index 5 all get position 2's chapter id as
        // their package id. Null entries stay in the list but are skipped.
        for (int i = chapters.size() - 1; i >= 0; --i) {
            EPubChapter chapter = chapterList.get(i);
            if (chapter != null) {
                if (chaptersByHtmlIndex.get(chapter.getHtmlIndex()) == null) {
                    chaptersByHtmlIndex.put(chapter.getHtmlIndex(), chapter);
                }

                chapter.setChapterPackageID(chaptersByHtmlIndex.get((chapter.getHtmlIndex())).getChapterId());
            }
        }
    }

    @Override
    public List<EPubChapter> getChaptersList() {
        // Returns the internal list itself, not a copy, so changes made by callers bypass the
        // html-index map.
        return chapters;
    }

    @Override
    public EPubChapter getChapter(int firstIndex) {
        // Keyed by html index, not list position; an unknown index gives null.
        return chaptersByHtmlIndex.get(firstIndex);
    }

}
