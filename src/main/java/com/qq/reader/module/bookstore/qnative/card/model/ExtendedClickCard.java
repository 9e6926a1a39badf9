/*
 * An extended card whose statistics add a click code to the inherited entries.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class ExtendedClickCard extends ExtendedCard {
    private String clickCode;

    public ExtendedClickCard(String cardId) {
        super(cardId);
    }

    public void setClickCode(String clickCode) {
        this.clickCode = clickCode;
    }

    /**
     * The parent write puts dt and did first; "cl" follows with the click code.
     */
    @Override
    public void write(com.qq.reader.statistics.param.ParamMap map) {
        super.write(map);
        map.put("cl", clickCode);
    }
}
