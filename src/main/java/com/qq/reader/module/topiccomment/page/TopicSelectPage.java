/*
 * Builds the topic selection list from two sources: the locally stored topic history and the
 * server's "aggtopiclist" array. Each non-empty source becomes a title card followed by one select
 * card per object. Because of that order, the "recent" group always comes before the "lastest"
 * group. The first three server entries are highlighted.
 */
package com.qq.reader.module.topiccomment.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.topiccomment.utils.TopicCommentUtils;
import com.qq.reader.module.topiccomment.card.TopicCommentSelectCard;
import com.qq.reader.module.topiccomment.card.TopicCommentTitleCard;
import com.qq.reader.module.topiccomment.fragment.NativeFragmentOfTopicSelect;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicSelectPage extends NativePage
{
    public TopicSelectPage(Bundle bundle)
    {
        super(bundle);
    }
    @Override
    public String buildUrl(Bundle paramBundle)
    {
        // Returns the fixed select URL; the bundle adds no parameters.
        return ((AppConfig3.ServerUrl) null).TOPIC_SELECT_URL;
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
        // History is added before server data so that it appears at the top of the list.
        JSONArray jsonArray = TopicCommentUtils.loadTopicHistory();
        if(jsonArray != null)
        {
            addGroup(jsonArray , "最近参与" , "recent");
        }
        jsonArray = mDataObj.optJSONArray("aggtopiclist");
        if(jsonArray != null)
        {
            addGroup(jsonArray , "最新" , "lastest");
        }
    }

    /**
     * A null or empty array adds nothing, not even the title card. The title card is filled from
     * an empty JSON object, so it carries only its group name.
     */
    private void addGroup(JSONArray jsonArray , String title , String group)
    {
        if(jsonArray == null || jsonArray.length() <= 0)
            return;
        JSONObject jsonObject;
        TopicCommentTitleCard card = new TopicCommentTitleCard(this , group);
        card.setGroupName(title);
        addCard(card , new JSONObject());
        for(int i = 0 ; i < jsonArray.length() ; i++)
        {
            jsonObject = jsonArray.optJSONObject(i);
            if(jsonObject != null)
            {
                // Each select card's type is the group plus the raw index, such as "recent0" or
                // "lastest2". The index also counts skipped null entries, so a null at position 0
                // leaves only positions 1 and 2 highlighted.
                TopicCommentSelectCard card0 = new TopicCommentSelectCard(this , group + i);
                card0.setHighlight("lastest".equals(group)&& i < 3);
                addCard(card0 , jsonObject);

            }
        }
    }

    /**
     * Cards rejected by fillData are not added, and the map is keyed by card type.
     */
    protected void addCard(BaseCard card , JSONObject data)
    {
        if(card != null && card.fillData(data))
        {
            card.setEventListener(getListener());
            cards.add(card);
            cardsById.put(card.getType(), card);
        }
    }

    @Override
    public Class getFragmentClass()
    {
        return NativeFragmentOfTopicSelect.class;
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

}
