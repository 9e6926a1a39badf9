/*
 * Shows one comic as a cover image, a title, a description and a corner tag, from a layout
 * inflated into the view itself. setAllData fills the title, the description (the desc, or the
 * intro when desc is empty), the corner tag and the statistics binding. It does not load the
 * cover; callers set the cover separately through setCover, which can fall back to a second URL.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.comic.entity.ComicBook;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

/**
 * One comic of a column: its cover, name, and desc (or intro when it has no desc).
 */
public class ComicSingleBookView extends HookRelativeLayout {
    private ImageView coverView;
    private TextView titleView;
    private TextView descView;
    private TextView bookTagView;

    public ComicSingleBookView(Context context) {
        this(context, null);
    }

    public ComicSingleBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates with this as the root and attached, so the child views below exist as soon as
        // construction finishes.
        LayoutInflater.from(context).inflate(R.layout.comic_strip_book_view, this);
        coverView = (ImageView) findViewById(R.id.iv_comic_cover);
        bookTagView = (TextView) findViewById(R.id.book_tag_tv);
        titleView = (TextView) findViewById(R.id.tv_comic_title);
        // The view references are cached once here; setAllData and setCover reuse them and expect
        // this layout's ids.
        descView = (TextView) findViewById(R.id.iv_comic_desc);
    }

    /**
     * book must not be null. Each call replaces the previous text, tag and statistics tag, which
     * allows the view to be reused for another book.
     */
    public void setAllData(ComicBook book) {
        titleView.setText(book.getBookName());
        // TextUtils.isEmpty treats both null and "" as empty, so a desc of "" shows the intro
        // instead.
        descView.setText(TextUtils.isEmpty(book.getDesc()) ? book.getIntro() : book.getDesc());
        // The book's corner mark is converted to a tag type, and the tag view is drawn to match
        // that type.
        DisplayUtils.TagDrawer.apply(bookTagView, DisplayUtils.toTagType(book.getCornerMark()));
        // Attaches the book to this view for click and exposure statistics; the class extends
        // HookRelativeLayout for the same statistics hooks.
        StatProxy.bindItemTag(this, book);
    }

    /**
     * Shows the comic's own cover, or the sized fallback URL when it has none.
     */
    public void setCover(String coverUrl, String fallbackUrl) {
        // A null or empty coverUrl loads fallbackUrl instead; for example, coverUrl "" with
        // fallback F loads F. Both go through the same loading options.
        ImageLoader.getInstance(getContext()).displayImage(TextUtils.isEmpty(coverUrl) ? fallbackUrl : coverUrl,
                coverView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
    }
}
