/*
 * Shows one live-room member's profile in a full-width dialog pinned to the bottom of the screen.
 * onStart shows the name and avatar from the base dialog with a loading view, registers a login
 * broadcast receiver and asks the presenter for the member's details. The presenter answers
 * through showMemberInfo. That method fills in gender, VIP, rank, reading time, praise and
 * contribution, sets the shut-up state and routes the three action views' clicks back to the
 * presenter. onStop undoes onStart: it cancels the task, detaches the view and unregisters the
 * receiver. A login-success broadcast makes the presenter resume while the dialog is started.
 */
package com.privedor.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.privedor.contract.MemberDetailContract;
import com.privedor.model.MemberDetail;
import com.privedor.presenter.MemberDetailPresenter;
import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.widget.RankLevelViewWithStar;
import com.qq.reader.liveshow.views.customviews.BaseMemberInfoDialog;
import com.qq.reader.statistics.StatProxy;

/**
 * Acts both as the presenter's callback and as the MemberInfoDialogApi handed to LevelIconHelper,
 * which reaches the action views through the getters at the end.
 */
public class MemberDetailDialog extends BaseMemberInfoDialog implements MemberDetailContract.MemberDetailCallback, MemberInfoDialogApi {

    private View reportView;
    private TextView shutUpView;
    private View kickOutView;
    private TextView nameView;
    private ImageView userIcon;
    private ImageView genderIcon;
    private ImageView monthImage;
    private TextView vipLevelView;
    private RankLevelViewWithStar rankLevelView;
    private TextView signView;
    private TextView readHourCountView;
    private TextView readHourLabel;

    private TextView readMinuteCountView;
    private TextView readMinuteLabel;
    /**
     * Captured from the layout in findViews. The day-and-hour branch of showMemberInfo overwrites
     * both labels, so the other branches need these originals to put them back.
     */
    private CharSequence readHourLabelText;
    private CharSequence readMinuteLabelText;
    private TextView praiseView;
    private TextView contributionView;

    private View contributionLayout;
    private View userLayout;
    private View actionContainer;
    private View loadingView;

    /**
     * Kept in step with shutUpView's text by setShutUp. The shut-up click handler reads it to
     * choose its arguments.
     */
    private boolean shutUp;
    private MemberDetailPresenter presenter;
    /**
     * Lives from onStart to onStop. While registered, a login-success broadcast calls
     * presenter.onResume.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.reader.live.login.success")) {
                presenter.onResume();
            }
        }
    };
    /**
     * Used to register and unregister the receiver and to check isFinishing before showing.
     */
    private Activity activity;

    public MemberDetailDialog(Activity activity, int theme) {
        super(activity, theme);
        // The content view must be set before findViews, because findViewById only sees views
        // after setContentView.
        setContentView(R.layout.live_show_member_detail_dialog);
        setupWindow();
        findViews();
        this.activity = activity;
        // The presenter is created once per dialog. setView and detachView then attach and release
        // it on each start and stop.
        presenter = new MemberDetailPresenter(this);
    }

    private void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.reader.live.login.success");
        // Each onStart registers once, and the matching onStop unregisters. Unregistering a
        // receiver that is not registered throws IllegalArgumentException, so the two must stay
        // paired.
        activity.registerReceiver(loginReceiver, intentFilter);
    }

    /**
     * Resets the dialog to its loading state. The user block and actions use INVISIBLE rather than
     * GONE, so they keep their layout space while the spinner shows.
     */
    private void showBasicInfo() {
        nameView.setText(getName());
        ImageLoader.getInstance(getContext()).displayImage(getAvatarUrl(), userIcon, ImageOptionsProvider.getInstance().getSmallAvatarOptions());

        contributionLayout.setVisibility(View.GONE);
        genderIcon.setVisibility(View.GONE);

        loadingView.setVisibility(View.VISIBLE);
        userLayout.setVisibility(View.INVISIBLE);
        actionContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view must be set before loadMemberDetail, since the answer arrives through this
        // dialog's callbacks.
        presenter.setView(this);
        showBasicInfo();
        registerLoginReceiver();
        presenter.loadMemberDetail(getUserId(), getRoomId());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The pending task is cancelled and the view detached before the receiver goes. This keeps
        // a late result or broadcast from reaching a stopped dialog.
        presenter.cancelTask();
        presenter.detachView();
        activity.unregisterReceiver(loginReceiver);
    }

    private void findViews() {
        reportView = this.findViewById(R.id.live_show_member_info_report);
        shutUpView = (TextView) this.findViewById(R.id.live_show_member_info_shut_up);
        kickOutView = this.findViewById(R.id.live_show_member_info_kick_out);
        nameView = (TextView) this.findViewById(R.id.live_show_member_info_name);
        userIcon = (ImageView) this.findViewById(R.id.live_show_member_user_icon);
        genderIcon = (ImageView) this.findViewById(R.id.live_show_member_gender_icon);
        monthImage = (ImageView) this.findViewById(R.id.live_show_member_month_img);
        vipLevelView = (TextView) this.findViewById(R.id.live_show_member_vip_level_tv);
        rankLevelView = (RankLevelViewWithStar) this.findViewById(R.id.img_rank_level);
        signView = (TextView) this.findViewById(R.id.live_show_member_sign);
        readHourCountView = (TextView) this.findViewById(R.id.live_show_member_read_time_hour_count_tv);
        readHourLabel = (TextView) this.findViewById(R.id.live_show_member_read_time_hour_tv);
        readMinuteCountView = (TextView) this.findViewById(R.id.live_show_member_read_time_minute_count_tv);
        readMinuteLabel = (TextView) this.findViewById(R.id.live_show_member_read_time_minute_tv);
        readHourLabelText = readHourLabel.getText();
        readMinuteLabelText = readMinuteLabel.getText();
        praiseView = (TextView) this.findViewById(R.id.live_show_member_praise_num_tv);
        contributionView = (TextView) this.findViewById(R.id.live_show_member_info_contribution);

        contributionLayout = this.findViewById(R.id.live_show_member_info_contribution_layout);
        userLayout = this.findViewById(R.id.live_show_member_user_layout);
        actionContainer = this.findViewById(R.id.live_show_member_info_action_container);
        loadingView = this.findViewById(R.id.live_show_member_detail_loading);
    }

    public boolean isShutUp() {
        return shutUp;
    }

    /**
     * Anchors the window to the bottom and sets its width to the default display's width in
     * pixels.
     */
    private void setupWindow() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        window.setGravity(Gravity.BOTTOM);
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }

    /**
     * The single place that changes the flag, so the flag and the button text cannot disagree.
     * true shows free_shut_up_state, and false shows shut_up.
     */
    public void setShutUp(boolean shutUp) {
        this.shutUp = shutUp;
        if (shutUp) {
            shutUpView.setText(R.string.free_shut_up_state);
        } else {
            shutUpView.setText(R.string.shut_up);
        }
    }

    @Override
    public void showMemberInfo(MemberDetail memberDetail) {
        loadingView.setVisibility(View.GONE);
        userLayout.setVisibility(View.VISIBLE);
        actionContainer.setVisibility(View.VISIBLE);

        // Hands the member's state and role, plus both user ids, to LevelIconHelper along with
        // this dialog.
        LevelIconHelper.setupActions(this, memberDetail.state, getUserId(), getMyId(), memberDetail.role);
        // A state below 5 counts as not shut up, and 5 or above counts as shut up. For example,
        // state 4 gives false and state 5 gives true.
        if (memberDetail.state < 5) {
            setShutUp(false);
        } else {
            setShutUp(true);
        }
        // Gender 0 shows the male icon and 1 the female icon. Any other value hides the icon.
        if (memberDetail.gender == 0) {
            genderIcon.setVisibility(View.VISIBLE);
            genderIcon.setImageResource(R.drawable.user_center_male_icon);
        } else if (memberDetail.gender == 1) {
            genderIcon.setVisibility(View.VISIBLE);
            genderIcon.setImageResource(R.drawable.user_center_female_icon);
        } else {
            genderIcon.setVisibility(View.GONE);
        }

        DisplayUtils.setMonthIcon(memberDetail.monthStatus, monthImage, true);

        // Always shown; for example, vipLevel 3 reads "VIP3".
        vipLevelView.setText("VIP" + memberDetail.vipLevel);
        vipLevelView.setVisibility(View.VISIBLE);

        // Shows the rank view only for a positive level.
        if (memberDetail.rankLevel > 0) {
            rankLevelView.setVisibility(View.VISIBLE);
            rankLevelView.setLevel(memberDetail.rankLevel);
        } else {
            rankLevelView.setVisibility(View.GONE);
        }

        // reading time is shown as minutes, hours + minutes, or days + hours
        long totalMinutes = memberDetail.readTime / 1000 / 60;
        // readTime is in milliseconds and each step uses integer division. For example, 5,400,000
        // ms gives 90 minutes and 1 hour, so the middle branch shows 1 and 30. A value of
        // 2,700,000 ms gives 45 minutes and 0 hours, so only the minutes show. 10,000 hours
        // exceeds 9999, so the last branch shows 416 days and 16 hours.
        long totalHours = totalMinutes / 60;
        long totalDays = totalHours / 24;
        if (totalHours == 0) {
            readHourCountView.setVisibility(View.GONE);
            readHourLabel.setVisibility(View.GONE);
            readMinuteCountView.setText("" + totalMinutes);
            // Restores the minute label, since an earlier call on the same dialog may have
            // replaced it with the hour label.
            readMinuteLabel.setText(readMinuteLabelText);
            readMinuteLabel.setVisibility(View.VISIBLE);
        } else if (totalHours <= 9999) {
            readHourCountView.setText("" + totalHours);
            readHourCountView.setVisibility(View.VISIBLE);
            readHourLabel.setText(readHourLabelText);
            readMinuteLabel.setText(readMinuteLabelText);
            readHourLabel.setVisibility(View.VISIBLE);
            long sMinutes =  totalMinutes;
            // The remainder drops the whole hours already shown. For example, 90 minutes leaves
            // 30.
            long restMinutes = sMinutes % 60;
            readMinuteCountView.setText(restMinutes + "");
            readMinuteLabel.setVisibility(View.VISIBLE);

        } else {
            readHourCountView.setText(totalDays + "");
            readHourCountView.setVisibility(View.VISIBLE);
            readHourLabel.setVisibility(View.VISIBLE);
            // Both labels are replaced here, with the day and hour words. This is why the other
            // branches restore them from the captured texts.
            readHourLabel.setText("天");
            long sHours =  totalHours;
            long restHours = sHours % 24;
            readMinuteCountView.setText( restHours + "");
            readMinuteLabel.setText( "小时");
            readMinuteLabel.setVisibility(View.VISIBLE);
        }

        praiseView.setText(String.valueOf(memberDetail.praiseCount));

        // The contribution row shows only for a positive value; zero or less hides it.
        if (memberDetail.contribution  > 0) {
            contributionLayout.setVisibility(View.VISIBLE);
            contributionView.setText(String.valueOf(memberDetail.contribution));
        } else {
            contributionLayout.setVisibility(View.GONE);
        }


        // Listeners are set again on every showMemberInfo, replacing earlier ones. Each passes the
        // shown member's user id to the presenter.
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.playLive(getContext(), getUserId());
                StatProxy.onClick(v);
            }
        });
        shutUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When shut up, it passes the activity and 0; otherwise it passes the dialog
                // context and -1.
                if (isShutUp()) {
                    presenter.enterLiveRoom(activity, getUserId(), 0);
                } else {
                    presenter.enterLiveRoom(getContext(), getUserId(), -1);
                }
                StatProxy.onClick(v);
            }
        });
        kickOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openLiveRoom(getContext(), getUserId());
                StatProxy.onClick(v);
            }
        });
    }

    @Override
    public void hideLoading() {
        // Only the spinner is hidden. The user block and actions stay invisible until
        // showMemberInfo runs.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setShutUpState(boolean shutUp) {
        // Goes through setShutUp so the flag and the label change together.
        setShutUp(shutUp);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void show() {
        // Skips showing while the activity is finishing. Any exception from the base show is
        // caught and printed, so the dialog simply stays hidden.
        if (!activity.isFinishing()) {
            try {
                super.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These three getters expose the action views required by MemberInfoDialogApi.
     */
    @Override
    public View getReportView() {
        return reportView;
    }

    @Override
    public View getShutUpView() {
        return shutUpView;
    }

    @Override
    public View getKickOutView() {
        return kickOutView;
    }

}
