/*
 * Renders one reply to a comment as a card in a native page list. parseData turns the reply JSON
 * into a single ReplyCommentItem kept at index 0 of the item list. attachView binds that item to
 * the avatar, nickname, badges, reply text, quoted original reply, floor/time line and agree
 * control. The cardType string given to the constructor decides which badges, agree button, bundle
 * keys and praise task apply. The card, comment and agree clicks first require login; after that
 * they either pass a filled Bundle to the event listener or run an optimistic agree, which is
 * rolled back on the main thread if the request fails.
 */
package com.qq.reader.module.sns.reply.card;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ChapterEndParaiseTask;
import com.qq.reader.common.readertask.protocol.ParaCommentPraiseTask;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.TimeUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.ReplyCommentItem;
import com.qq.reader.module.bookstore.qnative.item.ReplyItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.reply.card.ReplyCard;
import com.qq.reader.module.sns.reply.format.ReplyTextBuilder;
import com.qq.reader.statistics.StatManager;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CollapseExpandTextView;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.StatisticsParams;
import com.qq.reader.view.anim.AgreeAnimPopup;
import com.qq.reader.widget.UserCircleImageView;
import com.qq.reader.widget.kol.KOLLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用的回复评论Card
 */

public class CommonReplyCard extends BaseCommentCard implements ReplyCard{

    /**
     * Set through setTopReply; parseData reads this flag when it builds the card id, so it has to
     * be set before the data is parsed for the suffix to apply.
     */
    private boolean isTopReply;//是否是置顶回复
    /**
     * Set through setInHotList; checked before isTopReply in parseData, so a reply flagged as both
     * gets the hot-list suffix.
     */
    private boolean isInHotList;//是否是在热回列表中
    /**
     * Taken from the JSON "placeholder" flag; parseData returns its negation, so a placeholder
     * reply reports an unsuccessful parse.
     */
    private boolean isPlaceholder;

    private Animation agreeAnim; //点赞动画
    /**
     * One instance per card; doAgreeOnMainThread replaces its listener on each tap made after the
     * reply is already agreed.
     */
    private Animation canntAgreeAnim;  // 点赞无效时的抖动动画

    /**
     * Public and assigned from outside this class; getReplyStatus compares it with the logged-in
     * user, and fillActionBundle forwards it as PARA_TYPE_COMMENT_UID.
     */
    public String mCommentUid;

    /**
     * Bound to the main looper so that the rollback and resave notifications posted from the
     * praise-task callbacks change views on the UI thread.
     */
    private Handler mainHandler;

    /**
     * Built once by ReplyTextBuilder and attached to both the reply text and the quoted original
     * text, so the link spans in them respond to touches.
     */
    private View.OnTouchListener fixClickSpanOnTouchProblemListener;

    /**
     * Compared against literal type names such as "PARA_REPLY" throughout the class to choose
     * badges, agree handling, bundle contents and statistics events.
     */
    private String cardType;

    /**
     * Also passed to the superclass; in this class it is compared only in customUserMark, where
     * BOOK_LIST_REPLY hides its marks only when it equals 10.
     */
    private int ctype;

    /**
     * Appended to the reply id in parseData so a reply shown in the hot list gets a card id
     * distinct from its normal entry; for example "r1" becomes "r1IS_HOT_REPLY".
     */
    public static final String IS_HOT_REPLY = "IS_HOT_REPLY";

    /**
     * Suffix for a pinned reply's card id, built the same way as IS_HOT_REPLY; the signal stays
     * the bare reply id.
     */
    public static final String IS_TOP_REPLY = "IS_TOP_REPLY";

    public CommonReplyCard(BaseNativePage page, String type, int CTYPE) {
        super(page, type, CTYPE);
        cardType = type;
        ctype = CTYPE;
        // Uses the main looper whatever thread builds the card, so posted runnables never run on
        // the network callback thread.
        mainHandler = new Handler(Looper.getMainLooper());
        fixClickSpanOnTouchProblemListener = ReplyTextBuilder.createLinkTouchListener();
        initAnim();
    }

    /**
     * Loads the tap and shake animations from the application context once per card, so every tap
     * reuses the same instances.
     */
    private void initAnim() {
        agreeAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
        canntAgreeAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_common_reply;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Clearing first keeps exactly one item in the list, which getCommentItem and getUILevel
        // read at index 0.
        getItemList().clear();
        isPlaceholder = jsonObject.optBoolean("placeholder");
        ReplyCommentItem commentItem = new ReplyCommentItem();
        commentItem.parseData(jsonObject);
        addItem(commentItem);
        String replyId = jsonObject.optString("replyid");
        if (isInHotList) {
            setCardId(replyId + IS_HOT_REPLY);
        } else if (isTopReply) {
            setCardId(replyId + IS_TOP_REPLY);
        } else {
            setCardId(replyId);
        }
        setSignal(replyId);
        parseKols(jsonObject);
        return !isPlaceholder;
    }

    /**
     * Returns -1 when no item has been parsed; otherwise returns the item's union type.
     */
    public int getUnionType(){
        ReplyCommentItem item = getCommentItem();
        return item == null ? -1 : item.unionType;
    }

    /**
     * Fills the Bundle that NativeUrlBuilder passes to the event listener when the card or the
     * comment button is tapped. The keys are the reply, user, book and comment ids, the card's
     * bottom position and the reply status, plus type-specific flags. It does nothing when no item
     * exists.
     */
    private void fillActionBundle(Bundle bundle) {
        ReplyCommentItem commentItem = getCommentItem();
        if (commentItem != null) {
            // The function_type is set to 5 or 4 depending on the card type; other card types get
            // no function_type from here. The comment click overwrites it afterwards.
            if ("BOOK_PK_REPLY".equals(cardType)
                    || "CHAPTER_REPLY".equals(cardType)
                    || "PARA_REPLY".equals(cardType)) {
                bundle.putInt("function_type", 5);
            } else if ("BOOK_COMMENT_REPLY".equals(cardType)
                    || "BOOK_LIST_REPLY".equals(cardType)
                    || "BIG_GOD_REPLY".equals(cardType)
                    || "TOPICS_REPLY".equals(cardType)) {
                bundle.putInt("function_type", 4);
                bundle.putBoolean("SHOWKEYBOARD", true);
            }
            bundle.putInt("UNION_TYPE", commentItem.unionType);
            bundle.putString("REPLY_ID", commentItem.replyId);
            bundle.putString("REPLY_USER_NAME", commentItem.user.nickName);
            bundle.putString("REPLY_UID", commentItem.user.uid);
            bundle.putInt("REPLY_USER_BLACK", commentItem.user.blackState);
            bundle.putString("BID", String.valueOf(commentItem.bid));
            bundle.putString("COMMENT_ID", commentItem.commentId);
            bundle.putString("PARA_TYPE_COMMENT_UID", mCommentUid);
            // Set from replyFlag first, then forced to true for BOOK_COMMENT_REPLY cards whatever
            // the flag says.
            bundle.putBoolean("is_reply", commentItem.replyFlag == 1);
            if("BOOK_COMMENT_REPLY".equals(cardType)){
                bundle.putBoolean("is_reply",true);
            }
            // Records the card's bottom edge in window coordinates: a card whose top is at y=300
            // px and whose height is 120 px gives 420. The key is left out when the root view is
            // missing.
            int[] location = new int[2];
            if (getCardRootView() != null) {
                getCardRootView().getLocationInWindow(location);
                bundle.putInt("PARA_TYPE_REPLY_CARD_POSITION", location[1] + getCardRootView().getHeight());
            }
            bundle.putInt("CTYPE", getCtype());
            // One of 0, 1, 2, 3 or 7, computed by getReplyStatus from the login state, mCommentUid
            // and the reply author.
            bundle.putInt("REPLY_STATUS", getReplyStatus(commentItem));


            if ("BIG_GOD_REPLY".equals(cardType)
                    || "TOPICS_REPLY".equals(cardType)
                    || "BOOK_LIST_REPLY".equals(cardType)
                    || "BOOK_COMMENT_REPLY".equals(cardType)) {
                bundle.putBoolean("IS_TOPREPLY", commentItem.isBest());
            }

            if ("BOOK_PK_REPLY".equals(cardType)
                    || "CHAPTER_REPLY".equals(cardType)
                    || "PARA_REPLY".equals(cardType)) {
                bundle.putInt("REPLY_TYPE", 1);


            }

            if("BOOK_LIST_REPLY".equals(cardType)){
                //书单详情 评论列表
                bundle.putInt("REPLY_FROM", 1001);

            }

            // For chapter and paragraph replies, rebuilds a ReplyItem from the item's replied
            // nickname, content, uid and nickname through a small JSON object. If building or
            // parsing fails, the error is logged and the ReplyItem is still put into the bundle as
            // it stands.
            if ("CHAPTER_REPLY".equals(cardType)
                    || "PARA_REPLY".equals(cardType)) {
                // 眉批
                ReplyItem replyItem = new ReplyItem();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("repliednick",commentItem.repliedNick);
                    jsonObject.put("content",commentItem.content);

                    JSONObject jsonObjectInner = new JSONObject();
                    jsonObjectInner.put("uid",commentItem.user.uid);
                    jsonObjectInner.put("nickname",commentItem.user.nickName);

                    jsonObject.put("user",jsonObjectInner);

                    replyItem.parseData(jsonObject);

                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
                bundle.putParcelable("REPLY_ORIGIN_REPLY", replyItem);
            }

        }
    }

    //点赞，需要更新点赞按钮
    public void doAgreeOnMainThread() {
        RDM.stat("event_C177", null, ReaderApplication.getApplicationImp());
        final ReplyCommentItem commentItem = getCommentItem();

        if (commentItem != null) {

            // Cards whose reply id contains "client_fake", or that have no item, only show the
            // "sending, try again later" toast and send no request.
            if (isFakeCard()) {
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), "正在发送回复，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                // Takes the class-wide lock that doUnAgreeOnMainThread also takes, so the
                // optimistic update and the rollback of any card never interleave.
                synchronized (CommonReplyCard.class) {
                    final ImageView ivAgree = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_agree);
                    final TextView tvAgreeCount = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_agree_count);
                    final View agreeRootView = ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_agree_layout);

                    // agreeStatus 0 means the reply is already agreed, and -1 means it can be
                    // agreed. Tapping an agreed reply only plays the shake, and the icon stays
                    // unclickable until the animation ends.
                    if (commentItem.agreeStatus == 0){
                        //已点赞 播放抖动动画
                        if (ivAgree!=null){
                            ivAgree.startAnimation(canntAgreeAnim);
                            canntAgreeAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    ivAgree.setClickable(false);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    ivAgree.setClickable(true);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    }else {

                        // Optimistic update: the status becomes agreed and the count goes up, for
                        // example 9 to 10, formatted by CountFormatter. The count is raised only
                        // when the count view is found.
                        commentItem.agreeStatus = 0; //未点赞 置为已点赞
                        if (tvAgreeCount != null) {
                            commentItem.agreeCount = commentItem.agreeCount + 1;
                            tvAgreeCount.setText(commentItem.agreeCount <= 0 ? "" : CountFormatter.format(commentItem.agreeCount));
                        }
                        if (ivAgree != null) {
                            ivAgree.setImageResource(R.drawable.bookclub_agree_press);
                            AgreeAnimPopup.showNormal(getEvnetListener().getFromActivity(), ivAgree, agreeRootView, true);
                        }
                        // Shared by both praise tasks. Every failure path ends in
                        // doUnAgreeOnMainThread on the main thread, so the optimistic change is
                        // reverted.
                        ReaderTaskCallback callback = new ReaderTaskCallback() {

                            @Override
                            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {

                                // An empty response body is treated as a failure.
                                if (TextUtils.isEmpty(s)) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            doUnAgreeOnMainThread(commentItem);
                                        }
                                    });
                                } else {
                                    try {
                                        JSONObject json = new JSONObject(s);
                                        int code = json.optInt("code");
                                        // Response codes 0 and 1 both count as success. doReSave
                                        // runs on the callback's thread, then the resave
                                        // notification is posted to the main thread. Chapter,
                                        // book-list and paragraph replies skip both steps here.
                                        if ((code == 0) || (code == 1)) {
                                            if (!"CHAPTER_REPLY".equals(cardType)
                                                    && !"BOOK_LIST_REPLY".equals(cardType)
                                                    && !"PARA_REPLY".equals(cardType)){//书单详情和眉批不在这里resave
                                                doReSave();

                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        notifyResaveData();
                                                    }
                                                });
                                            }

                                        } else {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    doUnAgreeOnMainThread(commentItem);
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        onConnectionError(readerProtocolTask, e);
                                    }

                                }

                            }

                            @Override
                            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                                Logger.d("TPush", "onConnectionError " + e); //代表网络异常
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        doUnAgreeOnMainThread(commentItem);
                                    }
                                });
                            }
                        };

                        //段评点赞和章评点赞分别调用
                        if ("PARA_REPLY".equals(cardType)) {
                            TaskScheduler.getInstance().addTask(new ParaCommentPraiseTask(commentItem.replyId, callback));
                        } else {
                            TaskScheduler.getInstance().addTask(new ChapterEndParaiseTask(callback, commentItem.bid, commentItem.replyId, getCtype()));
                        }
                    }

                    //统一改的是点赞数文案颜色
                    if (tvAgreeCount != null) {
                        tvAgreeCount.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.bookclub_textorange));
                    }
                }
            }
        }
    }

    /**
     * Shows the failure toast, then reverts the agree only when the reply id is non-empty and both
     * views are found. The count drops only if the item is still agreed and at least 1 (10 becomes
     * 9; 0 stays 0 and shows as empty). The status is reset to -1 (can agree), and other cards for
     * the same reply are told to refresh.
     */
    private void doUnAgreeOnMainThread(ReplyCommentItem commentItem) {
        synchronized (CommonReplyCard.class) {
            CustomToast.makeToast(ReaderApplication.getApplicationImp(), "点赞失败", Toast.LENGTH_SHORT).show();
            if (!TextUtils.isEmpty(commentItem.replyId)) {

                ImageView ivAgree = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_agree);
                TextView tvAgreeCount = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_agree_count);

                if (ivAgree != null && tvAgreeCount != null) {
                    if (commentItem.agreeStatus == 0 && commentItem.agreeCount >= 1) { //agreeStatus == 0 代表已点赞，但是状态需要回调
                        commentItem.agreeCount = commentItem.agreeCount - 1;
                        tvAgreeCount.setText(commentItem.agreeCount <= 0 ? "" : CountFormatter.format(commentItem.agreeCount));
                    }

                    ivAgree.setImageResource(R.drawable.icon_new_agree_normal);
                    tvAgreeCount.setTextColor(ContextCompat.getColor(
                            ReaderApplication.getApplicationImp(), R.color.text_color_c103));
                    commentItem.agreeStatus = -1;//可以点赞
                    //通知其他相同的地方刷新
                    notifyRefreshOtherSameCard();
                }

            }
        }
    }

    @Override
    public void attachView() {
        final ReplyCommentItem commentItem = getCommentItem();

        if (commentItem != null) {

            View root = this.getCardRootView();
            //整个条目点击事件
            root.setOnClickListener(onCardClickListener);

            //用户头像区域点击事件
            ImageView ivAvatarMask = (ImageView) ViewHolderUtils.findCachedView(root, R.id.avatar_img_mask);
            // The avatar mask and the nickname share onUserClickListener, so both lead to the same
            // author or user page.
            ivAvatarMask.setOnClickListener(onUserClickListener);

            //用户头像
            UserCircleImageView ivAvatar = (UserCircleImageView) ViewHolderUtils.findCachedView(root, R.id.avatar_img);
            setAvatarImage(ivAvatar, commentItem.user.iconUrl, commentItem.user.authorId, null);

            //用户昵称
            TextView tvUsername = (TextView) ViewHolderUtils.findCachedView(root, R.id.reply_comment_username);
            tvUsername.setText(commentItem.user.nickName);
            tvUsername.setOnClickListener(onUserClickListener);

            //用户勋章
            LinearLayout llUserMarkContainer = (LinearLayout) ViewHolderUtils
                    .findCachedView(root, R.id.reply_comment_usermedal_container);
            customUserMark(llUserMarkContainer, commentItem);

            //回复内容
            attachReplyContent(commentItem);

            //如果回复了某个原回复,需要显示原回复
            attachOriginContent(commentItem);

            //第n楼.发表时间
            TextView tvTimeAndFloor = (TextView) ViewHolderUtils.findCachedView(root, R.id.tv_reply_index_and_time);
            StringBuilder floorAndTime = new StringBuilder();
            // The floor text and a trailing space are added only for BOOK_COMMENT_REPLY. The
            // server's publishTimeText is preferred, and createTime is formatted only when that
            // text is empty.
            if(cardType.equals("BOOK_COMMENT_REPLY")){
                if(!DisplayUtils.isEmptyString(commentItem.getFloorText())){
                    floorAndTime.append(commentItem.getFloorText()).append(" ");
                }
            }
            if (!DisplayUtils.isEmptyString(commentItem.publishTimeText)) {
                floorAndTime.append(commentItem.publishTimeText);
            } else {
                floorAndTime.append(TimeUtils.formatTime(commentItem.createTime));
            }

            tvTimeAndFloor.setText(floorAndTime.toString());

            //点赞相关
            attachAgreeView(commentItem);
        }
    }

    /**
     * Shows the quoted original reply under the content. Replies that are not chapter or paragraph
     * replies and have replyFlag other than 1 hide it. When the original is missing, chapter and
     * paragraph replies hide it and the other types show the "comment lost" string.
     */
    private void attachOriginContent(final ReplyCommentItem commentItem){
        final CollapseExpandTextView tvOriginContent = (CollapseExpandTextView)
                ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_reply_reply_content);

        boolean isChapterOrParaReply = "CHAPTER_REPLY".equals(cardType)
                || "PARA_REPLY".equals(cardType);

        if (!isChapterOrParaReply && commentItem.replyFlag != 1) {// 不是回复 不显示原回复
            tvOriginContent.setVisibility(View.GONE);
        } else {// 回复 显示回复的留言
            tvOriginContent.setVisibility(View.VISIBLE);
            if (commentItem.originReply == null) { // 被回复的评论不存在
                if (isChapterOrParaReply) {
                    tvOriginContent.setVisibility(View.GONE);
                } else { //眉批不显示 “被回复的评论不存在 ”
                    tvOriginContent.setContentText(R.string.comment_lost_text);
                }
            } else {
                ReplyTextBuilder.ReplyInfo toReply = null;
                if (!TextUtils.isEmpty(commentItem.repliedNick)) {
                    // Author replies are linked through the author id and other replies through
                    // the uid; the same choice is made for the original reply below.
                    toReply = new ReplyTextBuilder.ReplyInfo(commentItem.repliedNick, commentItem.repliedIsAuthor ? commentItem.repliedAuthorId : commentItem.repliedUid, commentItem.repliedIsAuthor);
                }

                ReplyTextBuilder.ReplyInfo originalReply = null;
                if (commentItem.originReply != null && !TextUtils.isEmpty(commentItem.originReply.getNickname())) {
                    originalReply = new ReplyTextBuilder.ReplyInfo(commentItem.originReply.getNickname(),
                            commentItem.originReply.isAuthor() ? commentItem.originReply.getAuthorId() : commentItem.originReply.getUid(),
                            commentItem.originReply.isAuthor());
                }
                StatisticsParams statisticsParams = new StatisticsParams();
                // Binds fresh statistics params to the quoted-text view each time the view is
                // bound.
                StatManager.getInstance().bindItemTag(tvOriginContent, statisticsParams);
                tvOriginContent.setContentText(ReplyTextBuilder.buildQuotedReplyText(getEvnetListener().getFromActivity(),
                        commentItem.originReply.getContent(), toReply, originalReply, tvOriginContent.getContentTextSize(), true));
                tvOriginContent.setOnContentTextTouchListener(fixClickSpanOnTouchProblemListener);
                // The expand state is stored on the item so that when the view is bound again the
                // previous collapse or expand state is restored by setIsExpand.
                tvOriginContent.setOnCollapseExpandStateChangeListener(new CollapseExpandTextView.CollapseExpandStateChangeListener() {
                    @Override
                    public void onCollapse() {
                        commentItem.originExpanded = false;
                    }

                    @Override
                    public void onExpand() {
                        commentItem.originExpanded = true;
                    }
                });

                tvOriginContent.setIsExpand(commentItem.originExpanded);
            }
        }
    }

    /**
     * Sets the reply text with a top badge when tagType is 1 and a best badge when isBest holds.
     * The "reply to" prefix is added only when replyFlag is 1 and a replied nickname exists.
     */
    private void attachReplyContent(final ReplyCommentItem commentItem){
        TextView tvContent = (TextView) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.tv_reply_content);
        ReplyTextBuilder.ReplyInfo toReply = null;
        if (commentItem.replyFlag == 1 && !TextUtils.isEmpty(commentItem.repliedNick)) {
            toReply = new ReplyTextBuilder.ReplyInfo(commentItem.repliedNick,
                    commentItem.repliedIsAuthor ? commentItem.repliedAuthorId : commentItem.repliedUid,
                    commentItem.repliedIsAuthor);
        }
        tvContent.setText(ReplyTextBuilder.buildReplyTextWithBadges(
                getEvnetListener().getFromActivity(),
                commentItem.getTagType() == 1,
                commentItem.isBest(),
                commentItem.content,
                toReply,
                tvContent.getTextSize()));
        tvContent.setOnTouchListener(fixClickSpanOnTouchProblemListener);
    }

    /**
     * Binds the comment button and the agree control. It is also the only part that refresh
     * redraws, so it must derive everything from the item's agreeCount and agreeStatus.
     */
    private void attachAgreeView(final ReplyCommentItem commentItem){
        View root = this.getCardRootView();
        // 回评论
        LinearLayout llCommentLayout = (LinearLayout) ViewHolderUtils.findCachedView(root, R.id.ll_comment_layout);
        llCommentLayout.setVisibility(View.VISIBLE);
        llCommentLayout.setOnClickListener(onCommentClickListener);
        //点赞
        LinearLayout llAgreeLayout = (LinearLayout) ViewHolderUtils.findCachedView(root, R.id.ll_agree_layout);
        ImageView ivAgree = (ImageView) ViewHolderUtils.findCachedView(root, R.id.iv_agree);
        TextView tvAgreeCount = (TextView) ViewHolderUtils
                .findCachedView(root, R.id.tv_agree_count);

        //大神和话题的回复没有点赞
        if ("BIG_GOD_REPLY".equals(cardType) || "TOPICS_REPLY".equals(cardType)){
            llAgreeLayout.setVisibility(View.GONE);
        } else {
            llAgreeLayout.setVisibility(View.VISIBLE);

            // Counts of 0 or below show an empty label instead of "0".
            tvAgreeCount.setText(commentItem.agreeCount <= 0 ? "" : CountFormatter.format(commentItem.agreeCount));

            llAgreeLayout.setOnClickListener(onAgreeClickListener);
            ivAgree.setOnClickListener(onAgreeClickListener);

            if (commentItem.agreeStatus == 0) {
                ivAgree.setImageResource(R.drawable.bookclub_agree_press);
                tvAgreeCount.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.bookclub_textorange));
            } else {
                ivAgree.setImageResource(R.drawable.icon_new_agree_normal);
                tvAgreeCount.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.text_color_c103));
            }

            //书评区评论列表点赞按钮曝光打点
            if ("BOOK_COMMENT_REPLY".equals(cardType)){
                RDM.stat("event_Z443", null, ReaderApplication.getApplicationImp());
            }
        }
    }

    /**
     * Shows or hides the badge icons next to the nickname according to the card type. The mark
     * layout is inflated only while the container is empty, so rebinding reuses the same child
     * views.
     */
    private void customUserMark(LinearLayout container, ReplyCommentItem replyCommentItem){
        int childCount = container.getChildCount();
        if(childCount == 0){
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            inflater.inflate(R.layout.layout_common_reply_card_user_mark,container,true);
        }

        // specs and hasMarks are matched by index. Here only index 2 (year VIP, vipType 2) and
        // index 5 (month VIP, vipType 1) can be true; the other entries are fixed to false.
        boolean isMonthVip = replyCommentItem.user.vipType == 1;

        //管理员,KOL,年费VIP,活跃等级,粉丝等级,月费VIP,书童等级 固定顺序
        boolean[] specs = new boolean[]{
                false,
                false,
                replyCommentItem.user.vipType == 2,
                false,
                false,
                isMonthVip,
                false

        };
        ImageView ivAuthorMark = (ImageView) ViewHolderUtils.findCachedView(container, R.id.iv_author_mark);
        ImageView ivAdminMark = (ImageView) ViewHolderUtils.findCachedView(container, R.id.iv_admin_mark);
        KOLLayout llKolMark = (KOLLayout) ViewHolderUtils.findCachedView(container, R.id.layout_kol_mark);
        ImageView ivYearVipMark = (ImageView) ViewHolderUtils.findCachedView(container, R.id.iv_year_vip_mark);
        ImageView ivActLevelMark = (ImageView) ViewHolderUtils.findCachedView(container, R.id.iv_act_level_mark);
        ImageView ivFansLevelMark = (ImageView) ViewHolderUtils.findCachedView(container, R.id.iv_fans_level_mark);
        ImageView ivMonthVipMark = (ImageView) ViewHolderUtils.findCachedView(container, R.id.iv_month_vip_mark);
        ImageView ivUserLevelMark = (ImageView) ViewHolderUtils.findCachedView(container, R.id.iv_user_level_mark);

        ImageView ivModeMark = (ImageView) ViewHolderUtils.findCachedView(container, R.id.iv_pk_mark);

        View[] hasMarks = new View[]{
                ivAdminMark,
                llKolMark,
                ivYearVipMark,
                ivActLevelMark, //活跃等级
                ivFansLevelMark,//粉丝等级
                ivMonthVipMark,
                ivUserLevelMark

        };
        //图标显示优先级:活跃等级,粉丝等级,小书童等级,月vip标识,年vip标识,管理员标识,大大v标识
        View[] remarks = new View[]{
                ivActLevelMark,
                ivFansLevelMark,
                ivUserLevelMark,
                ivMonthVipMark,
                ivYearVipMark,
                ivAdminMark,
                llKolMark
        };
        int hasMark = 0;
        // For these three types, marks whose spec is true are shown in index order, up to 4, and
        // the rest are hidden. For example, vipType 2 shows only the year-VIP mark, so hasMark
        // becomes 1 and that mark gets the 6 dp margin.
        if("BOOK_COMMENT_REPLY".equals(cardType) || "CHAPTER_REPLY".equals(cardType) || "PARA_REPLY".equals(cardType)){

            //按顺序最多显示4个标识
            for(int i=0;i<specs.length && i<hasMarks.length;i++){
                if (specs[i] && hasMark<4){
                    hasMarks[i].setVisibility(View.VISIBLE);
                    if(hasMarks[i] == llKolMark){ //大大V
                        llKolMark.setFromActivity(getEvnetListener().getFromActivity());
                        llKolMark.setData(replyCommentItem.user.kolInfo,0);
                    }else if(hasMarks[i] == ivActLevelMark){ //活跃度等级
                        ivActLevelMark.setImageResource(getActivityLevelIconId(replyCommentItem.user.activityLevel));
                    }else if(hasMarks[i] == ivFansLevelMark){ //粉丝等级
                        ivFansLevelMark.setImageResource(getFanLevelIconId(replyCommentItem.user.fanLevel));
                    }else if(hasMarks[i] == ivUserLevelMark){//小书童等级
                        ivUserLevelMark.setImageLevel(DisplayUtils.getLevel(replyCommentItem.user.userLevel));
                    }
                    hasMark++;
                }else{
                    hasMarks[i].setVisibility(View.GONE);
                }
            }
            if(hasMark>0){//第一个显示的图标,设置6dp左间距
                for(int i=0;i<remarks.length;i++){
                    if(remarks[i].getVisibility() == View.VISIBLE){
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) remarks[i].getLayoutParams();
                        layoutParams.setMargins(DisplayUtils.dp2px(6.0F),layoutParams.topMargin,layoutParams.rightMargin,layoutParams.bottomMargin);
                        remarks[i].setLayoutParams(layoutParams);
                        break;
                    }
                }
            }
            ivAuthorMark.setVisibility(View.GONE);//作家
            ivModeMark.setVisibility(View.GONE);//pk

        }else if("BOOK_PK_REPLY".equals(cardType)){
            ivAuthorMark.setVisibility(View.GONE);//作家
            //pk

            for(View mark : hasMarks){
                mark.setVisibility(View.GONE);
            }
            ivModeMark.setVisibility(View.VISIBLE);//pk
            switch (replyCommentItem.pkCamp) {
                case 1://正方
                    ivModeMark.setImageResource(R.drawable.pk_camp_red);
                    break;
                case 2://反方
                    ivModeMark.setImageResource(R.drawable.pk_camp_blue);
                    break;
                default:
                {
                    ivModeMark.setVisibility(View.GONE);
                }
                break;
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ivModeMark.getLayoutParams();
            layoutParams.setMargins(DisplayUtils.dp2px(6.0F),layoutParams.topMargin,layoutParams.rightMargin,layoutParams.bottomMargin);
            ivModeMark.setLayoutParams(layoutParams);
        }else if("BOOK_LIST_REPLY".equals(cardType)){
            // Book-list replies hide the marks only when ctype is 10; otherwise they keep whatever
            // visibility the views already have.
            if(ctype == 10){
                ivAuthorMark.setVisibility(View.GONE);//作家
                //隐藏其他标志
                for(View mark : hasMarks){
                    mark.setVisibility(View.GONE);
                }
                ivModeMark.setVisibility(View.GONE);//pk
            }

        }else if("BIG_GOD_REPLY".equals(cardType)){
            ivAuthorMark.setVisibility(View.GONE);//作家
            //隐藏其他标志
            for(View mark : hasMarks){
                mark.setVisibility(View.GONE);
            }
            ivModeMark.setVisibility(View.GONE);//pk
        } else if("TOPICS_REPLY".equals(cardType)){
            ivAuthorMark.setVisibility(View.GONE);//作家
            //隐藏其他标志
            for(View mark : hasMarks){
                mark.setVisibility(View.GONE);
            }
            ivModeMark.setVisibility(View.GONE);//pk
        }
    }


    /**
     * Status codes: 0 when no user is logged in; 3 when the user owns the comment (mCommentUid)
     * and wrote this reply; 7 when the user owns it but someone else wrote the reply. 2 means the
     * user does not own it but wrote the reply, and 1 covers everything else. Uids are compared
     * ignoring case, and a null mCommentUid never matches.
     */
    private int getReplyStatus(ReplyCommentItem replyCommentItem) {
        int replyStatus;
        LoginUser loginUser = getLoginUser();
        String currentUid = loginUser == null ? null
                : loginUser.getUserId();

        if (currentUid == null) {
            replyStatus = 0;
        } else if (currentUid.equalsIgnoreCase(mCommentUid)) {//回复的是论坛发表人
            if (currentUid.equalsIgnoreCase(replyCommentItem.user.uid)) {// 回复的是自己的评论
                replyStatus = 3;
            } else {// 回复的是别人的评论
                replyStatus = 7;
            }
        } else {//回复的是别人的主题
            if (currentUid.equalsIgnoreCase(replyCommentItem.user.uid)) {
                replyStatus = 2;// 评论别人的评论回复
            } else {
                replyStatus = 1;
            }
        }
        return replyStatus;
    }

    /**
     * Logged-out taps register a login callback that replays a click on the card root when the
     * result is 1, then start login. Logged-in taps on fake cards show a toast; otherwise the
     * bundle is filled and dispatched to the event listener.
     */
    private View.OnClickListener onCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            if ("CHAPTER_REPLY".equals(cardType)
                || "PARA_REPLY".equals(cardType)){
                RDM.stat("event_B363", null, ReaderApplication.getApplicationImp());
            }
            NativeUrlBuilder nativeUrlBuilder = new NativeUrlBuilder(null);
            Bundle bundle = nativeUrlBuilder.getBundle();
            if (!isLogin()) {
                if (getEvnetListener() != null) {
                    // The cast assumes the event listener's activity is a ReaderBaseActivity.
                    ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                    if (activity != null) {
                        activity.setLoginNextTask(new LoginCallback2() {
                            @Override
                            public void onLoginResult(int retCode) {
                                switch (retCode) {
                                    case 1:
                                        // 登录后继续回复
                                        CommonReplyCard.this.getCardRootView().performClick();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        activity.startLogin();
                    }
                }
            } else {
                if (isFakeCard()) {
                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), "正在发送回复，请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    fillActionBundle(bundle);
                    nativeUrlBuilder.doAction(getEvnetListener());
                }
            }
            StatProxy.onClick(view);
        }
    };

    /**
     * Users with authorType above 0 and an author id open the author page through a URL built with
     * encoded id, nickname and icon. authorType 0 with a uid opens the user home page. Any other
     * combination only records the click.
     */
    private View.OnClickListener onUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            ReplyCommentItem commentItem = getCommentItem();
            if (commentItem != null && commentItem.user != null) {
                if(commentItem.user.authorType > 0 && !TextUtils.isEmpty(commentItem.user.authorId)){
                    //跳作家主页
                    HashMap<String, String> map = new HashMap<String,String>();
                    map.put("origin", "6");
                    RDM.stat("event_D139", map,ReaderApplication.getApplicationImp());
                    String authorUrl = String.format("uniteqqgreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",Uri.encode(commentItem.user.authorId),Uri.encode(commentItem.user.nickName),Uri.encode(commentItem.user.iconUrl));
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(),authorUrl,null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (commentItem.user.authorType == 0 && !TextUtils.isEmpty(commentItem.user.uid)) {
                    //跳个人主页
                    HashMap<String, String> map = new HashMap<String,String>();
                    map.put("origin","3");
                    RDM.stat("event_C286",map,ReaderApplication.getApplicationImp());
                    JumpUtil.goUserHomePage(getEvnetListener().getFromActivity(), commentItem.user.uid, commentItem.user.nickName, commentItem.user.iconUrl, null);
                }
            }
            StatProxy.onClick(view);
        }
    };

    /**
     * Agrees directly when logged in. Otherwise it queues doAgreeOnMainThread to run after a login
     * with result 1. The per-type statistics event is recorded on every tap, whether or not login
     * is needed.
     */
    private View.OnClickListener onAgreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (!isLogin()) {
                if (getEvnetListener() != null) {
                    ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                    if (activity != null) {
                        activity.setLoginNextTask(new LoginCallback2() {
                            @Override
                            public void onLoginResult(int retCode) {
                                switch (retCode) {
                                    case 1:
                                        doAgreeOnMainThread();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        activity.startLogin();
                    }
                }
            } else { // 登陆状态直接点赞

                doAgreeOnMainThread();

            }

            if ("BOOK_COMMENT_REPLY".equals(cardType)){
                RDM.stat("event_Z444", null, ReaderApplication.getApplicationImp());
            }else if ("BOOK_PK_REPLY".equals(cardType)){
                RDM.stat("event_Z449", null, ReaderApplication.getApplicationImp());
            }else if ("CHAPTER_REPLY".equals(cardType)
                 || "PARA_REPLY".equals(cardType)){
                RDM.stat("event_B367", null, ReaderApplication.getApplicationImp());
            }

            StatProxy.onClick(view);
        }
    };

    /**
     * Works like the card click, but the login retry replays the click on the tapped view.
     * function_type is set to 10 after fillActionBundle, so it overrides the 4 or 5 chosen there;
     * swapping the two steps would lose the override.
     */
    private View.OnClickListener onCommentClickListener = new View.OnClickListener(){
        @Override
        public void onClick(final View view){

            if ("CHAPTER_REPLY".equals(cardType)
                || "PARA_REPLY".equals(cardType)){
                RDM.stat("event_B365", null, ReaderApplication.getApplicationImp());
            }
            if (!isLogin()) {
                if (getEvnetListener() != null) {
                    ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                    if (activity != null) {
                        activity.setLoginNextTask(new LoginCallback2() {
                            @Override
                            public void onLoginResult(int retCode) {
                                switch (retCode) {
                                    case 1:
                                        // 登录后继续回复
                                        view.performClick();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        activity.startLogin();
                    }
                }
            } else {

                NativeUrlBuilder nativeUrlBuilder = new NativeUrlBuilder(null);
                Bundle bundle = nativeUrlBuilder.getBundle();

                if (isFakeCard()) {
                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), "正在发送回复，请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    fillActionBundle(bundle);

                    // 直接回复
                    bundle.putInt("function_type", 10);
                    nativeUrlBuilder.doAction(getEvnetListener());
                }
            }
            StatProxy.onClick(view);
        }
    };



    /**
     * Returns null when the list is missing or empty; otherwise casts the first item, which
     * parseData always sets as a ReplyCommentItem.
     */
    public ReplyCommentItem getCommentItem(){
        if (getItemList() == null || getItemList().isEmpty()){
            return null;
        }
        return (ReplyCommentItem) getItemList().get(0);
    }

    /**
     * True when there is no item or the reply id contains "client_fake"; such cards block
     * agreeing, the card click and the comment click.
     */
    public boolean isFakeCard(){
        ReplyCommentItem item = getCommentItem();
        return item == null || (!TextUtils.isEmpty(item.replyId) && item.replyId.contains("client_fake"));
    }


    /**
     * Sent after a rollback. It passes the current count and status, the reply id and this card's
     * hash code to the event listener under function_type 1001 with sub-action "refresh", so other
     * cards for the same reply can update and the sender can be identified.
     */
    private void notifyRefreshOtherSameCard(){
        final ReplyCommentItem commentItem = getCommentItem();
        if (commentItem != null) {
            Bundle b = new Bundle();
            b.putInt("function_type", 1001);
            b.putString("key_sub_action", "refresh");
            b.putInt("key_agree", commentItem.agreeCount);
            b.putInt("key_agree_status", commentItem.agreeStatus);
            b.putInt("key_card_hashcode", this.hashCode());
            b.putString("key_replyid", commentItem.replyId);
            if (getEvnetListener() != null) {
                getEvnetListener().doFunction(b);
            }
        }
    }


    /**
     * Same message shape as the refresh notice, with sub-action "resave" and no agree values; it
     * is posted after a successful praise.
     */
    private void notifyResaveData(){
        final ReplyCommentItem commentItem = getCommentItem();
        if (commentItem != null) {
            Bundle b = new Bundle();
            b.putInt("function_type", 1001);
            b.putString("key_sub_action", "resave");
            b.putInt("key_card_hashcode", this.hashCode());
            b.putString("key_replyid", commentItem.replyId);
            if (getEvnetListener() != null) {
                getEvnetListener().doFunction(b);
            }
        }
    }


    @Override
    public void refresh() {
        if (this.getCardRootView() != null){
            ReplyCommentItem commentItem = getCommentItem();
            if (commentItem != null){
                attachAgreeView(commentItem);
            }
        }
    }

    @Override
    public void refreshAgreeView(int agreeCount, int agreeStatus) {
        ReplyCommentItem commentItem = getCommentItem();
        if (commentItem != null) {
            commentItem.agreeCount = agreeCount;
            commentItem.agreeStatus = agreeStatus;
            refresh();
        }
    }

    @Override
    public void resaveData() {
        try {
            doReSave();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String replyId() {
        ReplyCommentItem commentItem = getCommentItem();
        return commentItem == null ? "" : commentItem.replyId;
    }

    public boolean isTopReply() {
        return isTopReply;
    }

    public void setTopReply(boolean isTopReply) {
        this.isTopReply = isTopReply;
    }

    public boolean isInHotList() {
        return isInHotList;
    }

    public void setInHotList(boolean isInHotList) {
        this.isInHotList = isInHotList;
    }

    public boolean isBestReply(){
        ReplyCommentItem commentItem = getCommentItem();
        return commentItem != null && commentItem.isBest();
    }

    /**
     * Writes the raw best status onto the item; with no item the value is dropped.
     */
    public void setBestReply(int isBest){
        ReplyCommentItem commentItem = getCommentItem();
        if (commentItem != null)
            commentItem.bestStatus = isBest;
    }

    public boolean isPlaceholder(){
        return isPlaceholder;
    }

    @Override
    public float getUILevel() {
        // 大神 书单 话题 书评列表 不跟随评论列表统一的uilevel
        if ("BIG_GOD_REPLY".equals(cardType)
                || "TOPICS_REPLY".equals(cardType)
                || "BOOK_LIST_REPLY".equals(cardType)
                || "BOOK_COMMENT_REPLY".equals(cardType)) {
            if (mUILevel < 0) {
                return mUILevel;
            } else {
                return ((ReplyCommentItem) getItemList().get(0)).getFloorIndex();
            }
        } else {
            return mUILevel;
        }
    }

    @Override
    public int getFloorIndex() {
        ReplyCommentItem commentItem = getCommentItem();
        return commentItem == null ? 0 : commentItem.getFloorIndex();
    }
}
