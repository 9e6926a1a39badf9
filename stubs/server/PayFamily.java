package server;

import org.json.JSONObject;

/**
 * /pay/...: the user's money.
 * balance?bid=&type= -> { code: 0, balance: { base, coupon, gift, reward, remark, total, used } }
 * pay?pid= -> { code: -1 }: this billing stand-in answers unpaid, so no package is ever bought.
 * /vip/openmonth?month=&mark= -> { code: -1, msg } the monthly membership: unpaid, so no month is opened
 * buybook?bid=&buyType= -> { code: -1, message } unpaid; { code: 0, downloadinfo: the epub address }
 *   only for a book that a test's own call put in Store.bookPurchases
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
        if ("buybook".equals(request.action)) {
            long bid = request.longParam("bid", -1);
            if (!store.bookPurchases.contains(request.uid() + "/" + bid)) {
                return Answer.json(new JSONObject().put("code", -1).put("message", "unpaid"));
            }
            return Answer.json(new JSONObject().put("code", 0).put("message", "")
                    .put("downloadinfo", "http://" + request.headers.get("host") + "/book/epub?bid=" + bid));
        }
        if ("openmonth".equals(request.action)) {
            return Answer.json(new JSONObject().put("code", -1).put("msg", "Not paid: no month was opened"));
        }
        if ("pay".equals(request.action)) {
            return Answer.json(new JSONObject().put("code", -1));
        }
        return null;
    }
}
