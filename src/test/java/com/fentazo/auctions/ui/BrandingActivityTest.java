/*
 * Robolectric tests of the start-up branding screen, run against a stub backend that is started
 * fresh for each test. The screen downloads the tenant's branding and its two logos, then starts
 * the splash screen and finishes; when a download fails it shows a reload button and an error
 * text. Tests that need other branding restart the backend with edited data through useBranding.
 * The outage test stops the backend and starts it again on the same port. App Center is a
 * process-wide singleton, so the test that configures it resets it in a finally block, because
 * another test expects it unconfigured.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.TestHost;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.util.BaseApplication;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.distribute.Distribute;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;

import stubs.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrandingActivityTest {
    /**
     * The exact text the info label must show after a failed download.
     */
    private static final String FAILED = "Downloading data failed... Try again";

    /**
     * The outage test sets this to null until it restarts the backend, and tearDown skips the stop
     * while it is null.
     */
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestHost.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void startUpDownloadsLogosOnceAndOpensTheSplash() throws Exception {
        IconManager icons = BaseApplication.getAppInstance().getBrandingController().getIconManager();
        // The splash logo must not exist before the first start, so its presence afterwards comes
        // from this start.
        assertFalse(icons.getSplashScreenLogoFile().exists());

        Intent splash = startAndWaitForSplash();
        File logo = icons.getLogoFile();
        File splashLogo = icons.getSplashScreenLogoFile();
        assertTrue(logo.exists() && splashLogo.exists());
        // the served key is empty
        assertFalse(AppCenter.isConfigured());

        ActivityController<SplashScreenActivity> screen = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup();
        // The splash screen's content view is an ImageView, and the bitmap's size tells which of
        // the two logos it shows.
        Bitmap shown = ((BitmapDrawable) ((ImageView) shadowOf(screen.get()).getContentView()).getDrawable()).getBitmap();
        // the backend draws the splash logo 192x192 and the logo 240x64
        assertEquals(192, shown.getWidth());
        assertEquals(192, shown.getHeight());
        screen.pause().stop().destroy();

        // a second start with the same branding and both logos on disk downloads nothing
        assertTrue(logo.setLastModified(1000L) && splashLogo.setLastModified(1000L));
        startAndWaitForSplash();
        // Modification times still at 1000 ms mean neither logo file was written again.
        assertEquals(1000L, logo.lastModified());
        assertEquals(1000L, splashLogo.lastModified());
    }

    @Test
    public void failedDownloadShowsRetryAndReloadReachesTheSplashOnceTheBackendIsUp() throws Exception {
        // The port is kept so the backend, restarted before the reload tap, answers at the URL the
        // activity already uses.
        int port = new URL(backend.getBaseUrl()).getPort();
        backend.stop();
        // Set to null so tearDown does not stop an already stopped backend if the test fails
        // before the restart.
        backend = null;
        ActivityController<BrandingActivity> controller = Robolectric.buildActivity(BrandingActivity.class).setup();
        try {
            BrandingActivity activity = controller.get();
            View progress = activity.findViewById(R.id.brandingProgress);
            TextView info = activity.findViewById(R.id.lblInfo);
            View button = activity.findViewById(R.id.btnReload);
            // Waits up to ten seconds for the failure state to show.
            assertTrue(TestHost.waitFor(() -> button.getVisibility() == View.VISIBLE, 10000));
            assertEquals(View.GONE, progress.getVisibility());
            assertEquals(FAILED, info.getText().toString());

            // Realtime port 0 and null data, on the same HTTP port as before.
            backend = StubBackend.start(port, 0, null);
            button.performClick();
            // Applies the pending data-binding changes the tap made, so the checks that follow see
            // the new visibility and text.
            DataBindingUtil.findBinding(button).executePendingBindings();
            assertEquals(View.VISIBLE, progress.getVisibility());
            assertEquals(View.GONE, button.getVisibility());
            assertEquals(activity.getString(R.string.init_app), info.getText().toString());

            // The reload must end at the splash screen, as a normal start does.
            assertEquals(SplashScreenActivity.class.getName(), nextActivity().getComponent().getClassName());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void anErrorAnswerForALogoShowsRetryAndLeavesNoLogo() throws Exception {
        // Renaming the key leaves the splash logo without its color, and the test expects the logo
        // request to fail.
        useBranding("\"splash_logo_color\"", "\"unused\"");
        ActivityController<BrandingActivity> controller = Robolectric.buildActivity(BrandingActivity.class).setup();
        try {
            BrandingActivity activity = controller.get();
            TextView info = activity.findViewById(R.id.lblInfo);
            assertTrue(TestHost.waitFor(() -> FAILED.equals(info.getText().toString()), 10000));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btnReload).getVisibility());
            IconManager icons = BaseApplication.getAppInstance().getBrandingController().getIconManager();
            // After the failure, neither logo file is left on disk.
            assertFalse(icons.getLogoFile().exists() || icons.getSplashScreenLogoFile().exists());
            // No next activity was started, so the screen stays on its retry state.
            assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void appCenterStartsWithTheTenantKey() throws Exception {
        // App Center's own traffic goes to a port on this machine where nothing listens
        String nowhere = "http://127.0.0.1:" + new URL(backend.getBaseUrl()).getPort() + "/none";
        // Puts a fixed non-empty key in place of the empty one the default branding serves.
        useBranding("\"hockey_app_key\": \"\"", "\"hockey_app_key\": \"00000000-0000-0000-0000-000000000001\"");
        AppCenter.setLogUrl(nowhere);
        Distribute.setApiUrl(nowhere);
        Distribute.setInstallUrl(nowhere);
        try {
            startAndWaitForSplash();
            assertTrue(AppCenter.isConfigured());
        } finally {
            // Disables App Center and waits for that to finish through get().
            AppCenter.setEnabled(false).get();
            // Clearing the private singleton lets later tests, such as the start-up one that
            // asserts it is unconfigured, begin without this key.
            Method unset = AppCenter.class.getDeclaredMethod("unsetInstance");
            unset.setAccessible(true);
            unset.invoke(null);
        }
    }

    /** Serves the default branding with one piece of text replaced. */
    private void useBranding(String from, String to) throws Exception {
        // restartBackend returns the new backend, which replaces the field so that tearDown stops
        // it.
        backend = TestHost.restartBackend(backend, TestHost.data("branding.json", branding -> {
            // Fails at once if the text is missing, so that a change to the data cannot make the
            // replacement silently do nothing.
            assertTrue(branding.contains(from));
            return branding.replace(from, to);
        }));
    }

    private Intent startAndWaitForSplash() throws Exception {
        ActivityController<BrandingActivity> controller = Robolectric.buildActivity(BrandingActivity.class).setup();
        try {
            Intent next = nextActivity();
            assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
            // After starting the splash screen, the branding screen must finish itself.
            assertTrue(controller.get().isFinishing());
            return next;
        } finally {
            // The controller is torn down even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }

    private static Intent nextActivity() throws Exception {
        // Waits up to ten seconds for a started activity; a null result fails the test.
        Intent next = TestHost.nextStartedActivity(10000);
        assertNotNull(next);
        return next;
    }
}
