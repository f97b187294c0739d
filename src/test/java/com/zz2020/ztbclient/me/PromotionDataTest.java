/*
 * Drives the promotion data tab. The tab opens on the last seven days, loads rows page by page as
 * the list scrolls, and searches a range picked through two DatePickerDialogs. The activity is
 * built from the intent Member.tab("tab2") gives. pick sets and confirms a date, and row reads one
 * text field from a child view. Once the server reports no more rows, the adapter count includes a
 * final end marker, which is how the tests tell the last page from a full one.
 */
package com.zz2020.ztbclient.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zz2020.ztbclient.Member;
import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.activity.TuiGuangRefreshMultiActivity;
import com.zz2020.ztbclient.utils.api.http.HttpHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The promotion data tab, its date pickers, search and paging. */
@RunWith(AppTestRunner.class)
public class PromotionDataTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    private static TuiGuangRefreshMultiActivity openTab() {
        // Built from the intent for tab2 and taken through setup, so the first page request starts
        // here.
        return Robolectric.buildActivity(TuiGuangRefreshMultiActivity.class, Member.tab("tab2")).setup().get();
    }

    private static void pick(TuiGuangRefreshMultiActivity screen, int view, LocalDate date) {
        screen.findViewById(view).performClick();
        // Clicking a date field opens a DatePickerDialog; updateDate takes a zero-based month,
        // hence the minus one (March, 3, becomes 2).
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the positive button's listener has updated the field before the
        // caller reads it or searches.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a row on screen (the list shows its top). */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLastWeekPagesToItsEndAndSearchesAPickedRange() throws Exception {
        Member.login("13800000001", "abc12345");
        TuiGuangRefreshMultiActivity screen = openTab();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // The start date defaults to seven days before today, written in ISO form like
        // LocalDate.toString.
        assertEquals(LocalDate.now().minusDays(7).toString(), Member.text(screen, R.id.tv_startDate));
        // The first page holds ten rows, and the newest row, today's, is on top.
        Ui.await(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("成语小秀才", row(list, 0, R.id.tv_title));
        assertEquals("14.17元", row(list, 0, R.id.tv_money));
        assertEquals(LocalDate.now().toString(), row(list, 0, R.id.tv_name));

        // Eight days of two rows: a second page of six, then the end marker.
        list.scrollToPosition(9);
        // Each count is awaited because the next page arrives only after the scroll's request is
        // answered.
        Ui.await(() -> list.getAdapter().getItemCount() == 16);
        list.scrollToPosition(15);
        Ui.await(() -> list.getAdapter().getItemCount() == 17);

        LocalDate yesterday = LocalDate.now().minusDays(1);
        pick(screen, R.id.tv_startDate, yesterday);
        pick(screen, R.id.tv_endDate, yesterday);
        // The picker writes the chosen date unpadded, with month and day as plain numbers rather
        // than two digits, unlike the ISO default shown at start.
        String shown = yesterday.getYear() + "-" + yesterday.getMonthValue() + "-" + yesterday.getDayOfMonth();
        assertEquals(shown, Member.text(screen, R.id.tv_endDate));
        screen.findViewById(R.id.btn_search).performClick();
        // Its two rows, then the end marker: the last row is in sight and HasMore is false.
        Ui.await(() -> list.getAdapter().getItemCount() == 3);
        // Row 1 is the second of yesterday's two rows; its date column stays in ISO form.
        assertEquals(yesterday.toString(), row(list, 1, R.id.tv_name));
        assertEquals("消消乐大师", row(list, 1, R.id.tv_title));
    }

    @Test
    public void aRangeWithoutDataShowsNoRowsAndARefusedSessionShowsTheServerMessage() throws Exception {
        Member.login("13800000001", "abc12345");
        TuiGuangRefreshMultiActivity screen = openTab();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        Ui.await(() -> list.getAdapter().getItemCount() == 10);
        // A range in the future has no rows, so the list empties to zero items with no end marker.
        pick(screen, R.id.tv_startDate, LocalDate.now().plusDays(1));
        pick(screen, R.id.tv_endDate, LocalDate.now().plusDays(3));
        screen.findViewById(R.id.btn_search).performClick();
        Ui.await(() -> list.getAdapter().getItemCount() == 0);

        // Clearing the shared static cookie store drops the session, so the next search is refused
        // by the server; its message appears as a toast while the list stays empty.
        HttpHelper.cookieStore.clear();
        screen.findViewById(R.id.btn_search).performClick();
        Ui.await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
