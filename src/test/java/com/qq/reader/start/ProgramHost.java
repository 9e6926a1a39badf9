package com.qq.reader.start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.helper.PhoneLoginHelper;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.rookie.presenter.RookiePresenter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the program under Robolectric: launches the manifest's launcher,
 * starts each activity the app asks for, keeps the back stack, and lets a caller open a qurl or
 * an activity, tap, type and go back. It prints each screen and writes its PNG.
 */
public class ProgramHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File screenDir;
    private int screenCount = 0;

    public ProgramHost(File screenDir) {
        this.screenDir = screenDir;
        startAsANewProcess();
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
     * has not reached the main thread yet).
     */
    private static boolean appIsWorking() {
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
     * Runs the main looper for a while (the app's delayed messages) and lets the app's requests
     * come back, then starts what the app asked for and drops finished screens, until nothing
     * changes.
     */
    public Activity settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            if (letTheAppWork()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            }
            changed = false;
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
                c.pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    stack.peek().restart().resume().topActivityResumed(true);
                }
                changed = true;
            }
        }
        return current();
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
        if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
            stack.peek().pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.push(controller);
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
     * Finds a shown view by its id name, else by its text.
     */
    public View find(String idOrText) {
        Activity activity = current();
        View root = activity.getWindow().getDecorView();
        int id = activity.getResources().getIdentifier(idOrText, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(idOrText, "id", "android");
        }
        View byId = id != 0 ? findShown(root, id, null) : null;
        return byId != null ? byId : findShown(root, View.NO_ID, idOrText);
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

    /** The first shown view with the id (several list rows may share it), or else with the text. */
    private View findShown(View view, int id, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (text == null ? view.getId() == id
                : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public Activity tap(String idOrText) {
        View view = find(idOrText);
        if (view == null) {
            throw new IllegalArgumentException("no view shown with id or text \"" + idOrText + "\"");
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        (target.isClickable() ? target : view).performClick();
        return settle();
    }

    public Activity type(String idOrText, String text) {
        View view = find(idOrText);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no text field shown with id or text \"" + idOrText + "\"");
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        return settle();
    }

    public Activity back() {
        current().onBackPressed();
        return settle();
    }

    /**
     * The screen as text: the activity, then each shown text in drawing order.
     */
    public String describe() {
        Activity activity = current();
        StringBuilder sb = new StringBuilder();
        sb.append("== ").append(activity == null ? "(no screen)" : activity.getClass().getName()).append('\n');
        if (activity != null) {
            collectTexts(activity.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private void collectTexts(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) {
                text = ((TextView) view).getHint();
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
        decor.draw(new Canvas(bitmap));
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
