package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user centre tab's requests, computed from the requesting user in the store.
 * /nativepage/usercenter -> { code: 0, personal: { userInfo: { nick, sex, sign, readBook (the
 *   books the user has read), normalUserLevel, monthStatus: 0, ... }, monthUser: { isHaveAd: 0 },
 *   accountInfo: { balance (coins), bookTicket (coupons, 书券) }, ticketInfos: { "1": { count: vouchers (抵扣券) }, "2": month tickets,
 *   "3": recommend tickets },
 *   commonitemList: [ the list items { type, title }: follows 10, history 6, messages 4,
 *   collection 11 ] } }
 */
public class UserCenterFamily extends Family {

    private static final int[] ITEMS = {10, 6, 4, 11};
    private static final String[] TITLES = {"关注", "浏览历史", "消息", "收藏"};

    public UserCenterFamily(Store store) {
        super(store);
    }

    /** a user's grow level: one for each 100 coins */
    static int level(Store.User user) {
        return 1 + user.coins / 100;
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        Store.User user = store.user(request.uid());
        JSONObject userInfo = new JSONObject().put("nick", user.nick).put("sex", user.sex).put("sign", user.signature)
                .put("readBook", String.valueOf(user.readBooks.size())).put("normalUserLevel", level(user))
                .put("monthStatus", 0).put("background", "").put("readTime", "").put("agree", "0");
        JSONArray items = new JSONArray();
        for (int i = 0; i < ITEMS.length; i++) {
            items.put(new JSONObject().put("type", ITEMS[i]).put("title", TITLES[i]));
        }
        JSONObject personal = new JSONObject().put("userInfo", userInfo)
                .put("monthUser", new JSONObject().put("isHaveAd", 0))
                .put("accountInfo", new JSONObject().put("balance", user.coins).put("bookTicket", user.coupons))
                .put("ticketInfos", new JSONObject().put("1", new JSONObject().put("count", user.vouchers.size()))
                        .put("2", new JSONObject().put("count", user.monthTickets))
                        .put("3", new JSONObject().put("count", user.recommendTickets)))
                .put("commonitemList", items);
        return Answer.json(new JSONObject().put("code", 0).put("personal", personal));
    }
}
