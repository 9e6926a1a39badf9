/*
 * Builds the topic detail page: it requests one topic by id, then turns the response into a header
 * card and one comment card per entry, and lets callers edit the card list afterwards. The topicId
 * and topicName it keeps are handed to every comment card as its forced topic. This covers cards
 * from the response, cards updated by setForceTopicForCards, and local cards from postComment.
 * postComment builds a placeholder comment with buildCommentJson and inserts it at the start of
 * the "signal_commonlist" group. addFailedCards turns pending post tasks for this topic into
 * failure cards and tracks them in failedCards, so a later call replaces them instead of stacking
 * more.
 */
package com.qq.reader.module.topiccomment.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.ReaderTask;
import com.qq.reader.common.readertask.ReaderTaskManager;
import com.qq.reader.common.readertask.protocol.PostTopicTask;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.fansclub.cards.FansClubFailedTopicCard;
import com.qq.reader.module.topiccomment.bean.AggTopicBean;
import com.qq.reader.module.topiccomment.card.TopicCommentBookClubCard;
import com.qq.reader.module.topiccomment.card.TopicCommentHeaderCard;
import com.qq.reader.module.topiccomment.fragment.NativeFragmentOfTopicDetail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class TopicDetailPage extends NativePage
{
    /**
     * Set by buildUrl; a null or non-numeric "topic_comment_id" gives 0, because Long.parseLong
     * throws NumberFormatException in both cases.
     */
    private long topicId;
    /**
     * topicName, topicShowUrl and topicIntro come from the header card, which is built only when
     * the response is not from cache.
     */
    private String topicName;
    private String topicShowUrl;
    private String topicIntro;
    /**
     * The response's "code"; optInt yields 0 when the key is absent, so such a response counts as
     * success.
     */
    private int resultCode;
    /**
     * Holds exactly the cards addFailedCards inserted, so removeFailedCards can take out those and
     * nothing else.
     */
    private ArrayList<BaseCard> failedCards = new ArrayList<BaseCard>();
    public TopicDetailPage(Bundle bundle)
    {
        super(bundle);
    }

    public void onLoadFinished(NativePageBase pageBase, boolean isSingle)
    {
    }

    /**
     * Besides returning the URL it stores topicId, which the comment cards and the failed-task
     * lookup use later. For example, "123" gives "?topicId=123" and "abc" gives "?topicId=0".
     */
    @Override
    public String buildUrl(Bundle bd)
    {
        String topicIdStr = bd.getString("topic_comment_id");
        try{
            topicId = Long.parseLong(topicIdStr);

        }catch (NumberFormatException e)
        {
            topicId = 0;
        }
        String param = "?topicId=" + topicId;
        return new NativeUrlBuilder(bd).build(((AppConfig3.ServerUrl) null).TOPIC_DETAIL_URL , param);
    }

    /**
     * Copies only the topic fields; resultCode and failedCards keep this page's own values.
     */
    @Override
    public void copyFrom(BaseNativePage paramBaseNativePage)
    {
        super.copyFrom(paramBaseNativePage);
        if(paramBaseNativePage instanceof TopicDetailPage)
        {
            topicId = ((TopicDetailPage)paramBaseNativePage).topicId;
            topicName = ((TopicDetailPage)paramBaseNativePage).topicName;
            topicShowUrl = ((TopicDetailPage)paramBaseNativePage).topicShowUrl;
            topicIntro = ((TopicDetailPage)paramBaseNativePage).topicIntro;
        }
    }

    protected void onExtraData(JSONObject refrshJson, JSONObject loadmoreJson)
    {

    }

    @Override
    public void setJsonData(JSONObject mDataObj)
    {
        super.setJsonData(mDataObj);
        if(mDataObj != null)
        {
            resultCode = mDataObj.optInt("code");
            // A negative code skips all cards, so the page keeps only what the base class set up.
            if(resultCode >= 0)
            {
                // On a cached response no header is added and the topic fields keep their previous
                // values, possibly null.
                if(!isFromCache())
                {
                    JSONObject jsonObject = mDataObj.optJSONObject("topic");
                    if(jsonObject != null)
                    {
                        TopicCommentHeaderCard card = new TopicCommentHeaderCard(this , "TopicCommentHeaderCard" , getClubType());
                        addCard(card , jsonObject);
                        // The fields are read from the card even when addCard rejected it because
                        // fillData failed.
                        topicName = card.getTopicName();
                        topicShowUrl = card.getTopicShowUrl();
                        topicIntro = card.getTopicIntro();
                    }
                }
                JSONArray jsonArray = mDataObj.optJSONArray("comments");
                JSONObject jsonObject;
                TopicCommentBookClubCard card;
                if(jsonArray != null)
                {
                    int ctype;
                    for(int i = 0 ; i < jsonArray.length() ; i++)
                    {
                        jsonObject = jsonArray.optJSONObject(i);
                        if(jsonObject != null)
                        {
                            ctype = jsonObject.optInt("ctype");
                            // Each comment keeps its own "ctype" from the response, while locally
                            // built cards use getClubType instead.
                            card = new TopicCommentBookClubCard(this ,
                                    "TopicCommentBookClubCard" , ctype);
                            // The group tag is what indexOfGroup searches for when deciding where
                            // failure cards and posted comments go.
                            card.setGroup("signal_commonlist");
                            // Without a topic name the card gets no forced topic;
                            // setForceTopicForCards can apply one later.
                            if(!TextUtils.isEmpty(topicName))
                                card.setForceTopicBean(new AggTopicBean(topicName , topicId , false));
                            addCard(card , jsonObject);
                        }
                    }
                }
            }
        }
    }

    /**
     * Touches only TopicCommentBookClubCard instances and does nothing for an empty name; the
     * page's own topicId and topicName stay unchanged.
     */
    public void setForceTopicForCards(long topicId, String topicName)
    {
        if(cards != null && !cards.isEmpty() && !TextUtils.isEmpty(topicName))
            for(BaseCard card : cards)
            {
                if(card != null && card instanceof TopicCommentBookClubCard)
                    ((TopicCommentBookClubCard)card).setForceTopicBean(new AggTopicBean(
                            topicName , topicId , false));
            }
    }

    /**
     * A card whose fillData returns false is dropped. The map is keyed by getType, so cards of the
     * same type replace one another in cardsById while the list keeps all of them.
     */
    protected void addCard(BaseCard card , Object data)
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
        return NativeFragmentOfTopicDetail.class;
    }

    @Override
    public boolean isTitleBarVisible()
    {
        return false;
    }


    /**
     * True for an empty list and for a list holding only non-club cards, such as the header or
     * failure cards.
     */
    @Override
    public boolean noClubCards()
    {
        if(cards == null || cards.isEmpty())
            return true;
        BaseCard card;
        for(Iterator<BaseCard> it = cards.iterator() ; it.hasNext() ; )
        {
            card = it.next();
            if(card != null && card instanceof TopicCommentBookClubCard)
                return false;
        }
        return true;
    }

    public long getTopicId()
    {
        return topicId;
    }

    public String getTopicName()
    {
        return topicName;
    }

    public String getTopicShowUrl()
    {
        return topicShowUrl;
    }

    public String getTopicIntro()
    {
        return topicIntro;
    }

    @Override
    public boolean isTimeout()
    {
        return true;
    }

    /**
     * The same value goes to the header card, the failed-task lookup and locally built comments,
     * so all of them match.
     */
    public int getClubType(){
        return 14;
    }

    public void addFailedCards()
    {
        // Clears the previous batch first, so calling this again after a refresh does not
        // duplicate failure cards.
        removeFailedCards();
        // A probe task with this topic id and club type; the task manager returns the similar
        // tasks, and each one becomes one failure card.
        PostTopicTask task = new PostTopicTask(null , String.valueOf(topicId) , getClubType());
        ArrayList<ReaderTask> results = ReaderTaskManager.getInstance().getSimilarTasks(task);
        Logger.d("fail" , "addFailedcard " + results.size());
        // Failed cards go at the start of the comment group and never before position 1. If the
        // group is absent (-1), they start at position 1, or at the end of a shorter list.
        int addIndex = indexOfGroup("signal_commonlist");
        if(addIndex < 1)
            addIndex = 1;
        if(addIndex > cards.size())
            addIndex = cards.size();
        FansClubFailedTopicCard card;
        for(ReaderTask readerTask : results)
        {
            card = new FansClubFailedTopicCard(this , "FansClubFailedTopicCard" , getClubType());
            Logger.e("Native" , "=addTempCards=" + readerTask.getTaskKey());
            if(readerTask instanceof PostTopicTask)
                card.setErrorMsg(((PostTopicTask)readerTask).getErrorMsg());
            card.setCardId(readerTask.getTaskKey());
            card.setTask(readerTask , topicId);
            card.setEventListener(getListener());
            // addIndex grows after each insert, which keeps the tasks in their returned order.
            // With the group at index 1 and two tasks, the cards land at 1 and 2 and the first
            // comment moves to 3.
            cards.add(addIndex , card);
            // Failure cards are keyed by task key, not by type, so several of them can sit in
            // cardsById at once.
            cardsById.put(card.getCardId() , card);
            failedCards.add(card);
            addIndex++;
        }
    }

    /**
     * Removes each tracked card from the list by object identity and from the map by its card id.
     */
    private void removeFailedCards()
    {
        for(BaseCard card : failedCards)
        {
            cards.remove(card);
            cardsById.remove(card.getCardId());
        }
        failedCards.clear();
    }

    public void insertCard(int atPosition , JSONObject json)
    {
        insertCardAt(atPosition , json);
    }

    public int removeSignalCard(String signal)
    {
        return removeCardBySignal(signal);
    }

    /**
     * index is the position of the card being checked, so the result is the position of the first
     * match. For example, a match on the third card returns 2. An empty signal or no match returns
     * -1. Only the list is changed.
     */
    private int removeCardBySignal(String signal)
    {
        int index = -1;
        if(!TextUtils.isEmpty(signal))
        {
            BaseCommentCard card;

            for (Iterator <BaseCard>it = cards.iterator() ; it.hasNext() ; ) {
                card = (BaseCommentCard)it.next();
                index++;
                if (signal.equals(card.getSignal())) {
                    it.remove();
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * The comment goes to the start of the comment group, or to the end when the group is absent,
     * because insertCardAt clamps MAX_VALUE to the list size. A malformed commentObj is printed
     * and no card is added. A missing "score" becomes 0.
     */
    public void postComment(String commentId , String commentObj , AggTopicBean topicBean)
    {
        try {
            JSONObject json = new JSONObject(commentObj);
            String title = json.optString("title");
            String content = json.optString("content");
            float score = (float) json.optDouble("score" , 0.0);
            JSONArray imgurls = json.optJSONArray("imgurls");
            int insertIndex = indexOfGroup("signal_commonlist");
            if(insertIndex == -1)
                insertIndex = Integer.MAX_VALUE;
            insertCardAt(insertIndex , buildCommentJson(commentId , topicId , title , content , score ,
                    imgurls , getClubType() , buildAggTopicList(topicBean)));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null bean, so "aggtopiclist" is then stored as null; otherwise it returns
     * a one-element array holding the name and id.
     */
    private JSONArray buildAggTopicList(AggTopicBean topicBean)
    {
        JSONArray aggTopicList = null;
        if(topicBean != null)
        {
            aggTopicList = new JSONArray();
            JSONObject obj = new JSONObject();
            try{
                obj.put("aggtopicName" , topicBean.getTopicName());
                obj.put("id" , topicBean.getTopicId());
                aggTopicList.put(obj);
            }catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return aggTopicList;
    }

    /**
     * Returns the first index whose group equals groupName, or -1. groupName must be non-null
     * because equals is called on it.
     */
    public int indexOfGroup(String groupName)
    {
        int index = -1;
        int size = cards.size();
        BaseCommentCard card;
        for(int i = 0 ; i < size ; i++)
        {
            card = (BaseCommentCard)cards.get(i);
            if(groupName.equals(card.getGroup()))
                return i;
        }
        return index;
    }

    /**
     * Clamps the index into 0..size. For example, with 5 cards MAX_VALUE becomes 5 (append) and -3
     * becomes 0. The map entry uses the card id.
     */
    private void insertCardAt(int insertIndex , JSONObject json)
    {
        BaseCommentCard card = createClubCard(json);
        if(card != null)
        {
            int size = cards.size();
            if(insertIndex > size)
                insertIndex = size;
            else if(insertIndex < 0)
                insertIndex = 0;
            cards.add(insertIndex , card);
            cardsById.put(card.getCardId(), card);
        }
    }

    /**
     * Returns null when fillData rejects the JSON, and in that case the listener and forced topic
     * are never set.
     */
    protected BaseCommentCard createClubCard(JSONObject json)
    {
        TopicCommentBookClubCard card = new TopicCommentBookClubCard(this ,
                "TopicCommentBookClubCard" , getClubType());
        card.setGroup("signal_commonlist");
        if(card.fillData(json))
        {
            card.setForceTopicBean(new AggTopicBean(topicName , topicId , false));
            card.setEventListener(getListener());
        }else
        {
            card = null;
        }
        return card;
    }

    /**
     * Builds a placeholder comment in the shape the club card reads. postComment passes the topic
     * id as bookID, which is stored as the string "bid". cacheId becomes "commentid", and the
     * counters start at 0.
     */
    protected JSONObject	buildCommentJson(String cacheId , Long bookID , String title , String content , float score ,
                                             JSONArray images , int ctype , JSONArray aggTopicList)
    {
        long timeStampStart = Calendar.getInstance().getTimeInMillis();
        String bookIdStr = String.valueOf(bookID);
        JSONObject json = new JSONObject();
        JSONObject user = new JSONObject();

        try {
            json.put("createTimeStamp" , timeStampStart);
            json.put("commentid" , cacheId);
            json.put("lastreplytime" , 0);
            // "createTimeStamp" and "createtime" are both current milliseconds, taken from
            // Calendar and System respectively.
            json.put("createtime" , System.currentTimeMillis());
            json.put("disagree" , 0);
            json.put("content" , content);
            json.put("replyid" , "client_fake");
            json.put("agreestatus" , -1);
            json.put("status" , 6);
            json.put("bid" , bookIdStr);
            json.put("title" , title);
            json.put("ctype" , ctype);
            json.put("platformname" , "Android客户端");
            json.put("aggtopiclist" , aggTopicList);
            JSONObject scoreInfo = new JSONObject();
            scoreInfo.put("score" , score);
            json.put("scoreInfo" , scoreInfo);

            LoginUser loginUser = LoginManager.getLoginUser();
            // When logged out, "user" stays an empty object, and only the comment fields are
            // filled.
            if(LoginManager.isLoggedIn())
            {
                user.put("uid" , loginUser.getUserId());
                user.put("nickname" , loginUser.getNickName());
                user.put("icon" , loginUser.getAvatarUrl());
                user.put("userlevel" , -1);
                user.put("fanslevel" , -1);
                user.put("activelevel" , 0);
                user.put("isauthor" , 0);
            }


            json.put("user" , user);
            json.put("agree" , 0);
            json.put("top" , 0);
            json.put("imgurls" , images);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public int getResultCode() {
        return resultCode;
    }

}
