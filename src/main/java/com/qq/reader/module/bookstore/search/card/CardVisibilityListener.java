/*
 * Listener notified with the card's View when it is shown or hidden.
 */
package com.qq.reader.module.bookstore.search.card;

import android.view.View;

public interface CardVisibilityListener {
    public void onCardShow(View view);

    public void onCardHide(View view);
}
