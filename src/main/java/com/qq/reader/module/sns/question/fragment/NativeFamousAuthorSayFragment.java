/*
 * Shows a swipe-refresh card list with its own layout. When the held page's first card is a
 * FamousAuthorBannerCard, the banner is started on resume and stopped on pause, so it cycles only
 * while the fragment is in the foreground. Nothing happens if there is no page, the page has no
 * cards, or the first card is of another type.
 */
package com.qq.reader.module.sns.question.fragment;

import android.os.Bundle;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.sns.question.card.FamousAuthorBannerCard;

import java.util.List;

public class NativeFamousAuthorSayFragment extends NativeCommonSwipeRefreshListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.famousauthorsaylist_layout;
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    protected void initListViews(View view) {
        super.initListViews(view);
    }


    @Override
    public void IOnResume() {
        super.IOnResume();
        if (mHoldPage != null) {
            List<BaseCard> baseCards = mHoldPage.getCards();
            // Only the first card is checked, so a banner card at any other position is never
            // started or stopped.
            if (baseCards.size() > 0) {
                BaseCard baseCard = baseCards.get(0);
                if (baseCard instanceof FamousAuthorBannerCard) {
                    ((FamousAuthorBannerCard) baseCard).startBanner();
                }
            }
        }
    }

    @Override
    public void IOnPause() {
        // Mirrors IOnResume, so a banner started on resume stops cycling while the fragment is
        // paused.
        super.IOnPause();
        if (mHoldPage != null) {
            List<BaseCard> baseCards = mHoldPage.getCards();
            if (baseCards.size() > 0) {
                BaseCard baseCard = baseCards.get(0);
                if (baseCard instanceof FamousAuthorBannerCard) {
                    ((FamousAuthorBannerCard) baseCard).stopBanner();
                }
            }
        }
    }
}
