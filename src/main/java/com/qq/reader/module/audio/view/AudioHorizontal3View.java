/*
 * Lays out a row of three vertical audio item views from one inflated layout, and sizes each
 * square cover to a third of the available width. Callers bind books with setBookInfo, which shows
 * the first num items, hides the rest and logs exposure for each shown one. They then attach
 * clicks with setAudioOnClickListener. Each click reports its index to the optional item listener.
 * When an EventListener is given, the click also opens the book's qurl, or falls back to the
 * book's own click handling, and logs the click.
 */
package com.qq.reader.module.audio.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AudioHorizontal3View extends HookLinearLayout {

    /**
     * Square cover side in pixels. It is computed once in the constructor and pushed to every item
     * before any book is bound.
     */
    int coverLength = 0;

    private List<AudioVerticalItemView> itemViews;
    /**
     * Ids of the three item views in the inflated layout. Their order sets which index each book
     * and each click maps to.
     */
    private int[] itemIds = new int[]{R.id.audio1_v, R.id.audio2_v, R.id.audio3_v};
    private HorizontalItemClickListener itemClickListener;

    public AudioHorizontal3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.audio_3horizontal, this, true);
        coverLength = getCoverLength();//减去宽padding以及模块间宽间距
        // initItems reads coverLength, so it must run after coverLength is set.
        // AudioVerticalItemView.setCoverLength ignores a length of zero or less and leaves the
        // inflated sizes.
        initItems();
    }

    private void initItems() {
        itemViews = new ArrayList<>();
        for (int i = 0; i < itemIds.length; i++) {
            AudioVerticalItemView itemView = findViewById(itemIds[i]);
            itemView.setCoverLength(coverLength);
            itemViews.add(itemView);
        }
    }

    /**
     * Binds books by index to the first num items. num must not exceed books.size(), or books.get
     * throws. Items at index num and beyond are hidden. pos goes unchanged to every shown item as
     * the state for its status tag. Example: num 2 shows items 0 and 1 and hides item 2.
     */
    public void setBookInfo(List<AudioBookItem> books, int num, int pos) {
        for (int i = 0; i < itemViews.size(); i++) {

            if (i < num) {
                itemViews.get(i).setBookInfo(books.get(i), false, pos);
                itemViews.get(i).setVisibility(VISIBLE);

                //添加上报；  此view中有item的有曝光上报事件
                itemViews.get(i).logExposure(books.get(i));
            } else {
                itemViews.get(i).setVisibility(GONE);
            }
        }
    }

    public void setOnItemClickListener(HorizontalItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setAudioOnClickListener(final List<AudioBookItem> books,
                                        final EventListener listener) {
        // Wires at most three items, the fixed item count. With fewer books, the remaining items
        // keep any click listener set on them earlier.
        for (int i = 0; i < Math.min(books.size(), 3); i++) {
            final AudioBookItem book = books.get(i);
            // Copies of the loop values that the anonymous listener captures for use when the
            // click happens later.
            final int index = i;
            itemViews.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index);
                    }
                    if (listener != null) {
                        // 点击行为
                        if (!TextUtils.isEmpty(book.getQurl())) {
                            try {
                                // A failing qurl launch is printed and swallowed, so the click is
                                // still logged and recorded below.
                                URLCenter.excuteURL(listener.getFromActivity(), book.getQurl());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            book.handleClick(listener);
                        }

                        //添加上报；
                        itemViews.get(index).logClick(books.get(index));
                    }

                    // Recorded on every click, whether or not either listener is set.
                    StatProxy.onClick(view);
                }
            });
        }

    }

    public interface HorizontalItemClickListener {
        /**
         * Callback method to be invoked when an item in this view has
         * been clicked.
         *
         * @param position Position index of the clicked item.
         */
        void onItemClick(int position);
    }

    /**
     * Shows or hides the cover mask on all three items, including items hidden by setBookInfo.
     */
    public void setCoverMask(boolean shouldUse) {
        int size = itemViews.size();
        for (int i = 0; i < size; i++) {
            if (shouldUse) {
                itemViews.get(i).getCoverMask().setVisibility(View.VISIBLE);
            } else {
                itemViews.get(i).getCoverMask().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Derives the cover side from the pixel width read from AppConfig.failCount. It subtracts 32dp
     * of padding and two 8dp gaps, then splits the rest three ways. Example: a 1080 px width at
     * density 3 gives (1080 - 96 - 48) / 3 = 312 px. Integer division drops any remainder.
     */
    private int getCoverLength() {
        int coverLength = 0;
        int widthPix = AppConfig.failCount;
        coverLength = (widthPix - DisplayUtils.dp2px(32.0F) - DisplayUtils.dp2px(8.0F) * 2) / 3;
        return coverLength;
    }
}
