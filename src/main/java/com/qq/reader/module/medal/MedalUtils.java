/*
 * Builds a medal share picture off the main thread and hands it to a callback on the main thread.
 * A ReaderIOTask inflates the share layout and fills it with the logged-in user's avatar and
 * nickname, the medal's name, date, rank, texts and icon, plus a QR code. The filled view is then
 * rendered to a bitmap, inserted into MediaStore, and resolved back to a file path. The two
 * shorter overloads wrap that flow and open a ShareDialog with the image. If setup or rendering
 * throws, a failure toast is posted instead of calling the callback. shareMedalHall separately
 * turns a JSON share description into a link share dialog.
 */
package com.qq.reader.module.medal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.utils.Callback2;
import com.qq.reader.common.utils.QrCodeUtil;
import com.qq.reader.liveshow.utils.DensityUtil;
import com.qq.reader.share.card.ImageDownloadShare;
import com.qq.reader.share.card.ImageShare;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.ShareDialog;
import com.qq.reader.widget.UserCircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MedalUtils {
    /**
     * The dialog opens only when context is an Activity; with any other context the image is still
     * saved but nothing is shown.
     */
    public static void createMedalSharePic(final Context context, final Medal medal, final Callback2 gotoShareCallback) {
        createMedalSharePic(context, medal, new SaveImageCallBack() {
            @Override
            public void saveImageSuccess(String filePath) {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity != null) {
                        ShareDialog shareDialog = new ShareDialog(activity, new ImageShare().setImagePath(filePath));
                        shareDialog.setGotoShareListener(gotoShareCallback);
                        shareDialog.show();
                    }
                }
            }

            @Override
            public void saveImageFail() {
                Toast.makeText(context, "图片分享失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same as the overload above but without a go-to-share listener on the dialog.
     */
    public static void createMedalSharePic(final Context context, final Medal medal) {
        createMedalSharePic(context, medal, new SaveImageCallBack() {
            @Override
            public void saveImageSuccess(String filePath) {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity != null) {
                        ShareDialog shareDialog = new ShareDialog(activity, new ImageShare().setImagePath(filePath));
                        shareDialog.show();
                    }
                }

            }

            @Override
            public void saveImageFail() {
                Toast.makeText(context, "图片分享失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs in a ReaderIOTask so image loading and the MediaStore insert happen off the UI thread.
     * An exception from initView or saveShareImage shows the toast through showFailToast and does
     * not call saveImageFail.
     */
    public static void createMedalSharePic(final Context context, final Medal medal, final SaveImageCallBack saveImageCallBack) {
        ReaderIOTask readerIOTask = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                LayoutInflater inflater = LayoutInflater.from(context);
                int layoutId = R.layout.layout_medal_share;
                // Inflated without a parent, so its size comes only from the explicit measure
                // specs in loadBitmapFromView.
                View view = inflater.inflate(layoutId, null);
                if (view != null) {
                    try {
                        initView(context, view, medal);
                        saveShareImage(context, view, saveImageCallBack);
                    } catch (Exception e) {
                        showFailToast(context);
                    }
                } else {
                    showFailToast(context);
                }
            }
        };
        TaskScheduler.getInstance().addTask(readerIOTask);
    }

    /**
     * Throws to abort the whole image when a required piece is missing: user id, avatar bitmap,
     * medal icon URL or its bitmap, or a QR code that fails to build. Empty optional texts just
     * keep the layout's defaults.
     */
    private static void initView(final Context context, View parent, Medal medal) throws Exception {
        UserCircleImageView ucivLogo = (UserCircleImageView) parent.findViewById(R.id.uciv_logo_medalshare);
        TextView tvName = (TextView) parent.findViewById(R.id.tv_name_medalshare);
        TextView tvMedalName = (TextView) parent.findViewById(R.id.tv_medal_name_medalshare);
        TextView tvTime = (TextView) parent.findViewById(R.id.tv_time_medalshare);
        ImageView ivMedal = (ImageView) parent.findViewById(R.id.iv_medal_medalshare);
        ImageView dividerMedal = (ImageView) parent.findViewById(R.id.divider_medal);
        ImageView ivLeftSide = (ImageView) parent.findViewById(R.id.iv_leftside_medal);
        ImageView ivRightSide = (ImageView) parent.findViewById(R.id.iv_rightside_medal);
        TextView tvSeq = (TextView) parent.findViewById(R.id.tv_seq_medalshare);
        TextView tvDes = (TextView) parent.findViewById(R.id.tv_des_medal);
        TextView tvTxt = (TextView) parent.findViewById(R.id.tv_txt_medal);
        ImageView ivQRCode = (ImageView) parent.findViewById(R.id.iv_qrcode_medalshare);

        // logo
        String userId = LoginManager.getLoginState().getUserId();
        if (TextUtils.isEmpty(userId)) {
            throw new Exception();
        }
        // A null avatar bitmap aborts the image instead of drawing without a logo.
        Bitmap bitmap = ImageLoader.getInstance(context).loadBitmap(userId, 5000);
        if (bitmap != null) {
            ucivLogo.setImageBitmap(bitmap);
        } else {
            throw new Exception();
        }

        // name
        String nickName = LoginManager.getLoginState().getNickName();
        if (!TextUtils.isEmpty(nickName)) {
            tvName.setText(nickName);
        }

        // medal name
        if (!TextUtils.isEmpty(medal.getMedalName())) {
            tvMedalName.setText(medal.getMedalName());
        }

        // time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        // The formatter produces text for any long, so this label is always set. A createTime of
        // 0, which is the default when the key was missing, formats as the epoch date in the
        // device time zone, such as 1970.01.01.
        String createTime = sdf.format(new Date(medal.getCreateTime()));
        if (!TextUtils.isEmpty(createTime)) {
            createTime += "获得该勋章";
            tvTime.setText(createTime);
        }

        // medal
        String medalIcon = medal.getMedalIcon();
        if (TextUtils.isEmpty(medalIcon)) {
            throw new Exception();
        }
        bitmap = ImageLoader.getInstance(context).loadBitmap(medalIcon, 5000);
        if (bitmap != null) {
            ivMedal.setImageBitmap(bitmap);
        } else {
            throw new Exception();
        }

        // Rank 0, also the default when the key was missing, hides the side images and shows the
        // divider; rank 12 instead shows the side images and the text "第12位获得该勋章".
        if (medal.getRank() != 0) {
            ivLeftSide.setVisibility(View.VISIBLE);
            ivRightSide.setVisibility(View.VISIBLE);
            dividerMedal.setVisibility(View.GONE);
            tvSeq.setText("第" + medal.getRank() + "位获得该勋章");
        } else {
            ivLeftSide.setVisibility(View.GONE);
            ivRightSide.setVisibility(View.GONE);
            tvSeq.setText("");
            dividerMedal.setVisibility(View.VISIBLE);
        }

        // des
        if (!TextUtils.isEmpty(medal.getMedalIntro())) {
            tvDes.setText(medal.getMedalIntro());
        }

        // txt
        if (!TextUtils.isEmpty(medal.getMedalText())) {
            tvTxt.setText(medal.getMedalText());
        }

        // qrcode
        generateQRCode(context, R.id.iv_qrcode_medalshare, context.getResources().getColor(R.color.shareimage_bg_white),
                ivQRCode, medal.getOwerUserId());
    }

    /**
     * 先生成二维码图片再加载到imageview
     */
    private static void generateQRCode(Context context, int resId, int bgColor, ImageView ivQRCode, String ownerUserId) throws Exception {
        // The URL stays null when neither an owner id nor a logged-in user id is available; the QR
        // step is then skipped without error and the ImageView keeps its layout default.
        String url = null;
        if (!TextUtils.isEmpty(ownerUserId)) {
            // The medal owner's id takes precedence over the logged-in user's id.
            url = AppConfig3.MedalUrls2.baseUrl + ownerUserId;
        } else {
            if (LoginManager.getLoginState() != null) {
                String userKey = LoginManager.getLoginState().getUserId();

                if (!TextUtils.isEmpty(userKey)) {
                    url = AppConfig3.MedalUrls2.baseUrl + userKey;
                }
            }
        }
        Resources resources = context.getResources();
        // The same dimension is used for width and height, so the code is square.
        int widthHeight = (int) resources.getDimension(R.dimen.common_dp_80);

        if (!TextUtils.isEmpty(url)) {
            // The code is written to a file and decoded back from the same path; a false return or
            // an undecodable file aborts the image.
            if (QrCodeUtil.createQrCode(resId, url, widthHeight, widthHeight, null,
                    context.getFilesDir() + "share_qr_code", bgColor)) {
                Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "share_qr_code");
                if (bitmap != null) {
                    ivQRCode.setImageBitmap(bitmap);
                } else {
                    throw new Exception();
                }
            } else {
                throw new Exception();
            }
        }
    }

    /**
     * 保存分享图
     */
    private static void saveShareImage(final Context context, View parent, final SaveImageCallBack saveImageCallBack) throws Exception {
        // Throws when no bitmap was produced, which leads to the failure toast in the IO task.
        Bitmap bitmap = loadBitmapFromView(context, parent);
        if (bitmap != null) {
            // insertImage returns a content URI string, or null when the insert fails.
            final String filePath = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
            if (!bitmap.isRecycled()) {
                // The bitmap is recycled once it has been inserted, because it is no longer
                // needed.
                bitmap.recycle();
            }

            // Both callbacks are posted to the main looper so they can show dialogs or toasts.
            // With a null callback the image is still saved but no one is notified.
            Handler mainHandler = new Handler(context.getMainLooper());
            if (mainHandler != null && saveImageCallBack != null) {
                if (TextUtils.isEmpty(filePath)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            saveImageCallBack.saveImageFail();
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The content URI is turned into a file path here; an empty path is
                            // reported as a failure even though the insert succeeded.
                            String realPath = getRealPathFromURI(context, Uri.parse(filePath));
                            if (!TextUtils.isEmpty(realPath)) {
                                saveImageCallBack.saveImageSuccess(realPath);
                            } else {
                                saveImageCallBack.saveImageFail();
                            }
                        }
                    });
                }
            }
        } else {
            throw new Exception();
        }
    }

    /**
     * 获取图片的真实地址
     */
    private static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Asks only for the DATA column, which holds the file path.
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                // A null cursor yields an empty string, which the caller treats as failure.
                return "";
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            // The cursor is closed on every path, including when getColumnIndexOrThrow throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 通过view生成bitmap
     */
    private static Bitmap loadBitmapFromView(Context context, View view) {
        // Width is the full screen width in pixels; height is 640 dp converted by DensityUtil. For
        // a 1080×1920 px result, the ARGB_8888 bitmap holds 1080×1920×4 = 8,294,400 bytes.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = DensityUtil.dip2px(context, 640.0F);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY);
        // Measure and layout must run before draw because the inflated view is never attached to a
        // window; without them it has zero size and draws nothing.
        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, screenWidth, screenHeight);
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 生成图片失败的提示toast
     */
    private static void showFailToast(final Context context) {
        // Posts to the main looper because callers run on the IO task's thread, where a toast
        // cannot be shown directly.
        Handler mainHandler = new Handler(context.getMainLooper());
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CustomToast.makeToast(context, "图片分享失败", 0).show();
                }
            });
        }
    }

    public static void shareMedalHall(Activity activity, String shareInfo) {
        try {
            // Missing keys give empty strings. Input that cannot be parsed lands in the catch,
            // which shows a toast and opens no dialog.
            JSONObject jShare = new JSONObject(shareInfo);
            String shareLinkUrl = jShare.optString("shareLinkUrl");
            String shareImageUrl = jShare.optString("shareImageUrl");
            String shareTitle = jShare.optString("shareTitle");
            String shareIntro = jShare.optString("shareIntro");
            ShareDialog shareDialog = new ShareDialog(activity, new ImageDownloadShare().setWebUrl(shareLinkUrl).setThumbUrl(shareImageUrl).setTitle(shareTitle).setSummary(shareIntro).setTid(null));

            shareDialog.show();
        } catch (Exception e) {
            CustomToast.makeToast(activity, "解析分享数据失败，请稍后重试", 0).show();
            e.printStackTrace();
        }
    }
}
