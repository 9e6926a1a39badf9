/*
 * Runs an ordered list of page element providers over a parse state and returns what they added. A
 * lazily built singleton holds the providers. collectElements asks each provider in turn whether
 * it applies and lets it edit the state with one shared LayoutFlags. It keeps the non-empty
 * results, then realigns lines once from the lowest reported index.
 */
package com.qq.reader.readengine.kernel.line.builder;

import android.text.TextPaint;

import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.layout.TextLayout;
import com.qq.reader.readengine.layout.TextMetrics;

import java.util.ArrayList;
import java.util.List;

public class PageElementManager {
    private static PageElementManager instance;
    private List<PageElementProvider> providers = new ArrayList<>();

    /**
     * Synchronized so the list is built once. Order matters because every provider works on the
     * same state, so later ones see lines that earlier ones inserted.
     */
    public static synchronized PageElementManager getInstance() {
        if (instance == null) {
            instance = new PageElementManager();

            // 按添加顺序执行
            instance.providers.add(new AuthorSignatureLineBuilder());

            instance.providers.add(new BookTailProvider());

            instance.providers.add(new HotNoteProvider());

            instance.providers.add(new ChapterRewardProvider());
            instance.providers.add(new VoteRedPacketProvider());
            instance.providers.add(new AuthorRewardLineBuilder());
            instance.providers.add(new AuthorAdvTextBuilder());
            instance.providers.add(new AuthorRecBookLineBuilder());
            instance.providers.add(new AdvLineBuilder());

            instance.providers.add(new LocalBookProvider());
            instance.providers.add(new WholeAdProvider());
            instance.providers.add(new BottomAdProvider());
        }
        return instance;
    }

    /**
     * Drops the singleton so the next getInstance builds fresh providers, which also resets their
     * stored load counts.
     */
    public static void reset() {

        instance = null;
    }

    /**
     * Passes -1 for allLineCount, so providers that need page data add nothing, and forwards width
     * in the firstLineTop slot.
     */
    public List<PageElementResult> collect(ParseState state, TextPaint textPaint, int height, int width) {

        int allLineCount = -1;
        return collectElements(state, textPaint, allLineCount, height, width);
    }

    public List<PageElementResult> collectElements(ParseState state, TextPaint textPaint, int allLineCount, int height, int firstLineTop) {
        List<PageElementResult> results = new ArrayList<>();
        if (!isLayoutEnabled(state)) {
            return results;
        }

        LayoutFlags flags = new LayoutFlags();
        for (PageElementProvider provider : providers) {
            if (provider.isApplicable(state)) {
                PageElementResult result = provider.createElement(state, textPaint,
                        allLineCount, height, firstLineTop, flags);
                if (result != null && result.getElements().size() > 0) {
                    results.add(result);
                }
            }
        }


        // Realignment needs both a refresh and an index; a provider that only sets refreshed does
        // not trigger it alone.
        if (flags.isRefreshed()) {
            int index = flags.getMinIndex();
            if (index >= 0) {
                TextLayout.realignLine(index, height, state, textPaint);
            }
        }

        return results;
    }

    private boolean isLayoutEnabled(ParseState state) {
        return TextMetrics.isEnabled()
                && state.getLineCount() > 0 && state.subParser != null && state.getSegmentCount() > 0;
    }
}
