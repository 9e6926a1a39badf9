/*
 * Drives a comment detail page: buildUrl asks the native server for one window of replies to a
 * comment, and parseCards turns each layout section of the response into cards according to the
 * section's type. The comment section fills the page's book and comment fields, and the link
 * section later copies them into its card, so the comment section has to be parsed first. copyFrom
 * carries list, flag and reply state across page instances of the same type. notifyReplySuccess
 * hands a new reply to the comment card at the top of the list.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubTitleCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubWorldNewsCommentDetailCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookScoreCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CommentLinkCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CommentSpecLinkCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MyFavorEmptyCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentOfWorldNewsComment;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.reply.card.CommonReplyCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldNewsCommentPage extends CommentDetailPageBase {
    /**
     * Comment id read from the "COMMENT_ID" parameter each time a URL is built, and sent as
     * commentid.
     */
    private String commentId;
    private boolean hotListOnly;
    private long parentBookId;
    /**
     * Set by callers through setReplyTarget and kept when copyFrom moves state to a new page of
     * this type.
     */
    private String replyTarget;

    public String getReplyTarget() {
        return this.replyTarget;
    }

    public void setReplyTarget(String target) {
        this.replyTarget = target;
    }

    public void setHotListOnly(boolean hotListOnly) {
        this.hotListOnly = hotListOnly;
    }

    public boolean isHotListOnly() {
        return this.hotListOnly;
    }

    public WorldNewsCommentPage(Bundle params) {
        super(params);
    }

    @Override
    public String buildUrl(Bundle params) {
        // Both ids are captured on every build, so they reflect the parameters of the latest
        // request.
        this.parentBookId = params.getLong("URL_BUILD_PERE_BOOK_ID");
        this.commentId = params.getString("COMMENT_ID");
        NativeUrlBuilder urlBuilder = new NativeUrlBuilder(params);
        // index defaults to 2 and the window size to 20, so with neither parameter the query reads
        // index=2&next=20; floor_next is what gets sent as next.
        int next = params.getInt("floor_index", 2);
        int cnt = params.getInt("floor_next", 20);
        // CTYPE and from_message are read, but the request always sends 0 for both
        urlBuilder.getBundle().getInt("CTYPE", 0);
        params.getInt("from_message", 0);
        String gid = params.getString("world_news_gid");
        StringBuilder url = new StringBuilder();
        // gid is added only when non-empty; a null commentId would be sent as the text null, since
        // StringBuilder appends null that way.
        url.append("nativepage/comment/replistByIndex?ctype=0&index=").append(next).append("&next=").append(cnt).append("&from=").append(0).append("&commentid=").append(commentId).append(TextUtils.isEmpty(gid) ? "" : "&gid=" + gid);
        return urlBuilder.build(AppConfig3.NATIVE_SERVER_URL, url.toString());
    }

    @Override
    public void copyFrom(BaseNativePage page) {
        // A page of any other type is ignored entirely, including the base-class copy, so this
        // page keeps its own state.
        if (page instanceof WorldNewsCommentPage) {
            super.copyFrom(page);
            WorldNewsCommentPage commentPage = (WorldNewsCommentPage) page;
            this.listState = commentPage.listState;
            this.loadState = commentPage.loadState;
            this.pageReplyCount = commentPage.pageReplyCount;
            this.viewState = commentPage.viewState;
            this.sortState = commentPage.sortState;
            this.filterState = commentPage.filterState;
            this.cmrCount = commentPage.cmrCount;
            this.topLimit = commentPage.topLimit;
            this.betterFlag = commentPage.betterFlag;
            this.topFlag = commentPage.topFlag;
            this.statusFlag = commentPage.statusFlag;
            this.blackFlag = commentPage.blackFlag;
            this.hotTopFlag = commentPage.hotTopFlag;
            this.hotReduceFlag = commentPage.hotReduceFlag;
            this.scrollState = commentPage.scrollState;
            this.editState = commentPage.editState;
            this.jumpState = commentPage.jumpState;
            this.shareState = commentPage.shareState;
            this.cacheState = commentPage.cacheState;
            this.extraState = commentPage.extraState;
            this.subtype = commentPage.subtype;
            this.replyTarget = commentPage.replyTarget;
            this.hotListOnly = commentPage.hotListOnly;
        }
    }

    @Override
    protected void parseCards(JSONObject json_layout, JSONObject root) {
        // A response code of -1 replaces all sections with a single placeholder card carrying a
        // message and an image.
        if (root.optInt("code") == -1) {
            BaseCard myFavorEmptyCard = new MyFavorEmptyCard(this, "MyFavourEmpty");
            ((MyFavorEmptyCard) myFavorEmptyCard).setText("内容不存在或已删除");
            ((MyFavorEmptyCard) myFavorEmptyCard).setImage(R.drawable.empty04);
            // The placeholder is only added to an empty page, so calls for several sections of the
            // same response add it at most once.
            if (this.cards.size() == 0) {
                this.cards.add(myFavorEmptyCard);
            }
        } else {
            try {
                this.cmrCount = root.optInt("cmr");
                this.topLimit = root.optInt("toplimit");
                this.commentUid = root.optString("commentuid");
                // getString throws when the layout has no type, which jumps to the catch below and
                // adds nothing for this section; the original-case type is still the key used to
                // read the section's data.
                String type = json_layout.getString("type");
                String typeLower = type.toLowerCase();
                root.optJSONObject("activity");
                String replyUid;
                JSONObject childJson;
                if ("comment".equalsIgnoreCase(typeLower)) {
                    // This card becomes the source of the page's book id, book name,
                    // emotion-parsed content, subtype and comment ids; the link section reads
                    // these fields, so it only gets them if this section was parsed earlier.
                    BaseCard card = new BookClubWorldNewsCommentDetailCard(this, "BookClubTopicCard", this.statParam);
                    card.setUILevel(this.detailUiLevel);
                    card.fillData(root.optJSONObject(type));
                    card.setEventListener(getListener());
                    this.bookId = ((BookClubWorldNewsCommentDetailCard) card).mBookid;
                    this.bookName = ((BookClubWorldNewsCommentDetailCard) card).mBookName;
                    this.content = EmotionParser.parse(((BookClubWorldNewsCommentDetailCard) card).mContent);
                    this.subtype = ((BookClubWorldNewsCommentDetailCard) card).subtype;
                    this.commentInfo.setCommentId(((BookClubWorldNewsCommentDetailCard) card).getCommentId());
                    this.commentInfo.setCommentUid(((BookClubWorldNewsCommentDetailCard) card).getCommentUid());
                    childJson = root.optJSONObject("comment");
                    if (childJson != null) {
                        // getInt throws if "agreestatus", "agree" or the root's "replycount" is
                        // missing, which aborts this section before the card is added.
                        this.agreeStatus = childJson.getInt("agreestatus");
                        this.agreeCount = childJson.getInt("agree");
                    }
                    this.replyCount = root.getInt("replycount");
                    this.cards.add(card);
                    this.cardsById.put(card.getCardId(), card);
                } else if ("gotodetail".equalsIgnoreCase(typeLower)) {
                    // The link card is given the comment id, author uid, book id and book name set
                    // by the comment section; if that section has not been parsed yet, they hold
                    // whatever the page had before.
                    BaseCard card = new CommentLinkCard(this, "CommentLinkCard", this.statParam);
                    card.fillData(root.optJSONObject(type));
                    card.setUILevel(this.linkUiLevel);
                    card.setEventListener(getListener());
                    this.cards.add(card);
                    this.cardsById.put(card.getCardId(), card);
                    CommentLinkCard commentLinkCard = (CommentLinkCard) card;
                    commentLinkCard.mCommentid = this.commentInfo.getCommentId();
                    commentLinkCard.uid = this.commentInfo.getCommentUid();
                    commentLinkCard.bid = this.bookId;
                    commentLinkCard.bookname = this.bookName;
                } else if ("gotodetailSpec".equalsIgnoreCase(typeLower)) {
                    BaseCard card = new CommentSpecLinkCard(this, "CommentLinkCard", this.statParam);
                    card.fillData(root.optJSONObject(type));
                    card.setUILevel(this.linkUiLevel);
                    card.setEventListener(getListener());
                    this.cards.add(card);
                    this.cardsById.put(card.getCardId(), card);
                    // A statistics event is logged each time this section is parsed.
                    RDM.stat("event_C254", null, ReaderApplication.getApplicationImp());
                } else if ("score".equals(typeLower)) {
                    BaseCard card = new BookScoreCard(this, "BookScoreCard", this.statParam);
                    card.setUILevel(this.scoreUiLevel);
                    // Unlike the other sections, the score card reads the whole response root
                    // rather than its own sub-object.
                    card.fillData(root);
                    card.setEventListener(getListener());
                    this.cards.add(card);
                } else if ("replylist".equals(typeLower)) {
                    // The comment author's uid, taken from comment.user, is attached to every
                    // reply card below; without a user object it stays null.
                    JSONObject commentJson = root.optJSONObject("comment");
                    replyUid = null;
                    if (commentJson != null) {
                        childJson = commentJson.optJSONObject("user");
                        if (childJson != null) {
                            replyUid = childJson.optString("uid");
                            this.commentAuthorUid = childJson.optString("uid");
                            this.blackFlag = childJson.optInt("black");
                        }
                        // These flags default to 0 through optInt when missing.
                        this.topFlag = commentJson.optInt("top");
                        this.betterFlag = commentJson.optInt("better");
                        this.statusFlag = commentJson.optInt("status");
                        this.hotTopFlag = commentJson.optInt("hottop");
                        this.hotReduceFlag = commentJson.optInt("hotreduce");
                    }
                    this.replyCount = root.getInt("replycount");
                    JSONArray replyArray = root.optJSONArray(type);
                    String signal = root.optString("signal");
                    // The title card is built only when the signal is not "nextpage", so loading
                    // more does not repeat the header. optString gives an empty string for a
                    // missing signal, which still lets the title through.
                    if (json_layout.optString("title", null) != null && !signal.equals("nextpage")) {
                        BookClubTitleCard card = new BookClubTitleCard(this, "BookClubTitleCard", this.statParam);
                        card.setPageType(getPageType());
                        card.setUILevel(this.titleUiLevel);
                        card.fillData(json_layout);
                        card.setEventListener(getListener());
                        this.cards.add(card);
                        this.cardsById.put(card.getCardId(), card);
                        // An empty reply array shows the title's tip; a missing array does not.
                        if (replyArray != null && replyArray.length() == 0) {
                            card.setTipVisible(true);
                        }
                    }
                    if (replyArray != null) {
                        List<BaseCard> subCards = new ArrayList<>();
                        for (int i = 0; i < replyArray.length(); i++) {
                            // getJSONObject throws on a non-object entry and aborts the loop;
                            // cards made before it stay registered in cardsById, but none of them
                            // reach the page's card list.
                            JSONObject detailJson = replyArray.getJSONObject(i);
                            CommonReplyCard subCard = createReplyCard();
                            subCard.fillData(detailJson);
                            subCard.setEventListener(getListener());
                            subCards.add(subCard);
                            this.cardsById.put(subCard.getCardId(), subCard);
                            subCard.mCommentUid = replyUid;
                        }
                        // pageReplyCount holds only this response's window size; setCardList
                        // receives the same list that is then appended to the page.
                        this.pageReplyCount = replyArray.length();
                        setCardList(subCards);
                        this.cards.addAll(subCards);
                    }
                } else if (!isHotReplyEnabled() && "hotreplylist".equals(typeLower)) {
                    // Unlike the reply list, the hot title needs a non-empty title and is added
                    // whatever the signal.
                    if (!TextUtils.isEmpty(json_layout.optString("title", null))) {
                        BaseCard titleCard = new BookClubTitleCard(this, "BookClubTitleCard", this.statParam);
                        titleCard.setUILevel(this.hotTitleUiLevel);
                        titleCard.fillData(json_layout);
                        titleCard.setEventListener(getListener());
                        this.cards.add(titleCard);
                        this.cardsById.put(titleCard.getCardId(), titleCard);
                    }
                    // A missing comment or user object throws a NullPointerException, caught here
                    // to leave the uid null.
                    try {
                        replyUid = root.optJSONObject("comment").optJSONObject("user").optString("uid");
                    } catch (Exception e) {
                        replyUid = null;
                    }
                    JSONArray hotReplyArray = root.optJSONArray(type);
                    if (hotReplyArray != null) {
                        int cnt = hotReplyArray.length();
                        for (int position = 0; position < cnt; position++) {
                            JSONObject hotDetailJson = hotReplyArray.optJSONObject(position);
                            CommonReplyCard hotReplyCard = createReplyCard();
                            hotReplyCard.setInHotList(true);
                            // Entries that fillData rejects are skipped, but they still count
                            // toward position and cnt below.
                            if (hotReplyCard.fillData(hotDetailJson)) {
                                hotReplyCard.setEventListener(getListener());
                                hotReplyCard.mCommentUid = replyUid;
                                // Only a best reply at position 0 is marked as the top reply.
                                hotReplyCard.setTopReply(hotReplyCard.isBestReply() && position == 0);
                                // Each level lies strictly between hotReplyUiLevel and
                                // hotReplyUiLevel + 1 and rises with position: with 4 entries,
                                // positions 0 to 3 add 0.025, 0.275, 0.525 and 0.775.
                                hotReplyCard.setUILevel(this.hotReplyUiLevel + (((float) position) + 0.1f) / ((float) cnt));
                                this.cards.add(hotReplyCard);
                                this.cardsById.put(hotReplyCard.getCardId(), hotReplyCard);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // The exception is only printed; cards added before the failing step remain on the
                // page.
                e.printStackTrace();
            }
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentOfWorldNewsComment.class;
    }

    /** The comment's fragment has its own title bar, over the comment. */
    @Override
    public boolean isTitleBarVisible() {
        return false;
    }

    public void notifyReplySuccess(JSONObject replyInfo) {
        // Only the first card is checked, and it holds the comment detail card when the comment
        // section was the first one parsed.
        List<BaseCard> cards = getCards();
        if (cards != null && cards.size() > 0) {
            BaseCard card = (BaseCard) cards.get(0);
            if (card instanceof BookClubWorldNewsCommentDetailCard) {
                ((BookClubWorldNewsCommentDetailCard) card).onReplySuccess(replyInfo);
            }
        }
    }
}
