package com.qq.reader.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.utils.AudioFloatingManager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.tencent.theme.SkinnableActivityProcesser;

/**
 * Base of the fragments that live in the app's own screens: it hears skin changes
 * (createThemeChangeCallBack) and the floating audio state.
 */
public class ReaderBaseFragment extends BaseFragment implements AudioFloatingManager.AudioFloatingListener {

    private SkinnableActivityProcesser themeProcesser;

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

    @Override
    public void onAudioFloatingStateChange(int code, long state, boolean floating, String info) {
    }
}
