/*
 * Groups a list of items under an optional header card and can show only the first items until the
 * user asks for all of them. The nested builder fills one shared SectionState, and build calls
 * applyState to work out truncation and the header count. The same state object is captured by the
 * section, by the builder and by the expand button's click handler. A click on that button changes
 * the state, then asks the owning CardSectionList to rebuild.
 */
package com.qq.reader.plugin.dress;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.statistics.StatProxy;

import java.util.List;

public class CardSection<T> {

    /**
     * Shared with the Builder that created it, so later builder calls and the expand button's
     * click are seen here.
     */
    private SectionState<T> state;

    private CardSection(SectionState<T> state) {
        this.state = state;
    }

    public boolean isExpanded() {
        return state.expanded;
    }

    /**
     * Returns the first limit items while truncated, otherwise the full list; CardSectionList uses
     * this for its displayed items.
     */
    public List<T> getItems() {
        return state.getDisplayItems();
    }

    /**
     * Always the full list passed to setItems, whatever the truncation state.
     */
    public List<T> getVisibleItems() {
        return state.items;
    }

    public CardDecoration getHeader() {
        return state.header;
    }

    public CardDecoration getExpandButton() {
        return state.expandButton;
    }

    public static class Builder<T> {

        private SectionState<T> state;

        public Builder(CardSectionList<T> owner) {
            this.state = new SectionState<T>(owner);
        }

        public Builder<T> setHeader(int cardId, int layoutId, DecorationBinder binder) {
            state.header = createHeader(cardId, layoutId, binder);
            return this;
        }

        public Builder<T> setItems(List<T> items) {
            state.items = items;
            return this;
        }

        public Builder<T> setLimit(int limit) {
            state.limit = limit;
            // Without a setLimit call there is no expand button, so updateVisibleItems never
            // truncates. The button uses the fixed card id 9999 and has no binder until applyState
            // sets one.
            state.expandButton = createPlaceholder(9999, R.layout.qr_card_layout_expand_all);
            return this;
        }

        public CardSection<T> build() {
            applyState();
            return new CardSection<T>(state);
        }

        /**
         * Example: seven items with limit 3 give expanded true, a display list of three and a
         * header count of 3. The button binder is attached only in that truncated case.
         */
        public void applyState() {
            state.expanded = state.updateVisibleItems();
            if (state.expanded && state.expandButton != null) {
                state.expandButton.setBinder(new DecorationBinder() {
                    @Override
                    public void bind(View view, int position) {
                        if (state.expanded) {
                            view.setVisibility(View.VISIBLE);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // Clearing the flag makes getCount and getDisplayItems use the
                                    // full list, so the header count becomes 7 in the example. The
                                    // owner's rebuild then drops this button from its decorations.
                                    state.expanded = false;
                                    if (state.header != null) {
                                        state.header.setCount(state.getCount());
                                    }
                                    if (state.owner != null) {
                                        state.owner.rebuild();
                                    }
                                    StatProxy.onClick(arg0);
                                }
                            });
                        } else {
                            // Once the flag is cleared, a rebind hides the view and removes its
                            // listener.
                            view.setVisibility(View.GONE);
                            view.setOnClickListener(null);
                        }
                    }
                });
            }
            if (state.header != null) {
                state.header.setCount(state.getCount());
            }
        }

        private CardDecoration createHeader(int cardId, int layoutId, DecorationBinder bindHelper) {
            return new CardDecoration(cardId, layoutId, bindHelper);
        }

        private CardDecoration createPlaceholder(int cardId, int layoutId) {
            return new CardDecoration(cardId, layoutId);
        }

    }

    private static class SectionState<T> {

        boolean expanded;
        CardDecoration header;
        CardDecoration expandButton;

        List<T> items;
        List<T> visibleItems;
        int limit;

        CardSectionList<T> owner;

        public SectionState(CardSectionList<T> owner) {
            this.owner = owner;
        }

        private boolean updateVisibleItems() {
            // All four conditions must hold: a positive limit, an expand button from setLimit, a
            // non-null list, and more items than the limit.
            boolean hasUnTruncatedItems = limit > 0 && expandButton != null && items != null && items.size() > limit;
            if (hasUnTruncatedItems) {
                // subList returns a view backed by items rather than a separate list.
                visibleItems = items.subList(0, limit);
            }
            return hasUnTruncatedItems;
        }

        public int getCount() {
            // A null list counts as 0.
            return expanded ? sizeOf(visibleItems) : sizeOf(items);
        }

        public List<T> getDisplayItems() {
            return expanded ? visibleItems : items;
        }

        private int sizeOf(List<?> list) {
            return list == null ? 0 : list.size();
        }
    }

}
