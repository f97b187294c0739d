/*
 * Checks the Me tab for three accounts. It covers what the tab shows after login, the copy buttons
 * that write to the clipboard, binding a WeChat id through BindWeixinDialog, withdrawing the
 * balance and the service WeChat QR dialog. Local refusals answer on the click and are read from
 * ShadowToast directly; replies from the server are waited for with awaitToast. After each server
 * change the test reads Member.info() to confirm the server holds the value the screen shows.
 */
package com.zz2020.ztbclient.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;

import com.zz2020.ztbclient.Member;
import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.activity.MyInfoActivity;
import com.zz2020.ztbclient.utils.api.MemberApi;
import com.zz2020.ztbclient.widget.BindWeixinDialog;
import com.zz2020.ztbclient.widget.WeixinQrDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me tab (profile, balances, copies, bind WeChat, withdraw, service WeChat) and the withdraw checks. */
@RunWith(AppTestRunner.class)
public class MyInfoTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    /**
     * The copy buttons put plain text on the system clipboard; this reads it back as a String.
     */
    private static String clipboard(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    /**
     * Polls until the latest toast equals text, for messages that appear only after a server
     * reply.
     */
    private static void awaitToast(String text) throws Exception {
        Ui.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void showsTheProfileCopiesBindsWeixinWithdrawsAndShowsTheServiceWeixin() throws Exception {
        Member.login("13800000001", "abc12345");
        MyInfoActivity me = Member.meTab();
        assertEquals("推广达人", Member.text(me, R.id.tv_name));
        assertEquals("手机号:13800000001", Member.text(me, R.id.tv_phone));
        assertEquals("微信号:tg_daren", Member.text(me, R.id.tv_weixin));
        assertEquals("128.50", Member.text(me, R.id.tv_money));
        assertEquals("75.75", Member.text(me, R.id.et_todayprofit));
        assertEquals("客服小张", Member.text(me, R.id.tv_wxnick));

        me.findViewById(R.id.tv_invite_copy).performClick();
        assertEquals("ZT8K2Q", clipboard(me));
        assertEquals("邀请码复制成功", ShadowToast.getTextOfLatestToast());

        // The bind dialog opens already filled with the current id, tg_daren, which the test then
        // replaces.
        me.findViewById(R.id.btn_edit).performClick();
        BindWeixinDialog bind = (BindWeixinDialog) ShadowDialog.getLatestDialog();
        EditText weixin = (EditText) bind.findViewById(R.id.et_weixin);
        assertEquals("tg_daren", weixin.getText().toString());
        weixin.setText("daren_2024");
        bind.findViewById(R.id.tv_ok).performClick();
        awaitToast("绑定微信号成功");
        assertEquals("微信号:daren_2024", Member.text(me, R.id.tv_weixin));
        assertEquals("daren_2024", Member.info().getString("weixin"));

        // The whole balance is asked for.
        me.findViewById(R.id.btn_recharge).performClick();
        // Once the request is accepted, both the screen and the server show 0.00, down from the
        // 128.50 shown at load.
        awaitToast("提现申请提交成功，等待管理审核");
        assertEquals("0.00", Member.text(me, R.id.tv_money));
        assertEquals("0.00", Member.info().getString("surplus"));

        // The QR image loads after the dialog is shown, so its drawable is awaited; tv_ok then
        // closes the dialog.
        me.findViewById(R.id.iv_weixin_logo).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr instanceof WeixinQrDialog && qr.isShowing());
        Ui.await(() -> ((ImageView) qr.findViewById(R.id.iv_ercode)).getDrawable() != null);
        qr.findViewById(R.id.tv_ok).performClick();
        assertFalse(qr.isShowing());
        me.findViewById(R.id.btn_copy_wx).performClick();
        assertEquals("zzkf2020", clipboard(me));
        assertEquals("微信号复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawNeedsAPayeeOneYuanAndTheServersConsentAndBindingNeedsAWeixin() throws Exception {
        Member.login("13800000002", "pass12345");
        MyInfoActivity me = Member.meTab();
        // Account 2 has no payee details, so the withdrawal is refused before any amount check.
        me.findViewById(R.id.btn_recharge).performClick();
        assertEquals("请先完善收款信息", ShadowToast.getTextOfLatestToast());

        // The payee is added through the API rather than the UI, so the tab is reopened to load
        // the member again.
        new MemberApi(me).changeBankAccount("农业银行", "6228480012345678", "李明");
        me = Member.meTab();
        me.findViewById(R.id.btn_recharge).performClick();
        // With a payee set, the amount check runs: a surplus of 0.50 is below the one-yuan minimum
        // and is refused locally.
        assertEquals("可提现余额不足一元", ShadowToast.getTextOfLatestToast());
        assertEquals("0.50", Member.info().getString("surplus"));

        // Withdrawn elsewhere after the tab loaded: the server refuses and the shown balance stays.
        Member.login("13800000003", "test1234x");
        // The tab loads showing 36.00. Drawing 30.00 through the API then leaves 6.00 on the
        // server, so the shown 36.00 is refused, and the screen keeps the old figure.
        me = Member.meTab();
        new MemberApi(me).drawCash("30.00");
        me.findViewById(R.id.btn_recharge).performClick();
        awaitToast("可提现余额不足");
        assertEquals("36.00", Member.text(me, R.id.tv_money));
        assertEquals("6.00", Member.info().getString("surplus"));

        me.findViewById(R.id.btn_edit).performClick();
        BindWeixinDialog bind = (BindWeixinDialog) ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(R.id.et_weixin)).setText("  ");
        // A WeChat id of spaces is refused locally, so the dialog stays open and the server keeps
        // afeng_88.
        bind.findViewById(R.id.tv_ok).performClick();
        assertEquals("请输入正确的微信号", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isShowing());
        assertEquals("afeng_88", Member.info().getString("weixin"));
    }
}
