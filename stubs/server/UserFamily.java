package server;

import org.json.JSONObject;

/**
 * /user/...: the requesting user's profile.
 * changename?nick= -> { code: 0, nick }; changegender?sex= -> { code: 0, sex }
 * info -> { code: 0, uid, nick, sex, signature }
 * profile -> { code: 0, isLogin: true, readTime: 0, monthStatus: 0, normalUserLevel (as the user centre's), giftText: "",
 *   clubType and cardState: the user's VIP type (0 none) }
 * /h5/vip/card -> { code: 0, cardList: [ the card faces { id, name, url (its picture's address), owned, auto, cornerMark, jumpUrl, isUsing:
 *   1 for the one the user wears } ] }; /h5/vip/face<id> -> a face's picture, a PNG of one colour
 * cardface/dresson?dressId= -> { code: "0" } and the user wears it (0: the default card), { code: "-1" } for an
 *   unknown face or a user who is no VIP
 * signature (POST { content }) -> { code: 0 }; privacystate -> { code: 0, priStatus };
 * setprivacystate?priStatus= (0 or 1) -> { code: 0, priStatus }
 * gradeinfo?time= -> { growlevel: { level (as the user centre's), stars (one a 20 coins past the level), score
 *   (the coins), nextScore (coins to the next level) }, vipStatus: 0, powerList (text of { "1".."6", the levels
 *   not reached too: [ a four privileges { name, num, type, icon, and popName, popDesc, popIcon for its detail } ] }), isShowGift: 0,
 *   giftImage: "", rankInfo: "", time: 0, redTab: "" }
 * uploadicon (POST, the picture's bytes) -> { code: 0, msg: "", checkIcon: the picture's address, under review };
 *   the picture is kept with the comment pictures (/comment/pic/ID)
 */
public class UserFamily extends Family {

    /** the card faces: id, name, owned (1) or not, given away to VIPs (auto 1), limited (cornerMark 1) */
    private static final Object[][] CARD_FACES = {{1, "春日书页", 1, 0, 0}, {2, "灯笼街", 0, 1, 1}};

    public UserFamily(Store store) {
        super(store);
        accountActions("/user/changename", "/user/changegender", "/user/signature", "/user/setprivacystate", "/user/cardface/dresson", "/user/uploadicon");
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        Store.User user = store.user(request.uid());
        if ("changename".equals(request.action)) {
            String nick = request.param("nick", "").trim();
            if (nick.length() == 0) {
                return Answer.json(new JSONObject().put("code", -1).put("msg", "empty nick"));
            }
            user.nick = nick;
            return Answer.json(new JSONObject().put("code", 0).put("nick", nick));
        } else if ("changegender".equals(request.action)) {
            user.sex = (int) request.longParam("sex", 0);
            return Answer.json(new JSONObject().put("code", 0).put("sex", user.sex));
        } else if ("signature".equals(request.action)) {
            user.signature = request.json().optString("content");
            return Answer.json(new JSONObject().put("code", 0).put("msg", ""));
        } else if ("privacystate".equals(request.action)) {
            return Answer.json(new JSONObject().put("code", 0).put("priStatus", user.priStatus));
        } else if ("setprivacystate".equals(request.action)) {
            int status = (int) request.longParam("priStatus", -1);
            if (status != 0 && status != 1) {
                return Answer.json(new JSONObject().put("code", -1).put("msg", "bad status"));
            }
            user.priStatus = status;
            return Answer.json(new JSONObject().put("code", 0).put("priStatus", status));
        } else if ("gradeinfo".equals(request.action)) {
            // the grow level: one a 100 coins (as the user centre's), a star a 20 of the rest
            int level = UserCenterFamily.level(user);
            int rest = user.coins % 100;
            JSONObject growLevel = new JSONObject().put("level", level).put("stars", 1 + rest / 20)
                    .put("score", user.coins).put("nextScore", 100 - rest).put("rank", 0);
            JSONObject powers = new JSONObject();
            for (int i = 1; i <= 6; i++) {
                org.json.JSONArray privileges = new org.json.JSONArray();
                for (int j = 1; j <= 4; j++) {
                    privileges.put(new JSONObject().put("name", i + "阶特权" + j).put("num", j).put("type", j).put("icon", "")
                            .put("popName", i + "阶特权" + j).put("popDesc", "成长等级达到" + i + "阶即可享有").put("popIcon", ""));
                }
                powers.put(String.valueOf(i), privileges);
            }
            return Answer.json(new JSONObject().put("growlevel", growLevel).put("vipStatus", 0)
                    .put("powerList", powers.toString()).put("isShowGift", 0).put("giftImage", "")
                    .put("rankInfo", "").put("time", 0).put("redTab", ""));
        } else if ("profile".equals(request.action)) {
            return Answer.json(new JSONObject().put("code", 0).put("isLogin", true).put("readTime", 0)
                    .put("monthStatus", 0).put("normalUserLevel", UserCenterFamily.level(user)).put("giftText", "")
                    .put("clubType", user.vipType).put("cardState", user.vipType));
        } else if ("card".equals(request.action)) {
            org.json.JSONArray faces = new org.json.JSONArray();
            for (Object[] face : CARD_FACES) {
                faces.put(new JSONObject().put("id", face[0]).put("name", face[1])
                        .put("url", "http://" + request.headers.get("host") + "/h5/vip/face" + face[0])
                        .put("owned", face[2]).put("auto", face[3]).put("cornerMark", face[4]).put("jumpUrl", "")
                        .put("isUsing", user.cardFace == (Integer) face[0] ? 1 : 0));
            }
            return Answer.json(new JSONObject().put("code", 0).put("cardList", faces));
        } else if (request.action.startsWith("face")) {
            for (Object[] face : CARD_FACES) {
                if (request.action.equals("face" + face[0])) {
                    return Answer.png(300, 180, Answer.colour((Integer) face[0]));
                }
            }
        } else if ("cardface/dresson".equals(request.action)) {
            int id = (int) request.longParam("dressId", -1);
            boolean known = id == 0;
            for (Object[] face : CARD_FACES) {
                known |= face[0].equals(id);
            }
            if (!known || user.vipType == 0) {
                return Answer.json(new JSONObject().put("code", "-1"));
            }
            user.cardFace = id;
            return Answer.json(new JSONObject().put("code", "0"));
        } else if ("uploadicon".equals(request.action)) {
            if (request.bytes.length == 0) {
                return Answer.json(new JSONObject().put("code", -1).put("msg", "no picture"));
            }
            long id = store.newId();
            synchronized (store) {
                store.pictures.put(id, request.bytes);
            }
            return Answer.json(new JSONObject().put("code", 0).put("msg", "")
                    .put("checkIcon", "http://" + request.headers.get("host") + "/comment/pic/" + id));
        } else if ("info".equals(request.action)) {
            return Answer.json(new JSONObject().put("code", 0).put("uid", user.uid).put("nick", user.nick)
                    .put("sex", user.sex).put("signature", user.signature));
        }
        return null;
    }
}
