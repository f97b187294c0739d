/*
 * Publishes a video from SendDyActivity. The pick helper opens a selector's BottomSheetDialog,
 * checks its rows and taps one. The upload helper answers the ACTION_GET_CONTENT picker with a
 * file in the cache and waits for a new LoadingDialog to close. A successful send finishes the
 * screen, and its request and reply are read back from the log tag "xxx". The second test covers
 * three failures: a send from an account other than the one the video was uploaded for, a refused
 * zero-byte upload, and StandIn stopped during the send.
 */
package com.zz2020.ztbclient.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zz2020.ztbclient.Member;
import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.activity.SendDyActivity;
import com.zz2020.ztbclient.widget.LoadingDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Publishing a Douyin video: account and mini program from bottom sheets, picked video uploaded, then sent. */
@RunWith(AppTestRunner.class)
public class SendDyTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    @Test
    public void pickAccountMiniProgramAndVideoThenSend() throws Exception {
        Member.login();
        final SendDyActivity send = Screens.open(SendDyActivity.class);
        // Choosing a video before an account is refused with a toast, and no picker starts.
        send.findViewById(R.id.iv_select_video).performClick();
        assertEquals("请先选择您的抖音号", ShadowToast.getTextOfLatestToast());

        // The account sheet lists two accounts; row 1 is picked, and the selector then shows that
        // account's name.
        pick(send, R.id.tv_select_dy, R.id.dialog_bottomsheet_rv_lists_jft, "推广达人的小号|达人游戏号|", 1);
        assertEquals("达人游戏号", ((TextView) send.findViewById(R.id.tv_select_dy)).getText().toString());
        // The mini-program sheet uses a different list id from the account sheet.
        pick(send, R.id.tv_select_minigrame, R.id.dialog_bottomsheet_rv_lists, "成语小秀才|成语小秀才·极速版|", 0);
        assertEquals("成语小秀才", ((TextView) send.findViewById(R.id.tv_select_minigrame)).getText().toString());

        // A 64 KiB file is picked and uploaded under the chosen account.
        upload(send, video(send, 64 * 1024));

        ((EditText) send.findViewById(R.id.et_video_title)).setText("来玩成语小秀才");
        // Tapping tv_ht is expected to add a "#" to the title, which the logged text "来玩成语小秀才#"
        // shows.
        send.findViewById(R.id.tv_ht).performClick();
        send.findViewById(R.id.btn_send).performClick();
        Ui.await(() -> send.isFinishing());
        assertEquals("发布短视频成功", ShadowToast.getTextOfLatestToast());
        // Only log lines starting with "sendDyVideo " are kept. Together they must hold the sent
        // text and mini program id, plus a reply with error_code 0 and an item_id starting with
        // "@".
        String created = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("xxx")) {
            if (item.msg.startsWith("sendDyVideo ")) {
                created += item.msg + "\n";
            }
        }
        assertTrue(created, created.contains("\"text\":\"来玩成语小秀才#\""));
        assertTrue(created, created.contains("\"micro_app_id\":\"tt000000799819\""));
        assertTrue(created, created.contains("\"error_code\":0") && created.contains("\"item_id\":\"@"));
    }

    @Test
    public void aRefusedOrFailedPublishSaysSoAndTheScreenStays() throws Exception {
        Member.login();
        final SendDyActivity send = Screens.open(SendDyActivity.class);
        // Matching only a prefix of the mini-program rows is enough for the pick.
        pick(send, R.id.tv_select_dy, R.id.dialog_bottomsheet_rv_lists_jft, "推广达人的小号|达人游戏号|", 1);
        pick(send, R.id.tv_select_minigrame, R.id.dialog_bottomsheet_rv_lists, "成语小秀才|", 0);
        ((EditText) send.findViewById(R.id.et_video_title)).setText("来玩成语小秀才");
        // This video is uploaded while the second account is selected.
        upload(send, video(send, 1024));

        // Uploaded for one account, sent from the other: the platform refuses it.
        pick(send, R.id.tv_select_dy, R.id.dialog_bottomsheet_rv_lists_jft, "推广达人的小号|", 0);
        // The send now goes out under the first account with a video uploaded for the second. The
        // platform's refusal is toasted, and the screen must not finish.
        send.findViewById(R.id.btn_send).performClick();
        Ui.await(() -> "video_id不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());

        // A later pick whose upload is refused leaves no video to send.
        upload(send, video(send, 0));
        // After a refused zero-byte upload, no video is kept, so the send is stopped on the screen
        // with the choose-a-video toast and no request.
        send.findViewById(R.id.btn_send).performClick();
        assertEquals("请先选择视频文件", ShadowToast.getTextOfLatestToast());

        // A fresh 1 KiB upload leaves the stopped StandIn as the only cause of the next failure.
        upload(send, video(send, 1024));
        StandIn.stop();
        try {
            send.findViewById(R.id.btn_send).performClick();
            // The loading dialog closing marks the end of the failed send; then the generic
            // data-error toast must show and the screen must stay.
            Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("数据异常，请稍后重试", ShadowToast.getTextOfLatestToast());
            assertFalse(send.isFinishing());
        } finally {
            // StandIn is restarted even on failure, for the AfterClass stop and later tests.
            StandIn.start();
        }
    }

    /** A video file of size bytes in the screen's cache. */
    private static File video(SendDyActivity send, int size) throws Exception {
        // Naming the file by size gives each size its own file in the cache; a second call with
        // the same size overwrites it.
        File video = new File(send.getCacheDir(), "clip" + size + ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            byte[] data = new byte[size];
            Arrays.fill(data, (byte) 7);
            out.write(data);
        }
        return video;
    }

    /** Picks the video through the picker and waits for its upload, which runs behind the loading dialog. */
    private static void upload(SendDyActivity send, File video) throws Exception {
        send.findViewById(R.id.iv_select_video).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("video/*", picker.intent.getType());
        // The dialog shown before the result is remembered, so the wait below only passes on a
        // newer LoadingDialog and not on one left from an earlier upload.
        final Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(send).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Ui.await(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Clicks the selector, waits for its bottom sheet with these rows, and taps one. */
    private static void pick(SendDyActivity send, int selector, int listId, String rows, int row) throws Exception {
        send.findViewById(selector).performClick();
        // The sheet must be a shown BottomSheetDialog, and its rows arrive later, so the text
        // prefix is awaited separately.
        Ui.await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing());
        final Dialog sheet = ShadowDialog.getLatestDialog();
        final RecyclerView list = (RecyclerView) sheet.findViewById(listId);
        Ui.await(() -> Screens.text(list).startsWith(rows));
        // Tapping a row must close the sheet at once.
        list.getChildAt(row).performClick();
        assertTrue(!sheet.isShowing());
    }
}
