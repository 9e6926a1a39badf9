package com.qq.reader.start;

import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * What a finger and an eye meet on a shown window: each control (a clickable view with an id) and each
 * text that is shown must have a size, stand on the screen (or in a list or scroller that brings it
 * there), and a touch on a control's middle must reach it, not a view drawn over it.
 */
final class LayoutCheck {

    private LayoutCheck() {
    }

    /** The faults of the shown views in the window, which stands at the place on a screen of that size. */
    static List<String> faults(View window, Rect place, int screenWidth, int screenHeight) {
        List<String> faults = new ArrayList<>();
        collect(window, window, place, new Rect(0, 0, screenWidth, screenHeight), faults);
        return faults;
    }

    private static void collect(View window, View view, Rect place, Rect screen, List<String> faults) {
        if (!view.isShown()) {
            return;
        }
        boolean control = view.isClickable() && view.getId() > 0 && !(view instanceof AbsListView);
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (control || text) {
            String fault = null;
            int[] at = new int[2];
            view.getLocationInWindow(at);
            Rect rect = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
            rect.offset(place.left, place.top);
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                fault = "is 0 px";
            } else if (!scrolls(view) && !Rect.intersects(rect, screen)) {
                fault = "is off the screen";
            } else if (control && screen.contains(rect.centerX(), rect.centerY()) && inView(view, at)) {
                View reached = target(window, rect.centerX() - place.left, rect.centerY() - place.top);
                if (reached != null && !within(reached, view)) {
                    fault = "is covered by " + name(reached);
                }
            }
            if (fault != null) {
                faults.add(name(view) + " " + rect.toShortString() + " " + fault);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(window, group.getChildAt(i), place, screen, faults);
            }
        }
    }

    /** Whether a list, pager or scroller holds the view, which it can bring into sight. */
    private static boolean scrolls(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            View parent = (View) p;
            if (parent instanceof AbsListView || parent instanceof ScrollView || parent instanceof HorizontalScrollView
                    || parent instanceof ViewPager || parent.canScrollVertically(1) || parent.canScrollVertically(-1)
                    || parent.canScrollHorizontally(1) || parent.canScrollHorizontally(-1)
                    || parent.getClass().getName().contains("RecyclerView")) {
                return true;
            }
        }
        return false;
    }

    /** Whether the view's middle lies within each of the views that hold it (not clipped away by its parent). */
    private static boolean inView(View view, int[] at) {
        Rect visible = new Rect();
        return view.getGlobalVisibleRect(visible)
                && visible.contains(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    /** The view that a touch at (x, y) of the window goes to, as the views hand it on: the topmost that takes it. */
    static View target(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
                        && cy < child.getHeight()) {
                    View found = target(child, cx, cy);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean within(View view, View holder) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == holder) {
                return true;
            }
        }
        return false;
    }

    static String name(View view) {
        String name = view.getClass().getSimpleName();
        if (view.getId() > 0) {
            try {
                name += " " + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // an id made in code has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            name += " \"" + ((TextView) view).getText() + "\"";
        }
        return name;
    }
}
