/*
 * Opens the about screen and the payee-account screen from the Me tab and checks what each shows
 * and saves. The about text comes from the server and must appear as plain text without markup.
 * The payee screen is filled from the member's saved account. Saving needs all three fields and
 * finishes the screen once the server accepts; the test confirms this through Member.info().
 */
package com.zz2020.ztbclient.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zz2020.ztbclient.Member;
import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.activity.AboutUsActivity;
import com.zz2020.ztbclient.activity.DrawAccountActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** About and the payee account, both opened from the Me tab; the payee checks. */
@RunWith(AppTestRunner.class)
public class PayeeAboutTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    private static void type(DrawAccountActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aboutShowsTheServersAboutText() throws Exception {
        Member.login("13800000001", "abc12345");
        AboutUsActivity about = Member.open(Member.meTab(), R.id.iv_my_about, AboutUsActivity.class);
        // The content arrives after the screen opens, so the test waits for non-empty text before
        // reading it.
        Ui.await(() -> !Member.text(about, R.id.tv_content).isEmpty());
        String shown = Member.text(about, R.id.tv_content);
        assertTrue(shown, shown.startsWith("本平台为推广会员提供小游戏推广服务") && shown.contains("客服微信：zzkf2020"));
        // No <p> left in the shown text means the markup was rendered, not displayed as written.
        assertFalse(shown, shown.contains("<p>"));
    }

    @Test
    public void payeeEditShowsTheAccountAndSavesTheChange() throws Exception {
        Member.login("13800000001", "abc12345");
        DrawAccountActivity payee = Member.open(Member.meTab(), R.id.rl_my_profit, DrawAccountActivity.class);
        assertEquals("招商银行", Member.text(payee, R.id.et_bank_name));
        assertEquals("6225880112345678", Member.text(payee, R.id.et_bank_no));
        assertEquals("张伟", Member.text(payee, R.id.et_name));
        type(payee, R.id.et_bank_name, "中国银行");
        type(payee, R.id.et_bank_no, "6216610100001234");
        payee.findViewById(R.id.btn_save).performClick();
        // Saving sends the whole form and finishes on success; the name field is left as loaded,
        // so only the bank name and number change.
        Ui.await(payee::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("中国银行", Member.info().getString("bankName"));
        assertEquals("6216610100001234", Member.info().getString("bankNO"));
    }

    @Test
    public void payeeNeedsBankNumberAndName() throws Exception {
        Member.login("13800000002", "pass12345");
        DrawAccountActivity payee = Member.open(Member.meTab(), R.id.rl_my_profit, DrawAccountActivity.class);
        // Account 2 has no saved payee, so the form opens empty, and each save stops at the first
        // empty field in order: bank, then number, then name.
        assertEquals("", Member.text(payee, R.id.et_bank_name));
        payee.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入开户银行", ShadowToast.getTextOfLatestToast());
        type(payee, R.id.et_bank_name, "农业银行");
        payee.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入收款账号", ShadowToast.getTextOfLatestToast());
        type(payee, R.id.et_bank_no, "6228480012345678");
        // A name of spaces counts as empty. After three refusals the screen is still open, and the
        // server's bank name is still empty.
        type(payee, R.id.et_name, "   ");
        payee.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入收款人姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(payee.isFinishing());
        assertEquals("", Member.info().getString("bankName"));
    }
}
