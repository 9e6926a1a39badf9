/*
 * Shows a single-line text tip beside an anchor through an ArrowPopup built on the application
 * context; empty or null text shows nothing.
 */
package com.qq.reader.view.anim;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;

public class TipPopup {
    private ArrowPopup popup = new ArrowPopup(ReaderApplication.getApplicationImp());

    public TipPopup() {
    }

    public TipPopup(boolean enabled) {
        popup.setDimEnabled(enabled);
    }

    public void showTip(View anchor, CharSequence text) {
        if (popup != null && !TextUtils.isEmpty(text)) {
            // Inflated with the anchor's context. ArrowPopup keeps only its first content, so a
            // second call on the same instance shows the first text again.
            View inflate = LayoutInflater.from(anchor.getContext()).inflate(R.layout.qr_layout_popwindow_single_text_tip, null, false);
            ((TextView) inflate.findViewById(R.id.tv_kapai_unlock_tip)).setText(text);
            popup.addContent(inflate);
            popup.show(anchor);
        }
    }
}
