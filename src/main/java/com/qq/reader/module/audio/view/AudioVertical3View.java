/*
 * Stacks three horizontal audio item views from one inflated layout and binds a list of books to
 * them by index. setBookInfo shows the first num items with their books and hides the rest.
 * setAudioOnClickListener then gives each item that has a book a click handler. The handler
 * reports the index to the optional item listener. When an EventListener is given, it also opens
 * the book's qurl or falls back to the book's own click handling.
 */
package com.qq.reader.module.audio.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AudioVertical3View extends HookLinearLayout {

    private List<AudioHorizontalItemView> itemViews;
    /**
     * Item ids in display order. Index i in the books list and in click callbacks maps to the i-th
     * id.
     */
    private int[] itemIds = new int[]{R.id.audio1_v, R.id.audio2_v, R.id.audio3_v};
    private VerticalItemClickListener itemClickListener;

    public AudioVertical3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.audio_3vertival, this, true);
        initItems();
    }

    private void initItems() {
        itemViews = new ArrayList<>();
        for (int i = 0; i < itemIds.length; i++) {
            AudioHorizontalItemView itemView = findViewById(itemIds[i]);
            itemViews.add(itemView);
        }
    }

    /**
     * num must not exceed books.size(), or books.get throws. Items at index num and beyond are
     * hidden, and pos goes unchanged to every shown item. Example: num 1 shows only the first
     * item.
     */
    public void setBookInfo(List<AudioBookItem> books, int num, int pos) {
        for (int i = 0; i < itemViews.size(); i++) {
            if (i < num) {
                itemViews.get(i).setBookInfo(books.get(i), pos);
                itemViews.get(i).setVisibility(VISIBLE);
            } else {
                itemViews.get(i).setVisibility(GONE);
            }
        }
    }


    public void setOnItemClickListener(VerticalItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setAudioOnClickListener(final List<AudioBookItem> books, final EventListener listener) {

        // Bounded by both list sizes, so extra books are ignored. Items without a book keep any
        // click listener set on them earlier.
        for (int i = 0; i < Math.min(books.size(), itemViews.size()); i++) {
            final AudioBookItem book = books.get(i);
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
                                // A failing qurl launch is printed and swallowed, so StatProxy
                                // still records the click below.
                                URLCenter.excuteURL(listener.getFromActivity(), book.getQurl());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            book.handleClick(listener);
                        }
                    }

                    // Recorded on every click, whether or not either listener is set.
                    StatProxy.onClick(view);
                }
            });
        }

    }


    public interface VerticalItemClickListener {
        void onItemClick(int position);
    }

}
