/*
 * Shows one book-comment card in a feed. parseData turns the card's JSON into public fields, and
 * it must run before attachView, which reads contentUserNode and the other fields with no null
 * check. attachView binds them to the cached views of findpage_bookclubitem and sets the click
 * handlers that open the reply page, user or author pages, topics and the source book. A like is
 * shown at once: doAgreeOnMainThread raises the count, sends a ParaiseTask and saves the new
 * state, and on a failed request doUnAgreeOnMainThread undoes it on the main looper. mState picks
 * between whole-card navigation and the detail-page behaviour, and exposure and click stats are
 * reported to RDM.
 */
package com.qq.reader.module.findpage.card;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.ParaiseTask;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.item.ReplyCommentItem;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.view.CommentPicsView;
import com.qq.reader.module.findpage.card.base.CardDbIdProvider;
import com.qq.reader.module.findpage.storage.FindPageCardNames;
import com.qq.reader.module.findpage.storage.FindPageStreamDao;
import com.qq.reader.module.sns.bookcomment.bean.SimpleBookInfo;
import com.qq.reader.module.sns.reply.format.ReplyTextBuilder;
import com.qq.reader.module.sns.reply.format.ReplyTextBuilder.ReplyInfo;
import com.qq.reader.module.topiccomment.bean.AggTopicBean;
import com.qq.reader.module.topiccomment.utils.TopicCommentSpans;
import com.qq.reader.module.topiccomment.utils.TopicCommentUtils;
import com.qq.reader.module.topiccomment.view.TopicCommentTagView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.anim.AgreeAnimPopup;
import com.qq.reader.widget.UserCircleImageView;
import com.qq.reader.widget.kol.KOLLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPageBookCommentCard extends BaseCommentCard implements CardDbIdProvider {
    /**
     * Values for mState. Top page, reward-more and comment-square cards make the whole card open
     * the reply page; any other value, such as STATE_DETAILPAGE, makes attachView dispatch a
     * reply-status action instead.
     */
    public final static int STATE_TOPPAGE = 1001;
    public final static int STATE_DETAILPAGE = 1002;
    public final static int STATE_REWARDMORE_CARD = 1003;
    public final static int STATE_COMMENT_SQUARE_PAGE = 1004;

    /**
     * 打赏次数是否是当前阶段最大的打赏次数
     */
    private boolean mIsMaxReward = false;
    /**
     * Set once in the constructor from the state argument and read by the click, like, stat and
     * book-bar handlers to decide navigation and which extra events to report.
     */
    private int mState;
    private LayoutInflater mLayoutInflater;
    /**
     * Row key in the find-page stream table. doReSaveDBData passes it to
     * FindPageStreamDao.updateData together with mCardType, so it must match the id the row was
     * stored under.
     */
    protected String mCardDbId = "-1";
    /**
     * Loaded once per card in the constructor. The unagree animation (hasagree_shake) plays when
     * an already-liked card is tapped again. The agree animation (agreescale_out) is not started
     * anywhere in this class.
     */
    private Animation mAgreeAnimaiton;
    private Animation mUnAgreeAnimaiton;

    public String mId;
    public String mScore_intro;
    public String mTitle;
    /**
     * Built by parseData from the HTML content and, when span building succeeds, carries clickable
     * topic spans; attachView passes it through EmotionParser before display.
     */
    public CharSequence mContent;
    public float mScore;
    /**
     * mAgreeStatus is 0 when the user has liked the comment and -1 when not. It starts at -1, is
     * read from "agreestatus", and is changed only by the two agree methods, which guard it with
     * the shared lock.
     */
    public int mAgree, mReplycount, mStatus, mAgreeStatus = -1, mAuthorComment;
    public int mAuthortag;
    public long mBookid;
    public String mPrizeInfo;
    public int mtype, subtype, mBetter;
    /**
     * Hot replies appended by parseCommentOfRely; showRelayView shows at most the first two.
     */
    public List<ReplyCommentItem> mRelyLists = new ArrayList<>();
    public SimpleBookInfo mSimpleBookInfo;
    public int mReward;//打赏的书币数量
    public boolean mIsReward = false; //是否有打赏
    public String platformname = "";
    public long mcreatetime, mlastreplytime;
    public UserNode contentUserNode;
    public int fromFocus;
    public AggTopicBean mTopicCommentBean;
    /*****
     * 卡片type
     **/
    protected String mCardType;
    protected int mQueueIndex;
    /**
     * Raw JSON of the whole card as stored. doReSaveDBData rewrites its "data" object and writes
     * the result back here before saving it, so later saves start from the updated text.
     */
    protected String mjsonStr;
    // 非活动，没有要展示的规则
    public boolean mIsActivity = false;
    protected int mStatOrigin;

    /**
     * 点赞、取消赞的同步锁
     */
    private byte[] lock = new byte[0];

    /**
     * The card type (str) goes both to the superclass and to mCardType, and str1 becomes the
     * database id. The inflater and both animations come from the application context, so the card
     * needs no activity until it binds views.
     */
    public FindPageBookCommentCard(BaseNativePage baseNativePage, String str, int state, int position, String str1, int queueIndex, String cardjsonstr, int statOrigin) {
        super(baseNativePage, str, position);
        mCardDbId = str1;
        mCardType = str;
        mQueueIndex = queueIndex;
        mjsonStr = cardjsonstr;
        mStatOrigin = statOrigin;
        mState = state;
        mLayoutInflater = (LayoutInflater) ReaderApplication.getApplicationImp().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(),
                R.anim.agreescale_out);
        mUnAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(),
                R.anim.hasagree_shake);
    }

    /**
     * Meets CardDbIdProvider; returns "-1" until the constructor replaces it with the given id.
     */
    @Override
    public String getCardDBId() {
        return mCardDbId;
    }

    /**
     * 当存在粉丝标识时，帖子布局的paddingTop不需要存在
     *
     * @param view 帖子布局容器
     */
    private void resetContainerPaddingTopByStickerHeight(View view, boolean stickViewRequestLayout) {
        // With a fans sticker the top padding is dropped to 0. Without one it is set to
        // common_left_right_margin. Left, right and bottom padding are kept.
        if (view != null) {
            if (stickViewRequestLayout) {
                view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
            } else {
                view.setPadding(view.getPaddingLeft(), ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.common_left_right_margin), view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }

    private void resetContainerPaddingBottomByReplyCount(View view, boolean hasReplyCount) {
        // Whichever way hasReplyCount goes, the bottom padding becomes common_left_right_margin;
        // only left, top and right keep their current values.
        if (view != null) {
            if (hasReplyCount) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.common_left_right_margin));
            } else {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.common_left_right_margin));
            }
        }
    }

    /**
     * Opens the comment's reply page for the card body, the reply-count area and the hot-reply
     * block. It needs a non-empty mId; without one it only shows the comment_sending toast and
     * still reports the click to StatProxy.
     */
    private View.OnClickListener mContentListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mIsActivity) {
                RDM.stat("event_E7", null, ReaderApplication.getApplicationImp());
            }
            if (fromFocus == 1) {
                RDM.stat("event_Z453", null, ReaderApplication.getApplicationImp());
            }
            if (mId == null || mId.length() <= 0) {
                CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources()
                                .getString(R.string.comment_sending),
                        Toast.LENGTH_SHORT).show();
            } else {
                // NativeUrlBuilder wraps the same bundle, so every key put below is part of the
                // action that doAction dispatches to the page's event listener.
                Bundle bundle = new Bundle();
                NativeUrlBuilder urlBuilder = new NativeUrlBuilder(bundle);
                bundle.putLong("URL_BUILD_PERE_BOOK_ID", mBookid);
                bundle.putString("COMMENT_ID", mId);
                // contentUserNode must already be set by parseData here, as its uid is read with
                // no null check.
                bundle.putString("PARA_TYPE_COMMENT_UID", contentUserNode.uid);
                bundle.putString("KEY_JUMP_PAGENAME", "bookclubreply");
                bundle.putBoolean("newactivitywithresult", true);
                bundle.putInt("function_type", 0);
                bundle.putInt("CTYPE", getCtype());
                bundle.putString("LOCAL_STORE_IN_TITLE", ReaderApplication.getApplicationImp().getResources().getString(R.string.bookclubdetail));
                bundle.putBoolean("ISMAXREWARD",mIsMaxReward);

                if (mState == STATE_COMMENT_SQUARE_PAGE) {
                    bundle.putInt("from_message", 1);
                }

                // The "lcoate" flag is set only when the tap came from the reply-count area or the
                // hot-reply block and there is at least one reply. For example, a tap on
                // reply_bottom_count_rl with mReplycount 3 sets it and reports C309, while the
                // same tap with 0 replies sets nothing.
                if (view.getId() == R.id.reply_bottom_count_rl || view.getId() == R.id.out_reply_rl) {
                    if (mReplycount > 0) {
                        bundle.putBoolean("lcoate", true);
                        if (view.getId() == R.id.out_reply_rl) {
                            RDM.stat("event_C312", null, ReaderApplication.getApplicationImp());
                        }
                        if (view.getId() == R.id.reply_bottom_count_rl) {
                            RDM.stat("event_C309", null, ReaderApplication.getApplicationImp());
                        }
                    }
                }
                // Navigation is dispatched first, then the optional square-page stat, then the
                // find-page click stat with the card's position and origin.
                urlBuilder.doAction(getEvnetListener());
                onClickState();

                onFindPageClickStat();
            }

            StatProxy.onClick(view);
        }

    };

    /**
     * Protected so that a subclass can add its own click stat; here only the comment-square state
     * reports an extra event.
     */
    protected void onClickState() {
        if (mState == STATE_COMMENT_SQUARE_PAGE) {
            // 书评广场，点击卡片
            RDM.stat("event_Z186", null, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Click stat for the feed. origin carries the stream position mQueueIndex and origin4 the
     * mStatOrigin given to the constructor. An empty or null mId is sent as "".
     */
    private void onFindPageClickStat() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("origin", mQueueIndex + ""); //流的位置
        map.put("origin2", getStatCommentType());
        map.put("origin3", getStatRecommendId());
        map.put("origin4", mStatOrigin + "");
        map.put("origin5", hasPics());
        map.put("comment_id", TextUtils.isEmpty(mId) ? "" : mId);
        RDM.stat("event_C305", map, ReaderApplication.getApplicationImp());
    }

    /**
     * Exposure stat sent at the end of every attachView. Unlike the click stat, origin4 is always
     * "1" rather than mStatOrigin.
     */
    private void onFindPageExporeStat() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("origin", mQueueIndex + "");
        map.put("origin2", getStatCommentType());
        map.put("origin3", getStatRecommendId());

        map.put("origin4", "1");
        map.put("origin5", hasPics());
        map.put("comment_id", TextUtils.isEmpty(mId) ? "" : mId);
        RDM.stat("event_C304", map, ReaderApplication.getApplicationImp());
    }

    /**
     * 获得评论类型，用于统计
     */
    protected String getStatCommentType() {
        return "0";
    }

    /**
     * 获得推荐评论的id，用于统计
     */
    protected String getStatRecommendId() {
        return "";
    }

    /**
     * "1" when parsing found at least one picture, from content spans or from imgurls, else "0".
     */
    protected String hasPics() {
        return mPicList != null && mPicList.size() > 0 ? "1" : "0";
    }

    /**
     * Like handler for both the agree area and the icon. A logged-in user likes at once. Otherwise
     * a login callback is registered and login starts, and the like runs only when the callback
     * gets result 1. With no event listener or no source activity, nothing but the stats happens.
     */
    private View.OnClickListener mParaiseListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (!isLogin()) {
                if (getEvnetListener() != null) {

                    ReaderBaseActivity fromActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                    if (fromActivity != null) {
                        fromActivity.setLoginNextTask(new LoginCallback2() {
                            @Override
                            public void onLoginResult(int result) {
                                switch (result) {
                                    case 1: {
                                        doAgreeOnMainThread();
                                        break;
                                    }
                                }
                            }
                        });
                        fromActivity.startLogin();
                    }
                }
            } else {
                doAgreeOnMainThread();
            }

            // Reported on every tap, before any login finishes and whether or not the like later
            // succeeds.
            RDM.stat("event_C310", null, ReaderApplication.getApplicationImp());
            StatProxy.onClick(view);
        }
    };
    private View.OnClickListener mReplyListener = new View.OnClickListener() {

        @Override
        public void onClick(View button) {

            StatProxy.onClick(button);
        }

    };

    /**
     * Must be set before attachView to take effect; while true and the title is non-empty, the
     * title shows the reward amount in red instead of the comment title.
     */
    public void setIsMaxReward(boolean isMax)
    {
        mIsMaxReward = isMax;
    }

    /**
     * Runs on the main thread and holds the zero-length lock array, shared with
     * doUnAgreeOnMainThread, so a rollback cannot interleave with an update. Views come from the
     * card's cached view lookup, so each may be null and is checked before use.
     */
    public void doAgreeOnMainThread() {

        synchronized (lock) {

            TextView agree = (TextView) ViewHolderUtils.findCachedView(getCardRootView(),
                    R.id.agree);

            final ImageView agreeTag = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(),
                    R.id.agree_tag);

            View agreeClickLayout = ViewHolderUtils.findCachedView(getCardRootView(),
                    R.id.agree_clicklayout);

            // Reported even when mId is empty and nothing else happens.
            RDM.stat("event_C177", null, ReaderApplication.getApplicationImp());

            if (!TextUtils.isEmpty(mId)) {
                // Already liked: the card plays the shake animation and keeps the orange text. The
                // count is unchanged, no request is sent, and nothing is saved. The icon stays
                // unclickable while the animation runs.
                if (mAgreeStatus == 0) {

                    Animation.AnimationListener listener = new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            if (agreeTag != null)
                                agreeTag.setClickable(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (agreeTag != null)
                                agreeTag.setClickable(true);
                        }
                    };
                    if (agreeTag != null) {
                        agreeTag.startAnimation(mUnAgreeAnimaiton);
                        mUnAgreeAnimaiton.setAnimationListener(listener);
                    }
                    if (agree != null)
                        agree.setTextColor(ReaderApplication.getApplicationImp().getResources()
                                .getColor(R.color.bookclub_textorange));

                } else {

                    // Not liked yet: the status becomes liked before the request, so a second tap
                    // during the request takes the already-liked branch. The count rises only when
                    // the agree view exists. For example, 0 becomes 1 and shows "1", replacing the
                    // "赞" placeholder.
                    mAgreeStatus = 0;

                    if (agree != null) {
                        mAgree += 1;
                        agree.setText(mAgree <= 0 ? "赞" : ""
                                + CountFormatter.formatCount((long) mAgree));
                    }
                    if (agreeTag != null) {
                        agreeTag.setImageResource(R.drawable.bookclub_agree_press);

                        // getEvnetListener() is used without a null check here, so this branch
                        // needs the card to be bound to a page.
                        AgreeAnimPopup.showNormal(getEvnetListener().getFromActivity(),
                                agreeTag, agreeClickLayout, true);
                    }
                    if (agree != null)
                        agree.setTextColor(ReaderApplication.getApplicationImp().getResources()
                                .getColor(R.color.bookclub_textorange));

                    // Sends the like for this book id, comment id and getCtype(). The callback may
                    // run off the main thread, which is why both failure paths post the rollback
                    // through a Handler on the main looper.
                    TaskScheduler.getInstance().addTask(
                            new ParaiseTask(new com.qq.reader.common.readertask.ordinal.ReaderTaskCallback() {

                                @Override
                                public void onConnectionError(ReaderProtocolTask task,
                                                              Exception exception) {

                                    // A connection error always undoes the like, and so does a
                                    // JSON parse failure below, which is routed here.
                                    Logger.d("TPush", "onConnectionError " + exception);

                                    Handler handler = new Handler(Looper.getMainLooper());

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            doUnAgreeOnMainThread();
                                        }
                                    });

                                }

                                @Override
                                public void onConnectionRecieveData(ReaderProtocolTask task, String str,
                                                                    long interval) {
                                    try {
                                        JSONObject json = new JSONObject(str);
                                        if (json != null) {
                                            int status = json.optInt("code");

                                            // Codes 0 and 1 both count as success. Any other code
                                            // rolls back, and so does a missing code, because
                                            // optInt returns 0 only when "code" is present.
                                            // Unparsable JSON is logged and rolls back too.
                                            if (!(status == 0 || status == 1)) {

                                                Handler handler = new Handler(Looper.getMainLooper());

                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        doUnAgreeOnMainThread();
                                                    }
                                                });
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        onConnectionError(task, e);
                                    }
                                }
                            }, mBookid, mId, getCtype()));
                    // On the detail page the page also gets a reply-status action of 5, the same
                    // value attachView sends for a card that is already liked.
                    if (mState == STATE_DETAILPAGE) {
                        Bundle bundle = new Bundle();
                        NativeUrlBuilder urlBuilder = new NativeUrlBuilder(bundle);
                        bundle.putInt("REPLY_STATUS", 5);
                        bundle.putInt("REPLY_FROM", STATE_TOPPAGE);
                        bundle.putInt("function_type", 4);
                        urlBuilder.doAction(getEvnetListener());
                    }
                    // Saved right after the request is queued, before any reply arrives; a later
                    // rollback changes the fields and views but does not call this again.
                    doReSaveDBData(mAgree, mAgreeStatus);

                }
            }
        }
    }

    /**
     * Undoes an optimistic like on the main thread under the shared lock. The failure toast always
     * shows, even when mId is empty and nothing else changes.
     */
    public void doUnAgreeOnMainThread() {

        synchronized (lock) {

            CustomToast.makeToast(ReaderApplication.getApplicationImp(), "点赞失败",
                    Toast.LENGTH_SHORT).show();

            if (!TextUtils.isEmpty(mId)) {
                TextView agree = (TextView) ViewHolderUtils.findCachedView(getCardRootView(),
                        R.id.agree);
                // The count is only lowered while the state is still "liked" and the count is
                // above 0. For example, 5 becomes 4, and 1 becomes 0. The icon and colour always
                // return to not-liked, and the status goes back to -1.
                if (mAgreeStatus == 0 && agree != null && mAgree > 0) {
                    mAgree -= 1;
                    agree.setText(mAgree <= 0 ? "赞" : ""
                            + CountFormatter.formatCount((long) mAgree));
                }
                ImageView agreeTag = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(),
                        R.id.agree_tag);
                if (agreeTag != null)
                    agreeTag.setImageResource(R.drawable.icon_new_agree_normal);
                if (agree != null)
                    agree.setTextColor(ReaderApplication.getApplicationImp().getResources()
                            .getColor(R.color.text_color_c103));
                // Reset even when the count was not lowered, so the next tap sends a new like
                // request.
                mAgreeStatus = -1;
            }
        }
    }

    /**
     * 保存到本地数据库中
     */
    private void doReSaveDBData(int agree, int mAgreeStatus) {
        // Takes no action when the card has no stored JSON. The parameter named mAgreeStatus
        // shadows the field; the caller passes the field's current value.
        if (!TextUtils.isEmpty(mjsonStr)) {
            try {
                JSONObject json = new JSONObject(mjsonStr);
                if (json != null) {
                    // The values go into the "data" object of the card JSON, the same keys
                    // ("agree", "agreestatus") that parseData reads when the card is built from
                    // storage.
                    JSONObject dataJson = json.optJSONObject("data");
                    dataJson.put("agree", agree);
                    dataJson.put("agreestatus", mAgreeStatus);
                    mjsonStr = json.toString();
                    // The database write runs as a TaskScheduler task rather than on the calling
                    // thread, and it reads mjsonStr when the task runs, not when it is created.
                    ReaderDBTask task = new ReaderDBTask() {
                        @Override
                        public void run() {
                            super.run();
                            FindPageStreamDao.getInstance().updateData(mCardDbId, mCardType, mjsonStr);
                        }
                    };
                    TaskScheduler.getInstance().addTask(task);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_bookclubitem;
    }

    public String getCommentId() {
        return mId;
    }

    /**
     * Raises the reply count by one and shows it formatted; when the reply view is not found,
     * neither the field nor the text changes.
     */
    public void addReplyCount() {
        TextView tv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply);
        if (tv != null) {
            mReplycount += 1;
            tv.setText(CountFormatter.formatCount((long) mReplycount));
        }
    }

    /**
     * Writes the formatted count with no "赞" placeholder, and leaves mAgreeStatus and the icon as
     * they are.
     */
    public void addAgreeCount() {
        TextView tv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree);
        if (tv != null) {
            mAgree += 1;
            tv.setText("" + CountFormatter.formatCount((long) mAgree));
        }
    }

    /**
     * Pictures of the comment. parseData clears it and refills it from content spans or else from
     * "imgurls"; CommentPicsView and hasPics read it.
     */
    public List<CommentPicsView.CommentPic> mPicList = new ArrayList<>();

    @Override
    protected boolean parseData(JSONObject jsonData) {

        contentUserNode = new UserNode(jsonData.optJSONObject("user"));
        platformname = jsonData.optString("platformname");
        mtype = jsonData.optInt("type");
        subtype = jsonData.optInt("subtype");
        mTitle = jsonData.optString("title");
        fromFocus = jsonData.optInt("fromFocus");


        // mIsActivity changes only when "isActivity" is present: 1 gives true and any other value
        // false. When the key is absent the previous value, false by default, stays.
        if (jsonData.has("isActivity")) {
            if (jsonData.optInt("isActivity") == 1) {
                mIsActivity = true;
            } else {
                mIsActivity = false;
            }
        }
        if (jsonData.has("prizeInfo")) {
            mPrizeInfo = jsonData.optString("prizeInfo");
        }

        // Any failure while decoding the title leaves the raw title in place.
        try {
            mTitle = Html.fromHtml(mTitle).toString();
        } catch (Exception e) {
        }

        // mContent first gets a plain Html.fromHtml result as a fallback. If span building below
        // throws, that fallback is what attachView shows, and mPicList stays empty.
        String content = ReplyTextBuilder.convertHtmlToText(jsonData.optString("content"));
        mContent = Html.fromHtml(content);

        try {
            mPicList.clear();
            // A topic span click opens its URL with origin 2 added; any failure in building or
            // opening the URL is only printed.
            mContent = TopicCommentSpans.buildContent(content, new TopicCommentSpans.TopicClickListener() {
                @Override
                public void onTopicClick(String str, String url) {
                    try {
                        url = TopicCommentUtils.appendFromOrigin(url, 2);
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                                url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, mPicList);
        } catch (Exception e) {

        }
        // "imgurls" is used only when the content spans gave no pictures, so the two sources are
        // never mixed.
        if (mPicList.isEmpty()) {
            JSONArray mImgArray = jsonData.optJSONArray("imgurls");
            if (mImgArray != null && mImgArray.length() > 0) {
                for (int i = 0; i < mImgArray.length(); i++) {
                    CommentPicsView.CommentPic info = new CommentPicsView.CommentPic();
                    info.parse(mImgArray.optJSONObject(i));
                    mPicList.add(info);
                }
            }
        }
        mBetter = jsonData.optInt("better");
        mAuthortag = jsonData.optInt("authortag");
        mAuthorComment = jsonData.optInt("authorComment");
        mAgree = jsonData.optInt("agree");
        mReplycount = jsonData.optInt("replycount");
        mId = jsonData.optString("commentid");
        mBookid = jsonData.optLong("bid");
        mcreatetime = jsonData.optLong("createtime");
        mlastreplytime = jsonData.optLong("lastreplytime");
        mStatus = jsonData.optInt("status");
        // Read as sent; attachView knows only 0 (liked) and -1 (not liked) and leaves the icon and
        // colour unchanged for any other value.
        mAgreeStatus = jsonData.optInt("agreestatus");

        // mIsReward is true only for a positive reward. For example, 50 gives true, while 0 or a
        // negative value gives false and keeps that value; a missing key gives false and 0.
        if (jsonData.has("reward")) {
            mReward = jsonData.optInt("reward");
            if (mReward > 0) {
                mIsReward = true;
            } else {
                mIsReward = false;
            }
        } else {
            mIsReward = false;
            mReward = 0;
        }

        setCardId(mId);

        // mScore is -1 when "scoreInfo" is absent. When present, the score string is parsed as a
        // float, so "4.5" gives 4.5; a string that is not a number is logged and mScore keeps its
        // earlier value.
        JSONObject json2 = jsonData.optJSONObject("scoreInfo");

        if (json2 != null) {
            try {
                mScore = Float.valueOf(json2.optString("score", "0"));
            } catch (Exception e) {
                Logger.e("BookClubTopicCard", e.getMessage());
            }
            mScore_intro = json2.optString("intro");
        } else {
            mScore = -1;
        }
        JSONObject jsonBook = jsonData.optJSONObject("book");
        if (jsonBook != null) {
            // Gson maps the whole "book" object onto SimpleBookInfo; without the key
            // mSimpleBookInfo is left as it was, null on a new card.
            mSimpleBookInfo = new Gson().fromJson(jsonBook.toString(), SimpleBookInfo.class);
        }
        //话题
        JSONArray aggtopiclist = jsonData.optJSONArray("aggtopiclist");
        // Only the first entry of "aggtopiclist" is used, and only when it has a non-empty name.
        // An entry that is not an object or has no name leaves the earlier bean, while a missing
        // or empty list clears it.
        if (aggtopiclist != null && aggtopiclist.length() > 0) {
            JSONObject topicobj = aggtopiclist.optJSONObject(0);
            if (topicobj != null) {
                String title = topicobj.optString("aggtopicName");
                long topicId = topicobj.optLong("id");
                if (!TextUtils.isEmpty(title)) {
                    mTopicCommentBean = new AggTopicBean(title, topicId);
                }
            }
        } else {
            mTopicCommentBean = null;
        }

        //kol信息解析
        parseKols(jsonData);
        //有回复的逻辑
        parseCommentOfRely(jsonData);
        return true;
    }

    /**
     * Keeps object entries of "hotreplylist" in array order and skips anything else. Each call
     * appends, so the list keeps any items added before.
     */
    private void parseCommentOfRely(JSONObject data) {
        if (data != null) {
            JSONArray relyList = data.optJSONArray("hotreplylist");
            if (relyList != null) {
                for (int i = 0; i < relyList.length(); i++) {
                    JSONObject replyObject = relyList.optJSONObject(i);
                    if (replyObject != null) {
                        ReplyCommentItem item = new ReplyCommentItem();
                        item.parseData(replyObject);
                        mRelyLists.add(item);
                    }
                }
            }
        }
    }

    /**
     * Acts only on the top page. The built reply item is not added to mRelyLists; the visible
     * result is the reply count rising by one through addReplyCount.
     */
    public void addFakeReply(String content, String quoteText, String quoteNickName, String quouteUserId, String contentFilter, int contentType) {
        if (mState == STATE_TOPPAGE) {
            ReplyCommentItem fakeReplyItem = new ReplyCommentItem();
            fakeReplyItem.user = new UserNode();
            LoginUser user = getLoginUser();
            fakeReplyItem.content = content;
            fakeReplyItem.createTime = System.currentTimeMillis();
            fakeReplyItem.user.nickName = user.getNickName();
            fakeReplyItem.quotedUserName = quoteNickName;
            fakeReplyItem.quoteContent = contentFilter;
            fakeReplyItem.quoteType = contentType;
            addReplyCount();
        }
    }

    /**
     * Empty input gives "". When isShowTopTag is true, the title is prefixed with "[置顶] " and only
     * those five characters are coloured. For example, "书评" becomes "[置顶] 书评" with the span
     * covering indices 0 to 5.
     */
    private CharSequence reSetTitle(String strTitle) {
        CharSequence result;
        if (TextUtils.isEmpty(strTitle)) {
            result = "";
        } else {
            if (!isShowTopTag()) {
                result = new SpannableString(strTitle);
            } else {
                final String tag = "[置顶] ";
                SpannableString spannableTitle = new SpannableString(tag + strTitle);
                result = spannableTitle;
                try {
                    spannableTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9595")),
                            0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Always false here, so reSetTitle adds no tag unless a subclass overrides this.
     */
    public boolean isShowTopTag() {
        return false;
    }

    /**
     * One touch listener shared by the content view, so spans in the content can be clicked.
     */
    private final View.OnTouchListener fixClickSpanOnTouchProblemListener = ReplyTextBuilder.createLinkTouchListener();

    /**
     * Binds every view of the card from the parsed fields on each call. Each view's visibility,
     * text and listener is set in both branches, apart from a few noted below, so a recycled view
     * does not keep another card's state.
     */
    @Override
    public void attachView() {
        UserCircleImageView iconImg = (UserCircleImageView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.avatar_img);

        ImageView iconImgMask = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.avatar_img_mask);

        ImageView fanStickerImg = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.img_fans_sticker);
        View bgContainer = ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_container);
        // A fans sticker is shown and clickable when the user node has a sticker URL. The tap
        // opens the book's comments for the sticker's source, and the container's top padding
        // drops to 0 so the sticker takes that space.
        boolean haveSticker = !TextUtils.isEmpty(contentUserNode.fansStickerUrl);
        if (haveSticker) {
            fanStickerImg.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(contentUserNode.fansStickerUrl, fanStickerImg, ImageOptionsProvider.getInstance().getPlaceholderOptions());
            fanStickerImg.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    JumpUtil.openBookComment(getEvnetListener().getFromActivity(), String.valueOf(mBookid), contentUserNode.sourceId, contentUserNode.sourceName, getCtype(), null, "1");
                    RDM.stat("event_Z247", null, ReaderApplication.getApplicationImp());
                }
            });
            resetContainerPaddingTopByStickerHeight(bgContainer, true);
        } else {
            fanStickerImg.setVisibility(View.GONE);
            resetContainerPaddingTopByStickerHeight(bgContainer, false);
        }
        //自定义标签显示（作者或者KOL)
        customUserMark();

        TextView focusTag = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.from_focus);
        focusTag.setVisibility(fromFocus == 1 ? View.VISIBLE : View.GONE);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) focusTag.getLayoutParams();
        // The focus tag sits flush under a sticker and 3dp down otherwise; its exposure stat is
        // reported on every bind of a followed-user card.
        if (fromFocus == 1 && haveSticker) {
            layoutParams.topMargin = 0;
        } else {
            layoutParams.topMargin = DisplayUtils.dpToPx(3.0F);
        }
        if (fromFocus == 1) {
            RDM.stat("event_Z452", null, ReaderApplication.getApplicationImp());
        }

        setAvatarImage(iconImg, contentUserNode.iconUrl, contentUserNode.authorId, null);
        // The avatar and the name both open the author page when the user has authorType above 0
        // and a non-empty authorId. Otherwise they open the user home page by uid. The two
        // handlers report different events.
        iconImgMask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //点头像统计
                if (contentUserNode != null && contentUserNode.authorType > 0 && !TextUtils.isEmpty(contentUserNode.authorId)) {
                    // authorId, nickname and icon URL are put into the query string as they are,
                    // with no encoding.
                    String url = String.format("uniteqqgreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",
                            contentUserNode.authorId, contentUserNode.nickName, contentUserNode.iconUrl);
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url, null);
                        Map<String, String> map = new HashMap<>();
                        map.put("origin", "6");
                        RDM.stat("event_D139", map, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("origin", "3");
                    RDM.stat("event_C286", map, ReaderApplication.getApplicationImp());
                    JumpUtil.goUserHomePage(getEvnetListener().getFromActivity(),
                            contentUserNode.uid, contentUserNode.nickName,
                            contentUserNode.iconUrl, null);
                }
                RDM.stat("event_C306", null, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);

            }
        });
        // 名称
        TextView tv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.username);

        if (contentUserNode.isRedName) {
            tv.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.fans_gift_nickname_red_name_textcolor));
        } else {
            tv.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.usename_textcoolor_selector));
        }
        tv.setText(contentUserNode.nickName);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contentUserNode != null && contentUserNode.authorType > 0 && !TextUtils.isEmpty(contentUserNode.authorId)) {
                    String url = String.format("uniteqqgreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",
                            contentUserNode.authorId, contentUserNode.nickName, contentUserNode.iconUrl);
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url, null);
                        Map<String, String> map = new HashMap<>();
                        map.put("origin", "6");
                        RDM.stat("event_D139", map, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    JumpUtil.goUserHomePage(getEvnetListener().getFromActivity(),
                            contentUserNode.uid, contentUserNode.nickName,
                            contentUserNode.iconUrl, null);
                }
                RDM.stat("event_C307", null, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
        TextView title = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.title);

        //评论内容
        TextView contentTv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.content);


        View titleContainer = ViewHolderUtils.findCachedView(getCardRootView(), R.id.title_container);
        View ivActiveTag = ViewHolderUtils.findCachedView(getCardRootView(), R.id.activity_tag);
        View prizeInfo_container = ViewHolderUtils.findCachedView(getCardRootView(), R.id.prizeInfo_container); //是否是活动
        TextView description_prizeInfo = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_description_prize_event); //活动描述
        // The activity tag and prize text show only for activity cards, and the title container is
        // forced visible then. In the other branch the container is handled only by the title
        // checks below.
        if (mIsActivity) {
            titleContainer.setVisibility(View.VISIBLE);
            ivActiveTag.setVisibility(View.VISIBLE);
            description_prizeInfo.setText(mPrizeInfo);
            prizeInfo_container.setVisibility(View.VISIBLE);
        } else {
            ivActiveTag.setVisibility(View.GONE);
            prizeInfo_container.setVisibility(View.GONE);
        }

        // While mIsMaxReward is true the title text becomes the reward line. For example, mReward
        // 100 shows "打赏100书币" in red. This happens only when a title exists.
        if (!TextUtils.isEmpty(mTitle)) {
            if (mIsMaxReward) {
                StringBuilder titleReward = new StringBuilder();
                titleReward.append("打赏").append(mReward).append("书币");
                title.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(
                        R.color.bookclub_textreb));
                title.setText(reSetTitle(titleReward.toString()));
            } else {
                title.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textblack));
                title.setText(reSetTitle(mTitle));
            }
            titleContainer.setVisibility(View.VISIBLE);
        }
        // The title row is hidden only when there is no title and the card is not an activity.
        if (TextUtils.isEmpty(mTitle) && !mIsActivity) {
            titleContainer.setVisibility(View.GONE);
        }


        contentTv.setOnTouchListener(fixClickSpanOnTouchProblemListener);

        contentTv.setText(EmotionParser.parse(ReaderApplication.getApplicationImp(), mContent, contentTv.getTextSize()));

        // 赞
        TextView agree = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree);
        final ImageView agreeTag = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree_tag);
        // A count of 0 or less shows the "赞" placeholder; anything else shows the formatted
        // number.
        agree.setText(mAgree <= 0 ? "赞" : ""
                + CountFormatter.formatCount((long) mAgree));
        View agreeClickLayout = ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree_clicklayout);
        agreeClickLayout.setOnClickListener(mParaiseListener);

        // 回复
        TextView reply = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply);
        ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply_bottom_count_rl).setOnClickListener(mContentListener);


        // Zero or fewer replies show an empty label, not "0".
        if (mReplycount > 0) {
            reply.setText(CountFormatter.formatCount((long) mReplycount));

        } else {
            reply.setText("");
        }

        // 作者
        ImageView authTagImg = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.bookclub_author_comment_tag);

        // An author comment takes priority over the author tag: with both flags set, the
        // author-comment icon is shown.
        if ((mAuthortag == 1) || (mAuthorComment == 1)) {
            authTagImg.setVisibility(View.VISIBLE);

            if (mAuthorComment == 1) {
                authTagImg.setImageResource(R.drawable.icon_author_comment_tag);
            } else {
                authTagImg.setImageResource(R.drawable.bookclub_author_tag);
            }
        } else {
            authTagImg.setVisibility(View.GONE);
        }
        // 精选or热门
        ImageView theSelectedTag = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.bookclub_theselected_comment_tag);
        // A featured comment shows the selected tag; otherwise 100 or more replies show the hot
        // tag. For example, better 0 with 120 replies shows hot, while 99 replies hides the tag.
        if ((mBetter == 1) || (mReplycount >= 100)) {
            theSelectedTag.setVisibility(View.VISIBLE);
            if (mBetter == 1) {
                theSelectedTag.setImageResource(R.drawable.bookclub_theselected_comment_tag);
            } else {
                theSelectedTag.setImageResource(R.drawable.icon_hot_comment_tag);
            }
        } else {
            theSelectedTag.setVisibility(View.GONE);
        }

        // In the list-like states the whole card opens the reply page. In any other state the card
        // sends the page a reply-status action (5 when liked, 6 when not, none for other values)
        // and drops its background.
        if (mState == STATE_TOPPAGE || mState == STATE_REWARDMORE_CARD || mState == STATE_COMMENT_SQUARE_PAGE) {
            getCardRootView().setOnClickListener(mContentListener);
        } else {

            Bundle bundle = new Bundle();
            NativeUrlBuilder urlBuilder = new NativeUrlBuilder(bundle);

            bundle.putInt("REPLY_FROM", STATE_TOPPAGE);
            bundle.putInt("function_type", 4);
            if (mAgreeStatus == 0) /* 赞了的 */{
                bundle.putInt("REPLY_STATUS", 5);
            } else if (mAgreeStatus == -1) /* 没赞 */{
                bundle.putInt("REPLY_STATUS", 6);
            }
            urlBuilder.doAction(getEvnetListener());

            getCardRootView().setBackgroundDrawable(null);
        }

        agreeTag.setOnClickListener(mParaiseListener);

        // Icon and count colour follow mAgreeStatus; any value other than 0 or -1 leaves them as
        // the recycled view had them.
        if (mAgreeStatus == 0) {

            if (agreeTag != null)
                agreeTag.setImageResource(R.drawable.bookclub_agree_press);
            if (agree != null)
                agree.setTextColor(ReaderApplication.getApplicationImp().getResources()
                        .getColor(R.color.bookclub_textorange));

        } else if (mAgreeStatus == -1) {

            if (agreeTag != null)
                agreeTag.setImageResource(R.drawable.icon_new_agree_normal);
            if (agree != null)
                agree.setTextColor(ReaderApplication.getApplicationImp().getResources()
                        .getColor(R.color.text_color_c103));

        }

        CommentPicsView commentPicsLayout = (CommentPicsView) ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.comment_pics);
        // CommentPicsView decides from mPicList whether it has anything to show, and its result
        // sets the visibility.
        boolean hasPics = commentPicsLayout.bindData(this, mPicList);
        commentPicsLayout.setVisibility(hasPics ? View.VISIBLE : View.GONE);

        final View bookInfoBar = ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_origin_book_info);
        if (mSimpleBookInfo == null) {
            bookInfoBar.setVisibility(View.GONE);
        } else {
            bookInfoBar.setVisibility(View.VISIBLE);
            // Must run after the picture view's visibility is set: the book bar shows its own
            // cover only when the comment shows no pictures.
            boolean isNoPic = commentPicsLayout.getVisibility() != View.VISIBLE;
            attachBookInfoView(mSimpleBookInfo, bookInfoBar, isNoPic);
        }
        View divider = ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_divider);
        try {
            // The divider is hidden right after a refresh or title card. Any exception, such as a
            // missing last card name, leaves the divider as it was.
            if (getLastCardName().equals(FindPageCardNames.refreshCardName) || getLastCardName().equals(FindPageCardNames.titleCardName)) {
                if (divider != null) {
                    divider.setVisibility(View.GONE);
                }
            } else {
                if (divider != null) {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {

        }
        // The KOL row mode depends on the page name in the bound page's arguments: 1 for the
        // comment square and discovery comment detail, 8 for the book club main page. Other pages
        // leave it unset.
        if (getBindPage() != null && getBindPage().getArguments() != null) {
            String pageName = getBindPage().getArguments().getString("KEY_JUMP_PAGENAME");
            if (pageName.equals("page_name_book_comment_square")) {
                showKolLayout(1);
            } else if (pageName.equals("discovery_comment_detail")) {
                showKolLayout(1);
            }
            if (pageName.equals("bookclubmain")) {
                showKolLayout(8);
            }
        }

        try {
            showRelayView();
            // Hot replies and their padding are set together; if showing replies throws, the
            // bottom padding is left unchanged.
            if (mRelyLists != null && mRelyLists.size() > 0) {
                resetContainerPaddingBottomByReplyCount(bgContainer, true);
            } else {
                resetContainerPaddingBottomByReplyCount(bgContainer, false);
            }
        } catch (Exception e) {

        }

        TopicCommentTagView topicCommentTagView = (TopicCommentTagView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_tag);
        // The topic tag is visible only when the view accepts the bean; a null mTopicCommentBean
        // is passed through as it is.
        boolean bindTagResult = topicCommentTagView.bindTag(getEvnetListener(), mTopicCommentBean);
        topicCommentTagView.setVisibility(bindTagResult ? View.VISIBLE : View.GONE);
        // Reported once per bind, so rebinding a recycled card counts as a new exposure.
        onFindPageExporeStat();
    }

    /**
     * Shows the hot-reply block with up to two lines and hides it when there are none. The block
     * opens the reply page through mContentListener.
     */
    private void showRelayView() {
        RelativeLayout outReplyRl = (RelativeLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.out_reply_rl);
        outReplyRl.setOnClickListener(mContentListener);

        TextView outReplyFirst = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.out_reply_1);
        TextView outReplySecond = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.out_reply_2);

        if (mRelyLists != null && mRelyLists.size() > 0) {
            outReplyRl.setVisibility(View.VISIBLE);

            // Inside the non-empty branch the first line is always shown. The second line is shown
            // only when there are at least two replies, so one reply hides it.
            if (mRelyLists.size() >= 1) {
                ReplyCommentItem mFirstItem = mRelyLists.get(0);
                outReplyFirst.setVisibility(View.VISIBLE);
                showReplay(outReplyFirst, mFirstItem);
            } else {
                outReplyFirst.setVisibility(View.GONE);
            }
            if (mRelyLists.size() >= 2) {
                ReplyCommentItem mSecondItem = mRelyLists.get(1);
                outReplySecond.setVisibility(View.VISIBLE);
                showReplay(outReplySecond, mSecondItem);
            } else {
                outReplySecond.setVisibility(View.GONE);
            }


        } else {
            outReplyRl.setVisibility(View.GONE);
        }
        // Reported on every bind, even when the block is hidden.
        RDM.stat("event_C311", null, ReaderApplication.getApplicationImp());
    }

    private void showReplay(TextView textView, ReplyCommentItem item) {
        //XXXX回复YYYYY+xxx
        if (item != null) {

            ReplyInfo replyInfo = null;
            // An author reply links by authorId, anyone else by uid. Without a nickname no
            // author link is built.
            if (!TextUtils.isEmpty(item.getUser().nickName)) {
                replyInfo = new ReplyInfo(item.getUser().nickName,
                        item.getUser().authorType == 1 ? item.getUser().authorId : item.getUser().uid,
                        item.getUser().authorType == 1);
            }

            ReplyInfo replyOfReplyInfo = null;
            // The quoted part appears only when the reply quotes text. Its link is godLink when
            // quoteIsGod is set, else the normal link.
            if (!TextUtils.isEmpty(item.quoteContent)) {
                replyOfReplyInfo = new ReplyInfo(item.quoteContent,
                        item.quoteIsGod ? item.godLink : item.link,
                        item.quoteIsGod);
            }

            CharSequence text = ReplyTextBuilder.buildReplyText(getEvnetListener().getFromActivity(),
                    item.content, replyInfo, replyOfReplyInfo, textView.getTextSize());

            textView.setText(text);
            // A new link-touch listener is set on every call so the spans from buildReplyText can
            // be clicked.
            textView.setOnTouchListener(ReplyTextBuilder.createLinkTouchListener());
        }
    }

    /**
     * 作者和kol显示
     */
    private void customUserMark() {
        // An author mark replaces the KOL row: any non-zero authorType shows the author icon, and
        // in that branch the KOL layout's visibility is left unchanged.
        boolean isAuthor = contentUserNode.authorType != 0;
        boolean hasKol = !TextUtils.isEmpty(contentUserNode.kolInfo);
        LinearLayout mUserMarkLayout = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_user_mark);
        ImageView authorMark = (ImageView) ViewHolderUtils.findCachedView(mUserMarkLayout, R.id.iv_author_mark);
        KOLLayout kolLayout = (KOLLayout) ViewHolderUtils.findCachedView(mUserMarkLayout, R.id.layout_kol_mark);
        if (isAuthor) {//作者
            authorMark.setVisibility(View.VISIBLE);
            authorMark.setImageResource(R.drawable.bookclub_comment_user_tag_author);
        } else {
            authorMark.setVisibility(View.GONE);
            // Errors while setting up the KOL layout are ignored, so a bad kolInfo only leaves the
            // row as it was.
            try {//kol
                if (hasKol) {
                    kolLayout.setVisibility(View.VISIBLE);
                    kolLayout.setFromActivity(getEvnetListener().getFromActivity());
                    kolLayout.setData(contentUserNode.kolInfo, 0);
                } else {
                    kolLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Binds the source-book bar. hasNoImg is true when the comment shows no pictures.
     */
    private void attachBookInfoView(final SimpleBookInfo simpleBookInfo, View bookInfoBar, boolean hasNoImg) {
        if (simpleBookInfo != null) {
            ImageView ivBookCover = (ImageView) bookInfoBar.findViewById(R.id.iv_book_cover);
            TextView tvBookName = (TextView) bookInfoBar.findViewById(R.id.tv_book_name);
            TextView tvBookCommentTag = (TextView) bookInfoBar.findViewById(R.id.tv_book_comment_tag);
            TextView tvBookCommentNum = (TextView) bookInfoBar.findViewById(R.id.tv_book_comment_num);
            TextView tvBookFansTag = (TextView) bookInfoBar.findViewById(R.id.tv_book_fans_tag);
            TextView tvBookFansNum = (TextView) bookInfoBar.findViewById(R.id.tv_book_fans_num);
            TextView tvBookRankTag = (TextView) bookInfoBar.findViewById(R.id.tv_book_rank_tag);
            TextView tvBookRankNum = (TextView) bookInfoBar.findViewById(R.id.tv_book_rank_num);
            ImageView tvBookType = (ImageView) bookInfoBar.findViewById(R.id.comment_book_type_icon);
            RelativeLayout originBookInfo = (RelativeLayout) bookInfoBar.findViewById(R.id.rl_origin_book_info);

            // Without comment pictures the bar shows the cover and, for cover type 3, the comic
            // icon. With pictures the cover is hidden and the name is wrapped in 《》.
            if (hasNoImg) {
                ivBookCover.setVisibility(View.VISIBLE);
                // An empty cover URL from the server is rebuilt from the book id and cover type;
                // an unknown type gives "" to the image loader.
                String coverUrl = TextUtils.isEmpty(simpleBookInfo.getCoverUrl()) ?
                        getCoverUrlById(simpleBookInfo.getBookId(), simpleBookInfo.getCoverType()) : simpleBookInfo.getCoverUrl();
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(coverUrl, ivBookCover, ImageOptionsProvider.getInstance().getImageLoadingOptions());
                // 3：漫画
                if (simpleBookInfo.getCoverType() == 3) {
                    tvBookType.setImageResource(R.drawable.comic_book_icon);
                    tvBookType.setVisibility(View.VISIBLE);
                } else {
                    tvBookType.setVisibility(View.GONE);
                }
                tvBookName.setText(simpleBookInfo.getName());
            } else {
                ivBookCover.setVisibility(View.GONE);
                tvBookType.setVisibility(View.GONE);
                tvBookName.setText("《" + simpleBookInfo.getName() + "》");
            }


            // A count of -1 marks a missing value. A missing comment count blanks the label text
            // and hides the number, while missing fans or rank values hide both label and number.
            if (simpleBookInfo.getCommentCount() == -1) {
                tvBookCommentTag.setText("");
                tvBookCommentNum.setVisibility(View.GONE);
            } else {
                tvBookCommentTag.setText("书评");
                tvBookCommentNum.setVisibility(View.VISIBLE);
                tvBookCommentNum.setText(CountFormatter.formatCount(simpleBookInfo.getCommentCount()));
            }

            if (simpleBookInfo.getFansCount() == -1) {
                tvBookFansTag.setVisibility(View.GONE);
                tvBookFansNum.setVisibility(View.GONE);
            } else {
                tvBookFansTag.setVisibility(View.VISIBLE);
                tvBookFansNum.setVisibility(View.VISIBLE);
                tvBookFansNum.setText(CountFormatter.formatCount(simpleBookInfo.getFansCount()));
            }

            if (simpleBookInfo.getRankNum() == -1) {
                tvBookRankTag.setVisibility(View.GONE);
                tvBookRankNum.setVisibility(View.GONE);
            } else {
                tvBookRankTag.setVisibility(View.VISIBLE);
                tvBookRankNum.setVisibility(View.VISIBLE);
                tvBookRankNum.setText(CountFormatter.formatCount(simpleBookInfo.getRankNum()));
            }

            bookInfoBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String jumpUrl = simpleBookInfo.getJumpUrl();
                    // Only a URL that URLCenter matches is opened; the stats below are reported
                    // whether or not it opened.
                    if (URLCenter.isMatchQURL(jumpUrl)) {
                        try {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumpUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mState == STATE_COMMENT_SQUARE_PAGE) {
                        // 书评广场，点击分享来源书
                        RDM.stat("event_Z187", null, ReaderApplication.getApplicationImp());
                    }
                    RDM.stat("event_C308", null, ReaderApplication.getApplicationImp());
                    StatProxy.onClick(v);
                }
            });
        }
    }

    /**
     * 按封面类型拼出封面地址：1 小说，2 UGC，3 漫画
     */
    private String getCoverUrlById(long bookId, int coverType) {
        String cover = "";
        // The cover URL depends on the type: type 1 uses the default size, type 2 a width of 150,
        // and type 3 a 41 by 54 dp size turned into pixels. Any other type returns "".
        switch (coverType) {
            case 1:
                cover = DisplayUtils.getCoverUrl(bookId);
                break;
            case 2:
                cover = DisplayUtils.getCoverUrl(bookId, false, 150);
                break;
            case 3:
                cover = DisplayUtils.getCoverUrl(bookId, DisplayUtils.dpToPx(41.0F), DisplayUtils.dpToPx(54.0F));
                break;
        }
        return cover;
    }

    /**
     * The card's signal is the comment id, the same value parseData gives setCardId.
     */
    @Override
    public String getSignal() {
        return mId;
    }
}
