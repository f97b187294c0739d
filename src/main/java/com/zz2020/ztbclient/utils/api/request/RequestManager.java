/*
 * Runs RequestCallback.fetchData on a shared cached thread pool and posts the outcome through a
 * main-thread Handler: onResult for a non-null result, onError with NO_DATA for null,
 * REQUEST_FAILED for a thrown exception, or NETWORK_ERROR when the up-front connectivity check
 * fails. Running tasks are tracked in a list so cancelAll can interrupt them, and each task
 * removes itself from that list when it ends. The single instance keeps the application context,
 * so it does not hold on to the activity that first asked for it.
 */
package com.zz2020.ztbclient.utils.api.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zz2020.ztbclient.utils.common.NetworkUtils;
import com.zz2020.ztbclient.utils.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * Runs a callback's fetchData on a worker thread and hands the outcome to the main thread.
 */
public class RequestManager {

    /**
     * Status codes passed to onError; the tag given with the request comes back as its key.
     */
    public static final int REQUEST_FAILED = -999;
    public static final int NETWORK_ERROR = -200;
    public static final int NO_DATA = -400;

    private static RequestManager instance;

    private final Context context;
    /**
     * A cached pool starts a new thread whenever none is idle, so concurrent requests do not queue
     * behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write so cancelAll can iterate while worker threads remove their finished tasks.
     */
    private final List<Future<?>> tasks = new CopyOnWriteArrayList<>();

    private RequestManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public void request(int requestCode, RequestCallback callback) {
        execute(requestCode, null, true, callback);
    }

    public void requestWithTag(String tag, int requestCode, RequestCallback callback) {
        execute(requestCode, tag, true, callback);
    }

    /**
     * checkNetwork false skips the network check before the request.
     */
    public void requestWithFlag(int requestCode, boolean checkNetwork, RequestCallback callback) {
        execute(requestCode, null, checkNetwork, callback);
    }

    public void cancelAll() {
        for (Future<?> task : tasks) {
            // true interrupts a running fetchData; a task cancelled before it starts never runs,
            // so no callback fires for it.
            task.cancel(true);
        }
        tasks.clear();
    }

    private void execute(final int requestCode, final String type, boolean checkNetwork,
                         final RequestCallback callback) {
        // When the check fails the job is never submitted, and onError arrives later on the main
        // thread, not inside this call.
        if (checkNetwork && !NetworkUtils.isNetworkAvailable(context)) {
            postError(callback, requestCode, NETWORK_ERROR, type);
            return;
        }
        // One-slot array so the job can reach its own Future, which only exists after submit
        // returns.
        final Future<?>[] self = new Future<?>[1];
        Runnable job = new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = callback.fetchData(requestCode, type);
                    if (result == null) {
                        postError(callback, requestCode, NO_DATA, type);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(requestCode, result);
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.e("RequestManager", "request " + requestCode + " failed: " + e);
                    postError(callback, requestCode, REQUEST_FAILED, type);
                } finally {
                    // Waits for the submit block below to finish, so a job that completes before
                    // submit returns cannot try to remove its Future before it has been stored and
                    // added.
                    synchronized (self) {
                        if (self[0] != null) {
                            tasks.remove(self[0]);
                        }
                    }
                }
            }
        };
        // Holding the lock across submit and add keeps the job's finally block from running its
        // removal in between.
        synchronized (self) {
            self[0] = executor.submit(job);
            tasks.add(self[0]);
        }
    }

    private void postError(final RequestCallback callback, final int requestCode, final int statusCode,
                           final Object key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(requestCode, statusCode, key);
            }
        });
    }
}
