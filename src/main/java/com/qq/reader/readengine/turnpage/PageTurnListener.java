package com.qq.reader.readengine.turnpage;

import com.qq.reader.readengine.kernel.PageStack;

/**
 * Told by the layout when the pages it shows change: the stack that opens a chapter and the stack
 * that ends it.
 */
public interface PageTurnListener {

    void onPageStackUpdated(PageStack stack);

    void onStackChanged(PageStack stack);
}
