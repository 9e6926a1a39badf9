/*
 * Drives a user-center screen. It builds a native page through a factory and asks NativePageLoader
 * to fill it, passing a WeakReferenceHandler. Loaded pages then come back as messages to
 * handleMessage, which merges them into the current page and shows them. isResumed is set by
 * onShow and cleared by onHide, and it gates most view updates. The same two calls register and
 * unregister two broadcast receivers, so they must be called in pairs. fetchProfile checks the
 * server's login state and may force a logout through the handler. onActivityResult records
 * charge, VIP and profile-edit outcomes and pushes edited user info into the page's first
 * HostUserCenterInfoCard.
 */
package com.qq.reader.module.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.charge.PayBridgeActivity;
import com.qq.reader.common.constant.CommonConstant;
import com.qq.reader.common.login.LoginAlarmScheduler;
import com.qq.reader.common.login.LoginBlacklistChecker;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.login.helper.LoginHelper2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.protocol.ProtocolChecker;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ProfileNetTask;
import com.qq.reader.common.reddot.RedDotManager;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.qq.reader.cservice.protocol.UserProtocolRedPointManger;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.HostUserCenterInfoCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.UserCenterPage;
import com.qq.reader.module.usercenter.model.UserEditorInfo;
import com.tencent.util.WeakReferenceHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterPresenter implements Handler.Callback, UserCenterContract.Presenter {
    private static final String TAG = UserCenterPresenter.class.getSimpleName();
    /**
     * Built around this presenter as its callback, so every message it receives ends up in
     * handleMessage; it is handed to NativePageLoader and used by the fetchProfile callback.
     */
    public WeakReferenceHandler handler;
    /**
     * Current page, set in createPage and then updated in place through copyFrom; every reporting
     * method searches its cards for the first HostUserCenterInfoCard.
     */
    public BaseNativePage page = null;
    public BaseNativePage previousPage = null;
    public BookList bookList = null;
    private UserCenterContract.UserCenterView view;
    /**
     * True only between onShow and onHide; loaded data is still merged while false, but the view
     * is not redrawn.
     */
    private boolean isResumed = false;
    /**
     * Set when a background or avatar broadcast triggers a reload; passed to showData on the next
     * full display and then reset to false.
     */
    private boolean needRefresh = false;

    /**
     * Registered through LocalBroadcastManager in onShow; it reloads only when the page is a
     * UserCenterPage whose pageType is 1, and the result arrives later through handler.
     */
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (("BROADCAST_USER_CENTER_BG_UPDATE".equals(action) || "BROADCAST_AVATAR_DECO_UPDATE".equals(action))
                    && page != null && page instanceof UserCenterPage && ((UserCenterPage) page).pageType == 1) {
                NativePageLoader.getInstance().loadPage(ReaderApplication.getApplicationImp(), page, handler, true);
                needRefresh = true;
            }
        }
    };

    public UserCenterPresenter(UserCenterContract.UserCenterView view) {
        this.view = view;
        // Wrapping this presenter routes the loader's and fetchProfile's messages to
        // handleMessage.
        this.handler = new WeakReferenceHandler(this);
    }

    @Override
    public BaseNativePage createPage(Bundle bundle) {
        // A factory exception is printed and swallowed; the assignment is then skipped, so page
        // keeps whatever value it had before.
        try {
            page = NativePageFactory.getInstance().createPage(bundle, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only for a logged-in user: a cached load with isTimerUpdate true, so refreshData leaves
        // the view alone and the handler shows the result; fetchProfile then checks the login
        // state.
        if (page != null && view != null && LoginManager.isLoggedIn()) {
            refreshData(true, true);
            fetchProfile();
        }
        return page;
    }

    /**
     * 刷新数据
     */
    @Override
    public void refreshView() {
        if (page != null && view != null) {
            /** 如果登陆了，再重新加载数据 */
            if (LoginManager.isLoggedIn()) {
                // handleMessage and the BROADCAST_UPDATE_PAGE branch show the page only while its
                // max count is 1002.
                page.setMaxCount(1000);
                // Non-cached load; because isTimerUpdate is true, the view is updated only when
                // the handler receives the loaded page.
                refreshData(false, true);
            } else {
                // A logged-out user gets only an ad refresh, with no page load.
                view.reFreshAdv();
            }
        }


        // Runs whether or not the page exists; any one of the four conditions turns the settings
        // red tip on, otherwise it is turned off.
        if (AdvertisementRedPointHandler.hasTypeRedPoint("TYPE_SKIN_LIST_UPDATE")
                || AppConfig.hasReadTip
                || (ProtocolChecker.check(view.getFromActivity()) && AppConfig.protocolAgreed)
                || UserProtocolRedPointManger.getInstance(ReaderApplication.getApplicationImp()).isRedPointShown()) {
            view.showSettingRedTip(true);
        } else {
            view.showSettingRedTip(false);
        }
    }


    @Override
    public void onShow() {
        isResumed = true;

        // Called on every onShow, so each onShow needs a matching onHide before the next one.
        registerReceivers();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_AVATAR_DECO_UPDATE");
        filter.addAction("BROADCAST_USER_CENTER_BG_UPDATE");
        LocalBroadcastManager.getInstance(view.getFromActivity()).registerReceiver(userUpdateReceiver, filter);

        registerActionReceiver();
    }

    @Override
    public void onHide() {
        isResumed = false;

        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so onHide must follow an onShow.
        LocalBroadcastManager.getInstance(view.getFromActivity()).unregisterReceiver(userUpdateReceiver);

        unregisterActionReceiver();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 20001: result 2 is a cancel, result 5 sends the user to login because the
        // session expired, and any other result is recorded as a failure with the error message
        // from PayBridgeActivity.
        if (requestCode == 20001) {
            if (resultCode == 2) {
                RDM.stat("profile_charge_cancel", null, ReaderApplication
                        .getApplicationImp());
            } else if (resultCode == 5) {
                LoginManager.startLoginActivity(view.getFromActivity(), 7);
                RDM.stat("profile_charge_user_expired", null, ReaderApplication
                        .getApplicationImp());
            } else {
                String errorMsg = PayBridgeActivity.getErrorMsg(data);
                Map<String, String> params = new HashMap<String, String>();
                params.put("errorMsg", errorMsg);
                RDM.stat("profile_charge_fail", params, ReaderApplication
                        .getApplicationImp());
            }
        } else if (requestCode == 20002) {
            // Request 20002: result 20003 is the only success and refreshes the profile through
            // fetchProfile; other unmatched results are recorded with the numeric code, e.g. 7
            // gives resultCode "7".
            if (resultCode == 2) {
                RDM.stat("profile_pay_cancel", null, ReaderApplication
                        .getApplicationImp());
            } else if (resultCode == 5) {
                LoginManager.startLoginActivity(view.getFromActivity(), 7);
                RDM.stat("profile_open_vip_user_expired", null, ReaderApplication
                        .getApplicationImp());
            } else if (resultCode == 20003) {
                fetchProfile();
                RDM.stat("profile_open_vip_success", null, ReaderApplication
                        .getApplicationImp());
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("resultCode", String.valueOf(resultCode));
                RDM.stat("profile_open_vip_fail", params, ReaderApplication
                        .getApplicationImp());
            }
        } else if (requestCode == 1008) {/* 修改个人资料 */
            // The edited UserEditorInfo travels in the extras under "_key"; only the first
            // HostUserCenterInfoCard receives it, because of the break.
            if (data != null && data.getExtras() != null) {
                UserEditorInfo newInfo = data.getExtras().getParcelable("_key");
                if (newInfo != null && page != null) {
                    List<BaseCard> cardList = page.getCards();
                    for (int i = 0; i < cardList.size(); i++) {
                        if (cardList.get(i) instanceof HostUserCenterInfoCard) {
                            ((HostUserCenterInfoCard) cardList.get(i)).onReceiveNewUserInfo(newInfo);
                            break;
                        }
                    }
                }
                // The view is told even when newInfo is null or there is no page, provided the
                // result carried extras.
                if (view != null) {
                    view.onReceiveNewUserInfo(newInfo);
                }
            }
        }
    }

    /**
     * isCache is passed straight to the loader; isTimerUpdate true means only start the load,
     * while false acts on loadPage's return at once: true shows and notifies (only while resumed),
     * false clears the view even when hidden.
     */
    protected void refreshData(boolean isCache, boolean isTimerUpdate) {
        boolean b = NativePageLoader.getInstance().loadPage(ReaderApplication.getApplicationImp(), page, handler, isCache);
        if (!isTimerUpdate) {
            if (b) {
                if (isResumed) {
                    showUserCenter();
                    view.notifyData(page);
                }
            } else {
                view.clearData();
            }
        }

    }

    @Override
    public void showUserCenter() {
        // The cast throws ClassCastException if the factory produced a page that is not a
        // UserCenterPage.
        view.showUsercenterData((UserCenterPage) page);
    }

    @Override
    public void reportItemClick(String position, String position2, String num, int index, HashMap<String, String> extMap) {
        try {
            if (page != null) {
                // The four report methods and resaveUserCard share one rule: act on the first
                // HostUserCenterInfoCard only, do nothing if there is none, and print and swallow
                // any exception.
                List<BaseCard> cardList = page.getCards();
                for (int i = 0; i < cardList.size(); i++) {
                    if (cardList.get(i) instanceof HostUserCenterInfoCard) {
                        cardList.get(i).statItemClick(position, position2, num, index, extMap);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportItemClickIndex(String position, String position2, int index) {
        try {
            if (page != null) {
                List<BaseCard> cardList = page.getCards();
                for (int i = 0; i < cardList.size(); i++) {
                    if (cardList.get(i) instanceof HostUserCenterInfoCard) {
                        cardList.get(i).statItemClick(position, position2, index);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportItemExposure(String position, String position2, int index) {
        try {
            if (page != null) {
                List<BaseCard> cardList = page.getCards();
                for (int i = 0; i < cardList.size(); i++) {
                    if (cardList.get(i) instanceof HostUserCenterInfoCard) {
                        cardList.get(i).statItemExposure(position, position2, index);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportItemExposureDetail(String position, String position2, String num, int index, HashMap<String, String> extMap) {
        try {
            if (page != null) {
                List<BaseCard> cardList = page.getCards();
                for (int i = 0; i < cardList.size(); i++) {
                    if (cardList.get(i) instanceof HostUserCenterInfoCard) {
                        cardList.get(i).statItemExposure(position, position2, num, index, extMap);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resaveUserCard(String qdbtn) {
        try {
            if (page != null) {
                List<BaseCard> cardList = page.getCards();
                for (int i = 0; i < cardList.size(); i++) {
                    if (cardList.get(i) instanceof HostUserCenterInfoCard) {
                        // Only the first info card re-saves; the qdbtn argument is not passed on.
                        cardList.get(i).doReSave();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false for unknown message codes lets the Handler fall back to its own
        // handleMessage, as the Handler.Callback contract defines.
        boolean hasMessage = true;
        switch (msg.what) {
            case 500000: // a loaded page arrives: merge it into the current page and show it
            case 500001:
                try {
                    if (msg.obj != null) {
                        BaseNativePage newPage = (BaseNativePage) msg.obj;
                        // Merges into the existing page object rather than replacing it, so the
                        // page field and anything holding it keep the same instance.
                        this.page.copyFrom(newPage);
                    }
                    // Full display needs all of these: max count 1002, logged in, resumed, and at
                    // least one ready card.
                    if (page != null && page.getMaxCount() == 1002 && LoginManager.isLoggedIn()) {
                        if (isResumed && isAllCardsReady(page)) {

                            boolean needShowRedTip = false;
                            // The tip is turned on only when the ad list for this id has a
                            // non-null first item, the login type is not 2, phone binding was not
                            // skipped and no "setting_bind_phone" red dot exists; this branch
                            // never turns the tip off.
                            List<AdvItem> result = AdvManager.getInstance(view.getFromActivity()).getAdvList("204094");
                            if (result != null && result.size() > 0 && result.get(0) != null) {
                                if (LoginManager.isLoggedIn() && LoginManager.getLoginUser().getLoginType() != 2 && !AppConfig.AppConfigPrefs.isBindPhoneSkipped() && !RedDotManager.getInstance().hasRedDot("setting_bind_phone")) {
                                    needShowRedTip = true;
                                }
                            }

                            if (needShowRedTip) {
                                view.showSettingRedTip(true);
                            }

                            showUserCenter();
                            view.showData((UserCenterPage) page, needRefresh);
                            // Cleared after one use, so a later display without a new background
                            // or avatar broadcast passes false.
                            needRefresh = false;
                        }

                    }
                } catch (Exception e) {
                    // Any failure while merging or showing, including a bad cast of msg.obj, is
                    // only logged and the message still counts as handled.
                    Logger.e("DetailActivity", e.getMessage());
                }
                break;
            case 500003:
                // Redraws the current page without merging anything; skipped while hidden.
                if (isResumed) {
                    showUserCenter();
                    view.notifyData(page);
                }
                break;
            case 500004:
                if (msg.obj != null && msg.obj instanceof BaseNativePage) {
                    BaseNativePage p = (BaseNativePage) msg.obj;
                    if (isResumed && p != null && p.getJson() != null) {
                        // A page whose JSON has code 100 resets the view to defaults and logs out,
                        // but only while resumed; a hidden screen ignores it.
                        if (p.getJson().optInt("code") == 100) {
                            view.loadAndshowDefault();
                            LoginManager.logout(true, R.string.logout_of_data);
                        }
                    }
                }
                break;
            case 6000001:
                // Posted by fetchProfile when the server reports the user as not logged in.
                handleLoginState();
                break;
            default:
                hasMessage = false;
                break;
        }
        return hasMessage;
    }

    /**
     * A null login helper makes this a no-op.
     */
    private void handleLoginState() {
        LoginHelper2 loginHelper = LoginManager.getLoginHelper();
        if (loginHelper != null) {
            // When a logout is required, the view resets only if resumed, but the logout always
            // happens: with message -1 when the logout flag is unset, otherwise with
            // logout_of_data.
            if (loginHelper.isLogoutRequired()) {
                if (isResumed) {
                    view.loadAndshowDefault();
                }
                if (!LoginManager.isLogoutFlagSet()) {
                    LoginManager.logout(true, -1);
                } else {
                    LoginManager.logout(true, R.string.logout_of_data);
                }
            } else if (!loginHelper.isAlarmSet()) {
                LoginAlarmScheduler.scheduleLoginAlarm(ReaderApplication.getApplicationImp(), loginHelper
                                .getLoginType(), true,
                        false, true);
            }
        }
    }


    public void fetchProfile() {
        // The callback posts message 6000001 instead of calling handleLoginState directly, so the
        // login-state work runs on the handler's thread.
        ProfileNetTask task = new ProfileNetTask(new ReaderTaskCallback() {

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                // A connection error still records the fetch time in the prefs.
                AppConfig.AppConfigPrefs.saveFetchTime(view
                        .getFromActivity(), System.currentTimeMillis());
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {

                try {
                    JSONObject json = new JSONObject(s);
                    // A blacklisted response only records the fetch time; the login state is
                    // neither checked nor parsed.
                    if (LoginBlacklistChecker.checkBlackList(json)) {
                        AppConfig.AppConfigPrefs.saveFetchTime(view.getFromActivity(), System.currentTimeMillis());
                    } else {
                        // optBoolean defaults to false, so a reply without "isLogin" counts as
                        // logged out; e.g. {"code":0} sets hasMessage to true.
                        boolean hasMessage = !json.optBoolean("isLogin");
                        int code = json.optInt("code", 0);
                        if (hasMessage || code == -100) {
                            // A logout is triggered only if the app still thinks it is logged in,
                            // so an already logged-out user is left alone.
                            if (LoginManager.isLoggedIn()) {
                                handler.sendEmptyMessage(6000001);
                            }
                        } else {
                            // A reply that says logged in and has no -100 code updates the stored
                            // login user.
                            LoginUser.parseLoginJson(json);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        TaskScheduler.getInstance().addTask(task);

    }


    private void registerActionReceiver() {
        Context context = view.getFromActivity();
        // Both register and unregister return early when the view has no activity, so the receiver
        // is then left untouched.
        if (context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonConstant.BROADCAST_SHOW_DEFAULT);
        filter.addAction(CommonConstant.BROADCAST_REFRESH_USER_CENTER);
        filter.addAction(CommonConstant.BROADCAST_UPDATE_PAGE);
        filter.addAction("com.qq.reader.loginok");

        context.registerReceiver(actionReceiver, filter);
    }

    private void unregisterActionReceiver() {
        Context context = view.getFromActivity();
        if (context == null) {
            return;
        }
        context.unregisterReceiver(actionReceiver);
    }

    /**
     * Registered on the activity context in onShow; it listens for default-view, refresh,
     * page-update and login-ok actions.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or empty action is ignored before any comparison.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            String action = intent.getAction();
            Logger.d(TAG, "action " + action);
            if (CommonConstant.BROADCAST_SHOW_DEFAULT.equals(action)) {
                view.loadAndshowDefault();
            } else if (CommonConstant.BROADCAST_REFRESH_USER_CENTER.equals(action)) {
                // The refresh action requires the screen to be resumed, while the update-page
                // action instead requires a max count of 1002 and ignores isResumed.
                if (isResumed && view != null) {
                    showUserCenter();
                    view.notifyData();
                }
            } else if (CommonConstant.BROADCAST_UPDATE_PAGE.equals(action)) {
                if (page != null && page.getMaxCount() == 1002) {
                    showUserCenter();
                    view.notifyData(page);
                }
            } else if ("com.qq.reader.loginok".equals(action)) {
                intent.getBooleanExtra("loginSuccess", false);
            }
        }
    };

    /**
     * Returns true as soon as one non-null card reports its data ready; a null or empty card list
     * gives false. E.g. cards [null, not ready, ready] give true at the third card.
     */
    private boolean isAllCardsReady(BaseNativePage page) {
        if (page == null || page.getCards() == null) {
            return false;
        }
        Iterator iterator = page.getCards().iterator();
        while (iterator.hasNext()) {
            BaseCard modulePage = (BaseCard) iterator.next();
            if (modulePage != null && modulePage.isDataReady()) {
                return true;
            }
        }
        return false;
    }

}
