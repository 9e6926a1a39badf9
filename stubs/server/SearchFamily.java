package server;

import org.json.JSONObject;

/**
 * /search/...: what search asks besides its pages.
 * releasealert?bookname=&authorname= -> { code: 0 } and the wish is kept; no book name -> { code: -1, errmsg }
 */
public class SearchFamily extends Family {

    public SearchFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if ("releasealert".equals(request.action)) {
            String name = request.param("bookname", "").trim();
            if (name.length() == 0) {
                return Answer.json(new JSONObject().put("code", -1).put("errmsg", "请填写书名"));
            }
            synchronized (store) {
                store.releaseAlerts.add(new String[]{name, request.param("authorname", ""), String.valueOf(request.uid())});
            }
            return Answer.json(new JSONObject().put("code", 0));
        }
        return null;
    }
}
