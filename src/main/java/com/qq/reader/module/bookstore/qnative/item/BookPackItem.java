package com.qq.reader.module.bookstore.qnative.item;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.feed.card.view.FeedBookPackView;

import org.json.JSONObject;

/**
 * A book pack (several books sold together) of a card: its id, what its view shows and the qurl a
 * tap opens.
 */
public class BookPackItem extends CardItem {

    private String mPackId;
    private String mQurl;
    private FeedBookPackView.BookPackData mViewModel;

    @Override
    public void parseData(JSONObject json) {
        mPackId = json.optString("packid");
        mQurl = json.optString("qurl");
        mViewModel = new FeedBookPackView.BookPackData(mPackId);
        mViewModel.coverUrl = json.optString("cover");
        mViewModel.title = json.optString("title");
        mViewModel.setCount2(json.optInt("bookCount"))
                .setAuthor(json.optString("author"))
                .setDescription(json.optString("intro"))
                .setOriginalPrice(json.optString("originalPrice"))
                .setPrice(json.optString("price"));
        parseStatParams(json);
    }

    public String getPackId() {
        return mPackId;
    }

    public FeedBookPackView.BookPackData getViewModel() {
        return mViewModel;
    }

    /**
     * Opens the pack's qurl in the page's activity; a bad or empty qurl does nothing.
     */
    public void handleClick(EventListener listener) {
        try {
            URLCenter.excuteURL(listener.getFromActivity(), mQurl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
