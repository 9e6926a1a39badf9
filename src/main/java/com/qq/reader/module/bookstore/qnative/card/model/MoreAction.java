package com.qq.reader.module.bookstore.qnative.card.model;

import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.listener.EventListener;

/**
 * A card's "more" entry: the text it shows and the page it opens, a bundle that the card's page
 * host reads in doFunction.
 */
public class MoreAction {
    public String displayName;
    private final Intent action = new Intent();

    public MoreAction(String displayName, Bundle extras) {
        this.displayName = displayName;
        if (extras != null) {
            action.putExtras(extras);
        }
    }

    public Intent getAction() {
        return action;
    }

    public void execute(EventListener listener) {
        if (listener != null) {
            listener.doFunction(action.getExtras() != null ? action.getExtras() : new Bundle());
        }
    }
}
