/*
 * Base of the statistics cards: it keeps a card id and a data type and writes both into a
 * parameter map for reporting. Subclasses call super.write and then add their own keys.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class StatCard implements com.qq.reader.view.StatisticsSource {
    protected String cardId;
    private String dataType;

    public StatCard(String cardId, String dataType) {
        this.cardId = cardId;
        this.dataType = dataType;
    }

    public StatCard() {

    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public void write(com.qq.reader.statistics.param.ParamMap map) {
        map.put("dt", dataType);
        // String.valueOf turns a null card id into the text "null" instead of failing.
        map.put("did", String.valueOf(cardId));
    }
}
