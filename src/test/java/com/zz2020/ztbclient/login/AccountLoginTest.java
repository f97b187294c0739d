/*
 * Covers account login, by phone and password, on the login screen's "login_account" tab. The
 * first test logs in and checks that the tabs open and the member info matches. It then opens the
 * screen again and checks that the saved account is filled in and logs in by itself. The second
 * test covers the local field checks and the server's refusal. The third presets a remembered
 * login, leaves the screen at once and checks that no screen opens. clickLogin types both fields,
 * clicks, and returns whatever toast is latest at that moment.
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
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.activity.LoginActivity;
import com.zz2020.ztbclient.activity.MainTabActivity;
import com.zz2020.ztbclient.utils.api.MemberApi;
import com.zz2020.ztbclient.utils.common.ContextHelper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Account login (phone + password) on the login screen, its checks, and the remembered login. */
@RunWith(AppTestRunner.class)
public class AccountLoginTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    /**
     * The returned toast is only meaningful for checks made during the click; server answers
     * arrive later, so callers wait for them separately.
     */
    private static String clickLogin(View tab, String phone, String password) {
        type(tab, R.id.et_mobile, phone);
        type(tab, R.id.et_password, password);
        tab.findViewById(R.id.btn_login).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void accountLoginOpensTheTabsAndIsRememberedOnTheNextStart() throws Exception {
        final LoginActivity login = openLogin();
        clickLogin(tab(login, "login_account"), "13800000001", "abc12345");
        // peekNextStartedActivity leaves the Intent in place so that getNextStartedActivity below
        // can still take and check it.
        Ui.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        // A request made from the test itself answers with the logged-in member's phone, showing
        // that the login left a session behind.
        JSONObject info = new JSONObject(new MemberApi(login).getInfo());
        assertEquals("13800000001", info.getJSONObject("data").getJSONObject("info").getString("phone"));

        // Next start: the login screen fills in the saved account and logs in by itself.
        final LoginActivity again = openLogin();
        View tab = tab(again, "login_account");
        assertEquals("13800000001", text(tab, R.id.et_mobile));
        assertEquals("abc12345", text(tab, R.id.et_password));
        // Nothing is clicked on this second screen; the saved values alone start MainTabActivity.
        Ui.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void loginChecksFieldsAndShowsTheServersRefusal() throws Exception {
        final LoginActivity login = openLogin();
        View tab = tab(login, "login_account");
        assertEquals(login.getString(R.string.hint_login_username), clickLogin(tab, "", "abc12345"));
        assertEquals(login.getString(R.string.please_input_pwd), clickLogin(tab, "13800000001", ""));
        assertEquals(login.getString(R.string.please_valid_pwd), clickLogin(tab, "13800000001", "abc1234"));
        assertEquals(login.getString(R.string.please_valid_pwd), clickLogin(tab, "13800000001", "abc1234567890abcd"));
        // Clears the last check's toast so the wait below stops on the server's answer, not on an
        // older message.
        ShadowToast.reset();
        clickLogin(tab, "13800000001", "abc12399");
        Ui.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login saves no loginType; the default "" comes back.
        assertEquals("", new ContextHelper(login).getValue("loginType", ""));
    }

    @Test
    public void leavingWithinASecondOfTheStartStopsTheRememberedLogin() throws Exception {
        // Stores phone, password and loginType as a successful login would, so the screen tries
        // the remembered login on start.
        ContextHelper saved = new ContextHelper(RuntimeEnvironment.getApplication());
        saved.putValue("phone", "13800000001");
        saved.putValue("password", "abc12345");
        saved.putValue("loginType", "normalLogin");
        ActivityController<LoginActivity> login = Screens.loginScreen();
        login.pause().stop().destroy();
        // Idles 1.5 s, past the one-second window, so any delayed login would have started an
        // activity by now.
        Ui.idle(1500);
        assertNull(shadowOf(login.get()).getNextStartedActivity());
    }
}
