package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /pay/...: the user's money.
 * balance?bid=&type= -> { code: 0, balance: { base, coupon, gift, reward, remark, total, used } }
 * pay?pid= -> { code: -1 }: this billing stand-in answers unpaid, so no package is ever bought.
 * /vip/openmonth?month=&mark= -> { code: -1, msg } the monthly membership: unpaid, so no month is opened
 * /vip/monthlist?channel= -> the monthly charge page, from the prices, privileges and union offers below:
 *   { code: 0, monthList: [ { month, price, autoPay } ], vipPrivilege: [ names ], ad: { id, positionId,
 *   title: the month that costs least a month }, unionVipAds: [ { id, type, title, intro, imageUrl, value } ],
 *   feedbackUrl, closeMonthUrl } (both /vip/help?topic=, a page that lists the months and what renews)
 * /h5/vip/pay -> the monthly-VIP pay page (AppConfig3.getServerUrl(1), PayMonthH5Activity's): the months as the help page lists them
 * buybook?bid=&buyType= -> { code: -1, message } unpaid (a chapter's buy from the pay page too); { code: 0, downloadinfo: the epub address }
 *   only for a book that a test's own call put in Store.bookPurchases
 */
public class PayFamily extends Family {

    /** the monthly membership: months, price in yuan, whether it renews itself each month */
    private static final int[][] MONTHS = {{1, 15, 1}, {3, 40, 0}, {12, 148, 0}};
    private static final String[] PRIVILEGES = {"全场免费", "免广告", "礼品翻倍", "心跳翻倍", "心意赠书", "身份铭牌", "个性装扮", "专属活动"};
    /** the union VIP offers: id, title, the qurl it opens */
    private static final String[][] UNION_OFFERS = {{"u1", "视频会员联合包月", "uniteqqgreader://nativepage/client/column?cId=goodzone"},
            {"u2", "音乐会员联合包月", "uniteqqgreader://nativepage/client/column?cId=limiteFree"}};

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
            return Answer.json(new JSONObject().put("code", -1).put("msg", "未支付，没有开通包月"));
        }
        if ("monthlist".equals(request.action)) {
            String root = "http://" + request.headers.get("host") + "/vip/help?topic=";
            JSONObject answer = new JSONObject().put("code", 0).put("feedbackUrl", root + "feedback")
                    .put("closeMonthUrl", root + "close").put("vipPrivilege", new JSONArray(java.util.Arrays.asList(PRIVILEGES)));
            JSONArray months = new JSONArray();
            int[] best = MONTHS[0];
            for (int[] m : MONTHS) {
                months.put(new JSONObject().put("month", m[0]).put("price", m[1]).put("autoPay", m[2] == 1));
                if (m[1] * best[0] < best[1] * m[0]) {
                    best = m;
                }
            }
            answer.put("monthList", months).put("ad", new JSONObject().put("id", "month" + best[0]).put("positionId", "103")
                    .put("title", String.format(java.util.Locale.ROOT, "%d个月%d元，每月仅%.1f元", best[0], best[1], best[1] / (double) best[0])));
            JSONArray offers = new JSONArray();
            for (String[] o : UNION_OFFERS) {
                offers.put(new JSONObject().put("id", o[0]).put("type", "union").put("title", o[1]).put("intro", "")
                        .put("imageUrl", "").put("value", o[2]));
            }
            return Answer.json(answer.put("unionVipAds", offers));
        }
        if ("help".equals(request.action) || request.action.isEmpty()) {
            String title = request.action.isEmpty() ? "开通会员" : "close".equals(request.param("topic", "")) ? "如何取消连续包月" : "联系客服";
            StringBuilder page = new StringBuilder("<html><head><title>").append(title).append("</title></head><body><h1>").append(title).append("</h1>");
            for (int[] m : MONTHS) {
                page.append("<p>").append(m[0]).append("个月 ").append(m[1]).append("元").append(m[2] == 1 ? "，每月自动续费，可随时取消" : "").append("</p>");
            }
            return Answer.bytes("text/html; charset=utf-8", page.append("</body></html>").toString().getBytes("UTF-8"));
        }
        if ("pay".equals(request.action)) {
            return Answer.json(new JSONObject().put("code", -1));
        }
        return null;
    }
}
