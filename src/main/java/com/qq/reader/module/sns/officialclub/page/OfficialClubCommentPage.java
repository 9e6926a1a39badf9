/*
 * Builds the comment feed tab of the official club: it turns server JSON sections into comment
 * cards, shows unsent topic posts as failed cards at the top, and inserts or removes single
 * comment cards when the hosting activity asks. The activity first inserts a placeholder built
 * locally from the composer's JSON. After the post it either swaps that placeholder for the server
 * comment at the same index or removes it, both keyed by the signal. Topic cards carry the group
 * "signal_commonlist", which is how a new comment finds where the topic list starts.
 */
package com.qq.reader.module.sns.officialclub.page;

import com.qq.reader.appconfig.AppConfig3;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.ReaderTask;
import com.qq.reader.common.readertask.ReaderTaskManager;
import com.qq.reader.common.readertask.protocol.PostTopicTask;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.sns.fansclub.cards.FansClubFailedTopicCard;
import com.qq.reader.module.sns.officialclub.card.OffiClubTopicCard;
import com.qq.reader.module.sns.officialclub.card.OfficlubSpecilaCommentListCard;
import com.qq.reader.module.sns.officialclub.card.OfficlubTopCommentListCard;
import com.qq.reader.module.sns.officialclub.fragment.NativeFragmentOfOfficialClubTabFeed;
import com.qq.reader.module.sns.question.card.AuthorAskCard;
import com.qq.reader.module.sns.question.card.AuthorSayNewCard;
import com.qq.reader.module.sns.question.card.CardDataListener;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.module.topiccomment.card.TopicCommentHotCard;
import com.qq.reader.module.topiccomment.card.TopicCommentPreviousCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 书友圈页面
 */
public class OfficialClubCommentPage extends OfficialClubBasePage {

    /**
     * Failed cards added by the last addFailedTaskCards call, kept so the next call can take them
     * out of cards and cardMap.
     */
    private ArrayList<BaseCard> failedCards = new ArrayList<BaseCard>();

    public OfficialClubCommentPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new NativeUrlBuilder(bundle).build(AppConfig3.NATIVE_SERVER_URL, "nativepage/comment/indexforcommonzone?");
    }

    @Override
    protected void addCardFromJson(JSONObject mainObj, JSONObject subObj) {
        try {
            // The type is matched in lower case, but the array is read with the original key; e.g.
            // a section typed "TopCommentList" matches and is read under "TopCommentList".
            String type = mainObj.getString("type");
            String subType = type.toLowerCase();
            // The top and special lists are added only while the page is not read from the cache.
            // "commentlist" items are parsed on every call.
            if (!isFromCache()) {
                if ("topcommentlist".equals(subType)) {
                    JSONArray detailArray = subObj.optJSONArray(type);
                    if (detailArray != null && detailArray.length() != 0) {
                        BaseCommentCard card = new OfficlubTopCommentListCard(this,
                                "OfficlubTopCommentListCard", ctype);
                        addCard(card, detailArray, bookId);
                    }
                }
                else if ("specialcommentlist".equals(subType)) {
                    JSONArray detailArray = subObj.optJSONArray(type);
                    if (detailArray != null && detailArray.length() != 0) {
                        BaseCommentCard card = new OfficlubSpecilaCommentListCard(this,
                                "OfficlubSpecilaCommentListCard", ctype);
                        addCard(card, detailArray, bookId);
                    }
                }
            }
            if ("commentlist".equals(subType)) {
                JSONArray detailArray = subObj.optJSONArray(type);
                if (detailArray != null && detailArray.length() != 0) {
                    // Each item's "style" picks the card class through createCardByType and its
                    // "data" fills it; an unknown style gives null, which addCard skips.
                    for (int i = 0; i < detailArray.length(); i++) {
                        JSONObject detailItemObj = detailArray.optJSONObject(i);
                        if (detailItemObj != null) {
                            int style = detailItemObj.optInt("style");
                            Object data = detailItemObj.opt("data");
                            BaseCommentCard card = createCardByType(this, style, getCtype());
                            addCard(card, data, bookId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(tag, e.getMessage());
        }
    }

    public void addFailedTaskCards() {
        // Old failed cards are removed first, so repeated calls do not stack duplicates.
        removeFailedCards();
        // A task with no handler is built only to be passed to getSimilarTasks for this book and ctype.
        PostTopicTask task = new PostTopicTask(null, String.valueOf(bookId), ctype);
        ArrayList<ReaderTask> tempTasks = ReaderTaskManager.getInstance().getSimilarTasks(task);
        Logger.d("fail", "addFailedcard " + tempTasks.size());
        for (ReaderTask tempTask : tempTasks) {
            FansClubFailedTopicCard card = new FansClubFailedTopicCard(this,
                    "FansClubFailedTopicCard", ctype);
            Logger.e("Native", "=addTempCards=" + tempTask.getTaskKey());
            if (tempTask instanceof PostTopicTask)
                card.setErrorMsg(((PostTopicTask) tempTask).getErrorMsg());
            card.setCardId(tempTask.getTaskKey());
            card.setTask(tempTask, bookId);
            card.setEventListener(getEventListener());
            // Each card goes to index 0, so the task listed last ends up first.
            cards.add(0, card);
            // Keyed by card id rather than type so several failed cards can coexist in
            // cardMap.
            cardMap.put(card.getCardId(), card);
            failedCards.add(card);
        }
    }

    private void removeFailedCards() {
        for (BaseCard card : failedCards) {
            cards.remove(card);
            cardMap.remove(card.getCardId());
        }
        failedCards.clear();
    }

    protected BaseCommentCard createTopicCard() {
        OffiClubTopicCard card = new OffiClubTopicCard(this, "OffiClubTopicCard", ctype);
        card.setGroup("signal_commonlist");
        return card;
    }

    protected JSONObject buildLocalComment(String signal, Long bookId,
            String bookName, String content, float score, JSONArray imgUrls) {

        // createTimeStamp and createtime both hold the current time in milliseconds, from two
        // separate clock reads.
        long createTime = Calendar.getInstance().getTimeInMillis();
        String mBookId = String.valueOf(bookId);

        JSONObject comment = new JSONObject();
        JSONObject userObj = new JSONObject();
        try {
            comment.put("createTimeStamp", createTime);
            // The signal is stored as the placeholder's comment id.
            comment.put("commentid", signal);
            comment.put("lastreplytime", 0);
            comment.put("createtime", System.currentTimeMillis());
            comment.put("disagree", 0);
            comment.put("content", content);
            comment.put("replyid", "client_fake");
            comment.put("agreestatus", -1);
            comment.put("status", 6);
            comment.put("bid", mBookId);
            comment.put("title", bookName);
            comment.put("platformname", "Android客户端");

            JSONObject scoreObj = new JSONObject();
            scoreObj.put("score", score);
            comment.put("scoreInfo", scoreObj);

            LoginUser lu = LoginManager.getLoginState();
            // When logged out, the user object stays empty.
            if (LoginManager.isLoggedIn()) {
                userObj.put("uid", lu.getUserId());
                userObj.put("nickname", lu.getNickName());
                userObj.put("icon", lu.getAvatarUrl());
                userObj.put("userlevel", -1);
                userObj.put("fanslevel", -1);
                userObj.put("activelevel", 0);
                userObj.put("isauthor", 0);
            }
            comment.put("user", userObj);
            comment.put("agree", 0);
            comment.put("top", 0);
            comment.put("imgurls", imgUrls);
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned.
            e.printStackTrace();
        }
        return comment;
    }

    /**
     * Parses the composer's JSON and inserts a placeholder; e.g. with the first topic card at
     * index 3 it goes to 3, above that card, and with none it gets Integer.MAX_VALUE, which is
     * clamped to the end. A malformed string is caught and nothing is inserted.
     */
    public void addNewComment(String signal, String jsonString) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            Long bookId = arguments.getLong("URL_BUILD_PERE_BOOK_ID");
            String bookName = jsonObj.optString("title");
            String content = jsonObj.optString("content");
            float score = (float) jsonObj.optDouble("score", 0d);
            JSONArray imgUrls = jsonObj.optJSONArray("imgurls");

            int startIndex = findCardIndexByGroup("signal_commonlist");
            int index = (startIndex == -1 ? Integer.MAX_VALUE : startIndex);
            JSONObject newCommentObj = buildLocalComment(signal, bookId, bookName, content, score,
                    imgUrls);
            insertTopComment(index, newCommentObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertComment(int startIndex, JSONObject commentObj) {
        insertTopComment(startIndex, commentObj);
    }

    /**
     * Returns the index the card had before removal, or -1, so the caller can put a replacement in
     * the same place.
     */
    public int removeCommentBySignal(String signal) {
        return removeCardBySignal(signal);
    }

    private void insertTopComment(int startIndex, JSONObject newCommentObj) {
        BaseCommentCard topicCard = createTopicCard();
        addCardAt(startIndex, topicCard, newCommentObj, bookId);
    }

    /**
     * Returns the index of the first card whose group equals group, or -1; every card is cast to
     * BaseCommentCard while scanning.
     */
    public int findCardIndexByGroup(String group) {
        int index = -1;
        int size = cards.size();
        for (int i = 0; i < size; i++) {
            BaseCard card = cards.get(i);
            BaseCommentCard commentCard = (BaseCommentCard) card;
            String cardGroup = commentCard.getGroup();
            if (group.equals(cardGroup)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private int removeCardBySignal(String signal) {
        int index = -1;
        // A null or empty signal returns -1 without scanning; otherwise only the first matching
        // card is removed, through the iterator so the list can change during the loop.
        if (!TextUtils.isEmpty(signal)) {
            int i = -1;
            for (Iterator<BaseCard> it = cards.iterator(); it.hasNext();) {
                i++;
                BaseCard card = it.next();
                BaseCommentCard commentCard = (BaseCommentCard) card;
                String cardSignal = commentCard.getSignal();
                if (signal.equals(cardSignal)) {
                    it.remove();
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfOfficialClubTabFeed.class;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler) {
        super.onActivityResult(requestCode, resultCode, data, handler);
        // Only request 1006 is handled: the audio data from the result is offered to each
        // "question" card, stopping at the first that reports a change. Missing data or extras end
        // it quietly, and an exception from one card is printed while the scan goes on.
        switch (requestCode) {
            case 1006:
                if (data == null)
                    break;
                Bundle bundle = data.getExtras();
                if (bundle == null)
                    break;
                AudioData audio = (AudioData) bundle.getParcelable("AUDIO_DATA");
                List<BaseCard> cards = this.cards;
                for (BaseCard card : cards) {
                    if ("question".equalsIgnoreCase(card.getType().toLowerCase())) {
                        CardDataListener acard = (CardDataListener) card;
                        try {
                            if (acard.isDataChanged(audio)) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                return;
        }
    }

    /**
     * Maps a list item's style to a card: 1 gives the topic card from createTopicCard (so
     * subclasses change it), 2 AuthorAskCard, 3 AuthorSayNewCard, 4 TopicCommentHotCard, 5
     * TopicCommentPreviousCard; any other style returns null.
     */
    public BaseCommentCard createCardByType(NativePage page, int type, int ctype2) {
        BaseCommentCard card = null;
        switch (type) {
            case 1:
                card = createTopicCard();
                break;
            case 2:
                card = new AuthorAskCard(page, "author", ctype2);
                break;
            case 3:
                card = new AuthorSayNewCard(page, "question", ctype2);
                break;
            case 4:
                card = new TopicCommentHotCard(page, "topicHot", ctype2);
                break;
            case 5:
                card = new TopicCommentPreviousCard(page,
                        "topicPrevious", ctype2);
                break;
            default:
                break;
        }
        return card;
    }

}
