/*
 * Builds the request for a card detail page and turns its JSON into per-card details, for either
 * the logged-in user's own cards or another user's cards. The constructor reads ids from the
 * Bundle and sets host when the logged-in user id equals the interviewee id. parseData turns each
 * usable "cardDetails" entry into a CardDetail holding info, upgrade data and two lists of cards,
 * each card carrying host and kapaiId. setPendingUpgrade only caches an upgraded card and its
 * position. applyPendingUpgrade later writes that cache into the inherited jsonData, clears it and
 * then calls the superclass.
 */
package com.qq.reader.module.kapai.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.module.kapai.bean.KapaiDetailUpgradeInfo;
import com.qq.reader.module.kapai.card.KapaiDetailAccessCard;
import com.qq.reader.module.kapai.card.KapaiDetailMoreItemCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡牌详情页面（自己或别人）
 */
public class KapaiDetailPage extends NativePage {
    /**
     * Holds one entry per usable "cardDetails" item. parseData assigns a new list instead of
     * clearing this one, so a list obtained earlier from getCardDetails keeps the old entries.
     */
    private ArrayList<CardDetail> cardDetails = new ArrayList<>();
    private int kapaiId;
    private String thumbnail;
    private String intervieweeId;
    private boolean host;
    /**
     * Bundle.getInt returns 0 when "kapai_detail_position" is absent, so the default position is
     * 0.
     */
    private int detailPosition;

    //缓存kapai信息和升级信息
    private KapaiDetailInfo kapaiInfo;
    /**
     * kapaiInfo, upgradeInfo and selectedPosition are set together by setPendingUpgrade and
     * consumed together by applyPendingUpgrade; a selectedPosition of -1 means nothing is pending.
     */
    private KapaiDetailUpgradeInfo upgradeInfo;
    //缓存当前选中项
    private int selectedPosition = -1;

    public KapaiDetailPage(Bundle bundle) {
        super(bundle);
        kapaiId = bundle.getInt("kapai_id");
        thumbnail = bundle.getString("kapai_thumbnail");
        intervieweeId = bundle.getString("kapai_interviewee_id");
        // host stays false when logged out, and also when the interviewee id is null or different,
        // because uin.equals(null) is false.
        if (LoginManager.isLoggedIn()) {
            String uin = LoginManager.getLoginState().getUserId();
            if (uin.equals(intervieweeId)) {
                host = true;
            }
        }
        detailPosition = bundle.getInt("kapai_detail_position");
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // Values are read from the passed bundle, not from the fields set in the constructor.
        String intervieweeId = bundle.getString("kapai_interviewee_id");
        int kapaiId = bundle.getInt("kapai_id");
        String detailIdStr = bundle.getString("kapai_detail_id_str");
        String options = AppConfig3.KAPAI_DETAIL_URL;
        // The interviewee id is concatenated as is, so a missing id gives "userId=null".
        String url = options + "?userId=" + intervieweeId;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("cardIds", detailIdStr);
        addExtraParams(paramsMap);
        return new NativeUrlBuilder(bundle).build(url, "");
    }

    @Override
    public void copyFrom(NativePage fresh, boolean fromCacheFirst) {
        // The cast requires fresh to be a KapaiDetailPage, otherwise a ClassCastException is
        // thrown. When fromCacheFirst is false, nothing is copied. The list is cleared and
        // refilled, so the same list object is kept.
        KapaiDetailPage page = (KapaiDetailPage) fresh;
        if (fromCacheFirst) {
            cardDetails.clear();
            cardDetails.addAll(page.cardDetails);
            detailPosition = page.detailPosition;
        }
    }

    protected void parseExtra(JSONObject json, JSONObject cards) {

    }

    @Override
    public Class getFragmentClass() {
        return null;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        // A missing or empty "cardDetails" array leaves the previously parsed list untouched.
        JSONArray array = json.optJSONArray("cardDetails");
        if (array != null && array.length() > 0) {
            int count = array.length();
            cardDetails = new ArrayList<>();
            for (int i = 0; i < count; ++i) {
                JSONObject objDetail = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so later details shift down one
                // position in cardDetails relative to the JSON array.
                if (objDetail == null) {
                    continue;
                }
                CardDetail objCardDetail = new CardDetail();

                //基本信息
                JSONObject objInfo = objDetail.optJSONObject("cardInfo");
                // Without "cardInfo" the detail keeps a null kapai.
                if (objInfo != null) {
                    KapaiDetailInfo kapai = new KapaiDetailInfo();
                    kapai.fromJson(objInfo);
                    objCardDetail.setKapai(kapai);
                }

                //升级信息
                JSONObject objUpgrade = objDetail.optJSONObject("upgradeInfo");
                if (objUpgrade != null) {
                    KapaiDetailUpgradeInfo upgrade = new KapaiDetailUpgradeInfo();
                    // An "upgradeInfo" block that fromJson rejects is stored as null, so an
                    // invalid block and a missing one both leave getUpgrade returning null.
                    if (!upgrade.fromJson(objUpgrade)) {
                        upgrade = null;
                    }
                    objCardDetail.setUpgrade(upgrade);
                }

                List<BaseCard> cards = new ArrayList<>();

                //获取途径卡片
                JSONArray cardArray = objDetail.optJSONArray("accesses");
                // Without "accesses", setAccessCards is not called and the detail keeps its own
                // empty default list.
                if (cardArray != null) {
                    for (int j = 0; j < cardArray.length(); ++j) {
                        // host and kapaiId are set before fillData. Only cards that fillData
                        // accepts get the listener and are kept, so 3 entries with one rejected
                        // give 2 cards.
                        KapaiDetailAccessCard card = new KapaiDetailAccessCard(this, "KapaiDetailAccessCard");
                        card.setHost(host);
                        card.setKapaiId(kapaiId);
                        if (card.fillData(cardArray.optJSONObject(j))) {
                            card.setEventListener(getEventListener());
                            cards.add(card);
                        }
                    }
                    objCardDetail.setAccessCards(cards);
                }
                List<BaseCard> cardsMore = new ArrayList<>();
                //更多卡片
                JSONArray moreArray = objDetail.optJSONArray("showMore");
                // "showMore" follows the same rules as "accesses", including the empty default
                // list when the key is missing.
                if (moreArray != null) {
                    for (int j = 0; j < moreArray.length(); ++j) {
                        KapaiDetailMoreItemCard card = new KapaiDetailMoreItemCard(this, "KapaiDetailMoreItemCard");
                        card.setHost(host);
                        card.setKapaiId(kapaiId);
                        if (card.fillData(moreArray.optJSONObject(j))) {
                            card.setEventListener(getEventListener());
                            cardsMore.add(card);
                        }
                    }
                    objCardDetail.setMoreCards(cardsMore);
                }
                cardDetails.add(objCardDetail);
            }
        }
    }

    public ArrayList<CardDetail> getCardDetails() {
        return cardDetails;
    }

    /**
     * Only caches the values; jsonData is not touched until applyPendingUpgrade runs.
     */
    public void setPendingUpgrade(KapaiDetailInfo kapai, KapaiDetailUpgradeInfo upgrade, int position) {
        this.kapaiInfo = kapai;
        this.upgradeInfo = upgrade;
        this.selectedPosition = position;
    }

    @Override
    public boolean isPullRefreshEnabled() {
        return true;
    }

    /**
     * 更新数据
     */
    @Override
    public void applyPendingUpgrade() {
        // All three cached values must be set; otherwise the method only calls the superclass.
        if (kapaiInfo != null && upgradeInfo != null && selectedPosition >= 0) {
            JSONObject upgrade = upgradeInfo.toJson();
            try {
                JSONArray array = jsonData.optJSONArray("cardDetails");
                // The position indexes the raw JSON array, not cardDetails. With 3 entries,
                // selectedPosition 3 fails the check and nothing is edited.
                if (array != null && array.length() > 0 && array.length() > selectedPosition) {
                    JSONObject detailObject = array.getJSONObject(selectedPosition);
                    JSONObject infoObj = detailObject.optJSONObject("cardInfo");
                    if (infoObj != null) {
                        // Only starLevel is copied from the cached info; the other cardInfo fields
                        // stay as the server sent them.
                        infoObj.put("starLevel", kapaiInfo.getStarLevel());
                    }

                    if (upgrade != null) {
                        // The whole "upgradeInfo" object is replaced, not merged.
                        detailObject.put("upgradeInfo", upgrade);
                    }
                }
            } catch (JSONException e) {
                // getJSONObject throws when the element at that position is not an object. The
                // exception is logged, and the cache below is still cleared.
                e.printStackTrace();
            }
            // The cache is cleared whether or not the edit succeeded, so a pending upgrade is
            // applied at most once.
            kapaiInfo = null;
            upgradeInfo = null;
            selectedPosition = -1;
        }
        // The superclass call comes after the edits above, so it sees the modified jsonData.
        super.applyPendingUpgrade();
    }

    public int getDetailPosition() {
        return detailPosition;
    }

    /**
     * Holds one card's parsed info, upgrade and two card lists. The lists start empty and become
     * null only if a setter is given null.
     */
    public static class CardDetail {
        private KapaiDetailInfo kapai;
        private KapaiDetailUpgradeInfo upgrade;
        private List<BaseCard> accessCards = new ArrayList<>();
        private List<BaseCard> moreCards = new ArrayList<>();

        public KapaiDetailInfo getKapai() {
            return kapai;
        }

        public void setKapai(KapaiDetailInfo kapai) {
            this.kapai = kapai;
        }

        public KapaiDetailUpgradeInfo getUpgrade() {
            return upgrade;
        }

        public void setUpgrade(KapaiDetailUpgradeInfo upgrade) {
            this.upgrade = upgrade;
        }

        public List<BaseCard> getAccessCards() {
            return accessCards;
        }

        public void setAccessCards(List<BaseCard> accessCards) {
            this.accessCards = accessCards;
        }

        public List<BaseCard> getMoreCards() {
            return moreCards;
        }

        public void setMoreCards(List<BaseCard> moreCards) {
            this.moreCards = moreCards;
        }
    }
}
