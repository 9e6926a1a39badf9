/*
 * Hands the "plan_all" string of a push payload to the rank bucket helper as its rank
 * configuration, ignoring a null payload.
 */
package com.qq.reader.common.push.pushAction;

import android.content.Context;

import com.qq.reader.common.rank.RankBucketHelper;

import org.json.JSONObject;

public class PlanAllPushAction extends BasePushAction {
    public PlanAllPushAction(Context context) {
        super(context);
    }

    @Override
    public void handle(JSONObject obj) {
        if (obj == null) {
            return;
        }
        RankBucketHelper.setRankConfig(obj.optString("plan_all"));
    }
}
