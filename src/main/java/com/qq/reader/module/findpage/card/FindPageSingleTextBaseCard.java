/*
 * Base for discovery-page cards that show one tappable line of text, with the text and a show type
 * supplied by subclasses. A tap sends a Bundle with from_singlecard set to true to the card's
 * event listener through doFunction. Show type 0 also records an exposure stat on attach and a
 * click stat on tap. The card parses nothing and is never cached on disk.
 */
package com.qq.reader.module.findpage.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public abstract class FindPageSingleTextBaseCard extends FindPageBaseCard {
    /**
     * Values a subclass may return from getShowType; attachView only treats 0 specially.
     */
    protected static final int FROM_LOADMORE = 1;
    protected static final int FROM_REFRESH = 0;

    public abstract String getShowText();

    public abstract int getShowType();

    public int getResLayoutId() {
        return R.layout.findpage_card_single_text_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // No fields to read, so any JSON is accepted.
        return true;
    }

    public FindPageSingleTextBaseCard(BaseNativePage baseNativePage, String type) {
        super(baseNativePage, type);
        // Starts in data state 1001 at construction instead of waiting on parseData.
        this.mDataState = 1001;
    }

    public void attachView() {
        TextView textView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_tv);
        if (textView != null) {
            String showText = getShowText();
            // Null or empty text falls back to a fixed refresh prompt.
            if (TextUtils.isEmpty(showText)) {
                textView.setText("点此刷新,获取更多数据");
            } else {
                textView.setText(showText);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (FindPageSingleTextBaseCard.this.getEvnetListener() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("from_singlecard", true);
                        if (FindPageSingleTextBaseCard.this.getEvnetListener() != null) {
                            FindPageSingleTextBaseCard.this.getEvnetListener().doFunction(bundle);
                        }
                        if (FindPageSingleTextBaseCard.this.getShowType() == 0) {
                            RDM.stat("event_C321", null, ReaderApplication.getApplicationImp());
                        }
                    }
                    StatProxy.onClick(view);
                }
            });
        }
        // Runs on every attach, even when the text view was not found.
        if (getShowType() == 0) {
            RDM.stat("event_C320", null, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    public boolean isNeedCacheOnDisk() {
        return false;
    }
}
