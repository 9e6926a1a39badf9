/*
 * Provides the native page behind the comment-square feed, paged by a numeric cursor and a
 * "pageposition" string. buildUrl puts the paging values it is given into the request URL.
 * setJsonData takes the next paging values from the response and turns each streamList entry (a
 * style plus its data) into cards through CommentSquareCardFactory. addMore merges a loaded next
 * page into this one. It drops repeated fan-club topic cards, advances the paging values and
 * appends the cards that remain. hasUpdate reports whether more pages exist, and the page reports
 * itself as not cacheable and always timed out.
 */
package com.qq.reader.module.sns.bookcomment.feed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.ServerUrl;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.NativePageData;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.sns.bookcomment.activity.CommentSquareFeedStreamFragment;
import com.qq.reader.module.sns.bookcomment.card.CommentSquareCardFactory;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopicCard;
import com.qq.reader.module.sns.question.card.AuthorSayNewCard;
import com.qq.reader.module.sns.question.data.AudioData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 深度书评 feed流
 */

public class CommentSquareFeedPage extends NativePage {

    /**
     * Paging defaults for the first request; a finished feed is marked by a cursor of -1 or a
     * position of "-1,-1,-1".
     */
    protected long cursor = 0L;
    protected String pagePosition = "0,0,0";

    public CommentSquareFeedPage(Bundle bundle) {
        super(bundle);
    }

    /**
     * 构建url
     *
     * @param arguments Bundle
     * @return String
     */
    @Override
    public String buildUrl(Bundle arguments) {
        StringBuilder url = new StringBuilder(ServerUrl.CommentSquare.FEED_URL);
        url.append("?");
        //  添加 signal
        String signal = arguments.getString("URL_BUILD_PERE_SIGNAL");
        // The signal, when present, comes right after "?", and the cursor parameter is then joined
        // with "&". With no signal and default paging, the query part is
        // "?cursor=0&pageposition=0,0,0".
        if (!TextUtils.isEmpty(signal)) {
            url.append("signal=").append(signal);
        }
        // 读取 cursor 参数
        this.cursor = arguments.getLong("KEY_PAGE_CURSOR", 0);

        // 读取 pagePosition 参数(分页标识)
        this.pagePosition=arguments.getString("KEY_PAGE_POSTION", "0,0,0");

        // 处理url
        if (url.lastIndexOf("?") == url.length() - 1) {
            url.append("cursor=");
        } else {
            url.append("&cursor=");
        }
        url.append(cursor);

        url.append("&pageposition=");
        url.append(pagePosition);

        return url.toString();
    }



    @Override
    public void setJsonData(JSONObject object) {
        super.setJsonData(object);
        // 更新 cursor 分页参数
        cursor=object.optLong("cursor");
        pagePosition=object.optString("pageposition");
        // streamList json 转化成 card
        JSONArray list = null;
        try {
            // getJSONArray throws when "streamList" is missing. The outer catch logs it, so the
            // page keeps the new paging values but gets no new cards.
            list = object.getJSONArray("streamList");
            if (list == null || list.length()<=0) {
                return;
            }
            for (int i = 0; i < list.length(); i++) {
                // Each entry has its own try, so one bad entry is logged and skipped without
                // stopping the others.
                try {
                    JSONObject each = list.optJSONObject(i);
                    int style = each.optInt("style");
                    JSONObject cardJson = each.optJSONObject("data");
                    List<BaseCard> newCards = CommentSquareCardFactory.createCards(this,style, cardJson);
                    addCards(newCards);
                } catch (Exception e) {
                    Logger.e("NativeServerPageOfCommentSquare", e.getMessage());
                }
            }
        } catch (Exception e) {
            Logger.e("NativeServerPageOfCommentSquare", e.getMessage());
        }
    }

    /**
     * 设置卡片数据 添加监听
     *
     * @param newCards List<BaseCard>
     */
    protected void addCards(List<BaseCard> newCards) {
        if (newCards != null && newCards.size() > 0) {
            for (BaseCard newCard : newCards) {
                newCard.setEventListener(getListener());
                this.cards.add(newCard);
                // cardsById is keyed by type, so a later card of the same type replaces the
                // earlier one in the map while both stay in the list.
                cardsById.put(newCard.getType(), newCard);
            }
        }
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public boolean isTimeout() {
        return true;
    }

    @Override
    public boolean hasUpdate() {
        // True unless both values are exhausted; for example, a cursor of -1 with a position of
        // "0,0,0" still reports more data.
        return cursor != -1 || !"-1,-1,-1".equals(pagePosition);
    }

    @Override
    public boolean addMore(NativePageData nextPage) {
        boolean res;
        if (nextPage instanceof CommentSquareFeedPage) {
            CommentSquareFeedPage mcfOther = (CommentSquareFeedPage) nextPage;
            List<BaseCard> otherCards = mcfOther.getCards();
            // When either page has no cards, the base class merge is used instead.
            if (cards != null && cards.size() > 0 && otherCards != null && otherCards.size() > 0) {
                // 区别新旧数据，先将重复的移除
                List<BaseCard> tempRemove = new ArrayList<>();
                res = false;
                for (BaseCard card : cards) {
                    for (BaseCard otherCard : otherCards) {
                        // Only FansClubTopicCard pairs are compared with equals; cards of every
                        // other type are never removed as duplicates.
                        if (card instanceof FansClubTopicCard
                                && otherCard instanceof FansClubTopicCard
                                && card.equals(otherCard)) {
                            tempRemove.add(otherCard);
                        }
                    }
                }
                if (!tempRemove.isEmpty()) {
                    otherCards.removeAll(tempRemove);
                }
                boolean hadUpdate = hasUpdate();
                // 更新 cursor
                cursor=mcfOther.getCursor();
                // 更新 pagePosition
                this.pagePosition=mcfOther.getPagePosition();

                //  补全其他数据
                if (!otherCards.isEmpty() && hadUpdate) {
                    // Cards are appended only if some survive deduplication and hasUpdate() held
                    // for the paging values before those of the next page were taken. Otherwise
                    // res stays false. rebindPage makes each moved card belong to this page.
                    for (BaseCard other : otherCards) {
                        other.rebindPage(this);
                        cards.add(other);
                        cardsById.put(other.getType(), other);
                    }
                    res = true;
                }
            } else {
                res = super.addMore(nextPage);
            }
        } else {
            res = super.addMore(nextPage);
        }
        return res;
    }


    @Override
    public void copyFrom(BaseNativePage anotherPage) {
        super.copyFrom(anotherPage);
        if (anotherPage instanceof CommentSquareFeedPage) {
            // Copying the paging values lets the copied page continue loading from the same
            // position.
            this.cursor=((CommentSquareFeedPage) anotherPage).cursor;
            this.pagePosition=((CommentSquareFeedPage) anotherPage).pagePosition;
        }
    }

    @Override
    public Class getFragmentClass() {
        return CommentSquareFeedStreamFragment.class;
    }

    public long getCursor() {
        return cursor;
    }

    public String getPagePosition() {
        return pagePosition;
    }

    @Override
    public void onReportSuccess(boolean usePref, long serverTime) {
        super.onReportSuccess(usePref, serverTime);
        // Records a successful feed load with the server time; a final failure is recorded with a
        // false flag below.
        RDM.onUserAction("event_comment_square_feed", true, serverTime, 0,
                null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void onReportFinallyError(boolean usePref, Exception e, long serverTime) {
        super.onReportFinallyError(usePref, e, serverTime);
        RDM.onUserAction("event_comment_square_feed", false, serverTime, 0,
                null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler) {
        super.onActivityResult(requestCode, resultCode, data, handler);
        // Request code 1006 returns audio data, which is offered to author-say cards (type "9").
        // The loop stops at the first card whose isDataChanged returns true; an exception from
        // that check is printed and the loop moves on.
        if (requestCode == 1006 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                AudioData mAudioData = bundle.getParcelable("AUDIO_DATA");
                for (BaseCard card : cards) {
                    String type = card.getType().toLowerCase();
                    if (String.valueOf(9).equalsIgnoreCase(type)) {
                        AuthorSayNewCard anchorInfoCard = (AuthorSayNewCard) card;

                        try {
                            if (anchorInfoCard.isDataChanged(mAudioData)) {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
