/*
 * Shows a book-club activity card at the end of a chapter. parseData reads a book id and an
 * "activity" JSON object into an ActivityInfo, and reports data only when the activity status is
 * nonzero. attachView then binds the initiator's avatar, level badge, name and author tag and a
 * state tag. For status 1 or 2 it also fills in the time range, award, condition and the join and
 * more-info controls; for status 3 it hides that block. One debounced listener, shared by several
 * views, sends taps to the initiator's page, to the vote dialog (after a login if needed) or to a
 * more-info URL. Server timestamps are in seconds and are multiplied by 1000 before formatting.
 */
package com.qq.reader.module.sns.reply.card;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.JustifyTextView;
import com.qq.reader.view.LinkSpan;
import com.qq.reader.widget.UserCircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class BookClubChapterEndActivityCard extends BaseCommentCard {
    /**
     * Book id read from "bid" and passed to the vote dialog; it is 0 when the key is missing,
     * because optLong falls back to 0.
     */
    private long bid;
    /**
     * Stays null until parseData finds an "activity" object. attachView returns early while it is
     * null, and only attachView attaches the listener that reads it.
     */
    private ActivityInfo mActivityInfo;
    /**
     * A single instance handles every clickable view on the card, choosing the action by view id.
     */
    private DebouncedClickListener mINoDoubleOnClickListener = new DebouncedClickListener() {

        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.avatar_img_mask:
                case R.id.initiator_name:
                    // Initiators with isManito 1 open the author page keyed by centerAuthorId.
                    // Everyone else opens the user home page keyed by userId. Both calls pass the
                    // same nickname and icon.
                    if (mActivityInfo.isManito == 1) {
                        JumpUtil.openAuthorPage(getEvnetListener().getFromActivity(),
                                String.valueOf(mActivityInfo.centerAuthorId),
                                mActivityInfo.nickname,
                                mActivityInfo.iconUrl, null);
                    } else {
                        JumpUtil.goUserHomePage(getEvnetListener().getFromActivity(),
                                String.valueOf(mActivityInfo.userId),
                                mActivityInfo.nickname,
                                mActivityInfo.iconUrl, null);
                    }
                    break;
                case R.id.join_btn:
                    // The stat event fires before the login check, so it is counted even when the
                    // user never finishes logging in.
                    RDM.stat("event_Z156", null, ReaderApplication.getApplicationImp());
                    if (LoginManager.isLoggedIn()) {
                        showVoteDialogFragment(0, bid);
                    } else {
                        // Only login state 1 opens the vote dialog. Any other result is ignored,
                        // so the tap has no effect.
                        LoginCallback2 mLoginCallback = new LoginCallback2() {

                            @Override
                            public void onLoginResult(int loginState) {
                                switch (loginState) {
                                    case 1:
                                        showVoteDialogFragment(0, bid);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        // Assumes the hosting activity is a ReaderBaseActivity. The callback is
                        // registered before startLogin so that it is already in place when the
                        // login result arrives.
                        ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                        activity.setLoginNextTask(mLoginCallback);
                        activity.startLogin();
                    }
                    break;
                case R.id.more_info_icon:
                case R.id.more_info:
                    // Any exception from running the URL is printed and swallowed, so a bad link
                    // does not crash the tap handler.
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), AppConfig3.ACTIVITY_MORE_INFO_URL, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    public BookClubChapterEndActivityCard(BaseNativePage baseNativePage, String s, int position) {
        super(baseNativePage, s, position);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_bookclub_chapterend_activity;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) {
        // Stays false when the JSON is null, when there is no "activity" object, or when its
        // status is 0.
        boolean bHasData = false;
        if (jsonObject != null) {
            bid = jsonObject.optLong("bid");
            JSONObject activity = jsonObject.optJSONObject("activity");
            if (activity != null) {
                // The parsed info is kept even when status is 0 and this method returns false.
                mActivityInfo = new ActivityInfo();
                mActivityInfo.parseData(activity);
                if (mActivityInfo.status != 0) {
                    bHasData = true;
                }
            }
        }
        return bHasData;
    }

    @Override
    public void attachView() {
        // Without parsed data nothing is bound, and the views keep whatever they showed before.
        if (mActivityInfo == null) return;
        final LinearLayout activityConditionContainer = (LinearLayout) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.condition_content);

        UserCircleImageView initiatorIcon = (UserCircleImageView) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.iv_initiator);
        ImageLoader.getInstance(getEvnetListener().getFromActivity())
                .displayImage(
                        mActivityInfo.iconUrl,
                        initiatorIcon,
                        ImageOptionsProvider.getInstance().getUrlOptions(String.valueOf(mActivityInfo.userId))
                );

        ImageView initiatorAttr = (ImageView) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.initiator_attr);
        // Level types 4 to 7 map to badge drawables. Any other value yields resource id 0.
        int levelResId = getAuthorLevelResId(mActivityInfo.levelType);
        initiatorAttr.setImageResource(levelResId);

        TextView initiatorName = (TextView) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.initiator_name);
        initiatorName.setText(mActivityInfo.nickname);
        initiatorName.setOnClickListener(mINoDoubleOnClickListener);

        ImageView tagAuthor = (ImageView) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.author_icon);
        if (mActivityInfo.isAuthor == 1) {
            tagAuthor.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the tag's space in the layout, so the name row does not shift.
            tagAuthor.setVisibility(View.INVISIBLE);
        }

        ImageView initiatorIconMask = (ImageView) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.avatar_img_mask);
        initiatorIconMask.setOnClickListener(mINoDoubleOnClickListener);

        ImageView activityStateTag = (ImageView) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.activity_state_tag);
        // Only status 1 gets the in-process tag. Status 2, 3 or any other nonzero value gets the
        // finished tag.
        if (mActivityInfo.status == 1) {
            activityStateTag.setBackgroundResource(R.drawable.activity_status_inprocess);
        } else {
            activityStateTag.setBackgroundResource(R.drawable.activity_status_finished);
        }

        TextView activityDesc = (TextView) ViewHolderUtils
                .findCachedView(getCardRootView(), R.id.activity_content);
        activityDesc.setText(mActivityInfo.desc);

        // The time, award, condition and button block is shown only for status 1 or 2.
        if (mActivityInfo.status == 1 || mActivityInfo.status == 2) {
            activityConditionContainer.setVisibility(View.VISIBLE);

            JustifyTextView activityTime = (JustifyTextView) ViewHolderUtils
                    .findCachedView(getCardRootView(), R.id.activity_time);
            // The end time is formatted relative to the start time. If both fall in the same year,
            // the end time drops its year, as in "yyyy年MM月dd日 HH:mm—MM月dd日 HH:mm". Otherwise both
            // sides carry the full year.
            activityTime.setText((formatStartTime(mActivityInfo.startTime) + "—" + formatEndTime(mActivityInfo.startTime, mActivityInfo.endTime)));
            TextView activityAward = (TextView) ViewHolderUtils
                    .findCachedView(getCardRootView(), R.id.activity_award);
            // setText replaces any link text appended on an earlier bind before a new link is
            // appended.
            activityAward.setText(mActivityInfo.award);
            // The winners link is added only to finished activities (status 2) that have a
            // non-empty url.
            if (mActivityInfo.status == 2 && !TextUtils.isEmpty(mActivityInfo.url)) {
                SpannableString ss = new SpannableString(" 获奖名单>");
                ss.setSpan(new LinkSpan() {

                    @Override
                    public void onClick(View widget) {
                        try {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), mActivityInfo.url, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        StatProxy.trackClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Overrides the default link drawing with a fixed blue colour.
                        ds.setColor(Color.parseColor("#3399ff"));
                    }
                }, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                activityAward.append(ss);
                // Without LinkMovementMethod the TextView would not pass touches to the span, and
                // onClick would never run.
                activityAward.setMovementMethod(LinkMovementMethod.getInstance());
            }

            JustifyTextView activityCondition = (JustifyTextView) ViewHolderUtils
                    .findCachedView(getCardRootView(), R.id.activity_factor);
            activityCondition.setText(mActivityInfo.condition);
            TextView joinBtn = (TextView) ViewHolderUtils
                    .findCachedView(getCardRootView(), R.id.join_btn);
            joinBtn.setOnClickListener(mINoDoubleOnClickListener);
            // The button is reset to INVISIBLE first and shown only when showJoin is 1, so a
            // reused view never keeps a stale visible state.
            joinBtn.setVisibility(View.INVISIBLE);
            if (mActivityInfo.showJoin == 1) {
                joinBtn.setVisibility(View.VISIBLE);
            }

            TextView moreInfo = (TextView) ViewHolderUtils
                    .findCachedView(getCardRootView(), R.id.more_info);
            moreInfo.setOnClickListener(mINoDoubleOnClickListener);
            ImageView moreInfoIcon = (ImageView) ViewHolderUtils
                    .findCachedView(getCardRootView(), R.id.more_info_icon);
            moreInfoIcon.setOnClickListener(mINoDoubleOnClickListener);
        } else if (mActivityInfo.status == 3) {
            // Status values other than 1, 2 or 3 leave the container's visibility unchanged.
            activityConditionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the vote dialog for bookId. voteFromType is passed through, and the other two numeric
     * arguments are always 0.
     */
    public void showVoteDialogFragment(int voteFromType, long bookId) {
        JumpUtil.openVoteDialog(getEvnetListener().getFromActivity(), bookId, voteFromType, 0, 0, null);
    }

    /**
     * Holds one activity as parsed from JSON. Missing keys fall back to the opt* defaults: 0 for
     * numbers and an empty string for text.
     */
    private class ActivityInfo extends CardItem {
        private long userId;
        private String nickname;
        private String iconUrl;
        private int levelType;
        private int isAuthor;
        private int isManito;
        private int status;
        private String desc;
        private long startTime;
        private long endTime;
        private String award;
        private String condition;
        private long centerAuthorId;
        private String url;
        private int showJoin;

        @Override
        public void parseData(JSONObject jsonObject) {
            // The "user" block is optional. Without it, the initiator fields keep their Java
            // defaults: null strings and zero numbers.
            if (jsonObject.has("user")) {
                JSONObject initiator = jsonObject.optJSONObject("user");
                userId = initiator.optLong("uid");
                nickname = initiator.optString("nickname");
                iconUrl = initiator.optString("icon");
                isAuthor = initiator.optInt("isauthor");
                isManito = initiator.optInt("isManito");
                levelType = initiator.optInt("levelType");
            }
            status = jsonObject.optInt("status");
            desc = jsonObject.optString("desc");
            startTime = jsonObject.optLong("startTime");
            endTime = jsonObject.optLong("endTime");
            award = jsonObject.optString("award");
            condition = jsonObject.optString("condition");
            // On devices flagged by this config, "<br/>" tags are replaced with "\n\r" before the
            // HTML is stripped.
            if (AppConfig.isHuaweiMt7) {
                condition = condition.replace("<br/>", "\n\r");
            }
            // If HTML parsing or normalising throws, condition keeps the last value that was
            // assigned before the failure.
            try {
                condition = Html.fromHtml(condition).toString();
                condition = DisplayUtils.normalizeText(condition);
            } catch (Exception e) {
            }
            centerAuthorId = jsonObject.optLong("centerAuthorId");
            url = jsonObject.optString("url");
            showJoin = jsonObject.optInt("showjoin");
        }
    }

    //yyyy年MM月dd日 HH:mm
    private String formatStartTime(long startTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        // Converts seconds to milliseconds, so 1 becomes 1000 ms. The result is formatted in the
        // device's default time zone.
        Date date = new Date(startTime * 1000);
        String str = sdf.format(date);
        return str;
    }

    //MM月dd日 HH:mm   yyyy年MM月dd日 HH:mm
    private String formatEndTime(long startTime, long endTime) {
        SimpleDateFormat sdf;
        // Both arguments are converted to milliseconds before the years are compared.
        if (isSameYear(startTime * 1000, endTime * 1000)) {
            sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        } else {
            sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        }
        Date date = new Date(endTime * 1000);
        String str = sdf.format(date);
        return str;
    }

    private boolean isSameYear(long timestamp1, long timestamp2) {
        // DateFormat.format accepts a Number as milliseconds. The two years are compared as
        // formatted strings in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年");
        if (sdf.format(timestamp1).equals(sdf.format(timestamp2))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据创作者等级 返回对应勋章图标资源id
     */
    private int getAuthorLevelResId(int levelType) {
        // For example, level type 5 returns card_god, and level type 1 falls to the default and
        // returns 0.
        int levelResId = 0;
        switch (levelType) {
            case 4:
                levelResId = R.drawable.card_platinum;
                break;
            case 5:
                levelResId = R.drawable.card_god;
                break;
            case 6:
                levelResId = R.drawable.card_star;
                break;
            case 7:
                levelResId = R.drawable.card_auther;
                break;
            default:
                levelResId = 0;
        }
        return levelResId;
    }
}
