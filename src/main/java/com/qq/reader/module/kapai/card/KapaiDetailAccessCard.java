/*
 * A page card showing one line of text and one button. parseData stores the text, the button
 * label, a jump URL and an active flag from JSON, and attachView binds them to the layout. The
 * owning page sets the host flag and the card id through setters; both are used only in the click
 * statistic. A click opens the URL through URLCenter and then reports event_A296 with origin2 "1".
 * KapaiDetailMoreItemCard uses the same layout and reports origin2 "2".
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
 * 权益卡片
 */
public class KapaiDetailAccessCard extends BaseCard {
    private boolean mIsHost;
    private int mKapaiId;
    private int mActive;
    private String mBtnDesc, mTitle, mQurl;
    public KapaiDetailAccessCard(BaseNativePage baseNativePage, String type) {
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
        mActive = jsonObject.optInt("active", 1); // 默认为1，为1时按钮可点击
        return true;
    }

    @Override
    public void attachView() {
        TextView title = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.kapai_title);
        title.setText(mTitle);
        TextView view = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.kapai_button);
        view.setText(mBtnDesc);
        // Only active equal to exactly 1 enables the button. Any other value, such as 0, disables
        // it and removes the listener, so no earlier listener stays attached to the button.
        if (mActive == 1) {
            view.setEnabled(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failure to open the URL is only printed, so the statistic below is still
                    // sent.
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQurl, null);
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                    Map<String, String> statParams = new HashMap<>();
                    // origin is "1" in the host view and "0" otherwise. card_id is the id given to
                    // setKapaiId, or 0 if that was never called.
                    statParams.put("origin", mIsHost ? "1" : "0");
                    statParams.put("origin2", "1");
                    statParams.put("card_id", String.valueOf(mKapaiId));
                    RDM.stat("event_A296", statParams, ReaderApplication.getApplicationImp());

                    StatProxy.onClick(v);
                }
            });
        } else {
            view.setEnabled(false);
            view.setOnClickListener(null);
        }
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
