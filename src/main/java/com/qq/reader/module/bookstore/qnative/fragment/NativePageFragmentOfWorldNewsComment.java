/*
 * Runs a world-news comment detail page on top of the reply fragment, adding a translucent title
 * bar whose tint follows the list scroll and bullet-comment (danmaku) items fetched in the
 * background. onCreate builds the danmaku list and image pool, init starts the fetch, and
 * DanmakuDataCallback copies the results into mDanmakus and schedules the showDanmaku runnable,
 * which refreshes the adapter. Cards read the items back through the DanmakuHost methods, but
 * getDanmakus only hands them out once cardDataBack has been set by refresh, notifyData or
 * handleMessage. initCardListView creates mTitleChangeWrapper, which the scroll listener and the
 * empty-page checks then rely on; onDestroy cancels the fetch, the pending runnable, the pool and
 * the detail card's danmaku.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.protocol.GetWorldNewsCommentDanmakuTask;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.danmaku.DanmakuHost;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubWorldNewsCommentDetailCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MyFavorEmptyCard;
import com.qq.reader.module.bookstore.qnative.listener.CompositeScrollListener;
import com.qq.reader.module.bookstore.qnative.page.impl.WorldNewsCommentPage;
import com.qq.reader.module.danmaku.model.DanmakuItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.titler.TitlerScrollController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NativePageFragmentOfWorldNewsComment extends NativePageFragmentOfReply implements Handler.Callback, DanmakuHost {
    private ViewGroup titlerV;
    private int stateBarHeight;
    /**
     * Only ever set to true in the code shown; nothing resets it, so once cards may read danmaku
     * they keep that access for the fragment's life.
     */
    private boolean cardDataBack = false;
    private int statusBarState = 2;// 1:暗黑模式，

    // 2:明亮模式
    private TitlerScrollController mTitleChangeWrapper;
    private TextView title;
    private ImageButton rightBtn;

    /**
     * Cards keep a reference to this same list instance, because new results are copied into it
     * with clear and addAll rather than by replacing the field.
     */
    private List<DanmakuItem> mDanmakus;
    /**
     * One map is shared by the fetch task, which receives it in loadDanmaku, and by the cards,
     * which get it through getImagePool; onDestroy clears it.
     */
    private HashMap<String, Bitmap> danmakuImagePool;
    /**
     * Holds the latest request so that loadDanmaku and onDestroy can unschedule and cancel it.
     */
    private GetWorldNewsCommentDanmakuTask mDanmakuTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both collections are created here so that they already exist when loadDanmaku passes the
        // pool to the task and when callbacks write into the list.
        mDanmakus = new ArrayList<>();
        danmakuImagePool = new HashMap<>();
    }

    @Override
    protected void init(View root) {
        super.init(root);
        // The danmaku request starts right after the base setup, so it runs in parallel with the
        // page data; its results wait in mDanmakus until cardDataBack allows them out.
        loadDanmaku();
    }

    private void loadDanmaku() {
        // 取消之前的请求
        if (mDanmakuTask != null) {
            // The older task is taken off the scheduler and cancelled before a new one is queued.
            TaskScheduler.getInstance().removeTask(mDanmakuTask);
            mDanmakuTask.cancel();
        }
        // 请求新数据
        mDanmakuTask = new GetWorldNewsCommentDanmakuTask(
                new DanmakuDataCallback(this),
                danmakuImagePool,
                String.valueOf(enterBundle.getInt("CTYPE", 0)),
                String.valueOf(enterBundle.getLong("URL_BUILD_PERE_BOOK_ID")),
                enterBundle.getString("COMMENT_ID")
        );
        TaskScheduler.getInstance().addTask(mDanmakuTask);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initCardListView(View viewRoot) {
        super.initCardListView(viewRoot);
        // The null check makes the title bar setup run once, even if the list view is initialised
        // again.
        if (titlerV == null) {
            titlerV = (ViewGroup) root.findViewById(R.id.common_titler);
            (((ViewGroup.MarginLayoutParams) (titlerV.getChildAt(0)).getLayoutParams()))
                    .setMargins(0, AppConfig.statusBarHeight, 0, 0);
            // The bar height is the title bar dimension plus the status bar. For example, 132 px
            // plus 63 px gives 195 px, and showTitle also uses this value as its scroll threshold.
            stateBarHeight = (int) ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.bookstore_titlerbar_height)
                    + AppConfig.statusBarHeight;
            titlerV.getLayoutParams().height = stateBarHeight;
            titlerV.setVisibility(View.VISIBLE);
            titlerV.requestLayout();
            ImageView backView = (ImageView) root.findViewById(R.id.profile_header_left_back);
            backView.setImageResource(R.drawable.titlebar_icon_back_selector_white);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    StatProxy.onClick(v);
                }
            });

            rightBtn = (ImageButton) root.findViewById(R.id.profile_header_right_image);
            ViewGroup.MarginLayoutParams marginLayoutParams = ((ViewGroup.MarginLayoutParams) rightBtn.getLayoutParams());
            // The help button is sized to a 24 dp square with a 14 dp right margin, each converted
            // to pixels.
            marginLayoutParams.height = DisplayUtils.dip2px(24f);
            marginLayoutParams.width = DisplayUtils.dip2px(24f);
            marginLayoutParams.rightMargin = DisplayUtils.dip2px(14f);
            rightBtn.setLayoutParams(marginLayoutParams);
            rightBtn.setImageResource(R.drawable.right_qiestion_imm);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The help article id depends on the build flag: 1197 when AppConfig2.isDebug
                    // is set, 1537 otherwise.
                    JumpUtil.goHelpCenterDetail(getActivity(), AppConfig2.isDebug ? 1197 : 1537);
                    StatProxy.onClick(v);
                }
            });
            title = (TextView) root.findViewById(R.id.profile_header_title);
            title.setText(R.string.world_news);

            // The controller gets two title colours and calls back one of two hooks. Both hooks
            // tint the back button, title and help button the same way, but the hidden state
            // switches the status bar to dark mode and the shown state switches it to light mode.
            mTitleChangeWrapper = new TitlerScrollController(titlerV, new TitlerScrollController.ColorPair(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_titler_title_textcolor), ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c106)), true) {

                @Override
                protected void applyHiddenTint(int tintColor,
                                               LightingColorFilter filter) {
                    backView.setColorFilter(filter);
                    title.setTextColor(tintColor);
                    rightBtn.setColorFilter(filter);
                    ScreenModeUtils.setStatusBarDarkMode(getActivity());
                }

                @Override
                protected void applyShownTint(int tintColor,
                                              LightingColorFilter filter) {
                    backView.setColorFilter(filter);
                    title.setTextColor(tintColor);
                    rightBtn.setColorFilter(filter);
                    ScreenModeUtils.setStatusBarLightMode(getActivity());
                }
            };
        }

    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        // Two listeners are combined: one pauses image loading while scrolling (the two true
        // flags), and one drives the title controller.
        return new CompositeScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(NativePageFragmentOfWorldNewsComment.this).getLoader(), true, true),
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Unlike onScroll, this forwards with no null check, so it assumes
                        // initCardListView has already created mTitleChangeWrapper.
                        mTitleChangeWrapper.getScrollListener().onScrollStateChanged(view, scrollState);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // checkDataIsEmpty also hides the title and help button, so on an empty
                        // page each scroll hides them again and forces the bar into its shown
                        // state instead of tracking the scroll.
                        if (!checkDataIsEmpty() && mTitleChangeWrapper != null) {
                            mTitleChangeWrapper.getScrollListener().onScroll(view, firstVisibleItem, visibleItemCount,
                                    totalItemCount);
                        } else {
                            if (mTitleChangeWrapper != null) {
                                mTitleChangeWrapper.setHidden(false);
                            }
                        }
                    }
                });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.translucent_localbookclub_layout;
    }

    @Override
    public void onLoading() {
        super.onLoading();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        return super.handleMessageImp(msg);
    }

    @Override
    public void refresh() {
        // A hot-list-only page opens danmaku to cards before the reload, not after it.
        if (mHoldPage instanceof WorldNewsCommentPage) {
            if (((WorldNewsCommentPage) mHoldPage).isHotListOnly()) {
                cardDataBack = true;
            }
        }
        super.refresh();
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        // statusBarState records the last mode applied (1 dark, 2 light). Dark mode is applied
        // whenever the title should show. Every other case applies
        // light mode and records 2.
        if (showTitle()) {
            ScreenModeUtils.setStatusBarDarkMode(getActivity());
            statusBarState = 1;
        } else {
            ScreenModeUtils.setStatusBarLightMode(getActivity());
            statusBarState = 2;
        }
        // 埋点
        RDM.stat("event_Z711", getStatisticsData(), ReaderApplication.getApplicationImp());
    }

    private Map<String, String> getStatisticsData() {
        Map<String, String> map = new HashMap<>();

        // With no activity, intent or extras, the map stays empty. If the key is missing, the "" +
        // null concatenation stores the text "null".
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            Bundle extras = getActivity().getIntent().getExtras();
            String world_news_gid = extras.getString("world_news_gid");
            map.put("message_id", "" + world_news_gid);
        }

        return map;
    }

    @Override
    public void notifyData() {
        if (mHoldPage instanceof WorldNewsCommentPage) {
            // This uses the same hot-list-only rule as refresh.
            if (((WorldNewsCommentPage) mHoldPage).isHotListOnly()) {
                cardDataBack = true;
            }
        }
        super.notifyData();
        // After the base class updates the cards, an empty page keeps the title bar in its shown
        // state.
        if (mHoldPage != null) {
            if (checkDataIsEmpty()) {
                mTitleChangeWrapper.setHidden(false);
            }
        } else {
            // Schedules the danmaku check 2000 ms later, which is sooner than the 3000 ms used
            // after a fetch.
            notifyShowDanmaku(2000);
        }
    }

    /**
     * The page counts as empty if the card list is null or has no cards, or if it holds exactly
     * one card that is a MyFavorEmptyCard. For example, [MyFavorEmptyCard] gives true, but
     * [MyFavorEmptyCard, detail card] gives false. Both empty cases hide the title and help
     * button; the single-card case also sets a light status bar.
     */
    private boolean checkDataIsEmpty() {
        List<BaseCard> cardList = mHoldPage.getCardList();

        if (cardList == null || cardList.size() == 0) {
            configEmptyTitle();
            return true;
        } else if (cardList.size() == 1) {
            BaseCard card1 = (BaseCard) cardList.get(0);
            if (card1 instanceof MyFavorEmptyCard) {
                ScreenModeUtils.setStatusBarLightMode(getActivity());
                configEmptyTitle();
                return true;
            }
        }
        return false;
    }

    private void configEmptyTitle() {
        rightBtn.setVisibility(View.INVISIBLE);
        title.setVisibility(View.INVISIBLE);
    }

    private boolean showTitle() {
        // Any single condition makes this true. For example, with stateBarHeight 195, a first item
        // at position 0 whose top is 200 gives true, while a top of 100 gives false.
        if (mXListView == null || mXListView.getChildCount() <= 0 || mXListView.getFirstVisiblePosition() > 0 || mXListView.getChildAt(0).getTop() > stateBarHeight)
            return true;
        return false;
    }


    @Override
    public boolean handleMessage(Message message) {
        // The base class handles the message first, and its result is returned whatever the extra
        // branches below do.
        boolean handled = super.handleMessage(message);
        if (message.what == 6000004) {
            // The message object must be a JSONObject. optJSONObject gives null when there is no
            // "reply" object, and that null is passed on to the page.
            JSONObject json = ((JSONObject) message.obj).optJSONObject("reply");
            if (mHoldPage instanceof WorldNewsCommentPage) {
                ((WorldNewsCommentPage) mHoldPage).notifyReplySuccess(json);
            }
        } else if (message.what == 6000007) {
            reLoadData();
        } else if (message.what == 500001 || message.what == 500000) {
            cardDataBack = true;
        }
        return handled;
    }

    /**
     * Returns the first detail card in list order, or null when there is no page or no such card.
     */
    private BookClubWorldNewsCommentDetailCard findFragmentDanmakuCard() {
        if (mHoldPage != null) {
            List<BaseCard> list = mHoldPage.getCardList();
            for (int i1 = 0; i1 < list.size(); i1++) {
                BaseCard baseCard = list.get(i1);
                if (baseCard instanceof BookClubWorldNewsCommentDetailCard) {
                    return (BookClubWorldNewsCommentDetailCard) baseCard;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * The static class holds only a weak reference, so a pending task does not keep the fragment
     * reachable; if the fragment has been collected, the results are dropped.
     */
    private static class DanmakuDataCallback implements GetWorldNewsCommentDanmakuTask.DanmakuListener {

        private WeakReference<NativePageFragmentOfWorldNewsComment> commentRef;

        public DanmakuDataCallback(NativePageFragmentOfWorldNewsComment comment) {
            commentRef = new WeakReference<>(comment);
        }

        @Override
        public void onDanmakuReceived(List<DanmakuItem> danmakuList) {
            NativePageFragmentOfWorldNewsComment comment = commentRef.get();
            if (comment != null) {
                // The list is refilled in place, then the adapter refresh is scheduled 3000 ms
                // later.
                comment.mDanmakus.clear();
                comment.mDanmakus.addAll(danmakuList);
                comment.notifyShowDanmaku(3000);
            }
        }

        @Override
        public void onDanmakuError() {
        }

    }

    private Runnable showDanmaku = new Runnable() {
        @Override
        public void run() {
            BookClubWorldNewsCommentDetailCard card = findFragmentDanmakuCard();
            // The adapter is refreshed only when a detail card exists and has not yet shown
            // danmaku, so later deliveries do not redraw a card that is already showing them.
            if (card != null && !card.shownDanmaku()) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void notifyShowDanmaku(int delay) {
        // Removing the callback first means only the latest request runs. For example, calling
        // with 2000 and then 3000 gives a single run, 3000 ms after the second call.
        mHandler.removeCallbacks(showDanmaku);
        mHandler.postDelayed(showDanmaku, delay);
    }

    @Override
    public List<DanmakuItem> getDanmakus() {
        // Cards get no danmaku until cardDataBack is set, either by a hot-list-only page in
        // refresh or notifyData, or by message 500001 or 500000 (the cached page). Before that this returns null, so items
        // fetched early stay held here.
        return cardDataBack ? mDanmakus : null;
    }

    @Override
    public Map<String, Bitmap> getImagePool() {
        return danmakuImagePool;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: cancel the fetch, drop the pending refresh, release the pooled bitmaps'
        // map entries, then let the detail card finish its own danmaku cleanup.
        if (mDanmakuTask != null) {
            TaskScheduler.getInstance().removeTask(mDanmakuTask);
            mDanmakuTask.cancel();
        }
        mHandler.removeCallbacks(showDanmaku);
        danmakuImagePool.clear();
        BookClubWorldNewsCommentDetailCard fragmentDanmakuCard = findFragmentDanmakuCard();
        if (fragmentDanmakuCard != null) {
            fragmentDanmakuCard.finallyDestroy();
        }
    }

    @Override
    protected void reportClickReply() {
        // The reply click and the agree click below send the same statistics map, each under its
        // own event id.
        RDM.stat("event_Z709", getStatisticsData(), ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportAgreeClick() {
        RDM.stat("event_Z710", getStatisticsData(), ReaderApplication.getApplicationImp());
    }

    @Override
    protected String getTreasureId() {
        // On a world-news page the reply target comes from the page itself; for any other page the
        // base class's value is used.
        if (mHoldPage instanceof WorldNewsCommentPage) {
            return ((WorldNewsCommentPage) mHoldPage).getReplyTarget();
        }
        return super.getTreasureId();
    }
}
