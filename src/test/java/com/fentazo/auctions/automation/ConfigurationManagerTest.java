package com.fentazo.auctions.automation;

import com.fentazo.auctions.R;
import com.fentazo.auctions.TestHost;
import com.fentazo.auctions.ui.BrandingActivity;
import com.fentazo.auctions.util.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StubBackend;

import static com.fentazo.auctions.automation.BrandingControllerTest.branding;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationManagerTest {

    @Test
    public void answersFromTheServedBrandingAndFallsBackBeforeIt() throws Exception {
        BrandingController controller = BaseApplication.getAppInstance().getBrandingController();
        ConfigurationManager fallback = controller.getConfigurationManager();
        assertFalse(fallback.hasPremiumLayout());
        assertEquals("UA-00000000-0", fallback.getGoogleAnalyticsKey());
        assertEquals("000000000000", fallback.getGcmSenderId());
        assertEquals("", fallback.getHockeyAppKey());
        assertEquals(-1, fallback.getHomeAddressLabel());
        assertNull(fallback.getTitleForArtist());

        StubBackend backend = TestHost.startBackend();
        ActivityController<BrandingActivity> screen = Robolectric.buildActivity(BrandingActivity.class).setup();
        try {
            assertNotNull(TestHost.nextStartedActivity(10000));
        } finally {
            screen.pause().stop().destroy();
            backend.stop();
        }
        ConfigurationManager served = controller.getConfigurationManager();
        assertTrue(served.hasPremiumLayout());
        assertFalse(served.isHybrid());
        assertTrue(served.showsSortByBids());
        assertFalse(served.isAllowingLowerBids());
        assertEquals("", served.getGoogleAnalyticsKey());
        assertEquals(R.string.home_address_label_shipping, served.getHomeAddressLabel());
        assertEquals("Producers", served.getTitleForArtist().getPlural());
        assertEquals("office@cellar-sales.test", served.getClientEmail());
        assertTrue(served.hasTitleForLogin());
    }

    @Test
    public void tenantValueRules() {
        ConfigurationManager manager = new ConfigurationManager(RuntimeEnvironment.getApplication(), branding(
                "{\"configurations\":{\"product\":\"real_estate\",\"home_address_label\":\"Billing Address\","
                        + "\"title_for_login\":\"\",\"hockey_app_key\":\"key-1\"}}"));
        assertEquals(R.string.home_address_label_billing, manager.getHomeAddressLabel());
        assertEquals("", manager.getTitleForLogin());
        assertFalse(manager.hasTitleForLogin());
        assertEquals("key-1", manager.getHockeyAppKey());
        // with configurations a missing key has no fallback
        assertNull(manager.getGoogleAnalyticsKey());

        manager = new ConfigurationManager(RuntimeEnvironment.getApplication(), branding(
                "{\"configurations\":{\"home_address_label\":\"primary address\",\"hockey_app_key\":\"\"}}"));
        assertEquals(-1, manager.getHomeAddressLabel());
        assertEquals("", manager.getHockeyAppKey());
    }
}
