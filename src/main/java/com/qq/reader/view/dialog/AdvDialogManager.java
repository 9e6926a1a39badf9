/*
 * Coordinates popup dialogs so only one is prepared or shown at a time. A caller passes a bit set
 * of allowed popup kinds, and the manager tries each kind in a fixed order until a private builder
 * stores a dialog in the shared dialog field. It then marks itself busy (state 1) and wires cancel
 * and dismiss listeners. Once the dialog reports it is ready, the manager shows it on the main
 * thread and releases it unless the dialog's own show raised state to 2. Each dismissal frees the
 * slot and calls showAdv again with the same types, normally without the rookie bit, so popups
 * chain until no kind has anything to show.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.module.bookstore.qnative.view.MonthAreaPopDialog;
import com.qq.reader.module.medal.Medal;
import com.qq.reader.module.medal.MedalPopupDataManager;
import com.qq.reader.module.qmessage.data.MessageStore;
import com.qq.reader.module.rookie.model.RookieAdvItem;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.view.DismissDelegate;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 弹窗管理
 */
public class AdvDialogManager {

    /**
     * Created lazily by getInstance; this single manager holds the only current dialog and its
     * state.
     */
    private static AdvDialogManager instance;

    /**
     * Goes from 0 to 1 when showAdv or showRookieAdv finds a dialog, and from 1 to 2 only when a
     * dialog's own show calls setState(2). releaseDialog puts it back to 0.
     */
    private int state = 0;  // 默认空闲0, 可使用1, 可见2
    /**
     * The one dialog being prepared or shown; set by the tryShow builders and cleared only in
     * releaseDialog.
     */
    private AdvWebDialog dialog;

    /**
     * When true, the next dismissal reruns showAdv with the rookie bit kept. It is cleared after
     * that rerun and whenever a rookie dialog is built.
     */
    private boolean pendingRetry = false;
    /**
     * Bound to the main looper, so show and release steps posted from callbacks or from other
     * threads run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private AdvDialogManager() {
    }

    /**
     * 新人广告是否需要再显示一次
     *
     * @param pendingRetry
     */
    public void setPendingRetry(boolean pendingRetry) {
        // Setting true lets the rookie ad (flag 1) be tried again in the popup chain after the
        // current dialog is dismissed; see onDialogDismissed.
        this.pendingRetry = pendingRetry;
    }

    /**
     * synchronized so two threads calling at the same moment cannot each create a manager.
     */
    public static synchronized AdvDialogManager getInstance() {
        if (instance == null) {
            instance = new AdvDialogManager();
        }
        return instance;
    }

    /**
     * 设置状态
     *
     * @param st
     */
    public void setState(int st) {
        // Dialogs call this with 2 from their show method; showAdv reads it right after showing to
        // decide whether to keep the dialog.
        state = st;
    }

    /**
     * 得到状态
     *
     * @return
     */
    public int getState() {
        return state;
    }

    /**
     * 是否繁忙状态
     *
     * @return
     */
    public boolean isBusy() {
        // True for both 1 (dialog chosen, not yet shown) and 2 (visible), so a second popup is
        // refused until releaseDialog resets the state to 0.
        return state != 0;
    }

    /**
     * 显示弹窗
     *
     * @param activity
     */
    public void showAdv(final Activity activity, int flags, int[] types) {
        // Returning here leaves dialog and state untouched, so a popup that is already pending or
        // visible keeps the slot.
        if (isBusy() || RookiePresenter.getInstance().isBusy() || activity == null || activity.isFinishing()) {
            return;
        }
        // 找到新的dialog
        tryShowAdvTypes(activity, flags, types);
        // 显示
        if (dialog != null) {
            // Listeners are bound before the state changes, so any cancel or dismiss from this
            // point releases the dialog and continues the chain.
            bindDialogListeners(activity, flags, types);
            setState(1);
            // The dialog calls onShown when it is ready; the login and medal dialogs call it
            // immediately inside attachCallback. Showing is still posted to the handler, so it
            // runs on a later main-thread turn, and the activity is checked again at that point.
            dialog.attachCallback(new AdvWebDialog.AdvCallback() {
                @Override
                public void onShown() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && activity != null && !activity.isFinishing()) {
                                dialog.show();
                                // A dialog that really appeared has set state 2 in its own show.
                                // If state is still 1, the show was skipped and the slot is freed;
                                // for example, a medal dialog whose medal was cleared in the
                                // meantime.
                                if (getState() != 2) {
                                    releaseDialog();
                                }
                            } else {
                                releaseDialog();
                            }
                        }
                    });
                }

                @Override
                public void onHidden() {
                    // Frees the slot when the dialog reports that it was hidden.
                    releaseDialog();
                }
            }, handler);
        }
    }

    /**
     * Posts releaseDialog to the main handler so callers on any thread can close the current
     * popup; the release runs later, not before this method returns.
     */
    public void dismissOnMainThread() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                releaseDialog();
            }
        });
    }

    /**
     * 显示新人指引广告
     *
     * @param activity
     * @param advItem
     */
    public void showRookieAdv(final Activity activity, RookieAdvItem advItem, boolean isTransparent) {
        // Same flow as showAdv, but it uses a given rookie item and transparency setting instead
        // of walking the type list.
        if (isBusy() || RookiePresenter.getInstance().isBusy() || activity == null || activity.isFinishing()) {
            return;
        }

        // 找到新的dialog
        tryShowRookieAdv(activity, advItem, isTransparent);
        // 显示
        if (dialog != null) {
            // Binds flags 1 with an empty type array. On dismissal the flags become 0, or stay 1
            // with pendingRetry, and the empty array gives the type loop nothing to try, so this
            // popup ends the chain.
            bindDialogListeners(activity, 1, new int[0]);
            setState(1);
            dialog.attachCallback(new AdvWebDialog.AdvCallback() {
                @Override
                public void onShown() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && activity != null && !activity.isFinishing()) {
                                dialog.show();
                                if (getState() != 2) {
                                    releaseDialog();
                                }
                            } else {
                                releaseDialog();
                            }
                        }
                    });
                }

                @Override
                public void onHidden() {
                    releaseDialog();
                }
            }, handler);
        }
    }

    ////////////////////////////////////////私有方法////////////////////////////////////////////////

    // 各种类型的dialog类型flag
    public static int flagMask = 0xFF;
    /**
     * Default try order used when showAdv receives null types: 4, 8, 32, 1, 16, 2. Type 64 is not
     * in this list, so the thanks-letter popup is tried only when a caller passes 64 in types.
     */
    public static int[] adTypeFlags = {4, 8, 32, 1, 16, 2};

    /**
     * 依次判断各类型弹窗
     *
     * @param activity
     * @param flags
     * @param types
     * @return
     */
    private boolean tryShowAdvTypes(Activity activity, int flags, int[] types) {
        // Walks types in the given order and stops at the first builder that sets dialog and
        // returns true; a type is skipped unless its bit is in flags. For example, flags 0x0A (8
        // and 2) with the default types tries the medal popup, then login. An exception from any
        // builder is printed and ends the walk with false.
        boolean suc = false;
        try {
            if (types == null) {
                types = adTypeFlags;
            }
            for (int type : types) {
                if ((type & flags) != 0) {
                    switch (type) {
                        case 4:// 渠道
                            if (suc = tryShowConfigDialog(activity)) {
                                return suc;
                            }
                            break;
                        case 1:// 新人广告
                            if (suc = tryShowRookieAdv(activity, null, false)) {
                                return suc;
                            }
                            break;
                        case 2:// 登录
                            if (suc = tryShowLoginDialog(activity)) {
                                return suc;
                            }
                            break;
                        case 8:// 勋章
                            if (suc = tryShowMedalDialog(activity)) {
                                return suc;
                            }
                            break;
                        case 16:// 栏目广告
                            if (suc = tryShowChannelAdv(activity)) {
                                return suc;
                            }
                            break;
                        case 32:
                            if (suc = tryShowMonthAdv(activity)) {
                                return suc;
                            }
                            break;
                        case 64: // 作家回信
                            if (suc = tryShowThanksLetter(activity)) {
                                return suc;
                            }
                            //尝试主动去拉取感谢信息,方便下次弹窗
                            if (!WriterThanksLetterDialog.WriterThanksLetterHelper.getInstance().isShownToday()) {
                                WriterThanksLetterDialog.WriterThanksLetterHelper.getInstance().requestThanksCard();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return suc;
    }

    /**
     * Needs more than 180000 ms (3 x 60 x 1000) since the stored channel close time and a cached
     * card. Only the first entry of the card's messages array is read; a missing or empty array
     * makes the call chain throw, and the catch turns that into false.
     */
    private boolean tryShowThanksLetter(Activity activity) {
        boolean suc = false;
        long now = System.currentTimeMillis();
        now = now - AdvItem.readLong(ReaderApplication.getApplicationImp(), "CHANNEL_ADV_CLOSE_TIME");
        if (now > 180000) { // 距离上次关闭弹窗3分钟之后再展示
            String messageString = WriterThanksLetterDialog.WriterThanksLetterHelper.getInstance().getCachedThanksCard();
            if (!TextUtils.isEmpty(messageString)) {
                try {
                    JSONObject jsonObject = new JSONObject(messageString);
                    JSONObject msgObject = jsonObject.optJSONArray("messages").optJSONObject(0);
                    long ctime = msgObject.optLong("ctime");
                    now = System.currentTimeMillis();
                    // 259200000 ms is 3 x 24 x 3600 x 1000; ctime is converted with
                    // DisplayUtils.toMillis before the comparison.
                    if (now - DisplayUtils.toMillis(ctime) <= 259200000L) {// 消息时间在3天以内
                        long mid = msgObject.optLong("mid", 0);
                        if (mid != 0 && !MessageStore.getInstance().isNotified(mid)) {//存在mid，并且未展现过，则展现弹框
                            this.dialog = WriterThanksLetterDialog.newInstance(activity, mid,  msgObject);
                            suc = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return suc;
    }

    /**
     * 尝试显示月度专区弹窗
     *
     * @param activity
     * @return
     */
    private boolean tryShowMonthAdv(Activity activity) {
        // Picks the best ad from the first slot's list and, if none qualifies, from the second;
        // slot records which list won and is passed to the dialog as its source page.
        // AppConfig.monthPreferFlag serves as pickBestAdv's checkShown switch.
        boolean suc = false;
        long now = System.currentTimeMillis();
        now = now - AdvItem.readLong(ReaderApplication.getApplicationImp(), "CHANNEL_ADV_CLOSE_TIME");
        Logger.d("adv", "duration = " + now);
        if (now > 180000) { // 距离上次关闭弹窗3分钟之后再展示
            List<AdvItem> advs = AdvManager.getInstance(activity).getAdvList("103814");
            AdvItem bestAdv = pickBestAdv(advs, AppConfig.monthPreferFlag);
            String slot = "103814";
            if (bestAdv == null) {
                bestAdv = pickBestAdv(AdvManager.getInstance(activity).getAdvList("103815"), AppConfig.monthPreferFlag);
                slot = "103815";
            }
            if (bestAdv != null) {
                // 查看是否展示过
                boolean shown = AdvItem.isAdvShown(ReaderApplication.getApplicationImp(), String.valueOf(bestAdv.getId()));
                if (!shown) {
                    MonthAreaPopDialog popDialog = new MonthAreaPopDialog(activity, 1, bestAdv);
                    popDialog.setFromPage(slot);
                    // The dialog makes the final decision from the ad's display type; only if it
                    // agrees does it become the current dialog.
                    boolean show = popDialog.shouldShow(bestAdv.getDisplayType());
                    if (show) {
                        this.dialog = popDialog;
                        suc = true;
                    }
                }
            }
        }
        return suc;
    }

    /**
     * 显示新人指引的dialog
     *
     * @param activity
     * @param advItem
     * @return
     */
    private boolean tryShowRookieAdv(Activity activity, RookieAdvItem advItem, boolean isTransparent) {
        // Rechecks the rookie presenter because this method is also reached from the type walk,
        // not only from showRookieAdv. With no item given, it asks the presenter for one through
        // getAdvItem(0, true). Building a dialog clears pendingRetry, so the rookie popup is not
        // retried after this one.
        boolean suc = false;
        if (RookiePresenter.getInstance().isBusy()) {
            Logger.i("adv", "show channel adv busy return ");
            return suc;
        }
        if (advItem == null) {
            advItem = RookiePresenter.getInstance().getAdvItem(0, true);
        }
        if (advItem != null) {
            dialog = RookieAdvDialog.create(activity, advItem, isTransparent);
            if (dialog != null) {
                pendingRetry = false;
                suc = true;
            }
        }
        return suc;
    }

    /**
     * 显示登录弹窗
     *
     * @param activity
     * @return
     */
    private boolean tryShowLoginDialog(Activity activity) {
        // When a login retry is due but the user is already logged in, it only resets the login
        // state and returns false, so the walk moves on to the next type.
        boolean suc = false;
        if (LoginManager.shouldRetryLogin()) {
            // 当前已经登陆的话,重置状态
            if (LoginManager.isLoggedIn()) {
                LoginManager.resetLoginState();
            } else {
                dialog = new LoginRequiredDialog(activity);
                suc = true;
            }
        }
        return suc;
    }

    /**
     * 显示配置弹窗
     *
     * @param activity
     * @return
     */
    private boolean tryShowConfigDialog(Activity activity) {
        boolean suc = false;
        // prefs 为 null，此处调用会抛出异常，由调用方捕获
        AppConfig.AppConfigPrefs prefs = null;
        String url = prefs.getChannelUrl();
        if (!TextUtils.isEmpty(url)) {
            dialog = new ConfigDialog(activity, url, prefs.getChannelName());
            suc = true;
        }
        return suc;
    }

    /**
     * 尝试显示栏目广告
     *
     * @param activity
     * @return
     */
    private boolean tryShowChannelAdv(Activity activity) {
        // Records a stat event each time the 3-minute gap has passed, then picks the best ad from
        // one fixed slot. Any exception, for example from reading the list size, is logged and
        // yields false.
        boolean suc = false;
        try {
            long now = System.currentTimeMillis();
            now = now - AdvItem.readLong(ReaderApplication.getApplicationImp(), "CHANNEL_ADV_CLOSE_TIME");
            Logger.d("adv", "duration = " + now);
            if (now > 180000) { // 距离上次关闭弹窗3分钟之后再展示
                RDM.stat("event_A275", null, ReaderApplication.getApplicationImp());
                List<AdvItem> advs = AdvManager.getInstance(ReaderApplication.getApplicationImp()).getAdvList("204184");
                Logger.d("adv", "showChannelAdv " + advs.size());
                if (advs.size() > 0) {
                    AdvItem channelAdvItem = pickBestAdv(advs, AppConfig.channelPreferFlag);
                    if (channelAdvItem != null) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("origin", String.valueOf(channelAdvItem.getId()));
                        RDM.stat("event_A182", map, ReaderApplication.getApplicationImp());
                        // An ad that is not show-once is skipped while the date key is marked
                        // shown; show-once ads bypass this check.
                        if (!channelAdvItem.isShowOnce() && AdvItem.isAdvShown(ReaderApplication.getApplicationImp(), "ADV_SHOW_DATE"))
                            return suc;
                        else {
                            // A mode 2 ad that is not closed is only marked shown and produces no
                            // dialog, so the walk continues. Otherwise a dialog is built, provided
                            // an activity exists.
                            if (channelAdvItem.getMode() == 2 && !AdvManager.isClosed(channelAdvItem)) {
                                channelAdvItem.markShown(ReaderApplication.getApplicationImp());
                            } else if (activity != null) {
                                dialog = new ChannelAdvDialog(activity, channelAdvItem);
                                suc = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("Exception", e.toString());
        }
        return suc;
    }

    /**
     * 显示勋章弹框
     *
     * @param activity
     * @return
     */
    private boolean tryShowMedalDialog(Activity activity) {
        // Only checks that a first medal is waiting. The dialog re-reads the medal itself when
        // shown; type2 0 selects the first-medal kind.
        boolean suc = false;
        Medal medal = MedalPopupDataManager.getInstance().getFirstMedal();
        if (medal != null) {
            dialog = new MedalPopupDialog(activity, 1, 0);
            suc = true;
        }
        return suc;
    }

    /**
     * Must run after dialog is set. The listeners read this.dialog at event time, not the callback
     * parameter, so they act on whatever dialog is current then.
     */
    private void bindDialogListeners(final Activity activity, final int flags, final int[] types) {
        // 监听各种dialog关闭事件
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // onCloseDialog runs before the release because releaseDialog nulls the field.
                AdvDialogManager.this.dialog.onCloseDialog();
                releaseDialog();
            }
        });
        dialog.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                releaseDialog();
            }
        });
        // Dismissal is the event that advances the popup chain through onDialogDismissed.
        dialog.setOnDismissListener(new DismissDelegate() {
            @Override
            public NightModeUtil getDismissTask() {
                return AdvDialogManager.this.dialog == null ? null : AdvDialogManager.this.dialog.getNightModeUtil();
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                onDialogDismissed(activity, flags, types);
            }
        });
    }

    ////////////////////////////////////////////////////////////

    private void releaseDialog() {
        // Dismisses the dialog if it is showing, lets it clean up, drops the reference and sets
        // state 0. A repeated call finds dialog null and only resets the state.
        if (dialog != null) {//release dialog
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.onDialogDismissed();
            dialog = null;
        }
        setState(0);
        Logger.i("ADV", "release dialog set all null");
    }

    /**
     * After freeing the slot and removing the stored channel close time, showAdv runs again with
     * the same types. Without pendingRetry, bit 1 is cleared first, so the rookie ad is not tried
     * again; for example, flags 0x0B (1, 2 and 8) become 0x0A.
     */
    private void onDialogDismissed(Activity activity, int flags, int[] types) {
        releaseDialog();
        // 判断是否需要继续弹窗
        AdvItem.remove(ReaderApplication.getApplicationImp(), "CHANNEL_ADV_CLOSE_TIME");
        if (pendingRetry) {
            showAdv(activity, flags, types);
            // Reset after the rerun; a rookie dialog built during that rerun has already cleared
            // it too.
            pendingRetry = false;
        } else {
            flags &= ~1;
            showAdv(activity, flags, types);
        }
    }


    /**
     * A null or empty list yields null, and a single item is returned unchecked. With two or more
     * items, a display type 0 ad already shown is skipped, while an unshown type 0 ad falls
     * through into the type 2 test, so with checkShown true both types are skipped. Other types
     * are never filtered. Survivors compete on priority, and only a strictly higher value wins, so
     * priorities 3, 5, 5 pick the first 5.
     */
    private AdvItem pickBestAdv(List<AdvItem> advs, boolean checkShown) {
        AdvItem channelAdvItem = null;
        if (advs != null) {
            switch (advs.size()) {
                case 0:
                    break;
                case 1: {
                    channelAdvItem = advs.get(0);
                }
                break;
                default: {
                    for (AdvItem adv : advs) {
                        switch (adv.getDisplayType()) {
                            case 0: {
                                boolean shown = AdvItem.isAdvShown(ReaderApplication.getApplicationImp(), String.valueOf(adv.getId()));
                                if (shown)
                                    continue;
                            }

                            case 2:
                                if (checkShown)
                                    continue;
                        }
                        if (channelAdvItem == null) {
                            channelAdvItem = adv;
                        } else {
                            if (channelAdvItem.getPriority() < adv.getPriority()) {
                                channelAdvItem = adv;
                            }
                        }
                    }
                }
            }
        }
        return channelAdvItem;
    }
}
