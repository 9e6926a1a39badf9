/*
 * Builds a membership prompt dialog around one card face image. The constructor checks its
 * arguments, inflates the layout through initDialog, finds the views and wires their clicks, then
 * loads the image and the fixed texts. Showing the dialog logs one stat event. The use button logs
 * another, opens the monthly VIP page and closes the dialog, while the close button only dismisses
 * it. All view setup sits inside the dialog == null guard, and initViews must run before bindData.
 */
package com.qq.reader.module.usercenter.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.statistics.StatManager;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.StatisticsParams;

/**
 * Prompts the user to open membership to use a card face; fromType is the card face it was shown for
 * from the use button.
 */
public class CardFaceDialog extends BaseDialog {

    private Activity activity;
    private int fromType;
    private String cardFaceUrl;
    private ImageView closeButton;
    private TextView cardFaceName;
    private ImageView cardFaceImage;
    private TextView useButton;

    public CardFaceDialog(Activity activity, int fromType, String cardFaceUrl) {
        // A negative fromType or a null or empty URL throws before any field is set, so no partly
        // built dialog is returned.
        if (fromType < 0 || TextUtils.isEmpty(cardFaceUrl)) {
            throw new IllegalArgumentException("illegal argument");
        }
        this.activity = activity;
        this.fromType = fromType;
        this.cardFaceUrl = cardFaceUrl;
        // Setup runs only while no dialog exists yet; if one already did, every view field would
        // stay null.
        if (dialog == null) {
            initDialog(activity, null, R.layout.obtain_card_face_dialog, 0, false);
            this.setEnableNightMask(false);
            // bindData reads cardFaceImage, cardFaceName and useButton, which stay null until
            // initViews assigns them, so this order is required.
            initViews();
            bindData();
        }
    }

    private void bindData() {
        // The URL is the one checked as non-empty in the constructor, and it is loaded with the
        // shared default loading options.
        ImageLoader.getInstance(activity).displayImage(cardFaceUrl, cardFaceImage,
                ImageOptionsProvider.getInstance().getImageLoadingOptions());
        // Both texts are fixed strings, so the name view never shows a per-card name.
        cardFaceName.setText("开通会员，即可使用");
        useButton.setText("立即开通");
    }

    private void initViews() {
        closeButton = (ImageView) dialog.findViewById(R.id.close_btn);
        cardFaceImage = (ImageView) dialog.findViewById(R.id.iv_card_face);
        cardFaceName = (TextView) dialog.findViewById(R.id.tv_card_face_name);
        useButton = (TextView) dialog.findViewById(R.id.tv_use);
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the click event, opens the VIP page, then closes the dialog.
                RDM.stat("event_B480", null, getContext());
                JumpUtil.openVipMonthlyPage(activity, "by034");
                dismiss();
                StatProxy.onClick(v);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                StatProxy.onClick(v);
            }
        });
        // Only the use button is tagged for statistics, and with an empty parameter set; the close
        // button is not tagged.
        StatManager.getInstance().bindItemTag(useButton, new StatisticsParams());
    }

    @Override
    public void show() {
        super.show();
        // The event is logged after super.show() returns, so a show that throws records nothing.
        RDM.stat("event_B479", null, getContext());
    }
}
