/*
 * Shows a tip dialog about reader ads. The constructor inflates the layout and wires both close
 * buttons to onClick, which dismisses the dialog and reports the click. show() records in app
 * config that the tip was displayed, after the dialog itself is shown.
 */
package com.qq.reader.module.readpage.business.gdt.dialog;

import android.app.Activity;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;

public class OpenedTipDialog extends BaseDialog implements View.OnClickListener {

    public OpenedTipDialog(Activity activity) {
        super();
        // The layout and listeners are set up only when the base class has no dialog yet, so they
        // are bound once.
        if (dialog == null) {
            initDialog(activity, null, R.layout.qr_layout_adv_read_opened_tip, 0, false);
            setEnableNightMask(true);
            bindCloseButtons();
        }
    }

    private void bindCloseButtons() {

        View iKnowBtn = dialog.findViewById(R.id.btn_i_know);
        View closeBtn = dialog.findViewById(R.id.close_btn);

        if (iKnowBtn != null) {
            iKnowBtn.setOnClickListener(this);
        }
        if (closeBtn != null) {
            closeBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.close_btn:
            case R.id.btn_i_know:
                if (dialog != null && dialog.isShowing()) {
                    // Dismissal is skipped while the activity is finishing, but the click is still
                    // reported below.
                    if (!getActivity().isFinishing()) {
                        dialog.dismiss();
                    }
                }
                break;
            default:
                break;
        }
        StatProxy.onClick(v);
    }

    @Override
    public void show() {
        super.show();
        AppConfig.ThemeConfig.markAdvOpenedTipShown();
    }
}
