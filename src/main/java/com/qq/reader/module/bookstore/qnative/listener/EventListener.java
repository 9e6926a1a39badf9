package com.qq.reader.module.bookstore.qnative.listener;

import android.app.Activity;
import android.os.Bundle;

/**
 * What a page and its cards call back into: the screen that shows them and the actions (jumps,
 * reloads) that a card asks its host for.
 */
public interface EventListener {

    void doFunction(Bundle bundle);

    Activity getFromActivity();
}
