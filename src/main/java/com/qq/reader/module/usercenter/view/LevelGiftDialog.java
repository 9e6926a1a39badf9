/*
 * Shows a dialog with one promotional image and a close button. The constructor inflates the
 * layout once, showAdvImage loads the image and wires both clicks, and show logs an exposure
 * event. Tapping the image opens the level gift page through the app's URL router, logs a click
 * event and closes the dialog.
 */
package com.qq.reader.module.usercenter.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.RoundImageView;

public class LevelGiftDialog extends BaseDialog
{
    private Activity activity;
    private RoundImageView advImage;
    private ImageView closeButton;

    public LevelGiftDialog(Activity activity)
    {
        this.activity = activity;
        // mDialog comes from BaseDialog. Layout setup and view lookups run only when it does not
        // exist yet, and night masking is turned off for this dialog.
        if (mDialog == null)
        {
            initDialog(activity, null, R.layout.user_level_gift_dialog, 0, false);
            setEnableNightMask(false);
            initViews();
        }
    }

    private void initViews()
    {
        advImage = (RoundImageView) mDialog.findViewById(R.id.adv_img);
        closeButton = (ImageView) mDialog.findViewById(R.id.close_btn);
        // The corner radius is 3dp converted to pixels for the screen density.
        advImage.setRadius(DisplayUtils.dipToPx(3F));
    }

    public void showAdvImage(String imageUrl)
    {
        // With a null or empty URL no image loads and neither view gets a listener, so taps do
        // nothing.
        if (!TextUtils.isEmpty(imageUrl))
        {
            ImageLoader.getInstance(getContext()).displayImage(imageUrl, advImage, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            closeButton.setOnClickListener(new android.view.View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    try
                    {
                        dismiss();
                    } catch (Exception e)
                    {
                        LevelGiftDialog.this.dismiss();
                    }
                    StatProxy.onClick(v);
                }
            });
            advImage.setOnClickListener(new android.view.View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Any exception while routing or logging still ends with the dialog being
                        // dismissed.
                        URLCenter.excuteURL(activity, AppConfig.AppConfigUrl.levelGiftUrl);
                        RDM.stat("event_Z138", null, ReaderApplication.getApplicationImp());
                        dismiss();
                    } catch (Exception e)
                    {
                        LevelGiftDialog.this.dismiss();
                    }
                    StatProxy.onClick(v);
                }
            });
        }
    }

    @Override
    public void show()
    {
        // The exposure event is logged after super.show(), once for each show call.
        super.show();
        RDM.stat("event_Z137", null, ReaderApplication.getApplicationImp());
    }
}
