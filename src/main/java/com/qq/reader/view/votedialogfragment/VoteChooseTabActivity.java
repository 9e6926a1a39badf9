/*
 * Runs a screen with three voting tabs (VoteRewardFragment, VoteRecommendFragment,
 * VoteMonthFragment) in a ViewPager, with a danmaku stream and a fan-rank strip above them.
 * onCreate reads the intent extras, builds the fragments and one TabState per tab index 0–2, then
 * loads the danmaku log and the user's ticket info, while a delayed vote-info request fills each
 * fragment. Selecting a page switches the danmaku group: a debounced runnable starts the selected
 * tab's subscriptions on a thread pool and cancels the others. All UI work from network callbacks
 * is posted to a main-looper Handler, which also takes messages from the fragments and finishes
 * the activity with a TYPE/COUNT result.
 */
package com.qq.reader.view.votedialogfragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginBlacklistChecker;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.VoteInfoGetTask;
import com.qq.reader.common.readertask.protocol.VoteLogInfoGetTask;
import com.qq.reader.common.readertask.protocol.VoteTicketQueryTask;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.liveshow.utils.DensityUtil;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.danmaku.model.DanmakuItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.PagerSlidingTabStripLatest;
import com.qq.reader.view.votedialogfragment.danmaku.DanmakuContainer;
import com.qq.reader.view.votedialogfragment.danmaku.DanmakuHelper;
import com.qq.reader.view.votedialogfragment.danmaku.VoteDanmaku;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;

/**
 * Implements Handler.Callback so the fragments, which receive this activity's handler, can post
 * messages back to it; the click listener serves the back button, the title bar and the rank
 * entry.
 */
public class VoteChooseTabActivity
  extends ReaderBaseActivity
  implements View.OnClickListener, Handler.Callback
{
  /**
   * Stays 0 when the extra is missing, and loadDanmakuData sends no request unless this is above
   * 0.
   */
  private long bookId = 0L;
  private int cid;
  private int showTab;
  /**
   * Copied into each fragment's arguments along with bookId and cid.
   */
  private int isFrom;
  /**
   * Created in readArguments on the main looper with this activity as its callback, so every
   * posted runnable and handled message runs on the UI thread.
   */
  private Handler handler;
  private DanmakuContainer danmakuContainer;
  
  View nightBackground;
  /**
   * Set by message 1232; once true, the danmaku runnables stop and hide the container instead of
   * starting it.
   */
  private boolean dismissed;
  /**
   * Lets the first onPageSelected skip the event_Z161 stat, which later page changes do log.
   */
  private boolean isFirstSelection = true;
  private FragmentPagerAdapter pagerAdapter;
  private ArrayList<TabInfo> tabInfos = new ArrayList<>();
  /**
   * Starts at -1, meaning no group has been shown yet; showDanmakuGroup compares against it so
   * reselecting the same tab does not restart the stream.
   */
  private int lastShownGroup = -1;
  /**
   * Posted 800 ms after a group switch; it creates the thread pool on first use (4 core threads,
   * at most 10, 300 s keep-alive), and because the queue is unbounded, extra tasks wait in it
   * instead of adding threads past the core four.
   */
  private Runnable loadDanmakuRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      if (threadPoolExecutor == null) {
        threadPoolExecutor = new ThreadPoolExecutor(4, 10, 300L, TimeUnit.SECONDS, new LinkedBlockingQueue());
      }
      // With items in the current tab the stream starts, unless the screen was dismissed; with
      // none, the empty-state prompt is posted instead.
      if ((tabStates.get(currentTab)).danmakuItems.size() > 0)
      {
        if (!dismissed)
        {
          danmakuContainer.start();
        }
        else
        {
          danmakuContainer.stop();
          danmakuContainer.setVisibility(4);
        }
        // setVisibility takes raw View constants here and below: 0 is VISIBLE, 4 INVISIBLE, 8
        // GONE.
        noDanmakuView.setVisibility(8);
      }
      else
      {
        handler.post(emptyStateRunnable);
      }
      // only the selected tab keeps its danmaku stream running
      int tabSize = tabStates.size();
      for (int i = 0; i < tabSize; i++)
      {
        int group = tabStates.keyAt(i);
        TabState state = tabStates.get(group);
        // Every callback gets the selected tab index as its groupId, so
        // TabDanmakuCallback.isFiltered only lets through items whose getTime() equals currentTab.
        state.callback.groupId = currentTab;
        if (currentTab == group) {
          // load cancels the tab's earlier subscriptions first, so repeated runs do not stack
          // duplicate streams.
          state.load(threadPoolExecutor);
        }
        else {
          state.cancel();
        }
      }
    }
  };
  
  private ViewGroup rootContainer;
  private long resumeTime;
  /**
   * For a supported tab, picks the prompt that matches tab index 0, 1 or 2, the same order as
   * tabInfos; an unsupported tab shows empty text, and the prompt view is made visible in both
   * cases.
   */
  private Runnable emptyStateRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      if ((tabStates.get(currentTab)).isSupported) {
        switch (currentTab)
        {
        case 0: 
          noDanmakuText.setText("还没有人打赏，来当第1个吧~");
          break;
        case 1: 
          noDanmakuText.setText("还没有人投推荐票，来当第1个吧~");
          break;
        case 2: 
          noDanmakuText.setText("还没有人投月票，来当第1个吧~");
          break;
        }
      } else {
        noDanmakuText.setText("");
      }
      noDanmakuView.setVisibility(0);
    }
  };
  /**
   * One reused instance: onItemShown overwrites its item before each post, so if two items are
   * shown before it runs, only the latest is handled.
   */
  private DanmakuClickTask danmakuClickTask = new DanmakuClickTask();
  /**
   * Keyed by tab index 0–2, filled by createTabStates; the same index selects the pager page, the
   * barrage entry and the empty-state text.
   */
  private SparseArray<TabState> tabStates = new SparseArray<>();
  VoteRewardFragment rewardFragment;
  VoteMonthFragment monthFragment;
  VoteRecommendFragment recommendFragment;
  private LoginUser loginUser;
  /**
   * Appended to by loadDanmakuData and read by updateTopRankings to fill up to three avatars.
   */
  private List<DanmakuHelper.DanmakuText> top3Users = new ArrayList<>();
  /**
   * Read by updateTopRankings: 1–100 is shown as a number, -1, 0 or above 100 as the "100+" text,
   * and -2 (not logged in) hides the label.
   */
  private int myRank = 0;
  private TextView myRankText;
  private View backButton;
  /**
   * Set when onPause pauses the container and cleared when resumeDanmakuRunnable restarts it;
   * onResume only schedules a resume while this is true.
   */
  private boolean danmakuPaused = false;
  /**
   * Run directly from onPause rather than posted, so the container pauses before the activity
   * leaves the foreground.
   */
  private Runnable pauseDanmakuRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      if (danmakuContainer != null)
      {
        danmakuContainer.pause();
        danmakuPaused = true;
      }
    }
  };
  /**
   * Posted 300 ms after onResume; if the screen was dismissed meanwhile, it stops and hides the
   * container instead of starting it.
   */
  private Runnable resumeDanmakuRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      if (!dismissed)
      {
        danmakuContainer.start();
        danmakuPaused = false;
      }
      else
      {
        danmakuContainer.stop();
        danmakuContainer.setVisibility(4);
      }
    }
  };
  private View top1Container;
  private View top2Container;
  private View top3Container;
  private ImageView top1Image;
  private ImageView top2Image;
  private ImageView top3Image;
  private View rightRankContainer;
  private TextView noDanmakuText;
  private View noDanmakuView;
  private ThreadPoolExecutor threadPoolExecutor;
  /**
   * Guards scheduleVoteInfoLoad so only one delayed vote-info load is queued; onDestroy resets it.
   */
  private boolean loadScheduled;
  private ViewPager viewPager;
  private PagerSlidingTabStripLatest tabStrip;
  private int currentTab = 0;
  
  public VoteChooseTabActivity() {}
  
  /**
   * The order matters: readArguments must come first because bindViews puts bookId, cid and isFrom
   * into the fragment arguments and hands the handler to the fragments, and initDanmakuState must
   * follow bindViews because createTabStates reads danmakuContainer.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.vote_choose_tab_layout);
    
    readArguments();
    bindViews();
    
    setSwipeBackEnable(false);
    initDanmakuState();
    
    disableUseAnimation();
    // A saved index from 0 to 2 overrides the showTab page already set in setupTabsAndFragments;
    // any other value, including the -1 default, is ignored.
    if (savedInstanceState != null)
    {
      int tab = savedInstanceState.getInt("INDEX", -1);
      if ((tab >= 0) && (tab < 3)) {
        viewPager.setCurrentItem(tab);
      }
    }
    // false only refreshes the login user's ticket data; the vote info itself comes from the
    // delayed load that bindViews scheduled.
    loadTicketInfo(false);
  }
  
  /**
   * Tab states are always created, but the danmaku log is only requested when AppConfig.failCount
   * is below AppConfig.pendingTaskCount; otherwise the empty-state text is hidden. The rank entry
   * stays hidden until updateTopRankings decides.
   */
  private void initDanmakuState()
  {
    createTabStates();
    if (AppConfig.failCount < AppConfig.pendingTaskCount) {
      loadDanmakuData();
    } else {
      noDanmakuText.setVisibility(8);
    }
    rightRankContainer.setVisibility(8);
  }
  
  /**
   * Returns result 0 (RESULT_CANCELED) and slides the screen out toward the bottom.
   */
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    setResult(0);
    overridePendingTransition(0, R.anim.slide_out_bottom);
  }
  
  /**
   * Returns early when AppConfig.pendingTaskCount is below failCount or when the tab has no state
   * or item list. Example: moving from tab 0 to 1 clears and stops the container, sets group 1 and
   * reposts the load 800 ms out, and because the pending post is removed first, several quick
   * switches lead to one load. force is set by loadDanmakuData to restart the same group once its
   * data arrives.
   */
  private void showDanmakuGroup(int group, boolean force)
  {
    if ((AppConfig.pendingTaskCount < AppConfig.failCount) || (tabStates.get(group) == null) || ((tabStates.get(group)).danmakuItems == null)) {
      return;
    }
    if ((lastShownGroup == -1) || (lastShownGroup != group) || (force))
    {
      danmakuContainer.clearDanmakus();
      danmakuContainer.stop();
      danmakuContainer.setCurrentDanmakuGroupId(group);
      handler.removeCallbacks(loadDanmakuRunnable);
      handler.postDelayed(loadDanmakuRunnable, 800L);
    }
    lastShownGroup = group;
  }
  
  @Override
  protected boolean isLayoutFillWindow()
  {
    return false;
  }
  
  /**
   * getExtras() must be non-null here; a missing key reads as 0, so showTab then defaults to the
   * first tab.
   */
  private void readArguments()
  {
    Bundle intentBundle = getIntent().getExtras();
    bookId = intentBundle.getLong("bid");
    cid = intentBundle.getInt("cid");
    showTab = intentBundle.getInt("showTab");
    isFrom = intentBundle.getInt("isFrom");
    handler = new Handler(Looper.getMainLooper(), this);
  }
  
  /**
   * Handles its own two message codes, then always passes the message on to the base class's
   * handleMessageImp and returns its result.
   */
  @Override
  public boolean handleMessage(Message msg)
  {
    if (msg.what == 1232)
    {
      dismissed = true;
      hideDanmakuView();
    }
    else if (msg.what == 300036)
    {
      // arg1 and arg2 are handed back to the caller as TYPE and COUNT
      finishWithResult(true, msg.arg1, msg.arg2);
    }
    return super.handleMessageImp(msg);
  }
  
  /**
   * Hides the whole root container, not just the danmaku view, so the screen goes blank while the
   * activity stays open.
   */
  private void hideDanmakuView()
  {
    danmakuContainer.stop();
    rootContainer.setVisibility(4);
  }
  
  /**
   * On success returns -1 (RESULT_OK) with TYPE and COUNT extras, otherwise 0 (RESULT_CANCELED),
   * then finishes with the slide-out animation.
   */
  private void finishWithResult(boolean success, int voteType, int ticket)
  {
    if (success)
    {
      Intent data = new Intent();
      data.putExtra("TYPE", voteType);
      data.putExtra("COUNT", ticket);
      setResult(-1, data);
    }
    else
    {
      setResult(0);
    }
    finish();
    overridePendingTransition(0, R.anim.slide_out_bottom);
  }
  
  /**
   * Besides finding views, this builds the fragments and pager, schedules the vote-info load and
   * wires the fragments to the handler, so the fields it sets are in use from here on.
   */
  private void bindViews()
  {
    viewPager = ((ViewPager)findViewById(R.id.vp_votechoose_tab));
    tabStrip = ((PagerSlidingTabStripLatest)findViewById(R.id.pstsl_vote_choose_tab));
    nightBackground = findViewById(R.id.bg_night_votetab);
    // Returning false lets touches on the night overlay pass through to the views beneath it.
    nightBackground.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent)
      {
        return false;
      }
    });
    if (AppConfig.ThemeConfig.nightMode) {
      nightBackground.setVisibility(0);
    } else {
      nightBackground.setVisibility(8);
    }
    danmakuContainer = ((DanmakuContainer)findViewById(R.id.danmaku_container));
    // Items with priority 1 are counted by DanmakuClickTask when shown and have their link opened
    // when the container reports them removed; removing any item that is not a VoteDanmaku closes
    // the screen as cancelled.
    danmakuContainer.setDanmakuListener(new DanmakuContainer.DanmakuListener()
    {
      @Override
      public void onItemShown(DanmakuItem item)
      {
        if (item.getPriority() == 1)
        {
          danmakuClickTask.item = item;
          handler.post(danmakuClickTask);
        }
      }
      
      @Override
      public void onItemRemoved(DanmakuItem item)
      {
        if ((item instanceof VoteDanmaku))
        {
          if (item.getPriority() == 1)
          {
            String voteLink = ((VoteDanmaku)item).getAvatarKey();
            // A failure to open the link or send the stat is only printed, so a bad link cannot
            // end the callback with an exception.
            try
            {
              URLCenter.excuteURL(VoteChooseTabActivity.this, voteLink);
              String adId = item.getExtra();
              Map<String, String> params = new HashMap<>();
              params.put("ad_id", adId);
              RDM.stat("event_Z655", params, ReaderApplication.getApplicationImp());
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        }
        else {
          finishWithResult(false, -1, -1);
        }
      }
      
      @Override
      public void onFinished() {}
    });
    rootContainer = ((ViewGroup)findViewById(R.id.rl_container_votechoose));
    setupTabsAndFragments();
    // The vote-info request goes out 200 ms later through a post on the ViewPager.
    scheduleVoteInfoLoad();
    if ((rewardFragment != null) && (recommendFragment != null) && (monthFragment != null) && (handler != null))
    {
      rewardFragment.setCustomHandler(handler);
      recommendFragment.setCustomHandler(handler);
      monthFragment.setCustomHandler(handler);
    }
    backButton = findViewById(R.id.back);
    backButton.setOnClickListener(this);
    top1Container = findViewById(R.id.top1_container);
    top2Container = findViewById(R.id.top2_container);
    top3Container = findViewById(R.id.top3_container);
    top1Image = ((ImageView)findViewById(R.id.top1));
    top2Image = ((ImageView)findViewById(R.id.top2));
    top3Image = ((ImageView)findViewById(R.id.top3));
    myRankText = ((TextView)findViewById(R.id.my_rank));
    noDanmakuView = findViewById(R.id.no_danmaku);
    noDanmakuText = ((TextView)findViewById(R.id.no_danmaku_tv));
    rightRankContainer = findViewById(R.id.right_rank_container);
    rightRankContainer.setOnClickListener(this);
    findViewById(R.id.common_titler).setOnClickListener(this);
  }
  
  /**
   * The rank entry opens the fans rank list for this book; the title bar and back button both
   * close as cancelled. StatProxy.onClick is reached for every click, matched or not.
   */
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.right_rank_container: 
      JumpUtil.goToFansRankList(this, "0", bookId, 0, null);
      RDM.stat("event_Z657", null, ReaderApplication.getApplicationImp());
      break;
    case R.id.common_titler: 
    case R.id.back: 
      finishWithResult(false, -1, -1);
      break;
    }
    StatProxy.onClick(v);
  }
  
  /**
   * Builds three states keyed 0–2, each with its own item list and a callback that holds the
   * container weakly; all of them share the container's image pool map.
   */
  private void createTabStates()
  {
    for (int i = 0; i < 3; i++)
    {
      TabState state = new TabState();
      state.danmakuItems = new ArrayList<DanmakuItem>();
      state.callback = new TabDanmakuCallback(danmakuContainer, i);
      state.groupId = i;
      state.bitmaps = danmakuContainer.getDanmakuConfig().getImagePool();
      tabStates.append(i, state);
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
  }
  
  /**
   * Removes any pending resume first so repeated resumes do not stack posts, and records
   * resumeTime for the duration that onPause reports.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    getHandler().removeCallbacks(resumeDanmakuRunnable);
    if ((!dismissed) && (danmakuPaused)) {
      getHandler().postDelayed(resumeDanmakuRunnable, 300L);
    }
    resumeTime = System.currentTimeMillis();
  }
  
  public void scheduleVoteInfoLoad()
  {
    if (!loadScheduled)
    {
      loadScheduled = true;
      viewPager.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          loadVoteInfo();
        }
      }, 200L);
    }
  }
  
  /**
   * Saves the selected tab under "INDEX", which onCreate reads back and checks is within 0–2.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    outState.putInt("INDEX", currentTab);
  }
  
  /**
   * The pending resume is removed so it cannot start the stream after the pause. Duration is whole
   * seconds by integer division, e.g. 12,800 ms is sent as "12".
   */
  @Override
  protected void onPause()
  {
    super.onPause();
    getHandler().removeCallbacks(resumeDanmakuRunnable);
    pauseDanmakuRunnable.run();
    
    long duration = System.currentTimeMillis() - resumeTime;
    Map<String, String> params = new HashMap<>();
    params.put("duration", String.valueOf(duration / 1000L));
    RDM.stat("event_Z653", params, ReaderApplication.getApplicationImp());
  }
  
  /**
   * On data, refreshes the LoginUser from LoginManager with the response JSON and, only when
   * needLoadVoteInfo is true, loads the vote info again; parse failures are printed and connection
   * errors are ignored.
   */
  public void loadTicketInfo(final boolean needLoadVoteInfo)
  {
    Logger.d("updateReaderInfo", "updateReaderInfo");
    VoteTicketQueryTask voteTicketTask = new VoteTicketQueryTask(new ReaderTaskCallback()
    {
      @Override
      public void onConnectionRecieveData(ReaderProtocolTask readerJsonTask, String oriJson, long durTime)
      {
        try
        {
          JSONObject voteResultJson = new JSONObject(oriJson);
          
          loginUser = LoginManager.getLoginState();
          LoginUser.updateFromJson(loginUser, voteResultJson);
          if (!needLoadVoteInfo) {
            return;
          }
          loadVoteInfo();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      
      @Override
      public void onConnectionError(ReaderProtocolTask readerJsonTask, Exception e) {}
    });
    TaskScheduler.getInstance().addTask(voteTicketTask);
  }
  
  /** After a login from a vote tab, the user's tickets and the tabs' vote info load again. */
  public void setLoginSuccess(boolean success)
  {
    if (success) {
      loadTicketInfo(true);
    }
  }

  /**
   * Reloads both ticket data and vote info; onVoteSuccess goes through this same path.
   */
  public void refreshTicketInfo()
  {
    loadTicketInfo(true);
  }

  public void onVoteSuccess()
  {
    refreshTicketInfo();
  }

  /**
   * Requests vote info for bookId; on code 0, each fragment gets the JSON field named by its
   * getVoteType() on the main thread. A non-zero code, a parse failure or a connection error each
   * show the network-error toast.
   */
  protected void loadVoteInfo()
  {
    ReaderTaskCallback callback = new ReaderTaskCallback()
    {
      @Override
      public void onConnectionRecieveData(ReaderProtocolTask readerJsonTask, final String oriJson, long durTime)
      {
        try
        {
          Logger.d("VoteReward_oristr", oriJson);
          final JSONObject jsonObject = new JSONObject(oriJson);
          if (jsonObject.optInt("code") == 0)
          {
            if (handler != null) {
              handler.post(
                new Runnable()
                {
                  @Override
                  public void run()
                  {
                    boolean isToastShow = false;
                    try
                    {
                      int webSize = tabInfos.size();
                      for (int i = 0; i < webSize; i++)
                      {
                        // Every tabInfos entry is cast to VoteAbstractFragment, so each of the
                        // three tabs must hold a subclass of it.
                        VoteAbstractFragment fragment = (VoteAbstractFragment)tabInfos.get(i).mFragment;
                        String voteInfo = "";
                        boolean isCatch = false;
                        try
                        {
                          voteInfo = jsonObject.optString(fragment.getVoteType());
                          fragment.updateVoteInfo(voteInfo);
                        }
                        catch (Exception e)
                        {
                          isCatch = true;
                        }
                        // The cache is saved even when updateVoteInfo threw; voteInfo then holds
                        // the fetched string, or "" if optString itself failed.
                        fragment.saveCache(voteInfo);
                        // isToastShow keeps one response from showing the error toast more than
                        // once, however many fragments fail.
                        if ((isCatch) && (!isToastShow))
                        {
                          isToastShow = true;
                          showNetError();
                        }
                      }
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                      if (!isToastShow) {
                        showNetError();
                      }
                    }
                  }
                });
            }
          }
          else {
            showNetError();
          }
        }
        catch (Exception e)
        {
          showNetError();
        }
      }
      
      @Override
      public void onConnectionError(ReaderProtocolTask readerJsonTask, Exception e)
      {
        showNetError();
      }
    };
    VoteInfoGetTask task = new VoteInfoGetTask(callback, String.valueOf(bookId), "123");
    TaskScheduler.getInstance().addTask(task);
  }
  
  /**
   * Posts the toast to the main thread and skips it once the activity is finishing.
   */
  private void showNetError()
  {
    if (handler != null) {
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (!isFinishing()) {
            CustomToast.makeToast(ReaderApplication.getApplicationImp(), R.string.common_net_error, 0).show();
          }
        }
      });
    }
  }
  
  /**
   * Each fragment gets its own argument Bundle with bid, cid and isFrom. The month fragment's
   * result is passed on to rewardFragment along with the value 2.
   */
  private void setupTabsAndFragments()
  {
    rewardFragment = new VoteRewardFragment();
    Bundle rewardArgs = new Bundle();
    rewardArgs.putLong("bid", bookId);
    rewardArgs.putInt("cid", cid);
    rewardArgs.putInt("isFrom", isFrom);
    rewardFragment.setArguments(rewardArgs);
    
    recommendFragment = new VoteRecommendFragment();
    Bundle recommendArgs = new Bundle();
    recommendArgs.putLong("bid", bookId);
    recommendArgs.putInt("cid", cid);
    recommendArgs.putInt("isFrom", isFrom);
    recommendFragment.setArguments(recommendArgs);
    
    monthFragment = new VoteMonthFragment();
    Bundle monthArgs = new Bundle();
    monthArgs.putLong("bid", bookId);
    monthArgs.putInt("cid", cid);
    monthArgs.putInt("isFrom", isFrom);
    monthFragment.setArguments(monthArgs);
    
    monthFragment.setMonthPointItemClickListener(new VoteMonthFragment.OnMonthPointItemClickListener()
    {
      @Override
      public void onResult(String voteType, int voteTicketNumber)
      {
        rewardFragment.voteTicketNumber = voteTicketNumber;
        rewardFragment.onReceiveData(voteType, 2);
      }
    });
    // The insertion order fixes tab indexes 0, 1 and 2, which must match the TabState keys, the
    // barrage order and the empty-state prompts.
    tabInfos.add(0, new TabInfo(rewardFragment, null, "打赏", null));
    tabInfos.add(1, new TabInfo(recommendFragment, null, "推荐票", null));
    tabInfos.add(2, new TabInfo(monthFragment, null, "月票", null));
    
    pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
    {
      @Override
      public Fragment getItem(int position)
      {
        return tabInfos.get(position).mFragment;
      }
      
      @Override
      public int getCount()
      {
        return tabInfos.size();
      }
      
      // POSITION_NONE: pages are rebuilt on every data set change
      @Override
      public int getItemPosition(Object object)
      {
        return -2;
      }
      
      @Override
      public CharSequence getPageTitle(int position)
      {
        return tabInfos.get(position).getTitle();
      }
    };
    // A limit of 3 keeps all three fragments alive, so loadVoteInfo can update each one even when
    // it is off screen.
    viewPager.setOffscreenPageLimit(3);
    viewPager.setAdapter(pagerAdapter);
    
    tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      @Override
      public void onPageScrolled(int state, float v, int i1) {}
      
      @Override
      public void onPageSelected(int position)
      {
        tabStrip.setSelectedTabColors(position, R.color.skin_set_common_textcolor, R.color.text_color_c103);
        RDM.stat("event_Z119", null, ReaderApplication.getApplicationImp());
        if (!isFirstSelection) {
          RDM.stat("event_Z161", null, ReaderApplication.getApplicationImp());
        }
        isFirstSelection = false;
        
        currentTab = position;
        
        // force is false so that reselecting the tab already on screen does not restart its
        // stream.
        showDanmakuGroup(position, false);
      }
      
      @Override
      public void onPageScrollStateChanged(int arg0) {}
    });
    tabStrip.setTextColor(getResources().getColor(R.color.text_color_c103));
    tabStrip.setTextSize(DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 14.0F));
    tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
    tabStrip.setIndicatorColor(getResources().getColor(R.color.skin_set_common_textcolor));
    tabStrip.setIndicatorWidth((int)getResources().getDimension(R.dimen.text_size_class_2));
    tabStrip.setTabBackground(getResources().getColor(R.color.transparent));
    tabStrip.setIndicatorHeight(DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 2.0F));
    tabStrip.setUnderlineHeight(1);
    tabStrip.setViewPager(viewPager);
    tabStrip.setSelectedTabColors(0, R.color.skin_set_common_textcolor, R.color.text_color_c103);
    
    // Waits for the first layout with a measured width, then sizes the pager and night background:
    // 226/266 dp when the display is wider than tall, 335/375 dp otherwise. In both cases the
    // background is 40 dp taller, and the listener removes itself so this runs once.
    viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      @Override
      public void onGlobalLayout()
      {
        if (viewPager
          .getMeasuredWidth() > 0)
        {
          DisplayMetrics dm = getResources().getDisplayMetrics();
          if (dm.widthPixels > dm.heightPixels)
          {
            ViewGroup.LayoutParams params = viewPager.getLayoutParams();
            params.height = DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 226.0F);
            viewPager.setLayoutParams(params);
            viewPager.invalidate();
            
            params = nightBackground.getLayoutParams();
            params.height = DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 266.0F);
            nightBackground.setLayoutParams(params);
            nightBackground.invalidate();
          }
          else
          {
            ViewGroup.LayoutParams params = viewPager.getLayoutParams();
            params.height = DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 335.0F);
            viewPager.setLayoutParams(params);
            viewPager.invalidate();
            
            params = nightBackground.getLayoutParams();
            params.height = DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 375.0F);
            nightBackground.setLayoutParams(params);
            nightBackground.invalidate();
          }
          viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
      }
    });
    // If this triggers onPageSelected, tabStates is still empty at this point, so showDanmakuGroup
    // returns early; this tab's stream starts later from the forced call in loadDanmakuData.
    viewPager.setCurrentItem(showTab);
  }
  
  /**
   * Parses results.fansRank for the user's ranking and the top-three avatars, and results.barrages
   * for the items of each tab; a blacklist response stops processing silently, and any other
   * exception, such as a missing results object, is only logged. The request is sent only when
   * bookId is above 0, with showTab + 1 as its second argument, e.g. tab 2 sends "3".
   */
  protected void loadDanmakuData()
  {
    ReaderTaskCallback callback = new ReaderTaskCallback()
    {
      
      @Override
      public void onConnectionRecieveData(ReaderProtocolTask readerJsonTask, String oriJson, long durTime)
      {
        try
        {
          JSONObject jsonObject = new JSONObject(oriJson);
          
          boolean isBlackListed = LoginBlacklistChecker.checkBlackList(jsonObject);
          if (isBlackListed) {
            return;
          }
          JSONObject result = jsonObject.optJSONObject("results");
          JSONObject fansRankJson = result.optJSONObject("fansRank");
          JSONObject myRankJson = fansRankJson.optJSONObject("myRank");
          myRank = myRankJson.optInt("ranking");
          // -2 marks a reader who is not logged in
          if (!LoginManager.isLoggedIn()) {
            myRank = -2;
          }
          JSONArray top3RanksArray = fansRankJson.optJSONArray("top3Ranks");
          if (top3RanksArray != null) {
            for (int i = 0; i < top3RanksArray.length(); i++)
            {
              JSONObject top3Node = top3RanksArray.optJSONObject(i);
              // The avatar URL is kept as the DanmakuText's text and the uid as its title;
              // updateTopRankings loads images from text.
              DanmakuHelper.DanmakuText text = new DanmakuHelper.DanmakuText(top3Node
                .optString("icon"));
              text.title = String.valueOf(top3Node.optLong("uid"));
              top3Users.add(text);
            }
          }
          JSONArray danmakuArray = result.optJSONArray("barrages");
          // Barrage entry i feeds tab i, so entries past the third are ignored and tabs without an
          // entry keep an empty list.
          int min = Math.min(danmakuArray.length(), tabStates.size());
          for (int i = 0; i < min; i++)
          {
            JSONObject danmakuJson = danmakuArray.optJSONObject(i);
            TabState state = tabStates.get(i);
            state.isSupported = danmakuJson.optBoolean("isSupported");
            state.danmakuItems.clear();
            List<DanmakuItem> stateObjs = state.danmakuItems;
            
            JSONArray mDanmakuArray = danmakuJson.optJSONArray("dialogs");
            for (int j = 0; j < mDanmakuArray.length(); j++)
            {
              JSONObject obj = mDanmakuArray.optJSONObject(j);
              VoteDanmaku d = new VoteDanmaku();
              DanmakuHelper.fillFromJson(d, obj, i);
              stateObjs.add(d);
              // Checked after each add, so a tab keeps at most 50 dialogs before any ad is added.
              if (stateObjs.size() >= 50) {
                break;
              }
            }
            if (showTab == i)
            {
              // the first ad of the opened tab goes in at the fifth place
              JSONArray adArray = danmakuJson.optJSONArray("adList");
              if ((adArray != null) && (adArray.length() > 0))
              {
                JSONObject obj = adArray.getJSONObject(0);
                VoteDanmaku d = new VoteDanmaku();
                DanmakuHelper.fillFromJson(d, obj, i);
                // Example: with 50 dialogs the ad goes to index 4 and the list holds 51 items;
                // with 3 dialogs it is appended at index 3.
                if (stateObjs.size() > 4) {
                  stateObjs.add(4, d);
                } else {
                  stateObjs.add(d);
                }
              }
            }
          }
          // The forced call restarts the selected tab's group with the new lists, even though it
          // is the group already shown.
          handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              showDanmakuGroup(currentTab, true);
              
              updateTopRankings();
            }
          });
        }
        catch (Exception e)
        {
          Logger.e(
            getClass().getSimpleName(), e
            .getMessage());
        }
      }
      
      @Override
      public void onConnectionError(ReaderProtocolTask readerJsonTask, Exception e)
      {
        Logger.e(getClass().getSimpleName(), e.getMessage());
      }
    };
    if (bookId > 0L)
    {
      VoteLogInfoGetTask task = new VoteLogInfoGetTask(callback, String.valueOf(bookId), String.valueOf(showTab + 1));
      TaskScheduler.getInstance().addTask(task);
    }
  }
  
  /**
   * Avatars are cropped to circles, with the default icon as placeholder and on error; slots
   * beyond the number of top users are hidden. topRankings starts at 1 only when there are no top
   * users and rises by 1 when the user's own rank is hidden. Example: two top users and myRank -2
   * give 1, so the third slot and the rank label are hidden but the rank entry stays visible.
   */
  private void updateTopRankings()
  {
    ImageOptions options = new ImageOptions.Builder()
      .setErrorId(R.drawable.vote_default_icon).setPlaceholderId(R.drawable.vote_default_icon)
      .setTransformation(new jp.wasabeef.glide
          .transformations.CropCircleTransformation(
          ReaderApplication.getApplicationImp())).build();
    int topRankings = 0;
    int size = top3Users.size();
    top1Container.setVisibility(0);
    top2Container.setVisibility(0);
    top3Container.setVisibility(0);
    if (size >= 3)
    {
      ImageLoader.getInstance(this).displayImage(top3Users.get(0).text, top1Image, options);
      ImageLoader.getInstance(this).displayImage(top3Users.get(1).text, top2Image, options);
      ImageLoader.getInstance(this).displayImage(top3Users.get(2).text, top3Image, options);
      topRankings = 0;
    }
    else if (size >= 2)
    {
      top3Container.setVisibility(8);
      ImageLoader.getInstance(this).displayImage(top3Users.get(0).text, top1Image, options);
      ImageLoader.getInstance(this).displayImage(top3Users.get(1).text, top2Image, options);
      topRankings = 0;
    }
    else if (size >= 1)
    {
      top2Container.setVisibility(8);
      top3Container.setVisibility(8);
      ImageLoader.getInstance(this).displayImage(top3Users.get(0).text, top1Image, options);
      topRankings = 0;
    }
    else
    {
      top1Container.setVisibility(8);
      top2Container.setVisibility(8);
      top3Container.setVisibility(8);
      topRankings = 1;
    }
    myRankText.setVisibility(0);
    if ((myRank == -1) || (myRank == 0) || (myRank > 100))
    {
      myRankText.setText("我的排名100+");
    }
    else if ((myRank > 0) && (myRank <= 100)) {
      myRankText.setText("我的排名" + myRank);
    } else if (myRank == -2) {
      myRankText.setVisibility(8);
      topRankings++;
    } else {
      myRankText.setVisibility(8);
      topRankings++;
    }
    RDM.stat("event_Z656", null, ReaderApplication.getApplicationImp());
    // hide the rank entry when there is neither a top list nor an own rank
    if (topRankings >= 2) {
      rightRankContainer.setVisibility(8);
    } else {
      rightRankContainer.setVisibility(0);
    }
  }
  
  /**
   * Removes the pending danmaku load, cancels every tab's subscriptions and clears the surface.
   * shutdown() lets tasks already queued on the pool finish but takes no new ones, and the field
   * is nulled so a later load would create a fresh pool.
   */
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    handler.removeCallbacks(loadDanmakuRunnable);
    int tabSize = tabStates.size();
    for (int i = 0; i < tabSize; i++)
    {
      int group = tabStates.keyAt(i);
      TabState state = tabStates.get(group);
      state.cancel();
    }
    danmakuContainer.clearSurface();
    loadScheduled = false;
    if (threadPoolExecutor != null)
    {
      threadPoolExecutor.shutdown();
      threadPoolExecutor = null;
    }
  }
  
  /**
   * Logs an ad impression for a priority-1 VoteDanmaku, then removes the item from the first tab
   * list that holds it so it is not played again; item is cleared only when a removal succeeds.
   */
  private class DanmakuClickTask
    implements Runnable
  {
    private DanmakuItem item;
    
    private DanmakuClickTask() {}
    
    @Override
    public void run()
    {
      if (((item instanceof VoteDanmaku)) && (item.getPriority() == 1))
      {
        String adId = item.getExtra();
        Map<String, String> params = new HashMap<>();
        params.put("ad_id", adId);
        RDM.stat("event_Z654", params, ReaderApplication.getApplicationImp());
      }
      int tabSize = tabStates.size();
      for (int i = 0; i < tabSize; i++)
      {
        int group = tabStates.keyAt(i);
        VoteChooseTabActivity.TabState state = tabStates.get(group);
        if ((item != null) && (state.danmakuItems.remove(item)))
        {
          item = null;
          break;
        }
      }
    }
  }
  
  /**
   * Static, holding the container through a WeakReference, so a callback kept by a running
   * subscription does not keep the container from being collected; stopped starts true, so nothing
   * passes before load.
   */
  public static final class TabDanmakuCallback
    implements DanmakuHelper.DanmakuCallback
  {
    private boolean stopped = true;
    private WeakReference<DanmakuContainer> containerRef;
    private int groupId;
    
    public TabDanmakuCallback(DanmakuContainer container, int groupId)
    {
      containerRef = new WeakReference<>(container);
      this.groupId = groupId;
    }
    
    @Override
    public void onItem(DanmakuItem item)
    {
      DanmakuContainer container = containerRef.get();
      if (container != null) {
        container.addDanmaku(item);
      }
    }
    
    /**
     * true means the item is skipped. Example: with groupId 1 and not stopped, an item whose
     * getTime() is 1 passes, while one with 0 is filtered.
     */
    @Override
    public boolean isFiltered(DanmakuItem item)
    {
      return (groupId != item.getTime()) || (stopped);
    }
  }
  
  /**
   * Per-tab danmaku data: the item list loadDanmakuData fills, the active subscriptions, the
   * shared image pool and the tab's callback.
   */
  private static final class TabState
  {
    List<DanmakuItem> danmakuItems;
    List<Subscription> subscriptions;
    public Map<String, Bitmap> bitmaps;
    VoteChooseTabActivity.TabDanmakuCallback callback;
    boolean isSupported;
    int groupId;
    
    private TabState() {}
    
    /**
     * Cancels first so a tab never has two sets of subscriptions, then clears stopped before
     * building new observables over danmakuItems on the given executor.
     */
    private void load(Executor executor)
    {
      cancel();
      callback.stopped = false;
      subscriptions = DanmakuHelper.buildDanmakuObservables(ReaderApplication.getApplicationImp(), danmakuItems, callback, executor, bitmaps);
    }
    
    /**
     * stopped is set before unsubscribing, so items still in flight are filtered out;
     * subscriptions is null until the first load, hence the null check.
     */
    private void cancel()
    {
      callback.stopped = true;
      if (subscriptions != null)
      {
        for (Subscription ob : subscriptions) {
          ob.unsubscribe();
        }
        subscriptions.clear();
      }
    }
  }
}
