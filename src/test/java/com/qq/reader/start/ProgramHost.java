package com.qq.reader.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.helper.PhoneLoginHelper;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.rookie.presenter.RookiePresenter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the program under Robolectric: launches the manifest's launcher,
 * starts each activity the app asks for, keeps the back stack, hands a result back to the screen
 * that asked for it, answers the speech engine and the media player as a device's do, and lets a
 * caller open a qurl or an activity, tap, press, scroll, touch, type, press a key, call a JumpUtil
 * method, let time pass and go back, in the topmost dialog or pop-up first. It prints each screen
 * with its dialogs, pop-ups and toasts, and writes its PNG.
 */
public class ProgramHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The screens started for a result, with the screen that started them. */
    private final Map<Activity, Activity> openers = new HashMap<>();
    private final File screenDir;
    private int screenCount = 0;
    private int toastsShown = 0;
    /** The app's speech engine that the host has answered. */
    private TextToSpeech engine;

    public ProgramHost(File screenDir) {
        this.screenDir = screenDir;
        startAsANewProcess();
        // the stand-in's audio holds no sound to measure: Robolectric's player takes it as 30 s long
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(30000, 0);
            }
        });
    }

    /**
     * Robolectric runs every test in the same process and gives each a new application, but the
     * app's singletons live on: the new-reader offers would still tell the screens of earlier
     * tests, which then load their pages again, and the page loader would keep reading and writing
     * the cache folder of the first test. These start anew, as in a new process.
     */
    private static void startAsANewProcess() {
        try {
            Field presenter = RookiePresenter.class.getDeclaredField("instance");
            presenter.setAccessible(true);
            presenter.set(null, null);
            Field cacheDir = NativePageLoader.class.getDeclaredField("cacheDir");
            cacheDir.setAccessible(true);
            cacheDir.set(NativePageLoader.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app's requests come back to the main thread (up to 60 s, on a busy machine), so that
     * a test goes on with the page that they make: a page loaded again replaces the cards that a
     * tap would use. Says whether there was work to wait for.
     */
    public static boolean letTheAppWork() {
        long deadline = System.currentTimeMillis() + 60000;
        boolean waited = false;
        boolean idleBefore = false;
        while (true) {
            boolean working = appIsWorking();
            shadowOf(Looper.getMainLooper()).idle();
            // a pool's thread takes a task off the queue a moment before it counts as active: idle
            // is believed when it is seen twice, 10 ms apart
            if (!working && !idleBefore) {
                idleBefore = true;
            } else if (!working || System.currentTimeMillis() > deadline) {
                return waited;
            }
            if (working) {
                idleBefore = false;
                waited = true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return waited;
            }
        }
    }

    /**
     * Whether the app still has work on its task and page-loader threads (a request whose answer
     * has not reached the main thread yet), or on any other thread of its own that is running (the
     * login SDK's and the comic module's pools, a book's search or chapter scan); the stand-in's
     * dispatcher, which always waits on its socket, aside.
     */
    private static boolean appIsWorking() {
        Thread main = Looper.getMainLooper().getThread();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Thread.State state = thread.getState();
            if (thread != main && thread.getThreadGroup() == main.getThreadGroup() && !thread.getName().equals("HTTP-Dispatcher")
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return true;
            }
        }
        try {
            List<Object> pools = new ArrayList<>();
            for (String name : new String[] {"mNetPool", "mIOPool", "mDBPool", "mShortPool"}) {
                Field pool = TaskScheduler.class.getDeclaredField(name);
                pool.setAccessible(true);
                pools.add(pool.get(TaskScheduler.getInstance()));
            }
            Field executor = NativePageLoader.class.getDeclaredField("executor");
            executor.setAccessible(true);
            pools.add(executor.get(NativePageLoader.getInstance()));
            for (Object o : pools) {
                ThreadPoolExecutor pool = (ThreadPoolExecutor) o;
                if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int phones;

    /**
     * Logs a new reader in as the phone login screen does (PhoneLoginHelper: an sms code for a
     * number of its own, which the stand-in sent, then the login), and as the login screen then
     * does fetches the reader's nick; returns the reader's id.
     */
    public static String loginByPhone() throws Exception {
        return loginByPhone(String.format("137%08d", ++phones));
    }

    /** Logs the reader of that phone number in (the same reader each time). */
    public static String loginByPhone(String phone) throws Exception {
        server.Store store = server.StandInServer.shared().getStore();
        final int[] last = {0};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                last[0] = msg.what;
            }
        };
        PhoneLoginHelper.getInstance().sendPhoneCode(RuntimeEnvironment.getApplication(), phone, handler);
        for (int step = 0; step < 2; step++) {
            long deadline = System.currentTimeMillis() + 20000;
            while (last[0] != (step == 0 ? 4013 : 4015) && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (step == 0) {
                PhoneLoginHelper.getInstance().phoneLogin(RuntimeEnvironment.getApplication(), phone, store.phoneCodes.get(phone), handler);
            }
        }
        PhoneLoginHelper.getInstance().fetchUserInfo();
        letTheAppWork();
        return LoginManager.getLoginState().getUserId();
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Launches the activity the manifest names as launcher, then follows the app's own starts.
     */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(main, 0);
        if (info == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main);
        return settle();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Lets the second between a user's two steps pass on the host's clock, a tenth at a time: the
     * main looper runs what the app posted for it (a pager's load of its page, a layout), the shown
     * windows are drawn, the app's requests come back, what the app asked for starts and finished
     * screens drop; then, the second passed, goes on with no more time until nothing changes.
     */
    public Activity settle() {
        return settle(1000);
    }

    private Activity settle(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        long drawn = -1;
        while (true) {
            letTheAppWork();
            boolean changed = answerSpeechEngine() | startAndFinish();
            long left = end - SystemClock.uptimeMillis();
            // the app's animations take their frames' time as they run (a pager's jump across channels may pass the
            // second at once); what moves as it is drawn (the pager) is drawn once more when the time is up
            if (left <= 0 && !changed && drawn >= end) {
                return current();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, Math.min(100, left))));
            drawFrame();
            drawn = SystemClock.uptimeMillis();
        }
    }

    /** Starts the screens the app asked for and drops the finished ones; says whether any did. */
    private boolean startAndFinish() {
        boolean changed = false;
        // Robolectric hands the most recent start first; the screens start in the app's order.
        Deque<Intent> started = new ArrayDeque<>();
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            started.push(next);
        }
        for (Intent intent : started) {
            start(intent);
            changed = true;
        }
        List<ActivityController<? extends Activity>> finished = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().isFinishing()) {
                finished.add(c);
            }
        }
        for (ActivityController<? extends Activity> c : finished) {
            boolean wasTop = c == stack.peek();
            System.out.println("[start] " + c.get().getClass().getName() + " finished");
            stack.remove(c);
            if (!stack.isEmpty()) {
                shadowOf(stack.peekLast().get()).setIsTaskRoot(true);
            }
            c.pause().stop().destroy();
            Activity opener = openers.remove(c.get());
            if (opener != null && !opener.isDestroyed()) {
                shadowOf(opener).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(),
                        shadowOf(c.get()).getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                stack.peek().restart().resume().topActivityResumed(true);
            }
            changed = true;
        }
        return changed;
    }

    /**
     * Answers the app's new speech engine as a device's engine does: it has started (onInit), and
     * each sentence handed to it takes its time to be spoken (80 ms a character) before it is done,
     * unless the engine was stopped or given another first; the print shows each sentence.
     */
    private boolean answerSpeechEngine() {
        final TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts == null || tts == engine || shadowOf(tts).isShutdown()) {
            return false;
        }
        engine = tts;
        final ShadowTextToSpeech shadow = shadowOf(tts);
        shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        final UtteranceProgressListener app = shadow.getUtteranceProgressListener();
        if (app != null) {
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String id) {
                    System.out.println("[tts] speaks: " + shadow.getLastSpokenText().replaceAll("\\s+", " ").trim());
                    app.onStart(id);
                }

                @Override
                public void onDone(final String id) {
                    final int handed = shadow.getSpokenTextList().size();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!shadow.isStopped() && shadow.getSpokenTextList().size() == handed) {
                                app.onDone(id);
                            }
                        }
                    }, shadow.getLastSpokenText().length() * 80L);
                }

                @Override
                public void onError(String id) {
                    app.onError(id);
                }
            });
        }
        return true;
    }

    /**
     * Lets that much time pass on the host's clock with the screen shown, a frame at a time (at most
     * 500 frames), each drawn and given a frame's time on the wall clock too, by which the app's own
     * threads sleep (the danmaku's draw thread); then lets the app's threads finish, with no more time.
     */
    public Activity pass(Duration time) throws InterruptedException {
        long frame = Math.max(16, time.toMillis() / 500);
        for (long passed = 0; passed < time.toMillis(); passed += frame) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(frame, time.toMillis() - passed)));
            drawFrame();
            Thread.sleep(16);
        }
        return settle(0);
    }

    /**
     * Draws the shown windows as the screen's frames would, so that what moves on as it is drawn (a
     * pager settling on its page, a list's fling) does; the host draws nothing by itself.
     */
    private void drawFrame() {
        for (View window : windows()) {
            Picture frame = new Picture();
            window.draw(frame.beginRecording(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1)));
            frame.endRecording();
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("[start] nothing handles " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("[start] " + component.getClassName() + " is not in the program");
            return;
        }
        Activity opener = current();
        if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
            stack.peek().pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // only the first screen is the task's root (Robolectric counts every activity as one)
        shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
        stack.push(controller.setup());
        if (opener != null && requestCode(intent) >= 0) {
            openers.put(controller.get(), opener);
        }
    }

    /** The request code the app started the intent with (-1 for a plain start). */
    private static int requestCode(Intent intent) {
        try {
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Method lookUp = ShadowInstrumentation.class.getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
            lookUp.setAccessible(true);
            Object target = lookUp.invoke(instrumentation, intent);
            Field code = target.getClass().getDeclaredField("requestCode");
            code.setAccessible(true);
            return code.getInt(target);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    /**
     * Opens a qurl (uniteqqgreader://...) through the app's URLCenter from the current screen.
     */
    public Activity openQurl(String qurl) throws Exception {
        if (!URLCenter.excuteURL(current(), qurl)) {
            System.out.println("[start] URLCenter did not handle " + qurl);
        }
        return settle();
    }

    /**
     * Starts an activity by class name with extras "key=value&key=i:1&key=l:2&key=b:true".
     */
    public Activity openActivity(String className, String extras) {
        Intent intent = new Intent().setComponent(new ComponentName(app().getPackageName(), className));
        if (extras != null && !extras.isEmpty()) {
            Bundle bundle = new Bundle();
            for (String pair : extras.split("&")) {
                int eq = pair.indexOf('=');
                String key = Uri.decode(pair.substring(0, eq));
                String value = Uri.decode(pair.substring(eq + 1));
                if (value.startsWith("i:")) {
                    bundle.putInt(key, Integer.parseInt(value.substring(2)));
                } else if (value.startsWith("l:")) {
                    bundle.putLong(key, Long.parseLong(value.substring(2)));
                } else if (value.startsWith("b:")) {
                    bundle.putBoolean(key, Boolean.parseBoolean(value.substring(2)));
                } else {
                    bundle.putString(key, value);
                }
            }
            intent.putExtras(bundle);
        }
        current().startActivity(intent);
        return settle();
    }

    /**
     * The shown windows of the current screen from the bottom up: the activity's, then its dialogs
     * and pop-ups in the order they were shown.
     */
    public List<View> windows() {
        List<View> shown = new ArrayList<>();
        Activity activity = current();
        if (activity == null) {
            return shown;
        }
        View decor = activity.getWindow().getDecorView();
        shown.add(decor);
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = all.indexOf(decor) + 1; i < all.size(); i++) {
            View root = all.get(i);
            Activity owner = activityOf(root.getContext());
            if (root.isShown() && (owner == null || owner == activity)
                    && ((WindowManager.LayoutParams) root.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                shown.add(root);
            }
        }
        return shown;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private View topWindow() {
        List<View> windows = windows();
        return windows.get(windows.size() - 1);
    }

    /** Where the window stands on the screen, by its gravity and offsets, as the window manager places it. */
    Rect placeOf(View window) {
        View screen = current().getWindow().getDecorView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        Rect place = new Rect();
        if (window == screen) {
            place.set(0, 0, screen.getWidth(), screen.getHeight());
        } else {
            Gravity.apply(Gravity.getAbsoluteGravity(params.gravity, View.LAYOUT_DIRECTION_LTR), window.getWidth(),
                    window.getHeight(), new Rect(0, 0, screen.getWidth(), screen.getHeight()), params.x, params.y, place);
            // and moves it into the screen, unless it may go past the screen's edges (a pop-up with clipping off)
            if ((params.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == 0) {
                Gravity.applyDisplay(params.gravity, new Rect(0, 0, screen.getWidth(), screen.getHeight()), place);
            }
        }
        return place;
    }

    /**
     * Finds a shown view by its id name, else by its text, in the topmost dialog or pop-up first,
     * then below; "NAME#2" is the second of the views with that name.
     */
    public View find(String idOrText) {
        int n = 1;
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(idOrText);
        if (nth.matches()) {
            idOrText = nth.group(1);
            n = Integer.parseInt(nth.group(2));
        }
        Activity activity = current();
        int id = activity.getResources().getIdentifier(idOrText, "id", activity.getPackageName());
        int androidId = activity.getResources().getIdentifier(idOrText, "id", "android");
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            List<View> found = new ArrayList<>();
            findShown(windows.get(w), id, null, found);
            if (found.isEmpty()) {
                findShown(windows.get(w), androidId, null, found);
            }
            if (found.isEmpty()) {
                findShown(windows.get(w), View.NO_ID, idOrText, found);
            }
            if (found.size() >= n) {
                return found.get(n - 1);
            }
        }
        return null;
    }

    private View require(String idOrText) {
        View view = find(idOrText);
        if (view == null) {
            throw new IllegalArgumentException("no view shown with id or text \"" + idOrText + "\"");
        }
        return view;
    }

    /** Lets the app's requests come back: the shown view with the id or text, or null after that many tries of 50 ms. */
    public View waitFor(String idOrText, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            settle();
            View view = find(idOrText);
            if (view != null) {
                return view;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The texts of the view and all views within it, in order, each between bars ("|a||b|"). */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return "|" + ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * The shown views with the id (several list rows may share it), or else with the text, in order:
     * as the print lists them, those a finger could reach (not a pager's page beside the one in sight).
     */
    private void findShown(View view, int id, String text, List<View> found) {
        if (!inSight(view)) {
            return;
        }
        if (text == null ? id != 0 && view.getId() == id
                : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findShown(group.getChildAt(i), id, text, found);
            }
        }
    }

    /** Taps the view, or the clickable view or list row that holds it. */
    public Activity tap(String idOrText) {
        View view = require(idOrText);
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return settle();
            }
            target = (View) target.getParent();
        }
        target = target.isClickable() ? target : view;
        if (!target.isEnabled()) {
            System.out.println("[start] " + idOrText + " is disabled: not tapped");
        } else {
            target.performClick();
        }
        return settle();
    }

    /** Presses the view long, as a finger would (a list row: a list first waits for the tap, then for the long press). */
    public Activity press(String idOrText) {
        View view = require(idOrText);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f,
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
        return settle();
    }

    /** Touches the topmost window at a place of the screen given in fractions of its width and height. */
    public Activity touch(float x, float y) {
        View screen = current().getWindow().getDecorView();
        View top = topWindow();
        Rect place = placeOf(top);
        touch(top, x * screen.getWidth() - place.left, y * screen.getHeight() - place.top, 50);
        return settle();
    }

    private static void touch(View window, float x, float y, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        window.dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        window.dispatchTouchEvent(event);
    }

    /**
     * Scrolls the shown lists down, then up, then the sideways ones (a channel strip) right, then
     * left, until a view with the id or text is shown, and brings it into view.
     */
    public Activity scroll(String idOrText) {
        for (int way = 0, i = 0; i < 100; i++) {
            View view = find(idOrText);
            if (view != null) {
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                return settle();
            }
            if (!scrollList(topWindow(), way % 2 == 0 ? 1 : -1, way > 1) && ++way == 4) {
                break;
            }
            settle();
        }
        throw new IllegalArgumentException("no view with id or text \"" + idOrText + "\" below or above either");
    }

    /**
     * Scrolls the first list on screen (not a text's lines) that can go further that way (1 down or
     * right, -1 up or left) by most of its height (sideways: of its width; not a pager, whose swipe turns its page).
     */
    private static boolean scrollList(View view, int direction, boolean sideways) {
        if (!inSight(view)) {
            return false;
        }
        if ((sideways ? view.canScrollHorizontally(direction) && !(view instanceof ViewPager)
                : view.canScrollVertically(direction)) && !(view instanceof TextView)) {
            if (sideways) {
                view.scrollBy(direction * view.getWidth() * 3 / 4, 0);
            } else if (view instanceof AbsListView) {
                ((AbsListView) view).scrollListBy(direction * view.getHeight() * 3 / 4);
            } else {
                view.scrollBy(0, direction * view.getHeight() * 3 / 4);
            }
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrollList(((ViewGroup) view).getChildAt(i), direction, sideways)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses and lets go of a key (a KeyEvent name without KEYCODE_: SEARCH, BACK, MENU ...) in the topmost window. */
    public Activity key(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            throw new IllegalArgumentException("no key " + name);
        }
        View window = topWindow();
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0);
        boolean handled = window.dispatchKeyEvent(down);
        // as on a device, the release goes only to the window that took the press: to none when the press closed it or put one over it
        if (window != topWindow()) {
            return settle();
        }
        // the window follows a key that nothing handled, so that its release counts (the search key)
        if (!handled && !window.getKeyDispatcherState().isTracking(down)) {
            window.getKeyDispatcherState().startTracking(down, window);
        }
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        return settle();
    }

    /**
     * Calls the public static JumpUtil method with the current screen and the given values, as the
     * app would (strings and numbers; parameters left over are null).
     */
    public Activity jump(String method, String args) throws Exception {
        String[] given = args == null || args.isEmpty() ? new String[0] : args.split("&");
        for (int count = given.length + 1; count < 12; count++) {
            for (Method m : JumpUtil.class.getMethods()) {
                Class<?>[] types = m.getParameterTypes();
                if (!m.getName().equals(method) || types.length != count || !types[0].isInstance(current())) {
                    continue;
                }
                Object[] values = new Object[count];
                values[0] = current();
                try {
                    for (int i = 1; i < count; i++) {
                        values[i] = value(types[i], i <= given.length ? Uri.decode(given[i - 1]) : null);
                    }
                } catch (IllegalArgumentException doesNotFit) {
                    continue;
                }
                m.invoke(null, values);
                return settle();
            }
        }
        throw new IllegalArgumentException("JumpUtil has no " + method + " for " + given.length + " values");
    }

    private static Object value(Class<?> type, String text) {
        if (text == null) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("no value for " + type);
            }
            return null;
        } else if (type == String.class || type == CharSequence.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        }
        throw new IllegalArgumentException("no value of " + type);
    }

    /** Types into the text field with the id or text, or with none given into the focused or first one on top. */
    public Activity type(String idOrText, String text) {
        View focus = topWindow().findFocus();
        View view = !idOrText.isEmpty() ? find(idOrText) : focus instanceof EditText ? focus : field(topWindow());
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no text field shown with id or text \"" + idOrText + "\"");
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        return settle();
    }

    private static View field(View view) {
        if (view instanceof EditText && inSight(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public Activity back() {
        return key("BACK");
    }

    /**
     * The screen as text: the activity, then each shown text in drawing order.
     */
    public String describe() {
        Activity activity = current();
        StringBuilder sb = new StringBuilder();
        sb.append("== ").append(activity == null ? "(no screen)" : activity.getClass().getName()).append('\n');
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            if (i > 0) {
                sb.append("-- ").append(windowName(windows.get(i))).append('\n');
            }
            collectTexts(windows.get(i), sb);
        }
        List<Toast> toasts = shadowOf(app()).getShownToasts();
        if (toasts.size() > toastsShown) {
            toastsShown = toasts.size();
            View view = ShadowToast.getLatestToast().getView();
            sb.append("-- toast: ").append(view != null ? texts(view) : ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    private static String windowName(View root) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().peekDecorView() == root) {
                return "dialog " + dialog.getClass().getName();
            }
        }
        return "pop-up";
    }

    /** Whether a finger could reach the view: shown, and within the window's visible area. */
    private static boolean inSight(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private void collectTexts(View view, StringBuilder sb) {
        if (!inSight(view)) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if ((text == null || text.length() == 0) && view instanceof EditText) {
                text = "____";
            }
            if (text != null && text.length() > 0) {
                sb.append("  ");
                if (view.getId() != View.NO_ID && view.getId() > 0) {
                    try {
                        sb.append('[').append(view.getResources().getResourceEntryName(view.getId())).append("] ");
                    } catch (Exception ignored) {
                        // an id made in code has no name
                    }
                }
                sb.append(text.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), sb);
            }
        }
    }

    /**
     * Draws the current screen into screenDir/NN-name.png and returns the file.
     */
    public File snapshot(String name) throws IOException {
        View decor = current().getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if (window != decor && (params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            Rect place = placeOf(window);
            canvas.save();
            canvas.translate(place.left, place.top);
            window.draw(canvas);
            canvas.restore();
        }
        screenDir.mkdirs();
        File file = new File(screenDir, String.format("%02d-%s.png", ++screenCount, name.replaceAll("[^A-Za-z0-9_.-]", "_")));
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Prints the screen and writes its PNG.
     */
    public void show(String name) throws IOException {
        System.out.print(describe());
        if (current() != null) {
            System.out.println("  (png: " + snapshot(name) + ")");
        }
    }
}
