package com.zz2020.ztbclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.zz2020.ztbclient.activity.MainTabActivity;
import com.zz2020.ztbclient.activity.MyInfoActivity;
import com.zz2020.ztbclient.utils.api.MemberApi;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A logged-in member and the screens the main tabs open, shared by the tests. */
public final class Member {

    private Member() {
    }

    /** Logs in as the first member of the stand-in's data. */
    public static void login() throws Exception {
        login("13800000001", "abc12345");
    }

    /** Logs in through the app's own MemberApi; its session cookies go with the screens' requests. */
    public static void login(String phone, String password) throws Exception {
        String answer = new MemberApi(RuntimeEnvironment.getApplication()).login(phone, password);
        assertEquals(answer, "0", new JSONObject(answer).getString("result"));
    }

    /** The Intent MainTabActivity gives a tab (Robolectric's TabHost records it, starting nothing). */
    public static Intent tab(String tag) {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).create().get();
        TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
        return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
    }

    /** The Me tab, once its profile has loaded. */
    public static MyInfoActivity meTab() throws Exception {
        final MyInfoActivity me = Robolectric.buildActivity(MyInfoActivity.class, tab("tab3")).setup().get();
        Ui.await(() -> ((TextView) me.findViewById(R.id.tv_invite)).getText().toString().startsWith("邀请码:"));
        return me;
    }

    /** Clicks view id on the screen and opens the activity it starts, which must be type. */
    public static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The member's profile as the stand-in now reports it. */
    public static JSONObject info() throws Exception {
        String answer = new MemberApi(RuntimeEnvironment.getApplication()).getInfo();
        return new JSONObject(answer).getJSONObject("data").getJSONObject("info");
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
