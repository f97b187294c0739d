/*
 * Follows the invite flow from TeamRefreshMultiActivity's btn_start to InviteActivity. The
 * screen's gallery must show a loaded image, and its tv_ok must start a chooser wrapping an image
 * ACTION_SEND that carries a stream. The second test checks that tv_ok starts nothing in two
 * cases: when the session is cleared and no images load, and when StandIn is stopped just before
 * sharing. In the second case no thread may throw. StandIn runs for the whole class.
 */
package com.zz2020.ztbclient.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zz2020.ztbclient.Member;
import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.StandIn;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.activity.InviteActivity;
import com.zz2020.ztbclient.activity.TeamRefreshMultiActivity;
import com.zz2020.ztbclient.utils.api.http.HttpHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The invite images, opened from the team screen's invite button, shown in a gallery and shared. */
@RunWith(AppTestRunner.class)
public class InviteTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    @Test
    public void galleryShowsTheInviteImagesAndShareOpensTheShareSheet() throws Exception {
        // Member.login leaves a session for the member screens' requests.
        Member.login();
        TeamRefreshMultiActivity team = Screens.open(TeamRefreshMultiActivity.class);
        team.findViewById(R.id.btn_start).performClick();
        // getNextStartedActivity removes the started intent; it then builds InviteActivity, so the
        // invite screen gets exactly the extras the team screen sent.
        Intent next = shadowOf(team).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), next.getComponent().getClassName());
        final InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, next).setup().get();

        final Gallery gallery = (Gallery) invite.findViewById(R.id.gallery);
        // Children alone are not enough: the selected ImageView must also have a drawable, because
        // the images load after the screen is set up.
        Ui.await(() -> gallery.getChildCount() > 0 && ((ImageView) gallery.getSelectedView()).getDrawable() != null);

        invite.findViewById(R.id.tv_ok).performClick();
        // The chooser is started only after the image is fetched, so this waits with peek, which
        // leaves the intent queued for the next line to take.
        Ui.await(() -> shadowOf(invite).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareDoesNothingWithoutImagesOrWhenTheImageCannotBeFetched() throws Exception {
        // With the cookies cleared, the invite request is refused and the gallery gets no images.
        HttpHelper.cookieStore.clear();
        InviteActivity refused = Screens.open(InviteActivity.class);
        // Any toast means the refused request has come back, so the screen has settled before
        // tv_ok is tapped.
        Ui.await(() -> ShadowToast.getTextOfLatestToast() != null);
        refused.findViewById(R.id.tv_ok).performClick();
        assertNull(shadowOf(refused).getNextStartedActivity());

        Member.login();
        final InviteActivity invite = Screens.open(InviteActivity.class);
        final Gallery gallery = (Gallery) invite.findViewById(R.id.gallery);
        // Waiting for gallery children means an image exists to share before StandIn is stopped.
        Ui.await(() -> gallery.getChildCount() > 0);
        final List<Throwable> crashes = new ArrayList<>();
        // An exception on a background thread would not fail the test by itself; collecting it
        // here lets the check below catch a crash in the failed image fetch.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        StandIn.stop();
        try {
            invite.findViewById(R.id.tv_ok).performClick();
            // The sleep gives the fetch time to fail against the stopped StandIn before anything
            // is checked.
            Thread.sleep(2000);
            Ui.idle(100);
            // Comparing the list's text to "[]" puts any collected crash into the failure message.
            assertEquals("[]", crashes.toString());
            assertNull(shadowOf(invite).getNextStartedActivity());
        } finally {
            // The default handler is reset and StandIn restarted even on failure, so later tests
            // run with normal crash reporting and a running backend.
            Thread.setDefaultUncaughtExceptionHandler(null);
            StandIn.start();
        }
    }
}
