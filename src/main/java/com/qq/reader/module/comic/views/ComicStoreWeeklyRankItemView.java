/*
 * Row of a weekly comic ranking. The layout is inflated into the view and its child views are
 * cached in fields at construction. setIndex must be called before setViewData, because the rank
 * number prefixes the title. setViewData loads the cover at the cover view's layout size. It shows
 * author, chapter status, category and popularity, hiding each line whose value is empty. It then
 * binds the book to the view through StatProxy.
 */
package com.qq.reader.module.comic.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.module.comic.entity.ComicBook;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.ViewDataBinder;

/**
 * 漫画周周榜
 */
public class ComicStoreWeeklyRankItemView extends HookLinearLayout implements ViewDataBinder<ComicBook>{
    private QRImageView coverView;
    private TextView bookTagView;
    private TextView nameView, concept0View, concept1View, concept2View, popularityView;
    /**
     * Kept so setData can cast it to Activity for ImageLoader. A context that is not an Activity
     * throws ClassCastException there.
     */
    private Context context;
    private View rootView;
    private int startRank;
    /**
     * Defaults to 0 until setIndex runs. With index 3 and name "X", the title reads "3.X".
     */
    private int rankIndex;

    public ComicStoreWeeklyRankItemView(Context context, int startRank) {
        super(context);
        this.context = context;
        this.startRank = startRank;
        initViews(context);
    }

    public ComicStoreWeeklyRankItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context){
        rootView = LayoutInflater.from(context).inflate(R.layout.comic_store_weekly_rank_item, this);
        coverView = (QRImageView) rootView.findViewById(R.id.cover_v);
        bookTagView = (TextView) rootView.findViewById(R.id.book_tag_tv);
        nameView = (TextView) rootView.findViewById(R.id.name_tv);
        concept0View = (TextView) rootView.findViewById(R.id.concept0_tv);
        concept1View = (TextView) rootView.findViewById(R.id.concept1_tv);
        concept2View = (TextView) rootView.findViewById(R.id.concept2_tv);
        popularityView = (TextView) rootView.findViewById(R.id.popularity_tv);
    }

    private void setData(ComicBook book){
        // The cover URL is requested at the width and height already set on the cover view's
        // layout params.
        int coverWidth = coverView.getLayoutParams().width;
        int coverHeight = coverView.getLayoutParams().height;
        ImageLoader.getInstance((Activity)context).displayImage(book.getCoverUrl(coverWidth, coverHeight), coverView,
                ImageOptionsProvider.getInstance().getImageLoadingOptions());

        if (!TextUtils.isEmpty(book.getBookName())) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(rankIndex + "." + book.getBookName());
        } else {
            nameView.setVisibility(View.GONE);
        }

        if(bookTagView != null){
            int tagType = DisplayUtils.toTagType(book.getCornerMark());
            DisplayUtils.TagDrawer.apply(bookTagView, tagType);
        }

        if (!TextUtils.isEmpty(book.getAuthor())) {
            concept0View.setVisibility(View.VISIBLE);
            concept0View.setText(book.getAuthor());
        } else {
            concept0View.setVisibility(View.GONE);
        }

        // buildRankText runs twice, once to test for emptiness and once for the text. An empty
        // result hides concept1.
        if(!TextUtils.isEmpty(buildRankText(book))){
            concept1View.setVisibility(VISIBLE);
            concept1View.setText(buildRankText(book));
        }else{
            concept1View.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(book.getCategory())){
            concept2View.setVisibility(VISIBLE);
            concept2View.setText(book.getCategory());
        }else{
            concept2View.setVisibility(GONE);
        }

        // Popularity needs both a non-zero sortValue and a non-empty sortType. The text is
        // CountFormatter's output with sortType appended directly after it.
        if(book.getSortValue() != 0 && !TextUtils.isEmpty(book.getSortType())){
            popularityView.setVisibility(VISIBLE);
            popularityView.setText(CountFormatter.format(book.getSortValue()) + book.getSortType());
        }else{
            popularityView.setVisibility(GONE);
        }
    }

    /**
     * Returns "" when lastChapter is 0 or negative. Otherwise it picks comic_rank_total_chapter
     * for finished books and comic_rank_update_chapter for others, and fills that format with
     * lastChapter.
     */
    private String buildRankText(ComicBook book) {
        String statusText;
        if (book.getLastChapter() <= 0) {
            statusText = "";
        } else {
            String format = book.isFinished() ? ReaderApplication.getApplicationImp().getString(R.string.comic_rank_total_chapter)
                    : ReaderApplication.getApplicationImp().getString(R.string.comic_rank_update_chapter);
            statusText = String.format(format, book.getLastChapter());
        }
        return statusText;
    }

    @Override
    public void setViewData(ComicBook book) {
        setData(book);
        StatProxy.bindItemTag(this, book);
    }

    /**
     * Stores the displayed rank. Only setData reads it, so it must be called before setViewData.
     */
    public void setIndex(int index) {
        rankIndex = index;
    }
}
