package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /awardlog and /extractlog: the invite reward log, or the log of what was drawn out of it, from
 * the store, PAGE_SIZE lines a page. "pagestamp" asks for a later page; each answer names the stamp
 * of the page after it (0 when it is the last).
 * awardlog[?pagestamp=] -> { pagestamp, logs: [ { type, desc, num, time } ] }
 */
public class RewardLogFamily extends Family {

    static final int PAGE_SIZE = 20;

    private final boolean extract;

    public RewardLogFamily(Store store, boolean extract) {
        super(store);
        this.extract = extract;
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        List<Store.RewardLog> lines = new ArrayList<Store.RewardLog>();
        synchronized (store) {
            for (Store.RewardLog log : store.rewardLogs) {
                if (log.extract == extract) {
                    lines.add(log);
                }
            }
        }
        int page = (int) Math.max(1, request.longParam("pagestamp", 1));
        int from = (page - 1) * PAGE_SIZE;
        JSONArray logs = new JSONArray();
        for (int i = from; i < lines.size() && i < from + PAGE_SIZE; i++) {
            Store.RewardLog log = lines.get(i);
            logs.put(new JSONObject().put("type", log.type).put("desc", log.desc).put("num", log.num).put("time", log.time));
        }
        int next = from + PAGE_SIZE < lines.size() ? page + 1 : 0;
        return Answer.json(ok("pagestamp", next, "logs", logs));
    }
}
