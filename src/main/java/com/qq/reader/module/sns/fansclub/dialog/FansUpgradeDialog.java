/*
 * Shows a dialog announcing either a fans-level upgrade or a monthly top-three place. The
 * constructor inflates the layout and looks up the views. updateContent then chooses the icon, tip
 * text and optional thanks line from type and what. It must run after construction, since it
 * writes to the views found there.
 */
package com.qq.reader.module.sns.fansclub.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.RoundImageView;

public class FansUpgradeDialog extends BaseDialog {

    private TextView upgradeInfo;
    private TextView thanksText;
    private ImageView levelIcon;
    private ImageView noIcon;
    private View monthTopLayout;

    public FansUpgradeDialog(Activity activity) {
        initDialog(activity,null,R.layout.fans_club_upgrade_dialog,0,false);
        initViews();
    }

    private void initViews() {
        // Outside touches do not close the dialog but back does. The close button and the bottom
        // area both dismiss and report the click.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        upgradeInfo = (TextView) dialog.findViewById(R.id.upgrade_info);
        thanksText = (TextView) dialog.findViewById(R.id.fans_thanks);
        levelIcon = (ImageView)dialog .findViewById(R.id.level_icon);
        noIcon = (ImageView)dialog .findViewById(R.id.no_icon);
        RoundImageView head = (RoundImageView) dialog.findViewById(R.id.adv_img);
        head.setRadius(DisplayUtils.dip2px(3.0F));

        final View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                StatProxy.onClick(v);
            }
        };
        dialog.findViewById(R.id.close_btn).setOnClickListener(closeListener);
        dialog.findViewById(R.id.bottom_layout).setOnClickListener(closeListener);
        monthTopLayout = dialog.findViewById(R.id.month_top_layout);

        // The night-mode mask covers only the ad-image container.
        getNightModeUtil().setMaskContainer(R.id.adv_mask_container);
    }

    /**
     * Type 1 is a level upgrade, with what 1 to 5 going from bronze to diamond. Type 2 is a
     * top-list place, with what 1 to 3. Any other type leaves the tip empty.
     */
    public void updateContent(int type, int what, int thanks) {
        String tip = "";
        // The thanks line is built first and shown only when thanks > 0. At what 5 it gains the
        // fans_get_paper string for diamond.
        String thanglString = ReaderApplication.getApplicationImp().getString(R.string.fans_thanks, thanks);
        switch (type) {
        case 1:
            levelIcon.setVisibility(View.VISIBLE);
            // The upgrade layout shows the level icon and hides the month-top area.
            monthTopLayout.setVisibility(View.GONE);
            if (what == 1) {
                tip = ReaderApplication.getApplicationImp().getString(
                        R.string.fans_upgrade_success, ReaderApplication.getApplicationImp().getString(R.string.fans_upgrade_bronze));
                levelIcon.setImageResource(R.drawable.fans_upgrade_icon_bronze);
            } else if (what == 2) {
                tip = ReaderApplication.getApplicationImp().getString(R.string.fans_upgrade_success,
                        ReaderApplication.getApplicationImp().getString(R.string.fans_upgrade_silver));
                levelIcon.setImageResource(R.drawable.fans_upgrade_icon_silver);
            } else if (what == 3) {
                tip = ReaderApplication.getApplicationImp().getString(R.string.fans_upgrade_success, ReaderApplication.getApplicationImp().getString(R.string.fans_upgrade_gold));
                levelIcon.setImageResource(R.drawable.fans_upgrade_icon_gold);
            } else if (what == 4) {
                tip = ReaderApplication.getApplicationImp().getString(R.string.fans_upgrade_success, ReaderApplication.getApplicationImp().getString(R.string.fans_upgrade_platinum));
                levelIcon.setImageResource(R.drawable.fans_upgrade_icon_platinum);
            } else if (what == 5) {
                tip = ReaderApplication.getApplicationImp().getString(R.string.fans_upgrade_success,ReaderApplication.getApplicationImp().getString(R.string.fans_upgrade_diamond));
                thanglString += ReaderApplication.getApplicationImp().getString(R.string.fans_get_paper, ReaderApplication.getApplicationImp().getString(R.string.fans_upgrade_diamond));
                levelIcon.setImageResource(R.drawable.fans_upgrade_icon_diamond);
            }
            break;
        case 2:
            noIcon.setVisibility(View.VISIBLE);
            tip = ReaderApplication.getApplicationImp().getString(
                    R.string.fans_upgrade_top3);

            monthTopLayout.setVisibility(View.VISIBLE);
            // A what outside 1 to 3 keeps whatever image the layout gave noIcon.
            if (what == 1) {
                noIcon.setImageResource(R.drawable.fans_month_top_no1);
            } else if (what == 2) {
                noIcon.setImageResource(R.drawable.fans_month_top_no2);
            } else if (what == 3) {
                noIcon.setImageResource(R.drawable.fans_month_top_no3);
            }
            break;
        }
        // The tip is set even when empty, which clears earlier text. The thanks text is left
        // unchanged when thanks is 0 or less.
        upgradeInfo.setText(tip);
        if (thanks > 0) {
            thanksText.setText(thanglString);
        }
    }
}
