/*
 * Opens either the honor medal hall or one medal's detail page, chosen by the action, and reads
 * userId, tabIndex and medalId from the parameter map. Both openers return early on a null map.
 * When the host activity is a TypeContext whose task is empty, they first set the jump request
 * code to -1. handle returns true for either action, even when an opener returns without jumping.
 */
package com.qq.reader.common.qurl.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.TypeContext;
import com.qq.reader.common.qurl.BaseQurlHandler;
import com.qq.reader.common.utils.JumpUtil;

import java.util.List;
import java.util.Map;

/**
 * 荣誉勋章
 */
public class HonorMedalUrlHandler extends BaseQurlHandler{

    private final String hallAction = "honorMedalHall";
    private final String medalDetailAction = "honorMedalDetail";

    public HonorMedalUrlHandler(Activity activity, String actionUrl, String uidByAdd) {
        super(activity, actionUrl, uidByAdd);
    }

    @Override
    public void addActions(List<String> suppportActions) {
        suppportActions.add(hallAction);
        suppportActions.add(medalDetailAction);
    }

    @Override
    public boolean handle() throws Exception {
        String action = getAction();
        boolean hasHandle = true;

        // Matching is case-insensitive, so "HonorMedalHall" and "honormedalhall" both open the
        // hall.
        if (hallAction.equalsIgnoreCase(action)) {
            openMedalHall();
        } else if (medalDetailAction.equalsIgnoreCase(action)) {
            openMedalDetail();
        } else {
            hasHandle = false;
        }
        return hasHandle;
    }


    /**
     * 跳转到荣誉勋章大厅
     */
    public void openMedalHall() {
        Map<String, String> params = getParameterMap();
        if (params == null) {
            return;
        }
        String uid = params.get("userId");
        String tab = params.get("tabIndex");
        // A tabIndex of "2" gives index 2, which is passed on as the string "2". An empty, missing
        // or non-numeric tab leaves index at 0.
        int index = 0;
        if (!TextUtils.isEmpty(tab)) {
            try {
                index = Integer.parseInt(tab);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Activity activity = getActivity();
        if ((activity instanceof TypeContext)) {
            if (getJumpParameter().isActivityTaskEmpty()) {
                getJumpParameter().setRequestCode(-1);
            }
        }
        // Without a userId no page opens, although handle still returns true.
        if (!TextUtils.isEmpty(uid)) {
            JumpUtil.goHonorMedalHall(getActivity(), String.valueOf(index), uid);
        }
    }


    /**
     * 跳转到荣誉勋章详情页
     */
    public void openMedalDetail(){

        Map<String, String> params = getParameterMap();
        if (params == null) {
            return;
        }
        String uid = params.get("userId");
        String medalId = params.get("medalId");
        Activity activity = getActivity();
        if ((activity instanceof TypeContext)) {
            if (getJumpParameter().isActivityTaskEmpty()) {
                getJumpParameter().setRequestCode(-1);
            }
        }
        // Only medalId is required here; uid is passed through even when it is null or empty.
        if (!TextUtils.isEmpty(medalId)) {
            JumpUtil.goHonorMedalDetail(getActivity(), uid, medalId);
        }
    }



}
