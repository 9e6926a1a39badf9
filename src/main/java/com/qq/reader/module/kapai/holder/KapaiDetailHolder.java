/*
 * Binds a KapaiDetailInfo to the ReversibleKapaiLayout found under the id kapai, with flipping
 * disabled. Flipping is turned off both in the constructor and on each bind. setClickListener
 * passes the given listener to the layout together with the front container id.
 */
package com.qq.reader.module.kapai.holder;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.module.kapai.dialog.ObtainedKapaiDialog;
import com.qq.reader.module.kapai.view.ReversibleKapaiLayout;

public class KapaiDetailHolder extends ObtainedKapaiDialog.ObtainedViewHolder {
    private ReversibleKapaiLayout layout;

    public KapaiDetailHolder(View itemView) {
        super(itemView);
        layout = (ReversibleKapaiLayout) itemView.findViewById(R.id.kapai);
        layout.setFlipEnable(false);
    }

    @Override
    public void bind(KapaiDetailInfo info) {
        // Disabled again on every bind, so a bound view does not flip whatever was set on the
        // layout in between.
        layout.setFlipEnable(false);
        layout.setKapaiDetailInfo(info);
    }

    public void setClickListener(View.OnClickListener listener) {
        if (layout != null) {
            layout.setCustomClickListener(listener, R.id.kapai_detail_front_container);
        }

    }
}
