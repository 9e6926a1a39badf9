package format.epub.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The tappable areas (links, images) of the page last drawn.
 */
public class PageViewState {
    private static final List<ElementArea> areas = new ArrayList<ElementArea>();

    public static synchronized void add(ElementArea area) {
        areas.add(area);
    }

    /** The last area drawn at (x, y), or null. */
    public static synchronized ElementArea find(float x, float y) {
        for (int i = areas.size() - 1; i >= 0; i--) {
            if (areas.get(i).bounds.contains(x, y)) {
                return areas.get(i);
            }
        }
        return null;
    }

    public static synchronized void reset() {
        areas.clear();
    }
}
