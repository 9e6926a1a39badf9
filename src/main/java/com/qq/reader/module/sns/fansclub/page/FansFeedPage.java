/*
 * Feed tab of the fans club: it builds the tab=0 comment request and turns each server card entry
 * into comment cards. It also keeps two kinds of local-only cards in the shared card list.
 * Failed-post cards come from pending PostTopicTasks, go at the head, and are tracked in
 * failedCards so a later call can swap them out. Locally built topic cards are inserted before the
 * first card of group "signal_commonlist". removeCardBySignal and getCardIndexBySignal remove a
 * card from the list by its signal and report where it was.
 */
package com.qq.reader.module.sns.fansclub.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.qq.reader.module.sns.fansclub.cardfactory.CommentCardFactory;
import com.qq.reader.module.sns.fansclub.cards.FansClubFailedTopicCard;
import com.qq.reader.module.sns.fansclub.cards.FansClubSpecilaCommentListCard;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopCommentListCard;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopicCard;
import com.qq.reader.module.sns.fansclub.cards.FansVerticalAdvCard;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansClubTabFeed;
import com.qq.reader.module.sns.question.card.CardDataListener;
import com.qq.reader.module.sns.question.data.AudioData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansFeedPage extends FansClubBasePage {
    public FansFeedPage(Bundle args) {
        super(args);
    }

    @Override
    public String buildUrl(Bundle args) {
        String query;
        String query_params = "comment/bookcomments?tab=0";
        // Side effect: stores the book id that addCardFromJson later passes as each card's
        // fromBid.
        bookId = args.getLong("URL_BUILD_PERE_BOOK_ID");
        int ctype = args.getInt("CTYPE");
        boolean isNeedHeader = args.getBoolean("fansclub_need_header",
                true);
        if (isNeedHeader) {
            query_params += "&book=1";
        } else {
            query_params += "&book=0";
        }
        query_params += "&ctype="
                + ctype;

        NativeUrlBuilder b = new NativeUrlBuilder(args);
        query = b.build(AppConfig3.SERVER_URL, query_params);
        return query;
    }

    @Override
    protected void addCardFromJson(JSONObject cardJson, JSONObject contentJson) {
        try {
            // getString throws when "type" is missing. The catch below logs it and the entry adds
            // no card.
            String type = cardJson.getString("type");
            String typeLowercase = type.toLowerCase();
            // Cached responses skip fan-event, top-comment and special-comment cards; only the
            // plain comment list below is built from cache.
            if (!isFromCache()) {
                if ("fansEvent".equalsIgnoreCase(typeLowercase)) {
                    // The content is looked up with the type string exactly as the server sent it,
                    // not the lowercased copy.
                    JSONObject jsonObject = contentJson.optJSONObject(type);
                    if (jsonObject != null) {
                        addCard(new FansVerticalAdvCard(this,"FansVerticalAdvCard",commentType), jsonObject, bookId);
                    }
                } else {
                    if ("topcommentlist".equals(typeLowercase)) {
                        JSONArray jsonArray = contentJson.optJSONArray(type);
                        if (jsonArray != null && jsonArray.length() != 0) {
                            BaseCommentCard card = new FansClubTopCommentListCard(this,"BookclubTopCommentListCard",commentType);
                            card.mFromBid = this.parentBookId;
                            addCard(card, jsonArray, bookId);
                        }
                    } else if( "specialcommentlist".equals(typeLowercase)){
                        JSONArray jsonArray = contentJson.optJSONArray(type);
                        if (jsonArray != null && jsonArray.length() != 0) {
                            BaseCommentCard card = new FansClubSpecilaCommentListCard(this,"BookclubSpecilaCommentListCard",commentType);
                            card.mFromBid = this.parentBookId;
                            addCard(card, jsonArray, bookId);
                        }
                    }
                }
            }
            // Each element names a style that picks the card class through the factory, and
            // carries its payload under "data". Elements that are not objects are skipped.
            if ("commentlist".equals(typeLowercase)) {
                JSONArray jsonArray = contentJson.optJSONArray(type);
                if (jsonArray != null && jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        if (obj != null) {
                            int style = obj.optInt("style");
                            Object item = obj.opt("data");
                            // If the factory yields no card or the card rejects its data, addCard
                            // drops it and the loop goes on.
                            addCard(CommentCardFactory.createCard(this, style, getCommentType()), item, bookId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(tag,e.getMessage());
        }
    }

    // 添加发表失败的话题
    public void addFailedCards() {
        // Clearing first keeps repeated calls from stacking duplicate failed cards.
        removeFailedCards();
        // A probe task built from the parent book id and comment type; the task manager returns
        // the queued tasks it treats as similar.
        PostTopicTask task = new PostTopicTask(null, String.valueOf(parentBookId),commentType);
        ArrayList<ReaderTask> list = ReaderTaskManager.getInstance().getSimilarTasks(task);
        Logger.d( "fail" ,"addFailedcard "+list.size());
        for(ReaderTask t : list){
            FansClubFailedTopicCard c = new FansClubFailedTopicCard(this,"FansClubFailedTopicCard",commentType);
            Logger.e( "Native" , "=addTempCards="+t.getTaskKey());
            if(t instanceof PostTopicTask){
                c.setErrorMsg(((PostTopicTask)t).getErrorMsg());
            }
            // The task key becomes the card id, which is the key for cardMap here and in
            // removeFailedCards.
            c.setCardId(t.getTaskKey());
            c.setTask(t,parentBookId);
            c.setEventListener(getEventListener());
            // Inserting each card at index 0 reverses the task order: tasks A, B end up as cards
            // B, A ahead of all server cards.
            cards.add(0,c);
            cardMap.put(c.getCardId(),c);
            failedCards.add(c);
        }
    }

    /**
     * Undoes addFailedCards by removing each tracked card from both the list and the map by card
     * id.
     */
    private void removeFailedCards(){
        for(BaseCard c:failedCards){
            cards.remove(c);
            cardMap.remove(c.getCardId());
        }
        failedCards.clear();
    }

    private ArrayList<BaseCard> failedCards = new ArrayList<>();


    protected BaseCommentCard buildTopicCard(JSONObject cardData){
        FansClubTopicCard card = new FansClubTopicCard(this,"BookClubTopicCard",commentType);
        // This group tag marks locally added topics and is what addLocalTopic looks for with
        // indexOfGroup.
        card.setGroup("signal_commonlist");
        // Returns null when the card rejects the data, so callers must null-check.
        if (card.fillData(cardData)){
            card.setEventListener(getEventListener());
        } else {
            card = null;
        }
        return card;
    }

    protected JSONObject buildTopicJson(String signal,Long bookId,String storyName,String content,float score,JSONArray imgurls){
        // The same current time is written both as createTimeStamp and as createtime below.
        long createTimeStamp = Calendar.getInstance().getTimeInMillis();
        // Turns the boxed id into a string such as "123"; a null id would become "null".
        String url_build_bookid = bookId + "";
        // Builds a topic in the shape of a server comment, with counters at zero, so the topic
        // card can show it before the server answers.
        JSONObject data = new JSONObject();
        JSONObject user = new JSONObject();
        try {
            // 卡片数据(不是实际返回数据，本地添加)
            data.put("createTimeStamp", createTimeStamp);
            // 卡片signal
            data.put("commentid", signal);
            data.put("lastreplytime", 0);
            data.put("createtime", System.currentTimeMillis());
            data.put("disagree",0);
            data.put("content", content);
            data.put("replyid", "client_fake");
            data.put("agreestatus", -1);
            data.put("status", 6);
            // 书籍id
            data.put("bid", url_build_bookid);
            // 书名
            data.put("title", storyName);
            data.put("platformname", "Android客户端");
            JSONObject scoreInfo = new JSONObject();
            scoreInfo.put("score", score);
            data.put("scoreInfo", scoreInfo);
            // 用户信息
            LoginUser user1=LoginManager.getLoginState();
            // When no user is logged in, the user object is left empty but still attached.
            if(LoginManager.isLoggedIn()){
                user.put("uid", user1.getUserId());
                user.put("nickname", user1.getNickName());
                user.put("icon", user1.getAvatarUrl());
                user.put("userlevel", -1);
                user.put("fanslevel", -1);
                user.put("activelevel", 0);
                user.put("isauthor", 0);
            }
            data.put("user", user);
            // 其他数据
            data.put("agree", 0);
            data.put("top", 0);
            // imgs
            data.put("imgurls",imgurls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void addLocalTopic(String signal,String cardData){
        try {
            JSONObject json = new JSONObject(cardData);
            // Bundle.getLong gives 0 when the key is missing.
            Long bookId = arguments.getLong("URL_BUILD_PERE_BOOK_ID");
            String storyName = json.optString("title") ;
            String content = json.optString("content") ;
            // Missing or non-numeric score falls back to 0.
            float score = (float) json.optDouble("score",0);
            JSONArray imgurls = json.optJSONArray("imgurls");
            JSONObject data = buildTopicJson(signal,bookId,storyName,content,score,imgurls);

            int index = this.indexOfGroup("signal_commonlist");
            // With no card in the group yet, MAX_VALUE is clamped to the list size, which appends
            // at the end. Malformed cardData throws before this, is printed, and adds nothing.
            insertTopicCard( index == -1? Integer.MAX_VALUE : index,data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void insertCard(int index,JSONObject cardJson){
        insertTopicCard(index,cardJson);
    }

    /**
     * Besides returning the position, this removes the matching card from cards; cardMap is left
     * as is.
     */
    public int getCardIndexBySignal(String cardId){
        return removeCardBySignal(cardId);
    }

    // 在指定位置插入卡片
    private void insertTopicCard(int index,JSONObject data){
        BaseCommentCard card = buildTopicCard(data);
        if (card != null) {
            int count = cards.size();
            if (index > count) {
                index = count;
            } else if (index < 0){
                index = 0;
            }
            cards.add(index,card);
            cardMap.put(card.getCardId(), card);
        }
    }

    /**
     * Returns the position of the first card whose group equals groupName, or -1. Each card is
     * cast to BaseCommentCard, so the list is expected to hold only such cards.
     */
    public int indexOfGroup(String groupName) {
        int index = -1;
        int len = cards.size();
        BaseCommentCard card;
        for (int i = 0; i < len; ++i) {
            card = (BaseCommentCard) cards.get(i);
            if (groupName.equals(card.getGroup())) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * index is raised before each check, so it equals the position of the card being tested: a
     * match on the third card returns 2. Only the list entry is removed, not the cardMap entry. A
     * null or empty signal returns -1 at once.
     */
    public int removeCardBySignal(String signal){
        int index = -1;
        BaseCommentCard card;
        if(TextUtils.isEmpty(signal)){
            return index;
        }
        for(Iterator<BaseCard> iterator = cards.iterator(); iterator.hasNext();) {
            ++index;
            card = (BaseCommentCard) iterator.next();
            if(signal.equals(card.getSignal())){
                iterator.remove();
                return index;
            }
        }
        return -1;
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansClubTabFeed.class;
    }

    /**
     * Set in buildUrl from the same bundle key as parentBookId.
     */
    protected long bookId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler) {
        super.onActivityResult(requestCode, resultCode, data, handler);
        Bundle bundle;
        switch (requestCode) {
            // For this request code the returned AUDIO_DATA parcelable goes to each card whose
            // type is "question", ignoring case. The method returns at the first card that reports
            // a change. An exception from one card is printed, and the loop moves on to the next.
            case 1006:
                if (data != null) {
                    bundle = data.getExtras();
                    if (bundle != null) {
                        AudioData audioData = bundle.getParcelable("AUDIO_DATA");
                        for (BaseCard card : cards) {
                            if ("question".equalsIgnoreCase(card.getType().toLowerCase())) {
                                CardDataListener listener = (CardDataListener)card;
                                try
                                {
                                    boolean changed = listener.isDataChanged(audioData);
                                    if (changed) return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
}
