package server;

import org.json.JSONObject;

/**
 * /common/...: app-wide settings.
 * readerconfig?patchversion= -> { code: 0, rankConfig } the rank buckets, as "key:value-key:value"
 */
public class CommonFamily extends Family {

    public CommonFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if ("readerconfig".equals(request.action)) {
            return Answer.json(new JSONObject().put("code", 0).put("rankConfig", store.rankConfig));
        }
        return null;
    }
}
