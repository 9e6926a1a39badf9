/*
 * Builds a feed card that shows up to three recommended books parsed from a JSON "data" array, or
 * one full-size book view when the card type is not GUESS_LIKE_COMMON and exactly one book was
 * parsed. parseData fills guessLikeBookModels, and attachView then creates one child view per
 * model in rlBookGroup and calls refreshView. refreshView binds item_0..item_2 and the
 * per-position "more" buttons. Those buttons open a dislike popup that removes a book from both
 * the view group and the model list at the same index, slides the remaining books left, and can
 * append a replacement through supplyBook. Exposure and click statistics are reported through RDM,
 * StatProxy and StatReporter.
 */
package com.qq.reader.module.feed.card;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.subtab.dynamic.DynamicRecommendPage;
import com.qq.reader.module.feed.subtab.recommend.model.DislikeReason;
import com.qq.reader.module.feed.subtab.recommend.fragment.FeedRecommendFragment;
import com.qq.reader.module.feed.subtab.recommend.page.RecommendPage;
import com.qq.reader.module.feed.widget.FeedRecommendGuessLikeBookItemView;
import com.qq.reader.module.feed.widget.FeedRecommendGuessLikeMoreContentView;
import com.qq.reader.module.feed.widget.FeedRecommendGuessLikeSingleBookItemView;
import com.qq.reader.module.feed.widget.MaskPopupWindow;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.mask.MaskUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedRecommendGuessLikeCard extends FeedBaseCard implements View.OnClickListener{

    /**
     * Outer container; attachView sets its top padding from FeedRecommendFragment.getmTopPadding
     * when the event listener is that fragment.
     */
    private RelativeLayout containner_rl;
    private RelativeLayout rlBookGroup;
    private ImageView ivBackground;
    /**
     * Children of rlBookGroup at indexes 0, 1 and 2, rebound by every refreshView call; null when
     * that index has no child.
     */
    private View item_0;
    private View item_1;
    private View item_2;
    /**
     * Left edges of the three slots, read in posted runnables after layout; the dislike handlers
     * use them as start and end x values when sliding books into a freed slot.
     */
    private float item_0_left;
    private float item_1_left;
    private float item_2_left;
    /**
     * Child count as of the last refreshView. A dislike handler removes a view before it reads
     * this field, so the value it sees is the count before removal; for example, 3 means two books
     * are left to slide.
     */
    private int bookSize = 3;
    /**
     * Holds the current slide animation, made anew for each slide. Its listener calls refreshView
     * when an animation ends.
     */
    private AnimatorSet animatorSet = new AnimatorSet();// 组合动画
    /**
     * Set by parseData when exactly one model was parsed; it selects the slide-off animation on
     * dislike and the replace-in-place path in supplyBook.
     */
    private boolean isSingleBook = false;

    private final int USER_DEGREE_NEW = 0;
    private final int USER_DEGREE_INTERMEDIATE = 1;
    private final int USER_DEGREE_OLD = 2;

    /**
     * Card type for which attachView never uses the single-book view and refreshView hides every
     * "more" button.
     */
    public static final String GUESS_LIKE_COMMON = "GUESS_LIKE_COMMON";
    /**
     * Filled by parseData from the top-level "title" and "intro" and from ext_info's "userdegree"
     * and "h5url".
     */
    private int mUserdegree;
    private String mTitle;
    private String mIntro;
    private String mOrigin;
    private String mUrl;
    /**
     * Book models in the same order as the children of rlBookGroup. Removals and appends keep the
     * list index and the child index equal, and the "more" handlers depend on that because they
     * look up a model by position.
     */
    private ArrayList<FeedRecommendGuessLikeBookItemView.GuessLikeBookData> guessLikeBookModels;

    public FeedRecommendGuessLikeCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
        mDataState = 1001;
        guessLikeBookModels = new ArrayList();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_recommend_guess_like;
    }

    @Override
    public void attachView() {
        // Views are looked up through the holder cache on the card root, so attachView can run
        // again on the same root; the group is emptied below before it is rebuilt.
        containner_rl = (RelativeLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.container_rl);
        if (getEvnetListener() instanceof FeedRecommendFragment) {
            FeedRecommendFragment feedRecommendFragment = (FeedRecommendFragment) getEvnetListener();
            containner_rl.setPadding(0, feedRecommendFragment.getmTopPadding(), 0, 0);
        }
        rlBookGroup = (RelativeLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.rl_feed_recommend_guess_book_group);
        // Clears children left from an earlier bind so that child indexes start at 0 and match
        // guessLikeBookModels.
        rlBookGroup.removeAllViews();
        ivBackground = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_feed_recommend_guess_like_background);

        // The single-book view fills the group with MATCH_PARENT and zero margins. Any other type,
        // or any other count, uses the three-slot layout.
        if (!getType().equals(GUESS_LIKE_COMMON) && guessLikeBookModels.size() == 1) {
            final FeedRecommendGuessLikeSingleBookItemView item0 = new FeedRecommendGuessLikeSingleBookItemView(getEvnetListener().getFromActivity());
            final FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData = guessLikeBookModels.get(0);
            item0.setViewData(bookData);
            bindClickListener(item0, bookData);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0,0,0,0);
            rlBookGroup.addView(item0, params);
            // getLeft is only meaningful after layout, so the read is posted to run once the view
            // has been laid out.
            item0.post(new Runnable() {
                @Override
                public void run() {
                    item_0_left = item0.getLeft();
                }
            });
        } else {
            // Each slot is added only if the list has a model for it. Models past index 2 get no
            // view but stay in the list.
            if(guessLikeBookModels.size() > 0) {
                FeedRecommendGuessLikeBookItemView item0 = new FeedRecommendGuessLikeBookItemView(getEvnetListener().getFromActivity());
                final FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData = guessLikeBookModels.get(0);
                item0.setViewData(bookData);
                bindClickListener(item0, bookData);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Slot 0 is aligned to the parent's left, slot 1 is centered and slot 2 is aligned
                // to the right, each with a 20 dp bottom margin.
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(0, 0, 0, DisplayUtils.dip2px(20f));
                rlBookGroup.addView(item0, params);
                item0.post(new Runnable() {
                    @Override
                    public void run() {
                        item_0_left = item0.getLeft();
                    }
                });
            }

            if(guessLikeBookModels.size() > 1) {
                FeedRecommendGuessLikeBookItemView item1 = new FeedRecommendGuessLikeBookItemView(getEvnetListener().getFromActivity());
                final FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData = guessLikeBookModels.get(1);
                item1.setViewData(bookData);
                bindClickListener(item1, bookData);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.setMargins(0, 0, 0, DisplayUtils.dip2px(20f));
                rlBookGroup.addView(item1, params);
                item1.post(new Runnable() {
                    @Override
                    public void run() {
                        item_1_left = item1.getLeft();
                    }
                });
            }

            if(guessLikeBookModels.size() > 2) {
                FeedRecommendGuessLikeBookItemView item2 = new FeedRecommendGuessLikeBookItemView(getEvnetListener().getFromActivity());
                final FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData = guessLikeBookModels.get(2);
                item2.setViewData(bookData);
                bindClickListener(item2, bookData);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(0, 0, 0, DisplayUtils.dip2px(20f));
                rlBookGroup.addView(item2, params);
                // The immediate read happens before layout; the posted runnable below replaces it
                // with the laid-out left edge.
                item_2_left = item2.getLeft();
                item2.post(new Runnable() {
                    @Override
                    public void run() {
                        item_2_left = item2.getLeft();
                    }
                });
            }
        }

        // Sends function_type 19 to the event listener before the views are bound.
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 19);
        getEvnetListener().doFunction(bundle);
        // refreshView must run after the children are added, because it reads the child count and
        // binds the "more" buttons by index.
        refreshView();

        // Reports exposure once the card views are built; the override below adds per-book
        // reports.
        cardExposure();
    }

    /**
     * Opens the book detail page for the bound book, passing its item id and the stat_params JSON
     * string kept as tag text. It then records the click through iGuessLikeBookStat. An exception
     * from either step is caught, and StatProxy.onClick runs in every case.
     */
    private void bindClickListener(final FeedRecommendGuessLikeBookItemView item0, final FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData) {
        item0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JumpUtil.goBookDetail(FeedRecommendGuessLikeCard.this.getEvnetListener().getFromActivity(), bookData.getItemId(), bookData.getTagText(), (Bundle) null, (JumpActivityParameter) null);
                    iGuessLikeBookStat.onBookClick(bookData);
                } catch (Exception e) {

                }
                StatProxy.onClick(v);
            }
        });
    }

    /**
     * Same click behavior as the overload above, for the full-size single-book view.
     */
    private void bindClickListener(final FeedRecommendGuessLikeSingleBookItemView item0, final FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData) {
        item0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JumpUtil.goBookDetail(FeedRecommendGuessLikeCard.this.getEvnetListener().getFromActivity(), bookData.getItemId(), bookData.getTagText(), (Bundle) null, (JumpActivityParameter) null);
                    iGuessLikeBookStat.onBookClick(bookData);
                } catch (Exception e) {

                }
                StatProxy.onClick(v);
            }
        });
    }

    /**
     * Returns false only for null input. Any non-null object returns true even without books; in
     * that case the previous models and isSingleBook are kept, because the list is cleared only
     * when "data" is a non-empty array.
     */
    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        if (jSONObject != null) {
            JSONArray bookArray;
            JSONObject str;
            if (jSONObject != null) {
                bookArray = jSONObject.optJSONArray("data");
                // Entries that are not JSON objects make parseGuessLikeBookModel return null and
                // are skipped, so the list can be shorter than the array.
                if(bookArray != null && bookArray.length() > 0) {
                    guessLikeBookModels.clear();
                    for (int i = 0; i < bookArray.length(); i++) {
                        FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData = parseGuessLikeBookModel(bookArray.optJSONObject(i));
                        if (bookData != null) {
                            guessLikeBookModels.add(bookData);
                        }
                    }
                    // Counts parsed models rather than array entries; for example, an array of two
                    // with one non-object entry gives isSingleBook true.
                    if(guessLikeBookModels.size() == 1) {
                        isSingleBook = true;
                    } else {
                        isSingleBook = false;
                    }
                }

                mTitle = jSONObject.optString("title");
                mIntro = jSONObject.optString("intro");
                // ext_info is optional; without it mUserdegree and mUrl keep their earlier values.
                str = jSONObject.optJSONObject("ext_info");
                if (str != null) {
                    mUserdegree = str.optInt("userdegree");
                    mUrl = str.optString("h5url");
                }
            }

            // The first book's subtitle becomes both the column id and the key of a new
            // ClassStatInfo used by the card's statistics.
            if(guessLikeBookModels != null && guessLikeBookModels.size() > 0){
                String columnId = guessLikeBookModels.get(0).getSubtitle();
                mCardStatInfo = new ClassStatInfo(columnId);
                setColumnId(columnId);
            }
            return true;
        }
        return false;
    }

    /**
     * Rebinds item_0..item_2 from the current children and attaches a "more" click handler to each
     * present slot. It runs after attach, after a view is removed without sliding, after a
     * supplied book is added, and at the end of every slide animation. The handlers read item_*
     * fields and bookSize when they fire, so those fields must describe the layout the user sees.
     */
    private void refreshView() {
        item_0 = null;
        item_1 = null;
        item_2 = null;

        // The count comes from the view group, not from the model list, so models without a view
        // do not count.
        bookSize = rlBookGroup.getChildCount();

        // With no books the group is hidden and the background shrinks to 145 dp. The original
        // height is stored in a view tag the first time only, so repeated empty refreshes do not
        // overwrite it with 145 dp.
        if(bookSize == 0) {
            rlBookGroup.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = ivBackground.getLayoutParams();
            if (ivBackground.getTag(R.id.iv_feed_recommend_guess_like_background) == null) {
                ivBackground.setTag(R.id.iv_feed_recommend_guess_like_background, params.height);
            }
            params.height = DisplayUtils.dip2px(145f);
            ivBackground.setLayoutParams(params);
        } else if (rlBookGroup.getVisibility() == View.GONE) {
            rlBookGroup.setVisibility(View.VISIBLE);
            Object height = ivBackground.getTag(R.id.iv_feed_recommend_guess_like_background);
            if (height != null) {
                ViewGroup.LayoutParams params = ivBackground.getLayoutParams();
                params.height = (Integer) height;
                ivBackground.setLayoutParams(params);
            }
        }

        if(bookSize > 0) {
            item_0 = rlBookGroup.getChildAt(0);
            ImageView ivMore = (ImageView) item_0.findViewById(R.id.iv_book_more);
            // For the common type the button is hidden, but its listener is still set below.
            if (getType().equals(GUESS_LIKE_COMMON)) {
                ivMore.setVisibility(View.GONE);
            }
            // The dislike popup for slot 0. It drops down from the button, and the popup content
            // calls back to remove, report or replace the book.
            ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Without a listener or an activity no popup can be shown, but the click is
                    // still passed to StatProxy.
                    EventListener listener = getEvnetListener();
                    if (listener == null) {
                        StatProxy.onClick(v);
                        return;
                    }
                    final Activity mActivity = listener.getFromActivity();
                    if (mActivity == null) {
                        StatProxy.onClick(v);
                        return;
                    }
                    final MaskPopupWindow mPopupWindow = new MaskPopupWindow(mActivity);
                    View contentView = LayoutInflater.from(mActivity).inflate(R.layout.feed_recommend_guess_like_left_popupview_down_layout, null);
                    MaskUtils.applyNightFilter((ImageView) contentView.findViewById(R.id.iv_arrow));
                    final FeedRecommendGuessLikeMoreContentView moreContentView = (FeedRecommendGuessLikeMoreContentView) contentView.findViewById(R.id.rl_feed_recommend_guess_like_more_content);
                    // Callbacks from the popup content. They capture this popup and the listener
                    // so that they can dismiss and notify after a choice.
                    moreContentView.setListener(new FeedRecommendGuessLikeMoreContentView.DislikeListener() {
                        @Override
                        public void onDislike(boolean isInNightMode, String bid, String statAction) {
                            // Acts only when the passed flag is true: it closes the popup and
                            // reports the action with the book id, but does not remove anything.
                            if (isInNightMode) {
                                if (mPopupWindow != null) {
                                    mPopupWindow.dismiss();
                                }
                                statItemClick(statAction, "bid", bid, -1);
                            }
                        }

                        @Override
                        public boolean shouldRemove() {
                            return true;
                        }

                        @Override
                        public void onDislikeReason(boolean isRemove, String bookId, String statAction, String toast) {
                            if(isRemove) {
                                if (!TextUtils.isEmpty(toast)) {
                                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), toast, Toast.LENGTH_SHORT).show();
                                }
                                // The view is hidden before removal, and the model is removed only
                                // if present, so the list and the children lose the same index.
                                if(!isSingleBook) {
                                    item_0.setVisibility(View.GONE);
                                    rlBookGroup.removeViewAt(0);
                                    if (guessLikeBookModels.size() > 0) {
                                        guessLikeBookModels.remove(0);
                                    }
                                } else {
                                    // Moves the view's x from 0 to -1080 over 500 ms.
                                    ObjectAnimator animator0 = getObjectAnimator(item_0, 0.0f, -1080.0f);
                                    animatorSet = new AnimatorSet();
                                    animatorSet.play(animator0);
                                    animatorSet.setDuration(500);
                                    animatorSet.start();
                                    // The listener is added after start. onAnimationEnd still
                                    // fires on a later frame and calls refreshView.
                                    animatorSet.addListener(animatorListener);
                                }

                                // A single non-single-mode book has no neighbors to slide, so
                                // refreshView runs at once. In single-book mode the animation
                                // listener refreshes later instead.
                                if(bookSize == 1) {
                                    if(!isSingleBook) {
                                        refreshView();
                                    }
                                } else if(bookSize == 2) {
                                    // Two books before removal: the old item_1 is now child 0 and
                                    // slides from the center slot's left edge to the left slot's
                                    // edge.
                                    ObjectAnimator animator0 = getObjectAnimator(item_1, item_1_left, item_0_left);
                                    animatorSet = new AnimatorSet();
                                    animatorSet.play(animator0);
                                    animatorSet.setDuration(500);
                                    animatorSet.start();
                                    animatorSet.addListener(animatorListener);
                                } else if(bookSize == 3) {
                                    // Three books before removal: the center and right books each
                                    // move one slot left together, and refreshView runs when the
                                    // set ends.
                                    ObjectAnimator animator0 = getObjectAnimator(item_1, item_1_left, item_0_left);
                                    ObjectAnimator animator1 = getObjectAnimator(item_2, item_2_left,item_1_left);
                                    animatorSet = new AnimatorSet();
                                    animatorSet.play(animator0).with(animator1);
                                    animatorSet.setDuration(500);
                                    animatorSet.start();
                                    animatorSet.addListener(animatorListener);
                                }

                                if (mPopupWindow != null) {
                                    mPopupWindow.dismiss();
                                }
                                // Tells the event listener that a guess-like book was removed,
                                // then reports the chosen action with the book id.
                                Bundle bundle = new Bundle();
                                bundle.putString("KEY_ACTION", "action_feed_recommend_guess_like_remove");
                                listener.doFunction(bundle);
                                statItemClick(statAction, "bid", bookId, -1);
                            }
                        }

                        @Override
                        public void onSupplyBook(JSONObject supplyBook) {
                            supplyBook(supplyBook);
                        }
                    });
                    FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData = null;

                    // Binds the popup to the model at the same index as this slot. An index that
                    // is out of range is caught and printed, and the popup still opens.
                    try {
                        bookData = guessLikeBookModels.get(0);
                        moreContentView.bindBookAt(bookData, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Half-transparent dark mask shown behind the popup (ARGB with alpha 0x80),
                    // attached to the clicked view's window.
                    View pmv = new View(mActivity);
                    pmv.setBackgroundColor(0x80141414);
                    mPopupWindow.setMaskView(pmv);
                    mPopupWindow.showMask(v.getWindowToken());
                    mPopupWindow.setContentView(contentView);
                    mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setFocusable(true);
                    // An empty BitmapDrawable is set as the background together with
                    // outside-touchable and focusable, so touches outside the popup can close it.
                    BitmapDrawable dw = new BitmapDrawable();
                    mPopupWindow.setBackgroundDrawable(dw);
                    // Moves the dropdown left by this slot's popup width plus 32 px, and up 6 dp,
                    // from the button. The three slots use 57, 131 and 201 dp with the left,
                    // center and right popup layouts.
                    int popWidth = DisplayUtils.dip2px(57.0f);
                    int padding = 32;
                    mPopupWindow.showAsDropDown(v, -(popWidth + padding), -DisplayUtils.dip2px(6.0f));
                    StatProxy.onClick(v);
                }
            });
        }

        // Slot 1 uses the center popup layout and the model at index 1, and the same flow as slot
        // 0.
        if(bookSize > 1) {
            item_1 = rlBookGroup.getChildAt(1);
            ImageView ivMore = (ImageView) item_1.findViewById(R.id.iv_book_more);
            if (getType().equals(GUESS_LIKE_COMMON)) {
                ivMore.setVisibility(View.GONE);
            }
            ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    EventListener listener = getEvnetListener();
                    if (listener == null) {
                        StatProxy.onClick(v);
                        return;
                    }
                    final Activity mActivity = listener.getFromActivity();
                    if (mActivity == null) {
                        StatProxy.onClick(v);
                        return;
                    }

                    final MaskPopupWindow mPopupWindow = new MaskPopupWindow(mActivity);
                    View contentView = LayoutInflater.from(mActivity).inflate(R.layout.feed_recommend_guess_like_center_popupview_down_layout, null);
                    MaskUtils.applyNightFilter((ImageView) contentView.findViewById(R.id.iv_arrow));
                    final FeedRecommendGuessLikeMoreContentView moreContentView = (FeedRecommendGuessLikeMoreContentView) contentView.findViewById(R.id.rl_feed_recommend_guess_like_more_content);
                    moreContentView.setListener(new FeedRecommendGuessLikeMoreContentView.DislikeListener() {
                        @Override
                        public void onDislike(boolean isInNightMode, String bid, String statAction) {
                            if (isInNightMode) {
                                if (mPopupWindow != null) {
                                    mPopupWindow.dismiss();
                                }
                                statItemClick(statAction, "bid", bid, -1);
                            }
                        }

                        @Override
                        public boolean shouldRemove() {
                            return true;
                        }

                        @Override
                        public void onDislikeReason(boolean isRemove, String bookId, String statAction, String toast) {
                            if(isRemove) {
                                if (!TextUtils.isEmpty(toast)) {
                                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), toast, Toast.LENGTH_SHORT).show();
                                }
                                // The middle book is removed at once; there is no single-book case
                                // at this index.
                                item_1.setVisibility(View.GONE);
                                rlBookGroup.removeViewAt(1);
                                if (guessLikeBookModels.size() > 1) {
                                    guessLikeBookModels.remove(1);
                                }

                                // With two books before removal the middle one was last, so
                                // nothing slides. With three, the right book slides into the
                                // center slot and refreshView runs when the animation ends.
                                if(bookSize == 2) {
                                    refreshView();
                                } else if(bookSize == 3) {
                                    ObjectAnimator animator0 = getObjectAnimator(item_2, item_2_left,item_1_left);
                                    animatorSet = new AnimatorSet();
                                    animatorSet.play(animator0);
                                    animatorSet.setDuration(500);
                                    animatorSet.start();
                                    animatorSet.addListener(animatorListener);
                                }

                                if (mPopupWindow != null) {
                                    mPopupWindow.dismiss();
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("KEY_ACTION", "action_feed_recommend_guess_like_remove");
                                listener.doFunction(bundle);
                                statItemClick(statAction, "bid", bookId, -1);
                            }
                        }

                        @Override
                        public void onSupplyBook(JSONObject supplyBook) {
                            supplyBook(supplyBook);
                        }
                    });
                    FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData = null;

                    try {
                        bookData = guessLikeBookModels.get(1);
                        moreContentView.bindBookAt(bookData, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    View pmv = new View(mActivity);
                    pmv.setBackgroundColor(0x80141414);
                    mPopupWindow.setMaskView(pmv);
                    mPopupWindow.showMask(v.getWindowToken());
                    mPopupWindow.setContentView(contentView);
                    mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setFocusable(true);
                    BitmapDrawable dw = new BitmapDrawable();
                    mPopupWindow.setBackgroundDrawable(dw);
                    // Wider left offset than slot 0, matching the center popup layout.
                    int popWidth = DisplayUtils.dip2px(131.0f);
                    int padding = 32;
                    mPopupWindow.showAsDropDown(v, -(popWidth + padding), -DisplayUtils.dip2px(6.0f));
                    StatProxy.onClick(v);
                }
            });
        }

        // Slot 2 uses the right popup layout and the model at index 2. Nothing sits to its right,
        // so removal never animates.
        if(bookSize > 2) {

            item_2 = rlBookGroup.getChildAt(2);
            ImageView ivMore = (ImageView) item_2.findViewById(R.id.iv_book_more);
            if (getType().equals(GUESS_LIKE_COMMON)) {
                ivMore.setVisibility(View.GONE);
            }
            ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    EventListener listener = getEvnetListener();
                    if (listener == null) {
                        StatProxy.onClick(v);
                        return;
                    }
                    final Activity mActivity = listener.getFromActivity();
                    if (mActivity == null) {
                        StatProxy.onClick(v);
                        return;
                    }
                    final MaskPopupWindow mPopupWindow = new MaskPopupWindow(mActivity);
                    View contentView = LayoutInflater.from(mActivity).inflate(R.layout.feed_recommend_guess_like_right_popupview_down_layout, null);
                    MaskUtils.applyNightFilter((ImageView) contentView.findViewById(R.id.iv_arrow));
                    final FeedRecommendGuessLikeMoreContentView moreContentView = (FeedRecommendGuessLikeMoreContentView) contentView.findViewById(R.id.rl_feed_recommend_guess_like_more_content);
                    moreContentView.setListener(new FeedRecommendGuessLikeMoreContentView.DislikeListener() {
                        @Override
                        public void onDislike(boolean isInNightMode, String bid, String statAction) {
                            if (isInNightMode) {
                                if (mPopupWindow != null) {
                                    mPopupWindow.dismiss();
                                }
                                statItemClick(statAction, "bid", bid, -1);
                            }
                        }

                        @Override
                        public boolean shouldRemove() {
                            return true;
                        }

                        @Override
                        public void onDislikeReason(boolean isRemove, String bookId, String statAction, String toast) {
                            if(isRemove) {
                                if (!TextUtils.isEmpty(toast)) {
                                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), toast, Toast.LENGTH_SHORT).show();
                                }
                                // Removes the last view and model, notifies the listener, and then
                                // rebinds at once.
                                item_2.setVisibility(View.GONE);
                                rlBookGroup.removeViewAt(2);
                                if (guessLikeBookModels.size() > 2) {
                                    guessLikeBookModels.remove(2);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("KEY_ACTION", "action_feed_recommend_guess_like_remove");
                                listener.doFunction(bundle);
                                // Called before the popup closes, so the "more" handlers of the
                                // remaining books are rebound right away.
                                refreshView();
                                if (mPopupWindow != null) {
                                    mPopupWindow.dismiss();
                                }
                                statItemClick(statAction, "bid", bookId, -1);
                            }
                        }

                        @Override
                        public void onSupplyBook(JSONObject supplyBook) {
                            supplyBook(supplyBook);
                        }
                    });
                    FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData = null;

                    try {
                        bookData = guessLikeBookModels.get(2);
                        moreContentView.bindBookAt(bookData, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    View pmv = new View(mActivity);
                    pmv.setBackgroundColor(0x80141414);
                    mPopupWindow.setMaskView(pmv);
                    mPopupWindow.showMask(v.getWindowToken());
                    mPopupWindow.setContentView(contentView);
                    mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setFocusable(true);
                    BitmapDrawable dw = new BitmapDrawable();
                    mPopupWindow.setBackgroundDrawable(dw);
                    // Largest offset of the three, matching the right popup layout.
                    int popWidth = DisplayUtils.dip2px(201.0f);
                    int padding = 32;
                    mPopupWindow.showAsDropDown(v, -(popWidth + padding), -DisplayUtils.dip2px(6.0f));
                    StatProxy.onClick(v);
                }
            });
        }
    }

    /**
     * Rebinds the views once a slide ends, so the item_* references and the "more" handlers match
     * the new child order. It is added to each new set after that set starts.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            refreshView();
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    /**
     * Returns an animator on the view's "x" property between the two positions, or null for a null
     * view; callers pass a non-null view because bookSize confirms the child exists.
     */
    private ObjectAnimator getObjectAnimator(View view, float atFrom, float atTo) {
        if(view == null) {
            return null;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "x",
                atFrom, atTo);
        return animator;
    }

    /**
     * Card-level click handler; it only passes the click to StatProxy.
     */
    @Override
    public void onClick(View v) {

        StatProxy.onClick(v);
    }

    /**
     * Converts one book JSON object into a model, or returns null for null input. The raw object
     * is kept as extra JSON so it can be returned later. Display fields come from ext_info, and
     * stat_params is stored as its JSON string in the tag text.
     */
    public FeedRecommendGuessLikeBookItemView.GuessLikeBookData parseGuessLikeBookModel(JSONObject jsonObject){
        if(jsonObject != null) {
            FeedRecommendGuessLikeBookItemView.GuessLikeBookData model = new FeedRecommendGuessLikeBookItemView.GuessLikeBookData();
            model.setItemId(jsonObject.optString("item_id"));
            model.setExtraJson(jsonObject);

            JSONObject statParams = jsonObject.optJSONObject("stat_params");
            if(statParams != null){
                model.setTagText(statParams.toString());
            }

            JSONObject extInfo =jsonObject.optJSONObject("ext_info");
            if(extInfo != null) {
                model.setCover(extInfo.optString("cover"));
                model.setAuthorName(extInfo.optString("author"));
                model.setCardName(extInfo.optString("title"));
                model.setIntro(extInfo.optString("intro"));
                model.setAuthor(extInfo.optString("qurl"));
                model.setOrigin(extInfo.optString("origin"));
                model.setDescription(extInfo.optString("cornermark"));

                // Each dislike reason keeps its name, numeric id and toast text. The toast is null
                // when the key is missing, so onDislikeReason shows no toast for it.
                JSONArray recommendArray = extInfo.optJSONArray("dislikereason");
                if(recommendArray != null && recommendArray.length() > 0) {
                    ArrayList<DislikeReason> list = new ArrayList<>();
                    for (int i = 0; i < recommendArray.length(); i++) {
                        JSONObject recommend = recommendArray.optJSONObject(i);
                        DislikeReason recommendReason = new DislikeReason();
                        recommendReason.setReasonName(recommend.optString("reason_name"));
                        recommendReason.setReasonId(recommend.optInt("reason_id"));
                        recommendReason.setToast(recommend.optString("toast", null));
                        list.add(recommendReason);
                    }
                    model.setRecommendList(list);
                }

                // corType picks how the text builder combines "extinfo" with "corContent"; a
                // missing corType gives 0 and the rich-text default.
                String desc = extInfo.optString("extinfo");
                int corType = extInfo.optInt("corType", 0);
                String corContent = extInfo.optString("corContent");
                switch (corType) {
                    case 1:
                        model.getTextBuilder().setLabel(desc, corContent);
                        break;

                    case 2:
                        String operatorType = null;
                        String bangDan = null;
                        // corContent is expected to be two comma-separated parts. For example,
                        // "a,b" gives "a" and "b", while "a" alone or "a,b,c" leaves both as null.
                        String[] split = corContent.split(",");
                        if (split.length == 2) {
                            operatorType = split[0];
                            bangDan = split[1];
                        }
                        model.getTextBuilder().setTextWithRank(desc, "", operatorType, bangDan);
                        break;
                    case 3:
                        model.getTextBuilder().setBadge(desc, corContent);
                        break;
                    case 4:
                        model.getTextBuilder().setLabel(desc, corContent);
                        break;
                    default:
                        model.getTextBuilder().setRichText((CharSequence) desc, corContent);
                        break;
                }
            }
            return model;
        }
        return null;
    }

    /**
     * Adds a book sent by the dislike popup as a replacement. It does nothing without a listener,
     * an activity, or a book that can be parsed. A single book is replaced in place; in multi-book
     * mode the new book fills the next free slot.
     */
    private void supplyBook(JSONObject supplyBook){
        EventListener listener = getEvnetListener();
        if (listener == null) {
            return;
        }
        final Activity mActivity = listener.getFromActivity();
        if (mActivity == null) {
            return;
        }
        FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData = parseGuessLikeBookModel(supplyBook);
        if(bookData != null) {
            // Replaces the book that slid off: it removes child 0 and model 0, then adds a
            // full-size view that fades in from alpha 0 to 1 over 500 ms.
            if(isSingleBook) {
                item_0.setVisibility(View.GONE);
                rlBookGroup.removeViewAt(0);
                if (guessLikeBookModels.size() > 0) {
                    guessLikeBookModels.remove(0);
                }

                FeedRecommendGuessLikeSingleBookItemView item0 = new FeedRecommendGuessLikeSingleBookItemView(mActivity);
                item0.setViewData(bookData);
                bindClickListener(item0, bookData);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0,0,0,0);
                item0.setAlpha(0.0f);
                rlBookGroup.addView(item0, params);
                item0.animate().alpha(1.0f).setDuration(500);
                guessLikeBookModels.add(bookData);
                refreshView();
            } else {
                // Reads the live child count, since a slide may still be running. With one child
                // the new book goes to the center slot and with two to the right slot; with any
                // other count no view is added, though the model is still appended below.
                bookSize = rlBookGroup.getChildCount();
                if (bookSize == 1) {
                    FeedRecommendGuessLikeBookItemView item1 = new FeedRecommendGuessLikeBookItemView(mActivity);
                    item1.setViewData(bookData);
                    bindClickListener(item1, bookData);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.setMargins(0, 0, 0, DisplayUtils.dip2px(20f));
                    rlBookGroup.addView(item1, params);
                } else if (bookSize == 2) {
                    FeedRecommendGuessLikeBookItemView item2 = new FeedRecommendGuessLikeBookItemView(mActivity);
                    item2.setViewData(bookData);
                    bindClickListener(item2, bookData);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.setMargins(0, 0, 0, DisplayUtils.dip2px(20f));
                    rlBookGroup.addView(item2, params);
                }
                guessLikeBookModels.add(bookData);
                // Rebinds item_* and the "more" handlers so the new child gets a handler for its
                // index.
                refreshView();
            }
        }
    }

    /**
     * Returns the raw JSON of every current model in list order, which reflects removals and
     * replacements, or null when the list is empty.
     */
    public ArrayList<JSONObject> getGuessLikeJsonObjectList() {
        ArrayList<JSONObject> jsonObjectArrayList = null;
        if(guessLikeBookModels != null && guessLikeBookModels.size() >= 1) {
            jsonObjectArrayList = new ArrayList<>();
            for (int i = 0; i < guessLikeBookModels.size(); i++) {
                FeedRecommendGuessLikeBookItemView.GuessLikeBookData data = guessLikeBookModels.get(i);
                JSONObject object = data.getExtraJson();
                jsonObjectArrayList.add(object);
            }
        }
        return jsonObjectArrayList;
    }

    /**
     * Click statistics for a book: an RDM click event with the book's stat_params, then a click
     * report for this card through StatReporter.
     */
    private FeedRecommendGuessLikeBookItemView.BookClickListener iGuessLikeBookStat = new FeedRecommendGuessLikeBookItemView.BookClickListener() {
        @Override
        public void onBookClick(FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData) {
            rdmClick(bookData.getTagText());
            StatReporter.reportClick(FeedRecommendGuessLikeCard.this);
        }
    };

    /**
     * Sends an RDM exposure event for one book, skipped when stat_params is empty. Page fields
     * depend on the bound page's exact class, because class names are compared:
     * DynamicRecommendPage reports its page id, and any other page reports the fixed feed name.
     * "dis" is the current time in milliseconds as a string.
     */
    private void rdmShow(String stat_params) {
        if(!TextUtils.isEmpty(stat_params)) {
            HashMap<String, String> rdmMap = new HashMap<>();
            if (getBindPage().getClass().getName().equals(DynamicRecommendPage.class.getName())) {
                rdmMap.put("pn", "pn_featured_feed_flow");
                rdmMap.put("pdid", ((DynamicRecommendPage) getBindPage()).getPageId());
            } else {
                rdmMap.put("pn", "pn_featured_feed");
                rdmMap.put("pdid", "pn_featured_feed");
            }
            rdmMap.put("dis", System.currentTimeMillis() + "");
            rdmMap.put("stat_params", stat_params);
            RDM.stat("event_feed_exposure", rdmMap, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    protected void analysisStatData(JSONObject jsonObject) {
        super.analysisStatData(jsonObject);
    }

    /**
     * Same payload rules as rdmShow, sent as a click event instead of an exposure.
     */
    private void rdmClick(String stat_params) {
        if(!TextUtils.isEmpty(stat_params)) {
            HashMap<String, String> rdmMap = new HashMap<>();
            if (getBindPage().getClass().getName().equals(DynamicRecommendPage.class.getName())) {
                rdmMap.put("pn", "pn_featured_feed_flow");
                rdmMap.put("pdid", ((DynamicRecommendPage) getBindPage()).getPageId());
            } else {
                rdmMap.put("pn", "pn_featured_feed");
                rdmMap.put("pdid", "pn_featured_feed");
            }
            rdmMap.put("dis", System.currentTimeMillis() + "");
            rdmMap.put("stat_params", stat_params);
            RDM.stat("event_feed_click", rdmMap, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Turns on fake bold on the TextView's paint, which changes the paint rather than the
     * typeface.
     */
    private void setBold(TextView tv) {
        TextPaint paint = tv.getPaint();
        paint.setFakeBoldText(true);
    }

    /**
     * After the base exposure it sends one RDM exposure for each model, including models past the
     * third that have no view, and then a column exposure. This runs only when the bound page
     * reports more content.
     */
    @Override
    public void cardExposure() {
        super.cardExposure();
        try {
            // When the bound page is not a RecommendPage, the cast throws, and the exception is
            // caught and printed, so no per-book exposure is sent.
            RecommendPage page = (RecommendPage) getBindPage();
            if(page != null && page.getHasMore() && guessLikeBookModels.size() > 0) {
                for (int i = 0; i < guessLikeBookModels.size(); i++) {
                    rdmShow(guessLikeBookModels.get(i).getTagText());
                }
                statColumnExposure();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
