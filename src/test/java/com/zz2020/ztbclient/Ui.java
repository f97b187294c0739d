package com.zz2020.ztbclient;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import java.util.concurrent.Callable;

/** Runs the main looper, its clock moving on, until what a test waits for has happened (requests run on workers). */
public final class Ui {

    private Ui() {
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle(50);
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs the main looper's clock on by millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Scrolls list to its end offline, so that its next page fails, then scrolls back to the end
     * online until the list holds count items.
     */
    public static void nextPageOfflineThenOnline(final RecyclerView list, final int count) throws Exception {
        network(false);
        list.scrollBy(0, 5000);
        idle(1000);
        network(true);
        await(() -> {
            list.scrollBy(0, -100);
            list.scrollBy(0, 5000);
            return list.getAdapter().getItemCount() == count;
        });
    }

    /** Connects or disconnects the device's network, as the app's NetworkUtils sees it. */
    private static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager.getActiveNetworkInfo()).setConnectionStatus(connected);
    }
}
