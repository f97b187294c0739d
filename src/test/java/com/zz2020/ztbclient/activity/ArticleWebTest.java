/*
 * Checks the two screens that home banners lead to, ArticleActivity and ProgressWebActivity,
 * against the backend that StandIn runs. bannerClicks opens the home screen through MemberSession,
 * clicks each banner page that is attached and keys the started Intents by activity name. The
 * tests build activities from those Intents and check titles, content, back buttons, error toasts,
 * link handling and the offline view. StandIn is started once per class, and a test that stops it
 * restarts it in a finally block so later tests still have a backend.
 */
package com.zz2020.ztbclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

/** A home banner opens its article or its web page; their error and navigation rules. */
@RunWith(AppTestRunner.class)
public class ArticleWebTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    /** Clicks the banner pages on show and returns the Intents they send, by screen. */
    private static Map<String, Intent> bannerClicks() throws Exception {
        // The banner widget's first child is taken as its ViewPager; waiting for an adapter with 3
        // pages lets the banner request answer before anything is clicked.
        HomeRefreshMultiActivity home = MemberSession.home();
        final ViewPager pager = (ViewPager) ((android.view.ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        Ui.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Jumping to page 0 without animation and waiting for two attached children means only
        // those two pages are clicked, so the map holds at most two Intents.
        pager.setCurrentItem(0, false);
        Ui.await(() -> pager.getChildCount() == 2);
        Map<String, Intent> sent = new HashMap<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            // Keys drop the .activity. segment, so .activity.ArticleActivity becomes
            // ArticleActivity; a later click opening the same screen replaces the earlier entry.
            sent.put(next.getComponent().getShortClassName().replace(".activity.", ""), next);
        }
        return sent;
    }

    private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the usual create, start and resume steps, so the screen's views exist and its
        // first request has been sent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void anArticleBannerOpensTheArticle() throws Exception {
        Intent intent = bannerClicks().get("ArticleActivity");
        // The article id travels as a String extra; the banner article checked below has id 2.
        assertEquals("2", intent.getStringExtra("id"));
        final ArticleActivity article = open(ArticleActivity.class, intent);
        final TextView content = (TextView) article.findViewById(R.id.tv_content);
        // Content arrives from a request on a worker, so the looper runs until the text view is
        // filled before any field is read.
        Ui.await(() -> content.length() > 0);
        assertEquals("五月推广活动", ((TextView) article.findViewById(R.id.tv_article_title)).getText().toString());
        // The same title must appear in the article header and in the base title bar.
        assertEquals("五月推广活动", ((TextView) article.findViewById(R.id.tv_base_title)).getText().toString());
        assertEquals("发布时间:2024-05-01 10:00:00", ((TextView) article.findViewById(R.id.tv_time)).getText().toString());
        assertTrue(content.getText().toString().contains("单日收益满100元额外奖励10元"));
        // iv_left is the title bar's back control and must finish the screen.
        article.findViewById(R.id.iv_left).performClick();
        assertTrue(article.isFinishing());
    }

    @Test
    public void anArticleShowsTheServersRefusalOrANetworkToast() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Id 99 is one the backend refuses, and its refusal message is expected as the toast.
        open(ArticleActivity.class, new Intent(app, ArticleActivity.class).putExtra("id", "99"));
        Ui.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());

        // With the backend stopped, the same request fails at the network and the screen shows
        // network_is_not_available; finally restarts StandIn for the class's later tests.
        StandIn.stop();
        try {
            // The earlier toast is cleared, otherwise the wait below would pass at once on the old
            // one.
            ShadowToast.reset();
            open(ArticleActivity.class, new Intent(app, ArticleActivity.class).putExtra("id", "2"));
            Ui.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app.getString(R.string.network_is_not_available), ShadowToast.getTextOfLatestToast());
        } finally {
            StandIn.start();
        }
    }

    @Test
    public void aWebBannerOpensItsPageTitledByTheBanner() throws Exception {
        Intent intent = bannerClicks().get("ProgressWebActivity");
        ProgressWebActivity web = open(ProgressWebActivity.class, intent);
        assertEquals("新手推广指南", ((TextView) web.findViewById(R.id.tv_base_title)).getText().toString());
        WebView page = (WebView) web.findViewById(R.id.mWebView);
        // The page loads the banner's URL, and mixed content is never allowed.
        assertEquals("https://app.example/guide.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.layout_no_data).getVisibility());
        web.findViewById(R.id.iv_left).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void theWebPageKeepsLinksInsideGoesBackThroughItsHistoryAndShowsNoDataOffline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProgressWebActivity web = open(ProgressWebActivity.class, new Intent(app, ProgressWebActivity.class)
                .putExtra("title", app.getString(R.string.privacy_protocol_content1111))
                .putExtra("url", "https://app.example/protocol.html"));
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.tv_base_title)).getText().toString());
        WebView page = (WebView) web.findViewById(R.id.mWebView);
        ShadowWebView shadow = shadowOf(page);
        // A same-site https link is handled in place: shouldOverrideUrlLoading returns true and
        // the same WebView loads it, while a tel: link returns false.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "https://app.example/private.html"));
        assertEquals("https://app.example/private.html", shadow.getLastLoadedUrl());
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "tel:10086"));

        // Robolectric's WebView reports no history unless told, so canGoBack is set; back then
        // goes back once, is consumed and leaves the activity open.
        shadow.setCanGoBack(true);
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());

        // With no active network, the next screen hides the WebView, shows layout_no_data and
        // never loads its URL.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        web = open(ProgressWebActivity.class, new Intent(app, ProgressWebActivity.class)
                .putExtra("title", "新手推广指南").putExtra("url", "https://app.example/guide.html"));
        assertEquals(View.GONE, web.findViewById(R.id.mWebView).getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.layout_no_data).getVisibility());
        assertEquals(null, shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl());
    }
}
