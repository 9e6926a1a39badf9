/*
 * ADvCard of type ADTEXT that supplies the text banner layout and the layout used for vertical
 * text items.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

public class ADvTextCard extends ADvCard {

    public ADvTextCard(BaseNativePage nativePage, String name) {
        // The fixed ADType.ADTEXT is passed up, so callers give only the page and name.
        super(nativePage, name, ADType.ADTEXT);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_adv_text_banner;
    }

    @Override
    protected int getVerticalTextLayoutResId() {
        return R.layout.vertical_new_text_adv_item_layout;
    }

}
