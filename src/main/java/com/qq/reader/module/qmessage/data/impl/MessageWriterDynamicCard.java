/*
 * Shows one message card built from a JSON card: parseData copies the "data" object and its
 * optional "sender" object into fields, and attachView later reads those fields to fill a cached
 * view layout, choose badges, size the description area and wire click handlers. showTime turns
 * the inherited message time into a relative label, and goToAuthorOrUserCenterPage builds an
 * in-app scheme URL from uin and isReplyAuthor. parseData has to run before attachView, because
 * attachView only reads what parseData stored; fields a missing sender never fills stay null or
 * zero.
 */
package com.qq.reader.module.qmessage.data.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.liveshow.utils.DensityUtil;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.qmessage.data.MessageSetReadTask;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.UserCircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageWriterDynamicCard extends MessageBaseCard {
    String imgUrl;
    int imgCount;
    String mReplyContent;
    String replyExt;
    String mContentContext;
    String mBookName;
    String mNickname;
    int mVipStatus;
    String mTitle;
    String mIconUrl;
    /**
     * Read from the top-level card JSON, not from its "data" object like the other fields.
     */
    int subtype;
    String mAuthorId;
    String mUserId;
    int isManito;
    /**
     * When greater than zero, a click on the title opens a profile page for this id instead of the
     * card URL.
     */
    long uin;
    /**
     * A value of 1 makes goToAuthorOrUserCenterPage open the author main page; any other value
     * opens the user center page.
     */
    int isReplyAuthor;

    public MessageWriterDynamicCard(BaseNativePage page) {
        super(page);
    }

    @Override
    protected boolean parseData(JSONObject cardJson) throws Exception {
        // Lets the base card read its share of the JSON before this card reads the nested "data"
        // object.
        super.parseData(cardJson);
        // optString and optInt return an empty string or 0 for absent keys, so a missing field in
        // "data" becomes "" or 0 rather than null.
        JSONObject data = cardJson.optJSONObject("data");
        mBookName = data.optString("bname");
        mContentContext = data.optString("context");
        imgUrl = data.optString("img");
        imgCount = data.optInt("imgCnt");
        mReplyContent = data.optString("reply");
        replyExt = data.optString("replyExt");
        uin = data.optLong("uin");
        isReplyAuthor = data.optInt("isAuthor");
        JSONObject object = data.optJSONObject("sender");
        // "sender" is optional; without it the seven sender fields keep whatever values they
        // already had.
        if (object != null) {
            mAuthorId = object.optString("authorid");
            mUserId = object.optString("userid");
            mIconUrl = object.optString("icon");
            isManito = object.optInt("isManito");
            mNickname = object.optString("nickname");
            mTitle = object.optString("title");
            mVipStatus = object.optInt("vipStatus");
        }
        // subtype is read from cardJson itself, one level above the other fields.
        subtype = cardJson.optInt("subtype");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.message_writer_dynamic_layout;
    }

    @Override
    public void attachView() {
        super.attachView();
        View view = getCardRootView();
        if (view != null) {
            UserCircleImageView iconView = (UserCircleImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_icon_writer_dynamic);
            TextView nicknameView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_nickname_writer_dynamic);
            ImageView authorBadge = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_author_writer_dynamic);
            ImageView monthBadge = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_month_writer_dynamic);
            ImageView otherBadge = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_other_writer_dynamic);
            TextView timeView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_time_writer_dynamic);
            TextView contentView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_content_writer_dynamic);
            TextView titleView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_title_writer_dynamic);
            RelativeLayout itemView = (RelativeLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.rl_img_count_dynamic);
            ImageView iconCountView = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_img_count_dynamic);
            TextView imgCountText = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_count_dynamic);
            TextView descContentView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_desc_dynamic);
            TextView bookNameView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_source_writer_dynamic);
            // A manito sender gets the author fallback image options; the same options object is
            // reused later for the content thumbnail.
            boolean isManitoUser = false;
            ImageOptions options = ImageOptionsProvider.getInstance().getMessageAvatarOptions();
            if (this.isManito == 1) {
                isManitoUser = true;
                options = ImageOptionsProvider.getInstance().getAuthorHeadFallbackOptions();
            }
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(this.mIconUrl, iconView, options);
            // isManitoUser is reassigned above, so it is copied into a final local that the
            // anonymous listener can capture.
            final boolean manitoFlag = isManitoUser;
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the sender's home page first, then logs the avatar click with the
                    // message id as "origin".
                    JumpUtil.goUserOrAuthorHomePage(MessageWriterDynamicCard.this.getEvnetListener().getFromActivity(), manitoFlag, MessageWriterDynamicCard.this.mUserId, MessageWriterDynamicCard.this.mAuthorId, MessageWriterDynamicCard.this.mIconUrl, MessageWriterDynamicCard.this.mNickname);
                    Map<String, String> map = new HashMap<>();
                    map.put("origin", String.valueOf(MessageWriterDynamicCard.this.getMessageId()));
                    RDM.stat("event_Z574", map, ReaderApplication.getApplicationImp());
                    StatProxy.onClick(v);
                }
            });
            // Setting empty text explicitly clears anything the cached view already shows.
            if (TextUtils.isEmpty(this.mNickname)) {
                nicknameView.setText("");
            } else {
                nicknameView.setText(this.mNickname);
            }
            // mTitle is a comma-separated pair: for example "3,1" has 1 in the second slot and
            // shows the author badge, "5,0" shows the fan-level icon for level 5, and "7" or an
            // empty title gives fewer than two parts and hides the badge.
            String[] fans = TextUtils.isEmpty(this.mTitle) ? new String[0] : this.mTitle.split(",");
            if (fans.length < 2) {
                authorBadge.setVisibility(View.GONE);
            } else if (Integer.valueOf(fans[1]).intValue() == 1) {
                authorBadge.setVisibility(View.VISIBLE);
                authorBadge.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            } else {
                int fanLevel = Integer.valueOf(fans[0]);
                // Only fan levels 0 through 10 inclusive get an icon from getFanLevelIconId;
                // anything outside hides the badge.
                if (fanLevel < 0 || fanLevel > 10) {
                    authorBadge.setVisibility(View.GONE);
                } else {
                    authorBadge.setVisibility(View.VISIBLE);
                    authorBadge.setImageResource(getFanLevelIconId(fanLevel));
                }
            }
            showTime(timeView);
            if (TextUtils.isEmpty(this.mReplyContent)) {
                contentView.setVisibility(View.GONE);
            } else {
                // The reply text goes through EmotionParser at the view's own text size so
                // emoticons match the surrounding text.
                contentView.setText(EmotionParser.parse(ReaderApplication.getApplicationImp(), this.mReplyContent, contentView.getTextSize()));
            }
            if (TextUtils.isEmpty(this.replyExt)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(EmotionParser.parse(ReaderApplication.getApplicationImp(), this.replyExt, titleView.getTextSize()));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A positive uin takes priority over the card URL; the URL is only tried
                        // when uin is 0 or negative and the URL is not empty.
                        if (MessageWriterDynamicCard.this.uin > 0) {
                            MessageWriterDynamicCard.this.goToAuthorOrUserCenterPage();
                        } else if (!TextUtils.isEmpty(MessageWriterDynamicCard.this.getURL())) {
                            try {
                                URLCenter.excuteURL(MessageWriterDynamicCard.this.getEvnetListener().getFromActivity(), MessageWriterDynamicCard.this.getURL());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        StatProxy.onClick(v);
                    }
                });
            }
            // With no image, the thumbnail block is hidden and the description height becomes -2
            // (wrap content) with 14dp side and 6dp top and bottom padding.
            if (TextUtils.isEmpty(this.imgUrl)) {
                itemView.setVisibility(View.GONE);
                Activity activity = getEvnetListener().getFromActivity();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) descContentView.getLayoutParams();
                layoutParams.height = -2;
                descContentView.setPadding(DensityUtil.dip2px(activity, 14.0f), DensityUtil.dip2px(activity, 6.0f), DensityUtil.dip2px(activity, 14.0f), DensityUtil.dip2px(activity, 6.0f));
                descContentView.setLayoutParams(layoutParams);
            } else {
                itemView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(this.imgUrl, iconCountView, options);
                // Shows how many extra images follow the first: an imgCount of 3 gives "+2", while
                // 0 or 1 hides the counter.
                if (this.imgCount >= 2) {
                    imgCountText.setText("+" + (this.imgCount - 1));
                } else {
                    imgCountText.setVisibility(View.GONE);
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descContentView.getLayoutParams();
                // With a thumbnail, the description is fixed at 50dp high beside it.
                params.height = DensityUtil.dip2px(getEvnetListener().getFromActivity(), 50.0f);
                descContentView.setLayoutParams(params);
            }
            if (TextUtils.isEmpty(this.mContentContext)) {
                descContentView.setText("");
            } else {
                descContentView.setText(EmotionParser.parse(ReaderApplication.getApplicationImp(), this.mContentContext, descContentView.getTextSize()));
            }
            if (TextUtils.isEmpty(this.mBookName)) {
                bookNameView.setText("");
            } else {
                bookNameView.setText(this.mBookName);
            }
            // The root view only gets a click handler when the card has a URL; the URL is read
            // once here and captured.
            if (!TextUtils.isEmpty(getURL())) {
                final String url = getURL();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The read-mark task is queued before navigating, and any exception
                            // inside this block skips the rest of the block but still reaches
                            // StatProxy.onClick.
                            TaskScheduler.getInstance().execute(new MessageSetReadTask(MessageWriterDynamicCard.this.getMessageId()));
                            URLCenter.excuteURL(MessageWriterDynamicCard.this.getEvnetListener().getFromActivity(), url);
                            Map<String, String> map = new HashMap<>();
                            map.put("origin", String.valueOf(MessageWriterDynamicCard.this.getMessageId()));
                            RDM.stat("event_Z573", map, ReaderApplication.getApplicationImp());
                            Bundle bundle = new Bundle();
                            // Tells the page's listener about the click through a bundle with
                            // function_type 16 and the message id under "stat_params".
                            bundle.putInt("function_type", 16);
                            bundle.putLong("stat_params", MessageWriterDynamicCard.this.getMessageId());
                            MessageWriterDynamicCard.this.getEvnetListener().doFunction(bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        StatProxy.onClick(v);
                    }
                });
            }
            // The long-press bundle carries only "MessageID" and no function_type; returning true
            // consumes the press so no click follows it.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    EventListener listener = MessageWriterDynamicCard.this.getEvnetListener();
                    if (listener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("MessageID", MessageWriterDynamicCard.this.getMessageId());
                        listener.doFunction(bundle);
                    }
                    return true;
                }
            });
        }
        // Logged on every attachView call, even when the root view is null and nothing was bound.
        RDM.stat("event_Z572", null, ReaderApplication.getApplicationImp());
    }

    /**
     * Formats the inherited message time relative to now, using elapsed seconds for the first hour
     * and calendar days after that.
     */
    private void showTime(TextView textView) {
        long timeNow = System.currentTimeMillis();
        // Elapsed whole seconds; a message time in the future gives a negative value, which falls
        // into the "just now" branch.
        long timeDu = (timeNow - getMessageTime()) / 1000;
        Date date = new Date(getMessageTime());
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Field 6 is Calendar.DAY_OF_YEAR. msgDay is then counted from the start of the current year.
        int msgDay = c.get(6);
        Date date1 = new Date(System.currentTimeMillis());
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        int curDay = c1.get(6);
        // Rebases msgDay onto the current year by subtracting the length of each earlier year: a
        // message on day 365 of a 365-day year seen on day 1 of the next year gives msgDay 0, so
        // curDay - msgDay is 1 and the label is "昨天".
        while (c.get(Calendar.YEAR) < c1.get(Calendar.YEAR)) {
            msgDay -= c.getActualMaximum(6);
            c.add(Calendar.YEAR, 1);
        }
        // Under one minute shows "刚刚" (just now).
        if (timeDu < 60) {
            textView.setText("刚刚");
        } else if (timeDu >= 60 && timeDu < 3600) {
            // Whole minutes by integer division: 150 seconds shows "2分钟前".
            textView.setText((timeDu / 60) + "分钟前");
        } else if (curDay == msgDay) {
            textView.setText("今天" + new SimpleDateFormat("HH:mm").format(date));
        } else if (curDay - msgDay == 1) {
            textView.setText("昨天" + new SimpleDateFormat("HH:mm").format(date));
        } else if (curDay - msgDay == 2) {
            textView.setText("前天" + new SimpleDateFormat("HH:mm").format(date));
        } else {
            // Three or more days back shows month, day and time without a year.
            textView.setText(new SimpleDateFormat("MM-dd HH:mm").format(date));
        }
    }

    /**
     * True only for the value 269.
     */
    private boolean isNotifyType(int type) {
        if (type == 269) {
            return true;
        }
        return false;
    }

    private void goToAuthorOrUserCenterPage() {
        String url = "";
        // The uin fills only the id slot of the author or user page URL; the name and icon slots
        // get null arguments.
        if (this.isReplyAuthor == 1) {
            url = String.format("uniteqqgreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", new Object[]{Long.valueOf(this.uin), null, null});
        } else {
            url = String.format("uniteqqgreader://nativepage/client/usercenterpage?userId=%s&userNickName=%s&userIconUrl=%s", new Object[]{Long.valueOf(this.uin), null, null});
        }
        try {
            // A failed navigation is printed and otherwise ignored.
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
