/*
 * Checks the tenant settings ConfigurationManager exposes: the fallback manager the branding
 * controller hands out while it holds no branding, and managers built from a configurations JSON
 * through BrandingControllerTest.branding, including how label text maps to a string resource and
 * how empty strings are treated.
 */
package com.fentazo.auctions.automation;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fentazo.auctions.automation.BrandingControllerTest.branding;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationManagerTest {

    @Test
    public void fallsBackBeforeTheBrandingIsServed() {
        // Nothing in this test initialises the branding, so this manager should return fixed
        // defaults: no premium layout, -1 for the address label and null for the artist title.
        ConfigurationManager fallback = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager();
        assertFalse(fallback.hasPremiumLayout());
        assertEquals("UA-00000000-0", fallback.getGoogleAnalyticsKey());
        assertEquals("000000000000", fallback.getGcmSenderId());
        assertEquals("", fallback.getHockeyAppKey());
        assertEquals(-1, fallback.getHomeAddressLabel());
        assertNull(fallback.getTitleForArtist());
    }

    @Test
    public void tenantValueRules() {
        // "Billing Address" maps to its string resource, while an empty login title is returned as
        // is yet makes hasTitleForLogin false.
        ConfigurationManager manager = new ConfigurationManager(RuntimeEnvironment.getApplication(), branding(
                "{\"configurations\":{\"product\":\"real_estate\",\"home_address_label\":\"Billing Address\","
                        + "\"title_for_login\":\"\",\"hockey_app_key\":\"key-1\"}}"));
        assertEquals(R.string.home_address_label_billing, manager.getHomeAddressLabel());
        assertEquals("", manager.getTitleForLogin());
        assertFalse(manager.hasTitleForLogin());
        assertEquals("key-1", manager.getHockeyAppKey());
        // with configurations a missing key has no fallback
        assertNull(manager.getGoogleAnalyticsKey());

        // A label with no matching resource yields -1, and an empty key stays empty instead of
        // falling back.
        manager = new ConfigurationManager(RuntimeEnvironment.getApplication(), branding(
                "{\"configurations\":{\"home_address_label\":\"primary address\",\"hockey_app_key\":\"\"}}"));
        assertEquals(-1, manager.getHomeAddressLabel());
        assertEquals("", manager.getHockeyAppKey());
    }
}
