/*
 * Interface with two state checks, a data parse step keyed by position, and an animation run on a
 * View.
 */
package com.qq.reader.module.bookstore.search;

import android.view.View;

public interface ExchangeAnimator{

    public boolean isNeedExchange();

    public boolean isAnimationReady();

    public void parserExchangeData(int pos);

    public void doAnimation(final View view);
}
