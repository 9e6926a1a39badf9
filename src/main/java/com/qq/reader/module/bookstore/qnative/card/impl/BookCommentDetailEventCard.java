/*
 * Renders a book-comment event card from one JSON object: parseData copies the fields into
 * instance state, and attachView reads that state and binds it to cached child views of the card
 * layout. The status field picks one of two branches. Status 1 shows the running state with an
 * action button whose label and target come from btnStatus. Any other value shows the ended state
 * with a clickable winners list. Button clicks pass a login check before showRewardDialog opens a
 * client link built from btnStatus and bid, and each display and click of that button is reported
 * through RDM with btnStatus and aid.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BookCommentDetailEventCard extends BaseCard {

    /**
     * Event state from the "status" key. Only 1 counts as running; every other value counts as
     * ended, including 0 when the key is absent, since optInt defaults to 0.
     */
    private int status;
    /**
     * Start and end arrive in seconds and are multiplied by 1000 in attachView before reaching
     * Date, which expects milliseconds.
     */
    private long startTime;
    private long endTime;
    private String reward;
    private String terms;
    /**
     * Action selector from the "button" key: 0 is reward, 1 is recommendation vote and 2 is
     * monthly ticket, and any other value hides the button. The same value picks the link path in
     * showRewardDialog and is sent as the origin stat parameter.
     */
    private int btnStatus;
    private String moreExplainUrl;
    /**
     * Event id, sent as event_id in stats and appended as activityId to the winners-list URL.
     */
    private long aid;
    /**
     * Host activity, re-read from the event listener at the start of every attachView; the color
     * lookups, click handlers and navigation helpers all depend on it.
     */
    private Activity activity;
    /**
     * Book id, passed as bid in the reward link.
     */
    private long bid;

    public BookCommentDetailEventCard(BaseNativePage baseNativePage,
            String evnetCode) {
        super(baseNativePage, evnetCode);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.book_comment_detail_event;
    }

    /**
     * Missing keys fall back to the optXxx defaults (0 for numbers, optString's empty default for
     * text), so parsing cannot fail and always reports success.
     */
    @Override
    protected boolean parseData(JSONObject object) {
        status = object.optInt("status");
        startTime = object.optLong("startTime");
        endTime = object.optLong("endTime");
        reward = object.optString("reward");
        terms = object.optString("terms");
        btnStatus = object.optInt("button");
        moreExplainUrl = object.optString("more");
        aid = object.optLong("aid");
        bid = object.optLong("bid");

        return true;
    }

    @Override
    public void attachView() {
        // Fetched first because the resource lookups below and every click handler use this
        // activity.
        activity = getEvnetListener().getFromActivity();
        TextView tv_state_event = (TextView) ViewHolderUtils.findCachedView(
                this.getCardRootView(), R.id.tv_state_event);
        ImageView iv_line_event = (ImageView) ViewHolderUtils.findCachedView(
                this.getCardRootView(), R.id.iv_line_event);
        TextView tv_time_event = (TextView) ViewHolderUtils.findCachedView(
                this.getCardRootView(), R.id.tv_time_event);
        TextView tv_reward_event = (TextView) ViewHolderUtils.findCachedView(
                this.getCardRootView(), R.id.tv_reward_event);
        TextView tv_name_list_event = (TextView) ViewHolderUtils
                .findCachedView(this.getCardRootView(), R.id.tv_name_list_event);
        TextView tv_term1_event = (TextView) ViewHolderUtils.findCachedView(
                this.getCardRootView(), R.id.tv_term1_event);
        TextView tv_term2_event = (TextView) ViewHolderUtils.findCachedView(
                this.getCardRootView(), R.id.tv_term2_event);
        TextView tv_term3_event = (TextView) ViewHolderUtils.findCachedView(
                this.getCardRootView(), R.id.tv_term3_event);
        Button btn_reward_event = (Button) ViewHolderUtils.findCachedView(
                this.getCardRootView(), R.id.btn_reward_event);
        TextView tv_explain_event = (TextView) ViewHolderUtils
                .findCachedView(this.getCardRootView(), R.id.tv_explain_event);
        ImageView iv_ques_event = (ImageView) ViewHolderUtils.findCachedView(
                this.getCardRootView(), R.id.iv_ques_event);

        // Running branch: the label, a colored background and a red divider are shown, and the
        // winners-list link is hidden.
        if (status == 1) { // 进行中
            tv_state_event.setText("进行中");
            tv_state_event.setBackgroundResource(R.drawable.bg_event_book_comment);
            tv_state_event.setTextColor(activity.getResources().getColor(R.color.text_color_c401));
            iv_line_event.setImageResource(R.color.red_bookcomment_event);
            tv_name_list_event.setVisibility(View.GONE);
            // Only the three known action codes show the button. For example, btnStatus 1 shows it
            // labelled 投推荐票 (recommendation vote), while 3 hides it.
            if (btnStatus == 0 || btnStatus == 1 || btnStatus == 2) {
                btn_reward_event.setVisibility(View.VISIBLE);
                switch (btnStatus) {
                    case 0:
                        btn_reward_event.setText("立即打赏");
                        break;
                    case 1:
                        btn_reward_event.setText("投推荐票");
                        break;
                    case 2:
                        btn_reward_event.setText("投月票");
                        break;
                }
                // Exposure stat E8 is logged on each bind that shows the button, tagged with
                // btnStatus and aid.
                if (activity != null) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("origin", Integer.toString(btnStatus));
                    params.put("event_id", Long.toString(aid));
                    RDM.stat("event_E8", params,
                            activity.getApplicationContext());
                }
            } else {
                btn_reward_event.setVisibility(View.GONE);
            }
            // The listener reads btnStatus, aid and activity from the fields when the click
            // happens, not when the view is bound.
            btn_reward_event.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A logged-out user is sent to login with a callback parked on the activity,
                    // and the reward page opens only if that callback later receives result code
                    // 1. Login starts only from a ReaderBaseActivity; from any other host the
                    // click just records stats.
                    if (!LoginManager.isLoggedIn()) {
                        LoginCallback2 loginCallback2 = new LoginCallback2() {

                            @Override
                            public void onLoginResult(int resultCode) {
                                switch (resultCode) {
                                    case 1:
                                        showRewardDialog();
                                        break;
                                }
                            }
                        };

                        if (activity instanceof ReaderBaseActivity) {
                            ((ReaderBaseActivity) activity).mLoginNextTask = loginCallback2;
                            ((ReaderBaseActivity) activity).startLogin();
                        }

                    } else {
                        showRewardDialog();
                    }
                    // Click stat E9 is sent on every click, before and regardless of the login
                    // outcome.
                    if (activity != null) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("origin", Integer.toString(btnStatus));
                        params.put("event_id", Long.toString(aid));
                        RDM.stat("event_E9", params,
                                activity.getApplicationContext());
                    }

					StatProxy.onClick(v);
                }
            });
        } else { // 已经结束
            // Ended branch: a grey label and divider are shown, the action button is hidden, and
            // the winners-list link is shown instead.
            tv_state_event.setText("已结束");
            tv_state_event.setBackgroundResource(R.drawable.bg_event_book_comment_gray);
            tv_state_event.setTextColor(activity.getResources().getColor(R.color.text_color_c102));
            iv_line_event
                    .setImageResource(R.color.tencent_tls_ui_shadowgray);
            tv_name_list_event.setVisibility(View.VISIBLE);
            btn_reward_event.setVisibility(View.GONE);
            tv_name_list_event.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showNameList();

				StatProxy.onClick(v);
                }
            });

        }

        // Timestamps are seconds since the epoch. For example, startTime 1 becomes Date(1000) and
        // is formatted in the device's default time zone as yyyy.MM.dd HH:mm.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String startStr = format.format(new Date(startTime * 1000));

        String endStr = format.format(new Date(endTime * 1000));
        // Both ends are joined with a spaced em dash into a single line.
        String time = startStr + " — " + endStr;
        tv_time_event.setText(time);
        // An empty reward leaves whatever text the view already had, such as the layout default or
        // the text from an earlier bind.
        if (!TextUtils.isEmpty(reward)) {
            tv_reward_event.setText(reward);
        }

        // Terms are split on the literal <br/> tag into at most three visible lines, and any piece
        // past the third is dropped. String.split removes trailing empty pieces, so a value made
        // only of <br/> tags gives length 0 and hides all three lines, while "a<br/>b" shows two.
        String[] split = terms.split("<br/>");
        if (split.length == 0) {
            tv_term1_event.setVisibility(View.GONE);
            tv_term2_event.setVisibility(View.GONE);
            tv_term3_event.setVisibility(View.GONE);
        } else if (split.length == 1) {
            tv_term1_event.setVisibility(View.VISIBLE);

            tv_term2_event.setVisibility(View.GONE);
            tv_term3_event.setVisibility(View.GONE);

            tv_term1_event.setText(split[0]);
        } else if (split.length == 2) {
            tv_term1_event.setVisibility(View.VISIBLE);
            tv_term2_event.setVisibility(View.VISIBLE);

            tv_term3_event.setVisibility(View.GONE);

            tv_term1_event.setText(split[0]);
            tv_term2_event.setText(split[1]);
        } else {
            tv_term1_event.setVisibility(View.VISIBLE);
            tv_term2_event.setVisibility(View.VISIBLE);
            tv_term3_event.setVisibility(View.VISIBLE);

            tv_term1_event.setText(split[0]);
            tv_term2_event.setText(split[1]);
            tv_term3_event.setText(split[2]);
        }
        // The explanatory text and the question icon trigger the same help-center action.
        tv_explain_event.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                go2HelpCenter();

				StatProxy.onClick(v);
            }
        });
        iv_ques_event.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                go2HelpCenter();

				StatProxy.onClick(v);
            }
        });

    }

	private void showRewardDialog() {
        StringBuilder url = new StringBuilder(
                "uniteqqgreader://nativepage/client/");
        switch (btnStatus) {
            case 0:
                url.append("reward");
                break;
            case 1:
                url.append("recommend");
                break;
            case 2:
                url.append("monthlyticket");
                break;
        }
        url.append("?bid=").append(bid).append("&cid=").append(1).append("&isFrom=9");

        try {
            URLCenter.excuteURL(activity, url.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the in-app web browser on the winners-list page by appending activityId and the event
     * id to the configured base URL.
     */
    private void showNameList() {
        Intent intent =new Intent();
        intent.setClass(activity, WebBrowserForContents.class);
        intent.putExtra("com.qq.reader.WebContent", AppConfig3.EVENT_NAME_LIST_URL + "activityId=" + aid);
        activity.startActivity(intent);
    }

    /**
     * The help entry id depends on AppConfig2.isDebug. The link is dispatched only when an
     * activity is available, and exceptions are printed rather than propagated.
     */
    private void go2HelpCenter() {
        String qUrl = "uniteqqgreader://nativepage/helpcenter/detail?qid=" + (AppConfig2.isDebug?"1127":"1312");

        try {
            if (activity != null && !TextUtils.isEmpty(qUrl)) {
                URLCenter.excuteURL(activity, qUrl, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
