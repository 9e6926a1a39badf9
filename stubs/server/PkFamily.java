package server;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * /pk/...: PK cards, where readers vote for one of two books.
 * vote?id=&type= (1 or 2) -> { code: 0, red, blue } the votes so far; another type -> { code: -1 }; a reader's
 *     second vote on the same card counts nothing -> { code: -101 } (had voted red) or { code: -102 } (blue)
 */
public class PkFamily extends Family {

    public PkFamily(Store store) {
        super(store);
        accountActions("/pk/vote");
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if ("vote".equals(request.action)) {
            int type = (int) request.longParam("type", 0);
            if (type != 1 && type != 2) {
                return Answer.json(new JSONObject().put("code", -1).put("msg", "no such side"));
            }
            int[] votes;
            synchronized (store) {
                Map<Long, Integer> voters = store.pkVoters.get(request.param("id", ""));
                if (voters == null) {
                    voters = new HashMap<Long, Integer>();
                    store.pkVoters.put(request.param("id", ""), voters);
                }
                if (voters.containsKey(request.uid())) {
                    return Answer.json(new JSONObject().put("code", -100 - voters.get(request.uid())));
                }
                voters.put(request.uid(), type);
                votes = store.pkVotes.get(request.param("id", ""));
                if (votes == null) {
                    votes = new int[2];
                    store.pkVotes.put(request.param("id", ""), votes);
                }
                votes[type - 1]++;
            }
            return Answer.json(new JSONObject().put("code", 0).put("red", votes[0]).put("blue", votes[1]));
        }
        return null;
    }
}
