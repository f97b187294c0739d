/*
 * Checks the member's team and withdraw records after Member.login, with StandIn running for the
 * class. The team list holds a single page, so the end marker follows the members. Members without
 * a weixin id have no copy button; tapping another member's copy button toasts and puts the bare
 * id on the clipboard. Each withdraw row shows time, amount, fee rate and state, and a refused
 * record first shows its reason. A second account with enough records for a second page checks
 * that page after an offline try.
 */
package com.zz2020.ztbclient.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zz2020.ztbclient.Member;
import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.activity.TeamRefreshMultiActivity;
import com.zz2020.ztbclient.activity.WithDrawRefreshMultiActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The member's team and withdraw records, as the stand-in lists them. */
@RunWith(AppTestRunner.class)
public class TeamWithdrawRecordsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    @Test
    public void teamListShowsInvitedMembersAndCopiesTheirWeixin() throws Exception {
        Member.login();
        TeamRefreshMultiActivity team = Screens.open(TeamRefreshMultiActivity.class);
        final RecyclerView list = (RecyclerView) team.findViewById(R.id.recycler_view);
        // One page, HasMore false: the end marker follows the members.
        Ui.await(() -> Screens.text(list).endsWith("没有更多了|"));
        String shown = Screens.text(list);
        assertTrue(shown, shown.contains("小李推广|未设置微信号|"));
        assertTrue(shown, shown.contains("阿峰|微信号：afeng_88|"));
        assertTrue(shown, shown.contains("大熊|微信号：daxiong66|"));

        View copy = list.getChildAt(1).findViewById(R.id.tv_weixin_copy);
        // Row 0 has no weixin id, so its copy button is GONE; row 1 has one, and its button is
        // tapped.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_weixin_copy).getVisibility());
        copy.performClick();
        assertEquals("微信号复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) team.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the bare id, without the label shown in front of it on the screen.
        assertEquals("afeng_88", clip.getText().toString());
    }

    @Test
    public void withdrawRecordsShowAmountStateAndRefusalNote() throws Exception {
        Member.login();
        WithDrawRefreshMultiActivity records = Screens.open(WithDrawRefreshMultiActivity.class);
        final RecyclerView list = (RecyclerView) records.findViewById(R.id.recycler_view);
        // At least three rows must be laid out before children 0 to 2 are read.
        Ui.await(() -> list.getChildCount() >= 3);
        assertEquals("申请时间：2024-05-25 08:05:41|提现金额：20.00元|手续费率：0.6%|提现状态：待审核|",
                Screens.text(list.getChildAt(0)));
        assertEquals("申请时间：2024-05-20 10:12:30|提现金额：100.00元|手续费率：0.6%|提现状态：审核通过|",
                Screens.text(list.getChildAt(1)));
        // The refused record puts its reason line before the other four lines.
        assertEquals("被拒原因:收款账户与实名不符|申请时间：2024-05-10 18:40:02|提现金额：50.00元|手续费率：0.6%|提现状态：审核未通过|",
                Screens.text(list.getChildAt(2)));
    }

    @Test
    public void aNextPageOfRecordsThatFailsOfflineIsLoadedOnceTheNetworkIsBack() throws Exception {
        // This account has more than ten records, so a second page exists to load.
        Member.login("13800000003", "test1234x");
        RecyclerView list = Screens.secondPageAfterAnOfflineTry(WithDrawRefreshMultiActivity.class);
        // Position 10 is the first record of page 2, bound by the helper's scroll.
        assertEquals("申请时间：2024-04-10 12:00:00|提现金额：20.00元|手续费率：0.6%|提现状态：审核通过|",
                Screens.text(list.findViewHolderForAdapterPosition(10).itemView));
    }
}
