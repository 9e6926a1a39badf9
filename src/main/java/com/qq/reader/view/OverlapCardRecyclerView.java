/*
 * A horizontal RecyclerView that shows its items as a stack of overlapping cards. It installs a
 * custom layout manager and snap helper. The layout manager keeps one pixel scroll offset and
 * derives from it a fractional card index, scrollPosition, that drives everything else. Every
 * scroll, including a relayout with dx 0, detaches all children and lays the cards out again in
 * position order. Cards before the focus card are stacked, scaled and faded; the focus card grows
 * toward focusScale; later cards sit at base size. The snap helper reads that same state to choose
 * the card to settle on and the distance to it, and the listener hears the rounded index after
 * every pass. Item sizes come from measuring position 0, so nothing lays out sensibly until
 * onMeasure has run with a non-empty adapter.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.view.HorizontalRecyclerView;
import com.tencent.matrix.trace.core.MethodBeat;

/**
 * 类似卡片堆叠效果的RecyclerView。支持惯性等
 */

public class OverlapCardRecyclerView extends HorizontalRecyclerView {

    /**
     * Chains to the three-argument constructor with null attributes and style 0, so init runs
     * whichever constructor is used.
     */
    public OverlapCardRecyclerView(Context context) {
        this(context, null);
    }

    public OverlapCardRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlapCardRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        MethodBeat.i(35926);
        // The public methods below cast getLayoutManager() to OverlapCardLayoutManager, so
        // replacing the layout manager after this call makes them throw ClassCastException.
        init();
        MethodBeat.o(35926);
    }

    private void init() {
        MethodBeat.i(35927);

        setLayoutManager(new OverlapCardLayoutManager());
        // The snap helper calls back into the layout manager's findFrontView, getOffsetForView and
        // getItemScrollDistance when a fling starts or scrolling settles.
        new OverlapCardSnapHelper().attachToRecyclerView(this);

        MethodBeat.o(35927);
    }

    /**
     * The listener is kept by the layout manager and fires after every layout or scroll pass, so
     * the same index can be reported many times in a row.
     */
    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        MethodBeat.i(35928);

        ((OverlapCardLayoutManager)getLayoutManager()).setOnSelectChangedListener2(listener);

        MethodBeat.o(35928);
    }

    /**
     * Example: itemWidth 100 and cardGap 12 give 112 px per card; scrollOffset 170 gives
     * scrollPosition 1.52, which rounds to 2. Before the first measure it returns 0.
     */
    public int getCurrentItemIndex() {
        MethodBeat.i(35929);

        int index = ((OverlapCardLayoutManager)getLayoutManager()).getCurrentIndex();

        MethodBeat.o(35929);

        return index;
    }

    /**
     * Children are appended in increasing adapter position, so child 0 holds the lowest laid-out
     * position; at least one child must be attached.
     */
    public int getFirstVisibleItemIndex() {
        MethodBeat.i(35930);

        int index = getLayoutManager().getPosition(getChildAt(0));

        MethodBeat.o(35930);

        return index;
    }

    /**
     * The last child holds the highest laid-out position, because layoutCards appends cards in
     * order.
     */
    public int getLastVisibleItemIndex() {
        MethodBeat.i(35931);

        int index = getLayoutManager().getPosition(getChildAt(getChildCount()-1));

        MethodBeat.o(35931);

        return index;
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(int currentIndex);
    }

    /**
     * Scrolls only horizontally. Each pass clamps scrollOffset, recomputes scrollPosition, and
     * rebuilds every child from scratch.
     */
    public static class OverlapCardLayoutManager extends RecyclerView.LayoutManager
            implements RecyclerView.SmoothScroller.ScrollVectorProvider {

        /**
         * Base card size measured once from position 0 with wrap-content params; 0 means not yet
         * measured, and every card is laid out from this one size.
         */
        private int itemWidth = 0;
        private int itemHeight = 0;
        /**
         * focusedHeight sets this view's measured height so the enlarged card fits; focusedWidth
         * sizes the gap in front of the card growing into focus.
         */
        private int focusedWidth = 0;
        private int focusedHeight = 0;
        private int sideWidth = 0;
        private int sideHeight = 0;

        /**
         * Pixel scroll, clamped to 0 to (itemCount - 1) * getItemScrollDistance(); scrollPosition
         * is that value in cards, e.g. 280 / 112 = 2.5.
         */
        private int scrollOffset = 0;
        private float scrollPosition = 0;

        private final float focusScale; // 缩放比例对前后卡片也有影响，前面卡片缩放在卡片移出后，后面卡片在移动过程中，缩放比例会变化，这样易于比较好看
        private final float sideScale;
        private final float sideAlpha;
        private final int cardGap;
        private final int visibleCount;
        private final int overlapOffset;

        private OnSelectChangedListener listener;

        public OverlapCardLayoutManager() {
            super();
            MethodBeat.i(37695);

            focusScale = 1.2f;
            sideScale = 0.8f;
            sideAlpha = 0.6f;
            cardGap = DisplayUtils.dp2px(12f);
            visibleCount = 3;
            overlapOffset = DisplayUtils.dp2px(8f);

            MethodBeat.o(37695);
        }

        /**
         *
         * @param focusScale 聚焦卡缩放比例
         * @param sideScale 两边卡片缩放比例
         * @param sideAlpha 两边卡片透明度
         * @param cardGap 卡片间隙
         * @param visibleCount 可见个数，小于2时恒定为2
         * @param overlapOffset 前面卡片和后面卡片间的重叠偏移
         */
        public OverlapCardLayoutManager(float focusScale, float sideScale, float sideAlpha, int cardGap, int visibleCount, int overlapOffset) {
            super();
            MethodBeat.i(37696);

            this.focusScale = focusScale;
            this.sideScale = sideScale;
            this.sideAlpha = sideAlpha;
            this.cardGap = cardGap;
            // layoutCards divides by visibleCount - 1, so the count is floored at 2 to keep that
            // divisor at least 1.
            if (visibleCount < 2) {
                this.visibleCount = 2;
            } else {
                this.visibleCount = visibleCount;
            }
            this.overlapOffset = overlapOffset;

            MethodBeat.o(37696);
        }

        public void setOnSelectChangedListener2(OnSelectChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            MethodBeat.i(37697);

            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);

            MethodBeat.o(37697);

            return params;
        }

        @Override
        public boolean canScrollHorizontally() {
            return true;
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            MethodBeat.i(37698);

            // Sizes are taken only once, from the first item; the width follows the spec while the
            // height is padding plus the focused card height.
            if (itemWidth == 0 && state.getItemCount() > 0) {
                View view = recycler.getViewForPosition(0);
                measureChildWithMargins(view, 0, 0);
                itemWidth = getDecoratedMeasuredWidth(view);
                itemHeight = getDecoratedMeasuredHeight(view);

                focusedWidth = (int)(itemWidth * focusScale);
                focusedHeight = (int)(itemHeight * focusScale);

                sideWidth = (int)(itemWidth * sideScale);
                sideHeight = (int)(itemHeight * sideScale);
            }
            setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), getPaddingTop()+focusedHeight+getPaddingBottom());

            MethodBeat.o(37698);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            MethodBeat.i(37699);

            // Nothing is laid out for an empty adapter or a predictive pre-layout pass.
            if((state.getItemCount() == 0) || state.isPreLayout()) {
                removeAndRecycleAllViews(recycler);
                MethodBeat.o(37699);
                return;
            }

            // A zero-distance scroll re-clamps the offset to the current item count and rebuilds
            // every card.
            scrollCards(recycler, 0);

            MethodBeat.o(37699);
        }

        private int scrollCards(RecyclerView.Recycler recycler, int dx) {
            MethodBeat.i(37700);

            int oldScrollOffset = scrollOffset;

            // Both edges are clamped, the right one at the last card (in long, as an adapter may
            // report Integer.MAX_VALUE items). When it clamps, the returned distance is smaller
            // than dx, which stops the drag or fling there.
            long maxScrollOffset = Math.max(0L, (long) (getItemCount() - 1) * getItemScrollDistance());
            if(scrollOffset + dx < 0) {
                scrollOffset = 0;
            } else if (scrollOffset + dx > maxScrollOffset) {
                scrollOffset = (int) maxScrollOffset;
            } else {
                scrollOffset += dx;
            }
            // The fractional card index that layoutCards, getCurrentIndex,
            // computeScrollVectorForPosition and findFrontView all read.
            scrollPosition = scrollOffset * 1.0f / getItemScrollDistance();

            // Scrapping all children first means the children end up in position order, which
            // findFrontView and the visible-index getters rely on.
            detachAndScrapAttachedViews(recycler);
            layoutCards(recycler);

            if (listener != null) {
                listener.onSelectChanged(getCurrentIndex());
            }

            // The consumed distance can be smaller than dx when clamped, e.g. 0 at either end.
            int consumeValue = scrollOffset - oldScrollOffset;

            MethodBeat.o(37700);

            return consumeValue;
        }

        private int getCurrentIndex() {
            MethodBeat.i(37701);

            if (itemWidth == 0) {
                MethodBeat.o(37701);

                return 0;
            }

            int currentIndex = Math.round(scrollPosition);

            MethodBeat.o(37701);

            return currentIndex;
        }

        /**
         * Example with visibleCount 3, scale 1.2 / 0.8, sideAlpha 0.6 and scrollPosition 2.25:
         * offset is 3, dOffset 0.25, and the loop starts at position 1. Card 1 gets scale 0.95 and
         * alpha 0.75, card 2 gets 1.15 and 0.95, card 3 gets 1.05, and later cards get 1.0.
         */
        private void layoutCards(RecyclerView.Recycler recycler) {
            MethodBeat.i(37702);

            // 下一个高亮显示的偏移索引位置
            int offset = (int)(scrollPosition + 1.0f);
            // 比例偏移
            float dOffset = scrollPosition - (int)scrollPosition;

            // 横向起始位置
            int startX = getPaddingLeft();

            // The loop stops at the last item or once startX passes the right padding edge;
            // negative positions near the start are skipped.
            for (int i = offset-(visibleCount-1); i < getItemCount()&& startX<getWidth()-getPaddingRight(); i++) {
                if (i < 0) {
                    continue;
                }
                float scale = 1.0f;
                int width = itemWidth;
                int height = itemHeight;
                float alpha = 1.0f;

                if (i < offset) {
                    /** 划走的和前面的 */
                    scale = focusScale - (focusScale-sideScale) * ((scrollPosition - (float)i) / (visibleCount-1));
                    width = (int)(itemWidth * scale);
                    height = (int)(itemHeight * scale);
                    alpha = sideAlpha + (1-sideAlpha) * (1 - (scrollPosition - (float) i) / (visibleCount-1));
                    // The leftmost stacked card, unless it is position 0, is pushed right by
                    // overlapOffset * (1 - dOffset), e.g. 8 px * 0.75 = 6 px, and slides back as
                    // the next card comes in.
                    if (i != 0 && i == offset-(visibleCount-1)) {
                        startX += overlapOffset-overlapOffset*dOffset;
                    }
                } else if (i == offset) {
                    /** 最高亮 */
                    scale = 1 + (focusScale - 1) * dOffset;
                    width = (int)(itemWidth * scale);
                    height = (int)(itemHeight * scale);
                    // The gap before the incoming card shrinks from focusedWidth + cardGap -
                    // overlapOffset at dOffset 0 to nothing at dOffset 1, so it slides onto the
                    // stack.
                    startX += (focusedWidth + cardGap - overlapOffset) * (1 - dOffset);
                } else {
                    /** 后面的 */
                }
                layoutCard(recycler, i, -1, startX, width, height, alpha);// 添加到视图最后一个位置
                // Stacked cards advance only overlapOffset so they overlap; from the focus card
                // on, each card advances its width plus cardGap.
                if (i < offset) {
                    startX += overlapOffset;
                } else {
                    startX += (width + cardGap);
                }
            }

            MethodBeat.o(37702);
        }

        private void layoutCard(RecyclerView.Recycler recycler, int position, int layoutIndex, int x, int width, int height, float alpha) {
            MethodBeat.i(37703);

            View scrapView = recycler.getViewForPosition(position);
            // Centres the card vertically; writing the scaled size into its LayoutParams makes
            // measureChildWithMargins measure it at exactly that size.
            int top = (getHeight() - height)/2;
            scrapView.getLayoutParams().width = width;
            scrapView.getLayoutParams().height = height;
            measureChildWithMargins(scrapView, 0, 0);
            layoutDecoratedWithMargins(scrapView, x, top, x+width, getHeight()-top);
            scrapView.setAlpha(alpha);
            // A negative index appends, which keeps children in position order.
            if (layoutIndex < 0) {
                addView(scrapView);
            } else {
                addView(scrapView, layoutIndex);
            }

            MethodBeat.o(37703);
        }

        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            MethodBeat.i(37704);

            int consumed = scrollCards(recycler, dx);

            MethodBeat.o(37704);

            return consumed;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            MethodBeat.i(37705);

            // Returns null with no children, which makes findTargetSnapPosition return
            // NO_POSITION.
            if (getChildCount() == 0) {
                MethodBeat.o(37705);

                return null;
            }
            // The direction is -1 for targets before the card growing into focus and +1 otherwise.
            final int firstChildPos = (int)(scrollPosition + 1.0f);
            final int direction = targetPosition < firstChildPos ? -1 : 1;

            PointF pointF = new PointF(direction, 0);

            MethodBeat.o(37705);

            return pointF;
        }

        int getOffsetForView(View view) {
            MethodBeat.i(37706);

            // Pixels left to scroll until this view's position is the current card, e.g. 3 * 112 -
            // 300 = 36.
            int offset = getPosition(view)*getItemScrollDistance()-scrollOffset;

            MethodBeat.o(37706);

            return offset;
        }

        View findFrontView() {
            MethodBeat.i(37707);

            View frontView;
            // While scrollPosition is below visibleCount - 1 the loop started at a negative index,
            // so the child index equals the position and the nearest card is child
            // round(scrollPosition).
            if (scrollPosition < visibleCount-1) {
                frontView = getChildAt(Math.round(scrollPosition));
                MethodBeat.o(37707);
                return frontView;
            }

            // Otherwise children visibleCount-2 and visibleCount-1 hold positions
            // floor(scrollPosition) and floor + 1, and the fraction picks the nearer one, e.g. 4.7
            // picks position 5.
            boolean bFront = (scrollPosition - (int)scrollPosition) < 0.5f ;
            if (bFront) {
                frontView = getChildAt(visibleCount-2);
            } else {
                frontView = getChildAt(visibleCount-1);
            }

            MethodBeat.o(37707);

            return frontView;
        }

        /**
         * Pixels of scroll per card; this equals cardGap alone until the item width has been
         * measured.
         */
        int getItemScrollDistance() {
            return itemWidth + cardGap;
        }
    }

    private static class OverlapCardSnapHelper extends SnapHelper {
        @Override
        public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
            MethodBeat.i(37950);

            OverlapCardLayoutManager overlapCardLayoutManager = (OverlapCardLayoutManager)layoutManager;
            // Only the horizontal distance is snapped; the vertical part is always 0.
            int[] res = new int[]{overlapCardLayoutManager.getOffsetForView(targetView), 0};

            MethodBeat.o(37950);

            return res;
        }

        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            MethodBeat.i(37951);

            OverlapCardLayoutManager overlapCardLayoutManager = (OverlapCardLayoutManager)layoutManager;
            View frontView = overlapCardLayoutManager.findFrontView();

            MethodBeat.o(37951);

            return frontView;
        }

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            MethodBeat.i(37952);

            final int itemCount = layoutManager.getItemCount();
            // NO_POSITION lets the fling run freely; SnapHelper then snaps to findSnapView's card
            // once scrolling goes idle.
            if (itemCount == 0) {
                MethodBeat.o(37952);

                return RecyclerView.NO_POSITION;
            }

            final View currentView = findSnapView(layoutManager);
            if (currentView == null) {
                MethodBeat.o(37952);

                return RecyclerView.NO_POSITION;
            }

            final int currentPosition = layoutManager.getPosition(currentView);
            if (currentPosition == RecyclerView.NO_POSITION) {
                MethodBeat.o(37952);

                return RecyclerView.NO_POSITION;
            }

            RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider = (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
            // The sign of the vector toward the last item decides whether the steps move forward
            // or back.
            PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
            if (vectorForEnd == null) {
                MethodBeat.o(37952);

                return RecyclerView.NO_POSITION;
            }

            int vDeltaJump = calculateSnapSteps(layoutManager, velocityX);

            // A fling too short to cover half a card gives no target and falls back to the idle
            // snap.
            if (vDeltaJump == 0) {
                MethodBeat.o(37952);

                return RecyclerView.NO_POSITION;
            }

            // Example: current position 2 plus 4 steps gives 6, clamped to 0 to itemCount - 1.
            int position = currentPosition + (vectorForEnd.x < 0.f ? -vDeltaJump : vDeltaJump);
            if (position < 0) {
                position = 0;
            }
            if (position >= itemCount) {
                position = itemCount - 1;
            }

            MethodBeat.o(37952);

            return position;
        }

        private int calculateSnapSteps(RecyclerView.LayoutManager layoutManager, int velocityX) {
            MethodBeat.i(37953);

            int[] dScroll = calculateScrollDistance(velocityX, 0);
            OverlapCardLayoutManager overlapCardLayoutManager = (OverlapCardLayoutManager)layoutManager;

            float oneChildWidth = overlapCardLayoutManager.getItemScrollDistance();

            // Guards against dividing by zero.
            if (oneChildWidth <= 0) {
                MethodBeat.o(37953);
                return 0;
            }

            // The platform's fling distance for this velocity divided by the per-card distance,
            // e.g. 500 / 112 = 4.46, rounds to 4 steps.
            int loopSteps = Math.round(dScroll[0] / oneChildWidth);

            MethodBeat.o(37953);

            return loopSteps;
        }
    }
}
