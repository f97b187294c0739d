/*
 * Covers the edit-info screen. Settings starts it for a result, the member picks an image through
 * a content picker, and the client uploads that image. Saving sends the nickname to the server and
 * hands the new values back to settings. click performs a view click and returns the activity that
 * click started for a result; the tests then build that activity with Robolectric or answer it
 * with receiveResult. Outcomes are checked through the toast, the intent handed back to settings,
 * and Member.info() from the server.
 */
package com.zz2020.ztbclient.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.zz2020.ztbclient.Member;
import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.activity.EditInfoActivity;
import com.zz2020.ztbclient.activity.MyInfoSettingActivity;
import com.zz2020.ztbclient.utils.api.http.HttpHelper;
import com.zz2020.ztbclient.widget.LoadingDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Edit info from settings: pick an avatar, upload it, save the nickname; and its checks. */
@RunWith(AppTestRunner.class)
public class EditInfoTest {

    /**
     * Plain text written as the picked image file; it is later downloaded from the uploaded URL to
     * show that these exact bytes reached the server.
     */
    private static final String AVATAR = "avatar picked from the gallery";

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    /**
     * Takes the next activity the screen started for a result, so each call consumes one start and
     * a later click gives a later intent.
     */
    private static ShadowActivity.IntentForResult click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void uploadsAPickedAvatarAndSavesTheNickname() throws Exception {
        Member.login("13800000001", "abc12345");
        MyInfoSettingActivity settings = Member.open(Member.meTab(), R.id.iv_edit, MyInfoSettingActivity.class);
        ShadowActivity.IntentForResult forEdit = click(settings, R.id.rl_top_info);
        // Settings only records the start, so the edit screen is built by hand from the recorded
        // intent, which carries the current nickname and avatar.
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, forEdit.intent).setup().get();
        assertEquals("推广达人", Member.text(edit, R.id.nickname));

        ShadowActivity.IntentForResult picker = click(edit, R.id.headerLayout);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // The picked file sits in the app's files dir; its bytes are read again at the end to show
        // the upload left it untouched.
        File photo = new File(edit.getFilesDir(), "photo.png");
        Files.write(photo.toPath(), AVATAR.getBytes(StandardCharsets.UTF_8));
        // Remembers the latest dialog before the pick, so the wait below can tell a new loading
        // dialog apart from one left by earlier steps.
        final Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload shows the loading dialog until the server answers.
        Ui.await(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof LoadingDialog && !ShadowDialog.getLatestDialog().isShowing());

        ((EditText) edit.findViewById(R.id.nickname)).setText("达人二号");
        edit.findViewById(R.id.btn_save).performClick();
        Ui.await(edit::isFinishing);
        assertEquals("信息修改成功", ShadowToast.getTextOfLatestToast());
        // 2001 is the result code the edit screen sets on a successful save; the same code is fed
        // back to settings below.
        assertEquals(2001, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        // face is the full URL the server stores: the media host followed by the imagePath the
        // edit screen returned.
        String face = Member.info().getString("face");
        assertEquals("达人二号", Member.info().getString("nickName"));
        assertEquals("https://media.example/" + result.getStringExtra("imagePath"), face);
        // Downloading face through the app's HttpHelper gives back the AVATAR text, which shows
        // the uploaded bytes arrived unchanged.
        assertEquals(AVATAR, HttpHelper.getInstance(edit).get(face));
        // The upload deletes the picker's copy, never the user's own photo.
        assertEquals(AVATAR, new String(Files.readAllBytes(photo.toPath()), StandardCharsets.UTF_8));

        // The edit screen was built apart from settings, so its result is handed back by hand with
        // code 2001. Settings must then show the new nickname and pass both new values to the next
        // edit start.
        shadowOf(settings).receiveResult(forEdit.intent, 2001, result);
        assertEquals("达人二号", Member.text(settings, R.id.tv_nickname));
        Intent again = click(settings, R.id.rl_top_info).intent;
        assertEquals("达人二号", again.getStringExtra("nickname"));
        assertEquals(face, again.getStringExtra("imagePath"));
    }

    @Test
    public void aMissingPickedFileOrAnEmptyNicknameIsRefused() throws Exception {
        Member.login("13800000002", "pass12345");
        MyInfoSettingActivity settings = Member.open(Member.meTab(), R.id.iv_edit, MyInfoSettingActivity.class);
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class,
                click(settings, R.id.rl_top_info).intent).setup().get();

        ShadowActivity.IntentForResult picker = click(edit, R.id.headerLayout);
        // gone.png is never written, so the picker result points at a missing file, and the screen
        // refuses it at once with a toast instead of uploading.
        File gone = new File(edit.getCacheDir(), "gone.png");
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        assertEquals("获取文件失败，请重新选择", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.nickname)).setText("  ");
        // A nickname of spaces is refused on the click without a server call. The screen stays
        // open, and the server keeps account 2's avatar and nickname.
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertTrue(Member.info().getString("face").endsWith("avatar/2.png"));
        assertEquals("小李推广", Member.info().getString("nickName"));
    }

    @Test
    public void aRefusedOrFailedUploadSaysSoAndTheOldAvatarIsKept() throws Exception {
        Member.login("13800000005", "zxcv12345");
        MyInfoSettingActivity settings = Member.open(Member.meTab(), R.id.iv_edit, MyInfoSettingActivity.class);
        Intent forEdit = click(settings, R.id.rl_top_info).intent;
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, forEdit).setup().get();
        // An empty file is picked and uploaded; the server refuses it with the data-error toast,
        // and saving afterwards still finishes while the old avatar stays.
        File empty = new File(edit.getFilesDir(), "empty.png");
        Files.write(empty.toPath(), new byte[0]);
        shadowOf(edit).receiveResult(click(edit, R.id.headerLayout).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(empty)));
        Ui.await(() -> "数据异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        edit.findViewById(R.id.btn_save).performClick();
        Ui.await(edit::isFinishing);
        assertTrue(Member.info().getString("face").endsWith("avatar/5.png"));

        // A fresh edit screen is built from the same intent, because the first one has finished.
        edit = Robolectric.buildActivity(EditInfoActivity.class, forEdit).setup().get();
        // With the backend stopped, the upload request itself fails, which gives the
        // request-failed toast rather than the data-error one.
        StandIn.stop();
        try {
            shadowOf(edit).receiveResult(click(edit, R.id.headerLayout).intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(empty)));
            Ui.await(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarted however the wait ends, so the @AfterClass stop finds the backend running.
            StandIn.start();
        }
    }
}
