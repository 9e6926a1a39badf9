/*
 * Shows a title and a button from the same layout and the same JSON keys as KapaiDetailAccessCard,
 * but without an active flag. parseData stores the title, the button label and the URL. attachView
 * fills the views and always attaches a click listener. A click opens the URL, then reports
 * event_A296 with origin "1" or "0" according to the host flag and the card id given to
 * setKapaiId.
 */
package com.qq.reader.module.kapai.card;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 与{@link com.qq.reader.module.kapai.card.KapaiDetailAccessCard}使用同一布局的卡片，
 * 点击打点时 origin2 为 2
 */
public class KapaiDetailMoreItemCard extends BaseCard {
    private boolean mIsHost;
    private int mKapaiId;
    private String mBtnDesc, mTitle, mQurl;

    public KapaiDetailMoreItemCard(BaseNativePage baseNativePage, String type) {
        super(baseNativePage, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.kapai_detail_access_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        mBtnDesc = jsonObject.optString("btnDes");
        mTitle = jsonObject.optString("desc");
        mQurl = jsonObject.optString("url");
        return true;
    }

    @Override
    public void attachView() {
        TextView title = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.kapai_title);
        title.setText(mTitle);
        TextView view = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.kapai_button);
        view.setText(mBtnDesc);
        // The button is never disabled here, so it accepts clicks even when the URL is empty.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure to open the URL is only printed, so the statistic below is still
                // reported.
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQurl, null);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

                Map<String, String> statParams = new HashMap<>();
                statParams.put("origin", mIsHost ? "1" : "0");
                statParams.put("origin2", "2");
                statParams.put("card_id", String.valueOf(mKapaiId));
                RDM.stat("event_A296", statParams, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
    }

    @Override
    protected boolean isInflateViewWithParent() {
        return true;
    }

    public boolean isHost() {
        return mIsHost;
    }

    public void setHost(boolean host) {
        this.mIsHost = host;
    }

    public int getKapaiId() {
        return mKapaiId;
    }

    public void setKapaiId(int kapaiId) {
        this.mKapaiId = kapaiId;
    }
}
