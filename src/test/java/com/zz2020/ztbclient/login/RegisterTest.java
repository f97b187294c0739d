/*
 * Covers registration, reached from the account tab's link. openRegister opens the register screen
 * and types its captcha. The first test asks for an SMS code for a new phone, registers, and logs
 * in with the new account. The second test goes through the local checks and the server's refusal
 * for a phone that is already registered. click returns the toast a click showed at once, and
 * awaitToast waits for a toast that comes with a server answer.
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
import com.zz2020.ztbclient.activity.RegisterActivity;
import com.zz2020.ztbclient.utils.api.MemberApi;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Register from the account login tab: captcha, SMS code, new account; and its checks. */
@RunWith(AppTestRunner.class)
public class RegisterTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    /** Opens the register screen by the login screen's link, types its captcha. */
    private static RegisterActivity openRegister() throws Exception {
        LoginActivity login = Screens.openLogin();
        // The login screen only records the register screen's Intent; it is checked and then built
        // by hand.
        tab(login, "login_account").findViewById(R.id.tv_regist).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        // Waits for the captcha image to load before typing, since the SMS request sends the
        // captcha.
        Screens.typeCaptcha(register.findViewById(android.R.id.content));
        return register;
    }

    private static String click(View screen, int id) {
        // Clearing toasts first means a null return shows the click raised no toast of its own.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String awaitToast() throws Exception {
        Ui.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registeringMakesAnAccountThatLogsIn() throws Exception {
        RegisterActivity register = openRegister();
        View screen = register.findViewById(android.R.id.content);
        type(screen, R.id.et_phone, "13900000009");
        click(screen, R.id.btn_getsms);
        assertEquals("短信发送成功", awaitToast());
        // Uses the code StandIn last sent to this phone, so registration passes the code check.
        type(screen, R.id.et_sms, StandIn.lastSms("13900000009"));
        type(screen, R.id.et_password, "newpass123");
        type(screen, R.id.et_password_comfirm, "newpass123");
        click(screen, R.id.btn_register);
        assertEquals(register.getString(R.string.register_success), awaitToast());
        assertTrue(register.isFinishing());
        // Result "0" shows the account exists with exactly the password typed above.
        JSONObject login = new JSONObject(new MemberApi(register).login("13900000009", "newpass123"));
        assertEquals("0", login.getString("result"));
    }

    @Test
    public void registerChecksSmsPhoneAndPasswordLettersAndDigits() throws Exception {
        RegisterActivity register = openRegister();
        View screen = register.findViewById(android.R.id.content);
        // With nothing typed, the SMS code is the first thing checked.
        assertEquals(register.getString(R.string.sms_limit), click(screen, R.id.btn_register));
        type(screen, R.id.et_phone, "13800000001");
        // A code typed for a phone that never had one sent fails as a changed phone, and the code
        // field is cleared.
        type(screen, R.id.et_sms, "123456");
        assertEquals(register.getString(R.string.check_failure_when_change_phone), click(screen, R.id.btn_register));
        assertEquals("", text(screen, R.id.et_sms));

        // A phone already registered gets no code: the server's message is shown.
        click(screen, R.id.btn_getsms);
        assertEquals("该手机号已注册", awaitToast());

        // A new phone, so this request gets a code and the password checks below can be reached.
        type(screen, R.id.et_phone, "13900000008");
        click(screen, R.id.btn_getsms);
        assertEquals("短信发送成功", awaitToast());
        type(screen, R.id.et_sms, StandIn.lastSms("13900000008"));
        String tips = register.getString(R.string.pay_password_set_failure_tips);
        // Ten letters and no digits: the length is fine but the format is refused with the tips.
        type(screen, R.id.et_password, "abcdefghij");
        type(screen, R.id.et_password_comfirm, "abcdefghij");
        assertEquals(tips, click(screen, R.id.btn_register));
        // Changing the phone after the code was sent is refused before any request, and the screen
        // stays open.
        type(screen, R.id.et_phone, "13900000007");
        assertEquals(register.getString(R.string.check_failure_when_change_phone), click(screen, R.id.btn_register));
        assertFalse(register.isFinishing());
    }
}
