/*
 * Turns a chapter's comment feed into a list of display cards and keeps a paging cursor for the
 * next request. buildUrl makes the queryIndex request from the page's Bundle. parseCards turns
 * each server block (score, hot replies, reply list) into cards and records the signal and union
 * type of the last reply card. applyPage copies that cursor from a freshly loaded page into this
 * one. insertLocalReply builds a reply JSON in the server's shape and places its card just below
 * the "REPLY_TITLE" title card.
 */
package com.qq.reader.module.sns.reply.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookScoreCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ReplyChapterHotTitleCard;
import com.qq.reader.module.bookstore.qnative.item.ReplyItem;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.reply.card.CommonReplyCard;
import com.qq.reader.module.sns.reply.card.MoreCard;
import com.qq.reader.module.sns.reply.card.ReplyCommonTitleCard;
import com.qq.reader.module.sns.reply.fragment.NativeFragmentOfChapterComment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterCommentPage extends ReplyPage {
    /**
     * Block types are lower-cased before comparison, so "Score" or "SCORE" also match this tag,
     * and the same holds for hotReplyTag.
     */
    public final String scoreTag = "score";
    public final String hotReplyTag = "hotreplylist";
    /**
     * Cursor taken from the last CommonReplyCard of the most recent replylist block. null and -1
     * mean no cursor, and the getters expose it so applyPage can copy it between pages.
     */
    protected String lastSignal = null;
    protected int lastUnionType = -1;

    public ChapterCommentPage(Bundle args) {
        super(args);
    }

    @Override
    public String buildUrl(Bundle args) {
        NativeUrlBuilder builder = new NativeUrlBuilder(args);
        // Integer.MAX_VALUE - 10000 (2147473647) is the same sentinel ReplyPage uses for
        // floorIndex; it marks the first screen, and parseCards tests for it.
        int index = args.getInt("floor_index", Integer.MAX_VALUE - 10000);
        int next = args.getInt("floor_next", -20);
        int ctype = args.getInt("CTYPE");
        // Optional cursor keys. Each is appended below only when present: a non-empty reply id,
        // and a union type of 0 or more.
        String lastReplyId = args.getString("last_reply_id", null);
        int lastUnionType = args.getInt("last_reply_type", -1);
        // Inverted on purpose for the query: a true flag sends authortalk=0; false or a missing
        // key (getBoolean returns false) sends authortalk=1.
        String showQA = args.getBoolean("LOCAL_STORE_KEY_IS_SHOW_QA") ? "0" : "1";
        // With only CTYPE=3 set, this yields
        // "chapterParaComment/queryIndex?index=2147473647&next=-20&ctype=3&chapterUuid=0&authortalk=1",
        // because getLong returns 0 for a missing uuid.
        String url = "chapterParaComment/queryIndex?index=" + index + "&next=" + next + "&ctype=" + ctype + "&chapterUuid=" + args.getLong("URL_BUILD_PERE_CHAPTER_UUID")
                + "&authortalk=" + showQA;
        if (!TextUtils.isEmpty(lastReplyId)) {
            url += "&replyid=" + lastReplyId;
        }

        if (lastUnionType >= 0) {
            url += "&unionType=" + lastUnionType;
        }

        // The relative path and query are joined onto SERVER_URL by NativeUrlBuilder, which was
        // built from the same args.
        return builder.build(AppConfig3.SERVER_URL, url);
    }

    public String getLastSignal() {
        return lastSignal;
    }

    public int getLastUnionType() {
        return lastUnionType;
    }

    @Override
    protected void parseCards(JSONObject config, JSONObject data) {
        try {
            String type = config.getString("type");
            // 是点评卡
            if (!isLoadMorePage() && scoreTag.equals(type.toLowerCase())) {
                BaseCard scoreCard = new BookScoreCard(this, "BookScoreCard", getCtype());
                scoreCard.fillData(data);
                scoreCard.setEventListener(getEventListener());
                cards.add(scoreCard);

            } else if (!isLoadMorePage() && "activity".equals(type.toLowerCase())) {
                // 活动类型不处理
            } else if (!isLoadMorePage() && hotReplyTag.equals(type.toLowerCase())) {
                // Hot replies are shown only on the first screen, which is a request made at the
                // sentinel index; pages fetched from a real floor skip them.
                if (floorIndex == Integer.MAX_VALUE - 10000) {
                    JSONArray arraydata = data.optJSONArray(type);

                    // The server's total hot count, not the array length, decides the "more" card.
                    // Example: 6 gives the hot cards plus a MoreCard, while 5 gives the hot cards
                    // only.
                    int hotCount = data.optInt("hotreplycount", 0);

                    // The title card is made only when the config has a title. It is filled from
                    // the whole config and told the hot total.
                    String title = config.optString("title", null);
                    if (title != null) {
                        ReplyChapterHotTitleCard titleCard = new ReplyChapterHotTitleCard(this, "ReplyChapterHotTitleCard", ctype);
                        titleCard.fillData(config);
                        titleCard.setReplyCount(hotCount);
                        titleCard.setEventListener(getEventListener());
                        cards.add(titleCard);
                    }

                    if (arraydata != null) {//更多
                        List<BaseCard> cardList = new ArrayList<BaseCard>();
                        for (int i = 0; i < arraydata.length(); i++) {
                            // createCard returns null when fillData rejects an entry; such entries
                            // are dropped, so the list can be shorter than the array.
                            BaseCommentCard card = createCard(arraydata.optJSONObject(i));
                            if (null != card) {
                                cardList.add(card);
                            }
                        }

                        if (hotCount > 5) {
                            MoreCard moreCard = new MoreCard(this, getBundle(), ctype);
                            // MoreCard gets an empty JSON; what it needs comes from the page
                            // Bundle and ctype passed to its constructor.
                            moreCard.fillData(new JSONObject());
                            moreCard.setEventListener(getEventListener());
                            cardList.add(moreCard);
                        }
                        cards.addAll(cardList);
                    }
                }
            } else if ("replylist".equals(type.toLowerCase())) {
                // Reset by each replylist block only, so a later block (author talk) keeps the
                // cursor. After an empty replylist, the cursor is null and -1.
                lastSignal = null;
                lastUnionType = -1;
                // The title card below is added only on the first screen. Reply cards are added on
                // every page, so a load-more page holds replies only.
                JSONArray arraydata = data.optJSONArray(type);
                String title = config.optString("title", null);
                if (title != null && !isLoadMorePage()) {
                    // The "REPLY_TITLE" signal is the anchor insertLocalReply uses. Putting the
                    // card in cardMap lets it be found by its card id.
                    ReplyCommonTitleCard titleCard = new ReplyCommonTitleCard(this, "ReplyCommonTitleCard", ctype, true);
                    titleCard.fillData(config);
                    titleCard.setEventListener(getEventListener());
                    titleCard.setSignal("REPLY_TITLE");
                    cards.add(titleCard);
                    cardMap.put(titleCard.getCardId(), titleCard);
                }

                // With a missing or empty array, visibleCount, loadedCount and the floor range
                // keep their earlier values; only the cursor has been cleared.
                if (arraydata != null && arraydata.length() > 0) {//其他
                    List<BaseCard> cardList = new ArrayList<BaseCard>();
                    for (int i = 0; i < arraydata.length(); i++) {
                        BaseCommentCard card = createCard(arraydata.optJSONObject(i));
                        if (null != card) {
                            cardList.add(card);
                        }
                    }
                    // Both counts cover just this block's cards. ReplyPage.applyPage adds them up
                    // across load-more pages, and hasMore compares loadedCount with |floorNext|.
                    visibleCount = loadedCount = cardList.size();
                    if (visibleCount > 0) {
                        // Here createCard returns only CommonReplyCard or null, so the instanceof
                        // test holds for every card kept.
                        BaseCommentCard commonCard = (BaseCommentCard) cardList.get(visibleCount - 1);
                        if (commonCard instanceof CommonReplyCard) {
                            lastSignal = ((CommonReplyCard) commonCard).getSignal();
                            lastUnionType = ((CommonReplyCard) commonCard).getUnionType();
                        }
                    }
                    cards.addAll(cardList);
                    if (cardList.size() > 0) {
                        // On the first screen floorIndex is the sentinel, so maxFloorIndex stays
                        // 2147473647. Example: with the sentinel and a first card on floor 120,
                        // max(2147473647, 120) = 2147473647. minFloorIndex always takes the last
                        // card's floor.
                        maxFloorIndex = Math.max(floorIndex, ((BaseCommentCard) cardList.get(0)).getFloorIndex());
                        minFloorIndex = ((BaseCommentCard) cardList.get(cardList.size() - 1)).getFloorIndex();
                    }
                }
            } else if (!isLoadMorePage() && "authortalk".equals(type.toLowerCase())) {
            }
            else if ("authoridea".equals(type.toLowerCase())) {
            }
        } catch (JSONException e) {
            // Only the trace is printed. Cards added to the list before the failure stay in it.
            e.printStackTrace();
        }
    }

    @Override
    public void applyPage(NativePageBase nativePagerBase, boolean refresh) {
        // The base call merges counters and floor range first. The cursor is then copied whether
        // or not this is a refresh, so it always follows the page loaded last.
        super.applyPage(nativePagerBase, refresh);
        if (nativePagerBase instanceof ChapterCommentPage) {
            this.lastSignal = ((ChapterCommentPage) nativePagerBase).getLastSignal();
            this.lastUnionType = ((ChapterCommentPage) nativePagerBase).getLastUnionType();
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfChapterComment.class;
    }

    @Override
    protected BaseCommentCard createCard(JSONObject cardData) {
        // optInt returns 0 when the key is missing. Only 1 maps to PARA_REPLY; 2, 0 and any other
        // value map to CHAPTER_REPLY.
        int unionType = cardData.optInt("unionType");
        String cardType;
        switch (unionType) {
            case 1:
                cardType = "PARA_REPLY";
                break;
            case 2:
            default:
                cardType = "CHAPTER_REPLY";
                break;
        }
        CommonReplyCard card = new CommonReplyCard(this, cardType, getCtype());
        // A rejected entry gives null, which callers skip. Accepted cards get the comment author's
        // uid that parseData read.
        if (card.fillData(cardData)) {
            card.setEventListener(getEventListener());
            card.mCommentUid = commentUserUid;
            if (AppConfig2.LOG_ENABLED) {
                // Logged at error level, but only when LOG_ENABLED.
                Logger.e(tag, ("" + card.getClass().getSimpleName() + "index : " + card.getFloorIndex()));
            }
        } else {
            card = null;
        }
        return card;
    }

    /**
     * Builds a reply in the same JSON shape the server sends, so createCard can render a reply
     * from the Bundle. The id is read from REPLY_FAKE_REPLYID, and UNION_TYPE defaults to 2, which
     * createCard maps to CHAPTER_REPLY.
     */
    protected JSONObject buildLocalReplyJson(Bundle bundle) {
        Calendar calendar = Calendar.getInstance();
        // Both createTimeStamp here and createtime below are epoch milliseconds, read at two
        // slightly different moments.
        long createStamp = calendar.getTimeInMillis();
        String replyId = bundle.getString("REPLY_FAKE_REPLYID");
        String commentId = bundle.getString("COMMENT_ID");
        int unionType = bundle.getInt("UNION_TYPE", 2);
        String replyUid = bundle.getString("REPLY_UID");
        String replyUserNickName = bundle.getString("REPLY_USER_NAME");
        String rreplyContent = bundle.getString("REPLY_CONTENT");
        String replyReplyId = bundle.getString("REPLY_ID");
        int replyType = bundle.getInt("REPLY_TYPE");
        String bid = bundle.getString("BID");
        // 初始化楼中楼
        ReplyItem replyItem = bundle.getParcelable("REPLY_ORIGIN_REPLY");
        // 根节点
        JSONObject cardJson = new JSONObject();
        // 用户节点
        JSONObject userJson = new JSONObject();

        try {
            cardJson.put("createTimeStamp", createStamp);
            cardJson.put("commentid", commentId);
            cardJson.put("unionType", unionType);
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
            // 6 matches ReplyPage's default status value.
            cardJson.put("status", 6);
            cardJson.put("agreestatus", -1);
            cardJson.put("bid", bid);
            // When logged out, the "user" object is still added, but it is empty.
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
            // 设置楼中楼
            if (replyItem != null) {
                JSONObject replyJson = new JSONObject();
                replyJson.put("repliednick", replyItem.getRepliedNick());
                replyJson.put("content", replyItem.getContent());
                JSONObject replyUserJson = new JSONObject();
                replyUserJson.put("uid", replyItem.getUser().uid);
                replyUserJson.put("nickname", replyItem.getUser().nickName);
                replyJson.put("user", replyUserJson);
                cardJson.put("reply", replyJson);
            }

            cardJson.put("agree", 0);
            cardJson.put("top", 0);
        } catch (JSONException e) {
            // A failed put is logged, and the partly filled object is still returned.
            Logger.w(tag, e.getMessage());
        }
        return cardJson;
    }

    @Override
    public void insertLocalReply(Bundle bundle) {
        // indexOfSignal gives -1 when no title card exists (for example on a load-more page), and
        // -1 + 1 puts the reply at position 0.
        insertAfterSignal("REPLY_TITLE", buildLocalReplyJson(bundle));
    }
}
