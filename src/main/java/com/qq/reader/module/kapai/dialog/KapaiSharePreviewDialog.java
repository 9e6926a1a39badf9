/*
 * Shows a lightly dimmed preview dialog holding a composed share card, and when shown, immediately
 * opens a share dialog on top of it. Dismissing the share dialog also dismisses this preview.
 * bindData builds the share payload from a card and bitmap, adds a link when the user is logged
 * in, and passes it to the compose view. It must run before show, because showShareDialog reads
 * shareData at that moment.
 */
package com.qq.reader.module.kapai.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.module.kapai.view.CaptureShareKapaiView;
import com.qq.reader.module.kapai.view.KapaiShareComposeView;
import com.qq.reader.share.card.KapaiShare;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.DismissDelegate;
import com.qq.reader.view.ShareDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class KapaiSharePreviewDialog extends BaseDialog {
    private Activity activity;
    KapaiShareComposeView composeView;
    ShareDialog shareDialog;
    private KapaiDetailInfo kapaiBean;
    private Bitmap bitmap;
    CaptureShareKapaiView.ShareData shareData;

    public KapaiSharePreviewDialog(Activity context) {
        this.activity = context;
        initDialog(context, null, R.layout.kapai_share_preview_dialog, 0,
                true);
        WindowManager.LayoutParams wl = mDialog.getWindow().getAttributes();
        wl.dimAmount = 0.1f;
        mDialog.getWindow().setAttributes(wl);
        mDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        initViews();
    }

    private void initViews() {
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);

        composeView = (KapaiShareComposeView) mDialog.findViewById(R.id.kapai_share_top);

        // Starts with an empty payload so show still has data even if bindData is never called.
        shareData = new CaptureShareKapaiView.ShareData();
    }

    @Override
    public void show() {
        super.show();
        showShareDialog();
    }

    private void showShareDialog() {
        // The payload is attached before the activity check; if the activity is gone or finishing,
        // no share dialog opens.
        KapaiShare book_share = new KapaiShare();
        book_share.setData(shareData);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The share dialog is created once and reused on later shows. Later calls build a new
        // share object but do not pass it to the existing dialog.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity(), book_share);
        }
        if (shareDialog != null && shareDialog.getDialog() != null) {
            WindowManager.LayoutParams wl = shareDialog.getDialog().getWindow()
                    .getAttributes();
            wl.dimAmount = 0.1f;
            shareDialog.getDialog().getWindow().setAttributes(wl);
            shareDialog.getDialog().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Closing the share sheet also dismisses this preview.
        shareDialog.setOnDismissListener(new DismissDelegate() {
            @Override
            public NightModeUtil getDismissTask() {
                return KapaiSharePreviewDialog.this.getNightModeUtil();
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                KapaiSharePreviewDialog.this.dismiss();
            }
        });
        shareDialog.show();
    }

    /**
     * Each call replaces the payload. The link text is added only when the user is logged in and a
     * login state exists; otherwise the payload has just the card and bitmap.
     */
    public void bindData(KapaiDetailInfo kapaiBean, Bitmap bitmap) {
        this.kapaiBean = kapaiBean;
        this.bitmap = bitmap;
        shareData = new CaptureShareKapaiView.ShareData();
        shareData.setKapaiBean(kapaiBean);
        shareData.setBitmap(bitmap);
        if (LoginManager.isLoggedIn() && LoginManager.getLoginState() != null) {
            String url;
            String jumpUrl = null;
            try {
                // The whole deep link, holding the user id and card id, is URL-encoded as UTF-8 so
                // it can follow the prefix as a single value.
                jumpUrl = URLEncoder.encode(
                        String.format(Locale.getDefault(), "uniteqqgreader://nativepage/cardlibrary/detail?userId=%s&cardId=%d",
                                LoginManager.getLoginState().getUserId(),
                                kapaiBean.getCardId()), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url = AppConfig3.KAPAI_SHARE_URL_PREFIX + jumpUrl;
            shareData.setShareText(url);
        }
        // The compose view receives the payload with a true flag whether or not a link was added.
        composeView.setData(shareData, true);
    }
}
