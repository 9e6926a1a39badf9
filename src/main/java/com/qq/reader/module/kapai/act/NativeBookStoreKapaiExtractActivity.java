/*
 * Runs the card-drawing screen: it loads the user's ticket status, lets the user draw one or ten
 * cards, plays a staged reveal animation, and then shows the drawn cards in a horizontal list.
 * loadMainPage and drawKapai run network tasks whose callbacks post codes to mHandler, and
 * handleMessageImp applies them to the views: 0 fills the result list, 1 shows the main content, 2
 * drives the free-draw countdown, 500004 shows the failure page and 500007 refreshes the draw
 * buttons. A draw click starts the request and the animation at the same time. The hasResult flag
 * links the two: the animation checks it when the drop-down ends to decide between revealing the
 * list and showing a failure toast. resetAnimation followed by message 1 brings the page back to
 * its pre-draw state.
 */
package com.qq.reader.module.kapai.act;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.report.ChildCountReporter;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.KapaiDrawTask;
import com.qq.reader.common.readertask.protocol.KapaiExtractMainPageTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.view.HorizontalRecyclerView;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.module.kapai.bean.KapaiItem;
import com.qq.reader.module.kapai.dialog.KapaiSharePreviewDialog;
import com.qq.reader.module.kapai.view.ReversibleKapaiLayout;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.anim.TipPopup;
import com.qq.reader.widget.titler.CustomTypeFaceTextView;
import com.qq.reader.widget.titler.GrayBgEnableImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are shared between the network callbacks, the handler messages and the animator
 * listeners. Views are bound once in initViews and reused across draws.
 */
public class NativeBookStoreKapaiExtractActivity extends ReaderBaseActivity {

    /**
     * Segment markers for the three-part drop-down animation. currentState moves from stateFirst
     * to stateSecond to stateThird and back to stateNone, one step for each segment that ends.
     */
    private int stateNone = -1;
    private int stateFirst = 0;
    private int stateSecond = 1;
    private int stateThird = 2;
    /**
     * stateNone means no drop-down segment is running. resetAnimation and the last segment both
     * return it to this value.
     */
    private int currentState = stateNone;

    /**
     * Remaining time in milliseconds that the next countdown run starts from. refreshButtons
     * derives it from lastFreeTime and intervalMillis.
     */
    private long countdownMillis;
    /**
     * Length of the free-draw cooldown, read from the "interval" field of the status response and
     * compared with wall-clock milliseconds.
     */
    private long intervalMillis;

    /**
     * When true, refreshButtons shows the layout with both one-draw and ten-draw buttons; when
     * false, it shows the single-button layout.
     */
    private boolean showTenButton;
    /**
     * Whether a free draw can be taken now. It is set from the server's "free" flag and also set
     * to true locally when the countdown reaches zero.
     */
    private boolean freeDrawAvailable;
    /**
     * Number of draw tickets the user owns. When it is zero and no free draw is available, the
     * one-draw button is disabled.
     */
    private int cardCount;
    /**
     * newCount and stockCount come from the draw response and are passed unchanged to the full
     * card list opened by checkAllButton.
     */
    private int newCount;
    private int stockCount;
    /**
     * One entry per drawn copy, so a card returned with count 3 appears three times. This list
     * feeds the result list adapter and decides whether checkAllButton is shown.
     */
    private ArrayList<KapaiDetailInfo> kapaiBeans = new ArrayList();
    /**
     * One entry per card returned by the server, regardless of its count. This list is passed to
     * the full list screen.
     */
    private ArrayList<KapaiItem> kapaiItems = new ArrayList();
    private String activityTitle;
    private String activityUrl;

    private View titleBarView;
    private View loadingLayout;
    private View loadingFailedLayout;
    private View bottomView;
    private TextView checkAllButton;
    private ImageView closeButton;
    private TextView kapaiCountText;
    private TextView activityLinkText;
    private LinearLayout oneDrawLayout;
    private TextView oneDrawButton;
    private TextView oneDrawIntro1;
    private TextView oneDrawIntro2;
    private LinearLayout tenDrawLayout;
    private TextView tenPageOneButton;
    private TextView tenPageTenButton;
    private TextView tenOneIntro1;
    private TextView tenOneIntro2;
    /**
     * Points at whichever intro TextView refreshButtons last made the visible tip line. setTipText
     * writes into it, so refreshButtons must run before any countdown text is set.
     */
    private TextView tipView;

    private LottieAnimationView dropDownAnim;
    private LottieAnimationView shinningAnim;
    private AnimatorSet titleOutAnimSet;
    private AnimatorSet bottomOutAnimSet;
    private LinearLayout bottomBarLayout;
    private ImageView questionMarkView;
    private HorizontalRecyclerView resultList;
    private ObjectAnimator listAlphaAnim;
    private AnimatorSet listScaleUpSet;
    private AnimatorSet listScaleDownSet;
    private ObjectAnimator bottomBarFadeAnim;

    /**
     * Time of the last free draw as returned by the server, where 0 means no countdown is pending.
     * The countdown tick resets it to 0 when the cooldown expires.
     */
    private long lastFreeTime = 0l;

    private final int modeIdle = 0;
    private final int modeRunning = 1;
    private final int modeDone = 2;
    /**
     * Set by drawKapai's response handler and read when the final drop-down segment ends. It is
     * false if the response has not arrived or contained no cards, and that case ends in the
     * failure toast.
     */
    private boolean hasResult = false;
    /**
     * True only while the drawn cards are fully revealed. It lets a tap on the root view close the
     * results.
     */
    private boolean resultShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kapai_extract_page_layout);
        // Views must be bound before showLoading, because it changes the visibility of fields that
        // initViews assigns.
        initViews();
        showLoading();
        // Passing true makes the status response also post message 1, which swaps the loading view
        // for the main content.
        loadMainPage(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a page-view event each time the screen comes to the foreground.
        RDM.stat("event_B421", null, ReaderApplication.getApplicationImp());
    }

    /**
     * Fetches ticket status and activity info. The response is posted to the handler as 500007
     * (refresh buttons) and, when isShowMain is true, also as 1 (show content). A parse exception
     * or connection error posts 500004 instead, which replaces the page with the failure layout.
     */
    private void loadMainPage(final boolean isShowMain) {
        KapaiExtractMainPageTask task = new KapaiExtractMainPageTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String result, long time) {
                TextUtils.isEmpty(result);
                try {
                    JSONObject json = new JSONObject(result);
                    if(json!=null){
                        // Missing objects leave the earlier values in place, so a partial response
                        // refreshes only the fields it contains.
                        JSONObject statusObj = json.optJSONObject("userCardTicketStatus");
                        if(statusObj!=null){
                            // optLong and optInt return 0 for absent keys. That means a missing
                            // "time" reads as no pending countdown, and a missing "free" reads as
                            // no free draw.
                            lastFreeTime = statusObj.optLong("time");
                            freeDrawAvailable = statusObj.optInt("free")==1;
                            cardCount = statusObj.optInt("count");
                            showTenButton = statusObj.optInt("showTenBtn")==1;
                            intervalMillis = statusObj.optLong("interval");
                        }
                        // An empty or missing title hides the activity link in refreshButtons, and
                        // an empty qurl makes the link's click do nothing.
                        JSONObject activityObject = json.optJSONObject("cardTicketActivity");
                        if(activityObject!=null){
                            activityTitle = activityObject.optString("title");
                            activityUrl = activityObject.optString("qurl");
                        }
                        // Button state is applied through the handler, so refreshButtons runs
                        // inside handleMessageImp rather than in this callback.
                        Message message = Message.obtain();
                        message.what = 500007;
                        mHandler.sendMessage(message);
                        // The refresh after a draw passes false here, so it updates tickets and
                        // countdown without hiding the revealed cards.
                        if(isShowMain){
                            Message showMainMsg= Message.obtain();
                            showMainMsg.what = 1;
                            mHandler.sendMessage(showMainMsg);
                        }

                    }
                }catch (Exception e){
                    // Any parse failure, including invalid JSON, is treated the same as a
                    // connection error and shows the failure layout.
                    Message message = Message.obtain();
                    message.what = 500004;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                // A connection error on either the first load or the refresh after a draw switches
                // to the failure layout.
                Message message = Message.obtain();
                message.what = 500004;
                mHandler.sendMessage(message);
            }
        });
        // The task is only queued here, and its result arrives later through the callback above.
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Empty text is ignored, so the tip keeps its previous value. tipView must already be set by
     * refreshButtons.
     */
    private void setTipText(String text){
        if(!TextUtils.isEmpty(text)){
            tipView.setText(text);
        }
    }

    /**
     * Chooses the button layout and the state of the one-draw button from showTenButton,
     * freeDrawAvailable and cardCount. It then updates the ticket count, the activity link and the
     * countdown. It is called on each status response and again when the countdown expires.
     */
    private void refreshButtons(){
        // The ten-draw layout has its own one-draw button and intro lines, and each of the three
        // cases below repeats the single-button branch on those views.
        if(showTenButton){
            tenDrawLayout.setVisibility(View.VISIBLE);
            oneDrawLayout.setVisibility(View.GONE);
            // A free draw takes priority over tickets: the green button is enabled even when
            // cardCount is above zero.
            if(freeDrawAvailable){
                tenPageOneButton.setText("免费抽一次");
                tenPageOneButton.setBackgroundDrawable(getResources().
                        getDrawable(R.drawable.kapai_extract_green_btn_background));
                tenPageOneButton.setTextColor(getResources().getColor(R.color.text_color_c104));
                tenPageOneButton.setEnabled(true);
                tenOneIntro1.setVisibility(View.VISIBLE);
                tenOneIntro2.setVisibility(View.GONE);
                tipView = tenOneIntro1;
            }else{
                // Without a free draw, tickets enable the blue button and the countdown tip moves
                // to the second intro line, because the first line now shows the ticket cost.
                if(cardCount>0){
                    tenPageOneButton.setText("抽一次");
                    tenPageOneButton.setBackgroundDrawable(getResources().
                            getDrawable(R.drawable.kapai_extract_blue_btn_background));
                    tenPageOneButton.setTextColor(getResources().getColor(R.color.text_color_c104));
                    tenPageOneButton.setEnabled(true);
                    tenOneIntro1.setVisibility(View.VISIBLE);
                    tenOneIntro1.setText("消耗1卡牌券");
                    tenOneIntro2.setVisibility(View.VISIBLE);
                    tipView = tenOneIntro2;
                }else{
                    // With no free draw and no tickets, the button keeps the free-draw label but
                    // is grayed out and disabled. The tip stays on the first intro line so the
                    // countdown can show when the next free draw becomes available.
                    tenPageOneButton.setText("免费抽一次");
                    tenPageOneButton.setBackgroundDrawable(getResources().
                            getDrawable(R.drawable.kapai_extract_gray_btn_background));
                    tenPageOneButton.setTextColor(getResources().getColor(R.color.kapai_extract_disable_btn_text_color));
                    tenPageOneButton.setEnabled(false);
                    tenOneIntro1.setVisibility(View.VISIBLE);
                    tenOneIntro2.setVisibility(View.GONE);
                    tipView = tenOneIntro1;
                }

            }

        }else{
            // Single-button layout, used when the server does not ask for the ten-draw button. It
            // follows the same three-way choice.
            tenDrawLayout.setVisibility(View.GONE);
            oneDrawLayout.setVisibility(View.VISIBLE);
            if(freeDrawAvailable){
                oneDrawButton.setText("免费抽一次");
                oneDrawButton.setBackgroundDrawable(getResources().
                        getDrawable(R.drawable.kapai_extract_green_btn_background));
                oneDrawButton.setTextColor(getResources().getColor(R.color.text_color_c104));
                oneDrawButton.setEnabled(true);
                oneDrawIntro1.setVisibility(View.VISIBLE);
                oneDrawIntro2.setVisibility(View.GONE);
                tipView = oneDrawIntro1;
            }else{
                if(cardCount>0){
                    oneDrawButton.setText("抽一次");
                    oneDrawButton.setBackgroundDrawable(getResources().
                            getDrawable(R.drawable.kapai_extract_blue_btn_background));
                    oneDrawButton.setTextColor(getResources().getColor(R.color.text_color_c104));
                    oneDrawButton.setEnabled(true);
                    oneDrawIntro1.setVisibility(View.VISIBLE);
                    oneDrawIntro1.setText("消耗1卡牌券");
                    oneDrawIntro2.setVisibility(View.VISIBLE);
                    tipView = oneDrawIntro2;
                }else{
                    oneDrawButton.setText("免费抽一次");
                    oneDrawButton.setBackgroundDrawable(getResources().
                            getDrawable(R.drawable.kapai_extract_gray_btn_background));
                    oneDrawButton.setTextColor(getResources().getColor(R.color.kapai_extract_disable_btn_text_color));
                    oneDrawButton.setEnabled(false);
                    oneDrawIntro1.setVisibility(View.VISIBLE);
                    oneDrawIntro2.setVisibility(View.GONE);
                    tipView = oneDrawIntro1;
                }

            }
        }
        // Counts of zero or below both display as 0.
        if(cardCount>0){
            kapaiCountText.setText("我的卡牌券：" +cardCount);
        }else{
            kapaiCountText.setText("我的卡牌券：0");
        }

        // The arrow is appended to the server title to mark the link as tappable.
        if(!TextUtils.isEmpty(activityTitle)){
            activityLinkText.setVisibility(View.VISIBLE);
            activityLinkText.setText(activityTitle+">");
        }else{
            activityLinkText.setVisibility(View.GONE);
        }


        // A lastFreeTime of 0 sets only the countdown length and starts no ticking. Negative
        // values match neither branch and leave countdownMillis unchanged.
        if(lastFreeTime == 0l){
            countdownMillis = intervalMillis;
        }else if(lastFreeTime>0l){
            // Elapsed time since the last free draw decides the start value. For example, with an
            // interval of 100000 ms and a last free draw 30000 ms ago, the countdown starts at
            // 70000.
            long now = System.currentTimeMillis();
            // The cooldown has already passed, but the server still reports no free draw. In that
            // case a full-interval countdown runs, and only if the free draw is actually
            // unavailable.
            if(now - lastFreeTime>=intervalMillis){
                countdownMillis = intervalMillis;
                if(!freeDrawAvailable){
                    startCountdown();
                }
            }else{
                // Restarting the countdown removes any pending tick first (see startCountdown), so
                // repeated refreshes do not run two timers.
                countdownMillis = intervalMillis -( now - lastFreeTime);
                startCountdown();
            }
        }

    }

    /**
     * Binds views, sets the transparent title bar, loads the Lottie assets and attaches all click
     * handlers. It runs once from onCreate.
     */
    private void initViews(){
        titleBarView = findViewById(R.id.common_titler);
        // The title bar sits over the animation, so its background and divider are hidden and the
        // title and back icon are drawn in the light variants.
        titleBarView.setBackgroundColor(Color.TRANSPARENT);
        CustomTypeFaceTextView headerTitle = (CustomTypeFaceTextView) titleBarView
                .findViewById(R.id.profile_header_title);
        headerTitle.setText("抽卡牌");
        headerTitle.setTextColor(getResources().getColor(R.color.text_color_c104));
        findViewById(R.id.title_bar_line).setVisibility(View.GONE);
        GrayBgEnableImageView leftBack = (GrayBgEnableImageView) findViewById(R.id.profile_header_left_back);
        leftBack.setImageResource(R.drawable.titlebar_icon_back_selector_white);
        leftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                StatProxy.onClick(v);
            }
        });

        loadingLayout = findViewById(R.id.loading_layout);
        loadingFailedLayout = findViewById(R.id.loading_failed_layout);
        bottomView = findViewById(R.id.rl_kapai_extract_bottom);
        checkAllButton = (TextView) findViewById(R.id.tv_kapai_extract_list_bottom_check_all);
        checkAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full card list with the per-card items from the latest draw, not the
                // per-copy list used by the adapter.
                JumpUtil.openKapaiList(NativeBookStoreKapaiExtractActivity.this,kapaiItems,newCount,stockCount,null);
                StatProxy.onClick(v);
            }
        });
        closeButton = (ImageView) findViewById(R.id.iv_kapai_extract_list_bottom_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing restores the animated views first, and message 1 then makes the main
                // content visible again with the result list hidden.
                resetAnimation();
                Message showMainMsg= Message.obtain();
                showMainMsg.what = 1;
                mHandler.sendMessage(showMainMsg);
                StatProxy.onClick(v);
            }
        });
        kapaiCountText = (TextView)findViewById(R.id.tv_kapai_quan_count);

        activityLinkText = (TextView)findViewById(R.id.tv_kapai_activity_link);
        activityLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty URL still counts the click but opens nothing.
                if(TextUtils.isEmpty(activityUrl)){
                    StatProxy.onClick(v);
                    return;
                }
                // Any exception from URL handling is caught so that a bad qurl cannot crash the
                // page.
                try {
                    URLCenter.excuteURL(NativeBookStoreKapaiExtractActivity.this, activityUrl,null);
                }catch (Exception e){
                    e.printStackTrace();
                }
                StatProxy.onClick(v);
            }
        });

        oneDrawLayout = (LinearLayout)findViewById(R.id.ll_kapai_extract_1_view);
        oneDrawButton = (TextView) findViewById(R.id.tv_kapai_extract_1_view_one_count);
        setNumberTypeface(oneDrawButton);
        oneDrawIntro1 =  (TextView) findViewById(R.id.tv_kapai_extract_1_view_one_intro_1);
        oneDrawIntro2 =  (TextView) findViewById(R.id.tv_kapai_extract_1_view_one_intro_2);
        oneDrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check happens before both the request and the animation. Offline
                // clicks therefore only show a toast and leave the page unchanged.
                if(!com.qq.reader.common.utils.networkUtil.NetworkUtil.isNetworkAvailable(ReaderApplication.getApplicationImp().getApplicationContext())){
                    showToast("网络异常");
                    StatProxy.onClick(v);
                    return;
                }
                // The request is started before the animation so its response has the whole
                // animation time to arrive and set hasResult.
                reportDrawClick("0");
                drawKapai(1);
                playDrawAnimation();
                StatProxy.onClick(v);
            }
        });

        tenDrawLayout = (LinearLayout)findViewById(R.id.ll_kapai_extract_2_view);
        tenPageOneButton = (TextView) findViewById(R.id.tv_kapai_extract_2_view_one_count);
        setNumberTypeface(tenPageOneButton);
        tenPageTenButton = (TextView) findViewById(R.id.tv_kapai_extract_2_view_ten_count);
        setNumberTypeface(tenPageTenButton);
        tenOneIntro1 =  (TextView) findViewById(R.id.tv_kapai_extract_2_view_one_intro_1);
        tenOneIntro2 =  (TextView) findViewById(R.id.tv_kapai_extract_2_view_one_intro_2);
        tenPageOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!com.qq.reader.common.utils.networkUtil.NetworkUtil.isNetworkAvailable(ReaderApplication.getApplicationImp().getApplicationContext())){
                    showToast("网络异常");
                    StatProxy.onClick(v);
                    return;
                }
                // The one-draw button in the ten-draw layout reports the same origin flag, "0", as
                // the single-button layout.
                reportDrawClick("0");
                drawKapai(1);
                playDrawAnimation();
                StatProxy.onClick(v);
            }
        });
        tenPageTenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!com.qq.reader.common.utils.networkUtil.NetworkUtil.isNetworkAvailable(ReaderApplication.getApplicationImp().getApplicationContext())){
                    showToast("网络异常");
                    StatProxy.onClick(v);
                    return;
                }
                // The ten-draw click reports origin "1" and requests ten cards. It uses the same
                // animation path, so the list then shows every drawn copy.
                reportDrawClick("1");
                drawKapai(10);
                playDrawAnimation();
                StatProxy.onClick(v);
            }
        });

        bottomBarLayout = (LinearLayout)findViewById(R.id.ll_kapai_extract_list_bottom);
        dropDownAnim = (LottieAnimationView) findViewById(R.id.lottie_kapai_drop_down);
        shinningAnim = (LottieAnimationView) findViewById(R.id.lottie_kapai_shinning);
        // Each Lottie view gets its image folder and animation file from assets. The drop-down is
        // later played in progress ranges rather than all at once.
        dropDownAnim.setImageAssetsFolder("lottie/kapai/extractDropDown/images");
        dropDownAnim.setAnimation("lottie/kapai/extractDropDown/data.json");
        shinningAnim.setImageAssetsFolder("lottie/kapai/extractShinning/images");
        shinningAnim.setAnimation("lottie/kapai/extractShinning/data.json");
        resultList = (HorizontalRecyclerView) findViewById(R.id.rv_kapai_extract_list);
        resultList.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false);
        resultList.setLayoutManager(layoutManager);
        // The count check keeps spacing from being added twice if this setup runs on a list that
        // already has a decoration.
        if (resultList.getItemDecorationCount() == 0) {
            // 8 dp goes after each card and 16 dp after the last one (see KapaiItemDecoration).
            int spacing = DisplayUtils.dip2px(8f);
            int lastSpacing = DisplayUtils.dip2px(16f);
            resultList.addItemDecoration(new KapaiItemDecoration(spacing,lastSpacing,layoutManager.getOrientation()));
        }

        questionMarkView = (ImageView) findViewById(R.id.iv_kapai_question_mark);
        questionMarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipPopup tipsPopup = new TipPopup(false);
                tipsPopup.showTip(v, "卡牌券是用于抽卡牌的道具，可通过参加QQ阅读荣耀版相关活动获得");
                StatProxy.onClick(v);

            }
        });

        // Tapping anywhere on the page closes the results, but only once resultShown is true. Taps
        // during the animation are ignored.
        findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(resultShown){
                    resetAnimation();
                    Message showMainMsg= Message.obtain();
                    showMainMsg.what = 1;
                    mHandler.sendMessage(showMainMsg);
                }
                StatProxy.onClick(v);
            }
        });

    }

    /**
     * Sends the draw-click event with an origin value: "0" for single draws and "1" for ten draws.
     */
    private void reportDrawClick(String flag){
        Map<String, String> map = new HashMap<>();
        map.put("origin", flag);
        RDM.stat("event_B422", map, ReaderApplication.getApplicationImp());
    }

    /**
     * showLoading, showLoadFailed and showContent each set the two status layouts and then either
     * hide or show the content views.
     */
    private void showLoading(){
        loadingLayout.setVisibility(View.VISIBLE);
        loadingFailedLayout.setVisibility(View.GONE);
        hideAllViews();
    }

    private void showLoadFailed(){
        loadingLayout.setVisibility(View.GONE);
        loadingFailedLayout.setVisibility(View.VISIBLE);
        hideAllViews();
    }

    private void showContent(){
        loadingLayout.setVisibility(View.GONE);
        loadingFailedLayout.setVisibility(View.GONE);
        showMainView();
    }

    /**
     * Shows the pre-draw state: the title, the bottom controls and the idle drop-down are visible,
     * and the result list and its bottom bar are hidden.
     */
    private void showMainView(){
        titleBarView.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        dropDownAnim.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        bottomBarLayout.setVisibility(View.GONE);
    }

    /**
     * shinningAnim is hidden here but not shown again by showMainView; only the reveal step makes
     * it visible.
     */
    private void hideAllViews(){
        bottomView.setVisibility(View.GONE);
        dropDownAnim.setVisibility(View.GONE);
        shinningAnim.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        bottomBarLayout.setVisibility(View.GONE);
    }

    /**
     * The animation runs in steps: title and bottom controls slide out, then the three drop-down
     * segments play, then the result checks hasResult and either reveals the cards in stages or
     * shows the failure toast and resets.
     */
    private void playDrawAnimation(){
        prepareTitleOutAnim();
        prepareBottomOutAnim();

        // Both slide-out sets last 240 ms, so the bottom set's end listener can stand for the end
        // of both.
        titleOutAnimSet.start();
        bottomOutAnimSet.start();
        // The listener is attached after start(); end callbacks still reach it because the 240 ms
        // set has not finished yet.
        bottomOutAnimSet.removeAllListeners();
        bottomOutAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The bottom controls are set to GONE after sliding out so they no longer take
                // clicks. resetAnimation makes them visible again.
                bottomView.setVisibility(View.GONE);
                // The first segment covers progress 0 to 0.45, followed by 0.45 to 0.92 and 0.92
                // to 1 in the listener below.
                dropDownAnim.setMinAndMaxProgress(0f, 0.45f);
                dropDownAnim.playAnimation();
                currentState = stateFirst;
                // dropDownAnim is reused across draws, so listeners from an earlier draw are
                // removed to keep them from advancing this draw's segments.
                dropDownAnim.removeAllAnimatorListeners();
                // the drop-down animation is played in three segments, one stage after another
                dropDownAnim.addAnimatorListener(new Animator.AnimatorListener(){

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Each segment's end starts the next range and advances currentState, so a
                        // single listener handles all three segments.
                        if(currentState==stateFirst){
                            dropDownAnim.setMinAndMaxProgress(0.45f, 0.92f);
                            dropDownAnim.playAnimation();
                            currentState = stateSecond;
                        }else if(currentState==stateSecond){
                            dropDownAnim.setMinAndMaxProgress(0.92f, 1f);
                            dropDownAnim.playAnimation();
                            currentState = stateThird;
                        }else if(currentState==stateThird){
                            // After the last segment the drop-down is hidden and currentState
                            // returns to stateNone before the result branch runs.
                            dropDownAnim.clearAnimation();
                            dropDownAnim.setVisibility(View.GONE);
                            currentState = stateNone;
                            // If the response has not yet set hasResult when this point is
                            // reached, the draw is shown as failed, even if the response arrives
                            // later.
                            if(hasResult){
                                shinningAnim.setVisibility(View.VISIBLE);
                                shinningAnim.playAnimation();
                                // The four animators are rebuilt on every reveal.
                                // prepareBottomFadeAnim also makes the bottom bar visible at alpha
                                // 0 so it can fade in.
                                prepareListFadeAnim();
                                prepareListScaleUpAnim();
                                prepareListScaleDownAnim();
                                prepareBottomFadeAnim();
                                listAlphaAnim.start();
                                // The list fades in over 120 ms, and 90 ms after the fade starts
                                // the scale-up begins. Scale-up (0.8 to 1.2 over 210 ms) and
                                // scale-down (1.2 to 1 over 120 ms) then chain through end
                                // listeners.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listScaleUpSet.start();
                                        // These sets are replaced on each reveal by the prepare
                                        // methods, and clearing their listeners keeps exactly one
                                        // chained step on each.
                                        listScaleUpSet.removeAllListeners();
                                        listScaleUpSet.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                listScaleDownSet.start();
                                                listScaleDownSet.removeAllListeners();
                                                listScaleDownSet.addListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        // The view-all button appears only when more than
                                                        // one copy was drawn. A single-card result shows
                                                        // just the close control.
                                                        if(kapaiBeans!=null&&kapaiBeans.size()>1){
                                                            checkAllButton.setVisibility(View.VISIBLE);
                                                        }else{
                                                            checkAllButton.setVisibility(View.GONE);
                                                        }
                                                        // resultShown becomes true only after the scale-down
                                                        // ends, so root-view taps close the results only
                                                        // once the reveal has settled.
                                                        resultShown = true;
                                                        bottomBarFadeAnim.start();
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animation) {

                                                    }
                                                });
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        });
                                    }
                                },90);
                            }else{
                                // A missing result shows the failure toast and puts the page back
                                // at the start, but the main content stays visible without a
                                // message 1.
                                showToast("抽卡失败");
                                resetAnimation();
                            }

                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Moves the title bar up by 55 dp while fading it out over 240 ms. resetAnimation reverses it
     * with the same distance.
     */
    private void prepareTitleOutAnim(){
        titleOutAnimSet = new AnimatorSet();
        ObjectAnimator tty = ObjectAnimator.ofFloat(titleBarView, "translationY", 0f, -1f* DisplayUtils.dip2px(55f));
        TimeInterpolator mInterpolator0 = PathInterpolatorCompat.create(0.3f, 0f, 0.7f, 1f);
        tty.setInterpolator(mInterpolator0);
        ObjectAnimator ta = ObjectAnimator.ofFloat(titleBarView,"alpha",1.0f,0.0f);
        TimeInterpolator mInterpolator1 = PathInterpolatorCompat.create(0.5f, 0f, 0.5f, 1f);
        ta.setInterpolator(mInterpolator1);
        titleOutAnimSet.setDuration(240);
        titleOutAnimSet.play(tty).with(ta);
    }

    /**
     * Same as the title animation, but the bottom controls move down by 55 dp.
     */
    private void prepareBottomOutAnim(){
        bottomOutAnimSet = new AnimatorSet();
        ObjectAnimator bty = ObjectAnimator.ofFloat(bottomView, "translationY", 0f, 1f* DisplayUtils.dip2px(55f));
        TimeInterpolator mInterpolator0 = PathInterpolatorCompat.create(0.3f, 0f, 0.7f, 1f);
        bty.setInterpolator(mInterpolator0);
        ObjectAnimator ba = ObjectAnimator.ofFloat(bottomView,"alpha",1.0f,0.0f);
        TimeInterpolator mInterpolator1 = PathInterpolatorCompat.create(0.5f, 0f, 0.5f, 1f);
        ba.setInterpolator(mInterpolator1);
        bottomOutAnimSet.setDuration(240);
        bottomOutAnimSet.play(bty).with(ba);
    }

    /**
     * Returns the page to its pre-draw state: it clears the reveal flags, rewinds both Lottie
     * views to progress 0 over their full range, and plays 10 ms animations that bring the title
     * and bottom controls back. It does not hide the result list; sending message 1 afterwards
     * does that.
     */
    private void resetAnimation(){
        resultShown = false;
        currentState = stateNone;
        dropDownAnim.setVisibility(View.VISIBLE);
        dropDownAnim.setMinAndMaxProgress(0f, 1f);
        dropDownAnim.setProgress(0f);
        shinningAnim.setMinAndMaxProgress(0f, 1f);
        shinningAnim.setProgress(0f);

        // The reverse animations start from the slid-out positions, so a reset after a completed
        // draw moves the views back to 0 offset and full alpha.
        ObjectAnimator titleTy = ObjectAnimator.ofFloat(titleBarView, "translationY", -1f*
                DisplayUtils.dip2px(55f),0f);
        TimeInterpolator mInterpolator0 = PathInterpolatorCompat.create(0.3f, 0f, 0.7f, 1f);
        titleTy.setInterpolator(mInterpolator0);
        ObjectAnimator titleAl = ObjectAnimator.ofFloat(titleBarView,"alpha",0.0f,1.0f);
        TimeInterpolator mInterpolator1 = PathInterpolatorCompat.create(0.5f, 0f, 0.5f, 1f);
        titleAl.setInterpolator(mInterpolator1);
        AnimatorSet resetTitleInSet = new AnimatorSet();
        resetTitleInSet.setDuration(10);
        resetTitleInSet.play(titleTy).with(titleAl);
        resetTitleInSet.start();

        // The bottom controls must be made visible before fading in, because they were set to GONE
        // when the draw started.
        bottomView.setVisibility(View.VISIBLE);
        ObjectAnimator bTy = ObjectAnimator.ofFloat(bottomView,"translationY",1f*
                DisplayUtils.dip2px(55f),0f);
        TimeInterpolator mInterpolator00 = PathInterpolatorCompat.create(0.3f, 0f, 0.7f, 1f);
        bTy.setInterpolator(mInterpolator00);
        ObjectAnimator bA = ObjectAnimator.ofFloat(bottomView,"alpha",0.0f,1.0f);
        TimeInterpolator mInterpolator11 = PathInterpolatorCompat.create(0.5f, 0f, 0.5f, 1f);
        bA.setInterpolator(mInterpolator11);
        AnimatorSet resetBottomInSet = new AnimatorSet();
        resetBottomInSet.setDuration(10);
        resetBottomInSet.play(bTy).with(bA);
        resetBottomInSet.start();

    }

    /**
     * Fades the result list in from alpha 0. handleMessageImp sets alpha to 0 when it fills the
     * list.
     */
    private void prepareListFadeAnim(){
        listAlphaAnim = ObjectAnimator.ofFloat(resultList,"alpha",0.0f,1.0f);
        TimeInterpolator mInterpolator1 = PathInterpolatorCompat.create(0.5f, 0f, 0.5f, 1f);
        listAlphaAnim.setInterpolator(mInterpolator1);
        listAlphaAnim.setDuration(120);
    }

    /**
     * Scales the list past full size to 1.2. The scale-down step then brings it back to 1.
     */
    private void prepareListScaleUpAnim(){
        ObjectAnimator listTx = ObjectAnimator.ofFloat(resultList, "scaleX",0.8f,1.2f);
        ObjectAnimator listTy = ObjectAnimator.ofFloat(resultList, "scaleY",0.8f,1.2f);
        listScaleUpSet = new AnimatorSet();
        TimeInterpolator mInterpolator0 = PathInterpolatorCompat.create(0.3f, 0f, 0.7f, 1f);
        listScaleUpSet.setInterpolator(mInterpolator0);
        listScaleUpSet.setDuration(210);
        listScaleUpSet.play(listTx).with(listTy);
    }

    private void prepareListScaleDownAnim(){
        ObjectAnimator listTx = ObjectAnimator.ofFloat(resultList, "scaleX",1.2f,1f);
        ObjectAnimator listTy = ObjectAnimator.ofFloat(resultList, "scaleY",1.2f,1f);
        listScaleDownSet = new AnimatorSet();
        TimeInterpolator mInterpolator0 = PathInterpolatorCompat.create(0.3f, 0f, 0.7f, 1f);
        listScaleDownSet.setInterpolator(mInterpolator0);
        listScaleDownSet.setDuration(120);
        listScaleDownSet.play(listTx).with(listTy);
    }

    private void prepareBottomFadeAnim(){
        // The bar is made visible at alpha 0 now, and it fades in only after the scale-down ends,
        // with a 60 ms delay and a 90 ms fade.
        bottomBarLayout.setAlpha(0f);
        bottomBarLayout.setVisibility(View.VISIBLE);
        bottomBarFadeAnim = ObjectAnimator.ofFloat(bottomBarLayout,"alpha",0.0f,1.0f);
        TimeInterpolator mInterpolator1 = PathInterpolatorCompat.create(0.3f, 0f, 0.7f, 1f);
        bottomBarFadeAnim.setInterpolator(mInterpolator1);
        bottomBarFadeAnim.setStartDelay(60);
        bottomBarFadeAnim.setDuration(90);
    }

    /**
     * Requests count cards. On a response it rebuilds kapaiBeans and kapaiItems, sets hasResult,
     * posts message 0 to fill the list when there are copies, and then reloads the ticket status
     * without switching views. A connection error leaves hasResult false, so the animation ends in
     * the failure toast.
     */
    public void drawKapai(int count){
        // Cleared first so a result from an earlier draw is never counted as this draw's result.
        hasResult = false;
        KapaiDrawTask task = new KapaiDrawTask(count,"");
        task.registerNetTaskListener(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, final String result,
                                                long time) {
                ChildCountReporter.report(result);
                try{
                    JSONObject json = new JSONObject(result);
                    if(json!=null) {
                        newCount = json.optInt("newCount");
                        stockCount = json.optInt("sCount");
                        // The lists are cleared only when the new response has cards, so an empty
                        // response keeps the previous draw's lists.
                        JSONArray popCards = json.optJSONArray("popCardVOS");
                        if(popCards!=null&&popCards.length()>0){
                            hasResult = true;
                            kapaiBeans.clear();
                            kapaiItems.clear();
                            // Each JSON card fills two objects: a detail object added once per
                            // copy for the adapter, and an item added once for the full card list.
                            for(int i=0;i<popCards.length();i++){
                                JSONObject kapaiJson = popCards.optJSONObject(i);
                                KapaiDetailInfo detailInfo = new KapaiDetailInfo();
                                detailInfo.fromJson(kapaiJson);
                                // A card with count 3 adds the same detail object three times. A
                                // count of 0 or less adds none but still adds its item below.
                                if(detailInfo.getCount()>0){
                                    for(int j = 0; j<detailInfo.getCount();j++){
                                        kapaiBeans.add(detailInfo);
                                    }
                                }
                                // Every item is marked with card type 1 before being passed to the
                                // full list screen.
                                KapaiItem item = new KapaiItem();
                                item.fromJson(kapaiJson);
                                item.setCardType(1);
                                kapaiItems.add(item);
                            }

                            // The list is filled only when at least one copy was added.
                            if(kapaiBeans.size()>0){
                                Message message = Message.obtain();
                                message.what = 0;
                                mHandler.sendMessage(message);
                            }
                        }
                        // Refreshes tickets, the free-draw flag and the countdown after each
                        // parsed draw response, with or without cards.
                        loadMainPage(false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
            }
        });
        TaskScheduler.getInstance().addTask(task);
    }

    @Override
    protected boolean handleMessageImp(Message message) {
        // Runs the UI updates posted by the network callbacks and by the countdown. Unknown codes
        // go to the base activity.
        switch(message.what){
            // Fills the result list while it is still invisible at alpha 0, so the reveal fade
            // controls when it appears. A new adapter takes a copy of kapaiBeans.
            case 0:
                resultList.setAlpha(0f);
                resultList.setVisibility(View.VISIBLE);
                resultList.setAdapter(new KapaiAdapter(this,kapaiBeans));
                resultList.getAdapter().notifyDataSetChanged();
                return true;
            case 1:
                showContent();
                return true;
            case 2:
                // Each tick shows the remaining time and posts itself again one second later with
                // 1000 ms less. Starting at 2500 shows 00:00:02, then 00:00:01, then at -500 the
                // else branch runs.
                long time = (Long) message.obj;
                if(time>0){
                    setTipText(formatTime(time)+"后可免费抽");
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = time - 1000;
                    mHandler.sendMessageDelayed(msg,1000l);
                }else{
                    // When the countdown reaches zero, the free draw is enabled locally without
                    // asking the server. lastFreeTime is set to 0 so refreshButtons does not start
                    // another countdown.
                    freeDrawAvailable = true;
                    lastFreeTime = 0l;
                    refreshButtons();
                    setTipText("每48小时可免费抽");
                }
                return true;
            case 500004:
                showLoadFailed();
                return true;
            case 500007:
                refreshButtons();
                return true;
            default:
                return super.handleMessageImp(message);
        }
    }

    /**
     * Any pending tick is removed before the new one is posted, so only one countdown runs at a
     * time. The first tick is posted immediately with countdownMillis.
     */
    private void startCountdown(){
        if(mHandler!=null){
            mHandler.removeMessages(2);
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = countdownMillis;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Renders the view into an ARGB_8888 bitmap of its current size for the share preview. The
     * share button and the new tag are hidden while drawing and shown again afterwards; the tag is
     * restored only if it was visible before. A null view returns null.
     */
    private Bitmap captureBitmap(View view){
        if(view==null){
            return null;
        }
        Bitmap bitmap = null;
        View shareBtn = view.findViewById(R.id.rl_kapai_share);
        boolean newTag = false;
        if(shareBtn!=null&& shareBtn.getVisibility()==View.VISIBLE){
            shareBtn.setVisibility(View.GONE);
        }
        ImageView newTagView = (ImageView) view.findViewById(R.id.kapai_tag);
        if(newTagView!=null&&newTagView.getVisibility()==View.VISIBLE){
            newTagView.setVisibility(View.GONE);
            newTag = true;
        }
        bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is shifted by the view's scroll offset so the visible area lands at the
        // bitmap's origin.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        if(shareBtn!=null){
            shareBtn.setVisibility(View.VISIBLE);
        }
        if(newTag&&newTagView!=null){
            newTagView.setVisibility(View.VISIBLE);
        }
        return bitmap;
    }

    /**
     * Pending countdown ticks and delayed reveal runnables are removed so they do not reach views
     * after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shows one card face per entry in the drawn-copy list. Flipping is disabled, and each card's
     * share control opens a preview built from a bitmap of its front.
     */
    private class KapaiAdapter extends RecyclerView.Adapter<KapaiAdapter.KapaiViewHolder> {
        private Context context;
        private List<KapaiDetailInfo> kapaiList;

        public KapaiAdapter(Context context, List<KapaiDetailInfo> kapaiList) {
            this.context = context;
            // The adapter keeps its own copy, so later clears of kapaiBeans do not change a list
            // that is already showing.
            this.kapaiList = new ArrayList<KapaiDetailInfo>(kapaiList.size());
            this.kapaiList.addAll(kapaiList);
        }

        public KapaiViewHolder createItemHolder(ViewGroup group, int viewType) {
            View itemView = View.inflate(context, R.layout.rv_item_kapai_extract, null);
            KapaiViewHolder holder = new KapaiViewHolder(itemView);
            return holder;
        }

        /**
         * Each bind configures the card layout and sets a click handler on its share control,
         * R.id.rl_kapai_share.
         */
        public void bindHolder(final KapaiViewHolder holder, int position) {
                final KapaiDetailInfo info = kapaiList.get(position);
                final ReversibleKapaiLayout layout = (ReversibleKapaiLayout) holder.itemView
                        .findViewById(R.id.kapai);
                layout.setFlipEnable(false);
                layout.setIsShowShareView(true);
                layout.setIsShowNewTag(true);
                layout.setKapaiDetailInfo(info);
                layout.setCustomClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RDM.stat("event_B423", null,ReaderApplication.getApplicationImp());
                        // The role-name frame is made invisible before capture so it is left out
                        // of the shared image.
                        if(layout.rolenameFrame!=null){
                            layout.rolenameFrame.setVisibility(View.INVISIBLE);
                        }
                        KapaiSharePreviewDialog sharePreviewDialog = new KapaiSharePreviewDialog(NativeBookStoreKapaiExtractActivity.this);
                        // The capture happens synchronously inside the click, before the frame is
                        // shown again.
                        Bitmap bitmap = captureBitmap(layout.frontContainer);
                        // The dialog is shown only when both the card info and the bitmap exist
                        // and the activity is not finishing.
                        if(!NativeBookStoreKapaiExtractActivity.this.isFinishing()){
                            if(info!=null&&bitmap!=null){
                                sharePreviewDialog.bindData(info,bitmap);
                                sharePreviewDialog.show();
                            }
                            if(layout.rolenameFrame!=null){
                                layout.rolenameFrame.setVisibility(View.VISIBLE);
                            }
                        }
                        StatProxy.onClick(v);

                    }
                }, R.id.rl_kapai_share);

        }

        @Override
        public KapaiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            KapaiViewHolder viewHolder = createItemHolder(parent, viewType);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(KapaiViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return kapaiList.size();
        }

        class KapaiViewHolder extends RecyclerView.ViewHolder {

            KapaiViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Adds spacing after each list item along the layout's direction: normal spacing between items
     * and a larger spacing after the last one. In the horizontal case it also gives the first item
     * a left offset.
     */
    private static class KapaiItemDecoration extends RecyclerView.ItemDecoration {

        private final int orientation;
        private final int normalSpacing;
        private final int lastSpacing;


        public KapaiItemDecoration(int spacing, int lastSpacing, int orientation) {
            normalSpacing = spacing;
            this.lastSpacing = lastSpacing;
            this.orientation = orientation;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            switch (orientation) {
                case LinearLayoutManager.HORIZONTAL:
                    // Every item except the last gets 8 dp on its right; the last gets 16 dp so
                    // the list ends with extra room.
                    if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() -1) {
                        outRect.right = normalSpacing;
                    } else {
                        outRect.right = lastSpacing;
                    }
                    if (parent.getChildAdapterPosition(view) == 0) {
                        // The first item's left offset is half of AppConfig.failCount minus 104
                        // dp, and that value is also passed to ChildCountReporter.report.
                        outRect.left = AppConfig.failCount/2 - DisplayUtils.dip2px(104f);
                        ChildCountReporter.report(outRect.left);
                    }
                    break;
                case LinearLayoutManager.VERTICAL:
                    if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() -1) {
                        outRect.bottom = normalSpacing;
                    } else {
                        outRect.bottom = lastSpacing;
                    }
                default:
                    break;
            }

        }

    }

    /**
     * Shows a short toast through the application context, and ignores empty messages.
     */
    private void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            CustomToast
                    .makeToast(ReaderApplication.getApplicationImp(), message,
                            Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Applies the custom typeface returned by DisplayUtils.getCustomTypeface("99", true) to a draw
     * button's text.
     */
    private void setNumberTypeface(TextView textView){
        Typeface typeface = DisplayUtils.getCustomTypeface("99",true);
        textView.setTypeface(typeface);
    }

    /**
     * Formats milliseconds as two-digit hours, minutes and seconds. For example, 3725000 gives
     * 01:02:05. Hours are not wrapped at 24, so 100 hours shows as 100.
     */
    private String formatTime(long time){
        // Integer division drops sub-second remainders, so 1999 ms formats as 00:00:01.
        long hor = time/1000/60/60;
        String horStr;
        String minStr;
        String secStr;
        if(hor<10){
            horStr = "0"+hor;
        }else{
            horStr = ""+hor;
        }
        // Minutes and seconds take the remainder modulo 60 so each field stays between 0 and 59.
        long min = time/1000/60%60;
        if(min<10){
            minStr = "0"+min;
        }else{
            minStr = ""+min;
        }
        // Values below 10 get a leading zero to keep a fixed width.
        long sec = time/1000%60;
        if(sec<10){
            secStr = "0"+sec;
        }else{
            secStr = ""+sec;
        }
        return horStr+":"+minStr+":"+secStr;
    }

}
