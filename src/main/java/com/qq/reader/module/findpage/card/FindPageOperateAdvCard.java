/*
 * Shows one promoted entry on the discovery page: a cover image, title, intro, and the poster's
 * avatar and nickname, all taken from a single FindPageNormalItem parsed from the card JSON.
 * Tapping the main area runs the item's URL through URLCenter. Tapping the avatar or name opens
 * the poster's user page. attachView reads advItem without a null check, so parseData must have
 * run and succeeded first. Each attach records an exposure stat, and each main-area tap a click
 * stat, keyed by queue position, origin and item id.
 */
package com.qq.reader.module.findpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.findpage.model.FindPageNormalItem;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;

import org.json.JSONObject;

public class FindPageOperateAdvCard extends FindPageBaseCard {
    FindPageNormalItem advItem;
    /**
     * Shared by the avatar and nickname views. isAuthor is true only when getIsAuthor returns 1,
     * and the author id is passed as a string. With advItem unset, only the click stat is
     * recorded.
     */
    View.OnClickListener userInfoClick = new View.OnClickListener() {
        public void onClick(View view) {
            boolean isAuthor = true;
            if (FindPageOperateAdvCard.this.advItem != null) {
                if (FindPageOperateAdvCard.this.advItem.getIsAuthor() != 1) {
                    isAuthor = false;
                }
                JumpUtil.jumpToUserPage(FindPageOperateAdvCard.this.getEvnetListener().getFromActivity(), isAuthor, FindPageOperateAdvCard.this.advItem.getAuthorId() + "", FindPageOperateAdvCard.this.advItem.getNickname(), FindPageOperateAdvCard.this.advItem.getIcon());
                RDM.stat("event_C319", null, ReaderApplication.getApplicationImp());
            }
            StatProxy.onClick(view);
        }
    };

    public int getResLayoutId() {
        return R.layout.findpage_operateadv_card_layout;
    }

    /**
     * cardId goes to the base card as its type. No JSON string is stored here.
     */
    public FindPageOperateAdvCard(BaseNativePage nativePage, String cardId, String cardDbId, int queueIndex) {
        super(nativePage, cardId);
        mCardDbId = cardDbId;
        mQueueIndex = queueIndex;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // Any non-null object yields true; FindPageNormalItem.parseData decides which fields get
        // filled.
        if (jSONObject == null) {
            return false;
        }
        this.advItem = new FindPageNormalItem();
        this.advItem.parseData(jSONObject);
        return true;
    }

    public void attachView() {
        ImageView coverView = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.operateadv_cover);
        TextView titleView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.operateadv_title);
        TextView introView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.operateadv_intro);
        TextView nameView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.operateadv_name);
        ImageView avatarView = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.avatar_img);
        View clickArea = ViewHolderUtils.findCachedView(getCardRootView(), R.id.operateadv_view);
        // Title, intro and nickname each hide when empty, so a partly filled item leaves no blank
        // text views.
        if (!TextUtils.isEmpty(this.advItem.getTitle())) {
            titleView.setText(this.advItem.getTitle());
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(this.advItem.getIntro())) {
            introView.setText(this.advItem.getIntro());
            introView.setVisibility(View.VISIBLE);
        } else {
            introView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(this.advItem.getNickname())) {
            nameView.setText(this.advItem.getNickname());
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
        }
        // The divider may be absent from the layout, so handlerDivider only runs when the view
        // exists.
        View divider = ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_divider);
        if (divider != null) {
            handlerDivider(divider);
        }
        // The avatar uses the local-store cover options and the cover uses the loading options.
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(this.advItem.getIcon(), avatarView, ImageOptionsProvider.getInstance().getLocalStoreCoverOptions());
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(this.advItem.getImageUrl(), coverView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        clickArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The URL runs only with a listener and a non-empty URL, and a failure is printed.
                // The click stat below is recorded either way.
                if (!(FindPageOperateAdvCard.this.getEvnetListener() == null || TextUtils.isEmpty(FindPageOperateAdvCard.this.advItem.getUrl()))) {
                    try {
                        URLCenter.excuteURL(FindPageOperateAdvCard.this.getEvnetListener().getFromActivity(), FindPageOperateAdvCard.this.advItem.getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                HashMap hashMap = new HashMap();
                hashMap.put("origin", FindPageOperateAdvCard.this.mQueueIndex + "");
                hashMap.put("cl", FindPageOperateAdvCard.this.advItem.getOrigin());
                hashMap.put("ad_id", FindPageOperateAdvCard.this.advItem.getId());
                RDM.stat("event_C318", hashMap, ReaderApplication.getApplicationImp());
                StatProxy.onClick(view);
            }
        });
        avatarView.setOnClickListener(this.userInfoClick);
        nameView.setOnClickListener(this.userInfoClick);
        // Exposure stat with the same keys as the click stat, recorded on every attach.
        HashMap hashMap = new HashMap();
        hashMap.put("origin", mQueueIndex + "");
        hashMap.put("cl", this.advItem.getOrigin());
        hashMap.put("ad_id", this.advItem.getId());
        RDM.stat("event_C317", hashMap, ReaderApplication.getApplicationImp());
    }
}
