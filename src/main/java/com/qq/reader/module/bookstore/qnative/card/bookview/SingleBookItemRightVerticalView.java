/*
 * Book list item with a cover, name, info line and author, bound from an ExtendedCard whose item
 * is a RichTextItem. initView inflates the layout once and keeps the four child views in fields.
 * setViewData fills those views, then tags the view with the card for statistics.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.qnative.card.model.RichTextItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class SingleBookItemRightVerticalView extends HookRelativeLayout implements ViewDataBinder {
    ImageView coverView;
    TextView authorView;
    TextView infoView;
    private TextView nameView;

    @Override
    public void setViewData(StatisticsSource source) {
        setViewData((ExtendedCard) source);
    }

    public SingleBookItemRightVerticalView(Context context) {
        super(context);
        initView(context);
    }

    public SingleBookItemRightVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SingleBookItemRightVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.localstore_detail_listcard_item, this, true);
        nameView = (TextView) findViewById(R.id.book_name);
        coverView = (ImageView) findViewById(R.id.book_cover);
        authorView = (TextView) findViewById(R.id.book_author);
        infoView = (TextView) findViewById(R.id.book_info);
    }

    /**
     * Unlike the right-cover view, the cover loads with no empty-URL check. The author line comes
     * from the item's subtitle, so card.getItem() must return a non-null RichTextItem.
     */
    public void setViewData(ExtendedCard card) {
        ImageLoader.getInstance(coverView.getContext()).displayImage(card.coverUrl, coverView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        nameView.setText(card.getTitle());
        infoView.setText(card.getRemark());
        RichTextItem item = (RichTextItem) card.getItem();
        authorView.setText(item.subtitle);
        StatProxy.bindItemTag(this, card);
    }
}
