/*
 * Gift list for a book, fetched from fandom/giftList. parseData builds a flat card list alongside
 * a matching list of titled sections. First comes a header section showing the formatted fans
 * value and a help URL. Then comes one section per non-empty gift category, whose count equals the
 * cards just appended for it. Last comes a closing section whenever any card exists. monthStatus
 * is read before the gift cards are built, because each card is created with it.
 */
package com.qq.reader.module.sns.fansclub.page;

import android.os.Bundle;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.module.bookstore.qnative.page.impl.ListPage;
import com.qq.reader.module.bookstore.qnative.page.impl.ListPage.ListSection;
import com.qq.reader.module.sns.fansclub.cards.FansGiftListItemCard;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansGiftList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansGiftListPage extends ListPage {

    int commentType;
    public int monthStatus;
    public FansGiftListPage(Bundle args) {
        super(args);
        // Defaults to 0 when CTYPE is absent. buildUrl refreshes it from the bundle it is given.
        commentType=args.getInt("CTYPE",0);
    }

    @Override
    public String buildUrl(Bundle args) {
        String query = "";
		if(args != null){
            query = "?bid=" + args.getString("bid");
            commentType=args.getInt("CTYPE",0);
            // Only comment type 9 adds the isComic=1 flag.
            if(commentType == 9)
            query+="&isComic=1";
        }
        String path =AppConfig3.SERVER_URL + "fandom/giftList" + query;
        return path;
    }

    @Override
    public boolean isRefreshable() {
        return true;
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansGiftList.class;
    }

    /** The list's fragment has its own title bar. */
    @Override
    public boolean isTitleBarVisible() {
        return false;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        if(json != null){

            monthStatus = json.optInt("monthStatus");
            // Defaults to 0 and is copied into the page arguments as the user's VIP type.
            getArguments().putInt("userVipType",monthStatus);

            // A fresh section list is started on every parse, so sections from an earlier parse
            // are not kept.
            sections = new ArrayList<ListSection>();
            ListSection section = new ListSection();
            long fansValue = json.optLong("fansValue", 0);
            String helpUrl = json.optString("helpqurl");
            // The header holds no cards, so its count is 0; its title is the formatted fans value.
            section.title = CountFormatter.format(fansValue);
            section.count = 0;
            section.url = helpUrl;
            sections.add(section);
            JSONObject giftsJson = json.optJSONObject("gifts");
            if(giftsJson!=null){

                JSONArray  posterArray = giftsJson.optJSONArray("pasterList");  //贴纸
                JSONArray   propArray = giftsJson.optJSONArray("propList"); //道具
                JSONArray    nickArray = giftsJson.optJSONArray("nickList"); //昵称
                JSONArray    feedBackArray = giftsJson.optJSONArray("feedBackList"); //回执

                // Sections follow the order of these calls: stickers, nicknames, props, then
                // feedback. This differs from the order the arrays were read above.
                addGiftSection(posterArray,ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_list_sticker_title));
                addGiftSection(nickArray, ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_list_nickname_title));
                addGiftSection(propArray,ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_list_prop_title));
                addGiftSection(feedBackArray, ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_list_feedback_title));

            }

            //结尾标志
            if(cards != null && cards.size()>0){
                ListSection tail = new ListSection();
                tail.title = ReaderApplication.getApplicationImp().getResources().getString(R.string.xlistview_footer_hint_nonedata);
                tail.count = 0;
                sections.add(tail);
            }
        }
    }

    /**
     * The loop condition covers a null array. Every card takes the current commentType and
     * monthStatus, so both must be set before this runs. All cards share one map key, so cardMap
     * keeps only the last one. fillData's result is not checked.
     */
    private void addGiftSection(JSONArray dataArray,String type){
        final String CARDTYPE = "FansGiftListItemCard";
        for(int j = 0; dataArray!=null && j < dataArray.length();j++){
            FansGiftListItemCard posterCard = new FansGiftListItemCard(this,CARDTYPE,commentType,monthStatus);
            posterCard.fillData(dataArray.optJSONObject(j));
            posterCard.setEventListener(getEventListener());
            if(arguments != null){
                posterCard.setBid(arguments.getString("bid"));
            }
            cards.add(posterCard);
            cardMap.put(CARDTYPE,posterCard);
        }

        // Null or empty arrays add no section; otherwise the count matches the cards appended
        // above.
        if(dataArray!=null && dataArray.length()>0){
            ListSection sec = new ListSection();
            sec.title = type;
            sec.count = dataArray.length();
            sections.add(sec);
        }
    }

}
