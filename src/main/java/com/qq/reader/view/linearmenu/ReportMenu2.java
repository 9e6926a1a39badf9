/*
 * Concrete report menu for menu ids 100 to 103: each id loads its own fixed list of reasons, and
 * every report is sent as a ReportBaseTask whose callback turns the server reply into a toast. Id
 * 103 uses its own reason codes, 0 to 5, and a separate report URL, while the other ids keep the
 * task's own URL.
 */
package com.qq.reader.view.linearmenu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ReportBaseTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报菜单，根据菜单类型加载对应的举报理由
 */
public class ReportMenu2 extends BaseReportMenu {

    public ReportMenu2(Activity activity, Handler handler, Bundle data, int reportType) {
        super(activity, handler, data, reportType);
    }

    /**
     * Variant without a Handler; the handler field stays null.
     */
    public ReportMenu2(Activity activity, Bundle data, int reportType) {
        this(activity, null, data, reportType);
    }

    @Override
    protected void loadReasons(int menuId) {
        // Any other id adds no items, leaving an empty list under the header.
        switch (menuId) {
            case 100:
                loadDefaultReasons();
                break;

            case 101:
                loadAdReasons();
                break;

            case 102:
                loadCommonReasons();
                break;

            case 103:
                loadOtherReasons();
                break;
        }
    }

    @Override
    protected ReaderProtocolJSONTask createTask(int menuId, Bundle data) {
        ReaderProtocolJSONTask task = null;
        // For any other id the task stays null.
        switch (menuId) {
            case 100:
            case 101:
            case 102: {
                task = buildReportTask(data);
                break;
            }
            case 103: {
                task = buildReportTask(data);
                // Same request body as the other menus, sent to the URL for menu 103.
                task.setUrl(AppConfig3.REPORT_OTHER_URL);
                break;
            }
        }
        return task;
    }

    private void loadDefaultReasons() {
        addItem(1, "色情低俗", null);
        addItem(2, "暴力血腥", null);
        addItem(3, "欺诈广告", null);
        addItem(4, "政治敏感", null);
        addItem(5, "抄袭侵权", null);
        addItem(10, "涉未成年人不良信息", null);
    }

    /**
     * Reason 9 here opens the detail dialog before sending, as reason 5 does in the default and
     * common lists.
     */
    private void loadAdReasons() {
        addItem(6, "垃圾营销", null);
        addItem(7, "淫秽色情", null);
        addItem(8, "人身攻击", null);
        addItem(9, "冒充他人", null);
        addItem(4, "政治敏感", null);
        addItem(10, "涉未成年人不良信息", null);
    }

    private void loadCommonReasons() {
        addItem(1, "色情低俗", null);
        addItem(2, "暴力血腥", null);
        addItem(3, "欺诈广告", null);
        addItem(4, "政治敏感", null);
        addItem(5, "抄袭侵权", null);
        addItem(10, "涉未成年人不良信息", null);
    }

    /**
     * Codes here start at 0 and don't match the other lists, e.g. 1 means a different reason than
     * in the default list; no reason in menu 103 opens the detail dialog.
     */
    private void loadOtherReasons() {
        addItem(0, "色情低俗", null);
        addItem(1, "欺诈广告", null);
        addItem(2, "人身攻击", null);
        addItem(3, "恶意营销", null);
        addItem(4, "政治敏感", null);
        addItem(5, "涉未成年人不良信息", null);
    }

    private ReaderProtocolJSONTask buildReportTask(Bundle bundle) {
        return new ReportBaseTask(bundle, new ReaderTaskCallback() {

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask arg0, String json, long arg2) {
                try {
                    JSONObject result = new JSONObject(json);
                    // A reply without code counts as failure, since the fallback is 1.
                    int code = result.optInt("code", 1);
                    if (code == 0) {
                        // 填写了举报详情的在提交时已提示过
                        boolean needToast = bundle == null || TextUtils.isEmpty(bundle.getString("desc", ""));
                        if (needToast) {
                            showToast("已举报");
                        }
                    } else {
                        showError();
                    }
                } catch (JSONException e) {
                    // A body that isn't valid JSON is shown as a general error, not a network
                    // error.
                    showError();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask arg0, Exception e) {
                showNetworkError();
            }
        });
    }
}
