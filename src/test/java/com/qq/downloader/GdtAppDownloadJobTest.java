/*
 * Drives GdtApkDownloadJsPlugin the way a page's script would and checks what the page is told,
 * what lands on disk and which effects reach the server. Each test builds a JSON call with
 * askPage, hands it to a new plugin, and collects every callback result in the told list in
 * arrival order. Results come back on the main looper, so waitForStatus idles that looper while it
 * polls told. reported polls the effects the server's store has recorded. setUp clears both
 * download singletons and binds a freshly created GDTDownloadService, so every test starts with
 * new managers.
 */
package com.qq.downloader;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.qq.e.downloader.GDTDownloadService;
import com.qq.e.downloader.GDTDownloader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App download from an ad: the page's JS call reaches GdtApkDownloadJsPlugin, whose download
 * manager downloads the app from the stand-in through the bound download service, tells the page
 * each state and reports the effects; the manifest's install receiver then notes the installed app.
 */
@RunWith(RobolectricTestRunner.class)
public class GdtAppDownloadJobTest {
    /**
     * The package name goes into both the default download path on the server and the saved file
     * name, "<downloadId>_<package>.apk".
     */
    private static final String APP = "com.example.tidewatch";

    private StandInServer server;
    private Application app;
    /**
     * Each result handed to the page's callback is appended here in arrival order; waitForStatus
     * scans it from the oldest entry.
     */
    private final List<JSONObject> told = new ArrayList<JSONObject>();
    /**
     * Read only when askPage builds params, so a test must set it before calling askPage; it is
     * false unless a test sets it.
     */
    private boolean autoInstall;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared();
        app = RuntimeEnvironment.getApplication();
        // Clearing the static instance fields makes the next getInstance-style access build new
        // objects, so downloads and state from an earlier test do not carry into this one.
        ReflectionHelpers.setStaticField(GdtAppDownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GDTDownloader.class, "instance", null);
        // the host binds the manifest's download service
        Intent bind = new Intent(app, GDTDownloadService.class);
        // Robolectric answers bindService for this component with the binder from a real, created
        // service, so the download manager's bind reaches working service code instead of failing.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GDTDownloadService.class),
                Robolectric.buildService(GDTDownloadService.class, bind).create().get().onBind(bind));
    }

    private void askPage(String method, String pkg, String id) throws Exception {
        // The default address is the server's APK path for the package, for example baseUrl +
        // "ads/gdt/apk/com.example.tidewatch.apk".
        askPage(method, pkg, id, server.baseUrl() + "ads/gdt/apk/" + pkg + ".apk");
    }

    private void askPage(String method, String pkg, String id, String url) throws Exception {
        // effectUrl carries the download id as oid, so the effects the plugin reports can be told
        // apart by download.
        JSONObject params = new JSONObject().put("downloadUrl", url)
                .put("packageName", pkg).put("downloadId", id).put("appName", "Tide Watch").put("isAutoInstall", autoInstall)
                .put("effectUrl", server.baseUrl() + "ads/gdt/effect?oid=" + id);
        String call = new JSONObject().put("namespace", "doDownload").put("method", method)
                .put("callbackName", "onDownload").put("params", params).toString();
        // The callback name is ignored; every result, whatever its callback, goes into told.
        new GdtApkDownloadJsPlugin(app).handleJsRequest(call, new GdtJsCallback() {
            @Override
            public void callback(String callbackName, JSONObject result) {
                told.add(result);
            }
        });
    }

    /**
     * Returns the status of the earliest result in told whose data.status is any of the given
     * values. For example, told statuses [1, 3, 7] with arguments (6, 7) returns 7. It gives up
     * after 200 rounds of 25 ms and returns -1.
     */
    private int waitForStatus(int... statuses) throws Exception {
        for (int i = 0; i < 200; i++) {
            // Idling the main looper runs the posted callbacks, which are what add new results to
            // told.
            shadowOf(Looper.getMainLooper()).idle();
            for (JSONObject result : told) {
                int status = result.getJSONObject("data").getInt("status");
                for (int s : statuses) {
                    if (s == status) {
                        return status;
                    }
                }
            }
            Thread.sleep(25);
        }
        return -1;
    }

    /**
     * Polls up to 100 times, 25 ms apart, for an effect whose first element equals the action, and
     * returns false on timeout.
     */
    private boolean reported(String action) throws Exception {
        for (int i = 0; i < 100; i++) {
            // The store is locked while its effects list is read, so the loop never sees the list
            // mid-change.
            synchronized (server.getStore()) {
                for (String[] effect : server.getStore().ads.effects) {
                    if (effect[0].equals(action)) {
                        return true;
                    }
                }
            }
            Thread.sleep(25);
        }
        return false;
    }

    @Test
    public void pageDownloadsTheAppAndTheInstallIsNoted() throws Exception {
        askPage("startDownload", APP, "7");
        // Both 6 and 7 are awaited, so an early 7 returns at once and fails the assertion instead
        // of waiting out the full timeout.
        assertEquals(6, waitForStatus(6, 7));
        assertTrue(new File(app.getExternalFilesDir("gdt_apk"), "7_" + APP + ".apk").isFile());
        assertTrue(reported("258"));
        assertTrue(reported("259"));

        // Clearing keeps the next wait to results that arrive after the install broadcast.
        told.clear();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + APP));
        // the system hands the broadcast to each receiver that the manifest declares for it
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, added);
        }
        assertEquals(9, waitForStatus(9));
        assertTrue(reported("260"));
    }

    @Test
    public void pageAskingTheNetworkStatusIsTold() throws Exception {
        askPage("getNetworkStatus", APP, "12");
        // Exactly one result is present with no looper idling, so this reply reaches the callback
        // before handleJsRequest returns.
        assertEquals(1, told.size());
        assertEquals("mobile", told.get(0).getJSONObject("data").getString("networkType"));
    }

    /** A download set to install itself hands the system installer the downloaded APK as a content address it may read. */
    @Test
    public void pageInstallsTheDownloadedApp() throws Exception {
        autoInstall = true;
        askPage("startDownload", APP, "11");
        Intent install = null;
        for (int i = 0; i < 200 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
            Thread.sleep(25);
        }
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        InputStream apk = app.getContentResolver().openInputStream(install.getData());
        // Reading the content address yields exactly as many bytes as the saved APK holds, so the
        // address leads to that file.
        assertEquals(new File(app.getExternalFilesDir("gdt_apk"), "11_" + APP + ".apk").length(), apk.readAllBytes().length);
        apk.close();
    }

    @Test
    public void appTheServerDoesNotHoldEndsInADownloadError() throws Exception {
        askPage("startDownload", "com.example.nosuchapp", "8");
        assertEquals(7, waitForStatus(6, 7));
        assertTrue(reported("262"));
        assertFalse(new File(app.getExternalFilesDir("gdt_apk"), "8_com.example.nosuchapp.apk").exists());
    }

    /** An app past 2 GiB is asked for whole after the size probe (here its server then breaks off). */
    @Test
    public void appPastTwoGigabytesIsAskedForWhole() throws Exception {
        // Records each request's Range header, or null when it has none; the handler runs on the
        // server's thread, hence the locking.
        final List<String> ranges = new ArrayList<String>();
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer big = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        big.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (ranges) {
                    ranges.add(exchange.getRequestHeaders().getFirst("Range"));
                }
                // The declared length, 3,000,000,000, is above Integer.MAX_VALUE (2,147,483,647),
                // and the body is closed with no bytes sent, so every transfer breaks off.
                exchange.sendResponseHeaders(200, 3000000000L);
                exchange.getResponseBody().close();
            }
        });
        big.start();
        try {
            askPage("startDownload", APP, "10", "http://127.0.0.1:" + big.getAddress().getPort() + "/big.apk");
            assertEquals(7, waitForStatus(6, 7));
        } finally {
            big.stop(0);
        }
        synchronized (ranges) {
            // The range runs from 0 to length − 1 (3,000,000,000 − 1). The failure message lists
            // every header recorded.
            assertTrue(ranges.toString(), ranges.contains("bytes=0-2999999999"));
        }
    }

    @Test
    public void aDownloadStartedAgainFromANewAddressComesFromThere() throws Exception {
        // Download id 9 first points at a path the server does not hold, so it ends with status 7.
        askPage("startDownload", APP, "9", server.baseUrl() + "ads/gdt/apk/com.example.nosuchapp.apk");
        assertEquals(7, waitForStatus(6, 7));

        told.clear();
        // The same id is asked again at the default address; success and the saved file show the
        // new address was used rather than the first one.
        askPage("startDownload", APP, "9");
        assertEquals(6, waitForStatus(6, 7));
        assertTrue(new File(app.getExternalFilesDir("gdt_apk"), "9_" + APP + ".apk").isFile());
    }
}
