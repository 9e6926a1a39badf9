/*
 * Serves file-input requests from a WebView by launching a file picker and returning the picked
 * files to the page. showFileChooser stores the new callback and params, first answering any older
 * pending callback with null. It then asks for storage permission or launches the picker intent
 * directly. The hosting activity must forward onActivityResult and onRequestPermissionsResult
 * here: the permission result either launches the picker or answers with null, and the activity
 * result passes the parsed URIs to the callback and clears it.
 */
package com.qq.reader.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.PermissionConstants;
import com.qq.reader.view.CustomToast;

/** 类描述：用于<input type="file" />标签取文件的处理类
 */ 
public class WebFileChooser {
    /**
     * The picker is started with this request code, and onActivityResult matches it to route the
     * result to filePathCallback.
     */
    private final int REQUEST_CODE_TO_CHOOSE_FILE = 1018;
    private Activity activity;
    
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> filePathCallback;
    private WebChromeClient.FileChooserParams fileChooserParams;
    
    public WebFileChooser(Activity mActivity) {
        activity = mActivity;
    }
    
    /**
     * Request code 1017 is served by the single-Uri uploadMessage callback; any other code besides
     * the picker code is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (requestCode == 1017) {
                if (null == uploadMessage) {
                    return;
                }
                Uri result = null;
                // The callback receives the returned data only on RESULT_OK with an intent,
                // otherwise null, and is then cleared so it is answered once.
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            } else if (requestCode == REQUEST_CODE_TO_CHOOSE_FILE) {
                if (filePathCallback != null) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // parseResult turns the result code and intent into the URI array; the
                            // callback is cleared afterwards even if delivery throws.
                            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                        }
                    } catch (Exception ownEx) {
                        ownEx.printStackTrace();
                        CustomToast.makeToast(ReaderApplication.getApplicationImp(), "出错啦", Toast.LENGTH_SHORT).show();
                    }
                    filePathCallback = null;
                }
            }
        } catch (Exception ownEx) {
            ownEx.printStackTrace();
            CustomToast.makeToast(ReaderApplication.getApplicationImp(), "出错啦", Toast.LENGTH_SHORT).show();
        }
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean showFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        boolean isGotResult = false;
        // Any earlier callback is answered with null before it is replaced.
        clearFilePathCallback();
        this.filePathCallback = filePathCallback;
        this.fileChooserParams = fileChooserParams;
        if (!hasStoragePermission()) {
            // Returning true while the permission request is pending keeps the WebView waiting;
            // the picker is launched later from onRequestPermissionsResult with request code 112.
            isGotResult = true;
            ActivityCompat.requestPermissions(activity, PermissionConstants.STORAGE_PERMISSIONS, 112);
        } else {
            isGotResult = launchFileChooser();
        }
        return isGotResult;
    }
    
    private boolean launchFileChooser() {
        // The flag starts true, so with null params or below Lollipop nothing is launched but true
        // is still reported.
        boolean isGotFileChooseIntent = true;
        if (fileChooserParams != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent fileChooseIntent = fileChooserParams.createIntent();
            try {
                activity.startActivityForResult(fileChooseIntent, REQUEST_CODE_TO_CHOOSE_FILE);
            } catch (ActivityNotFoundException e) {
                // When no activity can handle the intent, the callback is dropped without an
                // answer and false is returned.
                filePathCallback = null;
                isGotFileChooseIntent = false;
            }
        }
        return isGotFileChooseIntent;
    }
    
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 112) {
            return;
        }
        // Only the first grant result is checked; a denial or an empty result array answers the
        // pending callback with null.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The callback is saved before launching because a failed launch nulls the field,
                // and the saved copy is then answered with null.
                ValueCallback<Uri[]> pendingCallback = filePathCallback;
                boolean isGotIntent = launchFileChooser();
                if (!isGotIntent) {
                    if (pendingCallback != null) {
                        pendingCallback.onReceiveValue(null);
                    }
                    clearFilePathCallback();
                }
            } else {
                clearFilePathCallback();
            }
        } else {
            clearFilePathCallback();
        }
    }
    
    private void clearFilePathCallback() {
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
            this.filePathCallback = null;
        }
    }
    
    private boolean hasStoragePermission(){
        // Only write access to external storage is checked, even though the request asks for the
        // whole STORAGE_PERMISSIONS set.
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return writePermission == PackageManager.PERMISSION_GRANTED;
    }
}
