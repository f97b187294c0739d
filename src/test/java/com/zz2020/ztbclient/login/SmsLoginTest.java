/*
 * Covers SMS login on the login screen's second tab, "login_card". sendSms switches to that tab,
 * waits for its fragment view, types the phone and captcha, and asks for a code. It returns only
 * after the success toast. The first test logs in by SMS after an account login and checks that
 * the Me tab shows the SMS member. The second test covers the local checks and the server's
 * refusals. The third test checks the default error when StandIn is stopped, and that an answer
 * arriving after the screen is destroyed opens nothing.
 */
package com.zz2020.ztbclient.login;

import static com.zz2020.ztbclient.login.Screens.openLogin;
import static com.zz2020.ztbclient.login.Screens.tab;
import static com.zz2020.ztbclient.login.Screens.text;
import static com.zz2020.ztbclient.login.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.Member;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.activity.LoginActivity;
import com.zz2020.ztbclient.activity.MainTabActivity;
import com.zz2020.ztbclient.activity.MyInfoActivity;
import com.zz2020.ztbclient.utils.common.ContextHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** SMS login on the login screen's second tab: captcha image, SMS code, login; and its checks. */
@RunWith(AppTestRunner.class)
public class SmsLoginTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    /** Switches to the SMS tab, types the captcha it shows and asks for an SMS code for phone. */
    private static View sendSms(LoginActivity login, String phone) throws Exception {
        // The tab's fragment is attached after the click, so its view is awaited before any field
        // is read.
        login.findViewById(R.id.tv_login_card).performClick();
        Ui.await(() -> login.getSupportFragmentManager().findFragmentByTag("login_card").getView() != null);
        View tab = tab(login, "login_card");
        type(tab, R.id.et_mobile, phone);
        // The phone is typed before the captcha wait, so both are in place when the SMS button is
        // clicked.
        Screens.typeCaptcha(tab);
        // Cleared so the wait below matches the toast this request shows.
        ShadowToast.reset();
        tab.findViewById(R.id.btn_getsms).performClick();
        Ui.await(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        return tab;
    }

    @Test
    public void smsCodeLoginOpensTheTabsAsThatMember() throws Exception {
        // An account login first, so the Me tab check below proves the SMS login's session
        // replaces it.
        Member.login();
        final LoginActivity login = openLogin();
        View tab = sendSms(login, "13800000002");
        type(tab, R.id.et_sms, StandIn.lastSms("13800000002"));
        tab.findViewById(R.id.btn_login).performClick();
        Ui.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        // The SMS login saves loginType "fastLogin", which a later start reads back.
        assertEquals("fastLogin", new ContextHelper(login).getValue("loginType", ""));
        assertTrue(login.isFinishing());

        // The SMS login's session, not the earlier account login's, goes with the Me tab's calls.
        MyInfoActivity me = Member.meTab();
        assertEquals("手机号:13800000002", Member.text(me, R.id.tv_phone));
        assertEquals("邀请码:LX3M9P", Member.text(me, R.id.tv_invite));
    }

    @Test
    public void smsChecksRefuseBadCaptchaChangedPhoneAndWrongCode() throws Exception {
        final LoginActivity login = openLogin();
        View tab = sendSms(login, "13800000003");
        View getSms = tab.findViewById(R.id.btn_getsms);
        // A 7-digit phone is refused before any request, so the toast is already there without a
        // wait.
        type(tab, R.id.et_mobile, "1380000");
        getSms.performClick();
        assertEquals(login.getString(R.string.please_input_phone_limit_pwd), ShadowToast.getTextOfLatestToast());
        type(tab, R.id.et_mobile, "13800000003");
        // An empty captcha is refused locally too.
        type(tab, R.id.et_code, "");
        getSms.performClick();
        assertEquals(login.getString(R.string.imgcode_limit), ShadowToast.getTextOfLatestToast());

        // A wrong captcha is refused by the server, its message shown.
        type(tab, R.id.et_code, "wrong");
        // The wrong captcha's refusal comes from the server, so the old toast is cleared and the
        // new one awaited.
        ShadowToast.reset();
        getSms.performClick();
        Ui.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());

        // Code sent to ...03, then the phone changed: the code is cleared and a new one asked for.
        type(tab, R.id.et_mobile, "13800000004");
        // The code was sent to ...03 while the field now holds ...04, so the login is refused
        // locally.
        type(tab, R.id.et_sms, StandIn.lastSms("13800000003"));
        tab.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.check_failure_when_change_phone), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(tab, R.id.et_sms));

        // A wrong SMS code: the server refuses, no screen opens.
        type(tab, R.id.et_mobile, "13800000003");
        // A code sure to differ from the one sent: "111111" when the real one is "000000".
        type(tab, R.id.et_sms, "000000".equals(StandIn.lastSms("13800000003")) ? "111111" : "000000");
        ShadowToast.reset();
        tab.findViewById(R.id.btn_login).performClick();
        Ui.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        // Nothing is started because the server refused the code.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aFailedRequestShowsTheDefaultErrorAndAnAnswerAfterLeavingIsDropped() throws Exception {
        LoginActivity login = openLogin();
        View tab = sendSms(login, "13800000004");
        type(tab, R.id.et_sms, StandIn.lastSms("13800000004"));
        // Read before StandIn stops; the lambda below needs an effectively final value.
        String failed = login.getString(R.string.default_err);
        StandIn.stop();
        try {
            // Login first, then a new SMS request; each must show the default error once its
            // request fails.
            for (int button : new int[] {R.id.btn_login, R.id.btn_getsms}) {
                ShadowToast.reset();
                tab.findViewById(button).performClick();
                Ui.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            }
        } finally {
            // Restarted even if a wait fails, because the second half of this test and the other
            // tests need it.
            StandIn.start();
        }

        // Built as a controller so the screen can be paused, stopped and destroyed right after the
        // click.
        ActivityController<LoginActivity> left = Screens.loginScreen();
        tab = sendSms(left.get(), "13800000004");
        type(tab, R.id.et_sms, StandIn.lastSms("13800000004"));
        // Clears old logs so the wait below can only match this login's answer.
        ShadowLog.clear();
        tab.findViewById(R.id.btn_login).performClick();
        // The screen is destroyed before the login answer comes back.
        left.pause().stop().destroy();
        // The "loginUser out:" log under tag "xxx" shows that the answer reached the screen; the
        // 100 ms idle lets any follow-up it posted run before the test checks that no activity was
        // started.
        Ui.await(() -> ShadowLog.getLogsForTag("xxx").stream().anyMatch(item -> item.msg.startsWith("loginUser out:")));
        Ui.idle(100);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
