/*
 * Abstract base for comment-reply pages. It holds the comment's metadata, the floor-index paging
 * state and the visible and total counts. parseData reads the comment fields before handing the
 * response to RebindNativePage. applyPage merges a newly loaded page into this one: a refresh
 * replaces every counter, while a load-more widens the floor range and adds to visibleCount.
 * Insert and remove helpers change the card list and keep replyCount and visibleCount in step with
 * it; subclasses supply createCard and insertLocalReply.
 */
package com.qq.reader.module.sns.reply.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.RebindNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import java.util.Iterator;

import org.json.JSONObject;

public abstract class ReplyPage extends RebindNativePage {
    /**
     * Each subclass's simple name, used as the log tag.
     */
    protected String tag = getClass().getSimpleName();
    protected int ctype;
    public int commentRank = 0;// 点评等级
    public int topLimit = 0;// 点评上限
    public String commentUid;// 评论作者id
    public int betterFlag = 0;// 是否是精品
    public int topFlag = 0;// 是否加精
    public int status = 6;// 评论状态
    public int blackFlag = 0;// 黑名单标志
    public String commentUserUid = "";

    public int floorIndex = 1;// 请求楼层index
    public int floorNext = 20;// 请求楼层个数

    public int minFloorIndex = -1;// 显示楼层中的最低楼层index
    /**
     * Sentinel 2147473647 (Integer.MAX_VALUE - 10000). The same value as a request index means the
     * first screen.
     */
    public int maxFloorIndex = Integer.MAX_VALUE - 10000;// 显示楼层中的最高楼层index
    public int replyCount = 0;// 总评论数
    public int loadedCount = 0;// 本次加载到的条数
    public int visibleCount;// 可见条数

    public final String replyListTag = "replylist";

    public com.qq.reader.module.bookstore.qnative.model.data.PageDataModel dataModel;

    public ReplyPage(Bundle args) {
        super(args);
        // Only debug builds throw on a missing CTYPE; release builds read 0.
        if (AppConfig2.DEBUG && !args.containsKey("CTYPE")) {
            throw new RuntimeException("当前commentPage不含有ctype");
        }
        this.ctype = args.getInt("CTYPE");
        // Without floor_index the page starts at the sentinel. floorNext defaults to 20 here,
        // while the subclasses' URLs default next to -20, and hasMore uses its absolute value.
        floorIndex = args.getInt("floor_index", Integer.MAX_VALUE - 10000);
        floorNext = args.getInt("floor_next", 20);
        dataModel = new com.qq.reader.module.bookstore.qnative.model.data.PageDataModel();
    }

    @Override
    public void applyPage(NativePageBase nativePagerBase, boolean refresh) {
        // Unchecked cast: a non-ReplyPage argument throws ClassCastException.
        ReplyPage other = (ReplyPage) nativePagerBase;
        if (refresh) {// 刷新评论
            floorIndex = other.floorIndex;
            floorNext = other.floorNext;

            minFloorIndex = other.minFloorIndex;
            maxFloorIndex = other.maxFloorIndex;
            replyCount = other.replyCount;
            loadedCount = other.loadedCount;
            visibleCount = other.visibleCount;
            commentRank = other.commentRank;
            topLimit = other.topLimit;
            betterFlag = other.betterFlag;
            topFlag = other.topFlag;
            status = other.status;
            blackFlag = other.blackFlag;
        } else {
            // An empty loaded page changes nothing. Example: visibleCount 20 plus 20 newly loaded
            // gives 40. minFloorIndex starts at -1, so min keeps -1 for any floor above it until a
            // parse sets a real value.
            if (other.getCardList().size() > 0) {
                minFloorIndex = Math.min(minFloorIndex, other.minFloorIndex);
                maxFloorIndex = Math.max(maxFloorIndex, other.maxFloorIndex);
                replyCount = other.replyCount;
                loadedCount = other.loadedCount;
                visibleCount += loadedCount;
            }
        }
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        // 包含点评等级、点评上限等
        commentRank = jsonObject.optInt("cmr");
        // optInt and optString give 0 and "" when a key is missing, so absent fields reset earlier
        // values.
        topLimit = jsonObject.optInt("toplimit");
        commentUid = jsonObject.optString("commentuid");
        // 退化一层取点评的信息数据
        JSONObject jCommentData = jsonObject.optJSONObject("comment");
        if (null != jCommentData) {
            // 取用户信息
            JSONObject jUserInfo = jCommentData.optJSONObject("user");
            // top, better and status are read only when the comment has a user object; otherwise
            // they keep their earlier values.
            if (null != jUserInfo) {
                commentUserUid = jUserInfo.optString("uid");
                blackFlag = jUserInfo.optInt("black");
                // 当前点评是否加精
                topFlag = jCommentData.optInt("top");
                // 当前点评是否设为精品
                betterFlag = jCommentData.optInt("better");
                status = jCommentData.optInt("status");
            }
        }
        // 点评数
        replyCount = jsonObject.optInt("replycount");
        super.parseData(jsonObject);
    }

    @Override
    public boolean isEmptyPage() {
        // Only reply cards count, so a page with just title or score cards is empty.
        return visibleCount == 0;
    }

    @Override
    public boolean isTitleBarVisible() {
        return false;
    }

    @Override
    public boolean hasMore() {
        // Example: with floorNext 20 or -20, loading 20 replies means more may follow, and loading
        // 13 means the end was reached.
        return loadedCount >= Math.abs(floorNext);
    }

    protected abstract BaseCommentCard createCard(JSONObject cardData);

    public void insertAfterSignal(String afterSignal, JSONObject cardData) {
        // A missing signal gives -1, so the card goes to position 0.
        int index = indexOfSignal(afterSignal) + 1;
        insertCard(index, cardData);
        // Both counters rise even when insertCard adds no card because createCard returned null.
        replyCount++;
        visibleCount++;
    }

    /**
     * The index is clamped inside insertCard, so out-of-range values append or prepend.
     */
    public void insertCardAt(int index, JSONObject cardData) {
        insertCard(index, cardData);
        replyCount++;
        visibleCount++;
    }

    public abstract void insertLocalReply(Bundle bundle);

    public int removeBySignal(String signal) {
        // Returns the removed card's position or -1. Counters drop only on a removal and never go
        // below 0.
        int index = removeCardBySignal(signal);
        if(index!=-1){
            replyCount--;
            visibleCount--;
            if(replyCount<0){
                replyCount= 0;
            }
            if(visibleCount<0){
                visibleCount= 0;
            }
        }
        return index;
    }

    private void insertCard(int index, JSONObject cardData) {
        BaseCommentCard card = createCard(cardData);
        if (null != card) {
            // Clamped to the valid range. Example: with 5 cards, index 9 becomes 5 (append) and -3
            // becomes 0.
            int count = cards.size();
            if (index > count) {
                index = count;
            } else if (index < 0) {
                index = 0;
            }
            cards.add(index, card);
            cardMap.put(card.getCardId(), card);
        }
    }

    public int getCtype() {
        return ctype;
    }

    public int indexOfSignal(String signal) {
        int index = -1;
        int size = cards.size();
        for (int i = 0; i < size; i++) {
            BaseCard baseCard = cards.get(i);
            // Title-only and other non-comment cards are skipped; the first matching comment card
            // wins.
            if (!(baseCard instanceof BaseCommentCard)) {
                continue;
            }
            BaseCommentCard titleCard = (BaseCommentCard) baseCard;
            if (signal.equals(titleCard.getSignal())) {
                index = i;
                break;
            }
        }
        return index;
    }

    private int removeCardBySignal(String signal) {
        int index = -1;
        // A null or empty signal returns -1 without scanning.
        if(!TextUtils.isEmpty(signal)) {
            boolean hasRemove = false;
            Iterator<BaseCard> iterator = cards.iterator();
            while(iterator.hasNext()) {
                // The index counts every card, comment or not, so the result is the card's
                // position in the list before removal.
                index++;
                BaseCard card = iterator.next();
                try {
                    // A card that is not a BaseCommentCard throws ClassCastException here. It is
                    // caught, and the scan moves on to the next card.
                    if (signal.equals(((BaseCommentCard) card).getSignal())) {
                        hasRemove = true;
                        iterator.remove();
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(!hasRemove){
                index = -1;
            }
        }
        return index;
    }

    @Override
    public void setRunTime(long runTime) {
        // Stores the time into the base class's runTime field.
        this.runTime = runTime;
    }
}
