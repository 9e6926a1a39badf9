package com.qq.reader.readengine.turnpage;

import com.qq.reader.readengine.kernel.TextPage;

/**
 * Told by the layout when a turn goes past the pages it has: back from the page that opens a
 * chapter, on from the page that ends it.
 */
public interface PageTurnListener {

    void onPageStackUpdated(TextPage page);

    void onStackChanged(TextPage page);
}
