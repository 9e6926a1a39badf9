/*
 * Tracks which tagged views and which pages (activities and visible support fragments) appear on
 * screen, reports them as events named by SHA-256 hashes of their paths, and also computes hashed
 * view paths for clicks. Layout and lifecycle callbacks arrive on the main thread, where they tag
 * views and post messages. handleMessage does the real work on a background HandlerThread, while a
 * main-looper handler relays resume and recheck requests to it. Attached views are grouped in
 * nearbyViews by their page container. Each check rebuilds the stack of visible pages when
 * flagged, joins their paths into a page key, and reports every stacked page that is waiting in
 * resumedPages and on screen, and every on-screen grouped view, removing each one once reported.
 * init must run before views or pages are reported, because it creates the worker handler and the
 * shared collections.
 */
package com.qq.reader.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TimingLogger;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.qq.reader.statistics.entity.ElementInfo;
import com.qq.reader.statistics.entity.ViewPathInfo;
import com.qq.reader.statistics.hook.HookViewFactory;
import com.qq.reader.statistics.util.Defaults;
import com.qq.reader.statistics.util.FragmentViews;
import com.qq.reader.statistics.util.HashWeakReference;
import com.qq.reader.statistics.util.Logger2;
import com.qq.reader.statistics.util.NamedRef;
import com.qq.reader.statistics.util.ViewPathListener;
import com.qq.reader.statistics.util.ViewPathUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Eager singleton that serves both as the application's activity lifecycle callback and as the
 * Handler.Callback of both the main-thread and the worker handler.
 */
class ExposureMonitor implements Application.ActivityLifecycleCallbacks , Handler.Callback {

    /**
     * Returns the last resumed activity, or null before the first resume or after that activity
     * has been garbage collected.
     */
    Activity getCurrentActivity() {
        return null != currentActivityRef ? currentActivityRef.get() : null;
    }

    /**
     * Weak handle to the last resumed activity, so the tracker does not keep it alive; it is
     * replaced only when a different activity resumes.
     */
    private HashWeakReference<Activity> currentActivityRef;
    /**
     * Lazily created SHA-256 instance that sha256Hex reuses between calls.
     */
    private MessageDigest digest;
    /**
     * When false, attached views still get their tags but are never grouped into nearbyViews, so
     * only page exposures and the immediate window reports happen.
     */
    private boolean nearbyEnabled;
    /**
     * Reusable batch buffer: exposureChecker clears it at the start of each pass, page detection
     * and appendExposedView fill it, and the whole batch is reported once.
     */
    private List<StatEvent> pendingRecords;

    /**
     * Called when a view enters a window: attach_to_window becomes 2, which later checks read as
     * attached. Only views that already carry a statistics_item tag are queued to the worker, with
     * type 2 recorded as their pending marker.
     */
    void onViewAttached(View v) {
        v.setTag(StatIds.Ids.attach_to_window,2);

        // 只有注册了的才能够加入到队列进行加入
        if (v.getTag(StatIds.Ids.statistics_item) != null){
            sendViewAttachMessage(v,2);
        }

    }

    /**
     * Re-queues a view whose earlier attach message was consumed or never sent. A
     * view_add_to_attach_list of null or 0 means nothing is pending; appendExposedView and the
     * window path reset it to 0 after reporting. attach_to_window must still be nonzero, so
     * detached views are not revived. Type 1 marks this resend.
     */
    void scheduleViewAttach(View v) {
        Object obj = v.getTag(StatIds.Ids.view_add_to_attach_list);
        if(obj == null || (obj instanceof Integer && ((int) obj == 0)))//如果没被发送到attach方法过，重新进行一次发送给ui侧
        {
            obj = v.getTag(StatIds.Ids.attach_to_window);
            if(obj instanceof Integer && (int) obj != 0)//去除状态为未attach的
            {
                sendViewAttachMessage(v,1);
            }
        }
    }


    /**
     * The pending type is stored on the view before posting, so scheduleViewAttach sees the view
     * as queued; the ATTACH case then runs on the worker thread.
     */
    private void sendViewAttachMessage(View v, int type){
        v.setTag(StatIds.Ids.view_add_to_attach_list, type);
        workerHandler.obtainMessage(MSG_TYPE_ATTACH, v).sendToTarget();
    }

    /**
     * Debug-only durations of each exposureChecker pass in milliseconds, summarized by
     * printCostStats.
     */
    private List<Long> layoutCosts = new ArrayList<>();


    /**
     * Set when the page stack must be rebuilt. refreshPageStack consumes it with getAndSet(false),
     * so one set triggers one rebuild on the next pass.
     */
    private AtomicBoolean checkPending;

    /**
     * Debounces rechecks on the main thread. Removing any pending FORCE_CHECK first makes a burst
     * of calls collapse into one message 200 ms after the last call; for example, calls at 0 and
     * 100 ms give a single check at about 300 ms. handleMessage relays that message to the worker
     * as an ADD with a non-null obj, which forces a page stack rebuild.
     */
    private void requestRecheck(Object frag) {

        if (StatConfig.debugEnabled) {
            logPage( "frag 需要重新查找" + frag);
        }
        uiHandler.removeMessages(MSG_TYPE_FORCE_CHECK);
        Message obtain = uiHandler.obtainMessage(MSG_TYPE_FORCE_CHECK  );
        uiHandler.sendMessageDelayed(
                obtain
        ,200);


    }

    /**
     * Cancels any debounced recheck and immediately posts a resume relay that carries the page.
     * The worker then adds the page to resumedPages and, when the page is new there, runs a check
     * that rebuilds the stack.
     */
    private void onFragmentShown(Object frag) {
        if (StatConfig.debugEnabled) {
            logPage( "frag 出现" + frag.getClass().getSimpleName()+ " "+ frag.hashCode()+"");
        }
        uiHandler.removeMessages(MSG_TYPE_FORCE_CHECK);

        Message obtain = uiHandler.obtainMessage(MSG_TYPE_FORCE_CHECK_MAKE_RESUME);
        obtain.obj = frag;
        uiHandler.sendMessage(
                obtain
        );
    }


    // 主线程
    private Handler uiHandler = new Handler(Looper.getMainLooper(), this);


    public void onPageResumed(Object frag) {
        requestRecheck(frag);
    }

    /**
     * Posts the page to the worker, where its fragment path is cached under its root view's hash
     * code in viewPathCache, the cache passed to the ViewPathUtil path builders.
     */
    void registerPage(Object page) {
        workerHandler.obtainMessage(MSG_TYPE_REGISTER, page).sendToTarget();
    }

    /**
     * Posts a removal of the cached fragment path; worker messages run in posting order, so an
     * unregister posted after a register undoes it.
     */
    public void unregisterPage(Object page) {
        workerHandler.obtainMessage(MSG_TYPE_UNREGISTER, page).sendToTarget();
    }

    /**
     * Clears both tags right away on the calling thread, so an ATTACH message still queued for
     * this view stops at its attach_to_window check; the worker then drops the view from its
     * container set.
     */
    public void onViewDetached(View v) {
        v.setTag(StatIds.Ids.attach_to_window, 0);
        v.setTag(StatIds.Ids.view_add_to_attach_list, 0);
        workerHandler.obtainMessage(MSG_TYPE_VIEW_DETACH, v).sendToTarget();
    }

    /**
     * A page becoming visible is handled like a fresh show: it is queued for a one-time page
     * exposure.
     */
    void onPageVisible(Object page) {
        onFragmentShown(page);
    }





    /**
     * Minimum gap in milliseconds between two layout-triggered checks.
     */
    private int layoutIntervalMs = 300;
    /**
     * Debug-only running totals, in milliseconds, of attach handling time and check-pass time.
     */
    private long attachCost = 0;
    private long uploadCost = 0;
    /**
     * Counts exposure passes toward the periodic sweep of stale references done at the end of
     * exposureChecker.
     */
    private long releaseCounter = 0;

    /**
     * Debug-only durations of each attach handling in milliseconds.
     */
    private List<Long> attachCosts = new ArrayList<>();


    /**
     * One level of the visible page hierarchy. path is that level's path segment, and ref weakly
     * holds the page object, which also serves as the lookup key into resumedPages and
     * nearbyViews.
     */
    private static final class PageEntry {
        String path;
        HashWeakReference<Object> ref;

        PageEntry(Object target, String path) {
            this.path = path;
            ref = new HashWeakReference<>(target);
        }

        /**
         * A support Fragment argument is passed to that fragment's equals together with the weak
         * reference; any other argument falls back to identity comparison.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Fragment) {
                return obj.equals(ref);
            }
            return super.equals(obj);
        }

        /**
         * Shows the page's class name while the page is still alive, for debug logs of the stack.
         */
        @Override
        public String toString() {
            if (null != ref && ref.get() != null) {
                return ref.get().getClass().getSimpleName();
            }
            return super.toString();
        }
    }

    // 当onGlobalLayout触发时判定上一次onGlobalLayout触发时间是否大于layoutIntervalMs
    private long lastLayoutTime = System.currentTimeMillis();

    private void logPage(String message) {
        Logger2.log("查找PAGE", message);
    }

    /**
     * Pages waiting for a page exposure, kept in insertion order. An entry is removed once its
     * page is found on screen, so each resume produces at most one page event.
     */
    private Set<HashWeakReference<Object>> resumedPages = new LinkedHashSet<>();

    /**
     * Message codes shared by both handlers: the two FORCE_CHECK codes are posted to the main
     * handler and relayed, while the rest are posted to the worker.
     */
    private static final int MSG_TYPE_ADD = 1001;
    private static final int MSG_TYPE_ATTACH = 1002;
    private static final int MSG_TYPE_CLICK = 1003;
    private static final int MSG_TYPE_RESUME = 1004;
    private static final int MSG_TYPE_REGISTER = 1005;
    private static final int MSG_TYPE_UNREGISTER = 1006;
    private static final int MSG_TYPE_FORCE_CHECK_MAKE_RESUME = 1007;
    private static final int MSG_TYPE_FORCE_CHECK = 1008;
    private static final int MSG_TYPE_VIEW_DETACH = 1009;

    /**
     * Scratch rectangle reused by every visibility test in exposureChecker and
     * collectFragmentPages.
     */
    private Rect visibleRect = new Rect();

    /**
     * Main-thread throttle on layout passes: a check is posted only if more than layoutIntervalMs
     * have passed since the last posted one. With the default of 300 ms and a post at 0, layouts
     * at 200 and 350 ms post only at 350. The attach counter is reset because that check covers
     * the views grouped so far.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (StatConfig.debugEnabled) {
                Logger2.log(ExposureMonitor.class.getSimpleName()," onLayout");
            }
            long currentTimeMillis = System.currentTimeMillis();
            long time = currentTimeMillis - lastLayoutTime;
            if (time > layoutIntervalMs) {
                workerHandler.obtainMessage(MSG_TYPE_ADD).sendToTarget();
                pendingAttachCount = 0;
                if (StatConfig.debugEnabled) {
                    Logger2.log(ExposureMonitor.class.getSimpleName(),"time = "+ time +"");
                }
                lastLayoutTime = currentTimeMillis;
            }
        }
    };

    /**
     * Walks the fragments depth first. Each visible fragment whose root view's visible rect lies
     * wholly inside screenRect is appended, then its child fragments with it as their parent, so
     * pageStack lists outer pages before inner ones. Fragments that are not visible, that reach
     * past the screen, or whose entry cannot be built are skipped together with their children.
     */
    private void collectFragmentPages(FragmentManager source, Object parent) {
        List<Fragment> fragments = source.getFragments();
        if(fragments != null) {
            for(Fragment frag : fragments) {
                if(frag.isVisible()) {
                    View view = frag.getView();
                    if(view != null && view.getGlobalVisibleRect(visibleRect) && screenRect.contains(visibleRect)) {
                        PageEntry entry = buildPageEntry(frag, parent);
                        if(entry != null) {
                            pageStack.add(entry);
                            FragmentManager cm = frag.getChildFragmentManager();
                            if(cm != null) {
                                collectFragmentPages(cm, frag);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fragment paths keyed by root view hashCode; filled by REGISTER, emptied by UNREGISTER and
     * passed to the ViewPathUtil builders.
     */
    private SparseArray<NamedRef> viewPathCache = new SparseArray<>(10);


    /**
     * Created in init on the exposure-handler-thread looper; it is null before init.
     */
    private Handler workerHandler;

    /**
     * Visible pages from the activity down to nested fragments, rebuilt by refreshPageStack and
     * read by each check and by buildPageKey.
     */
    private LinkedList<PageEntry> pageStack = new LinkedList<>();

    /**
     * Turns one on-screen grouped view into an event appended to pendingRecords. The view must
     * have attach_state 1, which the ATTACH handler sets and detach clears. Its short path and
     * position come from tags that the ATTACH handler stored. A missing position tag throws when
     * unboxed, and the outer catch then drops the view.
     */
    private void appendExposedView(StringBuilder page,View view){
        try{
            Object attach_to_parent = view.getTag(StatIds.Ids.attach_state);
            if (!(attach_to_parent instanceof Integer) || ((int)attach_to_parent != 1))return;

            Object obj = view.getTag(StatIds.Ids.view_short_view_path);
            int position = (int) view.getTag(StatIds.Ids.view_position_to_parent);
            String viewPath = "";
            if (obj instanceof String && ((String) obj).length() > 0){
                viewPath = (String) obj;
            }
            if (TextUtils.isEmpty(viewPath)){
                // 避免空路径的view导致的重复曝光
                if (StatConfig.debugEnabled){
                    Logger2.log("EXPOSURE","remove view for empty short path ");
                }
            }else {
                try {

                    // The UI name hashes the page key followed by the view's short path, so page
                    // key A/F/ and short path list/3 give A/F/list/3 as the input; the page name
                    // hashes the page key alone, and the raw paths are kept only in debug.
                    String pagePath = page.toString();
                    String uivpath = pagePath + viewPath;
                    StatEvent statEvent = ViewPathCollector.collect(view);
                    // Resetting the pending marker lets scheduleViewAttach send this view through
                    // ATTACH again later.
                    view.setTag(StatIds.Ids.view_add_to_attach_list, 0);
                    // 页面路径名称赋值
                    if (StatConfig.debugEnabled) {
                        statEvent.setViewPath(uivpath);
                        statEvent.setPagePath(pagePath);
                    }
                    statEvent.setUiName(sha256Hex(uivpath));
                    statEvent.setPageName(sha256Hex(pagePath));

                    statEvent.setPosition(position);

                    Object attach_to_parent2 = view.getTag(StatIds.Ids.attach_state);
                    if ((attach_to_parent2 instanceof Integer) && ((int) attach_to_parent2 == 1)){
                        pendingRecords.add(statEvent);
                    }else {
                        return;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                if (StatConfig.debugEnabled){
                    Logger2.log("EXPOSURE","remove view for upload exposure");
                }

            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sweeps references whose objects have been garbage collected. Container entries whose page is
     * gone are dropped together with their whole view set. Dead view references are removed from
     * the remaining sets, and dead pages are removed from resumedPages.
     */
    private void releaseStaleViews() {
        Set<Map.Entry<HashWeakReference<Object>, Set<HashWeakReference<View>>>> entries = nearbyViews.entrySet();
        Iterator<Map.Entry<HashWeakReference<Object>, Set<HashWeakReference<View>>>> entryIterator = entries.iterator();
        while(entryIterator.hasNext()) {
            Map.Entry<HashWeakReference<Object>, Set<HashWeakReference<View>>> map = entryIterator.next();
            Set<HashWeakReference<View>> set = map.getValue();
            HashWeakReference<Object> nearbyActRef = map.getKey();
            //如果act被销毁，或者未被记录,
            if(nearbyActRef == null || nearbyActRef.get() == null) {
                entryIterator.remove();
                if (StatConfig.debugEnabled){
                    Logger2.log("EXPOSURE","remove destroy act / frag ");
                }
                continue;
            }

            Iterator<HashWeakReference<View>> iterator = set.iterator();
            while(iterator.hasNext()) {
                HashWeakReference<View> ref = iterator.next();
                View curr = ref.get();
                if(curr == null) {
                    iterator.remove();
                    if (StatConfig.debugEnabled){
                        Logger2.log("EXPOSURE","remove released view");
                    }
                }
            }
        }

        if (StatConfig.debugEnabled){
            Logger2.log("EXPOSURE","tryReleaseCache focusedView end "+nearbyViews.size());
        }


        for (Iterator<HashWeakReference<Object>> k = resumedPages.iterator();k.hasNext();){
            Object obj = k.next().get();
            if (obj == null){
                k.remove();
                continue;
            }
        }

        if (StatConfig.debugEnabled){
            Logger2.log("EXPOSURE","tryReleaseCache resumedPage end "+resumedPages.size());
        }
    }

    /**
     * Views grouped since the last reset: a layout-triggered check resets it, and the sixth
     * grouped view posts a check itself.
     */
    private int pendingAttachCount = 0;

    /**
     * Attached views grouped by their page container, which is either an activity or the container
     * tag returned by the path builder. ATTACH fills it, reporting drains it, and detach and
     * releaseStaleViews prune it.
     */
    private Map<HashWeakReference<Object>, Set<HashWeakReference<View>>> nearbyViews;
    /**
     * One exposure pass, run on the worker for each MSG_TYPE_ADD; nothing happens before an
     * activity has resumed. Each pageStack entry extends a running page key, so for an activity
     * and one nested fragment the keys are first the activity path, then the activity path plus
     * the fragment path. Page and view events for an entry use the key built up to that entry.
     */
    private Runnable exposureChecker = new Runnable() {
        @Override
        public void run() {
            try {
                long time = 0;
                long start = 0;
                TimingLogger logger = null;
                if (StatConfig.debugEnabled) {
                    Logger2.log("页面曝光", " 开始查找页面曝光");
                    start = System.currentTimeMillis();
                    logger = new TimingLogger("TIMTIMTIM","begin");
                }
                if (null != currentActivityRef) {
                    try {
                        refreshPageStack(false);
                        if (StatConfig.debugEnabled) {
                            logPage("检查页面状态结束:" + Arrays.toString(pageStack.toArray()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        pageStack.clear();
                        checkPending.set(true);
                        if (StatConfig.debugEnabled) {
                            Logger2.log("页面曝光", " 生成页面状态异常");
                        }
                        return;
                    }

                    if (StatConfig.debugEnabled){
                        logger.addSplit("checkDisplayInfo end");
                    }

                    // The buffer is emptied here, so events from an earlier pass are never
                    // reported twice.
                    pendingRecords.clear();
                    StringBuilder page = new StringBuilder();
                    for (PageEntry entry : pageStack) {
                        page.append(entry.path);
                        // 如果是已经ResumePage,则检测是否显示,显示的遍历一次,需要重新查找,不显示则保持.
                        if (StatConfig.debugEnabled) {
                            Logger2.log("页面曝光", "遍历中:" + Arrays.toString(resumedPages.toArray()) + " " + entry.ref.get().getClass().getSimpleName());
                        }
                        if (resumedPages.contains(entry.ref)) {
                            if (StatConfig.debugEnabled) {
                                Logger2.log("页面曝光", " 找到页面曝光");
                            }
                            View view = null;
                            Object rawObj = entry.ref.get();
                            // The page's on-screen test uses the content view for activities and
                            // the root view for either Fragment class; a page without such a view
                            // produces no page event.
                            if (rawObj instanceof Activity) {
                                view = ((Activity) rawObj).findViewById(android.R.id.content);
                            } else if (rawObj instanceof Fragment) {
                                view = ((Fragment) rawObj).getView();
                            } else if (rawObj instanceof android.app.Fragment) {
                                view = ((android.app.Fragment) rawObj).getView();
                            }

                            if (null != view) {
                                view.getGlobalVisibleRect(visibleRect);
                                if (isInScreen(visibleRect)) {
                                    StatEvent statEvent = new StatEvent();
                                    if (StatConfig.debugEnabled){
                                        statEvent.setPagePath(page.toString());
                                    }
                                    // The page event carries the current time in its distance
                                    // field and has no UI name.
                                    statEvent.setDistance(System.currentTimeMillis());
                                    statEvent.setPageName(sha256Hex(page.toString()));
                                    pendingRecords.add(statEvent);
                                    // Removing the page here means it reports once per resume,
                                    // until onFragmentShown queues it again.
                                    resumedPages.remove(entry.ref);
                                    if (StatConfig.debugEnabled) {
                                        logPage("onFragmentPause:" + entry.ref.get().getClass().getSimpleName());
                                        Logger2.log("页面曝光", " 找到页面曝光 " + entry.ref.get() + " 显示中");
                                    }
                                }
                            }
                        }
                        // Views of this page that are on screen are reported and removed, so each
                        // attach yields at most one exposure. Dead references are dropped, and
                        // off-screen views stay for later passes.
                        int loopSize = 0;
                        HashWeakReference<Object> hashWeakReference = entry.ref;
                        Set<HashWeakReference<View>> contentViews = nearbyViews.get(hashWeakReference);
                        if (null != contentViews) {
                            Iterator<HashWeakReference<View>> i = contentViews.iterator();
                            while (i.hasNext()) {
                                loopSize++;
                                View v2 = i.next().get();
                                if (null != v2) {
                                    if (v2.getGlobalVisibleRect(visibleRect) && isInScreen(visibleRect)) {
                                        appendExposedView(page,v2);
                                        i.remove();
                                    }
                                } else {
                                    i.remove();
                                }
                            }
                        }
                        if (StatConfig.debugEnabled){
                            logger.addSplit("foreach displayinfo "+hashWeakReference+ " loopSize="+loopSize);
                        }
                    }
                    if (StatConfig.debugEnabled){
                        logger.addSplit("遍历结束");
                    }
                    int size = pendingRecords.size();

                    if (pendingRecords.size() > 0) {
                        // One batched report covers the whole pass.
                        StatManager.getInstance().getReporter().reportShown(pendingRecords.toArray(new StatEvent[size]));
                    }
                    if (StatConfig.debugEnabled){
                        logger.addSplit("上报完成");
                    }
                    // The counter rises by two per pass, so starting from 0 it reads 2, 4 and then
                    // 6 on every third pass. That third pass sweeps stale references, resets the
                    // counter and flags the page stack for a rebuild on the next pass.
                    releaseCounter++;
                    if (++releaseCounter > 5) {
                        releaseStaleViews();
                        releaseCounter = 0;
                        checkPending.set(true);
                    }
                    if (StatConfig.debugEnabled){
                        time = System.currentTimeMillis() - start;
                        uploadCost += time;
                        Logger2.log("COST", "处理一个upload 耗时 = " + time + "  uploadCost = " + uploadCost + " 本次曝光个数 = " + (long) size);
                        logger.addSplit("doRelease 遍历数据个数为:"+size);
                        layoutCosts.add(time);
                        logger.dumpToLog();
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    };



    /**
     * Accepts a non-empty rect that lies horizontally within screenRect; vertical bounds are not
     * compared. For example, on a screen 1080 px wide, left 0 and right 1080 pass, while left -20
     * fails.
     */
    private boolean isInScreen(Rect visibleRect) {
        boolean v =  visibleRect.width() > 0 && visibleRect.height() > 0
                && visibleRect.left >= screenRect.left
                && visibleRect.right <= screenRect.right;

        return v;
    }

    /**
     * Rebuilds pageStack only when forced or when checkPending was set; otherwise the previous
     * stack is kept. The flag is always read first, so a forced rebuild also consumes it. The
     * activity entry goes first, then support fragments when the activity is a FragmentActivity.
     * If the activity entry cannot be built, the stack stays empty.
     */
    private void refreshPageStack(boolean force) {
        if (StatConfig.debugEnabled){
            logPage("checkDisplayInfo");
        }
        if (checkPending.getAndSet(false) || force) {
            Activity act = currentActivityRef.get();
            pageStack.clear();
            PageEntry actPage = buildPageEntry(act, null);
            if (null != actPage) {
                pageStack.add(actPage);
                if (act instanceof FragmentActivity) {
                    FragmentManager source = ((FragmentActivity) act).getSupportFragmentManager();
                    collectFragmentPages(source, act);
                }
                if (StatConfig.debugEnabled){
                    Logger2.log("EXPOSURE-CHECK", "页面曝光 查找fragment状态 " + Arrays.toString(pageStack.toArray()));
                    logPage("查找结束" + Arrays.toString(pageStack.toArray()));
                }
            }
        }
    }

    /**
     * Sets up tracking: it installs the view factory hook on the application's inflater, registers
     * the lifecycle callbacks, starts the worker thread and creates the shared collections.
     * enableScanCache decides whether attached views are grouped for later scans. setFactory2
     * throws when the inflater already has a factory; that failure is ignored and setup goes on
     * without the hook.
     */
    public void init(Application app, boolean enableScanCache) {
        nearbyEnabled = enableScanCache;
        try {
            LayoutInflater.from(app).setFactory2(new LayoutInflater.Factory2() {
                @Override
                public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                    return HookViewFactory.createHookView(parent, name, context, attrs);
                }

                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    return HookViewFactory.createHookView(null, name, context, attrs);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // ignored
        }

        app.registerActivityLifecycleCallbacks(this);
        HandlerThread thread = new HandlerThread("exposure-handler-thread");
        thread.start();
        workerHandler = new Handler(thread.getLooper(), this);
        nearbyViews = new HashMap<>();
        checkPending = new AtomicBoolean(true);
        pendingRecords = new ArrayList<>();
    }

    /**
     * Full display bounds in pixels; set on the first activity resume and empty until then.
     */
    private Rect screenRect;

    /**
     * Returns an entry whose path is the fragment path built by ViewPathUtil, or the activity's
     * class name followed by a slash; any other target gets a null path. An exception yields null,
     * and the callers then skip that page.
     */
    private PageEntry buildPageEntry(Object target, Object parent) {
        try {
            String path = null;
            if (target instanceof Fragment) {
                path = ViewPathUtil.buildFragmentPath((Fragment) target, parent, getInstance().viewPathCache);
            } else if (target instanceof Activity) {
                String act1 = ViewPathUtil.classNameOf(target) + "/";
                path = act1;
            }
            PageEntry entry = new PageEntry(target, path);
            return entry;
        } catch (Exception e) {
            e.printStackTrace();
            // ignored
        }
        return null;
    }

    /**
     * Created eagerly; buildPageEntry reaches viewPathCache through this instance.
     */
    private static ExposureMonitor instance = new ExposureMonitor();

    private ExposureMonitor() {
        screenRect = new Rect();
    }

    public static ExposureMonitor getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * Tracks the new foreground activity and measures the screen once. API 17 and above use the
     * display's real metrics, which include the system bar areas; older versions use the resource
     * display metrics. The layout listener is added on every resume and removed on pause, and the
     * activity itself is then queued as a shown page.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (null == currentActivityRef || !activity.equals(currentActivityRef.get())) {
            currentActivityRef = new HashWeakReference<>(activity);
            if (screenRect.isEmpty()) {
                if(android.os.Build.VERSION.SDK_INT > 16) {
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    DisplayMetrics dm = new DisplayMetrics();
                    display.getRealMetrics(dm);
                    screenRect.set(0, 0, dm.widthPixels, dm.heightPixels);
                }
                else {
                    screenRect.set(0, 0, activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
                }
            }
        }
        activity.findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        onFragmentShown(activity);
    }




    /**
     * Removing the listener here stops layout-driven checks while the activity is not in front.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Runs on the looper that posted the message: the relay codes run on the main thread, the rest
     * on the worker. Some cases return true when they exit early; the rest fall out of the switch
     * and return false. Exceptions are logged and swallowed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try{
            switch (msg.what) {
            // Relays a shown page to the worker.
            case MSG_TYPE_FORCE_CHECK_MAKE_RESUME:
                if (StatConfig.debugEnabled){
                    logPage("中转消息Resume"+msg.obj.getClass().getSimpleName());
                }
                workerHandler.obtainMessage(MSG_TYPE_RESUME, msg.obj).sendToTarget();
                break;
            // Relays a debounced recheck; the non-null obj makes the check rebuild the page stack.
            case MSG_TYPE_FORCE_CHECK:
                if (StatConfig.debugEnabled){
                    logPage("中转消息pause");
                }
                workerHandler.obtainMessage(MSG_TYPE_ADD, true).sendToTarget();
                break;
            case MSG_TYPE_ADD:
            {
                long start = System.currentTimeMillis();
                if (msg.obj != null){
                    checkPending.set(true);
                }
                if (StatConfig.debugEnabled){
                    logPage("MSG_TYPE_ADD");
                }
                exposureChecker.run();
                if (StatConfig.debugEnabled){
                    Logger2.log("COST","遍历一次需要上报总耗时 = "+(System.currentTimeMillis()-start));
                }
                return true;
            }
            // Handles an attached statistics view: it resolves the view's path and container, then
            // either reports the view at once or groups it for later scans. The view is skipped
            // when it has no parent, when path building throws, or when detach cleared
            // attach_to_window after the view was queued.
            case MSG_TYPE_ATTACH:{
                try {
                    View v = (View) msg.obj;
                    if (null == v.getParent()) {
                        if (StatConfig.debugEnabled) {
                            Logger2.log("ATTACH", " NO PARENT " + v);
                        }
                        return true;
                    }
                    // Marks the view as taken into exposure handling; appendExposedView requires
                    // this value and detach resets it.
                    v.setTag(StatIds.Ids.attach_state, 1);

                    long start = System.currentTimeMillis();
                    long time = 0;

                    Object obj;
                    ElementInfo ele = null;
                    try {
                        ele = ViewPathUtil.buildWindowPath(v, viewPathCache);
                    } catch(Exception e) {
                        //获取路径异常的话退出
                        if (StatConfig.debugEnabled) {
                            Logger2.log("DETACH", " 已经被移除 " + v + " " + e.getLocalizedMessage());
                        }
                        e.printStackTrace();
                        return true;
                    }
                    obj = ele.getTag();
                    Object rr = v.getTag(StatIds.Ids.attach_to_window);
                    // 可能会出现view被移除的情况,不应该上报
                    if(rr == null || (rr instanceof Integer && ((int) (rr)) == 0)) {
                        if (StatConfig.debugEnabled){
                            Logger2.log("ATTACH"," 已经被移除 "+v);
                        }
                        return true;
                    }

                    String shortPath = ele.getName();
                    int position = ele.getPosition();
                    if (!TextUtils.isEmpty(shortPath)) {

                        if(obj == null) {
                            return true;
                        }

                        // A window flag, or an activity flag whose view context belongs to an
                        // activity other than the current one, sends the view down a direct path:
                        // it is reported at once, with a path built under the current activity's
                        // class name. For window views the page key comes instead from a forced
                        // rebuild of the current page stack. When the view's context yields no
                        // activity, the current activity is used.
                        if (obj.equals("act_flag")  || obj.equals("window_flag")) {
                            boolean mWindowPath = false;
                            Object obj2 = findActivity(v.getContext());
                            if(obj.equals("window_flag")) {
                                mWindowPath = true;
                            }
                            Activity currAct = getCurrentActivity();
                            Activity actualAct = null != obj2 ? (Activity) obj2 : currAct;

                            if(mWindowPath || (currAct != actualAct)) {

                                String cn = ViewPathUtil.classNameOf(currAct);
                                try {
                                    ele = ViewPathUtil.buildPath(cn, v, viewPathCache);
                                } catch(Exception e) {
                                    e.printStackTrace();
                                    return true;
                                }
                                String pageElementId = ele.getName();
                                String pagePath = ele.getText();

                                if(mWindowPath) {
                                    //非自己管理的视图,使用UI两侧进行计算pagePath
                                    refreshPageStack(true);
                                    pagePath = buildPageKey();
                                }

                                position = ele.getPosition();
                                StatEvent statEvent = ViewPathCollector.collect(v);


                                v.setTag(StatIds.Ids.view_add_to_attach_list, 0);
                                String viewPathName = pagePath + pageElementId;

                                // 页面路径名称赋值
                                if (StatConfig.debugEnabled) {
                                    statEvent.setViewPath(viewPathName);
                                    statEvent.setPagePath(pagePath);
                                }
                                statEvent.setUiName(sha256Hex(viewPathName));
                                statEvent.setPageName(sha256Hex(pagePath));

                                statEvent.setPosition(position);

                                // 直接上报
                                StatManager.getInstance().getReporter().reportShown(new StatEvent[]{statEvent});

                                return true;
                            } else {
                                // Same activity: the activity itself becomes the container key.
                                obj = actualAct;
                            }
                        }

                        // These tags let appendExposedView and detach find the container, short
                        // path and position without building the path again.
                        if(obj!=null) {
                            HashWeakReference<Object> nearbyRef = new HashWeakReference<Object>(obj);


                            v.setTag(StatIds.Ids.view_near_by_container, nearbyRef);
                            v.setTag(StatIds.Ids.view_short_view_path, shortPath);
                            v.setTag(StatIds.Ids.view_position_to_parent, position);

                            if(nearbyEnabled) {
                                Set<HashWeakReference<View>> viewSet = nearbyViews.get(nearbyRef);
                                if(viewSet == null) {
                                    viewSet = new HashSet<>();
                                    nearbyViews.put(nearbyRef, viewSet);
                                }
                                // Detach may clear this tag on the main thread while the path is
                                // being built; in that case the view is not grouped.
                                Object rr2 = v.getTag(StatIds.Ids.attach_to_window);
                                if(rr2 == null || (rr2 instanceof Integer && ((int) (rr2)) == 0)) {
                                    if (StatConfig.debugEnabled) {
                                        Logger2.log("aaATTACH", " 已经被移除 " + v + " nearBy : " + obj);
                                    }
                                    return true;
                                }
                                else{
                                    if (StatConfig.debugEnabled) {
                                        Logger2.log("aaATTACH", " 没有被移除 " + v + " nearBy : " + obj);
                                    }
                                }
                                viewSet.add(new HashWeakReference<View>(v));
                                // 累计一定数量后触发一次曝光检查
                                pendingAttachCount++;
                                // For example, the sixth grouped view since the last reset brings
                                // the count to 6, posts a check and resets the count to 0.
                                if (pendingAttachCount > 5) {
                                    workerHandler.obtainMessage(MSG_TYPE_ADD).sendToTarget();
                                    pendingAttachCount = 0;
                                }
                            }
                        }
                        else if (StatConfig.debugEnabled) {
                            Logger2.log("TEST","near by is null ====================");
                        }
                    }



                    if (StatConfig.debugEnabled){
                        time = System.currentTimeMillis() - start;
                        attachCost += time;
                        Logger2.log("COST","处理一个attach 耗时 = " + time + "  attachCost = " + attachCost);
                        attachCosts.add(time);
                        printCostStats();
                    }


                }catch (Exception e){
                    e.printStackTrace();
                }break;

            }
            // Resolves a clicked view's path and passes the hashed ids to the listener given to
            // postClick; obj is the two-element array of view and listener. The page is the view's
            // own activity or, failing that, the current one. A window-flagged path takes the
            // current page key instead.
            case MSG_TYPE_CLICK:{

                try {
                    View clickView = (View) ((Object[]) msg.obj)[0];
                    if (null == clickView.getParent()) {
                        if (StatConfig.debugEnabled) {
                            Logger2.log("CLICK", "异常情况,没有parent" + clickView.toString());
                        }
                        return true;

                    }
                    long start = System.currentTimeMillis();
                    Object target = Defaults.firstNonNull(findActivity(clickView.getContext()), getCurrentActivity());
                    String cn = ViewPathUtil.classNameOf(target);
                    ElementInfo ele;
                    try {
                        ele = ViewPathUtil.buildPath(cn, clickView, viewPathCache);
                    } catch (Exception e){
                        e.printStackTrace();
                        return true;
                    }
                    ViewPathListener listener = (ViewPathListener) (((Object[]) msg.obj)[1]);

                    // 当前路径
                    String uiPath;
                    String pageKey;
                    int pagePosition;
                    if(ele.getTag()!=null && ele.getTag().equals("window_flag")) {
                        //使用自定义PageKey
                        ele.setText(buildPageKey());
                    }
                    if (listener != null){
                        uiPath = ele.getText() + ele.getName();
                        pageKey = ele.getText();
                        pagePosition = ele.getPosition();
                        ViewPathInfo info = null;
                        if (StatConfig.debugEnabled) {

                            info  = new ViewPathInfo(sha256Hex(uiPath),sha256Hex(pageKey),uiPath,pageKey,pagePosition);
                        }else {
                            info  = new ViewPathInfo(sha256Hex(uiPath),sha256Hex(pageKey),pagePosition);
                        }
                        listener.onViewPath(info);
                    }

                    if (StatConfig.debugEnabled){
                        Logger2.log("COST","处理一个点击 耗时 = " + (System.currentTimeMillis() - start));
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case MSG_TYPE_RESUME: {
                // 未记录过的页面加入并触发一次检查
                HashWeakReference<Object> non = new HashWeakReference<>(msg.obj);
                if (!resumedPages.contains(non)) {
                    if (StatConfig.debugEnabled){
                        Logger2.log("页面曝光"," 添加 页面曝光项目 "+msg.obj);
                    }
                    resumedPages.add(non);
                    workerHandler.obtainMessage(MSG_TYPE_ADD ,true).sendToTarget();
                }
                break;
            }
            case MSG_TYPE_REGISTER:


                // Caches the fragment's path under its root view's hashCode once; an existing
                // entry or an empty path leaves the cache unchanged.
                View fragView = FragmentViews.getFragmentView(msg.obj);
                if (fragView != null) {
                    int hashCode = fragView.hashCode();
                    NamedRef viewPath = viewPathCache.get(hashCode);

                    // 不重复注册
                    if (viewPath == null) {
                        String frPath = ViewPathUtil.fragmentPathName(msg.obj);
                        if (!TextUtils.isEmpty(frPath)) {
                            viewPathCache.put(hashCode, new NamedRef(frPath, msg.obj));
                        }
                    }
                }

                break;
                // Removes the cached path; a fragment without a view, or one whose lookup throws,
                // leaves the cache unchanged.
                case MSG_TYPE_UNREGISTER:
                    View fragView2;
                    try {
                        fragView2 = FragmentViews.getFragmentView(msg.obj);
                    } catch (Exception e){
                        e.printStackTrace();
                        fragView2 = null;
                    }
                    if (fragView2 != null) {
                        int hashCode = fragView2.hashCode();
                        viewPathCache.remove(hashCode);
                    }



                    break;
                // Clears attach_state so appendExposedView skips the view, then removes the view
                // from the container set named by its near-by tag; views that were never grouped
                // have no such tag and are left alone.
                case MSG_TYPE_VIEW_DETACH:
                    Object nearbyRef = ((View) msg.obj).getTag(StatIds.Ids.view_near_by_container);
                    ((View) msg.obj).setTag(StatIds.Ids.attach_state, 0);
                    if(nearbyRef != null){
                        Set<HashWeakReference<View>> viewSet = nearbyViews.get(nearbyRef);
                        if (null != viewSet){
                            viewSet.remove(new HashWeakReference<View>((View)msg.obj));
                        }
                    }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Joins the paths of all entries in a freshly rebuilt page stack, outermost first, for example
     * the activity path followed by the fragment path.
     */
    private String buildPageKey() {

        StringBuilder pageKey0 = new StringBuilder();
        refreshPageStack(true);
        for (Iterator<PageEntry> k = pageStack.iterator(); k.hasNext(); ) {
            PageEntry pe = k.next();
            pageKey0.append(pe.path);
        }
       return pageKey0.toString();
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; returns null for contexts that
     * wrap no activity, such as the application context.
     */
    private static Activity findActivity(Context context) {
        if(context instanceof Activity) {
            return (Activity)context;
        }
        else if(context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper)context).getBaseContext());
        }
        return null;
    }

    /**
     * Queues a click for the worker; the array layout must match what the CLICK case unpacks.
     */
    void postClick(View view,ViewPathListener listener){
        workerHandler.obtainMessage(MSG_TYPE_CLICK,new Object[]{view,listener}).sendToTarget();
    }



    /**
     * Null or empty input comes back unchanged. Otherwise it returns the SHA-256 of the string's
     * bytes in the platform default charset, as 64 lowercase hex characters. The cached digest is
     * reset by digest(), so reuse between calls stays correct as long as the calls come from one
     * thread at a time. Returns null if SHA-256 is unavailable.
     */
    private String sha256Hex(String source) {
        if (null == source || source.length() == 0) {
            return source;
        }
        byte[] btInput = source.getBytes();

        MessageDigest mdInst = null;
        try {
            if (null == digest) {
                digest = MessageDigest.getInstance("SHA-256");
            }
            mdInst = digest;
            mdInst.update(btInput);

            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            return toHex(md);
        } catch (NoSuchAlgorithmException e) {
            // ignored
            return null;
        }
    }

    /**
     * Writes two hex digits per byte: masking with 0xFF maps a signed byte onto 0 to 255, and
     * single-digit values get a leading zero, so 0x0A gives 0a and -1 gives ff.
     */
    private static String toHex(byte hash[]) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            String tmp = Integer.toHexString(hash[i] & 0xFF);
            if (tmp.length() == 1) {
                buf.append("0");
            }
            buf.append(tmp);
        }
        return buf.toString();
    }

    /**
     * Debug summary of the timings. Layout statistics are skipped while that list is empty. The
     * attach statistics are only printed right after an attach time was added, so that list is
     * never empty here. Queue idleness is read only on API 23 and above, where Looper.getQueue
     * exists.
     */
    private void printCostStats() {
        StringBuilder sb = new StringBuilder();
        long layoutsum = sumCosts(layoutCosts);
        sb.append("\n");
        if (!layoutCosts.isEmpty()) {
            sb.append("layout size:"+layoutCosts.size()+" min:"+ Collections.min(layoutCosts)+" max:"+ Collections.max(layoutCosts)
                    +" 总和:"+layoutsum+" 平均值:"+(layoutsum / layoutCosts.size())+Arrays.toString(layoutCosts.toArray())).append("\n");
        }

        long attachsum = sumCosts(attachCosts);
        sb.append("attach size:"+attachCosts.size()+" min:"+ Collections.min(attachCosts)+" max:"+ Collections.max(attachCosts)
                +" 总和:"+attachsum+" 平均值:"+(attachsum / attachCosts.size())+Arrays.toString(attachCosts.toArray()));

        boolean isIdle = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isIdle = workerHandler.getLooper().getQueue().isIdle();
        }
        sb.append("\n");
        sb.append(" queue is idle ").append(isIdle).append("\n");
        sb.append(" EXPOSURE_PER_TIME = ").append(layoutIntervalMs);
        Logger2.log("PRINT_COST",sb.toString());
    }

    private long sumCosts(List<Long> costs) {
        long sum = 0;
        for (Long cost : costs) {
            sum += cost;
        }
        return sum;
    }



}
