package format.epub.view;

import format.epub.common.text.model.EpubTextModel;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The paragraphs already broken into elements, by text model and index. Elements keep the
 * widths justification gave them, so the cache is cleared when the layout changes.
 */
public class LayoutCache {
    private static final Map<EpubTextModel, Map<Integer, Paragraph>> paragraphs =
            new WeakHashMap<EpubTextModel, Map<Integer, Paragraph>>();

    static synchronized Paragraph get(EpubTextModel model, int index) {
        Map<Integer, Paragraph> byIndex = paragraphs.get(model);
        if (byIndex == null) {
            byIndex = new HashMap<Integer, Paragraph>();
            paragraphs.put(model, byIndex);
        }
        Paragraph paragraph = byIndex.get(index);
        if (paragraph == null) {
            paragraph = new Paragraph(model, index);
            byIndex.put(index, paragraph);
        }
        return paragraph;
    }

    public static synchronized void clear() {
        paragraphs.clear();
    }
}
