/*
 * Walks the settings screen opened from the Me tab for account 1. It checks the nickname shown,
 * the edit-info screen started for a result, the password screen, and then logout. Logout asks for
 * confirmation in an AlertDialog. Confirming blanks the remembered phone and password in
 * ContextHelper's storage, starts LoginActivity with the task cleared and finishes settings.
 */
package com.zz2020.ztbclient.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zz2020.ztbclient.Member;
import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.activity.EditInfoActivity;
import com.zz2020.ztbclient.activity.LoginActivity;
import com.zz2020.ztbclient.activity.MyInfoSettingActivity;
import com.zz2020.ztbclient.activity.PasswordResetByOldPasswordActivity;
import com.zz2020.ztbclient.utils.common.ContextHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings from the Me tab: the profile, edit info, change password, logout. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    @Test
    public void showsTheProfileOpensEditAndPasswordAndLogsOut() throws Exception {
        Member.login("13800000001", "abc12345");
        MyInfoSettingActivity settings = Member.open(Member.meTab(), R.id.iv_edit, MyInfoSettingActivity.class);
        assertEquals("推广达人", Member.text(settings, R.id.tv_nickname));

        settings.findViewById(R.id.rl_top_info).performClick();
        // The edit screen is started for a result with request code 2000, carrying the current
        // nickname and the full avatar URL as extras.
        ShadowActivity.IntentForResult edit = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(EditInfoActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(2000, edit.requestCode);
        assertEquals("推广达人", edit.intent.getStringExtra("nickname"));
        assertEquals("https://media.example/avatar/1.png", edit.intent.getStringExtra("imagePath"));
        Member.open(settings, R.id.rl_user_password, PasswordResetByOldPasswordActivity.class);

        // The remembered login the account screen fills in is blanked.
        ContextHelper prefs = new ContextHelper(settings);
        // Values are stored first so the blanking is visible. Reading "" with a null default
        // proves the keys were written empty, not removed.
        prefs.putString("phone", "13800000001");
        prefs.putString("password", "abc12345");
        settings.findViewById(R.id.btn_logout).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出当前账号?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm button posted before the stored values and the started intent
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", prefs.getString("phone", null));
        assertEquals("", prefs.getString("password", null));
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Only the CLEAR_TASK bit is tested, so other flags on the intent do not affect this
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(settings.isFinishing());
    }
}
