/*
 * Turns push events into statistics reports sent through RDM.stat, and carries the two statistic
 * fields, push_stat and push_action, between components as Intent extras. reportPushEvent maps a
 * push action to a command name, parses the raw push JSON and hands the params built by
 * buildStatParams to reportStat. getStatParamsFromIntent reads back what putStatExtras writes, and
 * both use the same two extra keys.
 */
package com.qq.reader.common.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.common.monitor.RDM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushStats {
    
    /**
     * Any exception, including invalid JSON in pushContent, is printed and swallowed, so nothing
     * is reported for that event.
     */
    public static void reportPushEvent(Context context,String pushContent,String action){
        try{
        String stat_push = "";
        if(PushConstants.TYPE_NOTIFICATION_SHOWED.equals(action)){
            stat_push = "push_arrive_through";
        }else if(PushConstants.TYPE_NOTIFICATION_CLICKED.equals(action)){
            stat_push = "push_do_click";
        }else if(PushConstants.TYPE_PASS_THROUGH.equals(action)){
            // A pass-through message is counted under the same command as a shown notification.
            stat_push = "push_arrive_through";
        }
        reportStat(context, stat_push, buildStatParams(new JSONObject(pushContent)));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public static void reportStat(Context context,String commandName,Map<String,String> params){
        RDM.stat(commandName, params, context);
    }
    
    /**
     * push_action is always present and defaults to empty when qqaction is missing. push_stat is
     * copied only when the JSON has pushstat or the action is bookupdate, so bookupdate pushes
     * always carry a push_stat key.
     */
    public static Map<String,String> buildStatParams(JSONObject pushContent){
        Map<String,String> params = new HashMap<String,String>();
        try{
            String qqaction = pushContent.optString("qqaction", "");
            params.put("push_action", qqaction);
            if(pushContent.has("pushstat")){
                params.put("push_stat", pushContent.optString("pushstat"));
            }else {
                if("bookupdate".equals(qqaction)){
                    params.put("push_stat", pushContent.optString("pushstat"));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }        
        return params;
    }
    
    /**
     * 从Intent中获取统计信息
     */
    public static Map<String,String> getStatParamsFromIntent(Intent intent){
        Map<String,String> params = new HashMap<String,String>();
        if(intent!=null){
            String push_stat = intent.getStringExtra("push_stat");
            // Empty extras are skipped, so the returned map may hold zero, one or both keys. A
            // null intent yields an empty map.
            if(!TextUtils.isEmpty(push_stat)){
                params.put("push_stat", push_stat);
            }
            
            String push_action = intent.getStringExtra("push_action");
            if(!TextUtils.isEmpty(push_action)){
                params.put("push_action", push_action);
            }
        }
        return params;
    }
    
    /**
     * 存储统计信息到Intent中
     */
    public static void putStatExtras(Intent intent ,String pushStat,String pushAction){
        if(intent!=null){
            intent.putExtra("push_stat", pushStat);
            intent.putExtra("push_action", pushAction);
        }
    }
    
    /**
     * 存储统计信息到Intent中
     */
    public static void putStatExtras(Intent intent,Map<String,String> stat){
        if(stat!=null){
            putStatExtras(intent, stat.get("push_stat"), stat.get("push_action"));
        }
    }
}
