/*
 * Tests the member's Douyin account list: its first page and end marker, deleting an account after
 * a confirm dialog, and the binding QR dialog that saves its image. Screens sits in this same
 * package. It opens the screen and turns the list into one string with a bar after each shown
 * field, so a whole page compares in one check. The second test has Screens fail a page load while
 * offline, then checks that the page arrives once the network is back.
 */
package com.zz2020.ztbclient.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.zz2020.ztbclient.Member;
import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.activity.MyDouYinRefreshMultiActivity;
import com.zz2020.ztbclient.utils.api.MemberApi;
import com.zz2020.ztbclient.widget.DouyinQrDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member's Douyin accounts: list, delete after confirming, and the binding QR. */
@RunWith(AppTestRunner.class)
public class DouyinAccountsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    @Test
    public void listDeleteAndBindQr() throws Exception {
        Member.login();
        MyDouYinRefreshMultiActivity accounts = Screens.open(MyDouYinRefreshMultiActivity.class);
        final RecyclerView list = (RecyclerView) accounts.findViewById(R.id.recycler_view);
        // All of one page fits on screen, so the end marker (HasMore false) follows at once.
        Ui.await(() -> Screens.text(list).equals("推广达人的小号|正常|达人游戏号|正常|旧抖音号|已过期|没有更多了|"));

        // Child 2 is the third row, 旧抖音号; clicking a row asks whether to delete that account.
        list.getChildAt(2).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(accounts.getString(R.string.remain_delete_douyin),
                shadowOf(confirm).getMessage().toString());
        // After confirming, the list reloads without that row and the end marker follows the
        // remaining two.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.await(() -> Screens.text(list).equals("推广达人的小号|正常|达人游戏号|正常|没有更多了|"));
        // Page 1 with size 10 is asked of the API directly, so the check rests on the server's
        // data and not on the screen.
        String listed = new MemberApi(RuntimeEnvironment.getApplication()).getDouyinList(1, 10);
        assertFalse(listed, listed.contains("旧抖音号"));
        assertTrue(listed, listed.contains("达人游戏号"));

        // The QR image loads after the dialog is shown. Its OK button closes the dialog and saves
        // the image, reported by a toast.
        accounts.findViewById(R.id.btn_start).performClick();
        final Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr instanceof DouyinQrDialog && qr.isShowing());
        final ImageView image = (ImageView) qr.findViewById(R.id.iv_ercode);
        Ui.await(() -> image.getDrawable() != null);
        qr.findViewById(R.id.tv_ok).performClick();
        assertFalse(qr.isShowing());
        assertEquals("保存到相册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNextPageThatFailsOfflineIsLoadedOnceTheNetworkIsBack() throws Exception {
        Member.login("13800000003", "test1234x");
        // Adapter position 10 is the first row after the ten of page one, so it exists only once
        // the second page has loaded after the offline try.
        RecyclerView list = Screens.secondPageAfterAnOfflineTry(MyDouYinRefreshMultiActivity.class);
        assertEquals("阿峰小号10|正常|", Screens.text(list.findViewHolderForAdapterPosition(10).itemView));
    }
}
