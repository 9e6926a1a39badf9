/*
 * Renders the header card of the card-collection page. parseData reads the owned-card count and an
 * optional advert block from the page JSON, and attachView later binds those fields to cached
 * views. The advert row is shown only when both its message and its qurl are non-empty. Showing it
 * reports an exposure stat, and tapping it opens the qurl and then reports a click stat. setHost
 * must be called before attachView so that the origin parameter of both stats reflects whether the
 * viewer owns the collection.
 */
package com.qq.reader.module.kapai.card;

import android.text.TextUtils;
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

public class KapaiMainSeriesTopCard extends BaseCard {

    /**
     * True when the viewer owns the collection. It stays false until setHost runs and is sent as
     * origin "1" or "0" in both advert stats.
     */
    private boolean mIsHost;
    /**
     * Owned card count. optInt yields 0 when "currentNum" is absent, and 0 selects the
     * not-yet-obtained caption.
     */
    private int mCardNum;
    /**
     * The advert fields stay null when the JSON has no "adv" object, and optString turns missing
     * keys into empty strings. In either case attachView hides the advert row when the message or
     * the qurl is empty.
     */
    private String advMsg;
    private String advQurl;
    private String adId;
    private String adPosId;


    public KapaiMainSeriesTopCard(BaseNativePage nativePage, String tag) {
        super(nativePage, tag);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.kapai_main_top_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        mCardNum = jsonObject.optInt("currentNum");
        JSONObject jsonAdv = jsonObject.optJSONObject("adv");
        if (jsonAdv != null) {
            advMsg = jsonAdv.optString("adMsg");
            advQurl = jsonAdv.optString("qurl");
            adPosId = jsonAdv.optString("positionId");
            adId = jsonAdv.optString("adId");

        }
        // Always reports success, so a card whose JSON has no usable fields is still kept and
        // shows a count of zero.
        return true;
    }


    @Override
    public void attachView() {
        ViewHolderUtils.findCachedView(getCardRootView(), R.id.kapai_main_top_count_container);

        TextView kapaiCount = ViewHolderUtils.findCachedView(getCardRootView(), R.id.kapai_count);
        kapaiCount.setText(String.valueOf(mCardNum));

        TextView kapaiText = ViewHolderUtils.findCachedView(getCardRootView(), R.id.kapai_text);
        // Only exactly zero switches to the not-yet-obtained wording; any other value, including a
        // negative one, uses the accumulated wording.
        if (mCardNum == 0) {
            kapaiText.setText("尚未获得卡牌");
        } else {
            kapaiText.setText("累计获得卡牌");
        }

        final View advCintainer = ViewHolderUtils.findCachedView(getCardRootView(), R.id.kapai_adv_container);
        TextView advTV = ViewHolderUtils.findCachedView(getCardRootView(), R.id.kapai_adv_text);
        if (TextUtils.isEmpty(advMsg) || TextUtils.isEmpty(advQurl)) {
            advCintainer.setVisibility(View.GONE);
        } else {
            advCintainer.setVisibility(View.VISIBLE);
            advCintainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The catch covers both navigation and the click stat, so a failure in either
                    // is only logged, and StatProxy.onClick below still runs.
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), advQurl, null);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("origin", mIsHost ? "1" : "0");
                        params.put("cl", adPosId);
                        params.put("ad_id", adId);
                        RDM.stat("event_A282", params, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatProxy.onClick(v);
                }
            });
            advTV.setText(advMsg);
            // The exposure stat fires on every attachView that shows the row, so binding the same
            // card again reports it again.
            Map<String, String> params = new HashMap<String, String>();
            params.put("origin", mIsHost ? "1" : "0");
            params.put("cl", adPosId);
            params.put("ad_id", adId);
            RDM.stat("event_A281", params, ReaderApplication.getApplicationImp());
        }

    }

    public boolean isHost() {
        return mIsHost;
    }

    public void setHost(boolean host) {
        mIsHost = host;
    }

    @Override
    protected boolean isInflateViewWithParent() {
        return true;
    }

}
