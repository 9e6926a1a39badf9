/*
 * Fills one exchange-gift row from an ExchangeGiftItem: the picture loads through ImageLoader, the
 * tag shows only when non-empty, and the status button and the progress bar are never visible
 * together. The button's text, enabled state and click handler follow getType.
 */
package com.qq.reader.widget.exchange;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.widget.gift.ExchangeGiftItem;

/**
 * One gift of the exchange grid: its picture, text and tag, and a button that reads by the gift's
 * state; while an exchange of it runs, a progress bar takes the button's place.
 */
public class ExchangeViewHolder extends RecyclerView.ViewHolder {

    private final ImageView imageView;
    private final TextView descView;
    private final TextView tagView;
    private final TextView statusView;
    private final ProgressBar loadingView;

    public ExchangeViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.gift_img);
        descView = (TextView) itemView.findViewById(R.id.gift_desc);
        tagView = (TextView) itemView.findViewById(R.id.gift_tag);
        statusView = (TextView) itemView.findViewById(R.id.gift_exchange_status);
        loadingView = (ProgressBar) itemView.findViewById(R.id.gift_loading);
    }

    public void bind(ExchangeGiftItem item, boolean loading, View.OnClickListener onExchange) {
        ImageLoader.getInstance(itemView.getContext()).displayImage(item.getImageUrl(), imageView);
        descView.setText(item.getGiftDesc());
        tagView.setText(item.getTag());
        tagView.setVisibility(TextUtils.isEmpty(item.getTag()) ? View.GONE : View.VISIBLE);
        // The loading flag only swaps the button for the progress bar; the button's text and
        // handler are still set below.
        statusView.setVisibility(loading ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Every branch sets text, enabled state and listener, because a recycled holder would
        // otherwise keep the previous gift's values.
        switch (item.getGetType()) {
            case 1:
                statusView.setText("兑换");
                statusView.setEnabled(true);
                statusView.setOnClickListener(onExchange);
                break;
            case 2:
                // A gift needing readTime 60 reads 读满60分钟.
                statusView.setText("读满" + item.getReadTime() + "分钟");
                statusView.setEnabled(false);
                statusView.setOnClickListener(null);
                break;
            // State 3 and any other value show 已兑换, disabled.
            default:
                statusView.setText("已兑换");
                statusView.setEnabled(false);
                statusView.setOnClickListener(null);
                break;
        }
    }
}
