/*
 * Shows one prize-event comment on a native bookstore page. parseData reads the card's JSON into
 * the public fields, and attachView later binds those fields into views that ViewHolderUtils
 * caches. Agreeing is optimistic: doAgreeOnMainThread raises the count and switches the icon at
 * once, then sends a ParaiseTask. If the request fails, or the reply is not JSON or carries a code
 * other than 0 or 1, doUnAgreeOnMainThread is posted to the main looper. Both methods hold the
 * shared lock and share mAgree and mAgreeStatus, where 0 means agreed and -1 means not agreed.
 * Taps on the card, avatar, name, agree controls and book block open other pages or start an
 * agree, and record click statistics.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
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
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ParaiseTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.RichTextParser;
import com.qq.reader.common.utils.TimeUtils;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.item.ReplyItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.view.CommentPicsView;
import com.qq.reader.module.sns.bookcomment.bean.SimpleBookInfo;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.widget.UserCircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parseData must run before attachView, because attachView dereferences contentUserNode and the
 * other parsed fields without null checks.
 */
public class PrizeEventCard extends BaseCommentCard {
    /**
     * attachView shows mlastreplytime through TimeUtils.formatTime when it is above zero, and
     * mcreatetime otherwise.
     */
    public long mcreatetime;
    public long mlastreplytime;
    public String mTitle;
    public String mContent;
    public String mScore_intro;
    public int mtype;
    public int subtype;
    /**
     * A value of 1 shows the selected-comment tag. Any other value still shows the hot tag once
     * mReplycount reaches 100.
     */
    public int mBetter;
    /**
     * The author tag appears when either this field or mAuthorComment equals 1. If both are set,
     * mAuthorComment decides the icon.
     */
    public int mAuthortag;
    public int mAuthorComment;
    /**
     * Set to -1 when the JSON has no scoreInfo object. If the score string fails to parse, the
     * field keeps its previous value.
     */
    public float mScore;
    public int mAgree;
    public int mReplycount;
    /**
     * Comment id, also used as the card id and as the signal. When it is empty, a tap shows the
     * "sending" toast and the agree methods change nothing.
     */
    public String mId;
    public long mBookid;
    public int mStatus;
    /**
     * Holds pictures found inline in the content. When there are none, it holds the entries of the
     * "imgurls" array instead.
     */
    public List<CommentPicsView.PicItem> mPicList = new ArrayList();
    public UserNode contentUserNode;
    /**
     * 0 means agreed and -1 means not agreed; attachView styles the agree views only for these two
     * values. parseData overwrites the default with optInt("agreestatus"), so a missing key reads
     * as 0.
     */
    public int mAgreeStatus = -1;
    /**
     * True only when the JSON has "reward" and its value is above zero.
     */
    public boolean mIsReward = false;
    public int mReward;
    public String platformname = "";
    /**
     * Loaded once, when the class initializes, from the application's resources, so the
     * application instance must exist by then.
     */
    public static final String[] mRatingTextArray = ReaderApplication.getApplicationImp().getResources().getStringArray(R.array.rating_score_intro);
    /**
     * Each card loads its own animation instances. doAgreeOnMainThread replaces their listener
     * every time it plays them.
     */
    private Animation mAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);

    private Animation mUnAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);
    // 活动内容
    public String mPrizeInfo;
    /**
     * When null, attachView hides the whole book-info block.
     */
    public SimpleBookInfo mSimpleBookInfo;
    /**
     * Opens the comment detail page for mId, or shows a toast while the comment has no id yet.
     */
    private View.OnClickListener mContentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (PrizeEventCard.this.mId == null || PrizeEventCard.this.mId.length() <= 0) {
                CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources().getString(R.string.comment_sending), Toast.LENGTH_SHORT).show();
            } else {
                RDM.stat("event_E7", null, ReaderApplication.getApplicationImp());
                int fromType = 0;
                // Only book ids below 4 change fromType. For example, mBookid 2 gives fromType 4,
                // and mBookid 12345 leaves it at 0.
                if (PrizeEventCard.this.mBookid < 4) {
                    fromType = 4;
                }
                // Needs a non-null event listener and contentUserNode. The detail page is started
                // with request code 20100.
                JumpUtil.goToCommentDetail(PrizeEventCard.this.getEvnetListener().getFromActivity(), Long.valueOf(PrizeEventCard.this.mBookid), PrizeEventCard.this.mId,
                        fromType, PrizeEventCard.this.contentUserNode.uid, 2, 20, false, 0, new JumpActivityParameter()
                                .setRequestCode(20100)
                );
            }
            // Recorded on every tap, whether or not the detail page opened.
            RDM.stat("event_Z281", null, ReaderApplication.getApplicationImp());
            StatProxy.onClick(view);
        }
    };
    /**
     * Attached to both the agree click layout and the agree icon, so either one starts the same
     * flow.
     */
    private View.OnClickListener mParaiseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A user who is not logged in gets a login callback registered before login starts.
            // The agree then runs only when the login result type is 1; every other result drops
            // it.
            if (!PrizeEventCard.this.isLogin()) {
                if (PrizeEventCard.this.getEvnetListener() != null) {
                    // The cast requires the hosting activity to be a ReaderBaseActivity. If there
                    // is no event listener or no activity, the tap only records the click.
                    ReaderBaseActivity activity = (ReaderBaseActivity) PrizeEventCard.this.getEvnetListener().getFromActivity();
                    if (activity != null) {
                        activity.setLoginNextTask(new LoginCallback2() {
                            @Override
                            public void onLoginResult(int type) {
                                switch (type) {
                                    case 1:
                                        PrizeEventCard.this.doAgreeOnMainThread();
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
                PrizeEventCard.this.doAgreeOnMainThread();
            }
            StatProxy.onClick(v);
        }
    };
    /**
     * A zero-length array used only as the monitor that serializes agree and un-agree updates to
     * mAgree and mAgreeStatus.
     */
    private byte[] lock = new byte[0];

    public PrizeEventCard(BaseNativePage baseNativePage, String cardId, int page) {
        super(baseNativePage, cardId, page);
    }

    @Override
    public String getSignal() {
        return mId;
    }

    /**
     * Called directly from the agree listener, or from the login callback after a successful
     * login.
     */
    public void doAgreeOnMainThread() {
        synchronized (lock) {
            TextView agreeView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(),
                    R.id.agree);
            final ImageView agreeTagView = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree_tag);
            RDM.stat("event_C177", null, ReaderApplication.getApplicationImp());

            if (!TextUtils.isEmpty(mId)) {
                // If already agreed, only the shake animation plays and the text turns orange. No
                // request is sent and the count stays the same.
                if (mAgreeStatus == 0) {
                    if (agreeTagView != null) {
                        agreeTagView.startAnimation(mUnAgreeAnimaiton);
                        // The listener is attached after the animation starts. Either way, the
                        // icon cannot be clicked while the animation runs.
                        mUnAgreeAnimaiton.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                agreeTagView.setClickable(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                agreeTagView.setClickable(true);

                            }
                        });
                    }
                    if (agreeView != null) {
                        agreeView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
                    }
                } else {

                    // The status is set to agreed before the request goes out, so further taps
                    // fall into the shake branch instead of sending duplicate requests.
                    mAgreeStatus = 0;
                    if (agreeView != null) {
                        // The count rises only when the agree text view exists. For example, 9
                        // becomes 10 and shows CountFormatter.format(10); "赞" appears only if the
                        // count is still 0 or less afterwards.
                        mAgree++;
                        String num = mAgree > 0 ? CountFormatter.format(mAgree) : "赞";
                        agreeView.setText(num);
                    }
                    if (agreeTagView != null) {
                        agreeTagView.setImageResource(R.drawable.bookclub_agree_press);
                        agreeTagView.startAnimation(mAgreeAnimaiton);
                        mAgreeAnimaiton.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                agreeTagView.setClickable(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                agreeTagView.setClickable(true);

                            }
                        });
                    }
                    if (agreeView != null) {
                        agreeView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
                    }
                    // The request carries the book id, the comment id and getCtype(). Both
                    // callbacks post the revert to a main-looper Handler before touching any view.
                    TaskScheduler.getInstance().addTask(new ParaiseTask(new ReaderTaskCallback() {
                        @Override
                        public void onConnectionRecieveData(ReaderProtocolTask task, String data, long taskId) {
                            try {
                                JSONObject obj = new JSONObject(data);
                                if (obj != null) {
                                    // A reply without "code" reads as 0 through optInt, so it
                                    // counts as success.
                                    int code = obj.optInt("code");
                                    // Codes 0 and 1 leave the optimistic agree in place; any other
                                    // code undoes it, and so does a body that is not JSON.
                                    if (code != 0 && code != 1) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                PrizeEventCard.this.doUnAgreeOnMainThread();
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that cannot be parsed goes through the same revert path
                                // as a network error.
                                onConnectionError(task, e);
                            }
                        }

                        @Override
                        public void onConnectionError(ReaderProtocolTask task, Exception ex) {
                            Logger.d("TPush", "onConnectionError " + ex);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    PrizeEventCard.this.doUnAgreeOnMainThread();
                                }
                            });
                        }
                    }, mBookid, mId, getCtype()));

                }
            }
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.layout_prize_event;
    }

    /**
     * Reverts an optimistic agree: shows a failure toast, resets the icon and colour, and sets the
     * status to not agreed. The count is lowered only from positive values.
     */
    public void doUnAgreeOnMainThread() {


        // Uses the same lock as doAgreeOnMainThread, so a revert cannot interleave with an agree.
        synchronized (lock) {
            // The failure toast is shown even when mId is empty and nothing else changes.
            CustomToast.makeToast(ReaderApplication.getApplicationImp(), "点赞失败", Toast.LENGTH_SHORT).show();
            if (!TextUtils.isEmpty(mId)) {
                TextView agreeView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(),
                        R.id.agree);
                // The count is lowered only while the status is still 0. Because the status
                // becomes -1 at the end, a second revert does not subtract again. For example, 10
                // becomes 9, and 1 becomes 0, which shows "赞".
                if (mAgreeStatus == 0 && agreeView != null) {
                    if (mAgree > 0) {
                        mAgree--;
                        String num = mAgree > 0 ? CountFormatter.format(mAgree) : "赞";
                        agreeView.setText(num);
                    }
                }
                ImageView agreeTagView = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(),
                        R.id.agree_tag);

                if (agreeTagView != null) {
                    agreeTagView.setImageResource(R.drawable.icon_new_agree_normal);
                }
                if (agreeView != null) {
                    agreeView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103));
                }
                // Resetting to -1 last means the next tap takes the request branch again.
                mAgreeStatus = -1;
            }
        }
    }

    public String getCommentId() {
        return mId;
    }

    /**
     * Both the count and the text change only when the reply view can be found. The count is
     * formatted as a long.
     */
    public void addReplyCount() {
        TextView replyView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply);
        if (replyView != null) {
            mReplycount++;
            replyView.setText(CountFormatter.format((long) mReplycount));
        }
    }

    /**
     * Raises and shows the agree count without changing mAgreeStatus or the icon colours. Unlike
     * the agree path, it always shows a number, never "赞".
     */
    public void addAgreeCount() {
        TextView agreeView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree);
        if (agreeView != null) {
            mAgree++;
            agreeView.setText(CountFormatter.format(mAgree));
        }
    }

    /**
     * Always returns true. Fields missing from the JSON get optX defaults: 0 for numbers and ""
     * for strings.
     */
    @Override
    protected boolean parseData(JSONObject cardRootData) {
        // The "user" object is passed as is, so UserNode receives null when the key is absent.
        contentUserNode = new UserNode(cardRootData.optJSONObject("user"));
        this.platformname = cardRootData.optString("platformname");

        this.mtype = cardRootData.optInt("type");
        this.subtype = cardRootData.optInt("subtype");
        this.mTitle = cardRootData.optString("title");
        try {
            // Decodes HTML entities and strips tags from the title. If this throws, the raw title
            // is kept.
            this.mTitle = Html.fromHtml(mTitle).toString();
        } catch (Exception e) {
        }
        mContent = cardRootData.optString("content");


        try {
            // Cleared first so that parsing the same card again does not add duplicate pictures.
            mPicList.clear();
            // After the HTML is decoded, the rich-text parser splits the content. Text items (type
            // 0) are joined back into mContent, picture items (type 1) become PicItems, and other
            // types are dropped.
            mContent = Html.fromHtml(mContent).toString();
            StringBuilder content = new StringBuilder();
            RichTextParser parser = new RichTextParser();
            Iterable<RichTextParser.RichTextItem> list = parser.parse(mContent);
            for (RichTextParser.RichTextItem item : list) {
                switch (item.type) {
                    case 0:
                        content.append(item.text);
                        break;
                    case 1:
                        CommentPicsView.PicItem picItem = new CommentPicsView.PicItem();
                        picItem.parseData(DisplayUtils.parsePicJson(item.text));
                        mPicList.add(picItem);
                        break;
                    default:
                        break;
                }
            }
            // If any step above throws, mContent keeps whatever it held last, and mPicList keeps
            // the pictures added so far.
            mContent = content.toString();
        } catch (Exception e) {
        }
        // The "imgurls" array is read only when the content had no inline pictures, so the two
        // sources are never mixed.
        if (mPicList.isEmpty()) {
            JSONArray imagearray = cardRootData.optJSONArray("imgurls");
            if ((imagearray != null) && (imagearray.length() > 0)) {
                for (int i = 0; i < imagearray.length(); i++) {
                    CommentPicsView.PicItem picItem = new CommentPicsView.PicItem();
                    picItem.parseData(imagearray.optJSONObject(i));
                    mPicList.add(picItem);
                }
            }
        }

        this.mBetter = cardRootData.optInt("better");
        this.mAuthortag = cardRootData.optInt("authortag");
        this.mAuthorComment = cardRootData.optInt("authorComment");

        this.mAgree = cardRootData.optInt("agree");
        this.mReplycount = cardRootData.optInt("replycount");
        // A missing "commentid" gives an empty id, which the click and agree paths treat as not
        // yet sent.
        this.mId = cardRootData.optString("commentid");
        this.mBookid = cardRootData.optLong("bid");
        this.mcreatetime = cardRootData.optLong("createtime");
        this.mlastreplytime = cardRootData.optLong("lastreplytime");
        this.mStatus = cardRootData.optInt("status");
        this.mAgreeStatus = cardRootData.optInt("agreestatus");

        if (cardRootData.has("reward")) {
            mReward = cardRootData.optInt("reward");
            if (mReward > 0) {
                mIsReward = true;
            } else {
                mIsReward = false;
            }
        } else {
            mIsReward = false;
            mReward = 0;
        }
        // Must come after mId is read, because the card id is the comment id.
        setCardId(mId);

        JSONObject scoreInfo = cardRootData.optJSONObject("scoreInfo");
        if (scoreInfo != null) {
            try {
                // The score comes as a string and is parsed with Float.valueOf, defaulting to "0".
                // A parse failure is only logged.
                mScore = Float.valueOf(scoreInfo.optString("score", "0"));
            } catch (Exception e) {
                Logger.e("BookClubTopicCard", e.getMessage());
            }
            mScore_intro = scoreInfo.optString("intro");
        } else {
            mScore = -1;
        }

        JSONObject mSimpleBookInfoData = cardRootData.optJSONObject("book");
        if (mSimpleBookInfoData != null) {
            // Gson maps the whole "book" object onto SimpleBookInfo. A missing object leaves any
            // earlier value in place.
            mSimpleBookInfo = new Gson().fromJson(mSimpleBookInfoData.toString(), SimpleBookInfo.class);
        }

        mPrizeInfo = cardRootData.optString("prizeInfo");
        parseKols(cardRootData);
        return true;
    }

    /**
     * Builds a local reply with the logged-in user's nickname and the current time, then raises
     * the reply count on screen through addReplyCount. getLoginUser must return a user.
     */
    public void addFakeReply(String content, String id, String icon, String name, String platformname, int head) {
        ReplyItem reply = new ReplyItem();
        reply.user = new UserNode();
        LoginUser user = getLoginUser();
        reply.content = content;
        reply.createTime = System.currentTimeMillis();
        reply.user.nickName = user.getNickName();
        reply.icon = icon;
        reply.platformName = platformname;
        reply.head = head;
        addReplyCount();
    }

    /**
     * 根据贴纸的高度来设置容器是否需要paddingtop
     */
    private void resetContainerPaddingTopByStickerHeight(View paddingContainer, boolean isHideStickLayout) {
        // Only the top padding changes: 0 when the sticker layout is hidden, and the
        // comment_layout_padding_top dimension otherwise. The other three sides stay the same.
        if (paddingContainer != null) {
            if (isHideStickLayout) {
                paddingContainer.setPadding(paddingContainer.getPaddingLeft(), 0, paddingContainer.getPaddingRight(), paddingContainer.getPaddingBottom());
            } else {
                paddingContainer.setPadding(paddingContainer.getPaddingLeft(), ReaderApplication
                        .getApplicationImp().getResources()
                        .getDimensionPixelOffset(R.dimen.comment_layout_padding_top), paddingContainer.getPaddingRight(), paddingContainer.getPaddingBottom());
            }
        }
    }

    @Override
    public void attachView() {
        // Every view is looked up through ViewHolderUtils' cache on the card root. The method then
        // sets each view's state, so nothing left over from an earlier bind remains.
        UserCircleImageView authorImgLayout = (UserCircleImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.avatar_img);
        ImageView avatarMaskImg = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.avatar_img_mask);
        TextView userName = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.username);
        setAvatarImage(authorImgLayout, contentUserNode.iconUrl, contentUserNode.authorId, null);
        // An author, meaning authorType above 0 with a non-empty authorId, opens the author page
        // through a URL and records origin 6. Everyone else opens the user center and records
        // origin 3.
        avatarMaskImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (contentUserNode != null && contentUserNode.authorType > 0 && !TextUtils.isEmpty(contentUserNode.authorId)) {
                    // Nickname and icon URL are passed through Uri.encode so that characters such
                    // as & or spaces do not break the query string.
                    String url = String.format("uniteqqgreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", contentUserNode.authorId,
                            Uri.encode(contentUserNode.nickName), Uri.encode(contentUserNode.iconUrl));
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url, null);
                        HashMap<String, String> dataMap = new HashMap<>();
                        dataMap.put("origin", "6");
                        RDM.stat("event_D139", dataMap, ReaderApplication
                                .getApplicationImp());

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    HashMap<String, String> dataMap = new HashMap<>();
                    dataMap.put("origin", "3");
                    RDM.stat("event_C286", dataMap, ReaderApplication.getApplicationImp());
                    JumpUtil.goToUserCenter(getEvnetListener().getFromActivity(), contentUserNode.uid, contentUserNode.nickName, contentUserNode.iconUrl, null);
                }
                RDM.stat("event_Z282", null, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });

        // Red-name users get a separate colour state list for the nickname.
        if (contentUserNode.isRedName) {
            userName.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.fans_gift_nickname_red_name_textcolor));
        } else {
            userName.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.usename_textcoolor_selector));
        }
        userName.setText(contentUserNode.nickName);

        // Uses the same routing as the avatar, but records only the click and not the origin
        // events.
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentUserNode != null && contentUserNode.authorType > 0 && !TextUtils.isEmpty(contentUserNode.authorId)) {
                    String url = String.format("uniteqqgreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", contentUserNode.authorId,
                            Uri.encode(contentUserNode.nickName), Uri.encode(contentUserNode.iconUrl));
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url, null);
                        HashMap<String, String> dataMap = new HashMap<>();
                        dataMap.put("origin", "6");
                        RDM.stat("event_D139", dataMap, ReaderApplication
                                .getApplicationImp());

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    JumpUtil.goToUserCenter(getEvnetListener().getFromActivity(), contentUserNode.uid, contentUserNode.nickName, contentUserNode.iconUrl, null);
                }
                StatProxy.onClick(v);
            }
        });


        ImageView avatarTextUserTag = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.avatar_text);
        ImageView avatarTextUserActivityTag = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.avatar_text1);
        ImageView avatarTextUserLevelTag = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.avatar_text2);
        ImageView avatarTextUserRankTag = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.img_rank_level);
        ImageView avatarMonthTicket = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.month_icon);
        ImageView adminTagImg = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.avatar_admin);
        ImageView commentTopUserImg = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.img_comment_topuser);
        ImageView myzImg = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.img_myz_icon);
        View moduleInfoView = ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_origin_book_info);
        //评论人等级
        boolean showAuthorLevelTag = contentUserNode.rankLevel > 0;
        //是否为最强音
        boolean isCommentTopUser = contentUserNode.topUserLevel > 0;
        //是否为作者
        boolean showAuthorTag = (contentUserNode.authorType != 0);

        //活跃度阶级标签
        boolean showAuthorActivityTag = contentUserNode.activityLevel > 0;

        // Because the test is >= 0, a fan level of 0 still shows the fan tag; only negative levels
        // hide it.
        boolean showAuthorFanstag = contentUserNode.fanLevel >= 0;


        //显示管理标签
        boolean showAdminTag = contentUserNode.adminLevel > 0;

        if (showAuthorLevelTag) {
            avatarTextUserRankTag.setVisibility(View.VISIBLE);
            // The rank icon is chosen by image level, using the value DisplayUtils.getRankLevel
            // maps from rankLevel.
            avatarTextUserRankTag.setImageLevel(DisplayUtils.getRankLevel(contentUserNode.rankLevel));
        } else {
            avatarTextUserRankTag.setVisibility(View.GONE);
        }
        //显示最强音标签
        if (isCommentTopUser) {
            commentTopUserImg.setVisibility(View.VISIBLE);
        } else {
            commentTopUserImg.setVisibility(View.GONE);
        }
        // For authors, the author tag replaces both the activity tag and the fan tag. Those two
        // appear only for non-authors.
        if (showAuthorTag) {
            avatarTextUserTag.setVisibility(View.VISIBLE);
            avatarTextUserTag.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            avatarTextUserActivityTag.setVisibility(View.GONE);
            avatarTextUserLevelTag.setVisibility(View.GONE);
        } else {
            avatarTextUserTag.setVisibility(View.GONE);
            if (showAuthorActivityTag) {
                avatarTextUserActivityTag.setVisibility(View.VISIBLE);
                avatarTextUserActivityTag.setImageResource(getActivityLevelIconId(contentUserNode.activityLevel));
            } else {
                avatarTextUserActivityTag.setVisibility(View.GONE);
            }
            if (showAuthorFanstag) {
                avatarTextUserLevelTag.setVisibility(View.VISIBLE);
                avatarTextUserLevelTag.setImageResource(getFanLevelIconId(contentUserNode.fanLevel));
            } else {
                avatarTextUserLevelTag.setVisibility(View.GONE);
            }
        }
        if (showAdminTag) {
            adminTagImg.setVisibility(View.VISIBLE);
            // The icon lookup is zero-based. For example, adminLevel 1 asks for index 0.
            adminTagImg.setImageResource(getAdminIconId(contentUserNode.adminLevel - 1));
        } else {
            adminTagImg.setVisibility(View.GONE);
        }
        //显示明月
        if (contentUserNode.myzLevel > 0) {
            myzImg.setVisibility(View.VISIBLE);
            // Like the admin icon, this uses myzLevel - 1. For example, level 2 gives index 1.
            myzImg.setImageResource(getMYZLevelIconId(contentUserNode.myzLevel - 1));
        } else {
            myzImg.setVisibility(View.GONE);
            // The drawable is cleared as well as hidden, so no earlier icon stays on the view.
            myzImg.setImageDrawable(null);
        }
        //显示月票
        if (showAuthorTag == false
                && showAuthorLevelTag
                && isCommentTopUser
                && showAuthorActivityTag
                && showAuthorFanstag
                && showAdminTag) {
            avatarMonthTicket.setVisibility(View.GONE);
        } else {
            DisplayUtils.showMonthTicketIcon(contentUserNode.monthTicket, avatarMonthTicket, false);
        }
        // 作者评论标识
        ImageView authorCommentTagImg = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.bookclub_author_comment_tag);
        if (mAuthortag == 1 || mAuthorComment == 1) {
            authorCommentTagImg.setVisibility(View.VISIBLE);
            if (mAuthorComment == 1) {
                authorCommentTagImg.setImageResource(R.drawable.icon_author_comment_tag);
            } else {
                authorCommentTagImg.setImageResource(R.drawable.bookclub_author_tag);
            }
        } else {
            authorCommentTagImg.setVisibility(View.GONE);
        }
        ImageView beChosenTagImg = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.bookclub_theselected_comment_tag);
        //精选
        if (mBetter == 1 || mReplycount >= 100) {
            // For example, mBetter 0 with 120 replies shows the hot icon, and mBetter 1 shows the
            // selected icon whatever the reply count.
            beChosenTagImg.setVisibility(View.VISIBLE);
            if (mBetter == 1) {
                beChosenTagImg.setImageResource(R.drawable.bookclub_theselected_comment_tag);
            } else {
                beChosenTagImg.setImageResource(R.drawable.icon_hot_comment_tag);
            }
        } else {
            beChosenTagImg.setVisibility(View.GONE);
        }
        // A tap anywhere on the card that no child view handles goes to the comment detail
        // listener.
        getCardRootView().setOnClickListener(mContentListener);
        TextView bookClubListItemTimeTextView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.publishtime);
        if (mlastreplytime > 0) {
            bookClubListItemTimeTextView.setText(TimeUtils.formatTime(mlastreplytime));
        } else {
            bookClubListItemTimeTextView.setText(TimeUtils.formatTime(mcreatetime));
        }
        TextView prizeEventTitle = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_title_prize_event);
        prizeEventTitle.setText(mTitle);

        //这里应该是过滤到图片后的显示 图片单独显示
        TextView prizeEventDesc = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_desc_prize_event);
        // mContent is run through Html.fromHtml a second time here. EmotionParser then replaces
        // emotion codes, sized to the description's text size.
        Spanned span = Html.fromHtml(mContent);
        prizeEventDesc.setText(EmotionParser.parse(ReaderApplication.getApplicationImp(), span, prizeEventDesc.getTextSize()));

        CommentPicsView pics = (CommentPicsView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.comment_pics);

        // bindPics reports whether anything was bound, and the picture row's visibility follows
        // that result.
        boolean picHasData = pics.bindPics(this, mPicList);
        pics.setVisibility(picHasData ? View.VISIBLE : View.GONE);

        ImageView activityIcon = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_prize_event);

        TextView prizeEventPrizeInfo = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_description_prize_event);
        prizeEventPrizeInfo.setText(mPrizeInfo);

        if (this.mSimpleBookInfo == null) {
            moduleInfoView.setVisibility(View.GONE);
        } else {
            moduleInfoView.setVisibility(View.VISIBLE);
            // The book cover is shown only when the picture row is hidden, so a card never shows
            // both the comment pictures and a cover.
            attachBookInfoView(mSimpleBookInfo, moduleInfoView, pics.getVisibility() != View.VISIBLE);
        }

        TextView agreeView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree);
        ImageView agreeTagView = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree_tag);
        // Zero or negative counts show the word "赞" instead of a number.
        String agreeStr = mAgree > 0 ? CountFormatter.format(mAgree) : "赞";
        agreeView.setText(agreeStr);
        ViewHolderUtils.findCachedView(getCardRootView(), R.id.agree_clicklayout).setOnClickListener(mParaiseListener);
        TextView replyView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply);
        //回复的数量
        String replyStr = CountFormatter.format((long) mReplycount);
        replyView.setText(replyStr);

        agreeTagView.setOnClickListener(mParaiseListener);

        // Values other than 0 and -1 leave the agree icon and colour as they were.
        if (mAgreeStatus == 0) {
            if (agreeTagView != null) {
                agreeTagView.setImageResource(R.drawable.bookclub_agree_press);
            }
            if (agreeView != null) {
                agreeView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
            }
        } else if (mAgreeStatus == -1) {
            if (agreeTagView != null) {
                agreeTagView.setImageResource(R.drawable.icon_new_agree_normal);
            }
            if (agreeView != null) {
                agreeView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103));
            }
        }
        TextView platformView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.platformname);
        // An empty platform name leaves only the "来自" prefix.
        platformView.setText("来自" + platformname);

        // 添加分割线
        View dividerView = ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.card_divider);
        dividerView.setVisibility(View.VISIBLE);

        // The page argument KEY_JUMP_PAGENAME picks the KOL layout: "fansclub_feed" gives mode 3
        // and "fansclub_hot" gives mode 4. Any other name, or missing page arguments, hides the
        // layout.
        if (getBindPage() != null && getBindPage().getArguments() != null) {
            String bindPageName = getBindPage().getArguments()
                    .getString("KEY_JUMP_PAGENAME");
            if (!TextUtils.isEmpty(bindPageName)) {
                if (bindPageName.equals("fansclub_feed")) {
                    showKolLayout(3);
                } else if (bindPageName.equals("fansclub_hot")) {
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
    }

    /**
     * Maps book type 1, 2 or 3 to a cover URL built from the book id. Any other type returns an
     * empty string.
     */
    private String getCoverUrlById(long bid, int bookType) {
        String url;
        switch (bookType) {
            case 1:
                url = DisplayUtils.getBookCoverUrl(bid);
                break;
            case 2:
                url = DisplayUtils.getCoverUrl(bid, false, 150);
                break;
            case 3:
                // The comic cover size is 41 by 54 dp, converted to pixels.
                url = DisplayUtils.getComicCoverUrl(bid, DisplayUtils.dip2px(41f), DisplayUtils.dip2px(54f));
                break;
            default:
                url = "";
                break;
        }
        return url;
    }

    /**
     * isHaveCoverImg is true when the comment has no visible pictures. It switches between a cover
     * layout with 8 dp vertical padding and a text-only layout with 6 dp.
     */
    private void attachBookInfoView(final SimpleBookInfo simpleBookInfo, final View moduleView, boolean isHaveCoverImg) {
        if (simpleBookInfo != null) {
            ImageView bookCoverImgView = moduleView.findViewById(R.id.iv_book_cover);
            TextView bookNameTextView = moduleView.findViewById(R.id.tv_book_name);
            TextView bookCommentTyTageTextView = moduleView.findViewById(R.id.tv_book_comment_tag);
            TextView bookCommentNumberTextView = moduleView.findViewById(R.id.tv_book_comment_num);
            TextView bookFansTagTextView = moduleView.findViewById(R.id.tv_book_fans_tag);
            TextView bookFansNumTextView = moduleView.findViewById(R.id.tv_book_fans_num);
            TextView bookRankTagTextView = moduleView.findViewById(R.id.tv_book_rank_tag);
            TextView bookRankNumTextView = moduleView.findViewById(R.id.tv_book_rank_num);

            ImageView bookTypeIcon = moduleView.findViewById(R.id.comment_book_type_icon);

            RelativeLayout moduleBookInfoContainer = moduleView.findViewById(R.id.rl_origin_book_info);

            //  判断是否有封面
            if (isHaveCoverImg) {
                moduleBookInfoContainer.setPadding(DisplayUtils.dip2px(16),
                        DisplayUtils.dip2px(8), DisplayUtils.dip2px(16), DisplayUtils.dip2px(8));
                bookCoverImgView.setVisibility(View.VISIBLE);
                //  加载图片
                String imgUrl = TextUtils.isEmpty(simpleBookInfo.getCoverUrl())
                        ? getCoverUrlById(simpleBookInfo.getBookId(), simpleBookInfo.getBookType())
                        : simpleBookInfo.getCoverUrl();
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(imgUrl, bookCoverImgView, ImageOptionsProvider.getInstance().getBookCoverOptions());

                // The comic badge is shown only for book type 3.
                if (simpleBookInfo.getBookType() == 3) {
                    bookTypeIcon.setImageResource(R.drawable.comic_book_icon);
                    bookTypeIcon.setVisibility(View.VISIBLE);
                } else {
                    bookTypeIcon.setVisibility(View.GONE);
                }
                bookNameTextView.setText(simpleBookInfo.getBookName());
            } else {
                moduleBookInfoContainer.setPadding(DisplayUtils.dip2px(16),
                        DisplayUtils.dip2px(6), DisplayUtils.dip2px(16), DisplayUtils.dip2px(6));

                bookCoverImgView.setVisibility(View.GONE);
                bookTypeIcon.setVisibility(View.GONE);
                // Without a cover, the name is wrapped in 《》 so it reads as a title inside the
                // text line.
                bookNameTextView.setText("《" + simpleBookInfo.getBookName() + "》");
            }

            if (simpleBookInfo.getCommentCount() == -1) {
                //  -1 则没有评论
                bookCommentTyTageTextView.setText("");
                bookCommentNumberTextView.setVisibility(View.GONE);
            } else {
                bookCommentTyTageTextView.setText("书评");
                bookCommentNumberTextView.setVisibility(View.VISIBLE);
                bookCommentNumberTextView.setText(CountFormatter.format(simpleBookInfo.getCommentCount()));
            }

            if (simpleBookInfo.getFansCount() == -1) {
                //  -1 表示该书没有粉丝
                bookFansTagTextView.setVisibility(View.GONE);
                bookFansNumTextView.setVisibility(View.GONE);
            } else {
                bookFansTagTextView.setText("粉丝");
                bookFansTagTextView.setVisibility(View.VISIBLE);
                bookFansNumTextView.setVisibility(View.VISIBLE);
                bookFansNumTextView.setText(CountFormatter.format(simpleBookInfo.getFansCount()));
            }

            // A rank of -1 hides both the rank label and the rank number.
            if (simpleBookInfo.getRank() == -1) {
                bookRankTagTextView.setVisibility(View.GONE);
                bookRankNumTextView.setVisibility(View.GONE);
            } else {
                bookRankTagTextView.setText("周活跃排名");
                bookRankTagTextView.setVisibility(View.VISIBLE);
                bookRankNumTextView.setVisibility(View.VISIBLE);
                bookRankNumTextView.setText(CountFormatter.format(simpleBookInfo.getRank()));
            }

            moduleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String qurl = simpleBookInfo.getQurl();
                    // Only strings that URLCenter.isMatchQURL accepts are opened. Any other tap
                    // just records the click.
                    if (URLCenter.isMatchQURL(qurl)) {
                        try {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    StatProxy.onClick(v);
                }
            });
        }
    }
}
