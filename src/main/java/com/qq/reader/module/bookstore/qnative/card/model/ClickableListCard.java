/*
 * A list card whose statistics also carry a click code.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class ClickableListCard extends ListCard {
    private String clickCode;
    public ClickableListCard(String cardId) {
        super(cardId);
    }

    public void setClickCode(String clickCode) {
        this.clickCode = clickCode;
    }

    /**
     * Writes the inherited dt and did entries first, then the click code under "cl", which is null
     * if setClickCode was never called.
     */
    @Override
    public void write(com.qq.reader.statistics.param.ParamMap map) {
        super.write(map);
        map.put("cl",clickCode);
    }


}
