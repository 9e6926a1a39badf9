/*
 * Fetches the popup medals the server has for the logged-in user and reports shown medal groups
 * back, with both requests queued on TaskScheduler and handled in callbacks. A fetch stores the
 * needMedalInfo flag in app prefs, puts the first entry of popupMedalList into the shared
 * MedalPopupDataManager as a displayable Medal, and records the medalId of each accepted entry in
 * that manager's report list. A successful report of type 0 clears that same report list, so the
 * two calls share state through the singleton. Errors on either request are dropped without retry.
 */
package com.qq.reader.module.medal;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.GetPopupMedalTask;
import com.qq.reader.common.readertask.protocol.ReportPopupMedalTask;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedalPopupController
{
    /**
     * Does nothing when the device is offline or no user is logged in; otherwise the request runs
     * asynchronously and this method returns at once.
     */
    public static void getPopupMedal()
    {
        if (NetworkUtil.isNetworkConnected(ReaderApplication.getApplicationImp())
                && LoginManager.isLoggedIn())
        {

            ReaderTaskCallback callback = new ReaderTaskCallback()
            {

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task, String data, long totalSize)
                {
                    // An empty body leaves the stored flag and both manager lists as they were.
                    if (!TextUtils.isEmpty(data))
                    {
                        // A malformed body throws into the empty catch below, so anything already
                        // stored before the exception stays in place.
                        try
                        {
                            JSONObject json = new JSONObject(data);
                            if (json != null)
                            {
                                // The flag defaults to false when the key is absent, and it is
                                // saved before the list check, so a response without medals still
                                // updates it.
                                boolean needMedalInfo = json.optBoolean("needMedalInfo", false);
                                AppConfig.AppConfigPrefs.setNeedMedalInfo(
                                        ReaderApplication.getApplicationImp(), needMedalInfo);
                                JSONArray jArray = json.optJSONArray("popupMedalList");
                                if (jArray == null || jArray.length()<1)
                                {
                                    return;
                                }
                                int sizeOfPopupMedalList = jArray.length();

                                JSONObject object = null;

                                ArrayList<Medal> medalList = new ArrayList<Medal>();
                                // Example: with three entries where the first has all four text
                                // fields, the manager gains one Medal and the report list gains
                                // three ids, minus any ids it already held.
                                for (int i = 0; i < sizeOfPopupMedalList; i++)
                                {
                                    object = jArray.optJSONObject(i);
                                    if (object == null)
                                    {
                                        continue;
                                    }


                                    // optString yields an empty string when the key is missing,
                                    // and addReportMedal ignores empty ids.
                                    String medalId = object.optString("medalId");

                                    // If the first entry lacks intro, icon, name or text, the
                                    // continue below also skips the addReportMedal call, so that
                                    // entry's id is neither shown nor reported.
                                    if(i==0){//展示首个子勋章
                                        String intro = object.optString("intro");
                                        String icon = object.optString("icon");
                                        String name = object.optString("name");
                                        String text = object.optString("text");
                                        if(TextUtils.isEmpty(intro)
                                                || TextUtils.isEmpty(icon)
                                                || TextUtils.isEmpty(name)
                                                || TextUtils.isEmpty(text)){
                                            continue;
                                        }
                                        Medal medal = new Medal();
                                        medal.setMedalId(medalId);
                                        // Missing numeric keys give 0; a rank of 0 makes
                                        // MedalUtils hide the rank row on the share image.
                                        medal.setCreateTime(object.optLong("createTime"));
                                        medal.setMedalIntro(intro);
                                        medal.setMedalIcon(icon);
                                        medal.setMedalName(name);
                                        medal.setMedalText(text);
                                        medal.setRank(object.optInt("rank"));
                                        medal.setMedalSubType(object.optInt("subType"));
                                        medal.setMedalQurl(object.optString("qurl"));
                                        // addMedal drops a medal whose medalId is already queued,
                                        // so fetching the same response twice does not show it
                                        // twice.
                                        MedalPopupDataManager.getInstance().addMedal(medal);
                                    }
                                    // Reached for every non-null entry except a rejected first
                                    // entry; duplicate ids are dropped by the manager.
                                    MedalPopupDataManager.getInstance().addReportMedal(medalId);

                                }

                            }
                        }
                        catch (Exception e)
                        {

                        }

                    }
                }

                // Connection failures are ignored, so the stored flag and lists stay unchanged.
                @Override
                public void onConnectionError(ReaderProtocolTask task, Exception e)
                {

                }
            };
            GetPopupMedalTask getPopupMedalTask = new GetPopupMedalTask(callback);
            // The callback above runs when the scheduler finishes this task, not before this
            // method returns.
            TaskScheduler.getInstance().addTask(getPopupMedalTask);
        }
    }

    /**
     * 上报弹窗勋章
     * @param medalGroupId 勋章组id
     * @param type 上报类型，为0且上报成功时清空本地上报数据
     */
    public static void reportPopupMedal(String medalGroupId, final int type)
    {
        // Only the response code matters here; the body carries nothing else that is stored.
        ReaderTaskCallback callback = new ReaderTaskCallback()
        {

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long totalSize)
            {
                if (!TextUtils.isEmpty(data))
                {
                    try
                    {

                        JSONObject json = new JSONObject(data);
                        // A body without a code key reads as 0 and so counts as success.
                        if (json != null && json.optInt("code") == 0)
                        {
                            // Other type values leave the report list in place even after a
                            // successful report.
                            if(type==0){
                                //清空本地上报数据
                                MedalPopupDataManager.getInstance().cleanReportMedal();
                            }

                        }
                    }
                    catch (Exception e)
                    {

                    }

                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e)
            {

            }
        };
        // The group id travels in the task itself; the callback never sees it.
        ReportPopupMedalTask reportMedalTask = new ReportPopupMedalTask(callback, medalGroupId);
        TaskScheduler.getInstance().addTask(reportMedalTask);
    }

}
