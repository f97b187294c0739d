/*
 * Checks MainTabActivity, opened through MemberSession.mainTabs, against the backend that StandIn
 * runs. It covers the labels and screens of the three tabs and the update dialog offering 2.0.0.
 * It also covers the APK download to 100% followed by an install Intent, a failed download,
 * dismissing a normal update, and leaving with two back presses. awaitUpdateDialog is the shared
 * wait used by all three tests. The test that stops the backend restarts it in finally.
 */
package com.zz2020.ztbclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/** The main tabs, the update check and dialog, the APK download and install, back twice to leave. */
@RunWith(AppTestRunner.class)
public class MainTabTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    private static Dialog awaitUpdateDialog() throws Exception {
        // The update check answers from a worker, so the looper runs until a dialog exists and is
        // showing; its text must name 2.0.0.
        Ui.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) update.findViewById(R.id.content)).getText().toString().contains("2.0.0"));
        return update;
    }

    @Test
    public void tabsUpdateDownloadInstallAndBackTwiceToLeave() throws Exception {
        final MainTabActivity main = MemberSession.mainTabs().get();
        // Robolectric's TabHost records the tabs (no tab widget views): check their labels and screens.
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Tags tab1 to tab3 are paired with labels and screens by index.
        Class<?>[] screens = {HomeRefreshMultiActivity.class, TuiGuangRefreshMultiActivity.class, MyInfoActivity.class};
        int[] labels = {R.string.tab1, R.string.tab2, R.string.tab3};
        for (int i = 0; i < 3; i++) {
            TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag("tab" + (i + 1));
            assertEquals(main.getString(labels[i]), ((TextView) shadowOf(spec).getIndicatorAsView()
                    .findViewById(R.id.tab_widget_content)).getText().toString());
            assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }

        // Agreeing opens the download dialog; its progress text view is kept so its final value
        // can be read after the install Intent appears.
        awaitUpdateDialog().findViewById(R.id.yes).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        final TextView progress = (TextView) download.findViewById(R.id.tv_progress_count);
        // peek leaves the Intent queued, so getNextStartedActivity below still returns it.
        Ui.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.zz2020.ztbclient.provider", install.getData().getAuthority());
        assertEquals("100%", progress.getText().toString());
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.progressBar_download)).getProgress());
        assertFalse(download.isShowing());
        // The APK is handed over through the app's provider authority and read back through the
        // content resolver; it must hold 1000 bytes.
        InputStream apk = main.getContentResolver().openInputStream(install.getData());
        int size = 0;
        byte[] buffer = new byte[8192];
        for (int n; (n = apk.read(buffer)) > 0; ) {
            size += n;
        }
        apk.close();
        assertEquals(1000, size);

        // The first back press only shows the quit_again toast, and a second press right after
        // finishes the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.quit_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedDownloadClosesItsDialogAndSaysSo() throws Exception {
        MemberSession.mainTabs();
        Dialog update = awaitUpdateDialog();
        // The backend is stopped after the dialog shows and before agreeing, so only the download
        // request fails and the download dialog must close with the failure toast.
        StandIn.stop();
        try {
            update.findViewById(R.id.yes).performClick();
            final Dialog download = ShadowDialog.getLatestDialog();
            Ui.await(() -> !download.isShowing());
            assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        } finally {
            StandIn.start();
        }
    }

    @Test
    public void aNormalUpdateIsOfferedOnceAndLaterClosesIt() throws Exception {
        ActivityController<MainTabActivity> controller = MemberSession.mainTabs();
        Dialog update = awaitUpdateDialog();
        update.findViewById(R.id.cancel).performClick();
        assertFalse(update.isShowing());

        // Pause and resume give the activity another chance to offer the update; the looper runs
        // for about 3 s, and the latest dialog must still be the dismissed one.
        controller.pause().resume();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            Ui.await(() -> true);
            Thread.sleep(50);
        }
        assertTrue(ShadowDialog.getLatestDialog() == update);
        // After one offer, the count stored under NORMAL_VERSION_UPDATE_COUNT is 1.
        assertEquals(1, new com.zz2020.ztbclient.utils.common.ContextHelper(controller.get())
                .getInt("NORMAL_VERSION_UPDATE_COUNT", 0));
    }
}
