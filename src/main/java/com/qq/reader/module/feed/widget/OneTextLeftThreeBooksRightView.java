/*
 * A card view that fills a background image, title, intro and a row of book covers from a
 * OneTextThreeBooksData. Both setViewData overloads end in StatProxy.bindItemTag, so the
 * statistics tag is bound even when data is null.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.ViewDataBinder;
import com.qq.reader.view.StatisticsSource;

public class OneTextLeftThreeBooksRightView extends HookRelativeLayout implements ViewDataBinder {
    private ImageView ivBackground;
    private TextView tvTitle;
    private TextView tvIntro;
    private HorThreeBooksView booksView;
    public OneTextLeftThreeBooksRightView(Context context) {
        this(context , null);
    }

    public OneTextLeftThreeBooksRightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OneTextLeftThreeBooksRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates with attachToRoot true, so initViews finds the children directly under this
        // view.
        LayoutInflater.from(context).inflate(R.layout.qr_one_text_left_three_books_right_view, this, true);

        initViews();
    }

    private void initViews() {
        ivBackground = (ImageView) ViewHolderUtils.findCachedView(this, R.id.iv_background);
        tvTitle = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_title);
        tvIntro = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_intro);
        booksView = (HorThreeBooksView) ViewHolderUtils.findCachedView(this, R.id.rl_books);
    }

    /**
     * An empty title or intro, or a null cover list, leaves that view untouched, so text from
     * earlier data stays if this view is reused.
     */
    public void setViewData(OneTextThreeBooksCenterView.OneTextThreeBooksData data) {
        if (data == null) {
            StatProxy.bindItemTag(this, data);
            return;
        }
        //图片
        ImageLoader.getInstance(getContext())
                .displayImage(data.getImageUrl(), ivBackground, ImageOptionsProvider.getInstance().getImageLoadingOptions());

        //标题
        if (!TextUtils.isEmpty(data.getTitle())) {
            tvTitle.setText(data.getTitle());
        }
        //简介
        if (!TextUtils.isEmpty(data.getIntro())) {
            tvIntro.setText(data.getIntro());
        }
        //图书封面
        if (data.getBookCovers() != null) {
            booksView.setBookCovers(data.getBookCovers());
        }

        StatProxy.bindItemTag(this, data);
    }

    @Override
    public void setViewData(StatisticsSource data) {
        // Only OneTextThreeBooksData fits this cast; any other StatisticsSource type throws
        // ClassCastException, while null passes through to the null branch.
        setViewData((OneTextThreeBooksCenterView.OneTextThreeBooksData) data);
    }
}
