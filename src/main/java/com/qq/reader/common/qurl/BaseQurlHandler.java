package com.qq.reader.common.qurl;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Opens the screens of one qurl server (uniteqqgreader://nativepage/server/action?query). A handler
 * names the actions it serves (addKeywords, addActions or fillTabNames: one list under three names)
 * and opens the screen in handle(), which returns whether it did.
 */
public abstract class BaseQurlHandler {

    private final Activity mActivity;
    private final String mServer;
    private final String mAction;
    private String mQurl;
    private Map<String, String> mParams;
    private JumpActivityParameter mJumpParameter;

    public BaseQurlHandler(Activity activity, String server, String action) {
        mActivity = activity;
        mServer = server;
        mAction = action;
    }

    public abstract boolean handle() throws Exception;

    public void addKeywords(List<String> keywords) {
    }

    public void addActions(List<String> actions) {
    }

    public void fillTabNames(List<String> tabNames) {
    }

    /**
     * Whether this handler serves the qurl's action; actions compare without case.
     */
    public boolean canHandle() {
        List<String> actions = new ArrayList<String>();
        addKeywords(actions);
        addActions(actions);
        fillTabNames(actions);
        for (String action : actions) {
            if (action.equalsIgnoreCase(mAction)) {
                return true;
            }
        }
        return false;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Activity getBindActivity() {
        return mActivity;
    }

    public String getServer() {
        return mServer;
    }

    public String getAction() {
        return mAction;
    }

    public String getActionName() {
        return mAction;
    }

    public String getTabName() {
        return mAction;
    }

    public String getQurl() {
        return mQurl;
    }

    public void setQurl(String qurl) {
        mQurl = qurl;
    }

    /**
     * The qurl's query as a map, or null when it has none.
     */
    public Map<String, String> getParams() {
        return mParams;
    }

    public Map<String, String> getParameterMap() {
        return mParams;
    }

    void setParams(Map<String, String> params) {
        mParams = params;
    }

    public JumpActivityParameter getJumpParameter() {
        if (mJumpParameter == null) {
            mJumpParameter = new JumpActivityParameter();
        }
        return mJumpParameter;
    }

    public JumpActivityParameter getJumpActivityParameter() {
        return getJumpParameter();
    }

    void setJumpParameter(JumpActivityParameter parameter) {
        mJumpParameter = parameter;
    }
}
