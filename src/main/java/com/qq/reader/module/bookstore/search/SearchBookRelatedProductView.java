/*
 * Shows up to three related products for a search result, choosing a single-item or a multi-item
 * layout from the list size. Each layout lives in a ViewStub that is inflated on first use and
 * then reused by toggling visibility, and the other layout is hidden. Clicks go to the registered
 * OnItemClickListener with the layout kind, the position and the product, and are then logged
 * through StatProxy.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.search.card2.RelatedProductInfo;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

import java.util.List;

public class SearchBookRelatedProductView extends HookLinearLayout {
    /**
     * May be null; clicks are then only logged.
     */
    private OnItemClickListener itemClickListener;

    public SearchBookRelatedProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.qr_layout_search_book_related_product, this, true);
    }

    /**
     * An empty list hides the whole container and returns, and items after the third are ignored.
     * Listeners are set again on every call, so a click always reports the product from the latest
     * data.
     */
    public void setData(List<RelatedProductInfo> list) {
        final View container = ViewHolderUtils.findCachedView(this, R.id.search_single_book_related_container);
        if (list.size() == 0) {
            container.setVisibility(GONE);
            return;
        }

        container.setVisibility(VISIBLE);
        if (list.size() == 1) {
            // The lookup returns null until the stub has been inflated, so the first single-item
            // call inflates it and later calls only make it visible again.
            View oneItem = ViewHolderUtils.findCachedView(this, R.id.search_single_book_related_1_container);
            if (oneItem == null) {
                oneItem = ((ViewStub) container.findViewById(R.id.search_single_book_related_1_stub)).inflate();
            } else {
                oneItem.setVisibility(VISIBLE);
            }
            // Hides the multi-item layout in case an earlier call showed it.
            View moreItems = ViewHolderUtils.findCachedView(this, R.id.search_single_book_related_3_container);
            if (moreItems != null) {
                moreItems.setVisibility(GONE);
            }

            // The single layout shows the product title, while the multi layout shows a type label
            // instead.
            final RelatedProductInfo info = list.get(0);
            ((TextView) oneItem.findViewById(R.id.search_single_book_related_1_title)).setText(info.title);
            ((ImageView) oneItem.findViewById(R.id.search_single_book_related_1_icon)).setImageResource(getTypeIcon(info.type));

            oneItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // 1 marks the single layout, and 0 is the item's position.
                        itemClickListener.onItemClick(1, 0, v, info);
                    }
                    StatProxy.onClick(v);
                }
            });

        } else {
            // Two or more items use the multi layout, which is inflated the same lazy way.
            View moreItems = ViewHolderUtils.findCachedView(this, R.id.search_single_book_related_3_container);
            if (moreItems == null) {
                moreItems = ((ViewStub) container.findViewById(R.id.search_single_book_related_3_stub)).inflate();
            } else {
                moreItems.setVisibility(VISIBLE);
            }
            View oneItem = ViewHolderUtils.findCachedView(this, R.id.search_single_book_related_1_container);
            if (oneItem != null) {
                oneItem.setVisibility(GONE);
            }

            final RelatedProductInfo info0 = list.get(0);
            ((TextView) moreItems.findViewById(R.id.search_single_book_related_3_item1_title)).
                    setText(getTypeLabel(info0.type));
            ((ImageView) moreItems.findViewById(R.id.search_single_book_related_3_item1_icon)).
                    setImageResource(getTypeIcon(info0.type));

            moreItems.findViewById(R.id.search_single_book_related_3_item1).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                // total is 3 for the multi layout even when only two items are
                                // shown.
                                itemClickListener.onItemClick(3, 0, v, info0);
                            }
                            StatProxy.onClick(v);
                        }
                    });

            final RelatedProductInfo info1 = list.get(1);
            ((TextView) moreItems.findViewById(R.id.search_single_book_related_3_item2_title)).
                    setText(getTypeLabel(info1.type));
            ((ImageView) moreItems.findViewById(R.id.search_single_book_related_3_item2_icon)).
                    setImageResource(getTypeIcon(info1.type));
            moreItems.findViewById(R.id.search_single_book_related_3_item2).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(3, 1, v, info1);
                            }
                            StatProxy.onClick(v);
                        }
                    });

            // With exactly two items the third slot is hidden; it is shown again when a later list
            // has three or more.
            final View thirdItemView = moreItems.findViewById(R.id.search_single_book_related_3_item3);
            if (list.size() >= 3) {
                thirdItemView.setVisibility(VISIBLE);
                final RelatedProductInfo info2 = list.get(2);
                ((TextView) moreItems.findViewById(R.id.search_single_book_related_3_item3_title)).
                        setText(getTypeLabel(info2.type));
                ((ImageView) moreItems.findViewById(R.id.search_single_book_related_3_item3_icon)).
                        setImageResource(getTypeIcon(info2.type));
                // findViewById also matches the view's own id, so this listener is set on
                // thirdItemView itself.
                thirdItemView.findViewById(R.id.search_single_book_related_3_item3).setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(3, 2, v, info2);
                                }
                                StatProxy.onClick(v);
                            }
                        });
            } else {
                thirdItemView.setVisibility(GONE);
            }

        }
    }

    /**
     * Returns a fixed label for each of types 0-2; any other type gets the default label.
     */
    private String getTypeLabel(int type) {
        switch (type) {
            case 0:
                return "热改漫画";
            case 1:
                return "真人听书";
            case 2:
                return "同名手游";
            default:
                return "听书";
        }
    }

    /**
     * Types 0-2 map to their own icons, and any other type reuses the type 1 icon.
     */
    private int getTypeIcon(int type) {
        switch (type) {
            case 0:
                return R.drawable.search_single_book_related_product_icon_comic;
            case 1:
                return R.drawable.search_single_book_related_product_icon_audio;
            case 2:
                return R.drawable.search_single_book_related_product_icon_game;
            default:
                return R.drawable.search_single_book_related_product_icon_audio;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * total is 1 for the single layout and 3 for the multi layout; n is the item's position in
         * the list.
         */
        void onItemClick(int total, int n, View child, RelatedProductInfo info);
    }
}
