/*
 * Loads replies to a comment from replistByIndex, paged by floor index, and builds one card type,
 * BOOK_PK_REPLY, for every reply. parseData stores pkStatus and, when it equals 2, skips all
 * further parsing. Otherwise parseCards builds a reply list on every page and a hot list on the
 * first screen. applyPage carries pkStatus and the base counters across reloads. insertLocalReply
 * places a reply built from the Bundle just below the reply title card.
 */
package com.qq.reader.module.sns.reply.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ReplyChapterHotTitleCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.reply.card.CommonReplyCard;
import com.qq.reader.module.sns.reply.card.ReplyCommonTitleCard;
import com.qq.reader.module.sns.reply.fragment.NativeFragmentOfPKComment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PKCommentPage extends ReplyPage {

    public final String hotReplyTag = "hotreplylist";
    /**
     * Read from the response, 0 when absent, and copied from each newly loaded page in applyPage.
     */
    public int pkStatus;

    public PKCommentPage(Bundle args) {
        super(args);
    }

    @Override
    public String buildUrl(Bundle args) {
        NativeUrlBuilder builder = new NativeUrlBuilder(args);
        int index = args.getInt("floor_index", Integer.MAX_VALUE - 10000);
        int next = args.getInt("floor_next", -20);
        // Here CTYPE defaults to 11, while ReplyPage's constructor reads it with default 0.
        // Without the key, the request and getCtype() therefore use different values.
        int ctype = args.getInt("CTYPE", 11);
        // No cursor, chapter or author-talk parameters; only floor index, step and ctype are sent.
        String url = "nativepage/comment/replistByIndex?index=" + index + "&next=" + next + "&ctype=" + ctype;
        return builder.build(AppConfig3.SERVER_URL, url);
    }

    @Override
    public void applyPage(NativePageBase nativePagerBase, boolean refresh) {
        super.applyPage(nativePagerBase, refresh);
        // Unchecked cast: the other page must be a PKCommentPage, or this throws
        // ClassCastException after the base merge has already run.
        PKCommentPage other = (PKCommentPage) nativePagerBase;
        pkStatus = other.pkStatus;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        // With pkStatus 2, ReplyPage.parseData is never reached. replyCount, comment flags and
        // everything the base parse does keep their earlier values.
        pkStatus = jsonObject.optInt("pkStatus", 0);
        if (pkStatus == 2) {
            return;
        }
        super.parseData(jsonObject);
    }

    @Override
    protected void parseCards(JSONObject config, JSONObject data) {
        try {
            String type = config.getString("type");
            String typeLower = type.toLowerCase();
            // The reply list is parsed on every page, but its title card only on the first screen.
            // Its signal "REPLY_TITLE" is the anchor for insertLocalReply.
            if (replyListTag.equals(typeLower)) {
                JSONArray arraydata = data.optJSONArray(type);
                String title = config.optString("title", null);
                if (title != null && !isLoadMorePage()) {
                    ReplyCommonTitleCard titleCard = new ReplyCommonTitleCard(this, "ReplyCommonTitleCard", ctype);
                    titleCard.fillData(config);
                    titleCard.setEventListener(getEventListener());
                    titleCard.setSignal("REPLY_TITLE");
                    cards.add(titleCard);
                    cardMap.put(titleCard.getCardId(), titleCard);
                }

                // Unlike the chapter page, an empty array still resets visibleCount and
                // loadedCount to 0, so the page reads as empty and hasMore is false.
                if (arraydata != null) {
                    List<BaseCard> cardList = new ArrayList<BaseCard>();
                    for (int i = 0; i < arraydata.length(); i++) {
                        BaseCommentCard card = createCard(arraydata.optJSONObject(i));
                        if (null != card) {
                            cardList.add(card);
                        }
                    }
                    visibleCount = loadedCount = cardList.size();
                    cards.addAll(cardList);
                    if (cardList.size() > 0) {
                        // The floor range is updated only when at least one card was built. On the
                        // first screen, maxFloorIndex stays at the sentinel.
                        maxFloorIndex = Math.max(floorIndex, ((BaseCommentCard) cardList.get(0)).getFloorIndex());
                        minFloorIndex = ((BaseCommentCard) cardList.get(cardList.size() - 1)).getFloorIndex();
                    }
                }
            } else if (!isLoadMorePage() && hotReplyTag.equals(type.toLowerCase())) {
                // The hot list appears only on the first screen of a fresh load. Unlike the
                // chapter page, it sets no hot count and adds no MoreCard.
                if (floorIndex == Integer.MAX_VALUE - 10000) {
                    JSONArray arraydata = data.optJSONArray(type);
                    String title = config.optString("title", null);
                    if (title != null) {
                        ReplyChapterHotTitleCard titleCard = new ReplyChapterHotTitleCard(this, "ReplyChapterHotTitleCard", ctype);
                        titleCard.fillData(config);
                        titleCard.setEventListener(getEventListener());
                        cards.add(titleCard);
                    }

                    if (arraydata != null) {
                        List<BaseCard> cardList = new ArrayList<BaseCard>();
                        for (int i = 0; i < arraydata.length(); i++) {
                            BaseCommentCard card = createCard(arraydata.optJSONObject(i));
                            if (null != card) {
                                cardList.add(card);
                            }
                        }
                        // Hot cards change no counters, so visibleCount and hasMore reflect only
                        // the reply list.
                        cards.addAll(cardList);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BaseCommentCard createCard(JSONObject cardData) {
        // Each entry becomes BOOK_PK_REPLY whatever its unionType; entries that fillData rejects
        // give null and are skipped.
        CommonReplyCard card = new CommonReplyCard(this, "BOOK_PK_REPLY", getCtype());
        if (card.fillData(cardData)) {
            card.setEventListener(getEventListener());
            card.mCommentUid = commentUserUid;
            if (AppConfig2.LOG_ENABLED) {
                Logger.e(tag, ("" + card.getClass().getSimpleName() + "index : " + card.getFloorIndex()));
            }
        } else {
            card = null;
        }
        return card;
    }

    /**
     * Same shape as the chapter page's local reply, but with no unionType and no nested quoted
     * reply.
     */
    private JSONObject buildLocalReplyJson(Bundle bundle) {
        Calendar calendar = Calendar.getInstance();
        long createStamp = calendar.getTimeInMillis();
        String replyId = bundle.getString("REPLY_FAKE_REPLYID");
        String commentId = bundle.getString("COMMENT_ID");
        String replyUid = bundle.getString("REPLY_UID");
        String replyUserNickName = bundle.getString("REPLY_USER_NAME");
        String rreplyContent = bundle.getString("REPLY_CONTENT");
        String replyReplyId = bundle.getString("REPLY_ID");
        int replyType = bundle.getInt("REPLY_TYPE");
        String bid = bundle.getString("BID");
        // 根节点
        JSONObject cardJson = new JSONObject();
        // 用户节点
        JSONObject userJson = new JSONObject();

        try {
            cardJson.put("createTimeStamp", createStamp);
            cardJson.put("commentid", commentId);
            // 最后回复时间
            cardJson.put("lastreplytime", 0);
            // 回复时间
            cardJson.put("createtime", System.currentTimeMillis());
            cardJson.put("disagree", 0);
            cardJson.put("replyuid", replyUid);
            cardJson.put("replynickname", replyUserNickName);
            cardJson.put("content", rreplyContent);
            cardJson.put("replyid", replyId);
            cardJson.put("replyreplyid", replyReplyId);
            cardJson.put("replytype", replyType);
            cardJson.put("status", 6);
            cardJson.put("agreestatus", -1);
            cardJson.put("bid", bid);
            // When logged out, an empty "user" object is still added.
            if (LoginManager.isLoggedIn()) {
                LoginUser loginUser = LoginManager.getLoginState();
                userJson.put("uid", loginUser.getUserId());
                userJson.put("nickname", loginUser.getNickName());
                userJson.put("icon", loginUser.getAvatarUrl());
                userJson.put("fanslevel", -1);
                userJson.put("activelevel", -1);
                userJson.put("userlevel", -1);
                userJson.put("isauthor", 0);
            }
            cardJson.put("user", userJson);
            cardJson.put("agree", 0);
            cardJson.put("top", 0);
        } catch (JSONException e) {
            // A failed put is logged, and the partly filled object is returned.
            Logger.w(tag, e.getMessage());
        }
        return cardJson;
    }

    @Override
    public void insertLocalReply(Bundle bundle) {
        // With no title card, which is the case on load-more pages, the insert index is -1 + 1 =
        // 0.
        insertAfterSignal("REPLY_TITLE", buildLocalReplyJson(bundle));

    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfPKComment.class;
    }
}
