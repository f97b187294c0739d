/*
 * Drives MessageRefreshMultiActivity and its detail screen with StandIn running and no login step.
 * A tapped notice starts MessageDetailActivity through an intent that must show the notice's
 * title, publish time and body. Scrolling to the end loads page 2 with one notice; after it, since
 * HasMore is false, the end marker follows and nothing more loads. onRefresh brings back page 1,
 * and a second page first asked for offline loads once the network returns. Rows are compared as
 * the "|"-joined text Screens.text collects.
 */
package com.zz2020.ztbclient.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.activity.MessageDetailActivity;
import com.zz2020.ztbclient.activity.MessageRefreshMultiActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The notices list, a notice's detail, and the list's paging by HasMore. */
@RunWith(AppTestRunner.class)
public class MessagesTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    @Test
    public void tappingANoticeOpensItsDetail() throws Exception {
        MessageRefreshMultiActivity messages = Screens.open(MessageRefreshMultiActivity.class);
        final RecyclerView list = (RecyclerView) messages.findViewById(R.id.recycler_view);
        Ui.await(() -> list.getChildCount() > 0);
        // Each row shows the title and then the publish time, each followed by "|".
        assertEquals("系统维护通知|2024-05-28 09:00:00|", Screens.text(list.getChildAt(0)));

        list.getChildAt(0).performClick();
        // The intent built by the tap is reused to build the detail screen, so the screen reads
        // the same extras the list put in.
        Intent next = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
        final MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, next).setup().get();
        // The detail text fills in after the screen starts, so this waits for the publish-time
        // label before reading the text.
        Ui.await(() -> Screens.text(detail.getWindow().getDecorView()).contains("发布时间:"));
        String shown = Screens.text(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("系统维护通知|"));
        assertTrue(shown, shown.contains("|发布时间:2024-05-28 09:00:00|"));
        assertTrue(shown, shown.contains("详情请联系客服。"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilHasMoreIsFalse() throws Exception {
        MessageRefreshMultiActivity messages = Screens.open(MessageRefreshMultiActivity.class);
        final RecyclerView list = (RecyclerView) messages.findViewById(R.id.recycler_view);
        // Page 1 holds ten notices.
        Ui.await(() -> list.getAdapter().getItemCount() == 10);

        // Each swipe up reaches the last row: page 2 (1 notice, HasMore false) follows, then the end marker.
        Ui.await(() -> swipeUp(list) == 12 && !row(list, 11).isEmpty());
        assertEquals("欢迎加入推广平台|2024-05-08 09:10:00|", row(list, 10));
        assertEquals(messages.getString(R.string.no_more) + "|", row(list, 11));
        // Ten more swipes must not add rows: once HasMore is false, the count stays at 12.
        for (int i = 0; i < 10; i++) {
            swipeUp(list);
            Ui.await(() -> true);
        }
        assertEquals(12, list.getAdapter().getItemCount());

        // Pulling down at the top reloads page 1 in place of the list.
        list.scrollToPosition(0);
        // onRefresh is called directly, as the pull-down gesture would call it. Page 1 then
        // replaces the 12 items with 10, and the first notice is on top again.
        messages.onRefresh();
        Ui.await(() -> list.getAdapter().getItemCount() == 10 && row(list, 0).startsWith("系统维护通知|"));
    }

    @Test
    public void aNextPageThatFailsOfflineIsLoadedOnceTheNetworkIsBack() throws Exception {
        // Screens.secondPageAfterAnOfflineTry waits for page 1 and asks for page 2 offline, then
        // online again. It then scrolls so that row 10, the first row of page 2, is bound.
        RecyclerView list = Screens.secondPageAfterAnOfflineTry(MessageRefreshMultiActivity.class);
        assertEquals("欢迎加入推广平台|2024-05-08 09:10:00|", row(list, 10));
    }

    private static int swipeUp(RecyclerView list) {
        // A 2000-pixel scroll reaches the last row, which asks for the next page. The count
        // returned lets Ui.await notice when the rows arrive.
        list.scrollBy(0, 2000);
        return list.getAdapter().getItemCount();
    }

    private static String row(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // A position that is not bound yet gives an empty string instead of null, so callers can
        // wait on it.
        return row == null ? "" : Screens.text(row.itemView);
    }
}
