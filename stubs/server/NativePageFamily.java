package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /nativepage/...: the server-built native pages, each computed from the store. The action is the
 * page name; "pagestamp" asks for a later page of a paging page, and each answer names the stamp of
 * the page after it (0 when it is the last).
 * page_name_month_area_second_topic[?pagestamp=] -> { expireTime, pagestamp, topicList: [ { id, title, intro, image, url } ] }
 * one topic per book list, PAGE_SIZE a page
 */
public class NativePageFamily extends Family {

    static final int PAGE_SIZE = 2;

    public NativePageFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if ("page_name_month_area_second_topic".equals(request.action)) {
            List<Store.BookList> lists;
            synchronized (store) {
                lists = new ArrayList<Store.BookList>(store.bookLists.values());
            }
            int page = (int) Math.max(1, request.longParam("pagestamp", 1));
            int from = (page - 1) * PAGE_SIZE;
            JSONArray topics = new JSONArray();
            for (int i = from; i < lists.size() && i < from + PAGE_SIZE; i++) {
                Store.BookList list = lists.get(i);
                topics.put(new JSONObject()
                        .put("id", list.bsid)
                        .put("title", list.name)
                        .put("intro", list.intro)
                        .put("image", "")
                        .put("url", "http://" + request.headers.get("host") + "/h5/topic?tid=" + list.bsid));
            }
            int next = from + PAGE_SIZE < lists.size() ? page + 1 : 0;
            return Answer.json(ok("expireTime", 0, "pagestamp", next, "topicList", topics));
        }
        return null;
    }
}
