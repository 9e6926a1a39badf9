package server;

import org.json.JSONObject;

/**
 * /pay/...: the user's money.
 * balance?bid=&type= -> { code: 0, balance: { base, coupon, gift, reward, remark, total, used } }
 * pay?pid= -> { code: -1 }: this billing stand-in answers unpaid, so no package is ever bought.
 */
public class PayFamily extends Family {

    public PayFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if ("balance".equals(request.action)) {
            Store.User user = store.user(request.uid());
            JSONObject balance = new JSONObject()
                    .put("base", user.coins)
                    .put("coupon", user.coupons)
                    .put("gift", user.gifts)
                    .put("reward", 0)
                    .put("remark", "")
                    .put("total", user.coupons + user.gifts)
                    .put("used", 0);
            return Answer.json(new JSONObject().put("code", 0).put("balance", balance));
        }
        if ("pay".equals(request.action)) {
            return Answer.json(new JSONObject().put("code", -1));
        }
        return null;
    }
}
