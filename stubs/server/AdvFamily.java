package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * /adv/...: the ad config.
 * config -> { code: 0, advs: [ { position, version, adList: [ { id, type, valueType, title,
 * imageUrl, actionUrl, startDate, expireDate, extInfo } ] } ] }, one entry for each position that
 * holds an ad of the store; an empty store gives no position.
 */
public class AdvFamily extends Family {

    public AdvFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if (!"config".equals(request.action)) {
            return null;
        }
        Map<String, JSONArray> positions = new LinkedHashMap<String, JSONArray>();
        synchronized (store) {
            for (Store.Adv adv : store.advs) {
                JSONArray list = positions.get(adv.position);
                if (list == null) {
                    list = new JSONArray();
                    positions.put(adv.position, list);
                }
                list.put(new JSONObject().put("id", adv.id).put("type", "0").put("valueType", adv.valueType)
                        .put("title", adv.title).put("imageUrl", adv.imageUrl).put("actionUrl", adv.actionUrl)
                        .put("startDate", adv.startDate).put("expireDate", adv.expireDate)
                        .put("extInfo", new JSONObject(adv.extInfo)));
            }
        }
        JSONArray advs = new JSONArray();
        for (Map.Entry<String, JSONArray> e : positions.entrySet()) {
            advs.put(new JSONObject().put("position", e.getKey()).put("version", "1").put("adList", e.getValue()));
        }
        return Answer.json(new JSONObject().put("code", 0).put("advs", advs));
    }
}
