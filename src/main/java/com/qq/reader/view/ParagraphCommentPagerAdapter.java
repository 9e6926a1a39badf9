/*
 * Pages a list of paragraph comment borders across a ViewPager, building a new
 * ParagraphCommentBordeList for each page from a slice of the list. Page size is fixed at
 * construction from the theme mode: 4 when the mode is 1, otherwise 6. Selecting a border on any
 * page stores its key as the keyword and calls notifyDataSetChanged. Because getItemPosition
 * returns POSITION_NONE, every page is then rebuilt with that keyword. setParagraphs, setKeyword
 * and setHighlighted only store values, which take effect when pages are next instantiated.
 */
package com.qq.reader.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.module.paragraphcomment.ParagraphCommentBorder;
import com.qq.reader.module.paragraphcomment.ParagraphCommentBordeList;

import java.util.List;

public class ParagraphCommentPagerAdapter extends PagerAdapter implements ParagraphCommentBordeList.BorderSelectedListener { private List<ParagraphCommentBorder> mParagraphs;
    private int mCountPerPage;
    private Context mContext;
    private String mKeyword;
    private boolean mHighlight = false;

    public ParagraphCommentPagerAdapter(Context context) {
        this.mContext = context;
        int theme = AppConfig.ThemeConfig.getThemeMode(context);
        if(theme == 1)
            mCountPerPage = 4;
        else
            mCountPerPage = 6;
    }

    /**
     * POSITION_NONE tells the pager that every existing page is stale, so notifyDataSetChanged
     * destroys and re-creates them.
     */
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setParagraphs(List<ParagraphCommentBorder> list) {
        mParagraphs = list;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        ParagraphCommentBordeList borderList = new ParagraphCommentBordeList(mContext);
        borderList.setOnBorderSelectedListener(this);
        List<ParagraphCommentBorder> list = getPageItems(mParagraphs, position);
        borderList.bindBorders(list, mKeyword, mHighlight);
        container.addView(borderList);
        return borderList;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public int getCount() {
        if(mParagraphs == null || mParagraphs.size() == 0)
            return 0;
        // Rounds up so a partial last page still counts; for example, 13 items at 6 per page gives
        // ceil(2.17) = 3 pages.
        return (int)Math.ceil((float)mParagraphs.size() / (float)mCountPerPage);
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private List<ParagraphCommentBorder> getPageItems(List<ParagraphCommentBorder> source, int position) {
        // For example, with 13 items at 6 per page, position 2 gives the range 12 to min(18, 13),
        // which is one item, and position 3 starts at 18 and yields null. The returned subList is
        // a view backed by the source list.
        if(mCountPerPage * position > source.size() - 1)
            return null;
        else
            return source.subList(mCountPerPage * position, (position + 1) * mCountPerPage <= source.size() ? (position + 1) * mCountPerPage : source.size());
    }

    public void onBorderSelected(String paragraphKey) {
        mKeyword = paragraphKey;
        notifyDataSetChanged();
    }

    public void setKeyword(String s) {
        mKeyword = s;
    }

    public void setHighlighted(boolean highlight) {
        mHighlight = highlight;
    }
}
