package com.qq.reader.module.bookchapter.online;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.ChapterBuyInfoHandler;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.cservice.onlineread.OnlineTag;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * An online book's info and chapter list, as the server's book intro answers them
 * ({ retCode, book: { bid, title, author, finished, chapterCount }, chapters: [ { cid, title,
 * free, price } ] }). A parsed answer is kept in the book's folder beside its chapter files, so
 * that loadChapterInfo finds the list again without the network.
 */
public class OnlineBookInfo {
    private final OnlineTag tag;
    private BookChapterInfo info;
    private int type;
    private boolean authorized;
    private int downloadMode;

    public OnlineBookInfo(OnlineTag tag) {
        this.tag = tag;
    }

    private File cacheFile() {
        return new File(OnlineTagDao.getBookDir(tag.getBookId()) + "info.json");
    }

    /**
     * Reads the answer; -1 when it is no book's info. A good one is kept for loadChapterInfo.
     */
    public int parse(String content) throws Exception {
        JSONObject json = new JSONObject(content);
        JSONObject book = json.optJSONObject("book");
        if (json.optInt("retCode", -1) != 0 || book == null) {
            return -1;
        }
        BookChapterInfo parsed = new BookChapterInfo();
        parsed.setBookId(book.optLong("bid"));
        parsed.setBookName(book.optString("title"));
        parsed.setAuthor(book.optString("author"));
        parsed.setFinished(book.optBoolean("finished"));
        parsed.setChapterCount(book.optInt("chapterCount"));
        parsed.setChapterIndex(book.optInt("chapterCount"));
        List<OnlineChapter> chapters = new java.util.ArrayList<OnlineChapter>();
        JSONArray list = json.optJSONArray("chapters");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            OnlineChapter chapter = new OnlineChapter(parsed.getBookId(), c.optInt("cid"), c.optString("title"));
            chapter.setBookName(parsed.getBookName());
            chapter.setFree(c.optBoolean("free", true));
            chapter.setPrice(c.optInt("price"));
            chapters.add(chapter);
        }
        parsed.setChapters(chapters);
        this.info = parsed;
        this.type = book.optInt("type");
        this.authorized = book.optBoolean("authorized");
        this.downloadMode = book.optInt("downloadMode");
        try {
            File file = cacheFile();
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The info kept from the last answer, when there is one.
     */
    public void loadChapterInfo() {
        File file = cacheFile();
        if (info != null || !file.isFile()) {
            return;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            parse(bytes.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BookChapterInfo getBookInfo() {
        return info;
    }

    public List<OnlineChapter> getChapterList() {
        return info == null ? null : info.getChapters();
    }

    /**
     * The chapter the book's tag stands at.
     */
    public OnlineChapter getCurChapter() {
        List<OnlineChapter> chapters = getChapterList();
        if (chapters != null) {
            for (OnlineChapter chapter : chapters) {
                if (chapter.getChapterId() == tag.getCurChapterId()) {
                    return chapter;
                }
            }
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * How the chapters to download are chosen: 1 by the buy record, 2 by the whole-book check.
     */
    public int getDownloadMode() {
        return downloadMode;
    }

    public ChapterHolder getChapterHolder(OnlineChapter chapter) {
        return new ChapterHolder(chapter);
    }

    public class ChapterHolder {
        private final BuyInfo buyInfo;

        ChapterHolder(OnlineChapter chapter) {
            buyInfo = new BuyInfo(chapter);
        }

        public BuyInfo getBuyInfo() {
            return buyInfo;
        }
    }

    /**
     * Whether a chapter is bought, by the buy record kept for the book.
     */
    public class BuyInfo {
        private final OnlineChapter chapter;
        private boolean purchased;

        BuyInfo(OnlineChapter chapter) {
            this.chapter = chapter;
        }

        public void refresh() {
            purchased = ChapterBuyInfoHandler.getInstance(ReaderApplication.getApplicationImp())
                    .getBuyInfo(tag.getBookId()).contains(chapter.getChapterId());
        }

        public boolean isPurchased() {
            return purchased;
        }
    }
}
