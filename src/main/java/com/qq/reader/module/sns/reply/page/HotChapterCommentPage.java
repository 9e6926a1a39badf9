/*
 * Hot-reply-only variant of the chapter comment page. It uses the same request parameters against
 * queryHotIndex and builds reply cards and a cursor from hotreplylist blocks only, on first and
 * later pages alike. createCard, applyPage's cursor copy and local-reply insertion are inherited;
 * no REPLY_TITLE card is made here, so an inserted local reply goes to the top.
 */
package com.qq.reader.module.sns.reply.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.sns.reply.card.CommonReplyCard;
import com.qq.reader.module.sns.reply.fragment.NativeFragmentOfHotChapterComment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotChapterCommentPage extends ChapterCommentPage {

    public HotChapterCommentPage(Bundle args) {
        super(args);
    }

    @Override
    public String buildUrl(Bundle args) {
        NativeUrlBuilder builder = new NativeUrlBuilder(args);
        int index = args.getInt("floor_index", Integer.MAX_VALUE - 10000);
        int next = args.getInt("floor_next", -20);
        int ctype = args.getInt("CTYPE");
        String lastReplyId = args.getString("last_reply_id", null);
        int lastUnionType = args.getInt("last_reply_type", -1);
        String showQA = args.getBoolean("LOCAL_STORE_KEY_IS_SHOW_QA") ? "0" : "1";
        // Same query parameters and defaults as ChapterCommentPage.buildUrl; only the path
        // differs.
        String url = "chapterParaComment/queryHotIndex?index=" + index + "&next=" + next + "&ctype=" + ctype + "&chapterUuid=" + args.getLong("URL_BUILD_PERE_CHAPTER_UUID")
                + "&authortalk=" + showQA;
        if (!TextUtils.isEmpty(lastReplyId)) {
            url += "&replyid=" + lastReplyId;
        }

        if (lastUnionType >= 0) {
            url += "&unionType=" + lastUnionType;
        }

        return builder.build(AppConfig3.SERVER_URL, url);
    }

    @Override
    protected void parseCards(JSONObject config, JSONObject data) {
        try {
            String type = config.getString("type");
            // Every other block type, replylist and score included, adds no cards. Unlike the
            // parent, there is no load-more or sentinel check here, so hot replies are paged like
            // a normal list.
            if ("hotreplylist".equals(type.toLowerCase())) {
                // The cursor is cleared for each hot block, so an empty or missing array leaves it
                // null and -1.
                lastSignal = null;
                lastUnionType = -1;
                JSONArray arraydata = data.optJSONArray(type);
                if (arraydata != null) {
                    List<BaseCard> cardList = new ArrayList<BaseCard>();
                    for (int i = 0; i < arraydata.length(); i++) {
                        BaseCommentCard card = createCard(arraydata.optJSONObject(i));
                        if (null != card) {
                            cardList.add(card);
                        }
                    }
                    // Both counts come from this block only. applyPage accumulates visibleCount on
                    // load-more, and hasMore compares loadedCount with |floorNext|.
                    visibleCount = loadedCount = cardList.size();
                    if (cardList.size() > 0) {
                        // maxFloorIndex stays at the sentinel on the first screen. minFloorIndex
                        // takes the last card's floor.
                        maxFloorIndex = Math.max(floorIndex, ((BaseCommentCard) cardList.get(0)).getFloorIndex());
                        minFloorIndex = ((BaseCommentCard) cardList.get(cardList.size() - 1)).getFloorIndex();
                    }
                    if (visibleCount > 0) {
                        BaseCommentCard commonCard = (BaseCommentCard) cardList.get(visibleCount - 1);
                        if (commonCard instanceof CommonReplyCard) {
                            lastSignal = ((CommonReplyCard) commonCard).getSignal();
                            lastUnionType = ((CommonReplyCard) commonCard).getUnionType();
                        }
                    }

                    cards.addAll(cardList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Class getFragmentClass() {
        // Picks the hot-only fragment in place of the parent's.
        return NativeFragmentOfHotChapterComment.class;
    }
}
