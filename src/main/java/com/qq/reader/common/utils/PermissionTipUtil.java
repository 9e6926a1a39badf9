/*
 * Requests storage-write permission around a single Callback. requestPermission either calls
 * onGranted at once or starts the system request. The host activity must forward its permission
 * results to onPermissionResult, which then calls onGranted or shows the storage tip.
 */
package com.qq.reader.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.view.CustomToast;

/**
 * 保存图片前申请存储权限：已有权限直接放行，否则向系统申请，结果由 onPermissionResult 转回；被拒时提示
 */
public class PermissionTipUtil {

    /**
     * Results carrying any other request code are ignored, so the host can forward every result
     * here.
     */
    private static final int REQUEST_CODE = 0x5e;

    /**
     * Only this first entry is checked or reported on.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface Callback {
        void onGranted();
    }

    private final Callback callback;

    public PermissionTipUtil(Callback callback) {
        this.callback = callback;
    }

    public void requestPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
        }
    }

    public void onPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An empty result array, which the system delivers when a request is interrupted, is
        // treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            CustomToast.makeToast(activity, activity.getString(R.string.permission_storage_tip), Toast.LENGTH_SHORT).show();
        }
    }

    /** 权限被拒时的提示: 每条一行 */
    public static void showPermissionTip(String[] tips, Activity activity) {
        // Trimming drops leading and trailing blank lines, e.g. tips {"", "a"} join to "\na" and
        // the toast shows "a".
        CustomToast.makeToast(activity, android.text.TextUtils.join("\n", tips).trim(), Toast.LENGTH_SHORT).show();
    }
}
