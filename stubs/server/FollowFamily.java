package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Who follows whom, kept in the store's users.
 * /social/follow?id= -> { code: 0, status: 1 followed, 2 each other } (code -5 past 2000 follows);
 * /social/unfollow?id= -> { code: 0 }
 * /nativepage/user/followlist?type=1 (whom userId follows) or 2 (who follows userId)&userId= ->
 *   { code: 0, isOwn: 1 the requester's own lists, pagestamp: 0, list: [ { id, name, icon, sign,
 *   isAuthor, label, status: the requester's follow of the row, 0 none, 1, 2 each other, 3 self } ] }
 */
public class FollowFamily extends Family {

    static final int MAX_FOLLOWS = 2000;

    public FollowFamily(Store store) {
        super(store);
        accountActions("/social/follow", "/social/unfollow");
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        Store.User me = store.user(request.uid());
        if ("follow".equals(request.action)) {
            Store.User other = store.user(request.longParam("id", 0));
            synchronized (store.users) {
                if (!me.follows.contains(other.uid) && me.follows.size() >= MAX_FOLLOWS) {
                    return Answer.json(new JSONObject().put("code", -5));
                }
                me.follows.add(other.uid);
                return Answer.json(new JSONObject().put("code", 0).put("status", status(me, other)));
            }
        } else if ("unfollow".equals(request.action)) {
            synchronized (store.users) {
                me.follows.remove(request.longParam("id", 0));
            }
            return Answer.json(new JSONObject().put("code", 0));
        } else if ("followlist".equals(request.action)) {
            long userId = request.longParam("userId", 0);
            Store.User user = store.user(userId == 0 ? me.uid : userId);
            boolean following = !"2".equals(request.param("type", "1"));
            JSONArray list = new JSONArray();
            synchronized (store.users) {
                List<Store.User> rows = new ArrayList<Store.User>();
                for (Store.User u : store.users.values()) {
                    if (following ? user.follows.contains(u.uid) : u.follows.contains(user.uid)) {
                        rows.add(u);
                    }
                }
                for (Store.User u : rows) {
                    list.put(new JSONObject().put("id", u.uid).put("name", u.nick).put("icon", "")
                            .put("sign", u.signature).put("isAuthor", 0).put("label", 0).put("status", status(me, u)));
                }
            }
            return Answer.json(new JSONObject().put("code", 0).put("isOwn", user == me ? 1 : 0)
                    .put("pagestamp", 0).put("list", list));
        }
        return null;
    }

    /** me's follow of other: 0 none, 1 followed, 2 each other, 3 the same user */
    static int status(Store.User me, Store.User other) {
        if (me == other) {
            return 3;
        }
        if (!me.follows.contains(other.uid)) {
            return 0;
        }
        return other.follows.contains(me.uid) ? 2 : 1;
    }
}
