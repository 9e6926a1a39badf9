package com.qq.reader.module.imgpicker.activity;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.view.CustomToast;

/**
 * Base of the screens that pick or crop pictures: a permission check and a short toast.
 */
public class ImageBaseActivity extends ReaderBaseActivity {

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void showToast(String text) {
        CustomToast.makeToast(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
