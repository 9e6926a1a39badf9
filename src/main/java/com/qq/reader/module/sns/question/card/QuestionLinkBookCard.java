/*
 * A selectable book row in a question page list. parseData fills the book id, title, cover and
 * author from the card JSON, and attachView binds them into a list-item layout. Tapping the row
 * does not change the checkbox; it sends a function_type 4 bundle with the card's position to the
 * page's event listener and records a click stat. setPreCheck sets a flag that the next attachView
 * uses once to tick the checkbox, and the cover URL is built from the book id when the JSON gives
 * none.
 */
package com.qq.reader.module.sns.question.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;

import org.json.JSONObject;

public class QuestionLinkBookCard extends BaseCard {

    private static final String JSON_KEY_NAME = "title";
    private static final String JSON_KEY_COVER = "cover";
    private static final String JSON_KEY_BID = "bid";
    private static final String JSON_KEY_AUTHOR = "author";

    /**
     * One-shot flag: attachView reads it and clears it, so a preCheck of true ticks the box only
     * on the first bind after setPreCheck.
     */
    private boolean mNeedPreCheck = false;
    private long mBookid;
    private String mBookName;
    private String mAuthorName;
    private String mCoverUrl;
    /**
     * Assigned only in attachView, so setCheckBox needs attachView to have run first.
     */
    public CheckBox mCheckBox;

    public QuestionLinkBookCard(BaseNativePage page, String cid) {
        super(page, cid);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.category_detail_list_item;
    }

    @Override
    public void attachView() {
        ImageView coverImg = (ImageView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.categrory_detail_bookcover);
        this.setImage(coverImg, getCoverUrl(), null);

        TextView bookName = (TextView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.categrory_detail_bookname);
        bookName.setText(mBookName);
        bookName.setVisibility(View.VISIBLE);

        TextView authorName = (TextView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.categrory_detail_chaptername);
        authorName.setText(mAuthorName); // 作者名字
        authorName.setVisibility(View.VISIBLE);

        mCheckBox = (CheckBox) ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.categrory_detail_checkbox);

        this.getCardRootView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 被点击后，发送一条通知，通知选中
                Bundle outData = new Bundle();
                // The card's position lets the listener tell which row was tapped.
                outData.putInt("function_type", 4);
                outData.putInt("KEY_PAGE_POSTION", QuestionLinkBookCard.this.getPosition());
                QuestionLinkBookCard.this.getEvnetListener().doFunction(outData);

                // 被点击后，记录一个打点
                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("origin", String.valueOf(mBookid));
                RDM.stat("event_z493", dataMap, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
        // The else branch sets an unchecked state on every other bind, so a tick from an earlier
        // bind is not kept.
        if (mNeedPreCheck) {
            mCheckBox.setChecked(true);
            mNeedPreCheck = false;
        } else {
            mCheckBox.setChecked(false);
        }
    }

    @Override
    public boolean parseData(JSONObject cardJson) {
        // optString gives "" and optLong gives 0 for missing keys, so parsing never fails and
        // always reports success. A missing bid leaves 0, which turns off the cover fallback in
        // getCoverUrl.
        mBookName = cardJson.optString(JSON_KEY_NAME);
        mCoverUrl =  cardJson.optString(JSON_KEY_COVER);
        mBookid = cardJson.optLong(JSON_KEY_BID);
        mAuthorName = cardJson.optString(JSON_KEY_AUTHOR);
        return true;
    }

    /**
     * Returns the same value as getBookId.
     */
    public long getBookid() {
        return mBookid;
    }

    public String getCoverUrl() {
        // Example: if the cover is "" and bid is 123, the URL is derived from 123 and cached in
        // mCoverUrl for later calls. If bid is 0, the empty cover is returned unchanged.
        if(TextUtils.isEmpty(mCoverUrl) && mBookid > 0){
            mCoverUrl = DisplayUtils.getCoverUrlByBookId(Long.valueOf(mBookid));
        }
        return mCoverUrl;
    }

    public void setCheckBox(boolean check) {
        mCheckBox.setChecked(check);
    }

    public void setPreCheck(boolean preCheck) {
        mNeedPreCheck = preCheck;
    }

    public long getBookId() {
        return mBookid;
    }

    public String getBookName() {
        return mBookName;
    }
}
