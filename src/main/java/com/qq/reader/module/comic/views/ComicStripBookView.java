/*
 * Horizontal comic item with a wide cover, title, description and corner tag. The one- and
 * two-argument constructors chain to the three-argument one, which inflates the layout into the
 * view and fixes the cover size from AppConfig.failCount. setViewData fills title and description,
 * draws the tag, picks a cover URL and binds the book to the view through StatProxy. The private
 * setters and getters only wrap the cached child views.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.comic.entity.ComicBook;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.ViewDataBinder;

/**
 * 漫画书rv item view
 */
public class ComicStripBookView extends HookRelativeLayout implements ViewDataBinder<ComicBook>{
    private ImageView coverView;
    private TextView titleView;
    private TextView descView;
    private TextView bookTagView;
    private View rootView;

    public ComicStripBookView(Context context) {
        this(context, null);
    }

    public ComicStripBookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComicStripBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        initAttrs(context, attrs, defStyleAttr);
    }

    private void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.comic_strip_book_view, this);
        coverView = (ImageView) rootView.findViewById(R.id.iv_comic_cover);
        bookTagView = (TextView) rootView.findViewById(R.id.book_tag_tv);
        titleView = (TextView) rootView.findViewById(R.id.tv_comic_title);
        descView = (TextView) rootView.findViewById(R.id.iv_comic_desc);
        // Cover width is AppConfig.failCount minus 32dp, and height keeps a 17:49 ratio. With
        // failCount 1080 and dp2px(32) of 96, width is 984 and height is (int)(984 * 17 / 49.0) =
        // 341.
        coverView.getLayoutParams().width = getCoverLength();

        coverView.getLayoutParams().height = (int) (getCoverLength() * (17 / 49.0));
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr){

    }

    @Override
    public void setViewData(ComicBook book) {
        setTitleStr(book.getBookName());

        // The description falls back to the intro when desc is null or empty, so a book with only
        // an intro still fills that line.
        if (TextUtils.isEmpty(book.getDesc())) {
            setDesStr(book.getIntro());
        } else {
            setDesStr(book.getDesc());
        }
        DisplayUtils.TagDrawer.apply(bookTagView, DisplayUtils.toTagType(book.getCornerMark()));

        // The fallback cover URL is requested at AppConfig.failCount wide and this view's own
        // layout-params height. The view must therefore already have layout params when bound, or
        // reading height fails with a NullPointerException.
        int coverWidth = AppConfig.failCount;
        int coverHeight = getLayoutParams().height;
        loadCover(book.getBookCover(), book.getCoverUrl(coverWidth, coverHeight));
        StatProxy.bindItemTag(this, book);
    }

    /**
     * A non-empty payloadUrl from the book wins. fallbackUrl, built by the book's getCoverUrl, is
     * used only when payloadUrl is null or empty.
     */
    private void loadCover(String payloadUrl, String fallbackUrl){
        String coverUrl = TextUtils.isEmpty(payloadUrl) ? fallbackUrl : payloadUrl;
        ImageLoader.getInstance(getContext()).displayImage(coverUrl, coverView,
                ImageOptionsProvider.getInstance().getImageLoadingOptions());
    }

    /**
     * 设置书籍名称
     *
     * @param title title
     */
    private void setTitleStr(String title) {
        this.titleView.setText(title);
    }

    /**
     * 设置名称字体颜色
     *
     * @param color 颜色
     */
    private void setTitleColor(@ColorInt int color) {
        this.titleView.setTextColor(color);
    }

    /**
     * 设置书籍名称字体大小
     *
     * @param sp sp
     */
    private void setTitleSize(int sp) {
        this.titleView.setTextSize(sp);
    }

    /**
     * 设置书籍简介
     *
     * @param des des
     */
    private void setDesStr(String des) {
        this.descView.setText(des);
    }

    /**
     * 设置书籍简介字体颜色
     *
     * @param color 颜色
     */
    private void setDesColor(@ColorInt int color) {
        this.descView.setTextColor(color);
    }

    /**
     * 设置书籍简介字体大小
     *
     * @param sp sp
     */
    private void setDesSize(int sp) {
        this.descView.setTextSize(sp);
    }

    /**
     * 设置封面图
     *
     * @param resId resId
     */
    private void setIvComicCover(int resId) {
        this.coverView.setImageResource(resId);
    }

    /**
     * 设置封面图
     *
     * @param drawable drawable
     */
    private void setIvComicCover(Drawable drawable) {
        this.coverView.setImageDrawable(drawable);
    }

    /**
     * 获取封面图的ImageView
     *
     * @return ImageView
     */
    private ImageView getIvComicCover() {
        return coverView;
    }

    /**
     * 获取名称的TextView
     *
     * @return TextView
     */
    private TextView getTvComicName() {
        return this.titleView;
    }

    /**
     * 获取描述的TextView
     *
     * @return TextView
     */
    private TextView getTvComicDes() {
        return this.descView;
    }

    /**
     * Shared by cover width and height in initViews: AppConfig.failCount less a 32dp margin.
     */
    private int getCoverLength() {
        return AppConfig.failCount - DisplayUtils.dp2px(32.0F);
    }
}
