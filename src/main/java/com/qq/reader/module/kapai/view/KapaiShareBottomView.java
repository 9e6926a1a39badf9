/*
 * Bottom strip of the share image. It shows the logged-in user's nickname and avatar and a QR code
 * built from the share text. The avatar is loaded either asynchronously or on the calling thread
 * with a default-avatar fallback. The QR code is drawn whether or not anyone is logged in.
 */
package com.qq.reader.module.kapai.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.widget.ImageUtil;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

public class KapaiShareBottomView extends HookRelativeLayout {

    private Context context;
    private TextView usernameView;
    private ImageView avatarView;
    private ImageView qrCodeView;

    public KapaiShareBottomView(Context context) {
        this(context, null);
    }

    public KapaiShareBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KapaiShareBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates the child layout into this view and caches the context used later for
        // asynchronous avatar loading.
        inflate(context, R.layout.kapai_share_bottom_layout, this);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        usernameView = (TextView) findViewById(R.id.username);
        avatarView = (ImageView) findViewById(R.id.user_icon);
        qrCodeView = (ImageView) findViewById(R.id.QRCode_iv);
    }

    public void setData(CaptureShareKapaiView.ShareData shareData, boolean isAsyncImageLoaded) {
        String shareText = shareData.getShareText();
        // Nickname and avatar are written only when logged in with a login state present;
        // otherwise they keep whatever the layout shows. A null nickname also leaves the text
        // unchanged.
        if (LoginManager.isLoggedIn() && LoginManager.getLoginState() != null) {
            if (LoginManager.getLoginState().getNickName() != null) {
                usernameView.setText(LoginManager.getLoginState().getNickName());
            }

            if (isAsyncImageLoaded) {
                ImageLoader.getInstance(context).displayImage(LoginManager.getLoginState().getAvatarUrl(),
                        avatarView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            } else {
                Bitmap bitmap = null;
                try {
                    bitmap = ImageLoader.getInstance(getContext()).loadBitmap(LoginManager.getLoginState().getAvatarUrl(), 5 * 1000);
                    // A null result falls back to the bundled default avatar, and an exception
                    // sets that same default through the catch.
                    if (bitmap == null)
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar);
                    avatarView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    avatarView.setImageResource(R.drawable.default_avatar);
                }
            }
        }
        // Runs regardless of login state, using the share text from the data.
        loadQrCode(getContext(), shareText);
    }
    /**
     * Decodes the logo bitmap, reads the QR size from a dimension resource and uses white as the
     * color, then passes all of them to ImageUtil.showQrCode. Any exception is only printed, and
     * the QR view is left as it was.
     */
    private void loadQrCode(Context context, String shareText) {
        try {
            Resources mRes = context.getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(mRes, R.drawable.qrcode_logo);
            int mBarcodeSize = DisplayUtils.toPixelSize(getResources().getDimension(R.dimen.share_QR_code_smaller_size));
            int color = mRes.getColor(R.color.white);
            ImageUtil.showQrCode(context, color, mBarcodeSize, qrCodeView, shareText, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
