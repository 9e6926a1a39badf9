/*
 * Keeps one client of the ad download service per process, binds the service when it is first
 * built, and turns each operation on a c_2 request into an IDownloadService call keyed by
 * request.b(). Calls made while the service is unbound are queued in pending and replayed by
 * serviceListener. Those replayed calls read the service field, so it must already be set when
 * onServiceBound runs. Each a_2 callback is wrapped in a binder stub and kept per download id, so
 * a callback is registered only once and can be unregistered later.
 */
package com.qq.e.downloader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.qq.e.downloader.log.Logger;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app side of the ad download service: binds GDTDownloadService through
 * DownloadServiceConnection and drives its downloads by request (b start, c pause, d cancel,
 * e resume, f query), handing the service's callbacks on to each request's a_2. Calls made before
 * the service is bound wait for it.
 */
public class GDTDownloader {
    /**
     * Starts at -1 and is read only in the constructor, so a(float) must be called before the
     * first a(Context) for its value to reach the service.
     */
    private static float progressRatio = -1f;
    /**
     * Follows the same rule as progressRatio, for the "progressNotifiedInterval" extra.
     */
    private static long progressInterval = -1;
    private static GDTDownloader instance;

    interface ServiceListener {
        void onServiceBound(IDownloadService service);
    }

    private final Context context;
    /**
     * volatile, so f() and the queued runs see a value written on another thread without holding a
     * lock.
     */
    volatile IDownloadService service;
    /**
     * Package-private, so DownloadServiceConnection in this package can see it.
     */
    ServiceListener serviceListener;
    /**
     * Calls waiting for the binding, guarded by their own lock; they are replayed in the order
     * they were added.
     */
    private final List<Runnable> pending = new ArrayList<Runnable>();
    /** download id -> the service callbacks made for each request callback */
    private final Map<String, Map<a_2, IDownloadServiceCallback.Stub>> callbacks =
            new HashMap<String, Map<a_2, IDownloadServiceCallback.Stub>>();

    /** Progress is told each time it grows by this part of the file. */
    public static void a(float ratio) {
        progressRatio = ratio;
    }

    /** Progress is told at most once in this many milliseconds. */
    public static void a(long interval) {
        progressInterval = interval;
    }

    public static synchronized GDTDownloader a(Context context) {
        if (instance == null) {
            // The application context is kept so that the singleton does not hold on to an
            // activity.
            instance = new GDTDownloader(context.getApplicationContext());
        }
        return instance;
    }

    private GDTDownloader(Context context) {
        this.context = context;
        serviceListener = new ServiceListener() {
            @Override
            public void onServiceBound(IDownloadService bound) {
                List<Runnable> calls;
                synchronized (pending) {
                    // The list is copied and cleared under the lock and the calls run after it is
                    // released, so no binder call is made while the lock is held.
                    calls = new ArrayList<Runnable>(pending);
                    pending.clear();
                }
                for (Runnable call : calls) {
                    call.run();
                }
            }
        };
        Intent intent = new Intent(context, GDTDownloadService.class);
        intent.putExtra("progressNotifiedRatio", progressRatio);
        intent.putExtra("progressNotifiedInterval", progressInterval);
        // Binding starts from the constructor, so the first a(Context) starts it; the progress
        // extras are taken at this moment.
        context.bindService(intent, new DownloadServiceConnection(this), Context.BIND_AUTO_CREATE);
    }

    private interface Call {
        void run(IDownloadService service) throws RemoteException;
    }

    /**
     * Runs the call at once when the service is bound and queues it otherwise. A RemoteException
     * is only logged, so callers never learn that a call failed.
     */
    private void call(final Call call) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    call.run(service);
                } catch (RemoteException e) {
                    Logger.warn("Download service call failed: %s", e);
                }
            }
        };
        synchronized (pending) {
            // The null check and the add happen under the same lock the listener drains under.
            if (service == null) {
                pending.add(run);
                return;
            }
        }
        // Runs on the caller's thread, outside the lock.
        run.run();
    }

    /** Registers a callback for the request's download. */
    public void a(final c_2 request, final a_2 callback) {
        // The id is the key both for the stub map and for every service call; the stub always
        // passes this same request object to the callback.
        final String id = request.b();
        final IDownloadServiceCallback.Stub stub = new IDownloadServiceCallback.Stub() {
            @Override
            public void onStart(String downloadId) {
                callback.onStart(request);
            }

            @Override
            public void onProgress(String downloadId, long receivedBytes, long totalBytes) {
                // The service gives received bytes before total bytes, while a_2 takes total
                // before progress, so the order is swapped here.
                callback.onProgress(request, totalBytes, receivedBytes);
            }

            @Override
            public void onPause(String downloadId) {
                callback.onPause(request);
            }

            @Override
            public void onCancel(String downloadId) {
                // A cancel reaches the callback as a failure with code 16 and message "canceled",
                // because a_2 has no cancel method.
                callback.onFailed(request, 16, "canceled");
            }

            @Override
            public void onComplete(String downloadId, String localPath) {
                // A null path gives onSuccess a null file.
                callback.onSuccess(request, localPath == null ? null : new File(localPath));
            }

            @Override
            public void onError(String downloadId, int errorCode, String msg) {
                callback.onFailed(request, errorCode, msg);
            }
        };
        synchronized (callbacks) {
            Map<a_2, IDownloadServiceCallback.Stub> stubs = callbacks.get(id);
            if (stubs == null) {
                stubs = new HashMap<a_2, IDownloadServiceCallback.Stub>();
                callbacks.put(id, stubs);
            }
            // A callback already registered for this id returns here, so the new stub is dropped
            // and register is not called again. Matching uses a_2's equals, which a_2 itself
            // leaves as identity.
            if (stubs.containsKey(callback)) {
                return;
            }
            stubs.put(callback, stub);
        }
        call(new Call() {
            @Override
            public void run(IDownloadService service) throws RemoteException {
                // The map entry is stored before this remote call, which may still be queued, so
                // b(c_2, a_2) can remove the callback even before the service is bound.
                service.register(id, stub);
            }
        });
    }

    /** Unregisters a callback of the request's download. */
    public void b(c_2 request, a_2 callback) {
        final String id = request.b();
        final IDownloadServiceCallback.Stub stub;
        synchronized (callbacks) {
            Map<a_2, IDownloadServiceCallback.Stub> stubs = callbacks.get(id);
            // An unknown id or callback gives null, and the method then does nothing; an inner map
            // that becomes empty is kept.
            stub = stubs == null ? null : stubs.remove(callback);
        }
        if (stub == null) {
            return;
        }
        call(new Call() {
            @Override
            public void run(IDownloadService service) throws RemoteException {
                // The same stub object given to register is passed here, so the service can match
                // it.
                service.unregister(id, stub);
            }
        });
    }

    /** Starts the download into the app's download folder. */
    public void b(final c_2 request) {
        final Bundle extras = new Bundle();
        extras.putString("downloadUrl", request.a());
        // The extras are built on the caller's thread, so the folder is chosen now, not when a
        // queued call finally runs.
        extras.putString("downloadPath", downloadDir().getAbsolutePath());
        call(new Call() {
            @Override
            public void run(IDownloadService service) throws RemoteException {
                // By c_2.b(), a request with no id set uses its URL-encoded URL as the id.
                service.start(request.b(), extras);
            }
        });
    }

    public void c(final c_2 request) {
        call(new Call() {
            @Override
            public void run(IDownloadService service) throws RemoteException {
                service.pause(request.b());
            }
        });
    }

    public void d(final c_2 request) {
        call(new Call() {
            @Override
            public void run(IDownloadService service) throws RemoteException {
                service.cancel(request.b());
            }
        });
    }

    public void e(final c_2 request) {
        call(new Call() {
            @Override
            public void run(IDownloadService service) throws RemoteException {
                // onResume is sent locally after the service call returns, because the stubs above
                // carry no resume event; if resume throws RemoteException, no callback is told.
                service.resume(request.b());
                List<a_2> told;
                synchronized (callbacks) {
                    Map<a_2, IDownloadServiceCallback.Stub> stubs = callbacks.get(request.b());
                    // Callbacks are copied under the lock and then told outside it.
                    told = stubs == null ? new ArrayList<a_2>() : new ArrayList<a_2>(stubs.keySet());
                }
                for (a_2 callback : told) {
                    callback.onResume(request);
                }
            }
        });
    }

    /**
     * The download's state: { status, progress, total, file, code, message }, or null while the
     * service is not bound or knows no such download.
     */
    public JSONObject f(c_2 request) {
        // Unlike the other operations, a query is not queued: it returns null before binding.
        // Reading the field once into a local keeps the null check and the query on the same
        // value.
        IDownloadService bound = service;
        if (bound == null) {
            return null;
        }
        try {
            // A synchronous binder call made on the caller's thread.
            Bundle state = bound.query(request.b());
            if (state == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            json.put("status", state.getInt("status"));
            json.put("progress", state.getLong("progress"));
            json.put("total", state.getLong("total"));
            // Missing strings become empty, and missing numbers read as 0 through Bundle's
            // defaults.
            json.put("file", state.getString("file", ""));
            json.put("code", state.getInt("code"));
            json.put("message", state.getString("message", ""));
            return json;
        } catch (Exception e) {
            Logger.warn("Query download failed: %s", e);
            return null;
        }
    }

    private File downloadDir() {
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files dir is used instead; that fallback directory is not created here.
        File dir = context.getExternalFilesDir("gdt_apk");
        return dir != null ? dir : new File(context.getFilesDir(), "gdt_apk");
    }
}
