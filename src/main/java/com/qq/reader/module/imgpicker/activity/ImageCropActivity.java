/*
 * onCreate decodes the first chosen picture at reduced size, finishing with a toast when there is
 * none. Otherwise it applies the picker's frame to the crop view and wires the two buttons. The ok
 * tap disables the button, writes the crop to a file and passes that file to the subclass's
 * uploadAvatar. The subclass reports a failed upload through onUploadFailed, which deletes the
 * file and enables the button again. The picker's chosen items and crop settings must be set
 * before this screen starts.
 */
package com.qq.reader.module.imgpicker.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.imgpicker.ImagePicker;
import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Crops the picture the ImagePicker holds as chosen, under the picker's frame (style and size),
 * saves the crop at the picker's size into the cache folder and hands the file to uploadAvatar.
 * The left button leaves; for a camera's picture it asks for another shot (result 1016).
 */
public abstract class ImageCropActivity extends ImageBaseActivity {

    public static final int RESULT_CODE_RETAKE = 1016;

    protected CropImageView cropImageView;
    private TextView okButton;
    private ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePicker = ImagePicker.getInstance();
        ArrayList<ImageItem> items = imagePicker.getSelectedItems();
        // Only the first chosen item is cropped; an empty list or an unreadable file leads to the
        // toast below.
        Bitmap bitmap = items.isEmpty() ? null : decode(items.get(0).path);
        if (bitmap == null) {
            showToast(getString(R.string.pic_uri_error));
            finish();
            // Returning before setContentView means no views are looked up on a finishing screen,
            // and okButton stays null.
            return;
        }
        setContentView(R.layout.activity_image_crop);
        cropImageView = (CropImageView) findViewById(R.id.cv_crop_image);
        cropImageView.setFocusStyle(imagePicker.getCropStyle());
        cropImageView.setFocusSize(imagePicker.getMinWidth(), imagePicker.getMinHeight());
        cropImageView.setImageBitmap(bitmap);
        TextView backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setText(imagePicker.isFromCamera() ? R.string.ip_crop_retake : R.string.ip_crop_cancel);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a camera's picture sets RESULT_CODE_RETAKE so the caller can shoot again;
                // otherwise the result is left as it was.
                if (imagePicker.isFromCamera()) {
                    setResult(RESULT_CODE_RETAKE);
                }
                finish();
                StatProxy.onClick(v);
            }
        });
        okButton = (TextView) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
                StatProxy.onClick(v);
            }
        });
    }

    /** the picture, cut down to no more than twice the screen's larger side */
    private Bitmap decode(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size into outWidth and outHeight, not the pixels.
            options.inJustDecodeBounds = true;
            decode(path, options);
            // For example, a 1080x1920 screen gives a limit of 3840.
            int limit = 2 * Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            options.inSampleSize = 1;
            // inSampleSize doubles until the larger side over it fits the limit. With an
            // 8000-pixel side and limit 3840: 8000 > 3840, then 4000 > 3840, then 2000 stops at 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > limit) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return decode(path, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) throws Exception {
        FileInputStream in = new FileInputStream(path);
        // The stream is closed even when decoding throws.
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private void crop() {
        showLoading();
        boolean round = imagePicker.isCircleCrop();
        // The name carries the current millis, so each crop gets a new cache file. A round crop is
        // saved as PNG, which keeps an alpha channel that JPEG does not.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + (round ? ".png" : ".jpg"));
        try {
            Bitmap crop = cropImageView.getCropBitmap(imagePicker.getWidth(), imagePicker.getHeight(), !round);
            FileOutputStream out = new FileOutputStream(file);
            crop.compress(round ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the partial file is deleted and ok is enabled again; uploadAvatar is not
            // called.
            onUploadFailed(file);
            return;
        }
        // uploadAvatar gets the file only after it is fully written and closed. The button stays
        // disabled until onUploadFailed runs.
        uploadAvatar(file);
    }

    /** the crop is being saved and sent: no second tap meanwhile */
    protected void showLoading() {
        okButton.setEnabled(false);
    }

    public abstract void uploadAvatar(File file);

    public void onUploadFailed(File file) {
        // If the file was never created, delete just returns false.
        file.delete();
        okButton.setEnabled(true);
    }
}
