/*
 * Loads the topic introduction list and turns each entry of the response's "topics" array into an
 * intro card. The cards are appended in response order, and the first one is highlighted. The
 * request uses the intro-list server URL with an empty "?" query.
 */
package com.qq.reader.module.topiccomment.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.topiccomment.card.TopicCommentIntroCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeGeneralRefreshListFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicIntroListPage extends NativePage
{
    public TopicIntroListPage(Bundle bundle)
    {
        super(bundle);
    }

    // an index of -1 appends the card at the end
    protected void addCardAt(int index , BaseCard card , JSONObject jsonData)
    {
        if(card != null && card.fillData(jsonData))
        {
            card.setEventListener(getListener());
            if(index != -1)
            {
                // An index past the end is clamped to the size, so it appends. For example, with 4
                // cards, index 10 becomes 4.
                index = Math.min(this.cards.size() , index);
                this.cards.add(index , card);
            }else
            {
                this.cards.add(card);
            }
            // Keyed by getType, and every card here is built with the same "intro" type argument,
            // so only the list is certain to keep all of them.
            cardsById.put(card.getType() , card);
        }
    }

    public void onLoadFinished(NativePageBase pageBase, boolean isSingle)
    {

    }

    protected void onExtraData(JSONObject refreshJson, JSONObject loadMoreJson)
    {

    }

    @Override
    public void setJsonData(JSONObject mDataObj)
    {
        super.setJsonData(mDataObj);
        // mDataObj is read without a null check, so it must be non-null here. Null items are
        // passed to fillData, which decides whether the card is kept.
        JSONArray topics = mDataObj.optJSONArray("topics");
        if(topics != null)
        {
            JSONObject item;
            TopicCommentIntroCard introCard;
            for(int i = 0 ; i < topics.length() ; i++)
            {
                item = topics.optJSONObject(i);
                introCard = new TopicCommentIntroCard(this , "intro");
                // Highlighting depends on array position, so it stays on entry 0 even if that
                // entry's card is later rejected.
                introCard.setHighLight(i == 0);
                addCardAt(-1 , introCard , item);
            }
        }
    }

    @Override
    public Class getFragmentClass()
    {
        return NativeGeneralRefreshListFragment.class;
    }

    @Override
    public boolean isTitleBarVisible()
    {
        return false;
    }

    @Override
    public boolean isTimeout()
    {
        return true;
    }

    @Override
    public String buildUrl(Bundle bundle)
    {
        return new NativeUrlBuilder(bundle).build(((AppConfig3.ServerUrl) null).TOPIC_INTRO_LIST_URL , "?");
    }

}
