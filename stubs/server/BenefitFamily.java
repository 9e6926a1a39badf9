package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The benefit tab's requests, computed from the requesting user in the store.
 * /nativepage/benefit -> { isLogin, userVipInfo: { type: the user's VIP 0/1/2 }, weekExchangeInfo (below),
 *   imageAd, freeVipAd, vipMoreAd, vipPrivilAd, playAd: { title, adList: [ { aid, type, title, intro,
 *   imageUrl, jumpUrl, statId } ] }, dressVipList: [ reading backgrounds ], pluginlist: [ fonts ] }
 * weekExchangeInfo = { weekReadTime, needReadTime (minutes to the next gift), canExchangeBilling (a
 *   gift is ready), hasFinishExchange, exchangeDetailList: [ { giftDesc, giftType, readTime, tag,
 *   imageUrl, getType: 1 ready, 2 not reached, 3 exchanged } ] }
 * /pay/exchange -> exchanges every ready gift (each gives its coupons): { code: 0, weekExchangeInfo }
 * /plugin/get?id=&version= -> { code: 0, url } of the font's file; -2 for a VIP font and a reader
 *   without that VIP; -1 for an unknown id. /plugin/file?id= -> the file (stand-in bytes, no real font)
 * /plugin/list -> { code: 0, pluginlist: [ the fonts, type "2" ] }
 * /benefit/ad<aid>.png -> an operating place's picture, a PNG of one colour
 * /stat/commit?event=&... -> { code: 0 } a stat event of the app; 104 (read time, dt seconds) adds to the reader's
 *   week minutes
 */
public class BenefitFamily extends Family {

    /** the gifts: minutes of reading, what they are, the coupons they give */
    private static final int[] GIFT_MINUTES = {30, 60, 120};
    private static final String[] GIFT_DESCS = {"30书券", "60书券", "1天会员"};
    private static final int[] GIFT_COUPONS = {30, 60, 0};

    /** the fonts: id, name, free ("3" for month VIP readers, "0" everyone) */
    private static final String[][] FONTS = {{"1001", "方正楷体", "0"}, {"1002", "汉仪旗黑", "3"}};

    /** this one answers /pay/exchange (whose action is empty, as the page's is) */
    private final boolean exchange;

    public BenefitFamily(Store store, boolean exchange) {
        super(store);
        accountActions("/pay/exchange");
        this.exchange = exchange;
    }

    private static String root(Request request) {
        return "http://" + request.headers.get("host") + "/";
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        Store.User user = store.user(request.uid());
        String path = request.action;
        synchronized (store) {
            if ("get".equals(path)) {
                String[] font = font(request.param("id", ""));
                if (font == null) {
                    return Answer.json(new JSONObject().put("code", -1).put("msg", "没有这个字体"));
                }
                if ("3".equals(font[2]) && user.vipType == 0) {
                    return Answer.json(new JSONObject().put("code", -2).put("msg", "开通会员后可用"));
                }
                return Answer.json(new JSONObject().put("code", 0)
                        .put("url", root(request) + "plugin/file?id=" + font[0]));
            }
            if ("commit".equals(path)) {
                if ("104".equals(request.param("event", ""))) {
                    user.weekReadSeconds += request.longParam("dt", 0);
                    user.weekReadMinutes += (int) (user.weekReadSeconds / 60);
                    user.weekReadSeconds %= 60;
                }
                return Answer.json(new JSONObject().put("code", 0));
            }
            if (path.matches("ad\\d+\\.png")) {
                return Answer.png(240, 160, Answer.colour(Integer.parseInt(path.substring(2, path.length() - 4))));
            }
            if ("list".equals(path)) {
                return Answer.json(new JSONObject().put("code", 0).put("pluginlist", fonts()));
            }
            if ("file".equals(path)) {
                String[] font = font(request.param("id", ""));
                return font == null ? null : Answer.bytes("application/octet-stream", ("font " + font[0]).getBytes("UTF-8"));
            }
            if (exchange) {
                for (int i = 0; i < GIFT_MINUTES.length; i++) {
                    if (giftState(user, i) == 1) {
                        user.giftsExchanged.add(GIFT_MINUTES[i]);
                        user.coupons += GIFT_COUPONS[i];
                    }
                }
                return Answer.json(new JSONObject().put("code", 0).put("weekExchangeInfo", exchangeInfo(user)));
            }
            JSONObject page = new JSONObject().put("isLogin", request.uid() != 0)
                    .put("userVipInfo", new JSONObject().put("type", user.vipType).put("name", user.nick))
                    .put("weekExchangeInfo", exchangeInfo(user))
                    .put("imageAd", ads(request, 1, "", 1))
                    .put("freeVipAd", ads(request, 2, "限时免费", 5))
                    .put("vipMoreAd", ads(request, 3, "会员联合特权", 2))
                    .put("vipPrivilAd", ads(request, 4, "会员特权", 3))
                    .put("playAd", ads(request, 5, "畅玩", 3));
            JSONArray dresses = new JSONArray();
            for (int i = 1; i <= 2; i++) {
                dresses.put(new JSONObject().put("dressId", 300 + i).put("dressType", 202).put("dressName", "背景" + i)
                        .put("monthType", i).put("source", new JSONObject()
                                .put("materialImage", DecoFamily.image(request, 300 + i))
                                .put("previewImage", DecoFamily.image(request, 300 + i))
                                .put("preImage", DecoFamily.image(request, 300 + i))));
            }
            page.put("dressVipList", dresses);
            page.put("pluginlist", fonts());
            return Answer.json(page);
        }
    }

    private static JSONArray fonts() throws Exception {
        JSONArray fonts = new JSONArray();
        for (String[] font : FONTS) {
            fonts.put(new JSONObject().put("id", font[0]).put("name", font[1]).put("version", "1").put("type", "2")
                    .put("size", "2.1M").put("free", font[2]).put("icon", "").put("plugin_all_version", "1")
                    .put("state", 1));
        }
        return fonts;
    }

    private static String[] font(String id) {
        for (String[] font : FONTS) {
            if (font[0].equals(id)) {
                return font;
            }
        }
        return null;
    }

    /** 1 ready, 2 not reached yet, 3 exchanged */
    private static int giftState(Store.User user, int i) {
        if (user.giftsExchanged.contains(GIFT_MINUTES[i])) {
            return 3;
        }
        return user.weekReadMinutes >= GIFT_MINUTES[i] ? 1 : 2;
    }

    private static JSONObject exchangeInfo(Store.User user) throws Exception {
        JSONArray gifts = new JSONArray();
        boolean ready = false;
        boolean finished = true;
        int need = 0;
        for (int i = 0; i < GIFT_MINUTES.length; i++) {
            int state = giftState(user, i);
            ready |= state == 1;
            finished &= state == 3;
            if (state == 2 && need == 0) {
                need = GIFT_MINUTES[i] - user.weekReadMinutes;
            }
            gifts.put(new JSONObject().put("giftDesc", GIFT_DESCS[i]).put("giftType", i + 1)
                    .put("readTime", GIFT_MINUTES[i]).put("getType", state).put("tag", "").put("imageUrl", ""));
        }
        return new JSONObject().put("weekReadTime", user.weekReadMinutes).put("needReadTime", need)
                .put("canExchangeBilling", ready).put("hasFinishExchange", finished).put("exchangeDetailList", gifts);
    }

    /** count operating places of one kind: aid kind * 100 + i, jumping to a book's detail */
    private static JSONObject ads(Request request, int kind, String title, int count) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= count; i++) {
            int aid = kind * 100 + i;
            list.put(new JSONObject().put("aid", aid).put("type", kind).put("title", title + i).put("intro", "")
                    .put("imageUrl", root(request) + "benefit/ad" + aid + ".png")
                    .put("jumpUrl", "uniteqqgreader://nativepage/book/detail?bid=" + (1000 + i)).put("statId", aid));
        }
        return new JSONObject().put("title", title).put("moreUrl", "").put("adList", list);
    }
}
