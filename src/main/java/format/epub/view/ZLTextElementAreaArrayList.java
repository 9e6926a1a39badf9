package format.epub.view;

import java.util.ArrayList;

/**
 * The text areas of one drawn page, in reading order.
 */
public class ZLTextElementAreaArrayList extends ArrayList<TextElementArea> {
}
