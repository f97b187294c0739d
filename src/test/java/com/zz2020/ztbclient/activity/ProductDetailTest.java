/*
 * Covers the product detail screen in two ways. The first test reaches it the way a member does:
 * MemberSession.home() lists the home page, a click on the first card's root records an Intent,
 * and that Intent builds ProductDetailActivity. It then walks the CPS and CPM tabs, their level
 * tabs, and the start QR dialog. The second test starts the screen through
 * ProductDetailActivity.launch with product "999". It checks that clicking every level tab after
 * the load fails leaves the screen open with an empty title.
 */
package com.zz2020.ztbclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.Member;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A product card opens the detail with its CPS and CPM figures, level tabs, and the start QR. */
@RunWith(AppTestRunner.class)
public class ProductDetailTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Both tests load their figures through StandIn, so it is started once before any activity
        // is built and stopped after the last test.
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    /**
     * Throws ClassCastException if the id does not name a TextView, which is how a layout change
     * would surface here.
     */
    private static String text(ProductDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMembersFiguresByTabAndLevelAndStartsWithTheSpreadQr() throws Exception {
        HomeRefreshMultiActivity home = MemberSession.home();
        // Robolectric does not start activities on a click; it only records the Intent, which the
        // next two lines take and build by hand.
        HomeTest.card(home, 0).findViewById(R.id.cv_root).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        final ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // The figures load asynchronously, so every assertion below would read empty views without
        // this wait on the title.
        Ui.await(() -> text(detail, R.id.tv_product_title).length() > 0);

        assertEquals("成语小秀才", text(detail, R.id.tv_product_title));
        assertEquals("推广人数：4", text(detail, R.id.tv_count));
        assertEquals("30%", text(detail, R.id.tv_price));
        assertEquals("10%", text(detail, R.id.tv_level1_rate));
        assertEquals("5%", text(detail, R.id.tv_level2_rate));
        assertEquals("348.50", text(detail, R.id.et_totalprofit));
        assertEquals("6.80", text(detail, R.id.et_todayProfit));
        assertEquals("205", text(detail, R.id.et_totalorders));
        // Level 1 is the tab selected at start, so 290.70 and 171 show before any level tab is
        // clicked.
        assertEquals("290.70", text(detail, R.id.tv_level_totalProfit));
        assertEquals("171", text(detail, R.id.tv_level_totalOrders));
        detail.findViewById(R.id.tv_level2).performClick();
        // After the level 2 click the same two views show 139.40 and 82 in place of the level 1
        // figures.
        assertEquals("139.40", text(detail, R.id.tv_level_totalProfit));
        assertEquals("82", text(detail, R.id.tv_level_totalOrders));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_cps_detail).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_cpm_detail).getVisibility());

        // Selecting the CPM tab flips the visibility of both panels, the reverse of the check just
        // above.
        detail.findViewById(R.id.rl_cpm_tab).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.ll_cps_detail).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_cpm_detail).getVisibility());
        assertEquals("50%", text(detail, R.id.tv_cpm_price));
        assertEquals("15816", text(detail, R.id.et_cpm_totalPlayedAd));
        assertEquals("67.21", text(detail, R.id.et_cpm_CpmProfit));
        assertEquals("7.37", text(detail, R.id.et_cpm_todayProfit));
        assertEquals("20153", text(detail, R.id.tv_cpm_level_totalPlayedAd));
        detail.findViewById(R.id.tv_cpm_tab_level2).performClick();
        assertEquals("10350", text(detail, R.id.tv_cpm_level_totalPlayedAd));
        assertEquals("43.98", text(detail, R.id.tv_cpm_level_totalCpmProfit));

        detail.findViewById(R.id.btn_start).performClick();
        // The start button's QR dialog is the latest dialog; its image arrives later, so the test
        // waits for the drawable rather than asserting it at once.
        final Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        Ui.await(() -> ((ImageView) qr.findViewById(R.id.iv_ercode)).getDrawable() != null);
        qr.dismiss();
        // The back arrow finishes the activity; the dialog is dismissed first so it is not left
        // showing.
        detail.findViewById(R.id.iv_left).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void launchCarriesTheProductAndAProductThatFailsToLoadIgnoresTheLevelTabs() throws Exception {
        // Logs in first so launch and the detail request run as a member.
        Member.login();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProductDetailActivity.launch(from, "999");
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals("999", intent.getStringExtra("productId"));
        final ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // The latest dialog here is the loading dialog the detail screen opens; its closing shows
        // the failed load has been handled before the tabs are clicked.
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Both CPS level tabs and both CPM level tabs are clicked, in each order, with no data
        // loaded; the test requires that none of these clicks finishes the screen or fills the
        // title.
        int[] tabs = {R.id.tv_level2, R.id.tv_level1, R.id.tv_cpm_tab_level2, R.id.tv_cpm_tab_level1};
        for (int tab : tabs) {
            detail.findViewById(tab).performClick();
        }
        assertEquals("", text(detail, R.id.tv_product_title));
        assertFalse(detail.isFinishing());
    }
}
