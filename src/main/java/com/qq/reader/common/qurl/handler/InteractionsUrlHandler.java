/*
 * Opens the message center on a tab chosen by the action. "interactions" puts position 1 in the
 * bundle and "notifycation" puts position 0, and both pass the handler's jump parameter.
 * addActions registers only "interactions".
 */
package com.qq.reader.common.qurl.handler;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.common.qurl.BaseQurlHandler;
import com.qq.reader.common.utils.JumpUtil;

import java.util.List;

public class InteractionsUrlHandler extends BaseQurlHandler {
    public InteractionsUrlHandler(Activity activity, String actonUrl,
                          String uidByAdd) {
        super(activity, actonUrl, uidByAdd);
    }

    @Override
    public void addActions(List<String> suppportActions) {
        suppportActions.add("interactions");
    }

    @Override
    public boolean handle() throws Exception {
        String action = getAction();
        boolean hasHandle = true;
        // Both checks are case-insensitive; a null action matches neither, and handle then returns
        // false.
        if (("interactions").equalsIgnoreCase(action)) {
            openInteractions();
        } else if (("notifycation").equalsIgnoreCase(action)) {
            openNotifications();
        } else {
            hasHandle = false;
        }
        return hasHandle;
    }

    /**
     * 跳转消息页面
     */
    public void openInteractions() {
        Bundle bundle = new Bundle();
        bundle.putInt("position", 1);
        JumpUtil.goMessageCenter(getActivity(), bundle, getJumpParameter());
    }
    public void openNotifications() {
        Bundle bundle = new Bundle();
        bundle.putInt("position", 0);
        JumpUtil.goMessageCenter(getActivity(), bundle, getJumpParameter());
    }


}
