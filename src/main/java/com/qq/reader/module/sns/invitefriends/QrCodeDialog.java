/*
 * Shows a dialog with a QR code built from a given string and lets the user save a rendered copy
 * of it to the device's image gallery. The constructor sets up the dialog once. It writes the code
 * to a file based on the app's files directory path, decodes that file into qrBitmap and shows it.
 * The save button asks for a permission through PermissionTipUtil. When the permission is granted,
 * the dialog closes and a background IO task renders a separate layout holding the same bitmap,
 * inserts it into MediaStore, and posts a toast to the main thread reporting success or failure.
 */
package com.qq.reader.module.sns.invitefriends;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.utils.PermissionTipUtil;
import com.qq.reader.common.utils.QrCodeUtil;
import com.qq.reader.liveshow.utils.DensityUtil;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;

public class QrCodeDialog extends BaseDialog implements ActivityCompat.OnRequestPermissionsResultCallback  {

    /**
     * A new helper is made on each save click. onRequestPermissionsResult sends results to
     * whichever helper was made last.
     */
    PermissionTipUtil permissionHelper;
    private Button saveButton;
    private Button closeButton;
    private Activity activity;
    private String qrContent;
    /**
     * Set in loadQrCode and reused by the save task, so the saved image carries the same code. It
     * stays null when qrContent is empty or generation failed.
     */
    private Bitmap qrBitmap;
    private ImageView qrImageView;

    public QrCodeDialog(Activity activity, String qrContent) {
        this.activity = activity;
        this.qrContent = qrContent;
        createDialog();
    }

    private void createDialog() {
        // The null check keeps the views and listeners from being set up more than once.
        if (mDialog == null) {
            initDialog(activity, null,R.layout.invitefriends_qrcode_dialog,  0, true, true,false);

            mDialog.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            qrImageView = (ImageView) mDialog.findViewById(R.id.iv_qrcode_invitefriends);
            saveButton = (Button)mDialog.findViewById(R.id.btn_save_album);
            closeButton = (Button)mDialog.findViewById(R.id.btn_close_album);
            // If generation or decoding fails, the error is only logged. The dialog still opens,
            // but the code image is never set.
            try {
                loadQrCode(activity, R.id.iv_qrcode_invitefriends, activity.getResources().getColor(R.color.shareimage_bg_white), qrImageView, qrContent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionHelper = new PermissionTipUtil(new PermissionTipUtil.Callback() {
                        @Override
                        public void onGranted() {
                            try {
                                // The dialog is closed before saving. The save task uses only
                                // activity and qrBitmap, not this dialog's views.
                                if (mDialog != null && mDialog.isShowing())  mDialog.dismiss();
                                saveQrCodeToAlbum();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    permissionHelper.requestPermission(getActivity());
                    RDM.stat("event_D328", null, ReaderApplication.getApplicationImp());
                    StatProxy.onClick(v);
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDialog != null && mDialog.isShowing())  mDialog.dismiss();
                    StatProxy.onClick(v);
                }
            });
        }
    }

    private void loadQrCode(Activity activity, int type, int color, ImageView qrView, String qrContent) throws Exception {
        // Both sides of the code use one 80dp dimension resolved to pixels, so the code is square.
        int sizeQr = (int) activity.getResources().getDimension(R.dimen.common_dp_80);
        // Null or empty content leaves the image view unset and qrBitmap null, without an
        // exception.
        if (!TextUtils.isEmpty(qrContent)) {
            // The image is written to a path formed by appending the name directly to the files
            // directory path, and the decode below reads that same string. A false result from the
            // generator becomes an exception, caught in createDialog.
            if (!QrCodeUtil.createQrCode(type, qrContent, sizeQr, sizeQr, null, activity.getFilesDir() + "share_qr_code", color)) {
                throw new Exception();
            }
            qrBitmap = BitmapFactory.decodeFile(activity.getFilesDir() + "share_qr_code");
            if (qrBitmap == null) {
                throw new Exception();
            }
            qrView.setImageBitmap(qrBitmap);
        }
    }

    private void saveQrCodeToAlbum(){
        // Inflating, rendering and the MediaStore insert run on the task scheduler, off the main
        // thread. An exception here is only logged, so the user sees no toast in that case.
        ReaderIOTask task = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                // The view is inflated with no parent, so its size comes only from the exact
                // measure in renderViewToBitmap.
                View imageView = LayoutInflater.from(activity).inflate(R.layout.layout_qrcode_invitefriends, null);
                ImageView qrImageView = (ImageView) imageView.findViewById(R.id.iv_qrcode_savealbum);
                if (qrBitmap != null) {
                    qrImageView.setImageBitmap(qrBitmap);
                }
                try {
                    saveImageToAlbum(activity, imageView);
                } catch(Exception e){
                    e.printStackTrace();
                }

            }
        };
        TaskScheduler.getInstance().submit(task);
    }

    private static void saveImageToAlbum(final Activity activity, View view) throws Exception{
        Bitmap bitmap = renderViewToBitmap(activity, view);
        if(bitmap == null){
            throw new Exception();
        }
        // insertImage returns the new image's URI string, or null on failure. An empty or null
        // result is reported as failure below.
        final String imagePath = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,  null, null);
        // The bitmap is recycled as soon as the gallery has its copy, since nothing else holds it.
        if(!bitmap.isRecycled()){
            bitmap.recycle();
        }
        // Toasts have to be shown on the UI thread, so both outcomes are posted through a handler
        // on the activity's main looper.
        Handler mainThreadHandler = new Handler(activity.getMainLooper());
        if(mainThreadHandler != null){
            if(TextUtils.isEmpty(imagePath)){
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,"保存图片失败", Toast.LENGTH_SHORT).show();
                    }
                });

            }else{
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success is reported only if the returned URI resolves to a file path. An
                        // empty path still shows the failure toast.
                        String darkPath = getImagePath(activity, Uri.parse(imagePath));
                        if(!TextUtils.isEmpty(darkPath)){
                            Toast.makeText(activity,"保存图片成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(activity,"保存图片失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }
    }

    private static Bitmap renderViewToBitmap(Context context, View view) {
        int width = DensityUtil.dip2px(context, 327);
        int height = DensityUtil.dip2px(context, 382);
        // The detached view is never attached to a window. Measuring it with EXACTLY specs and
        // laying it out at the origin gives it the fixed size; without these steps it would have
        // zero size and draw nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);

        // ARGB_8888 uses 4 bytes per pixel, so for example a 981 by 1146 pixel bitmap takes about
        // 4.5 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private static String getImagePath(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // Only the DATA column is requested, because it holds the gallery entry's file path.
            String[] projection = {MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if(cursor == null){
                return "";
            }
            // Only the first row is read, since a single image URI names one row. The finally
            // block closes the cursor on every path after a successful query.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go straight to the helper made by the latest save click.
        permissionHelper.onPermissionResult(getActivity(), requestCode, permissions, grantResults);
    }
}
