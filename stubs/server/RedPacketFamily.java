package server;

import org.json.JSONObject;

import java.security.MessageDigest;

/**
 * /redpacket/...: besides red packets, where an online EPUB book's file lies.
 * getmetacosurl?bid= -> { code: 0, cosurl, MD5 } the address of the book's EPUB (/book/epub) and its md5
 */
public class RedPacketFamily extends Family {

    public RedPacketFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if ("getmetacosurl".equals(request.action)) {
            Store.Book book = store.books.get(request.longParam("bid", -1));
            if (book == null) {
                return Answer.json(new JSONObject().put("code", -1).put("cosurl", "").put("MD5", ""));
            }
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(BookFamily.epubOf(book))) {
                md5.append(String.format("%02x", b & 0xff));
            }
            return Answer.json(new JSONObject().put("code", 0)
                    .put("cosurl", "http://" + request.headers.get("host") + "/book/epub?bid=" + book.bid)
                    .put("MD5", md5.toString()));
        }
        return null;
    }
}
