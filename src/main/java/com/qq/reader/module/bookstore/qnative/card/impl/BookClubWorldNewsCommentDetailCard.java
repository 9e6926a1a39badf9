/*
 * Builds the top card of a comment detail page from one comment JSON object and binds it to the
 * card's cached views. parseData fills the comment, book and user fields, and parseNewGift fills a
 * TreasureInfo from the "newsGift" object. attachView then shows or hides several sections from
 * that treasure: the chairman rank label, the author-reply block, a looping ticker of crit
 * records, and a treasure icon. Tapping the icon claims the treasure through
 * GetWorldNewsTreasureTask and saves the new status through doReSave and reSaveDataBuild. The
 * reader comment and the author reply each fold to MIN_LINES behind an arrow toggle. One-shot
 * global layout listeners do the folding, and bind flags plus layout counters stop a later
 * attachView from folding the text again. parseData must run before attachView, because attachView
 * dereferences mTreasure and contentUserNode, and parseData is what creates them.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.debug.ResultCallback;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.protocol.GetWorldNewsTreasureTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.danmaku.CardDanmakuHost;
import com.qq.reader.module.bookstore.qnative.card.danmaku.DanmakuHost;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.WorldNewsCommentPage;
import com.qq.reader.module.usercenter.manager.FollowManager;
import com.qq.reader.module.worldnews.treasure.WorldNewsTreasureData;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.AdvLoopVerticalViewPager;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card for one comment, plus its treasure block. It holds parsed state that attachView reads and
 * that the treasure claim, the follow button and onReplySuccess change later.
 */
public class BookClubWorldNewsCommentDetailCard extends BaseCommentCard {

    /**
     * Set the first time the reader comment text is bound, so a later attachView leaves the folded
     * text alone.
     */
    private boolean bindReaderComment;
    /**
     * Set once the author reply is bound. onReplySuccess clears it so the block can be rebuilt
     * when a new reply arrives.
     */
    private boolean bindAuthorReply;
    public long mBookid;
    public String mBookName;
    public int mAuthorTag;
    public int mBetter;
    private String mAuthorName;
    /**
     * Author id read from "centerAuthorId". The author-reply avatar passes it to setAvatarImage,
     * and the avatar click uses it to open the author page.
     */
    private long mCenterAuthorId;
    /**
     * True only when the "reward" key is present and its integer value is above zero. A missing
     * key or a value of 0 both give false.
     */
    public boolean mIsReward = false;
    /**
     * The commenter. parseData creates it on every parse. The avatar, nickname, follow button and
     * getCommentUid all read from it.
     */
    public UserNode contentUserNode;
    public String mContent;
    /**
     * title,非必传
     */
    public String mTitle;
    /**
     * 评论id
     */
    public String mId;
    /**
     * 评论创建时间
     */
    public long mcreateTime;
    /**
     * 评论回复时间
     */
    public long mlastreplyTime;
    public int subtype;

    boolean shownDanmaku;//全文评论是否显示了弹幕。

    /**
     * Replaced with a fresh instance by every parseNewGift call, so after parseData it is never
     * null. attachView calls hasGid on it with no null check.
     */
    private TreasureInfo mTreasure;

    public BookClubWorldNewsCommentDetailCard(BaseNativePage bindPage, String id, int type) {
        super(bindPage, id, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.world_news_comment_detail_top_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // A null object parses nothing and returns false, so every field keeps its earlier value.
        if (null == jsonObject) {
            return false;
        }

        //----------用户信息----------
        contentUserNode = new UserNode(jsonObject.optJSONObject("user"));

        try {
            // Html.fromHtml turns markup and entities in the title into plain text. If it throws,
            // the exception is only logged and mTitle keeps its previous value, which is null on
            // the first parse.
            mTitle = Html.fromHtml(jsonObject.optString("title")).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //----------评论信息----------
        mContent = jsonObject.optString("content");
        // Only the exact "<br/>" tag becomes a newline for the TextView. Any other markup stays in
        // the content as literal text.
        if (mContent.contains("<br/>")) {
            mContent = mContent.replace("<br/>", "\n");
        }
        mBetter = jsonObject.optInt("better");
        mAuthorTag = jsonObject.optInt("authortag");
        mId = jsonObject.optString("commentid");
        mBookid = jsonObject.optLong("bid");
        mcreateTime = jsonObject.optLong("createtime");
        mlastreplyTime = jsonObject.optLong("lastreplytime");
        mBookName = jsonObject.optString("btitle");
        mAuthorName = jsonObject.optString("bAuthorName");
        mCenterAuthorId = jsonObject.optLong("centerAuthorId");
        mIsReward = jsonObject.has("reward") && jsonObject.optInt("reward") > 0;
        subtype = jsonObject.optInt("subtype");
        // The card id follows the comment id, which getCommentId also returns.
        setCardId(mId);
        parseKols(jsonObject);

        // Runs after the comment fields are set and always rebuilds mTreasure, even when the JSON
        // has no "newsGift" object.
        parseNewGift(jsonObject);


        return true;
    }

    @Override
    public void attachView() {

        // With no root view there is nothing to bind, so the whole method is skipped, including
        // the danmaku and background setup.
        if (getCardRootView() == null) {
            return;
        }

        //----------用户信息----------
        ImageView icon = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_avatar);
        // The avatar and its click handler are set only when the user has an icon URL. Otherwise
        // the view keeps whatever it showed before.
        if (!TextUtils.isEmpty(contentUserNode.iconUrl)) {
            setAvatarImage(icon, contentUserNode.iconUrl, contentUserNode.uid, new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    topAvatarGoPersonalCenterPage();
                    RDM.stat("event_Z712", getStatisticsData(), ReaderApplication.getApplicationImp());
                }
            });
        }

        TextView chairmanInfo = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_chairman_info);
        // The rank label needs both a treasure gid and a positive rank. For example, rank 3
        // produces the label for the third chairman. A rank of 0 hides the view.
        if (mTreasure.hasGid() && mTreasure.rank > 0) {
            chairmanInfo.setText("第" + mTreasure.rank + "位盟主");
        } else {
            chairmanInfo.setVisibility(View.GONE);
        }

        TextView nickName = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_nickname);
        nickName.setText(contentUserNode.nickName);

        LinearLayout follow_icon = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_focus_container);
        // Draws the follow button from the parsed status before any click, and also writes that
        // status back into contentUserNode.
        updateFocusButton(contentUserNode.followStatus);

        follow_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是否已关注作者：0：未关注；1：已关注；2互相关注 3:自己
                boolean focused = (contentUserNode.followStatus == 1 || contentUserNode.followStatus == 2) ? true : false;
                String userId = contentUserNode.uid;
                // An authorType of 0 is sent as follow type 1. Any other authorType is sent as
                // type 2.
                int type = contentUserNode.authorType == 0 ? 1 : 2;
                FollowManager.getInstance().followOrLogin(getEvnetListener().getFromActivity(), type, userId, "", focused, 2, new FollowManager.FollowCallback() {
                    @Override
                    public void onFollowResult(int result) {
                        // The callback's result becomes the new follow status on screen and in
                        // contentUserNode, and doReSave then saves the card data.
                        updateFocusButton(result);
                        try {
                            doReSave();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                RDM.stat("event_Z713", getStatisticsData(), ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });

        // The view with this id shows the parsed title text.
        TextView min_time = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_reward_info);
        min_time.setText(mTitle);

        // The reader comment is bound before the author reply. Both are bound before
        // configBgHeight measures the card.
        bindReaderComment();

        bindAuthorReply();

        //插入宝藏信息
        TextView commentTreasureTitle = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_comment_treasure_title);
        // With a gid, the section title reads as an obtained treasure. Without one, it falls back
        // to the book recommendation title.
        if (mTreasure.hasGid()) {
            commentTreasureTitle.setText(R.string.passer_obtain_treasure);
        } else {
            commentTreasureTitle.setText(R.string.passer_great_book);
        }

        //宝藏暴击记录
        if (mTreasure.hasGid() && mTreasure.crits.size() > 0) {
            final AdvLoopVerticalViewPager vp = ViewHolderUtils.findCachedView(getCardRootView(), R.id.vp_text_advs);
            // The ticker advances every 2000 ms.
            vp.setIntervalTime(2000);
            vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Each page selection starts the loop again, so the ticker keeps rolling after
                    // the user swipes it by hand.
                    vp.startLoop();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // An adapter already on the pager is reused and given the current crit list, instead
            // of making a new one on each bind.
            CritPagerAdapter adapter = (CritPagerAdapter) vp.getAdapter();
            if (adapter == null) {
                adapter = new CritPagerAdapter();
            }
            adapter.enabled = true;
            adapter.setCrits(mTreasure.crits);
            vp.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Starts in the middle of the 100000-item virtual count, so the user can scroll both
            // ways. With 3 crits, 50000 % 3 = 2, so the third crit shows first.
            vp.setCurrentItem(50000);
            vp.startLoop();
        } else {
            // Hides the whole crit container, not just the pager, so no empty ticker row is left.
            ViewHolderUtils.findCachedView(getCardRootView(), R.id.crit_container).setVisibility(View.GONE);
        }

        ImageView bookImg = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_book_cover);
        // The cover URL comes only from the book id.
        ImageLoader.getInstance(ReaderApplication.getApplicationImp()).displayImage(DisplayUtils.getBookCoverUrl(mBookid), bookImg, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        final View v = ViewHolderUtils.findCachedView(getCardRootView(), R.id.treasureContainer);
        v.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                JumpUtil.goBookDetail(getEvnetListener().getFromActivity(), String.valueOf(mBookid), "", (Bundle) null, new JumpActivityParameter());

                RDM.stat("event_Z715", getStatisticsData(), ReaderApplication.getApplicationImp());
            }
        });

        TextView bookName = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_book_name);
        bookName.setText(mBookName);
        TextView bookAuthor = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_author_name);
        bookAuthor.setText(mAuthorName);

        final ImageView treasureState = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_comment_treasure_img);
        // The captured status sets the first icon. The click handler reads mTreasure.status again,
        // because a claim changes it after binding.
        final int treasureStatus = mTreasure.status;
        //宝藏状态图标。
        if (mTreasure.hasGid()) {
            treasureState.setVisibility(View.VISIBLE);
            setTreasureIcon(treasureState, treasureStatus);
            treasureState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only status 0 can be claimed. The stored status is read on each tap.
                    if (mTreasure.status == 0 && !mTreasureLoading) {
                        RDM.stat("event_Z714", getStatisticsData(), ReaderApplication.getApplicationImp());
                        // A logged-in user claims at once. Otherwise a login task is queued, and a
                        // login result of 1 sends the claim with the status as it is after login.
                        // If the activity is not a ReaderBaseActivity, the tap does nothing beyond
                        // the stats.
                        if (LoginManager.isLoggedIn()) {
                            sendGetTreasureAction(mTreasure.status, treasureState);
                        } else {
                            Activity activity = getEvnetListener().getFromActivity();
                            if (activity instanceof ReaderBaseActivity) {
                                ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) activity;
                                readerBaseActivity.setLoginNextTask(new LoginCallback2() {
                                    @Override
                                    public void onLoginResult(int result) {
                                        if (result == 1) {
                                            sendGetTreasureAction(mTreasure.status, treasureState);
                                        }
                                    }
                                });
                                readerBaseActivity.startLogin();
                            }
                        }
                    }
                    StatProxy.onClick(v);
                }
            });
        } else {
            // Without a gid there is no treasure to claim, so the icon is hidden.
            treasureState.setVisibility(View.GONE);
        }

        // Danmakus are shown again on every attachView. bindDanmakus first releases the earlier
        // ones.
        bindDanmakus();
        // Runs last because it measures card_container, whose height depends on every section
        // bound above.
        configBgHeight();//需要最后配
    }

    /**
     * Reporting parameters for the RDM events. message_id carries the treasure gid, and a null gid
     * becomes the text "null" through the string concatenation.
     */
    private Map<String, String> getStatisticsData() {
        Map<String, String> param = new HashMap<>();
        if (mTreasure != null) {
            param.put("message_id", mTreasure.gid + "");
        }
        return param;
    }

    private void bindReaderComment() {
        // Returns early when the content is empty (and hides its container), when the text is
        // already bound, or when a layout pass has already run.
        if (TextUtils.isEmpty(mContent) || bindReaderComment || layoutUserCount > 0) {
            if (TextUtils.isEmpty(mContent)) {
                ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_comment_container).setVisibility(View.GONE);
            }
            return;
        }

        bindReaderComment = true;

        final TextView content = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_comment_content);

        // Text already in the view means this card view was bound before. The layout counter is
        // bumped so the one-shot check treats the text as already folded.
        final String srcContent = content.getText().toString();
        if (srcContent.length() > 0) {
            layoutUserCount++;
            return;
        }
        final ImageView arrow = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_comment_content_arrow);
        // The full text goes in with emotion tags rendered and up to MAX_LINES lines. The view
        // stays unclickable until the layout pass finds more than MIN_LINES lines.
        content.setText(getSpannableString(mContent));
        content.setMaxLines(MAX_LINES);
        content.setEnabled(false);
        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isMortIntro true means the text is folded, so this tap expands it to the full
                // text and flips the arrow up.
                if (isMortIntro == true) {
                    content.setMaxLines(MAX_LINES);
                    String text = mContent;
                    CharSequence span = getSpannableString(text);
                    content.setText(span);
                    arrow.setBackgroundResource(R.drawable.world_news_comment_detail_arrow_up);

                    // Reads the layout that setText produces, to find where the last line ends on
                    // screen.
                    int lineCount = content.getLayout().getLineCount();

                    // If the last line's right edge (plus the left margin) and its bottom both
                    // pass the arrow's left and top, a newline is added so the text does not run
                    // under the arrow. For example, a right edge of 300 plus a margin of 16 gives
                    // 316. Against an arrow at left 310 and top 60, with a bottom of 80, that adds
                    // "\n".
                    if (lineCount - 1 >= 0) {
                        float x = content.getLayout().getLineRight(lineCount - 1);
                        x = x + ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).leftMargin;
                        float y = content.getLayout().getLineBottom(lineCount - 1);
                        float ax = arrow.getLeft();
                        float ay = arrow.getTop();
                        String exttext = text + getExLine(x, y, ax, ay);
                        span = getSpannableString(exttext);
                        content.setText(span);
                    }


                    isMortIntro = false;
                    RDM.stat("event_B140", null, ReaderApplication.getApplicationImp());
                } else {
                    // Folding again cuts the text at the end of line MIN_LINES-1, or at the last
                    // line if there are fewer lines. Any exception is logged.
                    content.setMaxLines(MIN_LINES);
                    String span = null;
                    try {
                        int start = content.getLayout().getLineStart(0);
                        int lineCount = content.getLineCount() - 1;
                        int end = content.getLayout().getLineEnd(lineCount <= MIN_LINES - 1 ? lineCount : MIN_LINES - 1);
                        // If the cut point is past the raw content length, span stays null and the
                        // view is set to empty text.
                        if (end <= mContent.length()) {
                            span = (subContentWithEllipsis(content.getText().toString(), start, end));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CharSequence spann = getSpannableString(span);
                    content.setText(spann);
                    arrow.setBackgroundResource(R.drawable.world_news_comment_detail_arrow_down);
                    isMortIntro = true;
                }
                StatProxy.onClick(v);
            }
        });

        //检查行数并截断
        layoutUserCount = 0;
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the folding check runs on one layout pass only.
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (layoutUserCount > 0) {
                    return;
                }
                layoutUserCount++;

                // With more than MIN_LINES (2) lines, only the first two lines are kept, with an
                // ellipsis. The arrow appears, the view becomes clickable and the state is marked
                // as folded. Shorter text is centred, and the arrow is made INVISIBLE so it still
                // takes up its space.
                if (content.getLineCount() > MIN_LINES) {
                    int start = content.getLayout().getLineStart(0);
                    int end = content.getLayout().getLineEnd(MIN_LINES - 1);
                    content.setMaxLines(MIN_LINES);
                    if (end <= mContent.length()) {
                        content.setText(getSpannableString(subContentWithEllipsis(content.getText().toString(), start, end)));
                        arrow.setVisibility(View.VISIBLE);
                        content.setEnabled(true);
                        isMortIntro = true;
                    }
                    content.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                } else {
                    isMortIntro = false;
                    arrow.setVisibility(View.INVISIBLE);
                    content.setGravity(Gravity.CENTER);
                }
            }
        });
    }

    /**
     * Set to 0 in bindReaderComment. It is bumped by the first layout pass, or when the view
     * already has text.
     */
    private int layoutUserCount = 0;//上次排版过的用户视图
    /**
     * Line index MIN_LINES-1 is the last line kept when the text is folded.
     */
    private int MIN_LINES = 2; //超过这个行数就要截断了
    private int MAX_LINES = 100; //太长的行数也不排版了把
    private boolean isMortIntro = false; //当前是否为收起状态，点击可展开
    /**
     * onReplySuccess resets this to 0 so the new reply gets its own folding pass.
     */
    private int layoutAuthorCount = 0;//上次排版过的作者回复视图
    private boolean isMortIntroAuthor = false; //作者回复当前是否为收起状态，点击可展开

    private void bindAuthorReply() {
        // The reply is bound only when the treasure has a gid, the reply is not empty, and neither
        // the bind flag nor the layout counter shows earlier work.
        if (mTreasure.hasGid()
                && !TextUtils.isEmpty(mTreasure.authorReply)
                && !bindAuthorReply
                && layoutAuthorCount <= 0) {

            bindAuthorReply = true;

            final TextView content = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_comment_author_answer_content);
            // Existing text counts as a finished layout and stops the bind. This is why
            // onReplySuccess clears the text before it calls this method again.
            if (content.getText().length() != 0) {
                layoutAuthorCount++;
                return;
            }
            final ImageView arrow = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_comment_author_answer_content_arrow);

            ImageView icon = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_comment_author_avatar);
            // The avatar shows the treasure's author icon. Tapping it opens the author page for
            // mCenterAuthorId.
            setAvatarImage(icon, mTreasure.authorIcon, String.valueOf(mCenterAuthorId), new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    JumpUtil.openAuthorPage(getEvnetListener().getFromActivity(), String.valueOf(mCenterAuthorId), "", mTreasure.authorIcon, null);
                }
            });

            TextView bookAuthor = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_comment_author_name);
            bookAuthor.setText(mAuthorName);

            content.setText(getSpannableString(mTreasure.authorReply));
            content.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.text_color_c104));
            content.setEnabled(false);
            content.setMaxLines(MAX_LINES);
            content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Expanding and folding work the same way as for the reader comment, but use
                    // isMortIntroAuthor and the author reply text.
                    if (isMortIntroAuthor == true) {
                        content.setMaxLines(MAX_LINES);
                        String text = mTreasure.authorReply;
                        CharSequence span = getSpannableString(text);
                        content.setText(span);
                        arrow.setBackgroundResource(R.drawable.world_news_comment_detail_arrow_up);

                        final int lineCount = content.getLayout().getLineCount();
                        if (lineCount - 1 >= 0) {
                            float x = content.getLayout().getLineRight(lineCount - 1);
                            x = x + ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).leftMargin;
                            float y = content.getLayout().getLineBottom(lineCount - 1);
                            float ax = arrow.getLeft();
                            float ay = arrow.getTop();
                            String exttext = text + getExLine(x, y, ax, ay);
                            span = getSpannableString(exttext);
                            content.setText(span);
                        }

                        isMortIntroAuthor = false;
                        RDM.stat("event_B140", null, ReaderApplication.getApplicationImp());
                    } else {
                        content.setMaxLines(MIN_LINES);
                        String span = null;
                        try {
                            int start = content.getLayout().getLineStart(0);
                            final int lineCount = content.getLineCount() - 1;
                            int end = content.getLayout().getLineEnd(lineCount <= MIN_LINES - 1 ? lineCount : MIN_LINES - 1);
                            // The cut is checked against the stored reply length. If the cut point
                            // is past it, the view is set to empty text.
                            if (end <= mTreasure.authorReply.length()) {
                                span = (subContentWithEllipsis(content.getText().toString(), start, end));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CharSequence spann = getSpannableString(span);
                        content.setText(spann);
                        arrow.setBackgroundResource(R.drawable.world_news_comment_detail_arrow_down);
                        isMortIntroAuthor = true;
                    }
                    StatProxy.onClick(v);
                }
            });

            //检查行数并截断
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    content.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (layoutAuthorCount > 0) {
                        return;
                    }
                    layoutAuthorCount++;

                    if (content.getLineCount() > MIN_LINES) {
                        int start = content.getLayout().getLineStart(0);
                        int end = content.getLayout().getLineEnd(MIN_LINES - 1);
                        content.setMaxLines(MIN_LINES);
                        // The cut point is checked against the length of the text currently in the
                        // view.
                        if (end <= content.length()) {
                            content.setText(getSpannableString(subContentWithEllipsis(content.getText().toString(), start, end)));
                            arrow.setVisibility(View.VISIBLE);
                            content.setEnabled(true);
                            isMortIntroAuthor = true;
                        }
                        content.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    } else {
                        isMortIntroAuthor = false;
                        arrow.setVisibility(View.INVISIBLE);
                        // Short replies keep start gravity here, while short reader comments are
                        // centred.
                        content.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    }
                }
            });
        } else if (!mTreasure.hasGid()) {
            //不在作者可回复楼层的隐藏
            ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_comment_author_answer_container).setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(mTreasure.authorReply)) {
            //如果已经打过宝藏，单又没有回复，那么需要检查一下用户是否作者，如果是，则显示占位文案
            if (mTreasure.isAuthor) {
                final TextView content = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_comment_author_answer_content);
                final ImageView arrow = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_comment_author_answer_content_arrow);
                ImageView icon = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_comment_author_avatar);
                setAvatarImage(icon, mTreasure.authorIcon, String.valueOf(mCenterAuthorId), new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        JumpUtil.openAuthorPage(getEvnetListener().getFromActivity(), String.valueOf(mCenterAuthorId), "", mTreasure.authorIcon, null);
                    }
                });
                TextView bookAuthor = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_comment_author_name);
                bookAuthor.setText(mAuthorName);
                // The placeholder text is shown in the c301 colour with no arrow. The view stays
                // clickable for the tap below.
                content.setText(R.string.author_first_reply_show_here);
                arrow.setVisibility(View.INVISIBLE);
                content.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.text_color_c301));
                content.setEnabled(true);
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forwards the tap to the activity's reply button, if the layout has one,
                        // so the author can answer from the placeholder.
                        View replayButton = getEvnetListener().getFromActivity().findViewById(R.id.comment_detail_bottom_btns_reply);
                        if (replayButton != null) {
                            replayButton.performClick();
                        }
                        StatProxy.onClick(v);
                    }
                });
            } else {
                //不在作者可回复楼层的隐藏
                ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_comment_author_answer_container).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps a treasure status to an icon. -1000 and -1001 show the empty icon, 1 and 2 show the
     * looted icon, and 0 or any other value shows the closed treasure.
     */
    private void setTreasureIcon(ImageView treasureState, int treasureStatus) {
        switch (treasureStatus) {
            case -1001:
            case -1000: {
                treasureState.setImageResource(R.drawable.world_news_comment_icon_treasure_empty);
                break;
            }
            case 0:
                treasureState.setImageResource(R.drawable.world_news_comment_icon_treasure);
                break;
            case 1:
            case 2:
                treasureState.setImageResource(R.drawable.world_news_comment_icon_treasure_looted);
                break;
            default:
                treasureState.setImageResource(R.drawable.world_news_comment_icon_treasure);
                break;
        }
    }

    /**
     * Bound to the main looper, so the task callbacks below can change views and state on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * True while a claim request is in flight. The icon's click handler ignores taps until a
     * callback clears it.
     */
    private boolean mTreasureLoading;

    /**
     * Only status 0 sends a request. Any other status does nothing here.
     */
    private void sendGetTreasureAction(final int treasureStatus, final ImageView treasureState) {
        switch (treasureStatus) {
            case 0:
                // The loading icon and the in-flight flag are set before the task is queued. They
                // stay until one of the callbacks below runs.
                treasureState.setImageResource(R.drawable.world_news_comment_icon_treasure_loading);
                mTreasureLoading = true;
                GetWorldNewsTreasureTask getWorldNewsTreasureTask = new GetWorldNewsTreasureTask(String.valueOf(mBookid), mTreasure.gid, new ResultCallback<WorldNewsTreasureData>() {
                    @Override
                    public void onResult(final WorldNewsTreasureData t, int code) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mTreasureLoading = false;
                                if (t != null) {
                                    JumpUtil.goTreasureResult(getEvnetListener().getFromActivity(), String.valueOf(mBookid), "", t, null);

                                    mTreasure.status = 1;
                                } else {
                                    mTreasure.status = -1000;
                                    showObtainTreasureFailMsg(mTreasure.status);
                                }
                                setTreasureIcon(treasureState, mTreasure.status);
                                try {
                                    doReSave();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onResult(final String msg, final int treasureStatusCode) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mTreasureLoading = false;
                                if (treasureStatusCode != -99999) {
                                    mTreasure.status = treasureStatusCode;
                                }
                                showObtainTreasureFailMsg(treasureStatusCode);
                                setTreasureIcon(treasureState, mTreasure.status);
                                try {
                                    doReSave();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                TaskScheduler.getInstance().addTask(getWorldNewsTreasureTask);
                break;
            default:
                break;
        }
    }

    /**
     * -1000 and -1001 show the empty toast. Codes 1 and 2 show dialogs that differ only in their
     * message. Any other code shows the network error toast.
     */
    private void showObtainTreasureFailMsg(int treasureStatusCode) {
        switch (treasureStatusCode) {
            case -1000:
            case -1001: {
                CustomToast.makeToast(getEvnetListener().getFromActivity(),
                        ReaderApplication.getApplicationImp().getResources().getString(R.string.treasure_empty_msg),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getEvnetListener().getFromActivity());
                builder.setTitle(ReaderApplication.getApplicationImp().getResources().getString(R.string.treasure_obtained_title));
                builder.setMessage(ReaderApplication.getApplicationImp().getResources().getString(R.string.treasure_obtained_msg_uin));
                builder.setPositiveButton(ReaderApplication.getApplicationImp().getResources().getString(R.string.obtain_gift_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissing, like showing below, is skipped once the activity is
                                // finishing.
                                if (!getEvnetListener().getFromActivity().isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                if (!getEvnetListener().getFromActivity().isFinishing()) {
                    builder.create().show();
                }
                break;
            }
            case 2: {
                AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getEvnetListener().getFromActivity());
                builder.setTitle(ReaderApplication.getApplicationImp().getResources().getString(R.string.treasure_obtained_title));
                builder.setMessage(ReaderApplication.getApplicationImp().getResources().getString(R.string.treasure_obtained_msg));
                builder.setPositiveButton(ReaderApplication.getApplicationImp().getResources().getString(R.string.obtain_gift_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!getEvnetListener().getFromActivity().isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                if (!getEvnetListener().getFromActivity().isFinishing()) {
                    builder.create().show();
                }
                break;
            }
            default:
                CustomToast.makeToast(getEvnetListener().getFromActivity(),
                        ReaderApplication.getApplicationImp().getResources().getString(R.string.net_error_toast),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Cuts str to [start, end). It then trims the tail ten times, each time removing a whole
     * emotion tag that ends exactly at the tail, or else one character. Finally it adds "...".
     * Forty plain characters give 30 characters plus "...". Text of ten characters or fewer
     * shrinks to empty and comes back as just "...".
     */
    private String subContentWithEllipsis(String str, int start, int end) {

        String span = str.substring(start, end);

        try {
            // The pattern matches a default emotion tag with a one- to three-character id, such as
            // the sample below.
            Pattern pattern = Pattern.compile("\\[\\bemot=default,\\b.{1,3}/\\]");
            String emotion = "[emot=default,105/]";
            int emotionLength = emotion.length();
            int count = 0;
            // 逐次去掉末尾的表情或字符，共 10 次
            while (count < 10) {
                Matcher matcher = pattern.matcher(span);
                // Starts the search emotionLength (19) characters before the end, so only a tag
                // near the tail is matched. A shorter tag id such as "[emot=default,7/]" still
                // matches, because find scans forward from that start. If span is shorter than 19
                // characters, the search starts at index 0.
                boolean containEmotion = matcher.find(Math.max(0, span.length() - emotionLength));//表情出现在末尾
                // With no match both indices are 0. That equals the span length only for empty
                // text, so non-empty text loses one character in this round.
                int startIndex = containEmotion ? matcher.start() : 0;
                int endIndex = containEmotion ? matcher.end() : 0;
                if (endIndex == span.length()) {
                    span = span.substring(0, startIndex);
                } else {
                    span = span.substring(0, span.length() - 1);
                }
                count += 1;
            }
            // Any exception in the trimming is logged, and the text as it stood when the exception
            // was thrown is returned.
            span += "...";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return span;
    }

    /**
     * Null or empty text gives "" without calling EmotionParser. Otherwise the emotion tags are
     * rendered at the text_size_class_3 size.
     */
    private CharSequence getSpannableString(String text) {
        return TextUtils.isEmpty(text) ? "" : EmotionParser.parse(getEvnetListener().getFromActivity(), text, getEvnetListener().getFromActivity().getResources().getDimension(R.dimen.text_size_class_3));
    }

    /**
     * Keeps the background image's height equal to the card container's height after every layout
     * pass.
     */
    private void configBgHeight() {
        final View bg = ViewHolderUtils.findCachedView(getCardRootView(), R.id.container_img_bg);
        final View content = ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_container);
        // The previous listener is removed first; this one runs on every layout. It requests layout only when
        // the heights differ, so it settles once the background matches the card.
        if (mBgLayoutListener != null) {
            content.getViewTreeObserver().removeOnGlobalLayoutListener(mBgLayoutListener);
        }
        mBgLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = content.getHeight();
                if(bg.getHeight() != height) {
                    bg.getLayoutParams().height = height;
                    bg.requestLayout();
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(mBgLayoutListener);
    }

    /**
     * Kept so that configBgHeight can remove the listener from the previous bind before it adds a
     * new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mBgLayoutListener;

    /**
     * Returns a newline only when both coordinates are strictly greater than the arrow's. Equal
     * values give "".
     */
    private String getExLine(float lineLastRealX, float lineLastRealY, float ax, float ay) {
        //如果内容最后一个字符下方对应的X、Y坐标大于文案图标的坐标。。。。就换行了。
        if (lineLastRealX > ax && lineLastRealY > ay) {
            return "\n";
        }
        return "";
    }

    //更新关注按钮逻辑
    private void updateFocusButton(int relation) {
        // The new status is stored before the views are looked up, so it is kept even when the
        // views are missing.
        contentUserNode.followStatus = relation;
        //关注
        TextView dofollow = ViewHolderUtils.findCachedView(getCardRootView(), R.id.dofollow_tv);
        ImageView img_focus = ViewHolderUtils.findCachedView(getCardRootView(), R.id.img_focus);
        LinearLayout follow_container = ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_focus_container);
        // If any of the three views is missing from the layout, the button is left as it is.
        if (dofollow == null || img_focus == null || follow_container == null) {
            return;
        }
        // 0 shows the follow button, 1 shows followed, and 2 shows followed with the mutual icon.
        // 3 hides the button, and any other value leaves the views unchanged.
        if (contentUserNode.followStatus == 0) {
            follow_container.setBackgroundResource(R.drawable.card_focus);
            dofollow.setText(R.string.follow);
            img_focus.setVisibility(View.GONE);
            follow_container.setVisibility(View.VISIBLE);
        } else if (contentUserNode.followStatus == 1) {
            follow_container.setBackgroundResource(R.drawable.card_focused);
            dofollow.setText(R.string.followed);
            img_focus.setVisibility(View.GONE);
            follow_container.setVisibility(View.VISIBLE);
        } else if (contentUserNode.followStatus == 2) {
            follow_container.setBackgroundResource(R.drawable.round_corner_rect_2dp_c801);
            dofollow.setText(R.string.followed);
            img_focus.setVisibility(View.VISIBLE);
            img_focus.setImageResource(R.drawable.mutual_followed);
            follow_container.setVisibility(View.VISIBLE);
        } else if (contentUserNode.followStatus == 3) {
            follow_container.setVisibility(View.GONE);
        }
    }

    //头像框处理
    private void topAvatarGoPersonalCenterPage() {
        // An author with an author id opens the author page and reports origin 6. Everyone else
        // opens the user centre by uid.
        if (null != contentUserNode && contentUserNode.authorType > 0 && !TextUtils.isEmpty(contentUserNode.authorId)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("origin", "6");
            RDM.stat("event_D139", map, ReaderApplication.getApplicationImp());
            JumpUtil.openAuthorPage(getEvnetListener().getFromActivity(), contentUserNode.authorId, contentUserNode.nickName, contentUserNode.iconUrl, null);
        } else {
            JumpUtil.goUserCenter(getEvnetListener().getFromActivity(), contentUserNode.uid, contentUserNode.nickName, contentUserNode.iconUrl, null);
        }
    }

    public String getCommentId() {
        return mId;
    }

    public String getCommentUid() {
        return contentUserNode.uid;
    }

    @Override
    public void onCardShouldDestroy() {
        super.onCardShouldDestroy();
    }

    public boolean shownDanmaku() {
        return shownDanmaku;
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    private CardDanmakuHost mCardDanmakuHelper = new CardDanmakuHost();

    /**
     * Releases the earlier danmakus without a final release, then shows new ones only when the
     * activity is a NativeBookStoreTwoLevelActivity whose current fragment is a DanmakuHost.
     */
    public void bindDanmakus() {
        if (getCardRootView() != null) {
            mCardDanmakuHelper.release(false);
            EventListener evnetListener = getEvnetListener();
            if (evnetListener.getFromActivity() instanceof NativeBookStoreTwoLevelActivity) {
                Fragment fragment = ((NativeBookStoreTwoLevelActivity) evnetListener.getFromActivity()).getCurrentFragment();
                if (fragment instanceof DanmakuHost) {
                    // shownDanmaku changes only here. If the checks above fail, it keeps its
                    // earlier value.
                    shownDanmaku = mCardDanmakuHelper.showDanmakus((DanmakuHost) fragment, (FrameLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.danmaku_container));
                }
            }
        }
    }


    /**
     * The only call in this class that releases the danmaku helper with true.
     */
    public void finallyDestroy() {
        mCardDanmakuHelper.release(true);
    }


    /**
     * Always starts from a new TreasureInfo with an empty crit list, so attachView can call
     * crits.size() even without "newsGift". A missing object leaves gid null, so hasGid is false.
     */
    public void parseNewGift(JSONObject data) {
        mTreasure = new TreasureInfo();
        mTreasure.crits = new ArrayList<>();
        JSONObject json = data.optJSONObject("newsGift");
        if (json != null) {
            mTreasure.rank = json.optInt("rank");
            mTreasure.authorReply = json.optString("authorReply");
            mTreasure.authorIcon = json.optString("authorIcon");
            mTreasure.status = json.optInt("status");
            mTreasure.gid = json.optString("gid");
            mTreasure.isAuthor = json.optInt("isAuthor") == 1;
            JSONArray crits = json.optJSONArray("crits");
            if (crits != null) {
                int len = crits.length();
                for (int i = 0; i < len; i++) {
                    JSONObject crit = crits.optJSONObject(i);
                    // Null entries in "crits" are skipped, so the list can be shorter than the
                    // JSON array.
                    if (crit != null) {
                        TreasureInfo.Crit critInfo = new TreasureInfo.Crit();
                        critInfo.count = crit.optInt("count");
                        critInfo.nick = crit.optString("nick");
                        critInfo.type = crit.optInt("type");
                        critInfo.uin = crit.optInt("uin");
                        critInfo.crit = crit.optInt("crit");
                        mTreasure.crits.add(critInfo);
                    }
                }
            }
        }
        // A WorldNewsCommentPage gets the gid as its reply target. That gid is null when there was
        // no "newsGift".
        BaseNativePage page = getBindPage();
        if (page instanceof WorldNewsCommentPage) {
            ((WorldNewsCommentPage) page).setReplyTarget(mTreasure.gid);
        }
    }


    //回复回传
    public void onReplySuccess(JSONObject result) {
        // The reply is applied only when this user is the author, no reply has been stored yet,
        // and the returned comment id matches this card.
        if (result != null) {
            String reply = result.optString("content");
            String commentid = result.optString("commentid");

            if (mTreasure != null
                    && mTreasure.isAuthor
                    && TextUtils.isEmpty(mTreasure.authorReply)
                    && String.valueOf(getCommentId()).equals(commentid)) {
                mTreasure.authorReply = reply;
                // The flag, the layout counter and the view's text are all reset before
                // bindAuthorReply runs. Each of them would otherwise make it return early.
                bindAuthorReply = false;
                try {
                    doReSave();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                layoutAuthorCount = 0;
                TextView content = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.world_news_comment_author_answer_content);
                if (content != null) {
                    content.setText("");
                }
                // With authorReply now set, this takes the full-binding branch and folds the new
                // reply if it runs past MIN_LINES.
                bindAuthorReply();
            }
        }
    }

    /**
     * Writes the current author reply and treasure status back into the saved "newsGift" object.
     * org.json putOpt skips a null value. Returns false when the saved data has no "newsGift".
     */
    @Override
    public boolean reSaveDataBuild(JSONObject data) throws JSONException {
        JSONObject newsGift = data.optJSONObject("newsGift");
        if (newsGift != null) {
            newsGift.putOpt("authorReply", mTreasure.authorReply);
            newsGift.putOpt("status", mTreasure.status);
            return true;
        }
        return false;
    }

    /**
     * Treasure state parsed from "newsGift". The claim callbacks and onReplySuccess change it
     * after parsing.
     */
    private static class TreasureInfo {
        String gid;//宝藏gid
        int rank;//盟主序列
        String authorReply;
        String authorIcon;
        /**
         * Status values handled in this class are 0 (claimable), 1 and 2 (looted) and -1000 and
         * -1001 (empty). setTreasureIcon treats any other value as claimable.
         */
        int status;
        List<Crit> crits;
        boolean isAuthor;

        private static class Crit {
            String nick;
            int type;
            int uin;
            int count;//获得数量
            int crit;
        }

        /**
         * A null or empty gid means this comment has no treasure, which hides the rank, ticker,
         * icon and author-reply sections.
         */
        boolean hasGid() {
            return !TextUtils.isEmpty(gid);
        }
    }

    /**
     * Endless ticker adapter. It reports a large fixed count and maps each position onto the crit
     * list by modulo.
     */
    private class CritPagerAdapter extends PagerAdapter {

        private List<TreasureInfo.Crit> crits;
        public boolean enabled;

        @Override
        public int getCount() {
            // 100000 pages when enabled with at least one crit, otherwise 0, so instantiateItem
            // never divides by a zero size.
            return enabled && crits != null && crits.size() > 0 ? 100000 : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        public void setCrits(List<TreasureInfo.Crit> crits) {
            this.crits = crits;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            TextView tv = new TextView(getEvnetListener().getFromActivity());
            // For example, position 50001 with 4 crits maps to index 1.
            int pos = position % crits.size();
            TreasureInfo.Crit crit = crits.get(pos);
            // Type 0 picks the book coupon label, and any other type picks the discount coupon
            // label.
            String critTypeStr = crit.type == 0 ? "书券" : "抵扣券";
            tv.setText(crit.nick + "触发暴击X" + crit.crit + "，获得" + crit.count + critTypeStr);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setMaxLines(1);
            // The dimension is read in pixels, so the size is set in PX units to avoid scaling it
            // a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getEvnetListener().getFromActivity().getResources().getDimensionPixelSize(R.dimen.text_size_class_3));
            tv.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.text_color_c104));
            tv.setEllipsize(TextUtils.TruncateAt.END);
            container.addView(tv);
            return tv;
        }

    }
}
