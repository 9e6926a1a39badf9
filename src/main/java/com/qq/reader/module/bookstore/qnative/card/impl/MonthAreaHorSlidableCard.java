/*
 * Shows a month-area card with a sideways, endlessly repeating row of book covers, and the title
 * and intro of the selected book below it. showBook copies the first parsed items into
 * displayBookItemList, wraps each as BookItemViewData and hands them to BookCoverAdapter, which
 * reports a huge item count and folds each position back to a book by modulo. The list view's
 * select-change callback keeps selectItemIndex and the text views in step. The info area and the
 * read button open whichever book that index names. Clicks and exposures are reported with the
 * book id and the folded index.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageDisplayOptions;
import com.qq.reader.common.utils.PageJumper;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.imageloader.ReaderImageLoader;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.item.MonthAreaBookItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.StatDataBinder;
import com.qq.reader.statistics.data.StatParams;
import com.qq.reader.view.OverlapCardRecyclerView;
import com.qq.reader.view.StatDataItem;
import com.tencent.matrix.trace.core.MethodBeat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @description 横向可滑动
 */
public class MonthAreaHorSlidableCard extends MonthAreaBaseCard {

    private static final String TAG = "MonthAreaHorSlidableCard";
    /**
     * Folded index of the book whose text is shown below the covers; -1 means none, as when the
     * display list is empty. It is written by showBook and the select-change callback and read by
     * the click handler.
     */
    private int selectItemIndex = -1;

    public MonthAreaHorSlidableCard(NativePage card) {
        super(card, "MonthAreaHorSlidableCard");
    }

    /**
     * Builds a new adapter and new listeners on each call, replacing those from an earlier call;
     * the listeners read displayBookItemList and selectItemIndex as fields, so they see later
     * changes to both.
     */
    @Override
    protected void showBook() {
        MethodBeat.i(51325);
        // Clearing first keeps repeated calls from appending duplicates; at most mDispaly items
        // are kept, fewer if the parsed list is shorter.
        displayBookItemList.clear();
        for (int j = 0; j < mDispaly && j < getItemList().size(); j++) {
            // The cast relies on parseBookItem building MonthAreaBookItem objects.
            displayBookItemList.add((MonthAreaBookItem) getItemList().get(j));
        }

        final OverlapCardRecyclerView rvBookList = ViewHolderUtils.findCachedView(getCardRootView(), R.id.rv_book_list);
        // Adapter data is built in the same order as the display list, so index i names the same
        // book in both.
        List<BookItemViewData> list = new ArrayList<>(displayBookItemList.size());
        for (MonthAreaBookItem item : displayBookItemList) {
            list.add(new BookItemViewData(item));
        }
        final BookCoverAdapter adapter = new BookCoverAdapter(getCardRootView().getContext(), list);
        rvBookList.setAdapter(adapter);

        final RelativeLayout rlBookInfo = ViewHolderUtils.findCachedView(getCardRootView(), R.id.rl_book_info);
        final TextView tvTitle = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_book_title);
        final TextView tvIntro = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_book_intro);
        final Button goButton = ViewHolderUtils.findCachedView(getCardRootView(), R.id.btn_go_to_read);
        int currentIndex = rvBookList.getCurrentItemIndex();
        // The current index can be any position in the repeating row, so it is folded by the list
        // size: with 5 books, index 12 gives 2. An empty list yields -1, which skips the text
        // update and avoids a modulo by zero.
        selectItemIndex = displayBookItemList.isEmpty() ? -1 : currentIndex % displayBookItemList.size();
        if (selectItemIndex >= 0) {
            MonthAreaBookItem item = displayBookItemList.get(selectItemIndex);
            tvTitle.setText(item.getTitle());
            tvIntro.setText(item.getIntro());
        }

        // One listener serves both the info area and the read button: both open the selected book,
        // and only the reported stat differs by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(50716);
                // The bounds check rejects -1 and any index left over from a longer list.
                if (selectItemIndex >= 0 && selectItemIndex < displayBookItemList.size()) {
                    MonthAreaBookItem item = displayBookItemList.get(selectItemIndex);
                    PageJumper.openBook(getEvnetListener().getFromActivity(), String.valueOf(item.getBookId()), 0, 0, null);
                    switch (v.getId()) {
                        case R.id.btn_go_to_read:
                            // The read button's click stat also carries the button's current text.
                            statItemClick(goButton.getText().toString(), "bid", String.valueOf(item.getBookId()), selectItemIndex);
                            break;
                        case R.id.rl_book_info:
                            statItemClick("bid", String.valueOf(item.getBookId()), selectItemIndex);
                            break;
                    }
                }
                // Runs for every click, even when no book is selected.
                StatProxy.onClick(v);
                MethodBeat.o(50716);
            }
        };
        rlBookInfo.setOnClickListener(onClickListener);
        goButton.setOnClickListener(onClickListener);
        // Fires when the selected cover changes; the index is folded by modulo so it maps to a
        // real book. With an empty list nothing changes and selectItemIndex keeps its value.
        rvBookList.setOnSelectChangedListener(new OverlapCardRecyclerView.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(int index) {
                MethodBeat.i(51095);
                if (!displayBookItemList.isEmpty()) {
                    selectItemIndex = index % displayBookItemList.size();
                    MonthAreaBookItem item = displayBookItemList.get(selectItemIndex);
                    tvTitle.setText(item.getTitle());
                    tvIntro.setText(item.getIntro());
                }
                MethodBeat.o(51095);
            }
        });

        // The adapter calls this on every bind, so each cover bound to a view, including re-binds
        // while scrolling, is reported as an exposure with its folded index.
        adapter.setSelectListener(new BookCoverAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                MethodBeat.i(50195);
                if (index >= 0 && index < displayBookItemList.size()) {
                    MonthAreaBookItem item = displayBookItemList.get(index);
                    statItemExposure("bid", String.valueOf(item.getBookId()), index);
                }
                MethodBeat.o(50195);
            }
        });

        // A cover click opens the tapped book, not the selected one; -1 from an untagged view
        // fails the bounds check and is ignored.
        adapter.setClickListener(new BookCoverAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                MethodBeat.i(50175);
                if (position >= 0 && position < displayBookItemList.size()) {
                    MonthAreaBookItem item = displayBookItemList.get(position);
                    PageJumper.openBook(getEvnetListener().getFromActivity(), String.valueOf(item.getBookId()), 0, 0, null);
                    statItemClick("bid", String.valueOf(item.getBookId()), position);
                }
                MethodBeat.o(50175);
            }
        });
        MethodBeat.o(51325);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_horizontal_slidable;
    }

    /**
     * Each JSON entry becomes a MonthAreaBookItem that parses its own fields; showBook casts list
     * items back to this type.
     */
    @Override
    protected CardItem parseBookItem(JSONObject jsonObject) {
        MethodBeat.i(51326);
        MonthAreaBookItem item = new MonthAreaBookItem();
        item.parseData(jsonObject);
        MethodBeat.o(51326);
        return item;
    }

    @Override
    protected void parseExtraInfo(JSONObject dataObj) {
        MethodBeat.i(51327);
        int newPageNo = dataObj.optInt("newPageNo", -1);
        if (newPageNo > 0) {
            ((AppConfig.PageConfig) null).setNewPageNo(newPageNo);
        }
        MethodBeat.o(51327);
    }

    /**
     * Reports the visible covers as exposed by folding each adapter position from the first to the
     * last visible one into a book index. Since positions repeat, a book can be reported twice if
     * the visible range covers more than one cycle; the empty check ends the loop before any
     * modulo by zero.
     */
    @Override
    protected void itemExposure() {
        MethodBeat.i(51328);
        final OverlapCardRecyclerView rvBookList = ViewHolderUtils.findCachedView(getCardRootView(), R.id.rv_book_list);
        int firstIndex = rvBookList.getFirstVisibleItemIndex();
        int lastIndex = rvBookList.getLastVisibleItemIndex();
        for (int i = firstIndex; i <= lastIndex && !displayBookItemList.isEmpty(); i++) {
            int index = i % displayBookItemList.size();
            MonthAreaBookItem item = displayBookItemList.get(index);
            statItemExposure("bid", String.valueOf(item.getBookId()), index);
        }
        MethodBeat.o(51328);
    }

    @Override
    protected int getMinItemCount() {
        return 0;
    }

    /**
     * Both listeners are optional; when one is null, its callback is skipped.
     */
    private static class BookCoverAdapter extends RecyclerView.Adapter {
        private interface OnItemSelectListener {
            void onItemSelected(int index);
        }

        private interface OnItemClickListener {
            void onItemClick(int position);
        }

        private final Context context;
        private final List<BookItemViewData> items;
        private OnItemSelectListener selectListener;
        private OnItemClickListener clickListener;

        public BookCoverAdapter(Context context, List<BookItemViewData> list) {
            MethodBeat.i(51539);
            this.context = context;
            // Copies the given list, so later changes to the caller's list don't reach the
            // adapter.
            items = new ArrayList<>(list);
            MethodBeat.o(51539);
        }

        public void setSelectListener(OnItemSelectListener selectListener) {
            this.selectListener = selectListener;
        }

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MethodBeat.i(51543);
            BookCoverHolder itemHolder = createBookCoverHolder(parent, viewType);
            MethodBeat.o(51543);
            return itemHolder;
        }

        /**
         * Each inflated cover gets one click listener for its lifetime; because holders are
         * reused, the book index is read from the view tag that bind sets rather than captured
         * here.
         */
        public BookCoverHolder createBookCoverHolder(ViewGroup parent, int viewType) {
            MethodBeat.i(51540);
            View itemView = LayoutInflater.from(context).inflate(R.layout.qr_item_layout_book_cover_card, parent, false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MethodBeat.i(50460);
                    if (clickListener != null) {
                        // A missing tag, as before the first bind, is passed on as -1.
                        Integer index = (Integer) view.getTag(R.string.view_tag_recycler_item_index);
                        if (index != null) {
                            clickListener.onItemClick(index);
                        } else {
                            clickListener.onItemClick(-1);
                        }
                    }
                    StatProxy.onClick(view);
                    MethodBeat.o(50460);
                }
            });
            BookCoverHolder itemHolder = new BookCoverHolder(itemView);
            MethodBeat.o(51540);
            return itemHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MethodBeat.i(51542);
            bindBookCoverHolder((BookCoverHolder) holder, position);
            MethodBeat.o(51542);
        }

        /**
         * getItemCount returns 0 for an empty list, so RecyclerView binds nothing then and the
         * modulo below does not divide by zero.
         */
        public void bindBookCoverHolder(BookCoverHolder holder, int position) {
            MethodBeat.i(51541);
            // 条目循环显示，取模得到真实位置
            int truePosition = position % items.size();
            holder.bind(items.get(truePosition), truePosition);
            // Reports the bound book on every bind; the card turns this into an exposure stat.
            if (selectListener != null) {
                selectListener.onItemSelected(truePosition);
            }
            MethodBeat.o(51541);
        }

        @Override
        public int getItemCount() {
            // 近似无限的条目数，用于循环滑动
            return items.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        /**
         * Looks up its three views once at creation and reuses them on each bind.
         */
        private static class BookCoverHolder extends RecyclerView.ViewHolder {
            private final ImageView coverView;
            private final TextView rankText;
            private final Group rankGroup;

            public BookCoverHolder(View itemView) {
                super(itemView);
                MethodBeat.i(50886);
                coverView = ViewHolderUtils.findCachedView(itemView, R.id.iv_book_cover);
                rankText = ViewHolderUtils.findCachedView(itemView, R.id.tv_rank_text);
                rankGroup = ViewHolderUtils.findCachedView(itemView, R.id.group_rank_bar);
                MethodBeat.o(50886);
            }

            public void bind(BookItemViewData itemViewData, int index) {
                MethodBeat.i(50887);
                // Stores the folded index on the view so the click listener from
                // createBookCoverHolder can tell which book was tapped.
                itemView.setTag(R.string.view_tag_recycler_item_index, index);
                // Binds stat data so view-level reporting carries dt=bid and the book id from
                // addStatParams.
                StatDataBinder.bindData(itemView, itemViewData);
                // getBookTitle holds the item's cover URL, so the cover image is loaded from it;
                // with an empty URL no image request is made.
                if (!TextUtils.isEmpty(itemViewData.getBookTitle())) {
                    ReaderImageLoader.getInstance(coverView.getContext()).displayImage(itemViewData.getBookTitle(), coverView,
                            ImageDisplayOptions.getInstance().getCoverOptions());
                }
                // Both branches set visibility because holders are reused: the rank bar shows only
                // when rank text exists.
                if (!TextUtils.isEmpty(itemViewData.getBookIntro())) {
                    rankText.setText(itemViewData.getBookIntro());
                    rankGroup.setVisibility(View.VISIBLE);
                } else {
                    rankGroup.setVisibility(View.GONE);
                }
                MethodBeat.o(50887);
            }
        }
    }

    /**
     * Per-cover view data taken from a MonthAreaBookItem: bookTitle holds the cover URL and
     * bookIntro the rank text.
     */
    private static class BookItemViewData implements StatDataItem {
        private String bookId;
        private String bookTitle;
        private String bookIntro;

        public BookItemViewData(MonthAreaBookItem item) {
            MethodBeat.i(50610);
            bookId = String.valueOf(item.getBookId());
            bookTitle = item.getCoverUrl();
            bookIntro = item.getRankText();
            MethodBeat.o(50610);
        }

        public String getBookTitle() {
            return bookTitle;
        }

        public String getBookIntro() {
            return bookIntro;
        }

        /**
         * Tags stat reports for this cover with data type bid and the book id.
         */
        @Override
        public void addStatParams(StatParams params) {
            MethodBeat.i(50611);
            params.put("dt", "bid");
            params.put("did", bookId);
            MethodBeat.o(50611);
        }
    }
}
