/*
 * Displays one comment in a book PK list and handles praising it. bindData fills the avatar,
 * nickname, time, reply-aware content and camp badge, and routes clicks to the reply list or the
 * poster's page. It then hands off to bindAgreeState, which installs the praise click handler.
 * praise updates the view and the item at once, then sends a praise request; every failure outcome
 * posts undoPraise to the main thread, which rolls both back. The view's agreeCount and agreeState
 * belong to whichever item was bound last, while syncItem keeps each item consistent on its own.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ChapterEndParaiseTask;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.ReplyCommentItem;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.secondpage.card.PkBaseCard;
import com.qq.reader.module.bookstore.secondpage.model.PkItem;
import com.qq.reader.module.sns.reply.format.ReplyTextBuilder;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.anim.AgreeAnimPopup;
import com.qq.reader.widget.UserCircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PKCommentView extends HookRelativeLayout {
    private UserCircleImageView avatarImg;
    /**
     * Praise count shown in agreeText. It is reloaded from the item on every bind and changed by
     * praise and undoPraise.
     */
    public int agreeCount;
    private ImageView avatarMask;
    private TextView nickText;
    private ImageView campImg ;
    private TextView publishTime;
    private TextView contentText;
    private TextView agreeText;
    private ImageView agreeTag;
    private View agreeLayout;
    /**
     * Rebuilt on each bind so that it captures the current item, card and position.
     */
    private View.OnClickListener agreeClickListener;
    // 0: already praised, -1: not praised
    public int agreeState = -1;

    /**
     * Zero-length array used only as the monitor that serializes praise and undoPraise.
     */
    private byte[] lock = new byte[0];

    /**
     * Handler on the main looper, used by the request callbacks to run undoPraise on the UI
     * thread.
     */
    private Handler handler;
    private Animation scaleAnim;
    /**
     * Played on the praise icon when a comment that is already praised is tapped again.
     */
    private Animation shakeAnim;

    /**
     * The other two constructors delegate here, so the layout and both animations are always set
     * up in this one place. The animations load from the application context, not from the view's
     * context.
     */
    public PKCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(getLayoutId(), this);

        scaleAnim = AnimationUtils
                .loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
        shakeAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(),
                R.anim.hasagree_shake);

        handler = new Handler(Looper.getMainLooper());
    }

    public PKCommentView(Context context) {
        this(context, null);
    }

    public PKCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Subclasses can override this to inflate a different layout, as long as it keeps the ids
     * looked up in onFinishInflate.
     */
    protected int getLayoutId() {
        return R.layout.secondpage_pk_comment_item_layout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views are cached in fields here for bindData and the praise methods. praise and
        // undoPraise still check agreeTag and agreeText for null before touching them.
        avatarImg = findViewById(R.id.avatar_img);
        avatarMask = findViewById(R.id.avatar_img_mask);
        nickText = findViewById(R.id.user_nick);
        campImg = findViewById(R.id.pk_comment_camp);
        publishTime = findViewById(R.id.publishtime);
        contentText = findViewById(R.id.content);

        agreeText = findViewById(R.id.reply_comment_agree);
        agreeTag = findViewById(R.id.reply_comment_agree_tag);
        agreeLayout = findViewById(R.id.reply_comment_agree_clicklayout);
    }

    /**
     * Returns false and binds nothing when the card or item is null. Otherwise it reports an
     * exposure, binds every part of the row and returns true.
     */
    public boolean bindData(PkBaseCard card, final PkItem item, final String title,final int position,long pkId) {
        if (item == null || card == null) {
            return false;
        }
        //露出上报
        card.StatPKExposure(item.commentId,2,position,pkId + "");

        // A new listener on each bind captures this item and position, so a reused view reports
        // clicks for the item it currently shows.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //打点上报
                card.statItemClick("comment_id",item.commentId,position);
                // The label and the two numeric arguments go to JumpUtil unchanged; only the title
                // comes from the caller.
                JumpUtil.goToReplyList(card.getEvnetListener().getFromActivity(), "好书PK回复",
                        title, 2147473647,
                        -20, null);
                StatProxy.onClick(v);
            }
        });

        // Without a user, the avatar, nickname and their click handlers keep whatever a previous
        // bind set.
        if (item.user != null) {
            ImageLoader.getInstance(card.getEvnetListener().getFromActivity()).displayImage(item.user.iconUrl, avatarImg, ImageOptionsProvider.getInstance().getCircleOptions());
            // The avatar mask and the nickname both open the same page through openAuthorPage.
            avatarMask.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAuthorPage(item.user, card);
                    StatProxy.onClick(v);
                }
            });
            nickText.setText(item.user.nickName);
            nickText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAuthorPage(item.user, card);
                    StatProxy.onClick(v);
                }
            });
        }

        publishTime.setText(item.publishTimeText);

        ReplyTextBuilder.ReplyInfo replyInfo;
        // A reply header is built only when replyFlag is 1 and repliedNick is non-empty. The
        // target id is the author id when the replied user is an author, otherwise their uid. For
        // example, replyFlag 1 with an empty repliedNick shows the plain content.
        if (item.replyFlag == 1 && !TextUtils.isEmpty(item.repliedNick)) {
            replyInfo = new ReplyTextBuilder.ReplyInfo(item.repliedNick, item.repliedIsAuthor ? item.repliedAuthorId : item.repliedUid,
                    item.repliedIsAuthor);
        } else {
            replyInfo = null;
        }

        contentText.setText(
                ReplyTextBuilder.buildReplyTextWithBadge(card.getEvnetListener().getFromActivity(), false, item.content,
                        replyInfo, contentText.getTextSize()));
        contentText.setOnTouchListener(ReplyTextBuilder.createLinkTouchListener());

        // Camp 1 shows the red badge and camp 2 the blue one. Any other value hides the badge,
        // which also clears a badge left from a previous bind.
        switch (item.pkCamp){
            case 1: campImg.setImageResource(R.drawable.pk_camp_red);
                    campImg.setVisibility(VISIBLE);
                    break;
            case 2: campImg.setImageResource(R.drawable.pk_camp_blue);
                    campImg.setVisibility(VISIBLE);
                    break;
            default: campImg.setVisibility(GONE);
                    break;
        }

        // Praise state is bound last, after the rest of the row.
        bindAgreeState(card,item,position,pkId);
        
        return true;
    }

    /**
     * Reports a separate exposure with type code 3, then builds one click listener that the praise
     * layout and the praise icon share.
     */
    private void bindAgreeState(PkBaseCard card,final PkItem item, final int position, final long pkId) {
        if (item == null) {
            return;
        }
        card.StatPKExposure(item.commentId,3,position,pkId + "");
        // Each bind takes the local count and state from the item, which praise and undoPraise
        // keep up to date.
        agreeCount = item.agreeCount;
        agreeState = item.agreeStatus;
        agreeClickListener =  new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before the login check, so it is counted even if login is
                // then abandoned.
                card.statItemClick("jump",item.commentId,position);
                // When the user is logged out, praise is deferred until login finishes, and only
                // result 1 triggers it; any other result drops the tap. With no event listener or
                // no activity, only the stat is recorded.
                if (!LoginManager.isLoggedIn()) {
                    if (card.getEvnetListener() != null) {
                        // getFromActivity must return a ReaderBaseActivity here, or the cast
                        // throws.
                        ReaderBaseActivity activity = (ReaderBaseActivity) card.getEvnetListener().getFromActivity();
                        if (activity != null) {
                            activity.setLoginNextTask(new LoginCallback2() {
                                @Override
                                public void onLoginResult(int loginResult) {
                                    switch (loginResult) {
                                        case 1:
                                            praise(item, card);
                                            break;
                                    }
                                }
                            });
                            activity.startLogin();
                        }
                    }
                } else {
                    praise(item, card);
                }
                StatProxy.onClick(v);
            }
        };

        // Counts of 0 or below show the plain 赞 label instead of a number. The empty string only
        // turns the formatted count into text.
        agreeText.setText(agreeCount <= 0 ? "赞" : ""
                + CountFormatter.format((long) agreeCount));
        agreeLayout.setOnClickListener(agreeClickListener);
        agreeTag.setOnClickListener(agreeClickListener);

        // State 0 shows the pressed icon in orange, and -1 shows the normal icon in the default
        // color. Any other value keeps whatever icon and color the view already had.
        if (agreeState == 0) {
            agreeTag.setImageResource(R.drawable.bookclub_agree_press);
            agreeText.setTextColor(ReaderApplication.getApplicationImp().getResources()
                    .getColor(R.color.bookclub_textorange));
        } else if (agreeState == -1) {
            agreeTag.setImageResource(R.drawable.icon_new_agree_normal);
            agreeText.setTextColor(ReaderApplication.getApplicationImp()
                    .getResources().getColor(R.color.text_color_c103));
        }
    }

    /**
     * Tapping an already praised comment only shakes the icon. Otherwise the count, icon and item
     * are updated at once and the request follows, so the UI does not wait for the server.
     */
    public void praise(final ReplyCommentItem comment,
                       final BaseCard card) {
        if (comment == null) {
            return;
        }
        synchronized (lock) {
            // A comment without an id is ignored entirely, with no UI change.
            if (TextUtils.isEmpty(comment.commentId)) {
                return;
            } else {
                if (agreeState == 0) {
                    if (agreeTag != null) {
                        agreeTag.startAnimation(shakeAnim);
                        // While the shake runs, the icon is not clickable; agreeLayout keeps its
                        // own listener and stays clickable.
                        shakeAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                agreeTag.setClickable(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                agreeTag.setClickable(true);
                            }
                        });

                    }
                    if (agreeText != null) {
                        agreeText.setTextColor(ReaderApplication.getApplicationImp()
                                .getResources().getColor(R.color.bookclub_textorange));
                    }
                } else {

                    // The state flips before the request is sent, so a second tap during the
                    // request takes the shake path and sends nothing.
                    agreeState = 0;
                    if (agreeText != null) {
                        // Example: a shown count of 9 becomes 10, and the label shows 10 through
                        // CountFormatter.
                        agreeCount++;
                        agreeText
                                .setText(agreeCount <= 0 ? "赞" : ""
                                        + CountFormatter.format((long) agreeCount));
                    }
                    // The item is updated too, so a later bind of this item shows it as praised.
                    syncItem(comment, 0);
                    if (agreeTag != null) {
                        agreeTag.setImageResource(R.drawable.bookclub_agree_press);
                        AgreeAnimPopup.showNormal(
                                card.getEvnetListener().getFromActivity(),
                                agreeTag, agreeLayout, true);
                    }
                    if (agreeText != null) {
                        agreeText.setTextColor(ReaderApplication.getApplicationImp()
                                .getResources().getColor(R.color.bookclub_textorange));
                    }

                    // Success is a non-empty JSON reply whose code is 0 or 1. A connection error,
                    // an empty body, any other code or unparsable JSON each post undoPraise to the
                    // main thread. The book id, comment id and 11 go to the task unchanged.
                    TaskScheduler.getInstance().addTask(new ChapterEndParaiseTask(new ReaderTaskCallback() {
                        public void onConnectionError(ReaderProtocolTask task, Exception exception) {
                            Logger.d("TPush", "onConnectionError " + exception);
                            handler.post(new Runnable() {
                                public void run() {
                                    undoPraise(comment);
                                }
                            });
                        }

                        public void onConnectionRecieveData(ReaderProtocolTask task, String response, long time) {
                            if (TextUtils.isEmpty(response)) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        undoPraise(comment);
                                    }
                                });
                            } else {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    int code = json.optInt("code");
                                    // A reply without a code field reads as 0 through optInt, so
                                    // it counts as success.
                                    if ((code != 0) && (code != 1)) {
                                        handler.post(new Runnable() {
                                            public void run() {
                                                undoPraise(comment);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handler.post(new Runnable() {
                                        public void run() {
                                            undoPraise(comment);
                                        }
                                    });
                                }
                            }
                        }
                    }, comment.bid, comment.commentId, 11));
                }
            }
        }
    }

    /**
     * Called through the handler. The failure toast is shown before any check, even for a comment
     * without an id.
     */
    public void undoPraise(final ReplyCommentItem comment) {
        synchronized (lock) {
            CustomToast.makeToast(ReaderApplication.getApplicationImp(), "点赞失败", 0)
                    .show();

            if (!TextUtils.isEmpty(comment.commentId)) {
                // The count drops only while the view shows the praised state and the count is
                // above zero, so it never goes negative. For example, 10 returns to 9, while 0
                // stays 0.
                if (agreeState == 0) {
                    if (agreeText != null) {
                        if (agreeCount > 0) {
                            agreeCount--;
                            agreeText
                                    .setText(agreeCount <= 0 ? "赞" : ""
                                            + CountFormatter.format((long) agreeCount));
                        }
                    }
                }
                if (agreeTag != null) {
                    agreeTag.setImageResource(R.drawable.icon_new_agree_normal);
                }

                if (agreeText != null) {
                    agreeText.setTextColor(ReaderApplication.getApplicationImp()
                            .getResources().getColor(R.color.text_color_c103));
                }
                // The view state and the item are both reset to not praised.
                agreeState = -1;
                syncItem(comment, -1);
            }
        }
    }

    /**
     * Applies a praise (state 0) or its undo (state -1) to the item itself, not the view's
     * fields, as the view may be bound to another item by the time a request fails.
     */
    private void syncItem(ReplyCommentItem comment, int state) {
        // Nothing changes when the state already matches, so a repeated call cannot move the count
        // twice. For example, undo on an item with count 0 and state 0 gives count 0 through the
        // clamp, and state -1.
        if (comment.agreeStatus != state) {
            comment.agreeCount = Math.max(0, comment.agreeCount + (state == 0 ? 1 : -1));
            comment.agreeStatus = state;
        }
    }

    /**
     * Does nothing when either argument is null.
     */
    private void openAuthorPage(UserNode userNode, BaseCard card) {
        if (userNode != null && card != null) {
            // A user with authorType above 0 and a non-empty authorId opens the native author page
            // through a URL. Everyone else opens the generic user home page by uid.
            if (userNode.authorType > 0 && !TextUtils.isEmpty(userNode.authorId)) {
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("origin", "6");
                // A statistics event with origin 6 is recorded before the jump.
                RDM.stat("event_D139", map1, ReaderApplication.getApplicationImp());

                // The nickname and icon URL are URI-encoded because they are query values.
                String format = String.format("uniteqqgreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", userNode.authorId, Uri.encode(userNode.nickName), Uri.encode(userNode.iconUrl));
                // Any exception while running the URL is printed and swallowed, so the tap then
                // does nothing.
                try {
                    URLCenter.excuteURL(card.getEvnetListener().getFromActivity(), format, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                JumpUtil.goUserHomePage(card.getEvnetListener().getFromActivity(), userNode.uid, userNode.nickName, userNode.iconUrl, null);
            }
        }
    }

}
