/*
 * Builds a horizontal row of columns, each a small cover above the title, from a list of
 * audiobooks. setBookInfo rebuilds the children, and setBookOnClickListener then wires them by
 * index. The two have to be called in that order with the same list. A tap opens the book's detail
 * page directly, without using its qurl.
 */
package com.qq.reader.module.audio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

import java.util.List;

/**
 * A row of up to num audiobooks (cover and title) under the audio zone's discount card; each opens
 * its book.
 */
public class AudioZone3BookHorView extends LinearLayout {

    public AudioZone3BookHorView(Context context) {
        this(context, null);
    }

    public AudioZone3BookHorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setBookInfo(List<AudioBookItem> books, int num) {
        removeAllViews();
        // The loop stops at whichever limit is smaller: five books with num 3 give three columns,
        // and two books with num 3 give two.
        for (int i = 0; i < books.size() && i < num; i++) {
            AudioBookItem book = books.get(i);
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            AudioZoneBookHorItemView cover = new AudioZoneBookHorItemView(getContext());
            cover.setBookInfo(book, false);
            item.addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            TextView title = new TextView(getContext());
            title.setText(book.getTitle());
            item.addView(title);
            // Width 0 with weight 1 gives each column an equal share of the row.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setBookOnClickListener(final List<AudioBookItem> books, final EventListener listener) {
        // Child i gets book i; children added after this call get no listener.
        for (int i = 0; i < getChildCount() && i < books.size(); i++) {
            final AudioBookItem book = books.get(i);
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    book.openDetail(listener);
                }
            });
        }
    }
}
