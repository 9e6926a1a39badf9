/*
 * Shows a swipeable set of collectible card details with flip, tabs and an upgrade action. When
 * fresh page data arrives, onPageData copies the KapaiDetailPage card details into a
 * CardPagerAdapter; its instantiateItem inflates one view per position, fills a CardViewHolder
 * with front, back and tab views, and stores it in holders by position. Each holder carries its
 * own animators and the flags flipped, animating, upgrading and pendingFlip, which flipCard, the
 * upgrade callbacks and the animator listeners read and change. An upgrade request goes through
 * TaskScheduler; on success the page records the new star level and an upgrade animation plays on
 * the front face, flipping the card to its front first if needed. currentPosition, set only by the
 * pager listener, picks the holder that sharing and the lifecycle methods act on.
 */
package com.qq.reader.module.kapai.act;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.NativeBookStoreProtocolActivity;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.KapaiDeleteNewCornerSignTask;
import com.qq.reader.common.readertask.protocol.KapaiUpgradeTask;
import com.qq.reader.common.widget.TabGroup;
import com.qq.reader.module.bookstore.qnative.adapter.NativeCardListAdapter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.module.kapai.bean.KapaiDetailUpgradeInfo;
import com.qq.reader.module.kapai.dialog.KapaiSharePreviewDialog;
import com.qq.reader.module.kapai.page.KapaiDetailPage;
import com.qq.reader.module.kapai.view.KapaiRatingLayout;
import com.qq.reader.view.CustomToast;
import com.qq.reader.widget.ScrollControlViewPager;
import com.qq.reader.widget.titler.GrayBgEnableImageButton;
import com.qq.reader.widget.titler.GrayBgEnableImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NativeBookStoreKapaiDetailActivity extends NativeBookStoreProtocolActivity {

    /**
     * Card details of the loaded page, refilled only by onPageData on non-cached data; the page
     * listener reads it by position to find whose new marker to remove.
     */
    private ArrayList<KapaiDetailPage.CardDetail> cards = new ArrayList<>();

    /**
     * Root of the detail UI; hidden while loading and on a first load error, and its visibility is
     * what handleLoadError checks to decide whether an error replaces the screen.
     */
    private View detailContainer;
    private ScrollControlViewPager viewPager;
    /**
     * One background view shared by all pages; loadCardImages puts into it the image of whichever
     * card was bound last.
     */
    private ImageView backgroundImage;
    /**
     * Filled in instantiateItem and never removed anywhere in this class, so a re-instantiated
     * position simply replaces its entry; share, onResume, onPause and onDestroy all look up
     * currentPosition here.
     */
    private HashMap<Integer, CardViewHolder> holders = new HashMap<>();
    /**
     * Changed only in onPageSelected; starts at 0, which is also the pager's first item on a new
     * adapter.
     */
    private int currentPosition = 0;

    private GrayBgEnableImageButton shareButton;
    /**
     * True only when a user is logged in and their id equals intervieweeId; set once in
     * initExtras, it gates the share button and fills the origin value of stat events.
     */
    private boolean isSelfCard;
    private String intervieweeId;

    /**
     * Per-page view references plus state. flipped is true while the back faces the user and is
     * toggled before a flip starts; animating is true from the flip-out animator's start to its
     * end; upgrading blocks a second upgrade request and card-flip clicks while set; pendingFlip
     * marks an upgrade success that waits for a flip to end before its animation plays.
     */
    public static class CardViewHolder {
        // front card
        public View frontRoot;
        public View frontContainer;
        public ImageView frontImage;
        public ImageView frontFrame;
        public TextView frontRoleName;
        public View frontRoleNameLayout;
        public KapaiRatingLayout starLayout;
        public LottieAnimationView frontFrameLottie;
        public LottieAnimationView frontUpgradeLottie;
        // back card
        public View backRoot;
        public View backContainer;
        public ImageView introTag;
        public ImageView famousWordsTag;
        public TextView introText;
        public TextView famousWordsText;
        public TextView cardNoText;
        public TextView cardNameText;
        public ImageView signatureImage;
        public LottieAnimationView backFrameLottie;

        public View flipView;
        /**
         * Both sets start together in flipCard: flip-out on the face leaving, flip-in on the face
         * arriving; they are retargeted on every flip.
         */
        public AnimatorSet flipOutAnimator;
        public AnimatorSet flipInAnimator;
        public boolean flipped;
        public boolean animating;

        /**
         * kapaiInfo is the card at this page's position; upgradeInfo is set by setupTabs only when
         * the detail has upgrade data and is never reassigned afterwards, so it stays the same
         * object as the type-0 tab entry's info.
         */
        public KapaiDetailInfo kapaiInfo;
        public KapaiDetailUpgradeInfo upgradeInfo;
        public int index;
        public TabGroup tabGroup;
        public ViewGroup tabPage0;
        public ViewGroup tabPage1;
        public ViewGroup tabPage2;
        public View listContainer;
        public NativeCardListAdapter tabAdapter;
        public ListView tabList;
        /**
         * Rebuilt by setupTabs in display order, at most three entries; a TabGroup index is an
         * index into this list, not a tab type.
         */
        public List<TabEntry> tabs = new ArrayList<TabEntry>();
        public View upgradeContainer;
        public TextView upgradeProgressText;
        public ProgressBar upgradeProgress;
        public TextView upgradeIntro;
        public View upgradeButtonContainer;
        public TextView upgradeButton;
        public View upgradeButtonLoading;

        public boolean upgrading;
        public boolean pendingFlip = false;
    }

    /**
     * One tab under the card: type 0 holds upgrade info and shows the upgrade panel, types 1 and 2
     * hold BaseCard lists for the page's list view. titleView and backgroundRes are given by
     * setupTabs after construction, so they are null and 0 until then.
     */
    private static class TabEntry {
        private String title;
        private TextView titleView;
        private int type;
        private int backgroundRes;
        private KapaiDetailUpgradeInfo upgradeInfo;
        private List<BaseCard> cards = new ArrayList<BaseCard>();

        /**
         * Upgrade tab; its card list stays empty.
         */
        public TabEntry(int type, String title, KapaiDetailUpgradeInfo upgradeInfo) {
            this.type = type;
            this.title = title;
            this.upgradeInfo = upgradeInfo;
        }

        /**
         * Copies the elements into the entry's own list, so later changes to the source list do
         * not reach it; the list passed in must not be null.
         */
        public TabEntry(int type, String title, List<BaseCard> cards) {
            this.type = type;
            this.title = title;
            this.cards.addAll(cards);
        }

        public String getTitle() {
            return title;
        }

        public List<BaseCard> getCards() {
            return cards;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public int getBackgroundRes() {
            return backgroundRes;
        }

        public void setBackgroundRes(int backgroundRes) {
            this.backgroundRes = backgroundRes;
        }

        public int getType() {
            return type;
        }

        public KapaiDetailUpgradeInfo getUpgradeInfo() {
            return upgradeInfo;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kapai_detail_layout;
    }

    /**
     * Runs after super.initViews, which provides the title views that loadNextPage styles; lays
     * out the container, styles the title bar, and registers the page listener that removes new
     * markers.
     */
    @Override
    protected void initViews() {
        super.initViews();

        detailContainer = findViewById(R.id.kapai_detail_container);
        // The container's top margin is taken from AppConfig.selectedTab as a pixel value; the
        // cast requires the container's parent to be a RelativeLayout.
        int height = AppConfig.selectedTab;
        ((RelativeLayout.LayoutParams) detailContainer.getLayoutParams()).setMargins(0, height, 0, 0);

        viewPager = (ScrollControlViewPager) findViewById(R.id.vp_kapai_detail);
        backgroundImage = (ImageView) findViewById(R.id.kapai_detail_bg);
        // The fixed ARGB filter is set once here and stays on every image that loadCardImages
        // later puts into this view.
        backgroundImage.setColorFilter(0xDF000000);
        // Styles the title bar and wires the share button; no data is requested here.
        loadNextPage();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Each time a page becomes selected, a request removes that card's new marker, so
            // swiping back to a card sends the request again. The size check skips positions
            // beyond the current list.
            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                if (cards != null && cards.size() > i) {
                    final KapaiDetailPage.CardDetail cardDetail = cards.get(i);
                    if (cardDetail != null) {
                        // getKapai must be non-null for every card detail, since its id is read
                        // without a check.
                        int cardId = cardDetail.getKapai().getCardId();
                        deleteNewCornerSign(cardId);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Turns the title bar into its white-icon style on the title bar start color, hides the
     * divider line, and wires the share action on the right header button.
     */
    private void loadNextPage() {
        final GrayBgEnableImageView backBtn = findViewById(com.qq.reader.R.id.profile_header_left_back);
        backBtn.setImageResource(R.drawable.titlebar_icon_back_selector_white);
        backBtn.setEnable(true);
        titleView.setTextColor(getResources().getColor(R.color.text_color_c101));
        findViewById(R.id.title_bar_line).setVisibility(View.GONE);
        int color = getResources().getColor((com.qq.reader.R.color.skin_set_bookdetail_title_bar_startcolor));
        titlerView.setBackgroundColor(color);

        shareButton = (GrayBgEnableImageButton) findViewById(com.qq.reader.R.id.profile_header_right_collect);
        shareButton.setImageResource(R.drawable.titlebar_icon_share_selector_white);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no holder yet there is nothing to capture, so only the click is reported.
                if (null == holders || holders.size() < 1) {
                    com.qq.reader.statistics.StatProxy.onClick(view);
                    return;
                }
                final CardViewHolder holder = holders.get(currentPosition);
                if (holder == null) {
                    com.qq.reader.statistics.StatProxy.onClick(view);
                    return;
                }
                //share
                if (null != holder.frontRoleNameLayout) {
                    // The role name layer is hidden before the capture so it is left out of the
                    // bitmap; it is shown again right after the dialog is opened.
                    holder.frontRoleNameLayout.setVisibility(View.INVISIBLE);
                }
                final KapaiSharePreviewDialog dialog = new KapaiSharePreviewDialog(NativeBookStoreKapaiDetailActivity.this);
                // Draws the front container synchronously, so the bitmap reflects exactly the
                // visibility set on the line above.
                Bitmap shareBitmap = captureView(holder.frontContainer);
                // The dialog needs both card info and a bitmap, and is only shown while the
                // activity is not finishing.
                if (!isFinishing()) {
                    if (holder.kapaiInfo != null && shareBitmap != null) {
                        dialog.bindData(holder.kapaiInfo, shareBitmap);
                        dialog.show();
                    }
                    if (null != holder.frontRoleNameLayout) {
                        holder.frontRoleNameLayout.setVisibility(View.VISIBLE);
                    }
                }
                Map<String, String> statMap = new HashMap();
                // Reads the card id from kapaiInfo, which the holder lookup above has made
                // available for the current page.
                statMap.put("card_id", String.valueOf(holder.kapaiInfo.getCardId()));
                RDM.stat("event_A291", statMap, ReaderApplication.getApplicationImp());
                com.qq.reader.statistics.StatProxy.onClick(view);
            }
        });

    }

    @Override
    protected void initExtras() {
        // intervieweeId may be null if the extra is absent; the comparison calls equals on the
        // logged-in id, so a null extra just leaves isSelfCard false.
        Intent intent = getIntent();
        intervieweeId = intent.getStringExtra("kapai_interviewee_id");

        if (LoginManager.isLoggedIn()) {
            if (LoginManager.getLoginState().getUserId().equals(intervieweeId)) {
                isSelfCard = true;
            }
        }
    }

    /**
     * Resumes both frame animations of the current page only; other instantiated pages are left as
     * they are.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null == holders || holders.size() < 1) {
            return;
        }
        final CardViewHolder holder = holders.get(currentPosition);
        if (holder != null) {
            if (holder.frontFrameLottie != null) {
                holder.frontFrameLottie.resumeAnimation();
            }
            if (holder.backFrameLottie != null) {
                holder.backFrameLottie.resumeAnimation();
            }
        }
    }

    /**
     * Pauses both frame animations of the current page only, mirroring onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null == holders || holders.size() < 1) {
            return;
        }
        final CardViewHolder holder = holders.get(currentPosition);
        if (holder != null) {
            if (holder.frontFrameLottie != null) {
                holder.frontFrameLottie.pauseAnimation();
            }
            if (holder.backFrameLottie != null) {
                holder.backFrameLottie.pauseAnimation();
            }
        }
    }

    /**
     * Clears the frame animations of the current page's holder only, after the superclass has run
     * its own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null == holders || holders.size() < 1) {
            return;
        }
        final CardViewHolder holder = holders.get(currentPosition);
        if (holder != null) {
            if (holder.frontFrameLottie != null) {
                holder.frontFrameLottie.clearAnimation();
            }
            if (holder.backFrameLottie != null) {
                holder.backFrameLottie.clearAnimation();
            }
        }
    }

    /**
     * Looks up the front-face views under frontRoot; must run before loadCardData and
     * setupFlipListeners, which use these fields without null checks.
     */
    private void bindFrontViews(View view, CardViewHolder holder) {
        holder.frontContainer = view.findViewById(R.id.kapai_detail_front_container);
        holder.frontImage = view.findViewById(R.id.kapai_detail_img);
        holder.frontFrame = view.findViewById(R.id.kapai_detail_frame);
        holder.starLayout = view.findViewById(R.id.kapai_star_container);
        holder.frontFrameLottie = view.findViewById(R.id.kapai_front_frame_lottie);
        holder.frontUpgradeLottie = view.findViewById(R.id.kapai_front_upgrade_lottie);
        holder.frontRoleName = view.findViewById(R.id.kapai_detail_rolename);
        holder.frontRoleNameLayout = view.findViewById(R.id.kapai_detail_rolename_fl);
    }

    /**
     * Looks up the back-face views under backRoot; backContainer must exist since loadCardData
     * sets its background and setupFlipListeners its click listener.
     */
    private void bindBackViews(View view, CardViewHolder holder) {
        holder.backContainer = view.findViewById(R.id.kapai_detail_back_container);
        holder.introTag = view.findViewById(R.id.kapai_detail_intro_tag);
        holder.introText = view.findViewById(R.id.kapai_detail_intro);
        holder.famousWordsTag = view.findViewById(R.id.kapai_detail_famouswords_tag);
        holder.famousWordsText = view.findViewById(R.id.kapai_detail_famouswords);
        holder.cardNoText = view.findViewById(R.id.kapai_detail_no);
        holder.cardNameText = view.findViewById(R.id.kapai_detail_cardname);
        holder.signatureImage = view.findViewById(R.id.kapai_detail_signature);
        holder.backFrameLottie = view.findViewById(R.id.kapai_back_frame_lottie);
    }

    /**
     * Each page gets its own NativeCardListAdapter set on its own list view; setupTabs must run
     * after this because it reads the tab pages and tab group found here.
     */
    private void bindTabViews(final View view, final CardViewHolder holder) {
        holder.tabPage0 = view.findViewById(R.id.kapai_detail_tab_0);
        holder.tabPage1 = view.findViewById(R.id.kapai_detail_tab_1);
        holder.tabPage2 = view.findViewById(R.id.kapai_detail_tab_2);
        holder.tabGroup = view.findViewById(R.id.kapai_detail_tab);
        holder.listContainer = view.findViewById(R.id.kapai_detail_listcontainer);
        holder.upgradeContainer = view.findViewById(R.id.kapai_detail_upgrade_container);
        holder.upgradeProgressText = view.findViewById(R.id.kapai_detail_upgrade_progress_text);
        holder.upgradeProgress = view.findViewById(R.id.kapai_detail_upgrade_progress);
        holder.upgradeIntro = view.findViewById(R.id.kapai_detail_upgrade_intro);
        holder.upgradeButtonContainer = view.findViewById(R.id.kapai_detail_upgrade_button_container);
        holder.upgradeButton = view.findViewById(R.id.kapai_detail_upgrade_button);
        holder.upgradeButtonLoading = view.findViewById(R.id.kapai_detail_upgrade_button_loading);
        holder.tabList = view.findViewById(R.id.kapai_listview);
        holder.tabAdapter = new NativeCardListAdapter(NativeBookStoreKapaiDetailActivity.this);
        holder.tabList.setAdapter(holder.tabAdapter);


    }

    /**
     * Needs frontRoot, backRoot, frontContainer and backContainer already bound, since the
     * animators, camera distance and clicks use them; the flip view and both faces share one
     * listener.
     */
    private void setupFlipListeners(View view, final CardViewHolder holder) {
        holder.flipView = view.findViewById(R.id.kapai_detail_flip);

        loadFlipAnimators(holder);
        setCameraDistances(holder);

        View.OnClickListener flipListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an upgrade runs the flip is ignored, but the click is still passed to
                // StatProxy.
                if (!holder.upgrading) {
                    flipCard(holder, false);
                    Map<String, String> statMap = new HashMap();
                    statMap.put("origin", isSelfCard ? "1" : "0");
                    // origin3 carries the owned flag as the text "true" or "false".
                    statMap.put("origin3", String.valueOf(holder.kapaiInfo.isOwn()));
                    statMap.put("card_id", String.valueOf(holder.kapaiInfo.getCardId()));
                    RDM.stat("event_A292", statMap, ReaderApplication.getApplicationImp());
                }
                com.qq.reader.statistics.StatProxy.onClick(v);
            }
        };

        holder.flipView.setOnClickListener(flipListener);
        holder.frontContainer.setOnClickListener(flipListener);
        holder.backContainer.setOnClickListener(flipListener);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, so the view must be laid
     * out: Bitmap.createBitmap throws for a width or height of 0. Shifting the canvas by the
     * scroll offset puts the visible part, not the content origin, at 0,0.
     */
    private Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cas = new Canvas(bitmap);
        cas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(cas);
        return bitmap;
    }

    /**
     * Inflates fresh animator sets for each holder; the casts require both animator resources to
     * have a set at their root. All flip state handling sits on the flip-out listener; the flip-in
     * listener adds nothing.
     */
    private void loadFlipAnimators(final CardViewHolder holder) {
        holder.flipOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.kapai_flip_out);
        holder.flipInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.kapai_flip_in);
        holder.flipOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                holder.flipView.setVisibility(View.INVISIBLE);
                holder.animating = true;

                // flipCard switches flipped before starting, so true here means the back is
                // arriving: the back frame animation resumes and the front one pauses, and the
                // reverse for a flip to the front.
                if (holder.flipped) {
                    holder.frontFrameLottie.pauseAnimation();
                    holder.backFrameLottie.resumeAnimation();
                } else {
                    holder.frontFrameLottie.resumeAnimation();
                    holder.backFrameLottie.pauseAnimation();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                holder.flipView.setVisibility(View.VISIBLE);
                holder.animating = false;

                // Continues an upgrade that arrived during a flip. If the flip ended on the back,
                // a flip to the front is posted 100 ms later; when a flip ends on the front,
                // pendingFlip is cleared and the upgrade animation starts. onUpgradeSuccess relies
                // on this chain.
                if (holder.flipped) {
                    if (holder.pendingFlip) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flipCard(holder, false);
                            }
                        }, 100);
                    }
                } else {
                    if (holder.pendingFlip) {
                        holder.pendingFlip = false;
                        setupUpgradeAnimation(holder.upgradeInfo, holder);
                    }
                }
            }
        });

        holder.flipInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });

        // The back face starts transparent so a new page shows its front, matching flipped
        // starting false.
        holder.backRoot.setAlpha(0f);
    }

    /**
     * Scales the camera distance by screen density, so a rotating face keeps the same perspective
     * on every screen; for example density 3 gives 8000 * 2 * 3 = 48000.
     */
    private void setCameraDistances(final CardViewHolder holder) {
        float distance = 8000 * 2f * getResources().getDisplayMetrics().density;
        holder.frontRoot.setCameraDistance(distance);
        holder.backRoot.setCameraDistance(distance);
    }

    /**
     * Ignored while a flip animates. needExt true only turns a back-facing card to its front and
     * leaves a front-facing one alone; the arrow buttons use it to reset the page being left.
     * Otherwise each call toggles the face.
     */
    public void flipCard(final CardViewHolder holder, boolean needExt) {
        if (holder.animating) {
            return;
        }
        if (needExt) {
            if (holder.flipped) {
                holder.flipped = false;
                holder.flipOutAnimator.setTarget(holder.backRoot);
                holder.flipInAnimator.setTarget(holder.frontRoot);
                holder.flipOutAnimator.start();
                holder.flipInAnimator.start();
            }
            return;
        }
        if (holder.flipped) {
            holder.flipped = false;
            holder.flipOutAnimator.setTarget(holder.backRoot);
            holder.flipInAnimator.setTarget(holder.frontRoot);
            holder.flipOutAnimator.start();
            holder.flipInAnimator.start();
        } else {
            holder.flipped = true;
            holder.flipOutAnimator.setTarget(holder.frontRoot);
            holder.flipInAnimator.setTarget(holder.backRoot);
            holder.flipOutAnimator.start();
            holder.flipInAnimator.start();
        }
    }

    /**
     * Closes the activity and returns true, marking the exit as handled.
     */
    @Override
    protected boolean exitPage() {
        finish();
        return true;
    }

    @Override
    protected boolean handleMessageImp(Message msg) {

        return super.handleMessageImp(msg);
    }

    /**
     * Merges the new data into the activity's page, which must be a KapaiDetailPage for the casts
     * below. Cached data is merged without rebuilding the pager; only fresh data replaces cards,
     * sets a new adapter and jumps to the detail position. Returns true in both cases.
     */
    @Override
    protected boolean onPageData(final NativePage newpage, final boolean istoUseCache) {
        page.fillData(newpage);
        if (null != cards && !istoUseCache) {
            cards.clear();
            cards.addAll(((KapaiDetailPage) page).getCardDetails());
            CardPagerAdapter adapter = new CardPagerAdapter(cards);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(((KapaiDetailPage) page).getDetailPosition());
            int position = ((KapaiDetailPage) page).getDetailPosition();
            // A new adapter starts the pager at item 0, so setCurrentItem(0) reports no page
            // change and onPageSelected does not run; the first card's marker is removed here
            // instead.
            if (null != cards && cards.size() > 0 && position == 0) {
                deleteNewCornerSign(cards.get(0).getKapai().getCardId());
            }
        }

        return true;
    }

    /**
     * Shown only on the viewer's own profile for a card they own; it is called for each
     * instantiated page, so the button follows the page bound most recently.
     */
    private void updateShareVisibility(KapaiDetailInfo kapai) {
        if (isSelfCard && kapai.isOwn()) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * When not reloading and the inherited dataLoaded flag is false, a non-empty getSeriesCids
     * value is loaded as an image into the front view first; success and failure both continue to
     * loadCardImages, so the card image is always requested. Text fields, card number and rarity
     * styling follow.
     */
    private void loadCardData(boolean needReload, final CardViewHolder holder) {
        if (!needReload && !dataLoaded) {
            if (TextUtils.isEmpty(holder.kapaiInfo.getSeriesCids())) {
                loadCardImages(holder);
            } else {
                ImageLoader.getInstance(this).loadWithListener(holder.kapaiInfo.getSeriesCids(), new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loadCardImages(holder);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The drawable is set by hand, and loadCardImages then sends a second
                        // request for getImg into the same front view.
                        holder.frontImage.setImageDrawable(resource);
                        loadCardImages(holder);
                        return true;
                    }
                });
            }
        } else {
            loadCardImages(holder);
        }

        ImageLoader.getInstance(this).displayImage(holder.kapaiInfo.getSignImgUrl(), holder.signatureImage, ImageOptionsProvider.getInstance().getImageLoadingOptions());

        holder.frontRoleName.setText(holder.kapaiInfo.getRoleName());
        // Codes above 0 are padded to five digits after "NO:". Example: 42 has length 2, so 3
        // zeros are added, giving "NO:00042"; 123456 has length 6 and is shown as "NO:123456".
        // Zero or a negative code shows empty text.
        if (holder.kapaiInfo.getCardCode() > 0) {
            String cardCode = String.valueOf(holder.kapaiInfo.getCardCode());
            int result = cardCode.length();
            if (result < 5) {
                int init = 5 - result;
                StringBuilder sb = new StringBuilder();
                sb.append("NO:");
                for (int i = 0; i < init; i++) {
                    sb.append(0);
                }
                sb.append(cardCode);
                holder.cardNoText.setText(sb);
            } else {
                holder.cardNoText.setText("NO:" + holder.kapaiInfo.getCardCode());
            }

        } else {
            holder.cardNoText.setText("");
        }

        holder.cardNameText.setText(holder.kapaiInfo.getTitle());
        holder.famousWordsText.setText(holder.kapaiInfo.getRoleMotto());
        holder.introText.setText(holder.kapaiInfo.getIntro());

        // Rarity 0 to 3 picks the frame, star tag and back art in owned and unowned variants; any
        // other value changes nothing here, leaving the layout's defaults. Unowned cards of rarity
        // 1 to 3 get the B style with zero stars, while an unowned rarity 0 card keeps its star
        // level.
        switch (holder.kapaiInfo.getRarity()) {
            case 0:
                if (holder.kapaiInfo.isOwn()) {
                    holder.frontFrame.setImageResource(R.drawable.kapai_detail_front_frame_b_own);
                    holder.starLayout.setBackgroundResource(R.drawable.kapai_detail_front_startag_b_own);
                    holder.backContainer.setBackgroundResource(R.drawable.kapai_detail_back_frame_b_own);
                    applyRankBStyle(holder.kapaiInfo.getStarLevel(), holder);
                } else {
                    holder.frontFrame.setImageResource(R.drawable.kapai_detail_front_frame_b_noown);
                    holder.starLayout.setBackgroundResource(R.drawable.kapai_detail_front_startag_b_noown);
                    holder.backContainer.setBackgroundResource(R.drawable.kapai_detail_back_frame_b_noown);
                    applyRankBStyle(holder.kapaiInfo.getStarLevel(), holder);
                }
                break;
            case 1:
                if (holder.kapaiInfo.isOwn()) {
                    holder.frontFrame.setImageResource(R.drawable.kapai_detail_front_frame_a_own);
                    holder.starLayout.setBackgroundResource(R.drawable.kapai_detail_front_startag_a_own);
                    holder.backContainer.setBackgroundResource(R.drawable.kapai_detail_back_frame_a_own);
                    applyRankAStyle(holder.kapaiInfo, holder);
                } else {
                    holder.frontFrame.setImageResource(R.drawable.kapai_detail_front_frame_a_noown);
                    holder.starLayout.setBackgroundResource(R.drawable.kapai_detail_front_startag_a_noown);
                    holder.backContainer.setBackgroundResource(R.drawable.kapai_detail_back_frame_a_noown);
                    applyRankBStyle(0, holder);
                }
                break;
            case 2:
                if (holder.kapaiInfo.isOwn()) {
                    holder.frontFrame.setImageResource(R.drawable.kapai_detail_front_frame_s_own);
                    holder.starLayout.setBackgroundResource(R.drawable.kapai_detail_front_startag_s_own);
                    holder.backContainer.setBackgroundResource(R.drawable.kapai_detail_back_frame_s_own);
                    applyRankSStyle(holder.kapaiInfo, holder);
                } else {
                    holder.frontFrame.setImageResource(R.drawable.kapai_detail_front_frame_s_noown);
                    holder.starLayout.setBackgroundResource(R.drawable.kapai_detail_front_startag_s_noown);
                    holder.backContainer.setBackgroundResource(R.drawable.kapai_detail_back_frame_s_noown);
                    applyRankBStyle(0, holder);
                }
                break;
            case 3:
                if (holder.kapaiInfo.isOwn()) {
                    holder.frontFrame.setImageResource(R.drawable.kapai_detail_front_frame_ss_own);
                    holder.starLayout.setBackgroundResource(R.drawable.kapai_detail_front_startag_ss_own);
                    holder.backContainer.setBackgroundResource(R.drawable.kapai_detail_back_frame_ss_own);
                    applyRankSsStyle(holder.kapaiInfo, holder);
                } else {
                    holder.frontFrame.setImageResource(R.drawable.kapai_detail_front_frame_ss_noown);
                    holder.starLayout.setBackgroundResource(R.drawable.kapai_detail_front_startag_ss_noown);
                    holder.backContainer.setBackgroundResource(R.drawable.kapai_detail_back_frame_ss_noown);
                    applyRankBStyle(0, holder);
                }
                break;
        }

    }

    /**
     * Loads the card image into the page's front view and into the shared background, so the
     * background shows the card bound last.
     */
    private void loadCardImages(CardViewHolder holder) {
        ImageLoader.getInstance(this).displayImage(holder.kapaiInfo.getImg(), holder.frontImage, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        ImageLoader.getInstance(this).displayImage(holder.kapaiInfo.getImg(), backgroundImage, ImageOptionsProvider.getInstance().getImageLoadingOptions());
    }

    /**
     * The four rank styles differ only in the star source, tag images, card-number color and name
     * background; intro and motto colors and the name text color are the same in each.
     */
    private void applyRankSsStyle(KapaiDetailInfo kapai, CardViewHolder holder) {
        holder.starLayout.setStar(kapai.getStarLevel());

        holder.introTag.setImageResource(R.drawable.kapai_detail_back_intro_ss);
        holder.introText.setTextColor(getResources().getColor(R.color.text_color_c102));

        holder.famousWordsTag.setImageResource(R.drawable.kapai_detail_back_famouswords_ss);
        holder.famousWordsText.setTextColor(getResources().getColor(R.color.text_color_c102));

        holder.cardNoText.setTextColor(0xffbdab76);
        holder.cardNameText.setBackgroundResource(R.drawable.kapai_detail_back_name_ss);
        holder.cardNameText.setTextColor(0x99ffffff);
    }

    private void applyRankSStyle(KapaiDetailInfo kapai, CardViewHolder holder) {
        holder.starLayout.setStar(kapai.getStarLevel());

        holder.introTag.setImageResource(R.drawable.kapai_detail_back_intro_s);
        holder.introText.setTextColor(getResources().getColor(R.color.text_color_c102));

        holder.famousWordsTag.setImageResource(R.drawable.kapai_detail_back_famouswords_s);
        holder.famousWordsText.setTextColor(getResources().getColor(R.color.text_color_c102));

        holder.cardNoText.setTextColor(0xff9a6fe8);
        holder.cardNameText.setBackgroundResource(R.drawable.kapai_detail_back_name_s);
        holder.cardNameText.setTextColor(0x99ffffff);
    }

    private void applyRankAStyle(KapaiDetailInfo kapai, CardViewHolder holder) {
        holder.starLayout.setStar(kapai.getStarLevel());

        holder.introTag.setImageResource(R.drawable.kapai_detail_back_intro_a);
        holder.introText.setTextColor(getResources().getColor(R.color.text_color_c102));

        holder.famousWordsTag.setImageResource(R.drawable.kapai_detail_back_famouswords_a);
        holder.famousWordsText.setTextColor(getResources().getColor(R.color.text_color_c102));

        holder.cardNoText.setTextColor(0xff5da0f2);
        holder.cardNameText.setBackgroundResource(R.drawable.kapai_detail_back_name_a);
        holder.cardNameText.setTextColor(0x99ffffff);
    }

    /**
     * Takes the star level directly rather than from the card, so unowned cards of higher rarity
     * can show zero stars.
     */
    private void applyRankBStyle(int starLevel, CardViewHolder holder) {
        holder.starLayout.setStar(starLevel);

        holder.introTag.setImageResource(R.drawable.kapai_detail_back_intro_b);
        holder.introText.setTextColor(getResources().getColor(R.color.text_color_c102));

        holder.famousWordsTag.setImageResource(R.drawable.kapai_detail_back_famouswords_b);
        holder.famousWordsText.setTextColor(getResources().getColor(R.color.text_color_c102));

        holder.cardNoText.setTextColor(0xffa3a3a3);
        holder.cardNameText.setBackgroundResource(R.drawable.kapai_detail_back_name_b);
        holder.cardNameText.setTextColor(0x99ffffff);
    }

    /**
     * Only owned cards of rarity 2 or 3 get the looping frame animation. The front plays at once
     * and the back is loaded paused, matching a page that opens on its front; the flip-out
     * listener later swaps which one runs.
     */
    private void updateLottieAnimations(KapaiDetailInfo kapai, CardViewHolder holder) {
        if (kapai.isOwn() && (kapai.getRarity() == 2 || kapai.getRarity() == 3)) {
            holder.frontFrameLottie.setImageAssetsFolder("lottie/kapai/frame/images");
            holder.frontFrameLottie.setAnimation("lottie/kapai/frame/data.json");
            holder.frontFrameLottie.loop(true);
            holder.frontFrameLottie.playAnimation();

            holder.backFrameLottie.setImageAssetsFolder("lottie/kapai/frame/images");
            holder.backFrameLottie.setAnimation("lottie/kapai/frame/data.json");
            holder.backFrameLottie.loop(true);
            holder.backFrameLottie.pauseAnimation();
        } else {
            holder.frontFrameLottie.clearAnimation();
            holder.backFrameLottie.clearAnimation();
        }
    }

    /**
     * Tabs are added in a fixed order, upgrade (type 0), access cards (type 1), more cards (type
     * 2), skipping any that are missing, so a list index and a type differ when an earlier tab is
     * absent. Example: no upgrade info and both lists present puts type 1 at index 0 in tabPage0.
     * Both card lists must be non-null.
     */
    private void setupTabs(KapaiDetailPage.CardDetail cardDetail, final CardViewHolder holder) {
        holder.tabs.clear();
        if (cardDetail.getUpgrade() != null) {
            holder.upgradeInfo = cardDetail.getUpgrade();
            holder.tabs.add(new TabEntry(0, "卡牌进阶", holder.upgradeInfo));
        }
        if (cardDetail.getAccessCards().size() > 0) {
            holder.tabs.add(new TabEntry(1, "获取方式", cardDetail.getAccessCards()));
        }
        if (cardDetail.getMoreCards().size() > 0) {
            holder.tabs.add(new TabEntry(2, "了解更多", cardDetail.getMoreCards()));
        }

        holder.tabGroup.setOnTabChangedListener(new TabGroup.OnTabChangedListener() {
            @Override
            public void onTabChanged(int i, int i1) {
                // i1 is the newly selected index; that entry is bound and every other entry gets
                // the unselected style.
                for (int j = 0; j < holder.tabs.size(); j++) {
                    if (j == i1) {
                        bindTabEntry(holder.tabs.get(i1), holder);
                    } else {
                        resetTabStyle(holder.tabs.get(j));
                    }
                }
            }
        });

        // Each tab's title TextView is the last child of its tab page. Three tabs take left,
        // center and right backgrounds; two take the two-tab left and right ones and the third
        // page is GONE, dropping out of the layout; one tab keeps the left background while the
        // others are INVISIBLE, still taking their space.
        if (holder.tabs.size() >= 3) {
            holder.tabGroup.setVisibility(View.VISIBLE);
            holder.tabPage0.setVisibility(View.VISIBLE);
            holder.tabPage1.setVisibility(View.VISIBLE);
            holder.tabPage2.setVisibility(View.VISIBLE);
            holder.tabs.get(0).setTitleView((TextView) holder.tabPage0.getChildAt(holder.tabPage0.getChildCount() - 1));
            holder.tabs.get(0).setBackgroundRes(R.drawable.kapai_detail_list_container_bg_left);
            holder.tabs.get(1).setTitleView((TextView) holder.tabPage1.getChildAt(holder.tabPage1.getChildCount() - 1));
            holder.tabs.get(1).setBackgroundRes(R.drawable.kapai_detail_list_container_bg_center);
            holder.tabs.get(2).setTitleView((TextView) holder.tabPage2.getChildAt(holder.tabPage2.getChildCount() - 1));
            holder.tabs.get(2).setBackgroundRes(R.drawable.kapai_detail_list_container_bg_right);
        } else if (holder.tabs.size() == 2) {
            holder.tabGroup.setVisibility(View.VISIBLE);
            holder.tabPage0.setVisibility(View.VISIBLE);
            holder.tabPage1.setVisibility(View.VISIBLE);
            holder.tabPage2.setVisibility(View.GONE);
            holder.tabs.get(0).setTitleView((TextView) holder.tabPage0.getChildAt(holder.tabPage0.getChildCount() - 1));
            holder.tabs.get(0).setBackgroundRes(R.drawable.kapai_detail_list_container_bg_two_left);
            holder.tabs.get(1).setTitleView((TextView) holder.tabPage1.getChildAt(holder.tabPage1.getChildCount() - 1));
            holder.tabs.get(1).setBackgroundRes(R.drawable.kapai_detail_list_container_bg_two_right);
        } else if (holder.tabs.size() == 1) {
            holder.tabGroup.setVisibility(View.VISIBLE);
            holder.tabPage0.setVisibility(View.VISIBLE);
            holder.tabPage1.setVisibility(View.INVISIBLE);
            holder.tabPage2.setVisibility(View.INVISIBLE);
            holder.tabs.get(0).setTitleView((TextView) holder.tabPage0.getChildAt(holder.tabPage0.getChildCount() - 1));
            holder.tabs.get(0).setBackgroundRes(R.drawable.kapai_detail_list_container_bg_left);
        } else {
            // With no entries the whole tab group is hidden and no title views are assigned.
            holder.tabGroup.setVisibility(View.INVISIBLE);
        }

        // The listener is registered before this call so that selecting the first tab can bind its
        // entry.
        holder.tabGroup.selectTab(0);
    }

    /**
     * Highlights the selected title, sets the list container background for its slot, then shows
     * either the upgrade panel (type 0) or the list (types 1 and 2). One adapter per page serves
     * both list tabs: it is cleared and refilled, and set on the list again only when it reports
     * needReset. A stat event is sent on each bind.
     */
    private void bindTabEntry(TabEntry entry, CardViewHolder holder) {
        holder.listContainer.setBackgroundResource(entry.getBackgroundRes());

        TextView titleView = entry.getTitleView();
        titleView.setText(entry.getTitle());
        titleView.setTextColor(getResources().getColor(R.color.text_color_c104));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_class_5));
        titleView.getPaint().setFakeBoldText(true);

        switch (entry.getType()) {
            case 0:
                holder.upgradeContainer.setVisibility(View.VISIBLE);
                holder.tabList.setVisibility(View.INVISIBLE);
                bindUpgradeProgress(entry.getUpgradeInfo(), holder);
                break;
            case 1:
            case 2:
                holder.upgradeContainer.setVisibility(View.INVISIBLE);
                holder.tabList.setVisibility(View.VISIBLE);
                holder.tabAdapter.clearCards();
                holder.tabAdapter.addCards(entry.getCards());
                if (holder.tabAdapter.needReset()) {
                    holder.tabList.setAdapter(holder.tabAdapter);
                } else {
                    holder.tabAdapter.notifyDataSetChanged();
                }
                break;
        }

        Map<String, String> statMap = new HashMap();
        statMap.put("origin", isSelfCard ? "1" : "0");
        statMap.put("origin2", String.valueOf(entry.getType()));
        statMap.put("origin3", String.valueOf(holder.kapaiInfo.isOwn()));
        statMap.put("card_id", String.valueOf(holder.kapaiInfo.getCardId()));
        RDM.stat("event_A293", statMap, ReaderApplication.getApplicationImp());
    }

    private void bindUpgradeProgress(KapaiDetailUpgradeInfo info, final CardViewHolder holder) {
        // At star level 5 or more the bar and button are hidden and only the texts show. Below
        // that, the bar's max is the cards needed and its progress the cards held: 3 held of 5
        // needed fills 3/5 with the button disabled, while 5 of 5 enables it with a click that
        // starts the upgrade.
        if (info.getCurrentStarLevel() >= 5) {
            holder.upgradeProgress.setVisibility(View.GONE);
            holder.upgradeButtonContainer.setVisibility(View.GONE);
            holder.upgradeProgressText.setText(info.getProcessDesc());
            holder.upgradeIntro.setText(info.getDesc());
        } else {
            holder.upgradeProgress.setVisibility(View.VISIBLE);
            holder.upgradeButtonContainer.setVisibility(View.VISIBLE);
            holder.upgradeProgressText.setText(info.getProcessDesc());
            holder.upgradeProgress.setMax(info.getUpgradeCardNum());
            holder.upgradeProgress.setProgress(info.getHaveCardNum());
            holder.upgradeIntro.setText(info.getDesc());

            // While upgrading the button shows only the loader and is disabled; this method runs
            // again after an upgrade animation ends to restore the button.
            if (holder.upgrading) {
                holder.upgradeButtonContainer.setEnabled(false);
                holder.upgradeButton.setText("");
                holder.upgradeButtonLoading.setVisibility(View.VISIBLE);
            } else {
                holder.upgradeButtonLoading.setVisibility(View.GONE);
                // holder.upgradeInfo is the same object as info for the upgrade tab, so the label
                // matches the other values shown here.
                holder.upgradeButton.setText(holder.upgradeInfo.getBtnDesc());
                if (info.getHaveCardNum() >= info.getUpgradeCardNum()) {
                    holder.upgradeButtonContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startUpgrade(holder);
                            com.qq.reader.statistics.StatProxy.onClick(v);
                        }
                    });
                    holder.upgradeButtonContainer.setEnabled(true);

                    // The stat event is sent each time the panel is bound with an upgrade
                    // available, not only on the first view.
                    Map<String, String> statMap = new HashMap();
                    statMap.put("card_id", String.valueOf(holder.kapaiInfo.getCardId()));
                    RDM.stat("event_A294", statMap, ReaderApplication.getApplicationImp());
                } else {
                    holder.upgradeButtonContainer.setOnClickListener(null);
                    holder.upgradeButtonContainer.setEnabled(false);
                }
            }
        }
    }

    /**
     * Refused while an upgrade runs or a flip animates. upgrading and the loader are set at once;
     * upgrading is cleared by onUpgradeFailure, or at the end of the upgrade animation on success.
     */
    private void startUpgrade(final CardViewHolder holder) {
        if (holder.upgrading || holder.animating) {
            return;
        }
        holder.upgrading = true;
        holder.upgradeButton.setText("");
        holder.upgradeButtonLoading.setVisibility(View.VISIBLE);

        KapaiUpgradeTask forceAutoTask = new KapaiUpgradeTask(holder.kapaiInfo.getCardId(), new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String data, long executeTime) {
                // Success needs code 0 and a parseable upgradeInfo object; any other code, a
                // failed parse, or any exception, such as from null or malformed data, leads to
                // onUpgradeFailure. On success the new values are copied into the shared upgrade
                // info, the star level into kapaiInfo, and the page is given the pending upgrade
                // for this index before the animation starts.
                try {
                    JSONObject json = new JSONObject(data);
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        KapaiDetailUpgradeInfo upgradeInfo = new KapaiDetailUpgradeInfo();
                        if (upgradeInfo.fromJson(json.optJSONObject("upgradeInfo"))) {
                            holder.upgradeInfo.copyFrom(upgradeInfo);
                            holder.kapaiInfo.setStarLevel(holder.upgradeInfo.getCurrentStarLevel());
                            ((KapaiDetailPage) page).setPendingUpgrade(holder.kapaiInfo, holder.upgradeInfo, holder.index);
                            page.applyPendingUpgrade();
                            onUpgradeSuccess(holder);
                        } else {
                            onUpgradeFailure(holder);
                        }
                    } else {
                        onUpgradeFailure(holder);
                    }
                } catch (Exception e) {
                    onUpgradeFailure(holder);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                onUpgradeFailure(holder);
            }
        });
        TaskScheduler.getInstance().addTask(forceAutoTask);

        Map<String, String> statMap = new HashMap();
        statMap.put("card_id", String.valueOf(holder.kapaiInfo.getCardId()));
        RDM.stat("event_A295", statMap, ReaderApplication.getApplicationImp());
    }

    /**
     * Posted to the UI thread. Front shown and still: animate now. Mid-flip: set pendingFlip and
     * let the flip-out end listener continue. Back shown and still: set pendingFlip and flip to
     * the front, after which the end listener starts the animation.
     */
    private void onUpgradeSuccess(final CardViewHolder holder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!holder.flipped && !holder.animating) {
                    // 立即开始进阶
                    setupUpgradeAnimation(holder.upgradeInfo, holder);
                } else {
                    if (holder.animating) {
                        // 背翻正或正翻背，等开始翻之后开始进阶动画
                        holder.pendingFlip = true;
                    } else if (holder.flipped) {
                        holder.pendingFlip = true;
                        flipCard(holder, false);
                    }
                }
            }
        });
    }

    /**
     * Clears upgrading and restores the fixed button label and loader; the enabled state and click
     * listener from bindUpgradeProgress stay as they were. The same no-network toast is shown for
     * every failure, including a non-zero code.
     */
    private void onUpgradeFailure(final CardViewHolder holder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                holder.upgrading = false;
                holder.upgradeButton.setText("升星");
                holder.upgradeButtonLoading.setVisibility(View.GONE);
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), R.string.net_not_available, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Picks the animation for the new star level 2 to 5; for any other level no animation file is
     * set here and upgrading is cleared at once. Old listeners are removed first so repeated
     * upgrades do not stack end handlers.
     */
    private void setupUpgradeAnimation(KapaiDetailUpgradeInfo info, final CardViewHolder holder) {
        holder.frontUpgradeLottie.setImageAssetsFolder("lottie/kapai/upgrade/images");
        switch (info.getCurrentStarLevel()) {
            case 2:
                holder.frontUpgradeLottie.setAnimation("lottie/kapai/upgrade/upgrade_2.json");
                break;
            case 3:
                holder.frontUpgradeLottie.setAnimation("lottie/kapai/upgrade/upgrade_3.json");
                break;
            case 4:
                holder.frontUpgradeLottie.setAnimation("lottie/kapai/upgrade/upgrade_4.json");
                break;
            case 5:
                holder.frontUpgradeLottie.setAnimation("lottie/kapai/upgrade/upgrade_5.json");
                break;
            default:
                holder.upgrading = false;
        }
        holder.frontUpgradeLottie.removeAllAnimatorListeners();
        holder.frontUpgradeLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 开始
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 进阶结束
                if (holder.upgradeInfo.getCurrentStarLevel() >= 5) {
                    bindUpgradeProgress(holder.upgradeInfo, holder);
                    holder.starLayout.setStar(holder.kapaiInfo.getStarLevel());
                    playMaxStarAnimation(holder);
                } else {
                    holder.upgrading = false;
                    bindUpgradeProgress(holder.upgradeInfo, holder);
                    holder.starLayout.setStar(holder.kapaiInfo.getStarLevel());
                    holder.frontUpgradeLottie.clearAnimation();
                }
            }
        });
        holder.frontUpgradeLottie.playAnimation();
    }

    /**
     * Replaces the upgrade listeners so this animation's end, not the upgrade one, clears
     * upgrading and the Lottie view.
     */
    public void playMaxStarAnimation(final CardViewHolder holder) {
        holder.frontUpgradeLottie.setAnimation("lottie/kapai/upgrade/max_star.json");
        holder.frontUpgradeLottie.removeAllAnimatorListeners();
        holder.frontUpgradeLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                holder.upgrading = false;
                holder.frontUpgradeLottie.clearAnimation();
            }
        });
        holder.frontUpgradeLottie.playAnimation();
    }

    /**
     * Gives an entry the unselected title style; its titleView must already be set by setupTabs.
     */
    private void resetTabStyle(TabEntry entry) {
        TextView titleView = entry.getTitleView();
        titleView.setText(entry.getTitle());
        titleView.setTextColor(getResources().getColor(R.color.text_color_c103));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_class_2));
        titleView.getPaint().setFakeBoldText(false);
    }

    /**
     * Hides the background and details while loading so no half-filled page shows.
     */
    @Override
    public void showLoading() {
        super.showLoading();
        backgroundImage.setVisibility(View.INVISIBLE);
        detailContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showContent() {
        super.showContent();
        backgroundImage.setVisibility(View.VISIBLE);
        detailContainer.setVisibility(View.VISIBLE);
    }

    /**
     * An error only replaces the screen while the details are not showing; once content is
     * visible, a failed later load leaves it in place.
     */
    @Override
    public void handleLoadError(NativePage page) {
        int visiable = detailContainer.getVisibility();
        boolean isVisiable = visiable == View.VISIBLE;
        if (!isVisiable) {
            super.handleLoadError(page);
            backgroundImage.setVisibility(View.INVISIBLE);
            detailContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps its own copy of the card list, so later changes to the activity's list do not change a
     * set adapter's count. Pages are not recycled: every instantiateItem inflates a new view and
     * makes a new holder.
     */
    private class CardPagerAdapter extends PagerAdapter {

        public ArrayList<KapaiDetailPage.CardDetail> cards = new ArrayList<>();

        public CardPagerAdapter(ArrayList<KapaiDetailPage.CardDetail> cardsArray) {
            // A null or empty list leaves the copy empty, so the count is 0.
            if (cards != null && cardsArray != null && cardsArray.size() > 0) {
                cards.clear();
                cards.addAll(cardsArray);
            }
        }

        @Override
        public int getCount() {
            return cards != null ? cards.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a view matches only its
            // own key.
            return object != null && view != null && object.equals(view);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View view = View.inflate(NativeBookStoreKapaiDetailActivity.this, R.layout.kapai_detail_item_layout, null);
            final CardViewHolder holder = new CardViewHolder();


            holder.frontRoot = view.findViewById(R.id.kapai_detail_front_root);
            holder.index = position;
            bindFrontViews(holder.frontRoot, holder);

            holder.backRoot = view.findViewById(R.id.kapai_detail_back_root);
            bindBackViews(holder.backRoot, holder);

            // kapaiInfo must be set before loadCardData and the steps after it, all of which read
            // it.
            holder.kapaiInfo = cards.get(position).getKapai();

            loadCardData(false, holder);

            // Runs after both faces are bound, since the animators, camera distance and click
            // targets use frontRoot, backRoot and both containers.
            setupFlipListeners(view, holder);

            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView left_arrow=view.findViewById(R.id.iv_kapai_detail_left_arrow);
            ImageView right_arrow=view.findViewById(R.id.iv_kapai_detail_right_arrow);

            // The first page hides the left arrow and the last hides the right; a single page
            // hides both.
            if(position==0){
                left_arrow.setVisibility(View.GONE);
            }
            if(position==cards.size()-1){
                right_arrow.setVisibility(View.GONE);
            }

            // Moves the pager to the previous page, then 100 ms later turns this page's card to
            // its front through needExt, so a card left on its back faces front when revisited.
            left_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RDM.stat("event_B435", null, ReaderApplication.getApplicationImp());
                    viewPager.setCurrentItem(position-1);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flipCard(holder,true);
                        }
                    },100);
                    com.qq.reader.statistics.StatProxy.onClick(view);

                }
            });
            // Same as the left arrow, moving to the next page and resetting this page's card to
            // its front.
            right_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RDM.stat("event_B435", null, ReaderApplication.getApplicationImp());
                    viewPager.setCurrentItem(position+1);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flipCard(holder,true);
                        }
                    },100);
                    com.qq.reader.statistics.StatProxy.onClick(view);

                }
            });
            // Tab views are bound after the arrows, then the tabs, frame animations and share
            // button follow in that order, since setupTabs needs the tab views.
            bindTabViews(view, holder);
            setupTabs(cards.get(position), holder);
            updateLottieAnimations(holder.kapaiInfo, holder);
            updateShareVisibility(holder.kapaiInfo);

            // Stores the holder so share and lifecycle calls can find it through currentPosition.
            holders.put(position, holder);

            return view;
        }

        /**
         * Removes only the view; the holder stays in holders until its position is instantiated
         * again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null && object instanceof View) {
                container.removeView((View) object);
            }
        }
    }

    // 删除new角标
    private void deleteNewCornerSign(final int cardId) {
        // Sends the request and moves on: both callbacks are empty, so nothing here reacts to
        // success or failure.
        KapaiDeleteNewCornerSignTask forceAutoTask = new KapaiDeleteNewCornerSignTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
            }
        }, cardId);
        TaskScheduler.getInstance().addTask(forceAutoTask);
    }

}
