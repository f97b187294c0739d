package com.zz2020.ztbclient.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.utils.api.MemberApi;
import com.zz2020.ztbclient.utils.bean.AppInfoResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Logs in through the app's MemberApi and opens the main tabs and the home tab as the app does. */
final class MemberSession {

    private MemberSession() {
    }

    static void login() throws Exception {
        String reply = new MemberApi(RuntimeEnvironment.getApplication()).login("13800000001", "abc12345");
        assertTrue(reply, reply.contains("\"result\":\"0\""));
    }

    /** The main tabs, opened by the Intent the login screen sends. */
    static ActivityController<MainTabActivity> mainTabs() throws Exception {
        login();
        return Robolectric.buildActivity(MainTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)).setup();
    }

    /** The home tab, started from the Intent the tab host records, once its first page is listed. */
    static HomeRefreshMultiActivity home() throws Exception {
        TabHost tabs = (TabHost) mainTabs().get().findViewById(android.R.id.tabhost);
        Intent intent = shadowOf(shadowOf(tabs).getSpecByTag("tab1")).getContentAsIntent();
        final HomeRefreshMultiActivity home =
                Robolectric.buildActivity(HomeRefreshMultiActivity.class, intent).setup().get();
        Ui.await(() -> products(home) > 0);
        return home;
    }

    static int products(HomeRefreshMultiActivity home) {
        int n = 0;
        for (Object item : home.items) {
            if (item instanceof AppInfoResult) {
                n++;
            }
        }
        return n;
    }
}
