/*
 * Covers the forgotten-password screen, reached from the account tab's link. sendSms opens that
 * screen, types the captcha and a phone, asks for an SMS code and types the code StandIn reports.
 * The submit and click helpers then drive the new-password form. Each test uses its own phone, so
 * resetting one account does not change the password another test logs in with. The last test
 * stops StandIn and restarts it in a finally block, so later tests find it running.
 */
package com.zz2020.ztbclient.login;

import static com.zz2020.ztbclient.login.Screens.tab;
import static com.zz2020.ztbclient.login.Screens.text;
import static com.zz2020.ztbclient.login.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.activity.LoginActivity;
import com.zz2020.ztbclient.activity.PasswordForgetSmsActivity;
import com.zz2020.ztbclient.utils.api.MemberApi;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Forgot password from the account login tab: captcha, SMS code, new password; and its checks. */
@RunWith(AppTestRunner.class)
public class PasswordForgetTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    /** Opens the reset screen by the login screen's link and asks for an SMS code for phone. */
    private static PasswordForgetSmsActivity sendSms(String phone) throws Exception {
        // The login screen only records the reset screen's Intent; it is checked and then built by
        // hand.
        LoginActivity login = Screens.openLogin();
        tab(login, "login_account").findViewById(R.id.forget_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PasswordForgetSmsActivity.class.getName(), next.getComponent().getClassName());
        PasswordForgetSmsActivity reset = Robolectric.buildActivity(PasswordForgetSmsActivity.class, next).setup().get();
        View screen = reset.findViewById(android.R.id.content);
        // The captcha must be typed before the SMS request, which sends it along with the phone.
        Screens.typeCaptcha(screen);
        type(screen, R.id.et_phone, phone);
        click(screen, R.id.btn_getsms);
        assertEquals("短信发送成功", awaitToast());
        // Types the exact code StandIn last sent to this phone, so the submit that follows passes
        // the code check.
        type(screen, R.id.et_sms, StandIn.lastSms(phone));
        return reset;
    }

    private static String click(View screen, int id) {
        // Clearing toasts first makes the return value the toast this click showed at once, or
        // null if it showed none.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String awaitToast() throws Exception {
        // For answers that come from the server after the click has returned.
        Ui.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String submit(View screen, String password, String confirm) {
        type(screen, R.id.et_password, password);
        type(screen, R.id.et_password_comfirm, confirm);
        return click(screen, R.id.btn_next);
    }

    @Test
    public void resetPasswordByCaptchaAndSmsChangesTheLogin() throws Exception {
        PasswordForgetSmsActivity reset = sendSms("13800000004");
        // The same new password typed twice; the success toast arrives with the server's answer.
        submit(reset.findViewById(android.R.id.content), "reset2024", "reset2024");
        assertEquals(reset.getString(R.string.password_reset_success), awaitToast());
        assertTrue(reset.isFinishing());
        MemberApi api = new MemberApi(reset);
        assertEquals("0", new JSONObject(api.login("13800000004", "reset2024")).getString("result"));
        assertEquals("手机号或密码错误", new JSONObject(api.login("13800000004", "qwer12345")).getString("message"));
    }

    @Test
    public void resetChecksPasswordsAndChangedPhone() throws Exception {
        PasswordForgetSmsActivity reset = sendSms("13800000005");
        View screen = reset.findViewById(android.R.id.content);
        String tips = reset.getString(R.string.pay_password_set_failure_tips);
        // Local checks, in order: empty password, empty confirmation, mismatch, then format;
        // letters only ("abcdefghi"), 7 characters and 17 characters all get the same tips.
        assertEquals(reset.getString(R.string.password_limit), submit(screen, "", "abc12345"));
        assertEquals(reset.getString(R.string.password_again_limit), submit(screen, "abc12345", ""));
        assertEquals(reset.getString(R.string.double_password_limit), submit(screen, "abc12345", "abc12346"));
        assertEquals(tips, submit(screen, "abcdefghi", "abcdefghi"));
        assertEquals(tips, submit(screen, "abc1234", "abc1234"));
        assertEquals(tips, submit(screen, "abc1234567890abcd", "abc1234567890abcd"));

        // A wrong SMS code is refused by the server and the password stays.
        String code = text(screen, R.id.et_sms);
        // Picks a code sure to differ from the one sent: "111111" when the real code happens to be
        // "000000".
        type(screen, R.id.et_sms, "000000".equals(code) ? "111111" : "000000");
        submit(screen, "abc12345", "abc12345");
        assertEquals("短信验证码错误", awaitToast());

        // The phone changed after the code was sent: the code is cleared, nothing is sent.
        type(screen, R.id.et_sms, code);
        // The real code is typed back, but the phone no longer matches the one it was sent to.
        type(screen, R.id.et_phone, "13800000001");
        assertEquals(reset.getString(R.string.check_failure_when_change_phone), submit(screen, "abc12345", "abc12345"));
        assertEquals("", text(screen, R.id.et_sms));
        assertFalse(reset.isFinishing());
        // Phone ...05 still logs in with its old password, so none of the refused submits changed
        // it.
        assertEquals("0", new JSONObject(new MemberApi(reset).login("13800000005", "zxcv12345")).getString("result"));
    }

    @Test
    public void aFailedRequestClosesTheDialogAndShowsTheDefaultError() throws Exception {
        PasswordForgetSmsActivity reset = sendSms("13800000003");
        View screen = reset.findViewById(android.R.id.content);
        // With StandIn stopped both requests fail; the finally block restarts it even if an
        // assertion fails, because @AfterClass and the other tests expect it running.
        StandIn.stop();
        try {
            submit(screen, "abc12345", "abc12345");
            assertEquals(reset.getString(R.string.default_err), awaitToast());
            // The progress dialog must close on failure, not only on success.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            click(screen, R.id.btn_getsms);
            assertEquals(reset.getString(R.string.default_err), awaitToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            StandIn.start();
        }
    }
}
