/*
 * Renders one reply in a chapter comment thread and handles its clicks: the avatar and name, medal
 * icons, time, reply text, the quoted reply and the agree (like) control. attachView fills every
 * view from the bound mItem and calls customUserMedal for the badge row. Tapping agree updates the
 * count and icon on screen first and then sends a ChapterEndParaiseTask; a failed or unparsable
 * response is posted back to the main thread, where doUnAgreeOnMainThread reverts the change.
 * Tapping the card builds a Bundle describing the reply and hands it to the page's event listener
 * to open the reply screen. Both taps need login first; only the agree tap resumes itself after
 * login.
 */
package com.qq.reader.module.sns.reply.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ChapterEndParaiseTask;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.TimeUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.item.ReplyItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.reply.format.ReplyTextBuilder;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.widget.UserCircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card bound to a single mItem; every listener below reads mItem when it fires, so it sees the
 * item bound at click time.
 */
public class ChapterReplyCard extends ReplyBaseCard {



    public ChapterReplyCard(BaseNativePage page, String cardRootId, int ctype) {
        super(page, cardRootId, ctype);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.chapterreply_layout;
    }

    /**
     * Rebuilds the whole card from mItem each time, so a recycled view gets every text, visibility
     * and listener set again.
     */
    @Override
    public void attachView() {
        // With no item bound, the views keep whatever they showed before.
        if (mItem == null) {
            return;
        }
        final View view = getCardRootView();

        // A tap anywhere on the card outside the child views that have their own listeners goes to
        // mContentListener.
        view.setOnClickListener(mContentListener);
        ImageView avatarMask = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.avatar_img_mask);
        UserCircleImageView imgView = (UserCircleImageView) ViewHolderUtils.findCachedView(view, R.id.avatar_img);
        setAvatarImage(imgView, mItem.user.iconUrl, mItem.user.authorId, null);

        // The user-page click is set on the mask over the avatar and on the name, not on the
        // avatar image.
        avatarMask.setOnClickListener(onUserClickListener);

        TextView usernameTv = (TextView) ViewHolderUtils.findCachedView(view, R.id.reply_comment_username);
        usernameTv.setText(mItem.user.nickName);

        usernameTv.setOnClickListener(onUserClickListener);

        LinearLayout usermedalContainer = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply_comment_usermedal_container);
        customUserMedal(usermedalContainer);

        TextView replyCommentPublishTime = (TextView) ViewHolderUtils.findCachedView(view, R.id.reply_comment_publishtime);
        // a prepared time text wins over the formatted timestamp
        if (!DisplayUtils.isBlank(mItem.publishTimeText)) {
            replyCommentPublishTime.setText(mItem.publishTimeText);
        } else {
            replyCommentPublishTime.setText(TimeUtils.formatTime(mItem.createTime));
        }


        TextView commentContentTv = (TextView) ViewHolderUtils.findCachedView(view, R.id.reply_comment_content);
        // The touch listener comes from the base card and is set before the text, so the link
        // spans in the text can be tapped.
        commentContentTv.setOnTouchListener(fixClickSpanOnTouchProblemListener);
        // Link spans open through JumpUtil in the activity supplied by the event listener.
        CharSequence replyContentStr = ReplyTextBuilder.buildReplyItemText(mItem, new ReplyTextBuilder.OnLinkClickListener(){
            @Override
            public void onLinkClick(String url) {
                JumpUtil.openUrl(getEvnetListener().getFromActivity(), url, null);
            }
        });
        // Emoticon codes are swapped for images scaled to the TextView's current text size.
        commentContentTv.setText(EmotionParser.parse(ReaderApplication.getApplicationImp(), replyContentStr, commentContentTv.getTextSize()));


        TextView originCommentContentTv = (TextView) ViewHolderUtils.findCachedView(view, R.id.reply_comment_origin_content);
        originCommentContentTv.setOnTouchListener(fixClickSpanOnTouchProblemListener);
        // With no quoted reply, originStatus 1 shows the fixed "comment lost" string and any other
        // status hides the line.
        if (mItem.originReply == null) {
            if (mItem.originStatus == 1) {
                originCommentContentTv.setVisibility(View.VISIBLE);
                originCommentContentTv.setText(R.string.comment_lost_text);
            } else {
                originCommentContentTv.setVisibility(View.GONE);
            }
        } else {
            originCommentContentTv.setVisibility(View.VISIBLE);
            CharSequence originContent = ReplyTextBuilder.buildNoteText(mItem.originReply, new ReplyTextBuilder.OnLinkClickListener(){
                @Override
                public void onLinkClick(String url) {
                    JumpUtil.openUrl(getEvnetListener().getFromActivity(), url, null);
                }
            });
            originCommentContentTv.setText(EmotionParser.parse(ReaderApplication.getApplicationImp(), originContent, originCommentContentTv.getTextSize()));
        }

        // The wider click area and the icon share the same agree listener.
        ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply_comment_agree_clicklayout).setOnClickListener(mParaiseListener);
        final TextView agreeTv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply_comment_agree);
        final ImageView agreeTagIv = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply_comment_agree_tag);
        // A count of 0 or less shows the fixed label; a positive count such as 1234 is shown in
        // the form CountFormatter gives.
        String nickName = "赞";
        if (mItem.agreeCount > 0) {
            nickName = "" + CountFormatter.format(mItem.agreeCount);
        }
        agreeTv.setText(nickName);
        agreeTagIv.setOnClickListener(mParaiseListener);
        // agreeStatus: 0 = already agreed, -1 = not agreed
        if (mItem.agreeStatus == 0) {
            agreeTagIv.setImageResource(R.drawable.bookclub_agree_press);
            agreeTv.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
        } else if (mItem.agreeStatus == -1) {
            agreeTagIv.setImageResource(R.drawable.bookclub_agree_nor);
            agreeTv.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textcontent));
        }
    }


    /**
     * Fills the badge row beside the user name and sets the admin, monthly-ticket and KOL views
     * elsewhere on the card.
     */
    @Override
    protected void customUserMedal(LinearLayout usermedalContainer) {
        // The badge layout is inflated only while the container is empty, so a recycled card
        // reuses the views it already holds.
        if (usermedalContainer.getChildCount() == 0) {
            LayoutInflater.from(usermedalContainer.getContext()).inflate(R.layout.reply_comment_chapter_usermedal_layout, usermedalContainer, true);
        }
        ImageView rankIconIv = (ImageView) ViewHolderUtils.findCachedView(usermedalContainer, R.id.avatar_text);

        ImageView avatarText1 = (ImageView) ViewHolderUtils.findCachedView(usermedalContainer, R.id.avatar_text1);
        ImageView avatarText2 = (ImageView) ViewHolderUtils.findCachedView(usermedalContainer, R.id.avatar_text2);

        // A fanLevel of 0 still counts as having a fan level, while the other levels must be above
        // 0.
        boolean hasRank = mItem.user.rankLevel > 0;
        boolean hasMedal = mItem.user.topUserLevel > 0;
        boolean hasAuth = mItem.user.authorType != 0;
        boolean hasActivity = mItem.user.activityLevel > 0;
        boolean hasFanLevel = mItem.user.fanLevel >= 0;
        boolean hasAdminLevel = mItem.user.adminLevel > 0;

        // The author tag replaces the activity and fan icons; these two show only for non-authors.
        if (hasAuth) {
            rankIconIv.setVisibility(View.VISIBLE);
            rankIconIv.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            avatarText1.setVisibility(View.GONE);
            avatarText2.setVisibility(View.GONE);
        } else {
            rankIconIv.setVisibility(View.GONE);
            if (hasActivity) {
                avatarText1.setVisibility(View.VISIBLE);
                avatarText1.setImageResource(getActivityLevelIconId(mItem.user.activityLevel));
            } else {
                avatarText1.setVisibility(View.GONE);
            }
            if (hasFanLevel) {
                avatarText2.setVisibility(View.VISIBLE);
                avatarText2.setImageResource(getFanLevelIconId(mItem.user.fanLevel));
            } else {
                avatarText2.setVisibility(View.GONE);
            }
        }

        ImageView rankIconIV = (ImageView) ViewHolderUtils.findCachedView(usermedalContainer, R.id.img_rank_level);
        // The rank view is looked up inside the badge layout and is skipped if that layout lacks
        // it.
        if (rankIconIV != null) {
            if (hasRank) {
                rankIconIV.setVisibility(View.VISIBLE);
                // The rank level is mapped through DisplayUtils.getRankLevel into a drawable
                // level, not into a resource id.
                rankIconIV.setImageLevel(DisplayUtils.getRankLevel(mItem.user.rankLevel));
            } else {
                rankIconIV.setVisibility(View.GONE);
            }
        }
        // The admin and month icons are looked up on the whole card, not inside the badge
        // container.
        ImageView adminIv = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.avatar_admin);
        if (hasAdminLevel) {
            adminIv.setVisibility(View.VISIBLE);
            // Levels start at 1 and the icon lookup starts at 0, so adminLevel 1 uses index 0.
            adminIv.setImageResource(getAdminIconId(mItem.user.adminLevel - 1));
        } else {
            adminIv.setVisibility(View.GONE);
        }
        ImageView medalIconIV = (ImageView) ViewHolderUtils.findCachedView(usermedalContainer, R.id.img_comment_topuser);
        if (hasMedal) {
            medalIconIV.setVisibility(View.VISIBLE);
        } else {
            medalIconIV.setVisibility(View.GONE);
        }

        ImageView myzIcon = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.month_icon);
        // The month icon is hidden only for a non-author who has rank, medal, activity, fan and
        // admin levels all set; in every other case the user's iconUrl is loaded into it.
        if (hasAuth || !hasRank || !hasMedal ||
                !hasActivity || !hasFanLevel || !hasAdminLevel) {
            DisplayUtils.loadImage(mItem.getUser().iconUrl, myzIcon, false);
        } else {
            myzIcon.setVisibility(View.GONE);
        }

        ImageView myzRank = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.img_myz_icon);
        if (mItem.user.myzLevel > 0) {
            myzRank.setVisibility(View.VISIBLE);
            // myzLevel is shifted down by one in the same way: level 3 uses index 2.
            myzRank.setImageResource(getMYZLevelIconId(mItem.user.myzLevel - 1));
        } else {
            myzRank.setVisibility(View.GONE);
            // The drawable is cleared as well as hidden, so a recycled card does not keep the
            // previous user's icon.
            myzRank.setImageDrawable(null);
        }
        showKolLayout(2);
    }

    /**
     * Users who are not authors, or who have no authorId, go to the user home page with stat
     * origin "3"; authors go to the author page with origin "6".
     */
    private View.OnClickListener onUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mItem.user == null || mItem.user.authorType <= 0 || TextUtils.isEmpty(mItem.user.authorId)) {
                HashMap<String, String> map = new HashMap();
                map.put("origin", "3");
                RDM.stat("event_C286", map, ReaderApplication.getApplicationImp());
                JumpUtil.goUserHomePage(getEvnetListener().getFromActivity(), mItem.user.uid, mItem.user.nickName, mItem.user.iconUrl, null);
            } else {
                HashMap<String, String> map = new HashMap();
                map.put("origin", "6");
                RDM.stat("event_D139", map, ReaderApplication.getApplicationImp());
                JumpUtil.openAuthorPage(getEvnetListener().getFromActivity(), mItem.user.authorId, mItem.user.nickName, mItem.user.iconUrl, null);
            }
            StatProxy.onClick(v);
        }
    };

    /**
     * Both animations are loaded once for each card from the application context and are reused on
     * every agree tap.
     */
    private Animation mAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
    private Animation mUnAgreeAnimaiton = android.view.animation.AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);
    /**
     * Records the tap, then agrees at once if logged in; otherwise it starts login and agrees
     * again only if login reports state 1.
     */
    private View.OnClickListener mParaiseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RDM.stat("event_B367", null, ReaderApplication.getApplicationImp());
            if (isLogin()) {
                doAgreeOnMainThread();
            } else {
                if (getEvnetListener() != null) {
                    ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) (getEvnetListener().getFromActivity());
                    if (readerBaseActivity != null) {
                        LoginCallback2 loginCallback = new LoginCallback2() {
                            @Override
                            public void onLoginResult(int loginState) {
                                switch (loginState) {
                                    case 1:
                                        doAgreeOnMainThread();
                                        break;
                                    default:
                                }
                            }
                        };
                        // The callback is registered before login starts so the activity can run
                        // it when login completes.
                        readerBaseActivity.setLoginNextTask(loginCallback);
                        readerBaseActivity.startLogin();
                    }
                }
            }
            StatProxy.onClick(v);
        }
    };
    /**
     * Must run on the main thread, since it changes views and mItem directly; the network reply
     * comes back through Handler posts for the same reason.
     */
    public void doAgreeOnMainThread() {
        final TextView agreeTv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply_comment_agree);
        final ImageView agreeTagIv = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply_comment_agree_tag);
        // The views are looked up before this check, but nothing is changed when no reply id
        // exists to send.
        if (mItem == null || TextUtils.isEmpty(mItem.replyId)) {
            return;
        }
        // A reply already agreed is not sent again: the icon only shakes and the count stays the
        // same.
        if (mItem.agreeStatus == 0) {
            if (agreeTagIv != null) {
                agreeTagIv.startAnimation(mUnAgreeAnimaiton);
                mUnAgreeAnimaiton.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The icon cannot be clicked while an animation plays, so repeated taps do
                        // not start another pass.
                        agreeTagIv.setClickable(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        agreeTagIv.setClickable(true);
                    }
                });
            }
            if (agreeTv != null) {
                agreeTv.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
            }
        } else {
            // The state is set to agreed before the request returns; a failure is undone later by
            // doUnAgreeOnMainThread.
            mItem.agreeStatus = 0;

            if (agreeTv != null) {
                // The count goes up only when the label view exists, for example 41 becomes 42.
                mItem.agreeCount++;
                String nickName = "赞";
                if (mItem.agreeCount > 0) {
                    nickName = "" + CountFormatter.format(mItem.agreeCount);
                }
                agreeTv.setText(nickName);
            }
            if (agreeTagIv != null) {
                agreeTagIv.setImageResource(R.drawable.bookclub_agree_press);
                agreeTagIv.startAnimation(mAgreeAnimaiton);
                mAgreeAnimaiton.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        agreeTagIv.setClickable(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        agreeTagIv.setClickable(true);
                    }
                });
            }
            if (agreeTv != null) {
                agreeTv.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
            }
            // Sends the agree for this book, reply id and card type; the callback can run off the
            // main thread.
            TaskScheduler.getInstance().addTask(new ChapterEndParaiseTask(new ReaderTaskCallback() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String str, long elapseTime) {
                    try {
                        JSONObject json = new JSONObject(str);
                        int code = json.optInt("code");
                        // Response codes 0 and 1 both count as success; any other code, or a
                        // missing code read as 0 by optInt, decides the outcome.
                        if (code != 0 && code != 1) {
                            Handler mainHander = new Handler(Looper.getMainLooper());
                            mainHander.post(new Runnable() {
                                @Override
                                public void run() {
                                    doUnAgreeOnMainThread();
                                }
                            });
                        }

                    } catch (JSONException e) {
                        // An unparsable response is logged and undoes the local agree.
                        e.printStackTrace();
                        onConnectionError(readerProtocolTask, e);
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                    Logger.d("TPush", "onConnectionError " + e);
                    // A new main-looper Handler is made for each failure so the revert runs on the
                    // UI thread.
                    Handler mainHander = new Handler(Looper.getMainLooper());
                    mainHander.post(new Runnable() {
                        @Override
                        public void run() {
                            doUnAgreeOnMainThread();
                        }
                    });

                }


            }, mItem.bid, mItem.replyId, getCtype()));
        }


    }

    /**
     * Undoes an optimistic agree after the request fails: it shows the failure toast, lowers the
     * count and restores the not-agreed icon and state.
     */
    public void doUnAgreeOnMainThread() {
        // The toast is shown before the null check, so it appears even when there is no item to
        // revert.
        CustomToast.makeToast(ReaderApplication.getApplicationImp(), "点赞失败", Toast.LENGTH_SHORT).show();
        if (mItem == null || TextUtils.isEmpty(mItem.replyId)) {
            return;
        }

        final TextView agreeTv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply_comment_agree);
        // The count drops only while it is above 0: 42 becomes 41, and 1 becomes 0.
        if (mItem.agreeStatus == 0 && agreeTv != null && mItem.agreeCount > 0) {
            mItem.agreeCount--;
            String nickName = "赞";
            if (mItem.agreeCount > 0) {
                nickName = "" + CountFormatter.format(mItem.agreeCount);
            }
            agreeTv.setText(nickName);
        }
        ImageView agreeTagIv = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.reply_comment_agree_tag);
        if (agreeTagIv != null) {
            agreeTagIv.setImageResource(R.drawable.bookclub_agree_nor);
        }
        if (agreeTv != null) {
            // The reverted text uses the light gray colour, not the content colour that attachView
            // uses for the same not-agreed state.
            agreeTv.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textlightgray));
        }
        // Setting -1 lets a later tap send the agree again.
        mItem.agreeStatus = -1;
    }

    /**
     * Opens the reply screen for this reply by filling a NativeUrlBuilder bundle and passing it to
     * the event listener.
     */
    private View.OnClickListener mContentListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            RDM.stat("event_B363", null, ReaderApplication.getApplicationImp());
            NativeUrlBuilder urlBuilder = new NativeUrlBuilder(null);
            final Bundle bundle = urlBuilder.getBundle();

            // A user who is not logged in is only sent to login; the tap is not repeated
            // afterwards.
            if (!isLogin()) {
                if (getEvnetListener() != null) {
                    ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                    if (readerBaseActivity != null) {
                        readerBaseActivity.startLogin();
                    }
                }
                StatProxy.onClick(v);
                return;
            }
            // Replies the client created locally and the server has not confirmed carry this
            // marker in their id, so they cannot be answered yet.
            if (mItem.replyId.contains("client_fake")) {
                CustomToast.makeToast(ReaderApplication.getApplicationImp().getApplicationContext(), "正在发送回复，请稍后再试", Toast.LENGTH_SHORT).show();
                StatProxy.onClick(v);
                return;
            }
            // These keys and the function type 5 are read by whatever screen handles the action;
            // the values describe the reply being answered.
            bundle.putInt("function_type", 5);
            bundle.putInt("REPLY_STATUS", getReplyStatus());
            bundle.putInt("CTYPE", getCtype());
            bundle.putString("REPLY_ID", mItem.replyId);
            bundle.putString("REPLY_USER_NAME", mItem.user.nickName);
            bundle.putString("REPLY_UID", mItem.user.uid);
            bundle.putInt("REPLY_USER_BLACK", mItem.user.blackState);
            bundle.putString("BID", String.valueOf(mItem.bid));
            bundle.putString("COMMENT_ID", mItem.commentId);
            bundle.putString("PARA_TYPE_COMMENT_UID", mCommentUid);


            bundle.putInt("REPLY_TYPE", 1);
            // The card's bottom edge in window coordinates is passed on: a card whose top is at
            // 300 and height is 120 gives 420.
            int location[] = new int[2];
            if (getCardRootView() != null) {
                getCardRootView().getLocationInWindow(location);
                bundle.putInt("PARA_TYPE_REPLY_CARD_POSITION", location[1] + getCardRootView().getHeight());
            }

            // The reply being answered is rebuilt as a ReplyItem from a small JSON of nick,
            // content and user; if parsing fails the error is logged and the item is sent as it
            // stands.
            ReplyItem item = new ReplyItem();
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("repliednick", mItem.repliedNick);
                json.put("content", mItem.content);
                JSONObject userJson = new JSONObject();
                userJson.put("uid", mItem.user.uid);
                userJson.put("nickname", mItem.user.nickName);
                json.put("user", userJson);
                item.parseData(json);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }


            bundle.putParcelable("REPLY_ORIGIN_REPLY", item);
            // The bundle was taken from urlBuilder by reference, so every key added above goes
            // along with doAction.
            urlBuilder.doAction(getEvnetListener());
            StatProxy.onClick(v);
        }
    };

}
