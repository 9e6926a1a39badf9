/*
 * Builds a second-level tag list page: buildUrl reads the tag id from the bundle and keeps it, and
 * parseData turns a successful response into cards. On the first page a top tag-wall card, filled
 * from the whole content object, comes first, then one single-book card per entry of content.data.
 * Only cards whose fillData succeeds are added.
 */
package com.qq.reader.module.feed.subtab.recommend.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.report.ChildCountReporter;
import com.qq.reader.common.stat.newstat.card.JumpStatInfo;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.book.BookItemCard;
import com.qq.reader.module.bookstore.qnative.page.RebindNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.feed.card.FeedHotTagTopCard;
import com.qq.reader.module.feed.card.FeedRecommendSingleBookCard;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagGatherPage extends RebindNativePage
{
    private String tagId;

    public TagGatherPage(Bundle bundle)
    {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle)
    {
        // Kept because parseData tags each book card with it, so this must run before parsing for
        // the cards to get the id.
        tagId = bundle.getString("KEY_JUMP_PAGEDID");
        NativeUrlBuilder builder = new NativeUrlBuilder(bundle);
        String params = "?tagid=" + tagId;
        return builder.build(AppConfig3.baseUrl + "select/getTagGatherSecondList", params);
    }

    @Override
    public void applyPage(NativePageBase oldPage, boolean fromFinishPage)
    {

    }

    @Override
    public void parseData(JSONObject json)
    {
        super.parseData(json);
        ChildCountReporter.report(json.toString());
        // Any code other than 0, including a missing one (default -1), adds nothing beyond what
        // super.parseData produced.
        int code = json.optInt("code", -1);
        if (code == 0)
        {
            pageStamp = json.optLong("pagestamp");
            JSONObject contentObj = json.optJSONObject("content");
            // A missing page index counts as page 1, so the tag-wall card is added.
            long pageIndex = arguments.getLong("KEY_PAGEINDEX", 1L);
            if (contentObj != null)
            {
                if (pageIndex == 1)
                {
                    // 添加 Top 标签墙
                    FeedHotTagTopCard card = new FeedHotTagTopCard(this, "");
                    addCard(card, contentObj);
                }
                JSONArray array = contentObj.optJSONArray("data");
                if (array != null && array.length() > 0)
                {
                    for (int i = 0; i < array.length(); i ++)
                    {
                        JSONObject obj = array.optJSONObject(i);
                        FeedRecommendSingleBookCard card = new FeedRecommendSingleBookCard(this, "");
                        card.setTagId(tagId);
                        //这里标识位置
                        card.setPos(i);
                        //绑定数据
                        card.bindViewModel(new BookItemCard());
                        addCard(card, obj);
                    }
                }
            }
        }
    }


    @Override
    protected StatEvent createStatInfo(Bundle bundle)
    {
        JumpStatInfo statInfo = new JumpStatInfo(bundle);
        statInfo.setPageName("pn_label");
        statInfo.setPageDid("");
        return statInfo;
    }

    private boolean addCard(BaseCard card, JSONObject object)
    {
        boolean isRefreshData = false;
        if (card.fillData(object))
        {
            card.setEventListener(getEventListener());
            cards.add(card);
            // The map is keyed by card type, so a later card of the same type replaces an earlier
            // one in cardMap while both stay in cards.
            cardMap.put(card.getType(), card);
            isRefreshData = true;
        }
        return isRefreshData;
    }


}
