/*
 * Opens user series main pages, series pages and card detail pages. handle first reads userId from
 * the parameter map. With no userId it serves only the "series" action, for the logged-in user.
 * With a userId, the "main", "series" and "detail" actions each open their own page.
 * openSeriesPage parses the "sid" parameter and reports whether the jump happened; for the series
 * action with a userId, handle returns that result.
 */
package com.qq.reader.common.qurl.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.qurl.BaseQurlHandler;
import com.qq.reader.common.utils.JumpUtil;

import java.util.List;

/**
 * 系列
 */
public class SeriesUrlHandler extends BaseQurlHandler{

    private final String mainAction = "main";
    private final String seriesAction = "series";
    private final String detailAction = "detail";

    public SeriesUrlHandler(Activity activity, String actionUrl, String uidByAdd) {
        super(activity, actionUrl, uidByAdd);
    }

    @Override
    public void addActions(List<String> suppportActions) {
        suppportActions.add(mainAction);
        suppportActions.add(detailAction);
        suppportActions.add(seriesAction);
    }

    @Override
    public boolean handle() throws Exception {
        String uid = "";
        if (getParameterMap() != null) {
            uid = getParameterMap().get("userId");
        }
        boolean hasHandle = false;
        // This branch is taken for an empty or missing userId, or a null map; "main" and "detail"
        // then return false.
        if (TextUtils.isEmpty(uid)) {
            // 未传入 userId，使用当前登录用户
            if (seriesAction.equalsIgnoreCase(getAction()) ) {
                if (LoginManager.isLoggedIn()) {
                    openSeriesPage(getActivity(), LoginManager.getLoginState().getUserId());
                }else{
                    // When logged out, the page opens later through the activity's login
                    // next-task, only if the user is logged in by then. A non-ReaderBaseActivity makes
                    // the cast fail, and the exception is only printed.
                    try {
                        final Activity activity = getActivity();
                        ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) activity;
                        readerBaseActivity.setLoginNextTask(new LoginCallback2() {
                            @Override
                            public void onLoginResult(int state) {
                                if (LoginManager.isLoggedIn()) {
                                    openSeriesPage(activity, LoginManager.getLoginState().getUserId());
                                }
                            }
                        });
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // The series action returns true here in every case: when the page is deferred
                // until login, when the cast fails, and when openSeriesPage fails.
                hasHandle = true;
            }
        } else {
            if (mainAction.equalsIgnoreCase(getAction())) {
                JumpUtil.goUserSeriesMain(getActivity(), uid, null);
                hasHandle = true;
            } else if (seriesAction.equalsIgnoreCase(getAction())) {
                hasHandle = openSeriesPage(getActivity(), uid);
            } else if (detailAction.equalsIgnoreCase(getAction())) {
                int cardId = 0;
                try {
                    // A missing or non-numeric cardId throws here and the exception is swallowed,
                    // leaving cardId at 0.
                    cardId = Integer.parseInt(getParameterMap().get("cardId"));
                } catch (Exception e) {

                }
                // A cardId of 0 is treated as unhandled whether it was parsed or defaulted, so
                // card 0 is never opened.
                if (cardId == 0) {
                    hasHandle = false;
                } else {
                    JumpUtil.openKapaiDetail(getActivity(), uid, cardId, 0, null, null, null);
                    hasHandle = true;
                }
            }
        }
        return hasHandle;
    }

    private boolean openSeriesPage(Activity activity, String uid) {
        boolean hasHandle = false;
            try {
                // A missing or non-numeric "sid" throws NumberFormatException, which is swallowed,
                // so the method returns false and nothing opens. A "sid" of "12" opens series 12
                // for uid.
                JumpUtil.openKapaiSeries(activity, uid, Integer.parseInt(getParameterMap().get("sid")), "", null);
                hasHandle = true;
            } catch (Exception e) {

            }
        return hasHandle;
    }
}
