/*
 * Supplies the fixed header card of the find page by inflating the title layout and writing a
 * constant heading into its text view. Nothing from the server is read, so any input parses, and
 * the card is kept out of the disk cache.
 */
package com.qq.reader.module.findpage.card;

import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class FindPageTitleCard extends FindPageBaseCard {

    public FindPageTitleCard(BaseNativePage basepage, String str) {
        super(basepage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_title_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        return true;
    }

    @Override
    public void attachView() {
        TextView tv_title = (TextView) (ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_title_findpage));
        tv_title.setText("热门推荐");
    }

    @Override
    public boolean isNeedCacheOnDisk() {
        return false;
    }
}
