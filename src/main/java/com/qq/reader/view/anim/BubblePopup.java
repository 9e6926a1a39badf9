/*
 * Shows a wrap-content bubble holding one line of text, using the drop-down animation style; a tap
 * closes it and reports the click to StatProxy.
 */
package com.qq.reader.view.anim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.statistics.StatProxy;

public class BubblePopup extends PopupWindow {
    private View root;
    private TextView bubbleText;

    public BubblePopup(Context context) {
        super(-2, -2);
        initView(context);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                StatProxy.onClick(v);
            }
        });
    }

    private void initView(Context context) {
        root = LayoutInflater.from(context).inflate(R.layout.arrow_popup_window_layout, null);
        setContentView(root);
        root.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        // Measured unconstrained up front so its size can be read before the popup is shown.
        root.measure(0, 0);
        this.setOutsideTouchable(false);
        setAnimationStyle(R.style.Animation_dropdownAnim);
        bubbleText = (TextView) ViewHolderUtils.findCachedView(root, R.id.bubble_text);
    }

    /**
     * Usable right after construction, since initView runs in the constructor.
     */
    public void setBubbleText(String text) {
        bubbleText.setText(text);
    }
}
