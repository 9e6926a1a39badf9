/*
 * Shows three book covers side by side, loading each cover from a URL derived from a book id. With
 * no context, a null list or fewer than three ids it hides itself, and ids beyond the third are
 * ignored.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.QRImageView;

import java.util.ArrayList;

public class HorThreeBooksView extends HookRelativeLayout {

    private QRImageView leftCover;
    private QRImageView centerCover;
    private QRImageView rightCover;

    private Context context;

    public HorThreeBooksView(Context context) {
        this(context, null);
    }

    public HorThreeBooksView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates into this view and keeps the three cover views for setBookCovers.
     */
    public HorThreeBooksView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.qr_hor_three_books_view, this, true);
        initCovers();
    }

    private void initCovers() {
        leftCover = (QRImageView) findViewById(R.id.iv_book_left);
        centerCover = (QRImageView) findViewById(R.id.iv_book_center);
        rightCover = (QRImageView) findViewById(R.id.iv_book_right);
    }

    /**
     * Each id must parse as a long. A failure ends the remaining loads in the catch, and the view
     * stays visible. For ids ["1","x","3"], the left cover is requested, then parsing "x" throws,
     * so the center and right covers are not requested.
     */
    public void setBookCovers(ArrayList<String> bookIds) {
        if (context == null || bookIds == null || bookIds.size() < 3) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            try {
                ImageLoader.getInstance(context)
                        .displayImage(DisplayUtils.getCoverUrl(Long.valueOf(bookIds.get(0))),
                                leftCover,
                                ImageOptionsProvider.getInstance().getImageLoadingOptions());
                ImageLoader.getInstance(context)
                        .displayImage(DisplayUtils.getCoverUrl(Long.valueOf(bookIds.get(1))),
                                centerCover,
                                ImageOptionsProvider.getInstance().getImageLoadingOptions());
                ImageLoader.getInstance(context)
                        .displayImage(DisplayUtils.getCoverUrl(Long.valueOf(bookIds.get(2))),
                                rightCover,
                                ImageOptionsProvider.getInstance().getImageLoadingOptions());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
