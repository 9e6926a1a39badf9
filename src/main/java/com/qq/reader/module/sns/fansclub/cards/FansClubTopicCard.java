/*
 * Turns one comment's JSON into a card that shows the writer, the text, pictures, tags, a rating
 * and agree and reply counts, and handles taps on them. parseData fills the public fields first;
 * attachView then reads only those fields to bind the cached views, so it must run after parsing.
 * Agreeing is optimistic: doAgreeOnMainThread changes the count and icon at once and sends a
 * ParaiseTask, and doUnAgreeOnMainThread rolls that back if the server answers with an unexpected
 * code or the request fails. mAgreeStatus and mAgree are the state these two methods share with
 * attachView. Taps on the text, the reply area or the card open the comment detail; taps on the
 * avatar, the name or the fans sticker open other pages.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ParaiseTask;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.TimeUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.widget.ReaderRatingBar;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.ReplyItem;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.view.CommentPicsView;
import com.qq.reader.module.sns.bookcomment.bean.SimpleBookInfo;
import com.qq.reader.module.sns.reply.format.ReplyTextBuilder;
import com.qq.reader.module.topiccomment.bean.AggTopicBean;
import com.qq.reader.module.topiccomment.utils.TopicCommentSpans;
import com.qq.reader.module.topiccomment.utils.TopicCommentUtils;
import com.qq.reader.module.topiccomment.view.TopicCommentTagView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.anim.AgreeAnimPopup;
import com.qq.reader.widget.UserCircleImageView;
import com.qq.reader.widget.kol.KOLLayout;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment card whose fields are written by parseData and by the agree and reply handlers, and
 * read back whenever attachView rebinds the views.
 */
public class FansClubTopicCard extends BaseCommentCard {
    /**
     * Set on the content TextView in attachView, so the clickable topic spans in the text respond
     * to taps.
     */
    private final View.OnTouchListener fixClickSpanOnTouchProblemListener = ReplyTextBuilder.createLinkTouchListener();
    /**
     * A zero-length array used only as the monitor for the agree and un-agree methods, so that
     * their changes to mAgreeStatus, mAgree and the views don't interleave.
     */
    private byte[] lock = new byte[0];
    /**
     * The "reward" value from the JSON; mIsReward is true only when this is above 0. When the key
     * is absent, both are reset to 0 and false.
     */
    public int mReward;
    public int mtype;
    public int subtype;
    public int mAuthortag;
    /**
     * When either this or mAuthortag is 1, the author tag is shown. If both are 1, the
     * author-comment icon is the one used.
     */
    public int mAuthorComment;
    /**
     * The agree count. Wherever the text is built from the count, 0 or less shows a fixed word
     * instead of a number.
     */
    public int mAgree;
    /**
     * A value of 1 shows the selected tag, which takes priority over the hot tag that 100 or more
     * replies would show.
     */
    public int mBetter;
    public int mReplycount;
    /**
     * The server's comment id. While it is empty, a tap on the text only shows the comment_sending
     * toast, and agreeing changes nothing beyond its stat.
     */
    public String mId;
    public String mTitle;
    public UserNode contentUserNode;
    public CharSequence mContent;
    /**
     * Filled either by the spans built from the content or, if that gives no pictures, from
     * "imgurls". It is cleared on each parse.
     */
    public List<CommentPicsView.CommentPic> mPicList = new CopyOnWriteArrayList();
    /**
     * 0 means this user has already agreed: the pressed icon and orange text are shown, and a new
     * tap only shakes the icon. -1 means the user has not agreed. attachView leaves the icon
     * untouched for any other value.
     */
    public int mAgreeStatus = -1;
    /**
     * When mlastreplytime is above 0 it is shown instead of this, so the card shows the latest
     * activity.
     */
    public long mcreatetime;
    public long mlastreplytime;
    public int mStatus;
    public long mBookid;
    public boolean mIsReward = false;
    public boolean mIsActivity = false;
    /**
     * Both animations are loaded once per card from the application context. The shake animation
     * plays when the user taps agree on a comment that is already agreed.
     */
    private Animation mAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
    private Animation mUnAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);
    /**
     * This is -1 when there is no "scoreInfo" object. The rating row is shown only for values of 1
     * or more, so both -1 and 0 hide it.
     */
    public float mScore;
    public String mScore_intro;
    /**
     * Loaded once, when the class is first initialised, and handed to the rating bar so that it
     * can label the score.
     */
    public static final String[] mRatingTextArray = ReaderApplication.getApplicationImp().getResources().getStringArray(R.array.rating_score_intro);
    public SimpleBookInfo mSimpleBookInfo;
    public String mPrizeInfo;
    /**
     * Parsed from the first "aggtopiclist" entry. mForceTopicBean, when it is not null, is shown
     * in its place.
     */
    public AggTopicBean mTopicCommentBean;
    public AggTopicBean mForceTopicBean;
    /**
     * Opens the comment detail when mId is set; otherwise it shows a "sending" toast. The click
     * stats are recorded in both cases.
     */
    protected View.OnClickListener mContentListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (FansClubTopicCard.this.mId == null || FansClubTopicCard.this.mId.length() <= 0) {
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.comment_sending), 0).show();
            } else {
                if (FansClubTopicCard.this.mIsActivity) {
                    RDM.stat("event_E7", null, ReaderApplication.getApplicationImp());
                }
                int mType = FansClubTopicCard.this.getCtype();
                // The flag before the zero argument is true only for a tap on the reply area when
                // there is at least one reply. For example, a tap on reply_clicklayout with 3
                // replies gives true, while a tap on the card root with 3 replies gives false.
                JumpUtil.openCommentDetail(FansClubTopicCard.this.getEvnetListener().getFromActivity(), Long.valueOf(FansClubTopicCard.this.mBookid), FansClubTopicCard.this.mId, mType, FansClubTopicCard.this.contentUserNode.uid, 2, 20, ((v.getId() != R.id.reply_clicklayout || FansClubTopicCard.this.mReplycount <= 0) ? false : true), 0, new JumpActivityParameter().setRequestCode(20100));
            }
            // Recorded even when the toast was shown and nothing was opened.
            doStatClick();

            StatProxy.trackClick(v);
        }

    };

    /**
     * The listener of a tap on the comment (its text or its replies' area): it opens the comment;
     * a kind of card that opens it otherwise makes its own.
     */
    protected View.OnClickListener createContentListener() {
        return mContentListener;
    }

    /**
     * Agrees straight away when the user is logged in. Otherwise it queues the agree as the
     * activity's next login task and starts the login; if there is no event listener or activity,
     * the tap does nothing beyond its stat.
     */
    private View.OnClickListener mParaiseListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!isLogin()) {
                if (FansClubTopicCard.this.getEvnetListener() != null) {
                    // The activity must be a ReaderBaseActivity, because the login-callback and
                    // startLogin calls below belong to that type.
                    ReaderBaseActivity activity = (ReaderBaseActivity) FansClubTopicCard.this.getEvnetListener().getFromActivity();
                    if (activity != null) {
                        activity.setLoginNextTask(new LoginCallback2() {
                            @Override
                            public void onLoginResult(int resultCode) {
                                switch (resultCode) {
                                    // The agree runs after the login only for result code 1. Every
                                    // other code drops it.
                                    case 1:
                                        FansClubTopicCard.this.doAgreeOnMainThread();
                                        return;
                                    default:
                                        return;
                                }
                            }
                        });
                        activity.startLogin();
                    }
                }
            } else {
                FansClubTopicCard.this.doAgreeOnMainThread();
            }
            StatProxy.trackClick(v);
        }
    };

    public FansClubTopicCard(BaseNativePage page, String id, int ctype) {
        super(page, id, ctype);
    }

    /**
     * When the comment is already agreed (status 0), this only shakes the icon and recolours the
     * text, without sending a request. Otherwise it sets status 0, adds one to mAgree, shows the
     * pressed icon and the popup, and sends the request. The UI is updated before the server has
     * answered.
     */
    public void doAgreeOnMainThread() {
        synchronized (this.lock) {
            TextView zan = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree);
            final ImageView zanAnim = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree_tag);
            final View clickTarget = ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree_clicklayout);
            // Counted before the id check, so a tap on a comment that has not been sent yet is
            // still recorded.
            RDM.stat("event_C177", null, ReaderApplication.getApplicationImp());
            if (!TextUtils.isEmpty(this.mId)) {
                if (this.mAgreeStatus == 0) {
                    if (zanAnim != null) {
                        zanAnim.startAnimation(this.mUnAgreeAnimaiton);
                        // Keeps the icon from taking taps while the shake runs, and gives them
                        // back when it ends.
                        this.mUnAgreeAnimaiton.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                                zanAnim.setClickable(false);
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                zanAnim.setClickable(true);
                            }
                        });
                    }
                    if (zan != null) {
                        zan.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
                    }
                } else {
                    // Set before the request is sent, so a second tap while the request is still
                    // pending takes the shake branch and doesn't send a second request.
                    this.mAgreeStatus = 0;
                    if (zan != null) {
                        FansClubTopicCard fansClubTopicCard = FansClubTopicCard.this;
                        fansClubTopicCard.mAgree = fansClubTopicCard.mAgree + 1;
                        // For example, 4 becomes 5 and is shown through CountFormatter. The fixed
                        // word appears only if the count is still 0 or less after the increment.
                        zan.setText(this.mAgree <= 0 ? "赞" : "" + CountFormatter.format((long) this.mAgree));
                    }
                    if (zanAnim != null) {
                        zanAnim.setImageResource(R.drawable.bookclub_agree_press);
                        AgreeAnimPopup.showNormal(getEvnetListener().getFromActivity(), zanAnim, clickTarget, true);
                    }
                    if (zan != null) {
                        zan.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
                    }
                    // Sends the comment id, the book id and the card type. Only the callback below
                    // can undo the optimistic change.
                    TaskScheduler.getInstance().execute(new ParaiseTask(new ReaderTaskCallback() {
                        public void onConnectionRecieveData(ReaderProtocolTask readerTask, String msg, long l) {
                            try {
                                JSONObject ret = new JSONObject(msg);
                                if (ret == null) {
                                    return;
                                }
                                int code = ret.optInt("code");
                                // Codes 0 and 1 both count as success. Any other code, such as -1,
                                // rolls back the agree.
                                if (code != 0 && code != 1) {
                                    // The rollback changes views, so it is posted to the main
                                    // looper rather than run inside the callback.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                            FansClubTopicCard.this.doUnAgreeOnMainThread();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that cannot be parsed is treated the same way as a
                                // connection error, so it also rolls back.
                                onConnectionError(readerTask, e);
                            }
                        }

                        public void onConnectionError(ReaderProtocolTask readerTask, Exception e) {
                            Logger.d("TPush", "onConnectionError " + e);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    FansClubTopicCard.this.doUnAgreeOnMainThread();
                                }
                            });
                        }
                    }, this.mBookid, this.mId, FansClubTopicCard.this.getCtype()));
                }
            }
        }
    }

    /**
     * Undoes an optimistic agree. The failure toast is shown even when mId is empty, but the
     * count, icon, colour and status are restored only when it is not empty.
     */
    public void doUnAgreeOnMainThread() {
        synchronized (this.lock) {
            CustomToast.makeToast(ReaderApplication.getApplicationImp(), "点赞失败", 0).show();
            if (!TextUtils.isEmpty(this.mId)) {
                TextView zan = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree);
                // The count is lowered only while it is above 0, so 5 becomes 4 and 1 becomes 0. The
                // icon, the colour and mAgreeStatus are reset whatever the count.
                if (this.mAgreeStatus == 0 && zan != null && this.mAgree > 0) {
                    FansClubTopicCard fansClubTopicCard = FansClubTopicCard.this;
                    fansClubTopicCard.mAgree = fansClubTopicCard.mAgree - 1;
                    zan.setText(this.mAgree <= 0 ? "赞" : "" + CountFormatter.format((long) this.mAgree));
                }
                ImageView zanAnim = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree_tag);
                if (zanAnim != null) {
                    zanAnim.setImageResource(R.drawable.icon_new_agree_normal);
                }
                if (zan != null) {
                    zan.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103));
                }
                // Setting the status back to -1 means the next tap takes the full agree branch
                // again and sends a new request.
                this.mAgreeStatus = -1;
            }
        }
    }

    public int getResLayoutId() {
        return R.layout.fansclubtopic_layout;
    }

    public String getCommentId() {
        return this.mId;
    }

    /**
     * The reply count is raised only when the reply view is found, so the field and what is shown
     * stay the same. The count is always shown as a number here.
     */
    public void addReplyCount() {
        TextView reply = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply);
        if (reply != null) {
            this.mReplycount++;
            reply.setText(CountFormatter.format((long) this.mReplycount));
        }
    }

    /**
     * Like addReplyCount, this changes the count only when the view exists. It always writes the
     * formatted number, even where attachView would show the fixed word.
     */
    public void addAgreeCount() {
        TextView agree = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree);
        if (agree != null) {
            this.mAgree++;
            agree.setText(CountFormatter.format((long) this.mAgree));
        }
    }

    /**
     * Copies every field from the comment JSON. Missing numbers become 0 and missing strings
     * become empty, except where noted. It always returns true.
     */
    protected boolean parseData(JSONObject json) {
        this.contentUserNode = new UserNode(json.optJSONObject("user"));
        this.mtype = json.optInt("type");
        this.subtype = json.optInt("subtype");
        this.mTitle = json.optString("title");
        try {
            // Decodes HTML entities in the title. If the decoding throws, the raw title is kept.
            this.mTitle = Html.fromHtml(this.mTitle).toString();
        } catch (Exception e) {
        }
        String content = ReplyTextBuilder.convertHtmlToText(json.optString("content"));
        // A plain HTML rendering is set first, so the content still has text if the span building
        // below throws.
        this.mContent = Html.fromHtml(content);
        try {
            // The list is cleared first so that a repeated parse doesn't duplicate pictures.
            // buildContent may add the pictures it finds in the content to this list.
            this.mPicList.clear();
            this.mContent = TopicCommentSpans.buildContent(content, new TopicCommentSpans.TopicClickListener() {
                @Override
                public void onTopicClick(String name, String url) {
                    try {
                        // A tap on a topic span opens its URL with an origin of 2 added to it. Any
                        // failure is only printed.
                        URLCenter.excuteURL(FansClubTopicCard.this.getEvnetListener().getFromActivity(), TopicCommentUtils.appendFromOrigin(url, 2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, this.mPicList);
        } catch (Exception e2) {
        }
        // "imgurls" is read only when the content itself gave no pictures, so the two sources are
        // never merged.
        if (this.mPicList.isEmpty()) {
            JSONArray imgs = json.optJSONArray("imgurls");
            if (imgs != null && imgs.length() > 0) {
                for (int i = 0; i < imgs.length(); i++) {
                    CommentPicsView.CommentPic pic = new CommentPicsView.CommentPic();
                    pic.parse(imgs.optJSONObject(i));
                    this.mPicList.add(pic);
                }
            }
        }
        this.mBetter = json.optInt("better");
        this.mAuthortag = json.optInt("authortag");
        this.mAuthorComment = json.optInt("authorComment");
        this.mAgree = json.optInt("agree");
        this.mReplycount = json.optInt("replycount");
        this.mId = json.optString("commentid");
        this.mBookid = json.optLong("bid");
        this.mcreatetime = json.optLong("createtime");
        this.mlastreplytime = json.optLong("lastreplytime");
        this.mStatus = json.optInt("status");
        this.mAgreeStatus = json.optInt("agreestatus");
        if (json.has("reward")) {
            this.mReward = json.optInt("reward");
            if (this.mReward > 0) {
                this.mIsReward = true;
            } else {
                this.mIsReward = false;
            }
        } else {
            this.mIsReward = false;
            this.mReward = 0;
        }
        // Registers the comment id as the card's id. getSignal and getCommentId return the same
        // value.
        setCardId(this.mId);
        JSONObject scoreInfo = json.optJSONObject("scoreInfo");
        if (scoreInfo != null) {
            try {
                // Parses the score from a string, so "4.5" gives 4.5, and a missing key gives "0",
                // which hides the rating. If the string can't be parsed, the error is logged and
                // mScore keeps its earlier value.
                this.mScore = Float.valueOf(scoreInfo.optString("score", "0")).floatValue();
            } catch (Exception e3) {
                Logger.e("BookClubTopicCard", e3.getMessage());
            }
            this.mScore_intro = scoreInfo.optString("intro");
        } else {
            this.mScore = -1.0f;
        }
        JSONObject book = json.optJSONObject("book");
        if (book != null) {
            // Gson maps the "book" object onto SimpleBookInfo. When the key is absent, any earlier
            // value is kept.
            this.mSimpleBookInfo = new Gson().fromJson(book.toString(), SimpleBookInfo.class);
        }
        // The flag is updated only when the key is present: 1 makes it true and any other value
        // makes it false. Without the key, the earlier value stays.
        if (json.has("isActivity")) {
            if (json.optInt("isActivity") == 1) {
                this.mIsActivity = true;
            } else {
                this.mIsActivity = false;
            }
        }
        // mPrizeInfo stays null unless the key exists. That null is what keeps the reward
        // container hidden in attachView.
        if (json.has("prizeInfo")) {
            this.mPrizeInfo = json.optString("prizeInfo");
        }
        // Only the first topic entry is used, and only if its name is not empty. A missing or
        // empty array clears the topic, but an entry with an empty name leaves the earlier topic
        // in place.
        JSONArray jsonArray = json.optJSONArray("aggtopiclist");
        if (jsonArray != null && jsonArray.length() > 0) {
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            if (jsonObject != null) {
                String aggtopicName = jsonObject.optString("aggtopicName");
                long cmtTopicId = jsonObject.optLong("id");
                if (!TextUtils.isEmpty(aggtopicName)) {
                    this.mTopicCommentBean = new AggTopicBean(aggtopicName, cmtTopicId);
                }
            }
        } else {
            this.mTopicCommentBean = null;
        }
        parseKols(json);
        return true;
    }

    /**
     * Builds a reply locally from the logged-in user's nickname, the given uid, icon, author flag,
     * content and attachment URL, stamped with the current time, and then raises the reply count.
     * Any JSON error is only printed, and the count is raised anyway.
     */
    public void addFakeReply(String name, String uuid, String iconUrl, String content, String attachInfoUrl, int isAuthor) {
        ReplyItem reply = new ReplyItem();
        LoginUser logonUser = getLoginUser();
        try {
            // the reply as the server would send it: its text and its writer
            JSONObject user = new JSONObject().put("nickname", logonUser.getNickName()).put("uid", uuid)
                    .put("icon", iconUrl).put("isauthor", isAuthor);
            reply.parseData(new JSONObject().put("content", content).put("user", user)
                    .put("time", System.currentTimeMillis()).put("attachInfoUrl", attachInfoUrl));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addReplyCount();
    }

    /**
     * With a sticker shown, the top padding is 0. Without one, it is the
     * comment_layout_padding_top dimension. The other three sides are kept as they are.
     */
    private void resetContainerPaddingTopByStickerHeight(View container, boolean isShowSticker) {
        if (container != null) {
            if (isShowSticker) {
                container.setPadding(container.getPaddingLeft(), 0, container.getPaddingRight(), container.getPaddingBottom());
            } else {
                container.setPadding(container.getPaddingLeft(), ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.comment_layout_padding_top), container.getPaddingRight(), container.getPaddingBottom());
            }
        }
    }

    /**
     * Binds every view from the parsed fields and sets the click listeners again on each bind. It
     * ends by recording the show stat, so each bind counts as one show.
     */
    public void attachView() {
        boolean hasPics = false;
        UserCircleImageView avator_icon = (UserCircleImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.avatar_img);
        ImageView avator_mask = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.avatar_img_mask);
        final ImageView fans_mask = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.img_fans_sticker);
        final View mLayoutContainer = ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_container);
        TextView activity_tag = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.activity_tag);
        // The sticker and its click are set up only when the writer has a sticker URL. The
        // container's top padding is chosen to match.
        if (!TextUtils.isEmpty(this.contentUserNode.fansStickerUrl)) {
            fans_mask.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(this.contentUserNode.fansStickerUrl, fans_mask, ImageOptionsProvider.getInstance().getPlaceholderOptions());
            fans_mask.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    JumpUtil.openFansGiftDetail(FansClubTopicCard.this.getEvnetListener().getFromActivity(), String.valueOf(FansClubTopicCard.this.mBookid), FansClubTopicCard.this.contentUserNode.stickerJumpId, FansClubTopicCard.this.contentUserNode.stickerJumpExtra, FansClubTopicCard.this.getCtype(), null, "1");
                    RDM.stat("event_Z247", null, ReaderApplication.getApplicationImp());
                }
            });
            resetContainerPaddingTopByStickerHeight(mLayoutContainer, true);
        } else {
            fans_mask.setVisibility(View.GONE);
            resetContainerPaddingTopByStickerHeight(mLayoutContainer, false);
        }
        customUserMark();
        setAvatarImage(avator_icon, this.contentUserNode.iconUrl, this.contentUserNode.authorId, null);
        // When the writer has an authorType above 0 and an authorId, this opens the author's main
        // page through a native-page link and records the D139 stat. Otherwise it opens the user
        // page by uid and records the C286 stat. Z282 is recorded in both cases.
        avator_mask.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (FansClubTopicCard.this.contentUserNode == null || FansClubTopicCard.this.contentUserNode.authorType <= 0 || TextUtils.isEmpty(FansClubTopicCard.this.contentUserNode.authorId)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("origin", "3");
                    RDM.stat("event_C286", map, ReaderApplication.getApplicationImp());
                    JumpUtil.openAuthorPage(FansClubTopicCard.this.getEvnetListener().getFromActivity(), FansClubTopicCard.this.contentUserNode.uid, FansClubTopicCard.this.contentUserNode.nickName, FansClubTopicCard.this.contentUserNode.iconUrl, null);
                } else {
                    // The authorId, nickname and icon URL are put into the link as they are,
                    // without URL encoding.
                    String jumpUrl = String.format("uniteqqgreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", new Object[]{FansClubTopicCard.this.contentUserNode.authorId, FansClubTopicCard.this.contentUserNode.nickName, FansClubTopicCard.this.contentUserNode.iconUrl});
                    try {
                        URLCenter.excuteURL(FansClubTopicCard.this.getEvnetListener().getFromActivity(), jumpUrl, null);
                        HashMap<String, String> statMap = new HashMap<>();
                        statMap.put("origin", "6");
                        RDM.stat("event_D139", statMap, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                RDM.stat("event_Z282", null, ReaderApplication.getApplicationImp());
                StatProxy.trackClick(v);
            }
        });
        TextView userName = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.username);
        if (this.contentUserNode.isRedName) {
            userName.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.fans_gift_nickname_red_name_textcolor));
        } else {
            userName.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.usename_textcoolor_selector));
        }
        userName.setText(this.contentUserNode.nickName);
        // Uses the same routing as the avatar, but records only the click tracking stat, not the
        // RDM stats.
        userName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (FansClubTopicCard.this.contentUserNode == null || FansClubTopicCard.this.contentUserNode.authorType <= 0 || TextUtils.isEmpty(FansClubTopicCard.this.contentUserNode.authorId)) {
                    JumpUtil.openAuthorPage(FansClubTopicCard.this.getEvnetListener().getFromActivity(), FansClubTopicCard.this.contentUserNode.uid, FansClubTopicCard.this.contentUserNode.nickName, FansClubTopicCard.this.contentUserNode.iconUrl, null);
                } else {
                    String jumpUrl = String.format("uniteqqgreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", new Object[]{FansClubTopicCard.this.contentUserNode.authorId, FansClubTopicCard.this.contentUserNode.nickName, FansClubTopicCard.this.contentUserNode.iconUrl});
                    try {
                        URLCenter.excuteURL(FansClubTopicCard.this.getEvnetListener().getFromActivity(), jumpUrl, null);
                        HashMap<String, String> statMap = new HashMap<>();
                        statMap.put("origin", "6");
                        RDM.stat("event_D139", statMap, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                StatProxy.trackClick(v);
            }
        });
        if (this.mIsActivity) {
            activity_tag.setVisibility(View.VISIBLE);
        } else {
            activity_tag.setVisibility(View.GONE);
        }
        // The container is shown only when parseData found a "prizeInfo" key, even if its value is
        // empty.
        if (this.mPrizeInfo != null) {
            View rewardContainer = ViewHolderUtils.findCachedView(getCardRootView(), R.id.reward_container);
            TextView rewardDesc = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_description_prize_event);
            rewardContainer.setVisibility(View.VISIBLE);
            rewardDesc.setText(this.mPrizeInfo);
        } else {
            ViewHolderUtils.findCachedView(getCardRootView(), R.id.reward_container).setVisibility(View.GONE);
        }
        TextView datetime = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.publishtime);
        // For example, a lastreplytime of 0 falls back to createtime, while any later reply time
        // replaces it.
        if (this.mlastreplytime > 0) {
            datetime.setText(TimeUtils.formatTime(this.mlastreplytime));
        } else {
            datetime.setText(TimeUtils.formatTime(this.mcreatetime));
        }
        TextView mTitleTV = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.title);
        TextView mContentTV = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.content);
        View titleContainer = ViewHolderUtils.findCachedView(getCardRootView(), R.id.title_container);
        if (!TextUtils.isEmpty(this.mTitle)) {
            mTitleTV.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textblack));
            mTitleTV.setText(this.mTitle);
        } else {
            mTitleTV.setText("");
        }
        // Set on every bind so the link touch handling applies to whatever text the view is reused
        // for.
        mContentTV.setOnTouchListener(this.fixClickSpanOnTouchProblemListener);
        // Replaces emotion codes in the parsed content with images sized to the view's text size.
        mContentTV.setText(EmotionParser.parse(ReaderApplication.getApplicationImp(), this.mContent, mContentTV.getTextSize()));
        TextView zan = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree);
        ImageView zanAnim = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree_tag);
        zan.setText(this.mAgree <= 0 ? "赞" : "" + CountFormatter.format((long) this.mAgree));
        View agreeLayout = ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree_clicklayout);
        final View clickTarget = ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply_clicklayout);
        // The agree area goes through the login check. The reply area uses the content listener,
        // which is the only path that can ask for the replies to be shown.
        agreeLayout.setOnClickListener(this.mParaiseListener);
        clickTarget.setOnClickListener(createContentListener());
        TextView reply = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply);
        // With no replies the label is blank, not "0".
        if (this.mReplycount > 0) {
            reply.setText(CountFormatter.format((long) this.mReplycount));
        } else {
            reply.setText("");
        }
        ImageView authorTag = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.bookclub_author_comment_tag);
        if (this.mAuthortag == 1 || this.mAuthorComment == 1) {
            authorTag.setVisibility(View.VISIBLE);
            if (this.mAuthorComment == 1) {
                authorTag.setImageResource(R.drawable.icon_author_comment_tag);
            } else {
                authorTag.setImageResource(R.drawable.bookclub_author_tag);
            }
        } else {
            authorTag.setVisibility(View.GONE);
        }
        ImageView beftTag = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.bookclub_theselected_comment_tag);
        // For example, mBetter 0 with 150 replies shows the hot icon, while 99 replies hides the
        // tag.
        if (this.mBetter == 1 || this.mReplycount >= 100) {
            beftTag.setVisibility(View.VISIBLE);
            if (this.mBetter == 1) {
                beftTag.setImageResource(R.drawable.bookclub_theselected_comment_tag);
            } else {
                beftTag.setImageResource(R.drawable.icon_hot_comment_tag);
            }
        } else {
            beftTag.setVisibility(View.GONE);
        }
        // The whole card opens the comment too. Because its id isn't reply_clicklayout, the reply
        // flag is always false for this tap.
        getCardRootView().setOnClickListener(createContentListener());
        if (this.mAgreeStatus == 0) {
            if (zanAnim != null) {
                zanAnim.setImageResource(R.drawable.bookclub_agree_press);
            }
            if (zan != null) {
                zan.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
            }
        } else if (this.mAgreeStatus == -1) {
            if (zanAnim != null) {
                zanAnim.setImageResource(R.drawable.icon_new_agree_normal);
            }
            if (zan != null) {
                zan.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103));
            }
        }
        ImageView tagReward = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.title_tag);
        if (this.mIsReward) {
            tagReward.setVisibility(View.VISIBLE);
        } else {
            tagReward.setVisibility(View.GONE);
        }
        // The title row is hidden only when there is no title and the comment is not an activity,
        // since the activity tag also sits in that row.
        if (TextUtils.isEmpty(this.mTitle) && !this.mIsActivity) {
            titleContainer.setVisibility(View.GONE);
        } else {
            titleContainer.setVisibility(View.VISIBLE);
        }
        CommentPicsView piclayout = (CommentPicsView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.comment_pics);
        // bindData reports whether it placed any pictures, and that result alone decides whether
        // the view is visible (0) or gone (8).
        if (piclayout.bindData(this, this.mPicList)) {
            hasPics = true;
        }
        piclayout.setVisibility(hasPics ? 0 : 8);
        View ratingContainer = ViewHolderUtils.findCachedView(getCardRootView(), R.id.rating_container);
        if (this.mScore < 1.0f) {
            ratingContainer.setVisibility(View.GONE);
        } else {
            ratingContainer.setVisibility(View.VISIBLE);
            ReaderRatingBar ratingbar = (ReaderRatingBar) ViewHolderUtils.findCachedView(getCardRootView(), R.id.bookclub_ratingbar);
            ratingbar.setRatingText((TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.bookclub_ratingbar_text), mRatingTextArray);
            ratingbar.setRating(this.mScore);
        }
        ViewHolderUtils.findCachedView(getCardRootView(), R.id.titlediver);
        ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_divider).setVisibility(View.VISIBLE);
        // The KOL layout is shown in mode 3 when the page name argument is "fansclub_feed" and in
        // mode 4 when it is "fansclub_hot". Any other value, or no page or arguments, hides it.
        if (getBindPage() != null && getBindPage().getArguments() != null) {
            String myFrom = getBindPage().getArguments().getString("KEY_JUMP_PAGENAME");
            if (!TextUtils.isEmpty(myFrom)) {
                if (myFrom.equals("fansclub_feed")) {
                    showKolLayout(3);
                } else if (myFrom.equals("fansclub_hot")) {
                    showKolLayout(4);
                } else {
                    hideKollayout();
                }
            } else {
                hideKollayout();
            }
        } else {
            hideKollayout();
        }
        TopicCommentTagView topicTag = (TopicCommentTagView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_tag);
        // A forced topic takes the place of the parsed one. The tag view is visible only when
        // bindTag reports that something was bound.
        topicTag.setVisibility(topicTag.bindTag(getEvnetListener(), this.mForceTopicBean != null ? this.mForceTopicBean : this.mTopicCommentBean) ? 0 : 8);
        doStatShow();
    }

    protected void doStatShow() {
        HashMap<String, String> argvs = new HashMap<>();
        // The origin is "1" only for card type 9, and "0" for every other type.
        argvs.put("origin", getCtype() == 9 ? "1" : "0");
        RDM.stat("event_Z530", argvs, ReaderApplication.getApplicationImp());
    }

    protected void doStatClick() {
        HashMap<String, String> map = new HashMap<>();
        // Uses the same origin rule as doStatShow, for the click event.
        map.put("origin", getCtype() == 9 ? "1" : "0");
        RDM.stat("event_Z281", map, ReaderApplication.getApplicationImp());
    }

    /**
     * Shows either the author mark alone or up to four of the seven normal marks. The pk mark is
     * hidden in both cases.
     */
    private void customUserMark() {
        boolean hasAuthorMark = this.contentUserNode.adminLevel > 0;
        boolean showAuthorPkMark = this.contentUserNode.authorType != 0;
        boolean hasActLevel = this.contentUserNode.activityLevel > 0;
        // Unlike the other levels, a fan level of 0 still counts, because the test is ">= 0".
        boolean hasFansLevel = this.contentUserNode.fanLevel >= 0;
        boolean bool = this.contentUserNode.userLevel > 0;
        boolean isAdmin = this.contentUserNode.vipType == 1;
        boolean isKol = this.contentUserNode.vipType == 2;
        // Order matches the "normal" views below
        boolean[] isShowMarks = {hasAuthorMark, !TextUtils.isEmpty(this.contentUserNode.kolInfo), isKol, hasActLevel, hasFansLevel, isAdmin, bool};
        LinearLayout mUserMarkView = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_user_mark);
        ImageView iv_author_mark = (ImageView) ViewHolderUtils.findCachedView(mUserMarkView, R.id.iv_author_mark);
        ImageView iv_admin_mark = (ImageView) ViewHolderUtils.findCachedView(mUserMarkView, R.id.iv_admin_mark);
        KOLLayout layout_kol_mark = (KOLLayout) ViewHolderUtils.findCachedView(mUserMarkView, R.id.layout_kol_mark);
        ImageView iv_year_vip_mark = (ImageView) ViewHolderUtils.findCachedView(mUserMarkView, R.id.iv_year_vip_mark);
        ImageView iv_act_level_mark = (ImageView) ViewHolderUtils.findCachedView(mUserMarkView, R.id.iv_act_level_mark);
        ImageView iv_fans_level_mark = (ImageView) ViewHolderUtils.findCachedView(mUserMarkView, R.id.iv_fans_level_mark);
        ImageView iv_month_vip_mark = (ImageView) ViewHolderUtils.findCachedView(mUserMarkView, R.id.iv_month_vip_mark);
        ImageView iv_user_level_mark = (ImageView) ViewHolderUtils.findCachedView(mUserMarkView, R.id.iv_user_level_mark);
        ImageView iv_pk_mark = (ImageView) ViewHolderUtils.findCachedView(mUserMarkView, R.id.iv_pk_mark);
        // Each index pairs with the same index in isShowMarks. For example, index 0,
        // iv_admin_mark, is shown for adminLevel above 0; index 2, iv_year_vip_mark, for vipType
        // 2; and index 5, iv_month_vip_mark, for vipType 1.
        View[] normal = {iv_admin_mark, layout_kol_mark, iv_year_vip_mark, iv_act_level_mark, iv_fans_level_mark, iv_month_vip_mark, iv_user_level_mark};
        // The left margin is given by this order, not by the order of the normal array: the first
        // visible view is searched for from the activity-level mark through to the KOL mark.
        View[] paddingRight = {iv_act_level_mark, iv_fans_level_mark, iv_user_level_mark, iv_month_vip_mark, iv_year_vip_mark, iv_admin_mark, layout_kol_mark};
        int count = 0;
        int visibleCount = 0;
        // A writer with any non-zero authorType shows only the author mark, with a 6 dp left
        // margin, and every normal mark is hidden.
        if (showAuthorPkMark) {
            iv_author_mark.setVisibility(View.VISIBLE);
            iv_author_mark.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            for (View view : normal) {
                view.setVisibility(View.GONE);
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iv_author_mark.getLayoutParams();
            int marks = layoutParams.topMargin;
            int marks2 = layoutParams.rightMargin;
            layoutParams.setMargins(DisplayUtils.dip2px(6.0f), marks, marks2, layoutParams.bottomMargin);
            iv_author_mark.setLayoutParams(layoutParams);
        } else {
            // At most four marks are shown
            while (count < isShowMarks.length && count < normal.length) {
                // For example, flags true at indexes 0, 1, 3, 4 and 5 show indexes 0, 1, 3 and 4.
                // Index 5 is hidden because four marks are already shown.
                if (!isShowMarks[count] || visibleCount >= 4) {
                    normal[count].setVisibility(View.GONE);
                } else {
                    normal[count].setVisibility(View.VISIBLE);
                    View view2 = normal[count];
                    if (view2 == layout_kol_mark) {
                        layout_kol_mark.setFromActivity(getEvnetListener().getFromActivity());
                        layout_kol_mark.setData(this.contentUserNode.kolInfo, 0);
                    } else if (view2 == iv_act_level_mark) {
                        iv_act_level_mark.setImageResource(getActivityLevelIconId(this.contentUserNode.activityLevel));
                    } else if (view2 == iv_fans_level_mark) {
                        iv_fans_level_mark.setImageResource(getFanLevelIconId(this.contentUserNode.fanLevel));
                    } else if (view2 == iv_user_level_mark) {
                        iv_user_level_mark.setImageLevel(DisplayUtils.getLevel(this.contentUserNode.userLevel));
                    }
                    visibleCount++;
                }
                count++;
            }
            if (visibleCount > 0) {
                // Give the first visible mark a left margin
                for (View view3 : paddingRight) {
                    if (view3.getVisibility() == View.VISIBLE) {
                        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) view3.getLayoutParams();
                        int marks3 = layoutParams2.topMargin;
                        int marks4 = layoutParams2.rightMargin;
                        layoutParams2.setMargins(DisplayUtils.dip2px(6.0f), marks3, marks4, layoutParams2.bottomMargin);
                        view3.setLayoutParams(layoutParams2);
                        break;
                    }
                }
            }
            iv_author_mark.setVisibility(View.GONE);
        }
        iv_pk_mark.setVisibility(View.GONE);
    }

    /**
     * Returns the comment id, the same value as getCommentId.
     */
    public String getSignal() {
        return this.mId;
    }

    /**
     * Type 1 asks for the default cover, type 2 passes false and 150, and type 3 passes 41 by 54
     * dp converted to pixels. Any other type gives an empty string.
     */
    private String getCoverUrlById(long bid, int type) {
        switch (type) {
            case 1:
                return DisplayUtils.getCoverUrl(bid);
            case 2:
                return DisplayUtils.getCoverUrl(bid, false, 150);
            case 3:
                return DisplayUtils.getCoverUrl(bid, DisplayUtils.dip2px(41.0f), DisplayUtils.dip2px(54.0f));
            default:
                return "";
        }
    }

    /**
     * Takes effect on the next attachView, where a non-null value is shown instead of the topic
     * parsed from the JSON.
     */
    public void setForceTopicBean(AggTopicBean topic) {
        this.mForceTopicBean = topic;
    }
}
