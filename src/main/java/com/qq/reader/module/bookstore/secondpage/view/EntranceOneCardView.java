/*
 * Entry row that shows a title and a book count and opens a link when its content area is tapped.
 * Each constructor inflates the same layout into this view, and setEventListener supplies the
 * activity source. setViewData binds an EntranceItem's title, count and url and tags the view for
 * statistics. The listener field is read when the tap happens, so it can be set before or after
 * binding.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.StatCard;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class EntranceOneCardView extends HookLinearLayout implements ViewDataBinder {
    private EventListener eventListener;

    @Override
    public void setViewData(StatisticsSource source) {
        setViewData((EntranceItem) source);
    }

    public EntranceOneCardView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.finish_book_classify_entrance_layout, this);
    }

    public EntranceOneCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public EntranceOneCardView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initView(context);
    }

    public void setEventListener(EventListener eventListener2) {
        eventListener = eventListener2;
    }

    public void setViewData(final EntranceItem item) {
        TextView textView = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_title);
        TextView textView2 = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_count);
        textView.setText(item.title);
        // The count is formatted by CountFormatter and wrapped as 共…册; with the default count of 0
        // the label is still shown.
        textView2.setText("共" + CountFormatter.format(item.count) + "册");
        // Each bind replaces the click listener, which captures this item, so a reused view opens
        // the latest item's url.
        ViewHolderUtils.findCachedView(this, R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Without a listener the tap only records the click statistic; launch errors
                    // are logged under "Error".
                    if (eventListener != null) {
                        URLCenter.excuteURL(eventListener.getFromActivity(), item.url);
                    }
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                }
                StatProxy.onClick(view);
            }
        });
        StatProxy.bindItemTag(this, item);
    }

    public static class EntranceItem extends StatCard {
        /**
         * Defaults of 0 and empty strings keep setViewData from showing null when a setter was
         * never called.
         */
        private int count = 0;
        private String title = "";
        private String url = "";

        public EntranceItem(String str, String str2) {
            super(str, str2);
        }

        public void setCount(int i) {
            count = i;
        }

        public void setTitle(String str) {
            title = str;
        }

        public void setUrl(String str) {
            url = str;
        }
    }
}
