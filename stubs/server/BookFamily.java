package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /book/...: a book's intro and its chapters' text.
 * intro?bid=  -> { retCode, book: { bid, title, author, intro, category, finished, chapterCount },
 *   chapters: [ { cid, title, free, price } ] }
 * chapter?bid=&cid=&count=  -> { retCode, bid, chapterCount, chapters: [ { cid, title, content } ] } from cid on
 * (cid -1 or 0: from the first), count chapters (0 or less: one), and the reader has read the book (Store.User.readBooks);
 * a priced chapter of a book the reader has not bought (Store.bookPurchases) answers { retCode: -7, bid, chapterCount, cid, title, price, priceUnit,
 * detail: the reader's balance } instead
 * epub?bid= -> the book as an EPUB file (one XHTML page per chapter)
 * wholedownload?bid=&format= -> { code: "0", message, down_url: the epub address } for a book free
 *   or bought whole, { code: "-10" } for one still to be bought
 * /audio/authcheck?bid= -> { code: 1 } for a book the user bought whole, { code: 0 } else
 * /audio/home -> { code: 0, cardlist: [ { type: "quickEntry" }, { type: "activity" }, { type: "list" } ], quickEntry:
 *   [ { title, qurl } two entries ], activity: { title, desc, qurl } (the week's listening), list: [ a row of each
 *   style 1-4 { style, title, origin, lbookList: [the store's books: bid, title, author, intro, categoryName,
 *   episodeCount (its chapters), cover (the address the app builds a cover's by), stat_params] } ] } (the audio
 *   tab's cards)
 * search/match?key= -> { words: [ { keyword, type: 1, id } a title that holds the key,
 *   { keyword, type: 1, ext: { role, desc } } a role of a book ] } (the search screen's suggestions)
 * /cover/<book|audio|fansclub|comic>/<id>?w=&h= -> the cover of a book (a comic; book/ too, as the comic cards build it)
 *   of the store, a PNG of one colour, w (120) by h (4/3 of w)
 */
public class BookFamily extends Family {

    public BookFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        Store.Book book = store.books.get(request.longParam("bid", -1));
        if (request.action.matches("(book|audio|fansclub|comic)/\\d+")) {
            long id = Long.parseLong(request.action.substring(request.action.indexOf('/') + 1));
            if (!(request.action.startsWith("comic/") ? store.comics : store.books).containsKey(id)
                    && !(request.action.startsWith("book/") && store.comics.containsKey(id))) {
                return Answer.error(404, "no such cover: " + request.action);
            }
            int width = (int) request.longParam("w", 120);
            return Answer.png(width, (int) request.longParam("h", width * 4 / 3), Answer.colour(id));
        }
        if ("search/match".equals(request.action)) {
            String key = request.param("key", "").trim();
            JSONArray words = new JSONArray();
            synchronized (store) {
                for (Store.Book b : store.books.values()) {
                    if (SearchFamily.has(b.title, key)) {
                        words.put(new JSONObject().put("keyword", b.title).put("type", 1).put("id", String.valueOf(b.bid)));
                    }
                    for (String role : b.roles) {
                        if (SearchFamily.has(role, key)) {
                            words.put(new JSONObject().put("keyword", role).put("type", 1)
                                    .put("ext", new JSONObject().put("role", role).put("desc", b.title)));
                        }
                    }
                }
            }
            return Answer.json(ok("words", words));
        }
        if ("authcheck".equals(request.action)) {
            return Answer.json(new JSONObject().put("code", store.bookPurchases.contains(request.uid() + "/" + request.param("bid", "")) ? 1 : 0));
        }
        if ("home".equals(request.action)) {
            JSONArray books = new JSONArray();
            synchronized (store) {
                for (Store.Book b : store.books.values()) {
                    books.put(new JSONObject().put("bid", b.bid).put("title", b.title).put("author", b.author)
                            .put("intro", b.intro).put("categoryName", b.category).put("episodeCount", b.chapters.size())
                            .put("origin", "11192")
                            .put("cover", "http://" + request.headers.get("host") + "/cover/audio/" + b.bid)
                            .put("stat_params", new JSONObject().put("origin", "11192")));
                }
            }
            JSONArray rows = new JSONArray();
            String[] titles = {"有声精选", "大图推荐", "一加三", "竖排榜单"};
            for (int style = 1; style <= titles.length; style++) {
                rows.put(new JSONObject().put("style", style).put("title", titles[style - 1])
                        .put("origin", String.valueOf(11191 + style)).put("lbookList", books));
            }
            JSONArray entries = new JSONArray().put(new JSONObject().put("title", "听书分类").put("qurl", ""))
                    .put(new JSONObject().put("title", "听书排行").put("qurl", ""));
            JSONObject listen = new JSONObject().put("title", "本周听书")
                    .put("desc", "听满 10 小时领书券").put("qurl", "");
            return Answer.json(new JSONObject().put("code", 0)
                    .put("cardlist", new JSONArray().put(new JSONObject().put("type", "quickEntry"))
                            .put(new JSONObject().put("type", "activity")).put(new JSONObject().put("type", "list")))
                    .put("quickEntry", entries).put("activity", listen).put("list", rows));
        }
        if ("intro".equals(request.action)) {
            if (book == null) {
                return Answer.error(404, "no book " + request.param("bid", ""));
            }
            JSONArray chapters = new JSONArray();
            for (Store.Chapter c : book.chapters) {
                chapters.put(new JSONObject().put("cid", c.cid).put("title", c.title).put("free", c.price == 0).put("price", c.price));
            }
            return Answer.json(ok("book", bookJson(book), "chapters", chapters));
        } else if ("chapter".equals(request.action)) {
            if (book == null) {
                return Answer.error(404, "no book " + request.param("bid", ""));
            }
            int from = (int) Math.max(1, request.longParam("cid", 1));
            int count = (int) Math.max(1, request.longParam("count", 1));
            JSONArray chapters = new JSONArray();
            for (Store.Chapter c : book.chapters) {
                if (c.cid >= from && c.cid < from + count) {
                    if (c.price > 0 && !store.bookPurchases.contains(request.uid() + "/" + book.bid)) {
                        // a priced chapter the reader has not bought: the must-buy answer, with the reader's coins
                        Store.User user = store.users.get(request.uid());
                        return Answer.json(new JSONObject().put("retCode", -7).put("bid", book.bid)
                                .put("chapterCount", book.chapters.size()).put("cid", c.cid).put("title", c.title)
                                .put("price", c.price).put("priceUnit", "书币")
                                .put("detail", "余额：" + (user == null ? 0 : user.coins) + "书币。"));
                    }
                    chapters.put(new JSONObject().put("cid", c.cid).put("title", c.title).put("content", c.content));
                }
            }
            store.user(request.uid()).readBooks.add(book.bid);
            return Answer.json(ok("bid", book.bid, "chapterCount", book.chapters.size(), "chapters", chapters));
        } else if ("wholedownload".equals(request.action)) {
            if (book == null) {
                return Answer.json(new JSONObject().put("code", "-1").put("message", "no book").put("down_url", ""));
            }
            boolean free = true;
            for (Store.Chapter c : book.chapters) {
                free = free && c.price == 0;
            }
            boolean open = free || store.bookPurchases.contains(request.uid() + "/" + book.bid);
            if (!open) {
                return Answer.json(new JSONObject().put("code", "-10").put("message", "").put("down_url", ""));
            }
            return Answer.json(new JSONObject().put("code", "0").put("message", "")
                    .put("down_url", "http://" + request.headers.get("host") + "/book/epub?bid=" + book.bid));
        } else if ("epub".equals(request.action)) {
            if (book == null) {
                return Answer.error(404, "no book " + request.param("bid", ""));
            }
            return Answer.bytes("application/epub+zip", epubOf(book));
        }
        return null;
    }

    /** every entry gets this time, so that the same book gives the same bytes (and md5) each time */
    private static final long FIXED_TIME = 315532800000L;

    /**
     * A small EPUB 2 of the book: the stored mimetype first, the container, the package with its
     * spine, and one XHTML page per chapter.
     */
    static byte[] epubOf(Store.Book book) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
        byte[] mimetype = "application/epub+zip".getBytes("US-ASCII");
        java.util.zip.ZipEntry first = new java.util.zip.ZipEntry("mimetype");
        first.setMethod(java.util.zip.ZipEntry.STORED);
        first.setSize(mimetype.length);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(mimetype);
        first.setCrc(crc.getValue());
        first.setTime(FIXED_TIME);
        zip.putNextEntry(first);
        zip.write(mimetype);
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        for (Store.Chapter c : book.chapters) {
            String id = "c" + c.cid;
            manifest.append("<item id=\"").append(id).append("\" href=\"").append(id).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"").append(id).append("\"/>");
            put(zip, "OEBPS/" + id + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                    + c.title + "</title></head><body><h1>" + c.title + "</h1><p>" + c.content + "</p></body></html>");
        }
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + book.title + "</dc:title><dc:creator>" + book.author
                + "</dc:creator><dc:identifier id=\"id\">" + book.bid + "</dc:identifier><dc:language>en</dc:language></metadata>"
                + "<manifest>" + manifest + "</manifest><spine>" + spine + "</spine></package>");
        zip.close();
        return bytes.toByteArray();
    }

    private static void put(java.util.zip.ZipOutputStream zip, String name, String text) throws Exception {
        java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry(name);
        entry.setTime(FIXED_TIME);
        zip.putNextEntry(entry);
        zip.write(text.getBytes("UTF-8"));
    }

    static JSONObject bookJson(Store.Book book) throws Exception {
        return new JSONObject()
                .put("bid", book.bid)
                .put("title", book.title)
                .put("author", book.author)
                .put("intro", book.intro)
                .put("category", book.category)
                .put("finished", book.finished)
                .put("chapterCount", book.chapters.size());
    }
}
