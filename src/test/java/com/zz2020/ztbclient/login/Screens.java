package com.zz2020.ztbclient.login;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the login, register and reset tests share: opening the login screen, typing, the captcha. */
final class Screens {

    private Screens() {
    }

    /** The login screen as the splash opens it, its account tab shown. */
    static LoginActivity openLogin() {
        return loginScreen().get();
    }

    /** The same, to be left (paused, stopped, destroyed) as a user leaves it. */
    static ActivityController<LoginActivity> loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
    }

    /** The view of the login screen's tab fragment ("login_account" or "login_card"). */
    static View tab(LoginActivity login, String tag) {
        return login.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static void type(View screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the captcha image the screen loads to be shown, then types its code. */
    static void typeCaptcha(View screen) throws Exception {
        String code = StandIn.takeCaptcha();
        ImageView image = (ImageView) screen.findViewById(R.id.vc_code);
        Ui.await(() -> image.getDrawable() != null);
        type(screen, R.id.et_code, code);
    }
}
