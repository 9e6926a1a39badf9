package com.qq.reader.readengine.turnpage;

import com.qq.reader.readengine.kernel.PageStack;

/**
 * Told by the layout when a turn goes past the pages it has: back from the stack that opens a
 * chapter, on from the stack that ends it.
 */
public interface PageTurnListener {

    void onPageStackUpdated(PageStack stack);

    void onStackChanged(PageStack stack);
}
