/*
 * Crop screen that uploads the cropped avatar and reports the result. onCreate hands this
 * activity's handler to UserInfoManager, and uploadAvatar passes it the file path.
 * handleMessageImp hides the loading dialog and toasts the returned text. On the second message
 * code it also returns the new value to the caller and finishes. Every message still goes on to
 * the superclass handler.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.imgpicker.activity.ImageCropActivity;
import com.qq.reader.module.usercenter.manager.UserInfoManager;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.DefaultLoadingDialog;

import java.io.File;

public class UserCenterCropAvatarAndUploadActivity extends ImageCropActivity
{
    /**
     * Created lazily by showLoading and then reused. It is dismissed on message results, on
     * network or upload failure, and on destroy.
     */
    private DefaultLoadingDialog loadingDialog;
    private UserInfoManager uploadHelper;

    // 接收图片上传的回调事件
    @Override
    protected boolean handleMessageImp(Message msg)
    {
        switch (msg.what)
        {
            // 保存新头像失败
            case 1100204:
                if (loadingDialog != null && !isFinishing())
                {
                    if (loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                }
                // A payload that is not a String array, or is an empty one, gives no toast.
                if (msg.obj instanceof String[])
                {
                    String[] messageArr = (String[])msg.obj;
                    if(messageArr.length > 0){
                        showToast(messageArr[0]);
                    }
                }
                break;
            case 1100205:
                if (loadingDialog != null && !isFinishing())
                {
                    if (loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                }
                // Only a String array payload closes the screen. Element 0 is toasted, and element
                // 1, if present, goes back under "_key" with result code 1010.
                if (msg.obj instanceof String[])
                {
                    String[] messageArr = (String[])msg.obj;
                    if(messageArr.length > 0){
                        showToast(messageArr[0]);
                    }
                    Intent intent = new Intent();
                    if(messageArr.length > 1){
                        intent.putExtra("_key", messageArr[1]);
                    }
                    setResult(1010, intent);
                    finish();
                }
                break;
        }
        // Returns the superclass result for every message, whether it was handled here or not.
        return super.handleMessageImp(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        uploadHelper = new UserInfoManager(mHandler);
    }

    @Override
    public void uploadAvatar(File file)
    {
        // Without a network no upload starts: a toast shows and any visible loading dialog is
        // closed.
        if (!DisplayUtils.isNetworkAvailable(ReaderApplication.getApplicationImp()))
        {
            showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.net_error_toast));
            if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing())
            {
                loadingDialog.dismiss();
            }
        } else
        {
            uploadHelper.uploadIcon(file.getAbsolutePath());
        }
    }

    @Override
    protected void showLoading()
    {
        super.showLoading();
        // The dialog and its message text are set up once; later calls show the same dialog again.
        if(loadingDialog == null){
            loadingDialog = new DefaultLoadingDialog(this);
            TextView loadingMessage =(TextView) loadingDialog.findViewById(R.id.login_loading_msg);
            loadingMessage.setText(R.string.user_icon_uploading);
        }
        loadingDialog.show();
    }

    @Override
    public void onUploadFailed(File file){
        super.onUploadFailed(file);
        // After the superclass handles the failure, the dialog is closed and a fixed "save failed,
        // please retry" toast appears.
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing())
        {
            loadingDialog.dismiss();
        }
        CustomToast.makeToast(ReaderApplication.getApplicationImp(), "保存失败,请重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }

    }

}
