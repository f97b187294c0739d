package com.zz2020.ztbclient.activity;

import android.content.Intent;

import com.zz2020.ztbclient.Member;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.utils.bean.AppInfoResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the main tabs and the home tab as the app does. */
final class MemberSession {

    private MemberSession() {
    }

    /** The main tabs, opened by the Intent the login screen sends. */
    static ActivityController<MainTabActivity> mainTabs() throws Exception {
        Member.login();
        return Robolectric.buildActivity(MainTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)).setup();
    }

    /** The home tab, started from the Intent the tab host records, once its first page is listed. */
    static HomeRefreshMultiActivity home() throws Exception {
        Member.login();
        Intent intent = Member.tab("tab1");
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
