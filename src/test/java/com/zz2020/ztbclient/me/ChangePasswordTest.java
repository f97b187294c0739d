/*
 * Drives the change-password screen reached from the Me tab through settings. open walks the two
 * screens with Member.open. reset types into the three fields and clicks reset. loginResult asks
 * the server directly whether a phone and password still log in. The success test checks that the
 * old password stops working and the new one works; the other test tries each refusal in turn on
 * one screen. Each test uses its own account, so one test's change cannot affect the other's
 * login.
 */
package com.zz2020.ztbclient.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.zz2020.ztbclient.Member;
import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.activity.MyInfoSettingActivity;
import com.zz2020.ztbclient.activity.PasswordResetByOldPasswordActivity;
import com.zz2020.ztbclient.utils.api.MemberApi;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Changing the password from settings, and its checks. */
@RunWith(AppTestRunner.class)
public class ChangePasswordTest {

    /**
     * Started once for the whole class, so both tests share one backend and any state it keeps
     * between them.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    /**
     * Settings is opened from the edit icon on the Me tab, then its password row; Member.open is
     * given the class each click is expected to start.
     */
    private static PasswordResetByOldPasswordActivity open() throws Exception {
        MyInfoSettingActivity settings = Member.open(Member.meTab(), R.id.iv_edit, MyInfoSettingActivity.class);
        return Member.open(settings, R.id.rl_user_password, PasswordResetByOldPasswordActivity.class);
    }

    /** Fills the three fields, clicks reset and gives the toast shown at once (null: none yet). */
    private static String reset(PasswordResetByOldPasswordActivity screen, String old, String password, String again) {
        ((EditText) screen.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        ((EditText) screen.findViewById(R.id.et_password_comfirm)).setText(again);
        // Cleared before the click so that a toast left by an earlier call cannot be returned as
        // this click's answer.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_reset).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String loginResult(String phone, String password) throws Exception {
        // Reads the "result" field of the login reply; the first test shows "0" for an accepted
        // login and "1" for a refused one.
        return new JSONObject(new MemberApi(RuntimeEnvironment.getApplication()).login(phone, password)).getString("result");
    }

    @Test
    public void changesThePasswordTheServerThenTakes() throws Exception {
        Member.login("13800000001", "abc12345");
        PasswordResetByOldPasswordActivity screen = open();
        reset(screen, "abc12345", "newpass678", "newpass678");
        // The server answers after the click, so the test waits for the screen to finish before
        // reading the success toast.
        Ui.await(screen::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", loginResult("13800000001", "abc12345"));
        assertEquals("0", loginResult("13800000001", "newpass678"));
    }

    @Test
    public void needsAllFieldsTheSameEightToSixteenLettersAndDigitsAndTheRightOldPassword() throws Exception {
        Member.login("13800000002", "pass12345");
        PasswordResetByOldPasswordActivity screen = open();
        // Each empty-field check fires on the click itself, so the toast reset returns is compared
        // without waiting; the single space in the next call counts as an empty new password.
        assertEquals("请输入原密码", reset(screen, "", "newpass678", "newpass678"));
        assertEquals("请输入新密码", reset(screen, "pass12345", " ", "newpass678"));
        assertEquals("请再次输入新密码", reset(screen, "pass12345", "newpass678", ""));
        assertEquals("两次输入的密码不一致", reset(screen, "pass12345", "newpass678", "newpass679"));
        String rule = "密码须为8-16位字母与数字的组合";
        // abcdefghij has no digit, abc1234 is seven characters and abcd123456789012x is seventeen
        // (4 + 12 + 1), so each breaks the 8 to 16 letters-and-digits rule in a different way.
        assertEquals(rule, reset(screen, "pass12345", "abcdefghij", "abcdefghij"));
        assertEquals(rule, reset(screen, "pass12345", "abc1234", "abc1234"));
        assertEquals(rule, reset(screen, "pass12345", "abcd123456789012x", "abcd123456789012x"));
        // A wrong old password passes every local check and is refused only by the server, so its
        // toast comes later and is awaited; the screen stays open and the old password still logs
        // in.
        reset(screen, "wrong1234", "newpass678", "newpass678");
        Ui.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("0", loginResult("13800000002", "pass12345"));
    }
}
