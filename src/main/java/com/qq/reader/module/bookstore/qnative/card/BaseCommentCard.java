/*
 * Base for comment cards. It holds a ctype fixed at construction, group and signal strings set by
 * callers, and a kols string read from a comment's "user" object. parseKols has to run before
 * showKolLayout, which fills the cached KOL view from kols or hides it when kols is empty.
 */
package com.qq.reader.module.bookstore.qnative.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.widget.kol.KOLLayout;

import org.json.JSONObject;

public abstract class BaseCommentCard extends BaseCard {

    protected String TAG = getClass().getSimpleName();
    protected String kols;
    /**
     * Only the constructor assigns this, so it stays 0 unless a ctype is passed in.
     */
    private int mCtype = 0;
    private String mGroup;
    private String mSignal;

    public int getCtype() {
        return this.mCtype;
    }

    public int getFloorIndex() {
        return 0;
    }

    public BaseCommentCard(BaseNativePage baseNativePage, String str, int ctype) {
        super(baseNativePage, str);
        mCtype = ctype;
    }

    public String getSignal() {
        return this.mSignal;
    }

    public void setSignal(String signal) {
        this.mSignal = signal;
    }

    public String getGroup() {
        return this.mGroup;
    }

    public void setGroup(String group) {
        this.mGroup = group;
    }

    public void parseKols(JSONObject jSONObject) {
        // The value is reset first, so a card parsed again never keeps an old value when "user" or
        // "kols" is absent; optString gives an empty string for a missing key.
        this.kols = "";
        if (jSONObject != null) {
            JSONObject optJSONObject = jSONObject.optJSONObject("user");
            if (optJSONObject != null) {
                this.kols = optJSONObject.optString("kols");
            }
        }
    }

    public void showKolLayout(int userType) {
        if (!TextUtils.isEmpty(this.kols)) {
            // The lookup goes through getCardRootView, so the card's view must already be bound.
            // If no kollayout view is found, nothing is filled, and the method returns without
            // hiding anything.
            KOLLayout kOLLayout = (KOLLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.kollayout);
            if (kOLLayout != null) {
                kOLLayout.setFromActivity(getEvnetListener().getFromActivity());
                kOLLayout.setData(this.kols, userType);
            }
            return;
        }
        hideKollayout();
    }

    public void hideKollayout() {
        KOLLayout kOLLayout = (KOLLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.kollayout);
        if (kOLLayout != null) {
            kOLLayout.setVisibility(View.GONE);
        }
    }
}
