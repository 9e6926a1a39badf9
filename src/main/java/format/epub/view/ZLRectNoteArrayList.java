package format.epub.view;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * The note marks drawn on one page, as rectangles.
 */
public class ZLRectNoteArrayList extends ArrayList<RectF> {
}
