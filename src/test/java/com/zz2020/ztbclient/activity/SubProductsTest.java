/*
 * Covers the sub-products list, SubProductsRefreshMultiActivity. One test reaches it from "more"
 * on the first home card, then checks its titles, the detail Intent for a card click, the spread
 * QR dialog and the back arrow. Another test opens product "105" directly and checks that paging
 * adds one item and then a LoadingEndItem. The last test checks a product with no sub-products and
 * an unknown one. Every screen is built by open() from an Intent, either one the home screen
 * recorded or one made by hand with the "productId" extra.
 */
package com.zz2020.ztbclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zz2020.ztbclient.Member;
import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.utils.bean.LoadingEndItem;
import com.zz2020.ztbclient.utils.bean.ProductDetail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "more" on a product card lists its sub-products, which open their detail and spread QR. */
@RunWith(AppTestRunner.class)
public class SubProductsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    /**
     * setup() drives create, start and resume, so the list's first request is already on its way
     * when this returns.
     */
    private static SubProductsRefreshMultiActivity open(Intent intent) {
        return Robolectric.buildActivity(SubProductsRefreshMultiActivity.class, intent).setup().get();
    }

    @Test
    public void moreListsTheSubProductsWhichOpenTheirDetailAndSpreadQr() throws Exception {
        HomeRefreshMultiActivity home = MemberSession.home();
        HomeTest.card(home, 0).findViewById(R.id.tv_more).performClick();
        final SubProductsRefreshMultiActivity subs = open(shadowOf(home).getNextStartedActivity());
        // Index 1 must be a ProductDetail before the cards are read, so this waits for at least
        // two loaded sub-products, not just a non-empty list.
        Ui.await(() -> subs.items.size() > 1 && subs.items.get(1) instanceof ProductDetail);
        assertEquals("子产品列表", ((TextView) subs.findViewById(R.id.tv_base_title)).getText().toString());
        assertEquals("成语小秀才·极速版", ((TextView) HomeTest.card(subs, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("成语小秀才的经典版。", ((TextView) HomeTest.card(subs, 1).findViewById(R.id.tv_detail)).getText().toString());

        HomeTest.card(subs, 0).findViewById(R.id.cv_root).performClick();
        Intent detail = shadowOf(subs).getNextStartedActivity();
        // A card click records an Intent for ProductDetailActivity carrying the card's id, "1011"
        // for the first sub-product.
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1011", detail.getStringExtra("productId"));

        // The spread button shows the QR dialog; its image loads later, hence the wait on the
        // drawable.
        HomeTest.card(subs, 0).findViewById(R.id.btn_tuiguang).performClick();
        final Dialog qr = ShadowDialog.getLatestDialog();
        Ui.await(() -> ((ImageView) qr.findViewById(R.id.iv_ercode)).getDrawable() != null);
        qr.dismiss();
        subs.findViewById(R.id.iv_left).performClick();
        assertTrue(subs.isFinishing());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageThenTheEndMarker() throws Exception {
        Member.login();
        final SubProductsRefreshMultiActivity subs = open(new Intent(RuntimeEnvironment.getApplication(),
                SubProductsRefreshMultiActivity.class).putExtra("productId", "105"));
        // Product "105" fills a first page of 10 items.
        Ui.await(() -> subs.items.size() == 10);
        // Called only to bring the tenth card, the last of the first page, into view; that is what
        // makes the screen ask for the next page.
        HomeTest.card(subs, 9);
        Ui.await(() -> subs.items.size() == 11 && subs.items.get(10) instanceof ProductDetail);
        assertEquals("连连看11", ((TextView) HomeTest.card(subs, 10).findViewById(R.id.tv_title)).getText().toString());
        Ui.await(() -> subs.items.get(subs.items.size() - 1) instanceof LoadingEndItem);
        // 10 from the first page, 1 from the second, and 1 LoadingEndItem give 12.
        assertEquals(12, subs.items.size());
    }

    @Test
    public void aProductWithoutSubProductsListsNoneAndAnUnknownOneShowsTheServersMessage() throws Exception {
        Member.login();
        Context app = RuntimeEnvironment.getApplication();
        final SubProductsRefreshMultiActivity none =
                open(new Intent(app, SubProductsRefreshMultiActivity.class).putExtra("productId", "104"));
        // Captured at once, before the load can finish, so the wait below sees this dialog close.
        final Dialog loading = ShadowDialog.getLatestDialog();
        Ui.await(() -> !loading.isShowing());
        assertEquals(0, none.items.size());
        // A null toast shows that an empty answer brings no message.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        open(new Intent(app, SubProductsRefreshMultiActivity.class).putExtra("productId", "999"));
        // Waits for the toast because the unknown product's message comes from the server's
        // answer.
        Ui.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("产品不存在", ShadowToast.getTextOfLatestToast());
    }
}
