package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * /user/deco/...: the decorations a reader puts on (dressType 201 avatar frames, 202 reading
 * backgrounds, 203 user centre backgrounds, 204 paragraph comment borders), computed from the requesting user.
 * list?dressType= -> { code: 0, monthStatus: the user's VIP 0/1/2, dressList: [ free ones ],
 *   dressVipList: [ VIP ones ] }, each { dressId, dressType, dressName, monthType (0 free, 1 month
 *   VIP, 2 year VIP), isUsing, source: { materialImage, previewImage, attireImage, preImage } };
 *   the borders all go in dressVipList, each also as ParagraphCommentBorder reads it { id, name,
 *   permission (its monthType), previewImageUrl, nightPreviewImageUrl, day/nightTop/UnderImageUrl, topHeight, underHeight }
 * dresson?dressType=&dressId=&isUsing= -> { code: 0 } puts it on (isUsing 0 takes it off); -2 for
 *   a VIP decoration and a reader without that VIP, -1 for an unknown id. dresson?dressType= alone
 *   puts the default back.
 * img?id= -> the decoration's picture (a PNG of one colour)
 */
public class DecoFamily extends Family {

    /** id, type, name, monthType */
    private static final Object[][] DECOS = {
            {311, 202, "清风", 0}, {312, 202, "暖阳", 0}, {301, 202, "背景1", 1}, {302, 202, "背景2", 2},
            {211, 201, "星光", 0}, {201, 201, "金边", 1},
            {331, 203, "晴空", 0}, {321, 203, "夜幕", 1},
            {411, 204, "素笺", 0}, {401, 204, "星河", 1}, {402, 204, "金秋", 2}};

    /** uid -> dressType -> the id put on */
    private final Map<Long, Map<Integer, Integer>> worn = new HashMap<Long, Map<Integer, Integer>>();

    public DecoFamily(Store store) {
        super(store);
        accountActions("/user/deco/dresson");
    }

    private static String root(Request request) {
        return "http://" + request.headers.get("host") + "/";
    }

    /** the picture of a decoration, as its family serves it */
    static String image(Request request, int id) {
        return root(request) + "user/deco/img?id=" + id;
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        Store.User user = store.user(request.uid());
        int type = (int) request.longParam("dressType", 0);
        synchronized (store) {
            Map<Integer, Integer> mine = worn.get(user.uid);
            if (mine == null) {
                mine = new HashMap<Integer, Integer>();
                worn.put(user.uid, mine);
            }
            if ("list".equals(request.action)) {
                JSONArray free = new JSONArray();
                JSONArray vip = new JSONArray();
                for (Object[] d : DECOS) {
                    if ((Integer) d[1] != type) {
                        continue;
                    }
                    String img = image(request, (Integer) d[0]);
                    JSONObject item = new JSONObject().put("dressId", d[0]).put("dressType", d[1]).put("dressName", d[2])
                            .put("monthType", d[3]).put("isUsing", d[0].equals(mine.get(type)) ? 1 : 0)
                            .put("source", new JSONObject().put("materialImage", img).put("previewImage", img)
                                    .put("attireImage", img).put("preImage", img));
                    if (type == 204) {
                        item.put("id", String.valueOf(d[0])).put("name", d[2]).put("permission", d[3])
                                .put("previewImageUrl", img).put("nightPreviewImageUrl", img).put("dayTopImageUrl", img)
                                .put("dayUnderImageUrl", img).put("nightTopImageUrl", img).put("nightUnderImageUrl", img)
                                .put("topHeight", 0.1).put("underHeight", 0.1);
                    }
                    ((Integer) d[3] == 0 && type != 204 ? free : vip).put(item);
                }
                return Answer.json(new JSONObject().put("code", 0).put("monthStatus", user.vipType)
                        .put("dressList", free).put("dressVipList", vip));
            }
            if ("dresson".equals(request.action)) {
                if (!request.params.containsKey("dressId")) {
                    mine.remove(type);
                    return Answer.json(new JSONObject().put("code", 0));
                }
                Object[] d = deco((int) request.longParam("dressId", 0));
                if (d == null) {
                    return Answer.json(new JSONObject().put("code", -1).put("msg", "没有这个装扮"));
                }
                int monthType = (Integer) d[3];
                if ((monthType == 1 && user.vipType == 0) || (monthType == 2 && user.vipType != 2)) {
                    return Answer.json(new JSONObject().put("code", -2).put("msg", "开通会员后可用"));
                }
                if (request.longParam("isUsing", 1) == 0) {
                    mine.remove((Integer) d[1]);
                } else {
                    mine.put((Integer) d[1], (Integer) d[0]);
                }
                return Answer.json(new JSONObject().put("code", 0));
            }
        }
        if ("img".equals(request.action)) {
            Object[] d = deco((int) request.longParam("id", 0));
            if (d == null) {
                return Answer.error(404, "no such decoration");
            }
            return Answer.png(90, 120, 0xFF000000 | ((((Integer) d[0]) * 0x3A5F17) & 0xFFFFFF));
        }
        return null;
    }

    private static Object[] deco(int id) {
        for (Object[] d : DECOS) {
            if ((Integer) d[0] == id) {
                return d;
            }
        }
        return null;
    }
}
