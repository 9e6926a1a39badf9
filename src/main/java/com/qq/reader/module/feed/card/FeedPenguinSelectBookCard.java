/*
 * Shows a horizontally scrolling row of books under a styled title, over a background and an
 * author image, with per-book exposure and click statistics. parseItem turns each JSON element
 * into a BookItem2, and parseExtra stores the card-level subtitle and image urls. showTitle,
 * showItems and showExtra render that parsed state. showItems picks mDispaly items by the indices
 * in showRandomIndexList into showItemList and hands them to a PenguinBookAdapter that keeps its
 * own copy. The adapter reports exposure as each book is bound, and itemsExposure reports the
 * positions the layout manager currently shows.
 */
package com.qq.reader.module.feed.card;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.ListCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.item.BookItem2;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.view.HorizontalRecyclerView;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;
import com.qq.reader.module.feed.subtab.FeedSubtabPage;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 企鹅精选
 */
public class FeedPenguinSelectBookCard extends FeedCommonBaseCard {
    private static final String TAG = "PenguinSelectBookCard";
    private String subTitleStr;
    private String bgImageUrl;
    private String authorImageUrl;
    /**
     * Replaced on every showItems call; itemsExposure reads visible positions from it and returns
     * early while it is null.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Books picked for display, reused across showItems calls; itemsExposure indexes into it by
     * on-screen position.
     */
    private List<CardItem> showItemList;

    public FeedPenguinSelectBookCard(BaseNativePage bindPage, int firstLevelStyle, int secondLevelStyle) {
        super(bindPage, TAG, firstLevelStyle, secondLevelStyle);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_penguin_select_book;
    }

    @Override
    protected void showTitle() {
        super.showTitle();
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_title);
        // Applies title style 5 and places the pushName subtitle stored by parseExtra under the
        // title.
        cardTitle.setStyle(5);
        cardTitle.setSubTitleBelowTitle(subTitleStr);
    }

    @Override
    protected void showItems(List<CardItem> cardItemList) {
        HorizontalRecyclerView recyclerView = (HorizontalRecyclerView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.rv_book_list);
        // A fresh manager is created and set on each call, so the field refers to the one
        // currently driving the list.
        layoutManager = new LinearLayoutManager(getEvnetListener().getFromActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration is added only once; without this check each rebind would stack another
        // spacing and widen the gaps. The arguments are 8dp between books and 16dp after the last
        // book.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dip2px(8f),
                    DisplayUtils.dip2px(16f), layoutManager.getOrientation()));
        }
        //随机抽取item
        if (showItemList == null) {
            // Created once with capacity mDispaly, then cleared and refilled on later calls.
            showItemList = new ArrayList<>(mDispaly);
        } else {
            showItemList.clear();
        }
        // Fills showItemList with cardItemList[showRandomIndexList[i]] for each i below mDispaly;
        // with mDispaly 3 and indices {4, 0, 2}, the list becomes items 4, 0 and 2 in that order.
        // Every index must be valid for cardItemList.
        for (int i = 0; i < mDispaly; i++) {
            showItemList.add(cardItemList.get(showRandomIndexList[i]));
        }
        // The adapter is created once and afterwards receives new picks through updateItems;
        // because it copies the list, clearing showItemList above does not empty what it shows.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PenguinBookAdapter(getEvnetListener().getFromActivity(), showItemList));
        } else {
            ((PenguinBookAdapter) recyclerView.getAdapter()).updateItems(showItemList);
        }
        // updateItems only swaps the data, so the list is told to redraw here.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void showExtra() {
        super.showExtra();
        ImageView bgIv = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.im_author_bg);
        ImageView authorIv = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.im_author_postcard);
        // Both images load from the urls stored by parseExtra, which are empty strings when the
        // keys were absent.
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(bgImageUrl, bgIv,
                ImageOptionsProvider.getInstance().getImageLoadingOptions());
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(authorImageUrl, authorIv,
                ImageOptionsProvider.getInstance().getImageLoadingOptions());
    }

    @Override
    protected String getListName() {
        return "bookList";
    }

    @Override
    protected void itemsExposure() {
        if (layoutManager == null || showItemList == null || showItemList.isEmpty()) {
            return;
        }
        int list_size = showItemList.size();
        // Reports only positions currently on screen (none, -1, before the list is laid out),
        // capped at the shown list size.
        for (int index = layoutManager.findFirstVisibleItemPosition(); index <= layoutManager.findLastVisibleItemPosition(); index++) {
            if (index >= 0 && index < list_size) {
                // The cast holds because parseItem builds only BookItem2 items.
                BookItem2 bookItem2 = (BookItem2) showItemList.get(index);
                if (bookItem2 != null) {
                    statItemExposure("bid", String.valueOf(bookItem2.getBookId()), index);
                }
            }
        }
    }

    @Override
    protected boolean isStatItemExposureOnAttach() {
        return false;
    }

    @Override
    protected int getMinShowItemCount() {
        return -1;
    }

    @Override
    protected CardItem parseItem(int index, JSONObject itemObject) {
        // The view model is built with the card's two style levels and its tag setting;
        // bindItemViewHolder later reads that model as a ListCard.
        BookItem2 item = new BookItem2();
        item.parseData(itemObject);
        item.initViewModel(firstLevelStyle, secondLevelStyle, getCanShowTag());
        return item;
    }

    @Override
    protected void parseExtra(JSONObject jsonObject) {
        super.parseExtra(jsonObject);
        // optString gives empty strings for absent keys, so these three fields are not null after
        // parsing.
        subTitleStr = jsonObject.optString("pushName");
        bgImageUrl = jsonObject.optString("bgImgUrl");
        authorImageUrl = jsonObject.optString("authorImgUrl");
    }

    /**
     * Adds trailing space after each child along the list direction: the last child gets the edge
     * spacing and every other child the normal spacing. With three books in a horizontal list,
     * positions 0 and 1 get 8dp on the right and position 2 gets 16dp. Left and top offsets stay
     * zero.
     */
    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int edgeSpacing;
        private final int spacing;
        private final int orientation;

        /**
         * The first argument is the gap between items, the second the gap after the last item.
         */
        public SpaceItemDecoration(int vatioma_decoration, int vatioma_edge, int orientation) {
            this.spacing = vatioma_decoration;
            edgeSpacing = vatioma_edge;
            this.orientation = orientation;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            switch (orientation) {
                case LinearLayoutManager.HORIZONTAL:
                    if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                        outRect.right = edgeSpacing;
                    } else {
                        outRect.right = spacing;
                    }
                    break;
                case LinearLayoutManager.VERTICAL:
                    if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                        outRect.bottom = edgeSpacing;
                    } else {
                        outRect.bottom = spacing;
                    }
                    break;
                // Any other orientation value leaves outRect untouched.
                default:
                    //do nothing
            }
        }
    }

    /**
     * Holds its own copy of the book list so the card can rebuild showItemList freely; binding
     * reports exposure and wires each book's click.
     */
    private class PenguinBookAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<CardItem> items;

        public PenguinBookAdapter(Context context, List<CardItem> items) {
            this.context = context;
            this.items = new ArrayList<>(items.size());
            this.items.addAll(items);
        }

        public void updateItems(List<CardItem> items) {
            // A null or empty update is ignored, leaving the previous books in place.
            if (items != null && items.size() > 0) {
                if (this.items == null) {
                    this.items = new ArrayList<>(items.size());
                    this.items.addAll(items);
                } else {
                    this.items.clear();
                    this.items.addAll(items);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public BookViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; bindItemViewHolder casts the root to
            // FeedHor3BookItemView, so the layout's root must be that view type.
            return (new BookViewHolder(View.inflate(
                    context, R.layout.layout_whole_hor_3_book_item_view, null)));
        }

        public void bindItemViewHolder(BookViewHolder holder, final int position) {
            final BookItem2 bookItem = (BookItem2) items.get(position);
            final ListCard card = (ListCard) bookItem.getViewModel();
            try {
                //曝光
                if (getBindPage() instanceof FeedSubtabPage) {
                    if (((FeedSubtabPage) getBindPage()).isVisible()) {
                        statItemExposure("bid", String.valueOf(bookItem.getBookId()), position);
                    }
                } else {
                    statItemExposure("bid", String.valueOf(bookItem.getBookId()), position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            FeedHor3BookItemView itemView = (FeedHor3BookItemView) holder.itemView;
            itemView.setViewData(card);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's adapter position at click time rather than the position
                    // captured at bind. The context is cast to EventListener, so the activity
                    // passed in showItems must implement that interface.
                    statItemClick("bid", String.valueOf(bookItem.getBookId()), holder.getAdapterPosition());
                    bookItem.handleClick((EventListener) context);
                    StatProxy.onClick(v);
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((BookViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class BookViewHolder extends RecyclerView.ViewHolder {
            BookViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
