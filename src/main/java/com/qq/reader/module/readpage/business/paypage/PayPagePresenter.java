/*
 * Drives the paid-chapter prompt page. It keeps display data in PayPageState and maps button
 * clicks, pay-item picks, touches and keys to PayPageListener callbacks according to the current
 * integer page-state code. 999 is the starting code, and isPayPending treats any other code as
 * pending; codes from 1000 up select behaviour. changeState records the previous code and fires
 * onPageRefresh only on a real change. Handler messages with what 300027 forward arg1 to the
 * ProgressListener. The view and listeners are optional and are null-checked before each call,
 * except the AnimationProvider passed to handleTouch.
 */
package com.qq.reader.module.readpage.business.paypage;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.module.readpage.business.paypage.view.PayPageView;
import com.qq.reader.module.rookie.model.RookieAdvItem;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.turnpage.animation.AnimationProvider;
import com.qq.reader.view.CustomToast;
import com.tencent.util.WeakReferenceHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 付费提示页presenter
 */
public class PayPagePresenter implements Handler.Callback {

    /**
     * Receives the arg1 of progress messages delivered to handleMessage.
     */
    public interface ProgressListener{
        void onProgress(int percentage);
    }

    /**
     * 付费页回调定义
     */
    public interface PayPageListener {
        void onRechargeClick();

        void onSubscribeClick();

        void onUnlockClick();

        void onCouponClick();

        void onRetryClick();

        boolean onBackPressed();

        void onPageRefresh();

        void onClose(PayItem payItem);

        void onPayInfoSelected(PayItemDetail payItem);

        void onBuyBook(long bookId);

        void onLogin(String type);

        void onPayStateChanged(int state);
    }


    /**
     * 付费提示页显示相关数据
     */
    public static class PayPageState {
        private String bookId;
        private int payType;
        private String loginHint = "";
        /**
         * 999 is the default code, the same one isPayPending treats as not pending.
         */
        private int pageState = 999;
        private String tipText = "";
        private String sourceTag = "";
        private PageIndex pageIndex = PageIndex.current;

        private ReadOnline.ReadOnlineResult readResult;
        private TextPosition pageData;
        /**
         * Also starts at 999, so before any change both codes read 999.
         */
        private int lastPageState = 999;
        /**
         * Defaults to true, so the agreement stays hidden and login is not blocked until it is set
         * false.
         */
        private boolean agreementAccepted = true;
        private boolean pendingFlag;
        private PayItem selectedItem;

        /**
         * setPageState copies the current 999 into lastPageState, so both still read 999
         * afterwards.
         */
        public PayPageState() {
            setPageState(999);
        }

        public PayItem getSelectedItem() {
            return selectedItem;
        }

        public void setSelectedItem(PayItem selectedItem) {
            this.selectedItem = selectedItem;
        }

        public boolean hasSelectedItem(){
            return selectedItem != null;
        }

        /**
         * This and the other readResult getters below return false, 0, -1 or null while no server
         * result is set.
         */
        public boolean isFreeReadable() {
            return readResult != null && readResult.isFreeReadable();
        }

        public boolean isDiscounted() {
            return readResult != null && readResult.isDiscounted();
        }

        public boolean isSubscribed() {
            return readResult != null && readResult.isSubscribed();
        }

        public int getPriceType() {
            return readResult != null ? readResult.getPriceType() : 0;
        }

        public boolean isPendingFlag() {
            return pendingFlag;
        }

        public void setPendingFlag(boolean pendingFlag) {
            this.pendingFlag = pendingFlag;
        }

        public boolean isAgreementAccepted() {
            return agreementAccepted;
        }

        public void setAgreementAccepted(boolean agreementAccepted) {
            this.agreementAccepted = agreementAccepted;
        }

        /**
         * -1 when there is no result or no price info; getPriceId uses the same fallback.
         */
        public int getPriceValue() {
            return readResult != null && readResult.getPriceInfo() != null ? readResult.getPriceInfo().getPriceValue() : -1;
        }

        public String getPriceUnit() {
            return readResult != null && readResult.getPriceInfo() != null ? readResult.getPriceInfo().getPriceUnit() : null;
        }

        public int getPriceId() {
            return readResult != null && readResult.getPriceInfo() != null ? readResult.getPriceInfo().getPriceId() : -1;
        }

        public String getPriceName() {
            return readResult != null && readResult.getPriceInfo() != null ? readResult.getPriceInfo().getPriceName() : null;
        }

        /**
         * Unlike the getters above, these two read readResult directly, so a result must be set
         * before calling them.
         */
        public int getMinPrice() {
            return readResult.getMinPrice();
        }

        public int getMaxPrice() {
            return readResult.getMaxPrice();
        }

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public int getPayType() {
            return payType;
        }

        public void setPayType(int payType) {
            this.payType = payType;
        }

        public String getLoginHint() {
            return loginHint;
        }

        public void setLoginHint(String loginHint) {
            this.loginHint = loginHint;
        }

        public int getPageState() {
            return pageState;
        }

        /**
         * Every call moves the old code into lastPageState: 999 then 1003 then 1005 leaves current
         * 1005 and last 1003. Repeating a value makes both equal; changeState skips that case.
         */
        protected void setPageState(int pageState) {
            this.lastPageState = this.pageState;
            this.pageState = pageState;
        }

        public int getLastPageState() {
            return lastPageState;
        }

        public String getTipText() {
            return tipText;
        }

        public void setTipText(String tipText) {
            this.tipText = tipText;
        }

        public String getSourceTag() {
            return sourceTag;
        }

        public void setSourceTag(String sourceTag) {
            this.sourceTag = sourceTag;
        }

        public ReadOnline.ReadOnlineResult getReadResult() {
            return readResult;
        }

        public void setReadResult(ReadOnline.ReadOnlineResult readResult) {
            this.readResult = readResult;
        }

        public PageIndex getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(PageIndex pageIndex) {
            this.pageIndex = pageIndex;
        }

        public TextPosition getPageData() {
            return pageData;
        }

        /**
         * The chapter's title from the server's answer; empty before it came.
         */
        public String getTitle() {
            return readResult != null ? readResult.getTitle() : "";
        }

        /**
         * The second way to open the chapter, when the server offers one that can be used now.
         */
        public PayItem getUnlockItem() {
            return readResult != null && readResult.getUnlockConfig() != null
                    && readResult.getUnlockConfig().isAvailable() ? readResult.getUnlockConfig().getPayItem() : null;
        }

        /**
         * The second button is shown exactly when getUnlockItem returns an item.
         */
        public boolean isShowSecondBtn() {
            return getUnlockItem() != null;
        }

        /**
         * The user agreement is shown until it is accepted.
         */
        public boolean isShowUserProtocol() {
            return !agreementAccepted;
        }

        /**
         * Read from application resources on each call.
         */
        public String getLoadingText() {
            return ReaderApplication.getApplicationImp().getString(R.string.paypage_loading);
        }

        public void setPageData(TextPosition pageData) {
            this.pageData = pageData;
        }

    }


    private PayPageView view;


    private PayPageState state;
    private PayPageListener listener = null;
    private ProgressListener progressListener = null;
    /**
     * Built with this presenter as callback, so queued messages end up in handleMessage.
     */
    private WeakReferenceHandler handler;

    public PayPagePresenter() {
        handler = new WeakReferenceHandler(this);
        // Every presenter starts with a fresh state at code 999.
        initState();
    }

    public WeakReferenceHandler getHandler(){
        return handler;
    }

    public void setView(PayPageView view) {
        this.view = view;
    }

    /**
     * Forwarded to the view's text colour setter; a no-op while no view is set.
     */
    public void applyViewState(int state) {
        if (this.view != null)
            this.view.setPayInfoTextColor(state);
    }

    public void applyViewMode(int mode) {
        if (this.view != null)
            this.view.setPayInfoMainTextColor(mode);
    }

    /**
     * Replaces the whole state, dropping the selected item, result and flags; objects obtained
     * earlier from getState keep the old values.
     */
    public void initState() {
        state = new PayPageState();
    }

    public PayPageState getState() {
        return state;
    }

    /**
     * Fires only on a change: going from 1003 to 1003 calls nothing and leaves lastPageState as it
     * was.
     */
    public void changeState(int state) {
        if (this.state.getPageState() != state) {
            this.state.setPageState(state);
            if (this.listener != null)
                this.listener.onPageRefresh();
        }
    }

    public PayPageView getView() {
        return view;
    }

    public void setPayListener(PayPageListener listener) {
        this.listener = listener;
        // setView only stores the view, so a view set after this call does not receive the
        // listener.
        if (this.view != null)
            this.view.setPayInfoListener(listener);
    }

    /**
     * Any code other than 999 counts as pending, 1006 included.
     */
    public boolean isPayPending() {
        int state = this.getPageState();
        return state != 999;
    }

    public void markPendingAsPaying() {
        // sets the state directly, leaving the previous state untouched
        if (state.pageState == 999) {
            // Only 999 moves to 1007; other codes stay, and neither onPageRefresh nor
            // lastPageState is touched.
            state.pageState = 1007;
        }
    }

    public int getPageState() {
        return state.getPageState();
    }

    public int getPreviousState() {
        return state.getLastPageState();
    }


    /**
     * Dispatches on the current code; 999, 1000, 1002, 1007 and 1008 do nothing, and bookId is
     * only used by 1010.
     */
    public void onClick(long bookId){
        int type = state.getPageState();
        switch (type) {
            case 1001:
                if (listener != null)
                    listener.onUnlockClick();
                break;
            case 1003:
                if (listener != null)
                    listener.onSubscribeClick();
                break;
            case 1004:
                if (listener != null)
                    listener.onCouponClick();
                break;
            case 1005:
                if (listener != null) {
                    // 1005 is blocked with a toast until the agreement is accepted; then the login
                    // type comes from comparing loginHint with the WeChat and QQ hint strings, and
                    // an empty or other hint passes "".
                    if (!state.agreementAccepted) {
                        CustomToast.makeToast(ReaderApplication.getApplicationImp(), "请先同意用户协议", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!TextUtils.isEmpty(state.getLoginHint())) {
                        if (state.getLoginHint().equals(ReaderApplication.getApplicationImp().getResources().getString(R.string.paypage_needlogin_wechat))) {
                            listener.onLogin("wx");
                        } else if (state.getLoginHint().equals(ReaderApplication.getApplicationImp().getResources().getString(R.string.paypage_needlogin_qq))) {
                            listener.onLogin("qq");
                        } else {
                            listener.onLogin("");
                        }
                    } else {
                        listener.onLogin("");
                    }

                    // Logged only when slot 8's rookie item has type 31 and the price type is 2.
                    RookieAdvItem item = RookiePresenter.getInstance().getAdvItem(8);
                    if (item != null && item.type == 31 && state.getPriceType() == 2) {
                        RDM.stat("event_RA103", null, ReaderApplication.getApplicationImp());
                    }

                }

                break;
            case 1006:
                if (listener != null)
                    listener.onRetryClick();
                break;
            case 1009:
                if (listener != null)
                    listener.onRechargeClick();
                break;
            case 1010:
                if (listener != null)
                    listener.onBuyBook(bookId);
                break;
            case 1011:
                if (listener != null){
                    // 1011 asks the listener for state 1007, then logs RA103 under the same rookie
                    // condition as above and RA107 otherwise.
                    listener.onPayStateChanged(1007);
                    RookieAdvItem item = RookiePresenter.getInstance().getAdvItem(8);
                    if (item != null && item.type == 31 && state.getPriceType() == 2) {
                        RDM.stat("event_RA103", null, ReaderApplication.getApplicationImp());
                    }else
                        RDM.stat("event_RA107", null, ReaderApplication.getApplicationImp());
                }
                break;
        }
    }

    /**
     * Stats run by type before the listener check, so they are logged even without a listener;
     * only 10011 carries the book id.
     */
    public void handlePayItem(PayItem item, long bookId){
        Map<String , String> map = new HashMap<String , String>();
        switch (item.getType()){
            case 10011:
                map.put("bid", String.valueOf(bookId));
                RDM.stat("event_B408", map, ReaderApplication.getApplicationImp());
                break;
            case 10012:
                RDM.stat("event_RA109", null, ReaderApplication.getApplicationImp());
                break;
        }
        if (listener != null) {
            // 10013 starts WeChat login behind the agreement check; every other type is cast to
            // PayItemDetail, so a plain PayItem throws ClassCastException here.
            if (item.getType() == 10013) {
                if (!state.agreementAccepted) {
                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), "请先同意用户协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                listener.onLogin("wx");
            }else {
                listener.onPayInfoSelected((PayItemDetail) item);
            }
        }
    }

    /**
     * Only passes the item to onClose; the page state is not changed.
     */
    public void dispatchPayItem(PayItem item){
        if (listener != null)
            listener.onClose(item);
    }

    /**
     * Returns true when the pay page consumes the touch: 999 never does, and 1000 does while no
     * page-turn animation is running.
     */
    public boolean handleTouch(MotionEvent event, AnimationProvider animation){
        int newState = 1001;
        boolean result;
        switch (state.getPageState()) {
            case 999:
                result = false;
                break;
            case 1000:
                result = !animation.isAnimationRunning();
                break;
            case 1003:
            case 1009:
                if (view != null) {
                    // The view returns the touched element's id, or -1 for none. Only ACTION_UP
                    // with a listener reports a state: ids 1001, 1008 and 1009 keep the initial
                    // 1001, and unknown ids send -1. Any hit returns true, down and move events
                    // included.
                    int vId = view.handleTouch(event);
                    int action = event.getAction();
                    if (vId != -1) {
                        if (action == MotionEvent.ACTION_UP && listener != null) {
                            switch (vId) {
                                case 1000:
                                    newState = 1000;
                                    break;
                                case 1001:
                                case 1008:
                                case 1009:
                                    break;
                                case 1002:
                                    newState = 1002;
                                    break;
                                case 1003:
                                    newState = 1003;
                                    break;
                                case 1004:
                                    newState = 1004;
                                    break;
                                case 1005:
                                    newState = 1005;
                                    break;
                                case 1007:
                                    newState = 1007;
                                    break;
                                default:
                                    newState = -1;
                                    break;
                            }
                            listener.onPayStateChanged(newState);
                        }
                        result = true;
                        break;
                    }
                }
                // touch not taken by the view: handled like the states below
            case 1001:
            case 1004:
            case 1005:
            case 1006:
            case 1008:
            case 1010:
            case 1011:
                result = false;
                break;
            // Any code not listed, such as 1002 or 1007, consumes the touch.
            default:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Only code 1000 handles keys. Back returns the listener's answer, or true without one. Volume
     * keys are consumed unless the theme config reports volume keys disabled, and other keys are
     * consumed too. Every other code returns false.
     */
    public boolean handleKey(int keyCode, KeyEvent event){
        boolean result = false;
        if (state.getPageState() != 999) {
            switch (state.getPageState()) {
                case 1000:
                    result = true;
                    switch (keyCode){
                        case KeyEvent.KEYCODE_BACK:
                            if (listener != null)
                                result = listener.onBackPressed();
                            break;
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            AppConfig.ThemeConfig config = null;
                            if (!config.isVolumeKeyEnabled(ReaderApplication.getApplicationImp()))
                                result = false;
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
        return result;
    }


    public void setProgressListener(ProgressListener l) {
        progressListener = l;
    }

    /**
     * Only 300027 is handled, and false is returned for every message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 300027:
                if (progressListener != null)
                    progressListener.onProgress(msg.arg1);
                break;
        }
        return false;
    }
}
