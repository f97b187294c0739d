/*
 * Drives the app's launch in Robolectric against the backend that StandIn runs. The launcher
 * Intent is resolved from the manifest and used to build SplashActivity, which shows a privacy
 * dialog. One test agrees, grants storage and follows the started Intent to LoginActivity. The
 * other declines and checks that the activity finishes. Both tests share one backend process for
 * the class, and agreement is read back through ContextHelper under the IS_AGREE_PRIVACY_PROTOCOL
 * key.
 */
package com.zz2020.ztbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zz2020.ztbclient.activity.LoginActivity;
import com.zz2020.ztbclient.activity.SplashActivity;
import com.zz2020.ztbclient.utils.common.ContextHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The app's start: the launcher Intent opens the splash, its privacy dialog, then login. */
@RunWith(AppTestRunner.class)
public class SplashLaunchTest {

    /**
     * Runs once for the class, so both tests talk to the same backend process; StandIn.start stops
     * any earlier process before starting its own.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    /**
     * Stopping waits for the process to exit and then pauses a little over 2 s, so a later class
     * does not send a request on a pooled connection to the old process.
     */
    @AfterClass
    public static void stopBackend() throws Exception {
        StandIn.stop();
    }

    private static Intent launcherIntent() {
        // The package manager is asked which activity answers MAIN/LAUNCHER in this package, so
        // the test follows the manifest rather than naming SplashActivity itself.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        // Exactly one match is required; its package and class name are then set, which makes the
        // Intent explicit.
        assertEquals(1, found.size());
        return intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    @Test
    public void agreeingToThePrivacyDialogAsksForStorageThenOpensLogin() throws Exception {
        ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        final SplashActivity splash = controller.get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        System.out.println("Screen: " + splash.getClass().getSimpleName() + ", dialog: "
                + ((android.widget.TextView) privacy.findViewById(R.id.yes)).getText());

        privacy.findViewById(R.id.yes).performClick();
        assertTrue(new ContextHelper(splash).getBoolean("IS_AGREE_PRIVACY_PROTOCOL", false));
        // The request is read from Robolectric's record of the activity; the first permission
        // asked for must be storage read.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);

        // Granting alone calls nothing back, so the result is delivered by hand with the recorded
        // request code, each entry GRANTED.
        shadowOf(splash.getApplication()).grantPermissions(asked);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The splash moves on asynchronously, so the looper runs until the activity is finishing
        // (up to 30 s) before its started Intent is read.
        Ui.await(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Building LoginActivity from that Intent shows the screen it leads to can be created and
        // set up.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        System.out.println("Screen reached: " + login.getClass().getSimpleName());
    }

    @Test
    public void decliningThePrivacyDialogClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        // Declining must finish the splash at once, with no looper run, and must leave the
        // agreement flag unset.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(new ContextHelper(splash).getBoolean("IS_AGREE_PRIVACY_PROTOCOL", false));
    }
}
