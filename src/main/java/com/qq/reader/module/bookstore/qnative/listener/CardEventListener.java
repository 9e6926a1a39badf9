/*
 * Callback through which a card reports clicks, with its id, and exposures, each with stat
 * parameters.
 */
package com.qq.reader.module.bookstore.qnative.listener;

import java.util.Map;

public interface CardEventListener {

    void onCardClick(Map<String, String> statParams, long iCardId);

    void onCardExposure(Map<String, String> statParams);
}
