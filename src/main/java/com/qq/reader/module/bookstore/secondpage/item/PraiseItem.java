/*
 * Book item that keeps a praise model for the collect-praise view, refreshed from the parsed book
 * fields each time data is parsed.
 */
package com.qq.reader.module.bookstore.secondpage.item;

import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.secondpage.view.CollectPraiseView;

import org.json.JSONObject;

public class PraiseItem extends BookItem {
    private CollectPraiseView.PraiseItem praise;

    public CollectPraiseView.PraiseItem getPraise() {
        return this.praise;
    }

    private void createPraise() {
        this.praise = new CollectPraiseView.PraiseItem(String.valueOf(getBookId()));
    }

    /**
     * Creates the praise model on first use, keyed by the book id as a string, then copies the
     * book name, praised flag and text into it, with hot always cleared.
     */
    public void updatePraise() {
        if (this.praise == null) {
            createPraise();
        }
        this.praise.setBookName(getBookName());
        this.praise.setPraiseText(getSubTitle());
        this.praise.setPraiseText(getPraiseCount() > 0 ? getPraiseLabel() : "集赞");
        this.praise.setPraised(isPraised());
        this.praise.setHot(false);
    }

    @Override
    public void parseData(JSONObject jSONObject) {
        super.parseData(jSONObject);
        // Sets jzUser only when userjzinfo is exactly 1, since a missing key reads as 0;
        // updatePraise runs after, so the model sees the parsed fields.
        this.jzUser = jSONObject.optInt("userjzinfo") == 1;
        updatePraise();
    }
}
