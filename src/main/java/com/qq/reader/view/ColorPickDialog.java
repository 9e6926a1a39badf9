/*
 * Builds a colour picker dialog whose picker reports each colour change straight to the reader
 * page switcher, so the page previews every pick. Cancelling the dialog rolls the picker back to
 * its earlier colour and clears its state. The views are looked up once, when the dialog is first
 * built. The constructor then calls applyNightMode with the current theme setting to colour them
 * for day or night.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig.ThemeConfig;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;

/**
 * 
 * 颜色选择自定义对话框
 *
 */
public class ColorPickDialog extends BaseDialog {

    ColorPickerView colorPicker;

    Context context;

    private View contentView;

    private View topShadow;

    private TextView sampleText1;

    private TextView sampleText2;

    private TextView sampleText3;

    public ColorPickDialog(Activity activity,
            ReaderPageSwither pageSwither) {
        super();

        context = activity;
        setEnableNightMask(false);
        // View fields are only filled when this instance builds the dialog; otherwise they stay
        // null.
        if (dialog == null) {
            initDialog(activity, null, R.layout.colorpick, true, false, true);

            colorPicker = (ColorPickerView) dialog.findViewById(R.id.colorview);
            contentView = dialog.findViewById(R.id.content_iew);

            topShadow = dialog.findViewById(R.id.top_shadow);

            sampleText1 = (TextView) dialog.findViewById(R.id.text1);
            sampleText2 = (TextView) dialog.findViewById(R.id.text2);
            sampleText3 = (TextView) dialog.findViewById(R.id.text3);

            // The switcher serves as both the change listener and the attached target, so picks
            // reach the page while the dialog is still open.
            colorPicker.setOnColorChangeListener(pageSwither);

            colorPicker.attachSwither(pageSwither);

            // Only a cancel, such as the back key or a cancel call, reverts the colour; a plain
            // dismiss keeps the picked one.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface)
                {
                    colorPicker.restoreColor();
                    colorPicker.resetState();
                }
            });
        }

        applyNightMode(ThemeConfig.nightMode);
    }

    /**
     * Switches the panel between its day and night looks. At night it hides the top shadow; in
     * both modes it swaps the panel background and the colour of the three sample texts together.
     */
    public void applyNightMode(boolean on)
    {
        if (on)
        {
        	dialog.findViewById(R.id.top_shadow).setVisibility(View.GONE);
            contentView.setBackgroundResource(R.color.commonsetting_bg_color_night);

            sampleText1.setTextColor(context.getResources().getColor(R.color.text_color_c304));
            sampleText2.setTextColor(context.getResources().getColor(R.color.text_color_c304));
            sampleText3.setTextColor(context.getResources().getColor(R.color.text_color_c304));
        }
        else
        {
        	dialog.findViewById(R.id.top_shadow).setVisibility(View.VISIBLE);
            contentView.setBackgroundResource(R.color.commonsetting_bg_color);

            sampleText1.setTextColor(context.getResources().getColor(R.color.text_color_c301));
            sampleText2.setTextColor(context.getResources().getColor(R.color.text_color_c301));
            sampleText3.setTextColor(context.getResources().getColor(R.color.text_color_c301));
        }
    }

}
