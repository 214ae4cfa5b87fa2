package com.fentazo.auctions.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.databinding.DataBindingUtil;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.R;

import com.fentazo.auctions.TestHost;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.util.BaseApplication;
import com.microsoft.appcenter.AppCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubs.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrandingActivityTest {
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
        assertFalse(icons.getSplashScreenLogoFile().exists());

        Intent splash = startAndWaitForSplash();
        icons = BaseApplication.getAppInstance().getBrandingController().getIconManager();
        File logo = icons.getLogoFile();
        File splashLogo = icons.getSplashScreenLogoFile();
        assertTrue(logo.exists() && splashLogo.exists());
        assertEquals("pk_stand_in_0001", BaseApplication.getAppInstance().getBrandingController()
                .getConfigurationManager().getStripeToken());
        assertFalse(AppCenter.isConfigured());

        ActivityController<SplashScreenActivity> screen = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup();
        ImageView view = (ImageView) shadowOf(screen.get()).getContentView();
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // the backend draws the splash logo 192x192 and the logo 240x64
        assertEquals(192, shown.getWidth());
        assertEquals(192, shown.getHeight());
        screen.pause().stop().destroy();

        // second start: same branding, logos on disk -> no download
        assertTrue(logo.setLastModified(1000L) && splashLogo.setLastModified(1000L));
        startAndWaitForSplash();
        assertEquals(1000L, logo.lastModified());
        assertEquals(1000L, splashLogo.lastModified());
    }

    @Test
    public void failedDownloadShowsRetryAndReloadReachesTheSplashOnceTheBackendIsUp() throws Exception {
        int port = new java.net.URL(backend.getBaseUrl()).getPort();
        backend.stop();
        backend = null;
        ActivityController<BrandingActivity> controller = Robolectric.buildActivity(BrandingActivity.class).setup();
        try {
            BrandingActivity activity = controller.get();
            View progress = activity.findViewById(R.id.brandingProgress);
            TextView info = activity.findViewById(R.id.lblInfo);
            View button = activity.findViewById(R.id.btnReload);
            assertTrue(TestHost.waitFor(() -> button.getVisibility() == View.VISIBLE, 10000));
            assertEquals(View.GONE, progress.getVisibility());
            assertEquals("Downloading data failed... Try again", info.getText().toString());

            backend = StubBackend.start(port);
            button.performClick();
            DataBindingUtil.findBinding(button).executePendingBindings();
            assertEquals(View.VISIBLE, progress.getVisibility());
            assertEquals(View.GONE, button.getVisibility());
            assertEquals(activity.getString(R.string.init_app), info.getText().toString());

            Intent[] next = new Intent[1];
            assertTrue(TestHost.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000));
            assertEquals(SplashScreenActivity.class.getName(), next[0].getComponent().getClassName());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    private Intent startAndWaitForSplash() throws Exception {
        ActivityController<BrandingActivity> controller = Robolectric.buildActivity(BrandingActivity.class).setup();
        try {
            BrandingActivity activity = controller.get();
            Intent[] next = new Intent[1];
            assertTrue(TestHost.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000));
            assertEquals(SplashScreenActivity.class.getName(), next[0].getComponent().getClassName());
            assertTrue(activity.isFinishing());
            return next[0];
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
