package server;

import org.json.JSONObject;

/**
 * /pk/...: PK cards, where readers vote for one of two books.
 * vote?id=&type= (1 or 2) -> { code: 0, red, blue } the votes so far; another type -> { code: -1 }
 */
public class PkFamily extends Family {

    public PkFamily(Store store) {
        super(store);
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
