/*
 * Shows a fan-club card with up to two task gifts, under a title that shows the user's usable fan
 * value and a help link. parseData stores the title, fan value, help qurl and "more" flag, plus
 * the first two entries of "giftlist". It marks the card empty when that list is missing or has no
 * entries, and it always returns true. attachView hides the divider at position 1 and fills the
 * title. It wires the "more" button to the gift list for mFromBid and the constructor's ctype. It
 * then shows either the empty placeholder or the two gift views.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.content.Context;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.fansclub.views.FansCardTitleView;
import com.qq.reader.module.sns.fansclub.views.FansGiftItemView;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务礼物卡片
 */
public class FansTaskGiftCard extends BaseCard {
    /**
     * Passed unchanged to the gift-list jump when "more" is tapped.
     */
    private int mCtype;
    private String title;//标题
    private int more;//是否显示更多 
    private int fansusableValue;//粉丝值
    private String helpqurl;//帮助中心地址
    private JSONObject leftGift;//左侧礼物
    private JSONObject rightGift;//右侧礼物
    /**
     * Chooses between the gift entrance and the empty placeholder in attachView.
     */
    private boolean isEmpty;

    /**
     * 构造函数
     * @param bindPage 主页面
     * @param cardType 卡片类型
     * @param ctype 类型
     */
    public FansTaskGiftCard(BaseNativePage bindPage, String cardType,int ctype) {
        super(bindPage, cardType);
        mCtype = ctype;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fansclub_task_gift_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        fansusableValue = jsonObject.optInt("fansusable");
        more = jsonObject.optInt("more");
        title = jsonObject.optString("title");
        helpqurl = jsonObject.optString("helpqurl");
        JSONArray arr = jsonObject.optJSONArray("giftlist");
        if(arr != null && arr.length() > 0) {
            isEmpty = false;
            leftGift = arr.optJSONObject(0);
            // A one-element list leaves rightGift null; any entries after the second are ignored.
            rightGift = arr.length() >= 2 ? arr.optJSONObject(1) : null;
        }else {
            isEmpty = true;
        }
        // Always true, so the card is kept even with no gifts; that case is covered by the empty
        // placeholder instead.
        return true;
    }

    @Override
    public void attachView() {
        View rootView = getCardRootView();
        FansCardTitleView titleView = (FansCardTitleView) ViewHolderUtils.findCachedView(rootView, R.id.fans_title);
        FansGiftItemView leftGiftView = (FansGiftItemView) ViewHolderUtils.findCachedView(rootView, R.id.fans_gift_left);
        FansGiftItemView rightGiftView = (FansGiftItemView) ViewHolderUtils.findCachedView(rootView, R.id.fans_gift_right);
        View divider = ViewHolderUtils.findCachedView(rootView, R.id.localstore_adv_divider);
        View giftEntrance = ViewHolderUtils.findCachedView(rootView, R.id.gift_entrance);
        View giftEmpty = ViewHolderUtils.findCachedView(rootView, R.id.gift_empty);
        View more_view_right = ViewHolderUtils.findCachedView(rootView, R.id.more_view);
        if (getPosition() == 1) { // 第一个卡片不显示分隔线
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        fillTitleData(titleView);
        titleView.setToTitleRight();
        // Only the exact value 1 shows the button. Otherwise it is GONE, although the click
        // listener below is still attached.
        more_view_right.setVisibility(more == 1 ? View.VISIBLE : View.GONE);
        more_view_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an event listener, there is no activity to jump from, so the jump and
                // its event are skipped, but the click is still recorded by StatProxy.
                if (getEvnetListener() != null) {
                    JumpUtil.goToGiftList(getEvnetListener().getFromActivity(), String.valueOf(mFromBid), mCtype, null);
                    RDM.stat("event_Z241", null, ReaderApplication.getApplicationImp());
                }
                StatProxy.onClick(v);
            }
        });
        if(isEmpty) {
            giftEntrance.setVisibility(View.GONE);
            giftEmpty.setVisibility(View.VISIBLE);
        }else {
            giftEntrance.setVisibility(View.VISIBLE);
            giftEmpty.setVisibility(View.GONE);
            // Each gift view's visibility follows bindGift's return value: true shows the view,
            // false hides it with GONE.
            leftGiftView.setVisibility(leftGiftView.bindGift(FansTaskGiftCard.this,leftGift,getEvnetListener()) ? View.VISIBLE : View.GONE);
            rightGiftView.setVisibility(rightGiftView.bindGift(FansTaskGiftCard.this,rightGift,getEvnetListener()) ? View.VISIBLE : View.GONE);
        }
        //给任务栏中礼物入口加点
        RDM.stat("event_Z239", null, ReaderApplication.getApplicationImp());
    }

    /**
     * 填充标题数据
     * @param titleView 标题View
     */
    private void fillTitleData(FansCardTitleView titleView) {
        Context context = ReaderApplication.getApplicationImp();
        FansCardTitleView.CardTitleData titleData = new FansCardTitleView.CardTitleData();
        titleData.text = title;
        // The fan-value intro appears only for a logged-in user, while the help icon is always
        // shown.
        titleData.showIntro = LoginManager.isLoggedIn();
        titleData.introText = context.getString(R.string.fans_task_fansvalue);
        // The raw number is shown as text, e.g. 30 becomes "30".
        titleData.introValueText = String.valueOf(fansusableValue);
        titleData.showIntroHelp = true;
        titleData.introHelpListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from opening the help URL is caught and printed, so the click is
                // still recorded afterwards.
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), helpqurl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatProxy.onClick(v);
            }
        };
        titleView.bindData(titleData);
    }
}
