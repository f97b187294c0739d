/*
 * Checks how screens report failures. A member screen opened with an empty cookie store must toast
 * the login-expired text. InviteActivity must toast the http_error_code string when no active
 * network is reported, and the request_error_code string when StandIn is stopped. StandIn is
 * started once for the class and stopped after it, and a test that stops it restarts it in a
 * finally block.
 */
package com.zz2020.ztbclient.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.activity.InviteActivity;
import com.zz2020.ztbclient.activity.TeamRefreshMultiActivity;
import com.zz2020.ztbclient.utils.api.http.HttpHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A member screen without a session, and the request error codes -200 / -999 as the screens show them. */
@RunWith(AppTestRunner.class)
public class ErrorPathsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    @Test
    public void memberScreenWithoutLoginShowsTheRefusal() throws Exception {
        HttpHelper.init(RuntimeEnvironment.getApplication());
        // Clearing the cookie store drops any session cookie kept from an earlier login, so
        // TeamRefreshMultiActivity opens as a visitor and its request is refused.
        HttpHelper.cookieStore.clear();
        Screens.open(TeamRefreshMultiActivity.class);
        // Ui.await keeps checking until the latest toast matches, because the refusal only arrives
        // once the screen's request has returned.
        Ui.await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void requestErrorCodesShowTheirMessages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active NetworkInfo is kept so the second case can put the connection back; setting
        // it to null makes the app see no network at all.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Screens.open(InviteActivity.class);
        Ui.await(() -> app.getString(R.string.http_error_code).equals(ShadowToast.getTextOfLatestToast()));
        // The network is restored before the second case, so the next failure comes only from the
        // stopped StandIn and not from a missing connection.
        shadowOf(network).setActiveNetworkInfo(connected);

        // With the connection reported but StandIn stopped, the request itself fails, and the
        // screen must show request_error_code instead of http_error_code.
        StandIn.stop();
        try {
            Screens.open(InviteActivity.class);
            Ui.await(() -> app.getString(R.string.request_error_code).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // StandIn is restarted even if the wait fails, so the AfterClass stop and any later
            // test find it running.
            StandIn.start();
        }
        // Exactly one toast per case; a failure reported twice, or an extra message, makes the
        // count differ from 2.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
