/*
 * Checks the home product list against the backend that StandIn runs, through the
 * HomeRefreshMultiActivity that MemberSession.home opens. card scrolls the RecyclerView to a
 * position and waits for its holder. clickOpens clicks a view and names the screen and productId
 * of the Intent it starts. The tests use both helpers to check card contents and navigation,
 * saving from the QR dialog, paging until a LoadingEndItem closes the list, refresh, an offline
 * next page and a session refused for missing cookies.
 */
package com.zz2020.ztbclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zz2020.ztbclient.Member;
import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.utils.api.http.HttpHelper;
import com.zz2020.ztbclient.utils.bean.LoadingEndItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The home tab's product list, its cards, the spread QR dialog and the shortcuts; its paging rules. */
@RunWith(AppTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    /** The card the list shows at position, once scrolled to and laid out. */
    static View card(android.app.Activity screen, final int position) throws Exception {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // scrollToPosition only requests a layout, so the looper runs until a holder exists for
        // the position; otherwise findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position);
        Ui.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String clickOpens(HomeRefreshMultiActivity home, View view) {
        view.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The result reads like ProductDetailActivity:101, or Screen:null when the Intent has no
        // productId extra.
        return next.getComponent().getShortClassName().replace(".activity.", "") + ":" + next.getStringExtra("productId");
    }

    @Test
    public void listsProductsWhoseCardsOpenDetailAndSubProductsAndShortcutsOpenTheirScreens() throws Exception {
        HomeRefreshMultiActivity home = MemberSession.home();
        // The first page holds 10 products.
        assertEquals(10, MemberSession.products(home));
        View first = card(home, 0);
        assertEquals("成语小秀才", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2款", ((TextView) first.findViewById(R.id.tv_sublist_count)).getText().toString());
        assertEquals("推广", ((TextView) first.findViewById(R.id.btn_tuiguang)).getText().toString());
        assertEquals("ProductDetailActivity:101", clickOpens(home, first.findViewById(R.id.cv_root)));
        assertEquals("SubProductsRefreshMultiActivity:101", clickOpens(home, first.findViewById(R.id.tv_more)));

        // Shortcut views and expected screens are paired by index; two shortcuts open
        // InviteActivity, and none sets a productId.
        int[] shortcuts = {R.id.rl_my_douyin, R.id.rl_my_team, R.id.rl_my_message, R.id.rl_invisit, R.id.rl_my_add};
        String[] screens = {"MyDouYinRefreshMultiActivity", "TeamRefreshMultiActivity", "MessageRefreshMultiActivity",
                "InviteActivity", "InviteActivity"};
        for (int i = 0; i < shortcuts.length; i++) {
            assertEquals(screens[i] + ":null", clickOpens(home, home.findViewById(shortcuts[i])));
        }
    }

    @Test
    public void promoteShowsTheMembersSpreadQrAndSavesIt() throws Exception {
        HomeRefreshMultiActivity home = MemberSession.home();
        card(home, 0).findViewById(R.id.btn_tuiguang).performClick();
        final Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        // The QR image loads asynchronously, so saving is tried only once the ImageView has a
        // drawable.
        Ui.await(() -> ((ImageView) qr.findViewById(R.id.iv_ercode)).getDrawable() != null);

        qr.findViewById(R.id.tv_ok).performClick();
        assertEquals("保存到相册成功", ShadowToast.getTextOfLatestToast());
        // Saving ends with a media-scanner broadcast; the last one sent must name a file that is
        // not empty.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);
    }

    @Test
    public void pagingFollowsHasMoreAndRefreshReloadsTheFirstPage() throws Exception {
        final HomeRefreshMultiActivity home = MemberSession.home();
        // Reaching card 9 asks for the next page, which brings the count to 12; reaching card 11
        // asks again, and the list then ends with a LoadingEndItem, giving 12 products plus that
        // marker, 13 items.
        card(home, 9);
        Ui.await(() -> MemberSession.products(home) == 12);
        card(home, 11);
        Ui.await(() -> home.items.get(home.items.size() - 1) instanceof LoadingEndItem);
        assertEquals(13, home.items.size());

        // The list is scrolled back to the top first; onRefresh then replaces it with the first
        // page of 10 products and no end marker.
        card(home, 0);
        home.onRefresh();
        Ui.await(() -> home.items.size() == 10);
        assertEquals(10, MemberSession.products(home));
    }

    @Test
    public void aNextPageThatFailsOfflineIsLoadedOnceTheNetworkIsBack() throws Exception {
        final HomeRefreshMultiActivity home = MemberSession.home();
        // The page asked for offline fails; once online, scrolling retries until 13 items, the
        // last of which (index 12) is the end marker after 12 products.
        Ui.nextPageOfflineThenOnline((RecyclerView) home.findViewById(R.id.recycler_view), 13);
        assertTrue(home.items.get(12) instanceof LoadingEndItem);
        assertEquals(12, MemberSession.products(home));
    }

    @Test
    public void aRefusedSessionShowsTheServersMessage() throws Exception {
        // Logging in and then clearing HttpHelper.cookieStore sends the home request with no
        // session, so the refusal message shows as a toast and the list stays empty.
        Member.login();
        HttpHelper.cookieStore.clear();
        final HomeRefreshMultiActivity home = Robolectric.buildActivity(HomeRefreshMultiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeRefreshMultiActivity.class)).setup().get();
        Ui.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, home.items.size());
    }
}
