package com.qq.reader.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.utils.AudioFloatingManager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.view.dialog.AdvDialogManager;
import com.tencent.theme.SkinnableActivityProcesser;

/**
 * Base of the fragments that live in the app's own screens: it hears skin changes
 * (createThemeChangeCallBack) and the floating audio state.
 */
public class ReaderBaseFragment extends BaseFragment implements AudioFloatingManager.AudioFloatingListener {

    private SkinnableActivityProcesser themeProcesser;
    private RookiePresenter.RookieUpdateListener rookieUpdateListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        SkinnableActivityProcesser.Callback callback = createThemeChangeCallBack();
        if (activity != null && callback != null) {
            themeProcesser = new SkinnableActivityProcesser(activity, callback);
        }
        AudioFloatingManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        if (rookieUpdateListener != null) {
            RookiePresenter.getInstance().removeListener(rookieUpdateListener);
        }
        AudioFloatingManager.getInstance().removeListener(this);
        if (themeProcesser != null) {
            themeProcesser.destory();
            themeProcesser = null;
        }
        super.onDestroy();
    }

    /**
     * The callback told before and after the skin changes; null when the fragment needs none.
     */
    protected SkinnableActivityProcesser.Callback createThemeChangeCallBack() {
        return null;
    }

    /**
     * Opens the login screen from the fragment's screen.
     */
    public void startLogin() {
        ((ReaderBaseActivity) getActivity()).startLogin();
    }

    /**
     * The task the fragment's screen runs once that login has ended.
     */
    public void setLoginNextTask(LoginCallback2 task) {
        ((ReaderBaseActivity) getActivity()).setLoginNextTask(task);
    }

    /**
     * Hears the new-reader offers while the fragment lives: each load runs doRookieGiftRefresh on
     * the main thread. The offers are loaded now.
     */
    protected void addRookieUpdateListener() {
        if (rookieUpdateListener == null) {
            rookieUpdateListener = new RookiePresenter.RookieUpdateListener() {
                @Override
                public void onRookieUpdate(final boolean success, final boolean fromCache) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                doRookieGiftRefresh(success, fromCache);
                            }
                        }
                    });
                }
            };
            RookiePresenter.getInstance().addListener(rookieUpdateListener);
        }
        RookiePresenter.getInstance().refresh();
    }

    /**
     * The new-reader offers were loaded (success) anew; a tab that shows them shows them again.
     */
    protected void doRookieGiftRefresh(boolean success, boolean fromCache) {
    }

    /**
     * Shows the home pop-up that is due, of the kinds this tab supports, over the fragment's screen.
     */
    protected void show4TabDialog() {
        show4TabDialog(getSupportDialogType());
    }

    /**
     * The kinds of home pop-ups (AdvDialogManager's type bits) that may show over this tab.
     */
    protected int getSupportDialogType() {
        return AdvDialogManager.flagMask;
    }

    /**
     * The order in which the pop-up kinds are tried over this tab (null: AdvDialogManager's own).
     */
    protected int[] getSupportDialogOrder() {
        return null;
    }

    /**
     * The home screen hid (another tab shows) or showed this tab.
     */
    public void setHidden(boolean hidden) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setHidden(hidden);
    }

    /**
     * Shows the home pop-up that is due, of the kinds in flags (AdvDialogManager's type bits).
     */
    protected void show4TabDialog(int flags) {
        AdvDialogManager.getInstance().showAdv(getActivity(), flags, getSupportDialogOrder());
    }

    @Override
    public void onAudioFloatingStateChange(int code, long state, boolean floating, String info) {
    }
}
