/*
 * Binds a KapaiDetailInfo to a KapaiItemView; the holder's root view must be that view type, since
 * the constructor casts it.
 */
package com.qq.reader.module.kapai.holder;

import android.view.View;

import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.module.kapai.dialog.ObtainedKapaiDialog;
import com.qq.reader.module.kapai.view.KapaiItemView;

public class KapaiItemHolder extends ObtainedKapaiDialog.ObtainedViewHolder {
    private KapaiItemView itemView;
    public KapaiItemHolder(View itemView) {
        super(itemView);
        this.itemView = (KapaiItemView) itemView;
    }

    @Override
    public void bind(KapaiDetailInfo info) {
        // Sets cardType to 1 on the passed object itself before binding, so any other user of the
        // same object sees 1 too. A null info is not changed here but is still handed to bindData.
        if (info != null)
            info.setCardType(1);
        itemView.bindData(info);
    }
}
