/*
 * Popup that shows one ad image for the month area and opens the ad's action URL when tapped.
 * attachCallback loads the image; once the image arrives with the activity alive, it records the
 * show time and tells the caller the ad can be shown. show() then checks the popup and
 * rookie-popup gates, displays the dialog, reports it, and marks the ad as used according to its
 * display type. shouldShow reads the recorded time to limit how often the popup appears. The
 * dialog, image view, activity and listeners come from the AdvWebDialog base.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.LoginNextTask;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.dialog.AdvDialogManager;
import com.qq.reader.view.dialog.AdvWebDialog;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class MonthAreaPopDialog extends AdvWebDialog {

    private AdvItem advItem;

    /**
     * Passed unchanged to the shown and clicked reports, so it is null there unless setFromPage
     * was called first.
     */
    private String fromPage;

    public MonthAreaPopDialog(Activity activity, int orientation, AdvItem advItem) {
        super(activity, orientation, Gravity.CENTER);
        this.advItem = advItem;
        bindClickListener();
    }

    private void bindClickListener() {
        advImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    RDM.stat("event_Z621", null, getActivity());
                    // When the ad needs login and the user is logged out, the URL runs later and
                    // only for login result 1; in both paths the click report and dismiss still
                    // happen right away.
                    if (advItem.isNeedLogin() && !LoginManager.isLoggedIn()) {
                        // A host that is not a ReaderBaseActivity makes this cast throw; the
                        // surrounding catch swallows it, so neither the report nor dismiss runs
                        // then.
                        ReaderBaseActivity activity = (ReaderBaseActivity) getActivity();
                        if (activity != null) {
                            activity.startLogin();
                            activity.setLoginNextTask(new LoginNextTask() {
                                @Override
                                public void onLoginResult(int login_result) {
                                    if (login_result == 1) {
                                        try {
                                            URLCenter.excuteURL(getActivity(), advItem.getActionUrl());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        URLCenter.excuteURL(getActivity(), advItem.getActionUrl());
                    }
                    StatReporter.reportClicked("pn_homepage", "pn_month_area_popup", fromPage, "jump", "aid", String.valueOf(advItem.getId()), -1, null);
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the click statistic is recorded even when the handling above
                // threw.
                StatProxy.onClick(v);
            }
        });
    }

    @Override
    public void show() {
        if (DisplayUtils.canShowPopup(getActivity())) {
            try {
                if (activity != null && !activity.isFinishing()) {
                    if (activity != null && !activity.isFinishing()) {
                        // A pending rookie popup takes precedence: this one is not displayed and
                        // reports itself dismissed instead.
                        if (RookiePresenter.getInstance().hasPendingPopup()) {
                            onDialogDismissed();
                        } else {
                            refreshNightMode();
                            try {
                                dialog.show();
                                StatReporter.reportShown("pn_homepage", "pn_month_area_popup", fromPage, "jump", "aid", String.valueOf(advItem.getId()), 0, null);
                                // Display type 0 marks the ad id as shown, 1 sets the item's
                                // status to 0 and stores it through AdvManager, 2 sets a flag for
                                // the session; any other type records nothing.
                                switch (advItem.getDisplayType()) {
                                    case 0:
                                        AdvItem.markShown(ReaderApplication.getApplicationImp(), String.valueOf(advItem.getId()));
                                        break;
                                    case 1:
                                        advItem.setStatus(0);
                                        AdvManager.getInstance(ReaderApplication.getApplicationImp()).updateAdv(advItem);
                                        break;
                                    case 2:
                                        AppConfig.advShownInSession = true;
                                        break;
                                }
                                AdvDialogManager.getInstance().setState(2);
                            } catch (Exception e) {
                                e.printStackTrace();
                                onDialogDismissed();
                                if (cancelListener != null) {
                                    cancelListener.onCancel(dialog);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e("PopNativeDailog", e.getMessage());
            }
        } else {
            onDialogDismissed();
        }
    }

    // 0：每天最多一次；1：只显示一次
    public boolean shouldShow(int displayType) {
        // The time read here is written in attachCallback when the image loads, not in show(), and
        // a stored 0 means never shown. For type 0, a last show yesterday at 23:00 and now 08:00
        // fall on different days, so it returns true; type 1 returns false once any time is
        // stored; every other type returns true.
        long lastShownTime = AppConfig.MonthAreaPopConfig.getLastShowTime();
        long currentTime = System.currentTimeMillis();
        switch (displayType) {
            case 0:
                return lastShownTime == 0 || !(DisplayUtils.isSameDay(new Date(lastShownTime), new Date(currentTime)));
            case 1:
                return lastShownTime == 0;
        }
        return true;
    }

    @Override
    public void attachCallback(final AdvCallback callback, Handler webViewAttacher) {
        int width = (int) getContext().getResources().getDimension(R.dimen.game_adv_dialog_img_width);
        int heigh = (int) getContext().getResources().getDimension(R.dimen.game_adv_dialog_img_height);
        // The image is requested at the fixed game ad dimensions; returning false from the
        // listener lets Glide go on to set the drawable on advImage itself.
        ImageLoader.getInstance(getActivity()).displayImage(advItem.getImageUrl(), advImage, ImageOptionsProvider.getInstance().getFixedSizeOptions(width, heigh), new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable imageResource, String s, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemorycache, boolean isFirstResource) {
                // If the activity is gone when the image arrives, no show time is recorded and the
                // caller is told to hide.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    advImage.setVisibility(View.VISIBLE);
                    RDM.stat("event_Z620", null, ReaderApplication.getApplicationImp());
                    AppConfig.MonthAreaPopConfig.setLastShowTime(System.currentTimeMillis());
                    callback.onShown();
                } else {
                    callback.onHidden();
                }
                return false;
            }

            @Override
            public boolean onException(Exception exception, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                // A failed load reports hidden without recording a show time, so shouldShow still
                // allows a later attempt.
                callback.onHidden();
                return false;
            }
        });
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public static class AdvInfo implements Serializable {

        public void parseData(JSONObject jsonObject) {

        }
    }
}
