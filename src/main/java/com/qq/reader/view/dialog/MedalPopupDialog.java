/*
 * Centered popup announcing a newly earned medal: either the first pending medal (type2 0) or a
 * fan-task medal (type2 1). AdvDialogManager builds it when a first medal is cached. show()
 * re-reads the medal, fills the views bound in initViews, shows the dialog and plays a delayed
 * pop-in animation on the icon. It then sets the manager state to 2, reports the medal ids and
 * clears the cached data. The hall, share and close buttons can each dismiss the dialog.
 */
package com.qq.reader.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.report.ChildCountReporter;
import com.qq.reader.common.utils.Callback2;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.medal.Medal;
import com.qq.reader.module.medal.MedalPopupController;
import com.qq.reader.module.medal.MedalPopupDataManager;
import com.qq.reader.module.medal.MedalUtils;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;

/**
 * 首页勋章弹窗
 */
public class MedalPopupDialog extends AdvWebDialog {

    private TextView nameText;
    private ImageView iconView;
    private LinearLayout rankLayout;
    private TextView rankText;
    private TextView infoText;
    private TextView bodyText;
    private TextView goHallButton;
    private TextView shareButton;
    private ImageView closeButton;
    /**
     * Captured in show() before the cache is cleared, so the buttons keep working with it
     * afterwards; null until show() finds a medal.
     */
    private Medal medal;
    /**
     * Kept so a later show or the close button can cancel a pop-in animation that is still
     * running.
     */
    private AnimatorSet animatorSet;
    /**
     * Separate reference to the activity, used only for loading the icon image.
     */
    private Activity activity2;
    /**
     * 0为首个勋章  1为粉丝任务勋章
     */
    private int type2;

    /**
     * advType goes to AdvWebDialog; AdvDialogManager passes 1 for advType and 0 for type2.
     */
    public MedalPopupDialog(Activity activity, int advType, int type2) {
        super(activity, advType, Gravity.CENTER);
        activity2 = activity;
        this.type2 = type2;
    }

    /**
     * Calls back immediately because nothing must load before the manager may show the dialog.
     */
    @Override
    public void attachCallback(AdvCallback callback, Handler handler) {
        callback.onShown();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.metal_homepage_pop_window;
    }

    /**
     * Binds views only when the underlying dialog exists; the button handlers read the medal field
     * that show() sets.
     */
    @Override
    protected void initViews(int width, int height) {
        if (dialog != null) {
            iconView = (ImageView) dialog.findViewById(R.id.iv_metal_homepage_pop_window_icon);
            nameText = (TextView) dialog.findViewById(R.id.tv_metal_homepage_pop_window_name);
            rankLayout = (LinearLayout) dialog.findViewById(R.id.ll_metal_homepage_pop_window_rank);
            rankText = (TextView) dialog.findViewById(R.id.tv_metal_homepage_pop_window_rank);
            infoText = (TextView) dialog.findViewById(R.id.tv_metal_homepage_pop_window_info);
            bodyText = (TextView) dialog.findViewById(R.id.tv_metal_homepage_pop_window_text);
            goHallButton = (TextView) dialog.findViewById(R.id.tv_metal_homepage_pop_window_go_hall);
            shareButton = (TextView) dialog.findViewById(R.id.tv_metal_homepage_pop_window_share);
            closeButton = (ImageView) dialog.findViewById(R.id.iv_metal_homepage_pop_window_close);

            goHallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the activity is gone, the click stat is still recorded but the jump is
                    // skipped.
                    Activity context = getActivity();
                    if (context == null || context.isFinishing()) {
                        StatProxy.onClick(view);
                        return;
                    }

                    if (type2 == 0) {
                        RDM.stat("event_z336", null, ReaderApplication.getApplicationImp());
                    }
                    //清除缓存
                    MedalPopupDataManager.getInstance().clearMedals();
                    // Dismisses before jumping; medal was captured earlier, so the jump still has
                    // it even though the cache was just cleared.
                    dialog.dismiss();

                    try {
                        if (medal != null) {
                            medal.getMedalSubType();
                            String url = medal.getMedalQurl();
                            // With no medal link, it opens the generic medal hall for the
                            // logged-in user's id; otherwise it runs the link through URLCenter.
                            // Failures are reported rather than thrown.
                            if (TextUtils.isEmpty(url)) {
                                String accountId = LoginManager.getLoginState().getUserId();

                                JumpUtil.goHonorMedalHall(getActivity(), "", accountId);

                            } else {
                                URLCenter.excuteURL(context, url, null);
                            }
                        }
                    } catch (Exception e) {
                        ChildCountReporter.report("goRnPage*" + e.getMessage());
                    }
                    StatProxy.onClick(view);
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity context = getActivity();
                    if (medal == null || context == null || context.isFinishing()) {
                        StatProxy.onClick(view);
                        return;
                    }

                    if (type2 == 0) {
                        RDM.stat("event_z337", null, ReaderApplication.getApplicationImp());
                    }
                    // Clearing the cache and dismissing wait for the share-picture callback, and
                    // happen only if the activity is still alive by then.
                    MedalUtils.createMedalSharePic(context, medal, new Callback2() {
                        @Override
                        public void call() {
                            Activity context = getActivity();
                            if (context != null && !context.isFinishing() && dialog != null) {
                                //清除缓存
                                MedalPopupDataManager.getInstance().clearMedals();
                                dialog.dismiss();
                            }
                        }
                    });
                    StatProxy.onClick(view);
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        // Stops a running icon animation first so it does not keep animating a
                        // view that is being dismissed.
                        if (animatorSet != null && animatorSet.isRunning()) {
                            animatorSet.cancel();
                            animatorSet = null;
                            iconView.clearAnimation();
                        }

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    StatProxy.onClick(view);
                }
            });
        }
    }

    @Override
    public void show() {
        // Returns without showing if the activity is gone or the medal was cleared meanwhile. The
        // state then stays 1, so AdvDialogManager releases the dialog after this method returns.
        Activity context = getActivity();
        if (context == null || context.isFinishing()) {
            return;
        }
        if (type2 == 0) { // 首个勋章
            medal = MedalPopupDataManager.getInstance().getFirstMedal();
        } else { // 粉丝任务勋章
            medal = MedalPopupDataManager.getInstance().getFansTaskMedal();
        }

        if (medal == null) { // 可能被其他地方清理缓存了
            return;
        }
        nameText.setText(medal.getMedalName());
        String iconUrl = medal.getMedalIcon();
        if (!TextUtils.isEmpty(iconUrl) && activity2 != null && !activity2.isFinishing()) {
            ImageLoader.getInstance(activity2).displayImage(iconUrl, iconView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }

        // A rank of 3 produces the text 第3位获得该勋章; a rank of 0 or less hides the whole rank row.
        int rank = medal.getRank();
        if (rank > 0) {
            rankText.setText("第" + rank + "位获得该勋章");
        } else {
            rankLayout.setVisibility(View.GONE);
        }

        infoText.setText(medal.getMedalIntro());
        bodyText.setText(medal.getMedalText());

        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            if (type2 == 0) {
                RDM.stat("event_z335", null, ReaderApplication.getApplicationImp());
            } else {
                RDM.stat("event_z342", null, ReaderApplication.getApplicationImp());
            }
        }

        // The icon stays hidden until the animation starts 500 ms later, so it does not appear at
        // full size first.
        iconView.setVisibility(View.INVISIBLE);
        iconView.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (animatorSet != null && animatorSet.isRunning()) {
                    animatorSet.cancel();
                    animatorSet = null;
                    iconView.clearAnimation();
                }

                // Both axes scale through 0.8, 1.1, 0.9, 1.05 and 0.95 to 1.0 over 2000 ms with
                // deceleration, a bounce that settles at normal size.
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(iconView, "scaleX", 0.8f, 1.1f, 0.9F, 1.05F, 0.95F, 1.0f);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(iconView, "scaleY", 0.8f, 1.1f, 0.9F, 1.05F, 0.95F, 1.0f);

                animator1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Only animator1 carries the listener; the two animators start together,
                        // so one listener is enough to reveal the icon.
                        iconView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorSet = new AnimatorSet();
                animatorSet.play(animator1).with(animator2);
                animatorSet.setInterpolator(new DecelerateInterpolator());
                animatorSet.setDuration(2000);
                animatorSet.start();
            }
        }, 500);

        String medalId = medal.getMedalId();
        // Reached whether or not the inner dialog existed; it tells the manager to keep this
        // dialog instead of releasing it.
        AdvDialogManager.getInstance().setState(2);

        if (type2 == 0) {// 上报所有的勋章id
            ArrayList<String> reportList = MedalPopupDataManager.getInstance().getReportMedalList();
            if (reportList != null && reportList.size() > 0) {
                // Joins the ids with commas; for example, ids 11, 12 and 13 become the string
                // 11,12,13.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < reportList.size(); i++) {
                    String id = reportList.get(i);
                    if (i == 0) {
                        builder.append(id);
                    } else {
                        builder.append(",").append(id);
                    }
                }
                MedalPopupController.reportPopupMedal(builder.toString(), type2);
            }

            //清除缓存
            MedalPopupDataManager.getInstance().clearMedals();
        } else if (type2 == 1) {
            MedalPopupController.reportPopupMedal(medalId, type2);
            // Only the fan-task medal is cleared in this branch; the first-medal cache is left as
            // it is.
            MedalPopupDataManager.getInstance().setFansTaskMedal(null);
        }
    }
}
