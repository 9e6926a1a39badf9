/*
 * Renders one recommended book inside the feed. A view model given to bindViewModel is filled from
 * JSON by parseData, and attachView then fills the title bar, book row and divider and reports
 * exposure. The title's right icon opens a masked popup with dislike actions. When a dislike
 * succeeds it closes the popup, sends stats and may ask the page listener to remove this card. The
 * tag id and position, set from outside, decide which page keys and which index the click and
 * exposure stats carry.
 */
package com.qq.reader.module.feed.card;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.report.ChildCountReporter;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.card.base.CardViewModelBase;
import com.qq.reader.module.bookstore.qnative.card.book.BaseBookCard;
import com.qq.reader.module.bookstore.qnative.card.book.BookItemCard;
import com.qq.reader.module.bookstore.qnative.card.book.GuessLikeCard;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.subtab.dynamic.DynamicRecommendPage;
import com.qq.reader.module.feed.subtab.recommend.page.RecommendPage;
import com.qq.reader.module.feed.subtab.recommend.page.TagGatherPage;
import com.qq.reader.module.feed.widget.FeedRecommendGuessLikeMoreContentView;
import com.qq.reader.module.feed.widget.MaskPopupWindow;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.mask.MaskUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedRecommendSingleBookCard extends FeedBaseCard {
    /**
     * Holds either a GuessLikeCard or a BookItemCard. It stays null when bindViewModel gets any
     * other type, and then attachView draws nothing and parseData skips parsing.
     */
    private BaseBookCard mCardModel;
    private View divider;
    /**
     * A non-empty tag id switches the click and exposure events to the label page keys, with this
     * id sent as pdid.
     */
    private String mTagId = "";
    /**
     * Item index sent with the tag-page stats; it stays -1 until setPos is called.
     */
    private int mPos = -1;


    public void setTagId(String id) {
        mTagId = id;
    }

    public void setPos(int pos) {
        mPos = pos;
    }

    public FeedRecommendSingleBookCard(BaseNativePage page, String evtId) {
        super(page, evtId);
        this.mDataState = 1001;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_single_book;
    }

    @Override
    public void attachView() {
        if (null != mCardModel) {
            UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_title);
            // With no card info the title bar is hidden, but its right-icon listener is still set
            // below.
            if (null != mCardModel.getCardInfo()) {
                cardTitle.setVisibility(View.VISIBLE);
                cardTitle.setTitleInfo(mCardModel.getCardInfo());
            } else {
                cardTitle.setVisibility(View.GONE);
            }

            cardTitle.setRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup needs an activity, so nothing opens without a listener and its
                    // activity; the click is still reported at the end.
                    EventListener listener = FeedRecommendSingleBookCard.this.getEvnetListener();
                    if (listener != null) {
                        Activity activity = listener.getFromActivity();
                        if (activity != null) {
                            final MaskPopupWindow window = new MaskPopupWindow(activity);
                            LayoutInflater inflater = LayoutInflater.from(activity);
                            // Both layouts are inflated first: one sits below the icon and one
                            // above it, and the choice is made once the down layout's height is
                            // known.
                            View viewDown = inflater.inflate(R.layout.feed_recommend_guess_like_right_popupview_down_layout, null);
                            View viewUp = inflater.inflate(R.layout.feed_recommend_guess_like_right_popupview_up_layout, null);
                            ImageView downArrow = (ImageView) viewDown.findViewById(R.id.iv_arrow);
                            ImageView upArrow = (ImageView) viewUp.findViewById(R.id.iv_arrow);
                            MaskUtils.applyNightFilter(downArrow);
                            MaskUtils.applyNightFilter(upArrow);
                            // The down layout gets its dislike handlers here; the up layout gets
                            // them only if it is chosen below.
                            setMoreContent(viewDown, window);
                            int[] location = new int[2];
                            v.getLocationOnScreen(location);
                            View maskView = new View(activity);
                            maskView.setBackgroundColor(0x80141414); // 半透明
                            window.setMaskView(maskView);
                            // The mask is shown on the icon's window token before the popup itself
                            // appears.
                            window.showMask(v.getWindowToken());
                            window.setOutsideTouchable(true);
                            window.setFocusable(true);
                            // PopupWindow needs a non-null background for outside touches to
                            // dismiss it on older platform versions.
                            BitmapDrawable dw = new BitmapDrawable();
                            window.setBackgroundDrawable(dw);
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            // Measuring with zero specs (UNSPECIFIED) gives the layout's natural
                            // height, so it can be compared before the view is attached.
                            viewDown.measure(0, 0);
                            window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                            window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                            // The popup flips upward when it would reach the screen bottom. For
                            // example, an icon at y=1800 with a 300px down layout on a 1920px
                            // screen gives 2100 >= 1920, so the up layout is used.
                            if (location[1] + viewDown.getMeasuredHeight() >= AppConfig.screenHeight) {
                                //show view up
                                setMoreContent(viewUp, window);
                                window.setContentView(viewUp);
                                // Shifts left by 213dp plus 32px from the icon, and up by 6dp plus
                                // the down layout's measured height, so the popup sits above the
                                // icon.
                                window.showAsDropDown(v, -(DisplayUtils.dip2px(213f) + 32), -DisplayUtils.dip2px(6f) - viewDown.getMeasuredHeight());
                            } else {
                                //show view down
                                window.setContentView(viewDown);
                                // Same horizontal shift, raised only 6dp.
                                window.showAsDropDown(v, -(DisplayUtils.dip2px(213f) + 32), -DisplayUtils.dip2px(6f));
                            }
                        }
                    }
                    StatProxy.onClick(v);
                }
            });

            SingleBookItemView bookItemView = (SingleBookItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_content);
            bookItemView.setViewData(mCardModel.getBookInfo());

            bookItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mCardModel && null != FeedRecommendSingleBookCard.this.getEvnetListener()) {
                        try {
                            // Opens book detail by the model's origin and title. Any exception
                            // from the jump or the stats below is swallowed, so the click is still
                            // reported.
                            JumpUtil.goBookDetail(FeedRecommendSingleBookCard.this.getEvnetListener().getFromActivity(),
                                    mCardModel.getOrigin(),
                                    mCardModel.getTitle(), (Bundle) null, (JumpActivityParameter) null);
                            rdmClick(mCardModel.getTitle());
                            // Item-click stats go out only on a TagGatherPage; every page gets the
                            // RDM click event above.
                            if (FeedRecommendSingleBookCard.this.getBindPage() instanceof TagGatherPage) {
                                statItemClick("jump", "bid", mCardModel.getOrigin(), mPos);
                            }
                        } catch (Exception e) {

                        }
                    }
                    StatProxy.onClick(v);
                }
            });
            ChildCountReporter.report((Object) getCardId());
            divider = ViewHolderUtils.findCachedView(
                    getCardRootView(), R.id.qr_card_common_divider);
            // Divider visibility depends on getPosition, so it is worked out again on each attach.
            handleDivider();
            // Exposure is reported each time attachView runs with a bound model.
            cardExposure();

        }
    }

    /**
     * Binds book data only when mCardModel is a GuessLikeCard. The dislike results
     * dismiss the popup and send stats only on success.
     */
    private void setMoreContent(View view, MaskPopupWindow window) {
        FeedRecommendGuessLikeMoreContentView moreContentView = (FeedRecommendGuessLikeMoreContentView) view.findViewById(R.id.rl_feed_recommend_guess_like_more_content);
        moreContentView.setListener(new FeedRecommendGuessLikeMoreContentView.DislikeListener() {
            @Override
            public void onDislike(boolean isSuccess, String bookId, String url) {
                if (isSuccess) {
                    if (window != null) {
                        window.dismiss();
                    }
                    // Stats use the book id and url from the dislike view, and position -1 instead
                    // of mPos.
                    statItemClick(url, "bid", bookId, -1);
                }
            }

            @Override
            public void onSupplyBook(JSONObject json) {
            }

            @Override
            public void onDislikeReason(boolean isSuccess, String bookId, String url, String tips) {
                if (isSuccess) {
                    if (window != null) {
                        window.dismiss();
                    }

                    // A non-empty tip is shown as a short toast on the application context.
                    if (!TextUtils.isEmpty(tips)) {
                        CustomToast.makeToast(ReaderApplication.getApplicationImp(), tips, Toast.LENGTH_SHORT).show();
                    }

                    Bundle bundle = new Bundle();
                    // Asks the page to drop this card from the flow, keyed by the card id rather
                    // than the disliked book id.
                    bundle.putString("KEY_ACTION", "action_feed_recommend_info_flow_remove");
                    bundle.putString("bid", getCardId());
                    FeedRecommendSingleBookCard.this.getEvnetListener().doFunction(bundle);
                    statItemClick(url, "bid", bookId, -1);
                }
            }


            @Override
            public boolean shouldRemove() {
                return false;
            }
        });
        if (mCardModel instanceof GuessLikeCard) {
            moreContentView.bindBook(((GuessLikeCard) mCardModel).getBookData());
        }
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        if (mCardModel != null) {
            mCardModel.parse(object);
            // Stat info and column id both come from the model's intro, so each parse refreshes
            // them.
            mCardStatInfo = new ClassStatInfo(mCardModel.getIntro());
            setColumnId(mCardModel.getIntro());
            return true;
        }
        return true;
    }

    @Override
    protected void analysisStatData(JSONObject obj) {
        super.analysisStatData(obj);
    }

    @Override
    public void bindViewModel(CardViewModelBase cardViewModel) {
        // Any other model type leaves the previous mCardModel in place.
        if (cardViewModel instanceof GuessLikeCard) {
            mCardModel = (GuessLikeCard) cardViewModel;
        } else if (cardViewModel instanceof BookItemCard) {
            mCardModel = (BookItemCard) cardViewModel;
        }
    }

    private void rdmClick(String data) {
        // An empty title sends no click event.
        if (!TextUtils.isEmpty(data)) {
            HashMap<String, String> map = new HashMap<String, String>();
            if (TextUtils.isEmpty(mTagId)) {
                // Pages are matched by exact class name, so a subclass of either page matches
                // neither branch and the event goes out without pn or pdid.
                if (getBindPage().getClass().getName().equals(DynamicRecommendPage.class.getName())) {
                    map.put("pn", "pn_featured_feed_flow");
                    map.put("pdid", ((DynamicRecommendPage) getBindPage()).getPageId());
                } else if (getBindPage().getClass().getName().equals(RecommendPage.class.getName())) {
                    map.put("pn", "pn_featured_feed");
                    map.put("pdid", "pn_featured_feed");
                }

            } else {
                map.put("pn", "pn_feed_label");
                map.put("pdid", mTagId);
            }
            // dis carries the current time in milliseconds as a decimal string, and stat_params
            // the raw title.
            map.put("dis", System.currentTimeMillis() + "");
            map.put("stat_params", data);
            RDM.stat("event_feed_click", map,
                    ReaderApplication.getApplicationImp());

        }
    }

    private void rdmShow(String data) {
        // Same keys and page rules as rdmClick, but sent as an exposure event.
        if (!TextUtils.isEmpty(data)) {
            HashMap<String, String> map = new HashMap<String, String>();
            if (TextUtils.isEmpty(mTagId)) {
                if (getBindPage().getClass().getName().equals(DynamicRecommendPage.class.getName())) {
                    map.put("pn", "pn_featured_feed_flow");
                    map.put("pdid", ((DynamicRecommendPage) getBindPage()).getPageId());
                } else if (getBindPage().getClass().getName().equals(RecommendPage.class.getName())) {
                    map.put("pn", "pn_featured_feed");
                    map.put("pdid", "pn_featured_feed");
                }

            } else {
                map.put("pn", "pn_feed_label");
                map.put("pdid", mTagId);
            }
            map.put("dis", System.currentTimeMillis() + "");
            map.put("stat_params", data);
            RDM.stat("event_feed_exposure", map,
                    ReaderApplication.getApplicationImp());

        }
    }

    public void handleDivider() {
        // Must run after attachView has looked up divider. Guess-like cards hide it only at
        // position 1, book-item cards always hide it, and other models leave it unchanged.
        if (mCardModel instanceof GuessLikeCard) {
            if (getPosition() == 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        } else if (mCardModel instanceof BookItemCard) {
            divider.setVisibility(View.GONE);
        }
    }


    @Override
    public void cardExposure() {
        try {
            // On a RecommendPage, exposure is sent only while the page reports more data. On a
            // TagGatherPage it goes through the item-exposure stat with mPos.
            if (getBindPage() instanceof RecommendPage) {
                RecommendPage recommendPage = (RecommendPage) getBindPage();
                if (recommendPage != null) {
                    if (recommendPage.getHasMore()) {
                        rdmShow(mCardModel.getTitle());
                    }
                }
            } else if (getBindPage() instanceof TagGatherPage) {
                statItemExposure("jump", "bid", mCardModel.getOrigin(), mPos);
            }
        } catch (Exception e) {
            // Any failure, such as one from a null model, is printed instead of thrown.
            e.printStackTrace();
        }
    }
}
