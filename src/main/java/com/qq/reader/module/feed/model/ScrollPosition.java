package com.qq.reader.module.feed.model;

/**
 * Where a card's horizontal list was scrolled to, kept with the card so that a recycled row shows
 * the list where the user left it.
 */
public class ScrollPosition {
    public int scrollX;
}
