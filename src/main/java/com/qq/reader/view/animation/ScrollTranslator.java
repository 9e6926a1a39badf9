/*
 * Moves a header, a footer or both with translationY as an AbsListView scrolls, and can snap them
 * fully in or out when scrolling stops. It is installed as the list's scroll listener and first
 * forwards every callback to the listeners added through addOnScrollListener. Each onScroll reads
 * the list offset from ScrollUtils, turns the change since the previous call into a clamped
 * offset, and applies it. The mode given to the Builder chooses header only (0), footer only (1)
 * or both (2).
 */
package com.qq.reader.view.animation;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.AbsListView;

import com.qq.reader.common.utils.ScrollUtils;

import java.util.ArrayList;
import java.util.List;

public class ScrollTranslator implements AbsListView.OnScrollListener {
    /**
     * Receives every scroll callback, in the order added, before the translation is updated.
     */
    private List<AbsListView.OnScrollListener> scrollListeners;
    private final boolean enabled;
    private View header;
    private int headerHeight;
    private final int mode;
    private View footer;
    private int footerHeight;
    /**
     * Offset from ScrollUtils at the previous onScroll; the difference from the current value is
     * the distance to apply.
     */
    private int lastFirstVisible = 0;
    private int headerOffset = 0;
    /**
     * onScroll keeps it within [-footerHeight, 0]. The footer's translationY is its negation, so 0
     * leaves the footer in place and -footerHeight pushes it down by its full height.
     */
    private int footerOffset = 0;

    private ScrollTranslator(Builder builder) {
        scrollListeners = new ArrayList<>();
        mode = builder.mode;
        header = builder.header;
        headerHeight = builder.headerHeight;
        footer = builder.footer;
        footerHeight = builder.footerHeight;
        enabled = builder.enabled;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener scrollListener : scrollListeners) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        // once scrolling stops, snap a partly moved header/footer fully in or fully out
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && enabled) {
            ObjectAnimator animator;
            final int headerThreshold = -headerHeight / 2;
            // Thresholds are half the heights. With footerHeight 120, a footer moved by 40
            // animates back to 0 and one moved by 80 goes on to 120, each over 100 ms.
            final int footerThreshold = footerHeight / 2;
            switch (mode) {
                case 0: // header only
                    if (header != null) {
                        if (-headerOffset > 0 && -headerOffset < headerThreshold) {
                            animator = ObjectAnimator.ofFloat(header, "translationY", new float[]{header.getTranslationY(), 0});
                            animator.setDuration(100).start();
                            headerOffset = 0;
                            break;
                        } else if (-headerOffset < -headerHeight && -headerOffset >= headerThreshold) {
                            animator = ObjectAnimator.ofFloat(header, "translationY", new float[]{header.getTranslationY(), headerHeight});
                            animator.setDuration(100).start();
                            headerOffset = headerHeight;
                            break;
                        }
                    }
                    break;
                case 1: // footer only
                    if (footer != null) {
                        if (-footerOffset > 0 && -footerOffset < footerThreshold) {
                            animator = ObjectAnimator.ofFloat(footer, "translationY", new float[]{footer.getTranslationY(), 0});
                            animator.setDuration(100).start();
                            footerOffset = 0;
                            break;
                        } else if (-footerOffset < footerHeight && -footerOffset >= footerThreshold) {
                            animator = ObjectAnimator.ofFloat(footer, "translationY", new float[]{footer.getTranslationY(), footerHeight});
                            animator.setDuration(100).start();
                            footerOffset = -footerHeight;
                            break;
                        }
                    }
                    break;
                case 2: // header and footer
                    // In mode 2 nothing snaps unless both views exist; the header is checked
                    // first, then the footer, and both can animate in one call.
                    if (header != null && footer != null) {
                        if (-headerOffset > 0 && -headerOffset < headerThreshold) {
                            animator = ObjectAnimator.ofFloat(header, "translationY", new float[]{header.getTranslationY(), 0});
                            animator.setDuration(100).start();
                            headerOffset = 0;
                        } else if (-headerOffset < -headerHeight && -headerOffset >= headerThreshold) {
                            animator = ObjectAnimator.ofFloat(header, "translationY", new float[]{header.getTranslationY(), headerHeight});
                            animator.setDuration(100).start();
                            headerOffset = headerHeight;
                        }
                        if (-footerOffset > 0 && -footerOffset < footerThreshold) {
                            animator = ObjectAnimator.ofFloat(footer, "translationY", new float[]{footer.getTranslationY(), 0});
                            animator.setDuration(100).start();
                            footerOffset = 0;
                            break;
                        } else if (-footerOffset < footerHeight && -footerOffset >= footerThreshold) {
                            animator = ObjectAnimator.ofFloat(footer, "translationY", new float[]{footer.getTranslationY(), footerHeight});
                            animator.setDuration(100).start();
                            footerOffset = -footerHeight;
                            break;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener scrollListener : scrollListeners) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The distance comes from ScrollUtils, not from the item indices passed in.
        int currentFirstVisible = ScrollUtils.getScrollOffset(view);
        int scrolledDistance = lastFirstVisible - currentFirstVisible;
        // A zero change skips the switch, but the current offset is still recorded below.
        if (scrolledDistance != 0) {
            switch (mode) {
                case 0: // header only
                    if (header != null) {
                        if (scrolledDistance < 0) {
                            headerOffset = Math.max(scrolledDistance + headerOffset, headerHeight);
                        } else {
                            headerOffset = Math.min(Math.max(scrolledDistance + headerOffset, headerHeight), 0);
                        }
                        header.setTranslationY(headerOffset);
                        break;
                    } else {
                        // With the mode's view missing, the method returns before lastFirstVisible
                        // is updated.
                        return;
                    }
                case 1: // footer only
                    if (footer != null) {
                        if (scrolledDistance < 0) {
                            // Example with footerHeight 120: offset 0 and distance -50 give -50,
                            // so the footer moves down 50; a further -100 clamps to -120; then +30
                            // gives -90.
                            footerOffset = Math.max(scrolledDistance + footerOffset, -footerHeight);
                        } else {
                            // The upper clamp at 0 keeps the footer from moving above its laid-out
                            // place.
                            footerOffset = Math.min(Math.max(scrolledDistance + footerOffset, -footerHeight), 0);
                        }
                        footer.setTranslationY(-footerOffset);
                        break;
                    } else {
                        return;
                    }
                case 2: // header and footer
                    if (header != null && footer != null) {
                        if (scrolledDistance < 0) {
                            headerOffset = Math.max(headerOffset + scrolledDistance, headerHeight);
                            footerOffset = Math.max(scrolledDistance + footerOffset, -footerHeight);
                        } else {
                            headerOffset = Math.min(Math.max(headerOffset + scrolledDistance, headerHeight), 0);
                            footerOffset = Math.min(Math.max(scrolledDistance + footerOffset, -footerHeight), 0);
                        }
                        header.setTranslationY(headerOffset);
                        footer.setTranslationY(-footerOffset);
                        break;
                    } else {
                        return;
                    }
            }
        }
        lastFirstVisible = currentFirstVisible;
    }

    public void addOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        scrollListeners.add(onScrollListener);
    }

    /**
     * Changes the clamp bound for later scrolls; the current translation and offset are not
     * adjusted here.
     */
    public void setFooterHeight(int footerHeight) {
        this.footerHeight = footerHeight;
    }

    /**
     * Puts both views back to zero translation and resets the shared ScrollUtils state.
     */
    public void reset() {
        if (footer != null) {
            footer.setTranslationY(0.0f);
        }
        if (header != null) {
            header.setTranslationY(0.0f);
        }
        ScrollUtils.reset();
    }

    /**
     * The mode is fixed when the Builder is created; the footer and its height are set through the
     * chained setters.
     */
    public static class Builder {
        private View header = null;
        private int headerHeight = 0;
        private View footer = null;
        private int footerHeight = 0;
        private boolean enabled = false;
        private final int mode;

        public Builder(int mode2) {
            mode = mode2;
        }

        public Builder setFooter(View footer2) {
            footer = footer2;
            return this;
        }

        public Builder setFooterHeight(int footerHeight2) {
            footerHeight = footerHeight2;
            return this;
        }

        public ScrollTranslator build() {
            return new ScrollTranslator(this);
        }
    }
}
