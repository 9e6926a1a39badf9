/*
 * Grid of up to six book cells, in three lines of two, bound from a list of BookItem objects for a
 * multi-tab feed. bindBooks inflates the layout when the caller reports it is not yet rendered. It
 * then puts each item in its cell and wires a click that opens the book detail page. Any exception
 * is printed and stops the rest of the pass.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.model.DetailCard;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.feed.card.view.FeedHor2HorBookItemView;
import com.qq.reader.module.feed.multitab.view.MultiTabDataView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

import java.util.List;

public class GroupOf3x2BookItemView extends HookLinearLayout implements MultiTabDataView {
    /**
     * Line and cell ids. Their lengths, 3 and 2, set both the grid size and how positions map to
     * cells.
     */
    private int[] lineIds = {R.id.layout_hor_2_book_line_1, R.id.layout_hor_2_book_line_2, R.id.layout_hor_2_book_line_3};
    private int[] bookIds = {R.id.layout_book_1, R.id.layout_book_2};

    private Context context;

    public GroupOf3x2BookItemView(Context context) {
        super(context);
        this.context = context;
    }

    public GroupOf3x2BookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Each call inflates the layout into this view again, so bindBooks must be passed isRendered
     * false only once per view.
     */
    private void inflateContent(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_feed_grid_3x2_hor_book, this);
    }

    @Override
    public void bindBooks(List books, boolean isRendered) {
        try {
            if (books == null || books.size() <= 0) {
                return;
            }

            if (!isRendered) inflateContent(context);


            int maxItems = lineIds.length * bookIds.length;
            for (int position = 0; position < maxItems; position++) {
                // With fewer than six books the extra cells are skipped and keep their previous
                // data and listener.
                if (position >= books.size()) {
                    continue;
                }
                // items fill the grid column by column
                View line = findViewById(lineIds[position % lineIds.length]);
                if (line == null) continue;
                FeedHor2HorBookItemView book = line.findViewById(bookIds[position / lineIds.length]);
                if (book != null){
                    final BookItem bookItem = ((BookItem) books.get(position));
                    DetailCard detailCard = (DetailCard) bookItem.getViewModel();
                    book.setViewData(detailCard);
                    // Held in a final local so the click handler reports this cell's own position.
                    final int indexOfList = position;

                    book.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBookClick(bookItem, indexOfList);
                            StatProxy.onClick(v);
                        }
                    });
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the book id and the item's stat string to the detail page. Nothing happens when the
     * context is not an Activity, and failures are only logged.
     */
    public void onBookClick(BookItem book, int position) {
        try {
            if (context instanceof Activity) {
                String url = String.valueOf(book.getBookId());
                JumpUtil.goBookDetail((Activity) context, url, book.mStatParamString, (Bundle) null, (JumpActivityParameter) null);
            }
        } catch (Exception e) {
            Logger.e("FeedFirstColumn3VerListCard", e.getMessage());
        }
    }

}
