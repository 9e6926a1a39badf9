/*
 * Renders a pinned live-broadcast card on the find page from a FindPageLiveItem. parseData builds
 * the item from the JSON and rejects it once its close time has passed. attachView fills the
 * title, intro, nickname, living badge and author mark from that item, loads the avatar and cover
 * images, wires two click handlers and logs an exposure. attachView dereferences liveItem, so it
 * relies on a successful parseData having run first. Stats use the origin code of cardType() 18,
 * which matches the top-card factory.
 */
package com.qq.reader.module.findpage.card;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.findpage.storage.FindPageCodes;
import com.qq.reader.module.findpage.model.FindPageLiveItem;
import com.qq.reader.module.findpage.card.base.TopCard;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPageTopLiveCard extends FindPageBaseCard implements TopCard {

    /**
     * Set only by parseData. attachView and both click listeners read it, and the listeners read
     * it at click time rather than at bind time.
     */
    FindPageLiveItem liveItem;

    public FindPageTopLiveCard(BaseNativePage basepage, String str) {
        super(basepage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_live_card_layout;
    }

    /**
     * Each parse replaces liveItem. getCloseTime(), already in milliseconds, is compared directly
     * with System.currentTimeMillis().
     */
    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Null JSON returns false and leaves any earlier liveItem in place.
        if (json != null) {
            liveItem = new FindPageLiveItem();
            liveItem.parseData(json);
            long closeTime = liveItem.getCloseTime();
            if(System.currentTimeMillis() > closeTime){
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void attachView() {
        final ImageView live_cover = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.find_live_cover);
        final TextView live_title = (TextView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.find_live_title);
        final TextView live_intro = (TextView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.find_live_intro);
        final TextView tv_username = (TextView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.live_name);
        final ImageView iv_avatar = (ImageView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.avatar_img);
        final ImageView iv_author_mark = (ImageView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.iv_author_mark);
        final ImageView living = (ImageView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.findpage_top_living_img);
        View liveview = ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.find_live_view);
        // Each text field is hidden when empty, so the layout collapses instead of showing a blank
        // line. The title also gets the highlighted prefix from reSetTitle.
        if (!TextUtils.isEmpty(liveItem.getTitle())) {
            live_title.setText(reSetTitle(liveItem.getTitle()));
            live_title.setVisibility(View.VISIBLE);
        } else {
            live_title.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(liveItem.getIntro())) {
            live_intro.setText(liveItem.getIntro());
            live_intro.setVisibility(View.VISIBLE);
        } else {
            live_intro.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(liveItem.getNickname())) {
            tv_username.setText(liveItem.getNickname());
            tv_username.setVisibility(View.VISIBLE);
        } else {
            tv_username.setVisibility(View.GONE);
        }
        // Only a liveState of 1 shows the living badge, and any other value, including 0, hides
        // it. isAuthor follows the same rule below.
        if(liveItem.getLiveState() ==1){
            living.setVisibility(View.VISIBLE);
        } else {
            living.setVisibility(View.GONE);
        }
        if (liveItem.getIsAuthor() == 1) {
            iv_author_mark.setVisibility(View.VISIBLE);
        } else {
            iv_author_mark.setVisibility(View.GONE);
        }
        View dividerTop = ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_divider);
        if(dividerTop != null){
            dividerTop.setVisibility(View.GONE);
        }
        // The avatar uses the local-store cover options and the cover uses the loading options.
        // Both loaders are tied to the listener's activity.
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(liveItem.getIcon(), iv_avatar, ImageOptionsProvider.getInstance().getLocalStoreCoverOptions());
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(liveItem.getImageUrl(), live_cover, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        liveview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener or an empty URL, a tap only reaches the StatProxy call. The
                // click event is logged only after excuteURL returns without throwing.
                if (getEvnetListener() != null && !TextUtils.isEmpty(liveItem.getUrl())) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), liveItem.getUrl());
                        doClcickStats();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                StatProxy.onClick(v);
            }
        });
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAuthor is true only when getIsAuthor() is exactly 1.
                boolean isAuthor = (liveItem.getIsAuthor() == 1) ? true : false;
                JumpUtil.jumpToUserPage(
                              getEvnetListener().getFromActivity(), isAuthor, liveItem.getAuthorId()
                                      + "", liveItem.getNickname(), liveItem.getIcon());
                StatProxy.onClick(v);
            }
        });
        doStatExposure();
    }

    /**
     * Returns an empty string for empty input. Otherwise it puts a fixed tag before the title and
     * colors only that tag. The tag is 5 characters, so the title "abc" gives 8 characters, with
     * the span over indices 0 to 4.
     */
    private CharSequence reSetTitle(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            return "";
        }
        SpannableString styleString = new SpannableString("[置顶] " + paramString);
        try {
            styleString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9595")), 0, "[置顶] ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }catch (Exception e){
            // the title is shown without highlight
        }
        return styleString;
    }

    /**
     * 18 is the type the top-card factory maps to this class, and it also selects the origin code
     * for both stat events.
     */
    public int cardType() {
        return 18;
    }

    private void doStatExposure(){
        Map<String, String> mParam = new HashMap<String, String>();
        mParam.put("origin", FindPageCodes.toCode(cardType()));
        RDM.stat("event_C302", mParam, ReaderApplication.getApplicationImp());
    }

    /**
     * Sent from the cover click only after a successful URL jump. It shares its origin code with
     * the exposure event above.
     */
    private void doClcickStats() {
        Map<String, String> mParam = new HashMap<String, String>();
        mParam.put("origin", FindPageCodes.toCode(cardType()));
        RDM.stat("event_C303", mParam, ReaderApplication.getApplicationImp());
    }
}
